/*
 * Shows the pick-a-value dialogs for dictation settings and saves the choice. showDictateDialog
 * routes by item title: the two timing titles go to showTimeDialog, a number stepper driven by
 * getTime, and other titles get a single-choice list built by getItemsByTitle. Both paths end in
 * updateDataBase, which turns the shown label back into a stored value, writes it through
 * UserSettingHelper, copies it into GlobalVariables, and then updates the caller's TextView.
 * Titles are matched by string equality against the fields cached at construction, so a caller's
 * title must equal one of them exactly.
 */
package com.iflytek.elpmobile.app.dictateword.setting;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.prober.eyeprotect.ApplicationProber;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.logicmodule.dictate.dao.UserSettingHelper;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.utils.Logging;
import com.iflytek.elpmobile.utils.StringUtils;

/**
 * 用户信息设置-听写设置-弹出对话框
 *
 */
public class DialogSetting {
	/**
	 * Persistence target for every saved choice; updateDataBase does nothing while this is null.
	 */
	private UserSettingHelper mHelper = null;
	/**
	 * Step direction codes that the plus and minus buttons pass to getTime.
	 */
	private final int ADD_TIME = 1;
	private final int REDUCE_TIME = 2;
	private Context mContext = null;
	/**
	 * Titles are read once from GlobalVariables when this object is built, and every routing
	 * decision compares the caller's itemTitle against these.
	 */
	private String mTypeSetTitle = GlobalVariables.getTypeSetTitle();
	private String mReadTimesTitle = GlobalVariables.getReadTimesTitle();
	private String mSwitchTimeTitle = GlobalVariables.getSwitchTimeTitle();
	private String mIdentifyTimeTitle = GlobalVariables.getIdentifySwitchTimeTitle();
	private String mDownloadBookTitle = GlobalVariables.getDownloadBookTitle();
	private String mEyeProtectDurationTitle =  GlobalVariables.getEyeProtectDurationTitle();
	private String mWordHiddenTitle = GlobalVariables.getWordHiddenTitle();

	public DialogSetting( Context context) {
		mContext = context;
		mHelper = new UserSettingHelper();
	}

