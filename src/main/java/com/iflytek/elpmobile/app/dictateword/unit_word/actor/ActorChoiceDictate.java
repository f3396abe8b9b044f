/*
 * Lets the user choose phone or paper dictation from a dialog and opens the matching screen for a
 * result. The caller sets the view, dialog, book/unit and view type, which are passed on as
 * book_id, unit_id and type_id. If the remember checkbox is ticked, the chosen format is broadcast
 * before the screen opens.
 */
package com.iflytek.elpmobile.app.dictateword.unit_word.actor;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.paper_dictate.ShellPaperDictate;
import com.iflytek.elpmobile.app.dictateword.phone_dictate.ShellPhoneDictate;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.logicmodule.dictate.dao.UserSettingHelper;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;

import org.json.JSONException;

public class ActorChoiceDictate extends BaseActor {
	/**
	 * Empty strings, not null, are sent as book_id and unit_id if setWord is never called.
	 */
	private String mBook = "";
	private String mUnit = "";
	private int mViewType = 0;

	private Dialog mDialog = null;

	private UserSettingHelper mUserSettingHelper = null;
	private String mDictateFormat = null;
	private CheckBox mChoice = null;
	/**
	 * Mirrors the remember checkbox; it is cleared after one broadcast, so a later pick does not
	 * broadcast again unless the box is toggled again.
	 */
	private boolean mState = false;

	public ActorChoiceDictate(BaseScene scene, View view, Dialog dlg) {
		super(scene);
		// Uses the view supplied by the caller, the dialog's content, instead of loading its own.
		this.AttachView(view);
		this.mDialog = dlg;
		mUserSettingHelper = new UserSettingHelper();
	}

	public void setViewType(int viewType) {
		mViewType = viewType;
	}

	public void setWord(String book, String unit) {
		mBook = book;
		mUnit = unit;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.unitword_word_dict_choicestyle_phone:
			clickInPhoneDictate();
			break;
		case R.id.unitword_word_dict_choicestyle_paper:
			clickInPaperDictate();
			break;

		default:
			break;
		}
	}

	public String getBookId() {
		return mBook;
	}

	public String getUnitId() {
		return mUnit;
	}

	/**
	 * 进入手机听写页面
	 */
	private void clickInPhoneDictate() {
		// The format must be set before clickSaveChoice, because the broadcast sends
		// mDictateFormat.
		mDictateFormat = String.valueOf(ConstDef.DICTATE_FORMAT_PHONE);
		if(mState){
			clickSaveChoice();
			mState = false;
		}
		Intent phoneIntent = new Intent();
		Bundle data = new Bundle();
		data.putString("book_id", getBookId());
		data.putString("unit_id", getUnitId());
		data.putInt("type_id", mViewType);
		phoneIntent.putExtras(data);
		// The dialog may be null; it is only dismissed when present.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		phoneIntent.setClass(getContext(), ShellPhoneDictate.class);
		// REQUEST_PHONE_DICTATE marks the phone screen. The paper screen uses REQUEST_PAPER_DICTATE,
		// so results can tell them apart.
		startActivityForResult(phoneIntent, ConstDef.REQUEST_PHONE_DICTATE);
	}

	/**
	 * 进入纸笔听写页面
	 */
	private void clickInPaperDictate() {
		// Same sequence as the phone choice, with the paper format, the paper screen and
		// REQUEST_PAPER_DICTATE.
		mDictateFormat = String.valueOf(ConstDef.DICTATE_FORMAT_PAPER);
		if(mState){
			clickSaveChoice();
			mState = false;
		}
		Intent paperIntent = new Intent();
		Bundle data = new Bundle();
		data.putString("book_id", getBookId());
		data.putString("unit_id", getUnitId());
		data.putInt("type_id", mViewType);
		paperIntent.putExtras(data);
		if (mDialog != null) {
			mDialog.dismiss();
		}
		paperIntent.setClass(getContext(), ShellPaperDictate.class);
		startActivityForResult(paperIntent, ConstDef.REQUEST_PAPER_DICTATE);
	}

	/**
	 * 保存选择的听写方式
	 */
	private void clickSaveChoice() {
		// The broadcast carries the chosen format, 1002 phone or 1003 paper.
		AppModule.instace().broadcast(this.getContext(),
				ConstDef.REMEMBER_SELECT, mDictateFormat);
	}

	@Override
	public IActorResult update() throws JSONException {
		return null;
	}

	@Override
	public void onLoadView() {
		// Both choice buttons route to onClick; listeners are wired before the base load.
		setOnClickListener(R.id.unitword_word_dict_choicestyle_phone);
		setOnClickListener(R.id.unitword_word_dict_choicestyle_paper);

		mChoice = (CheckBox) findViewById(R.id.unitword_word_dict_save_choicestyle);
		mChoice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Only records the state; nothing is saved until a dictation style is picked.
				mState = isChecked;
			}
		});
		super.onLoadView();
	}

	@Override
	public void onClose() {
		super.onClose();
	}

	@Override
	public BaseActor getPrevActor() {
		return null;
	}

	@Override
	public BaseActor getNextActor() {
		return null;
	}

}