	/**
	 * 显示对话框
	 */
	public void showDictateDialog(final TextView textView, final String itemTitle,
			String itemContent) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		// The switch-time and identify-time settings get a numeric stepper instead of a list.
		if (itemTitle.equals(mSwitchTimeTitle)
				|| itemTitle.equals(mIdentifyTimeTitle)) {
			showTimeDialog(textView, itemTitle, itemContent);
		} else {
			
			builder.setTitle(itemTitle);
			final String[] items = getItemsByTitle(itemTitle);
			int index = 0;
			// Preselects the entry equal to the current value; if none matches, index 0 stays
			// checked, and with duplicates the last match wins.
			for (int i = 0; i < items.length; i++) {
				if (items[i].equals(itemContent)) {
					index = i;
				}
			}
			if (items != null && itemTitle != mSwitchTimeTitle) {
				builder.setSingleChoiceItems(items, index,
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								// Saves first, then shows the picked label and closes, so the row
								// text matches what was stored.
								updateDataBase(itemTitle, items[which]);
								textView.setText(items[which]);
								dialog.dismiss();
							}

						});
				AlertDialog dialog = builder.create();
				// Tapping outside closes the dialog without saving.
				dialog.setCanceledOnTouchOutside(true);
				dialog.show();
			}
		}

	}

	/**
	 * 写数据库
	 */
	private void updateDataBase(final String itemTitle, String value) {
		if (mHelper != null) {
			try {
				// Each label group below is a separate if rather than one chain, and a label that
				// matches no known entry is stored unchanged.
				if (itemTitle.equals(mTypeSetTitle)) {
					// Labels come from string resources, so the comparison follows the current
					// locale and maps each label to its ConstDef code stored as text; for example,
					// the by_hear label becomes String.valueOf(ConstDef.BY_HEAR).
					if (value.equals(GlobalVariables
							.getResourceString(R.string.by_hear))) {
						value = String.valueOf(ConstDef.BY_HEAR);
					} else if (value.equals(GlobalVariables
							.getResourceString(R.string.by_meaning))) {
						value = String
								.valueOf(ConstDef.BY_MEANING);
					}
					else if (value.equals(GlobalVariables
							.getResourceString(R.string.by_random))) {
						value = String
								.valueOf(ConstDef.BY_RANDOM);
					}
					else if (value.equals(GlobalVariables
							.getResourceString(R.string.by_word))) {
						value = String
								.valueOf(ConstDef.BY_WORD);
					}
					mHelper.updateTypeSet(value);
					GlobalVariables.setTypeSet(value);
				}
				if( itemTitle.equals(mDownloadBookTitle))
				{
					//仅在Wi-Fi环境下下载
					if(value.equals("仅在Wi-Fi环境下载"))
					{
						value = String.valueOf(ConstDef.NETWORK_WIFI);
					}
					//任何网络都可下载
					else if(value.equals("任何网络都可下载"))
					{
						value = String.valueOf(ConstDef.NETWORK_ALL);
					}
					mHelper.updateDownloadBook(value);
					GlobalVariables.setDownloadBook(value);
				}
				if (itemTitle.equals(mWordHiddenTitle)) {
					if (value.equals(GlobalVariables.getResourceString(R.string.word_hidden_self))) {
						value = String.valueOf(ConstDef.WORD_HIDDEN_SELF);
					} else if (value.equals(GlobalVariables.getResourceString(R.string.word_hidden_translate))) {
						value = String.valueOf(ConstDef.WORD_HIDDEN_TRANSLATE);
					}

					mHelper.updateWordState(value);

					GlobalVariables.setWordState(value);

					// Broadcasts WORD_HIDDEN through AppModule after saving, so listeners act on
					// the new hidden-word mode.
					AppModule.instace().broadcast(mContext, ConstDef.WORD_HIDDEN,null);
				}
				if (itemTitle.equals(mReadTimesTitle)) {
					// Drops the trailing one-character unit, so "3次" becomes "3"; the switch and
					// identify branches strip the "秒" suffix that showTimeDialog appends.
					value = value.substring(0, value.length() - 1);
					mHelper.updateReadTimes(value);
					GlobalVariables
							.setPlayMp3Times(StringUtils.parseInt(value));
				} else if (itemTitle.equals(mSwitchTimeTitle)) {
					value = value.substring(0, value.length() - 1);
					mHelper.updateSwitchTime(value);
				} else if (itemTitle.equals(mIdentifyTimeTitle)) {
					value = value.substring(0, value.length() - 1);
					mHelper.updateIdentifySwitchTime(value);
				}else if(itemTitle.equals(mEyeProtectDurationTitle)){


					// Minute labels end in two characters, so "15分钟" becomes "15".
					value = value.substring(0, value.length() - 2);
					int newValue = StringUtils.parseInt(value);
					mHelper.updateEyeProtectDuration(value);
					// Updates the global and restarts ApplicationProber with the minute count only
					// when the duration changed; choosing 15 while 15 is already set skips the
					// restart.
					if (newValue!= GlobalVariables.getEyeProtectDuration()){
						GlobalVariables.setEyeProtectDuration(newValue);
						ApplicationProber.getInstance().start(null,newValue);
					}

				}
			} catch (Exception e) {
				Logging.e("UserSetting updateDataBase :", e.getMessage());
			}
		}
	}

	/**
	 * 显示设置时间的对话框
	 */
	private void showTimeDialog(final TextView textview,
			final String itemTitle, String itemContent) {
		// 对话框
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(itemTitle);
		// The field is disabled below, so its value changes only through the plus and minus
		// buttons.
		final EditText editText = new EditText(mContext);
		TextView textView = new TextView(mContext);
		Button addBtn = new Button(mContext);
		Button reduceBtn = new Button(mContext);
		LinearLayout linearlayout = new LinearLayout(mContext);
		linearlayout.setGravity(Gravity.CENTER);

		// 设置控件布局
		editText.setLayoutParams(new LayoutParams(100,
				LayoutParams.WRAP_CONTENT));
		textView.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		addBtn.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		reduceBtn.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT));
		linearlayout.setLayoutParams(new LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

		// 设置控件的内容
		editText.setEnabled(false);
		// Shows the current value without its unit, so "30秒" shows "30".
		editText.setText(itemContent.substring(0, itemContent.length() - 1));
		editText.setGravity(Gravity.CENTER);
		textView.setText("秒");
		addBtn.setText("+");
		reduceBtn.setText("-");

		// 添加子控件
		linearlayout.addView(reduceBtn);
		linearlayout.addView(editText);
		linearlayout.addView(textView);
		linearlayout.addView(addBtn);

		// 设置按钮响应
		addBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Reads the shown number, steps it with getTime and writes it back.
				int timeContent = getTime(ADD_TIME, StringUtils
						.parseInt(editText.getText().toString()));
				editText.setText(String.valueOf(timeContent));
			}
		});

		reduceBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int timeContent = getTime(REDUCE_TIME, StringUtils
						.parseInt(editText.getText().toString()));
				editText.setText(String.valueOf(timeContent));
			}
		});

		builder.setView(linearlayout)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								// Appends the seconds suffix again because updateDataBase strips
								// the last character before saving.
								updateDataBase(itemTitle, editText.getText()
										.toString()
										+ "秒");
								// For these two literal titles the time is also kept in
								// milliseconds, so 15 seconds becomes 15000.
								if (itemTitle.equals("答题时间")) {
									GlobalVariables
											.setIdentifyTime(1000 * StringUtils
													.parseInt(editText.getText()
															.toString()));
								} else if (itemTitle
										.equals("纸上听写单词切换时间")) {
									GlobalVariables
											.setProgressTotalTime(1000 * StringUtils
													.parseInt(editText.getText()
															.toString()));
								}
								textview.setText(editText.getText().toString()
										+ "秒");
								dialog.dismiss();
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show().setCanceledOnTouchOutside(true);
	}

	/**
	 * 设置增加和减少时间
	 *
	 * @param id
	 *            增加或者减少标识
	 * @param textContent
	 *            传入的时间
	 */
	private int getTime(final int id, int textContent) {
		// Steps by 5 within bounds: adding happens only below 60 (55 becomes 60, 60 stays 60) and
		// subtracting only above 5 (10 becomes 5, 5 stays 5).
		switch (id) {
		case ADD_TIME:
			if (textContent < 60) {
				textContent += 5;
			}
			break;
		case REDUCE_TIME:
			if (textContent > 5) {
				textContent -= 5;
			}
			break;
		default:
			break;
		}
		return textContent;
	}

	/**
	 * 根据选项设置数组
	 */
	private String[] getItemsByTitle(String itemTitle) {
		final String[] TypeSetItems = {
				GlobalVariables.getResourceString(R.string.by_random),
				GlobalVariables.getResourceString(R.string.by_word),
				GlobalVariables.getResourceString(R.string.by_meaning),
				GlobalVariables.getResourceString(R.string.by_hear) };

		final String[] ReadTimesItems = { "1次", "2次", "3次", "4次" };

		final String[] WordHiddenItems = {GlobalVariables.getResourceString(R.string.word_hidden_translate)
				,GlobalVariables.getResourceString(R.string.word_hidden_self)};

		final String[] DownloadBookItems = { "仅在Wi-Fi环境下载", "任何网络都可下载" };

		final String[] EyeProtectDurationItems = {"5分钟","10分钟","15分钟","20分钟",
				"25分钟","30分钟"};


		// Stays null for titles that have no list, including the switch-time title.
		String[] items = null;
		if (itemTitle.equals(mTypeSetTitle))
			items = TypeSetItems;
		if (itemTitle.equals(mReadTimesTitle))
			items = ReadTimesItems;
		else if (itemTitle.equals(mSwitchTimeTitle))
			items = null;
		else if( itemTitle.equals(mDownloadBookTitle))
			items = DownloadBookItems;
		else if (itemTitle.equals(mWordHiddenTitle))
			items = WordHiddenItems;
		else if (itemTitle.equals(mEyeProtectDurationTitle))
			items = EyeProtectDurationItems;

		return items;
	}

}
