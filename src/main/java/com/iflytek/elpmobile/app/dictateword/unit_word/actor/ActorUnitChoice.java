/*
 * Shows one textbook's units screen: it loads the book by id, draws its cover, compares grasped
 * words with total words on a round progress bar, and fills a unit list whose taps open the
 * word-list activity. onLoadView calls loadData, which runs init, then displayBookImage, and runs
 * showSecond only if the cover was drawn; showSecond depends on the book id and the views set by
 * those earlier steps. Broadcast messages reach MyHandler, and a successful network result reloads
 * the screen directly. When Director reports the book unavailable, a pay prompt is shown; it goes
 * through AlipayProxy and reloads after a successful callback.
 */
package com.iflytek.elpmobile.app.dictateword.unit_word.actor;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.elpmobile.app.common_ui.DictateListView;
import com.iflytek.elpmobile.app.common_ui.RoundProgressBar;
import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.book.SceneBookMain;
import com.iflytek.elpmobile.app.dictateword.unit_word.ShellUnitLists;
import com.iflytek.elpmobile.app.dictateword.unit_word.ShellWordList;
import com.iflytek.elpmobile.app.dictateword.unit_word.adapter.UnitsAdapter;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.mvc.interfaces.IBaseController;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.logicmodule.book.controllor.NetworkStatusControllor;
import com.iflytek.elpmobile.logicmodule.book.dao.BookHelper;
import com.iflytek.elpmobile.logicmodule.book.dao.ResourceDataHelper;
import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.UnitInfo;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.dao.StudyScoreHelper;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.dictate.model.StudyScoreInfo;
import com.iflytek.elpmobile.logicmodule.trade.AlipayProxy;
import com.iflytek.elpmobile.logicmodule.trade.model.SignInfo;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.logicmodule.user.model.IPayCallback;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.PackageUtils;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.network.HTTPUtils;
import com.iflytek.elpmobile.utils.network.TaskInfo;
import com.iflytek.elpmobile.utils.network.model.NetworkStatus;

import java.lang.ref.WeakReference;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;

/**
 * Comments: 课本下单元
 */
public class ActorUnitChoice extends BaseActor implements
		AdapterView.OnItemClickListener, IBaseController, IPayCallback {

	private TextView mTotalWord = null;
	/**
	 * Both counters are floats so the division in setProgressBar is done in floating point rather
	 * than truncated as integers.
	 */
	private float mTotal_word = 0;
	private float mGrasp_word = 0;
	private View mGoBack = null;
	private TextView mBarAcount = null;
	private TextView mBookName = null;
	private ImageView mCover = null;
	protected boolean hasMeasured = false;
	private Bitmap mBitmap = null;
	private String mBookId = "";
	private LinearLayout mflag = null;
	private UnitsAdapter mUnitsAdapter = null;
	private StringBuilder out = null;
	private String mPath = null;
	private PackageUtils.FilePosition pos = null;
	private ScrollView scrollview = null;
	/**
	 * Milliseconds within which a second unit tap is ignored by isFastClick.
	 */
	private final int INTERVAL_TIME = 200;
	private RoundProgressBar mFollowBar = null;
	private DictateListView mUnitsList = null;
	private Collection<UnitInfo> units = null;
	/**
	 * Starts at 0, so the first tap always passes isFastClick.
	 */
	private long mLastClickTime;// 点击时间
	private BookInfo book = null;
	private LinearLayout mLayoutPrompt;// 提示购买
	private TextView mTxtPrice;
	private SignInfo mSignInfo;
	private MyHandler mHandler;

	public ActorUnitChoice(BaseScene scene) {
		super(scene);
		mResourceId = R.layout.unitword_unit_main;
		mUnitsAdapter = new UnitsAdapter(getContext());
		// Created in the constructor so handleMessage can queue a reload even before the view has
		// loaded.
		mHandler = new MyHandler(this);
	}

	/**
	 * 描述 显示后处理，设置显示图片，数据以及相关信息
	 */
	public void showSecond() {
		// Expects mBookId to name a book Director knows; loadData only calls this after
		// displayBookImage found the book, while oprate and MyHandler call it directly.
		units = Director.getInstance().getBookUnits(mBookId);
		book = Director.getInstance().getBook(mBookId);
		mBookName.setText(book.getResourceName());
		// Both counters must be filled before the text fields and the progress bar read them.
		getKnownWordCount(book);
		getWordCount(units);
		mBarAcount.setText(String.valueOf((int) mGrasp_word));
		mTotalWord.setText(String.valueOf((int) mTotal_word));
		setProgressBar(mFollowBar, mGrasp_word, mTotal_word);// 设置进度条的长短
		// isAvailable also shows or hides the pay prompt; when the book is unavailable the adapter
		// is not attached, so no units are listed.
		if (isAvailable()) {
			mUnitsAdapter.setUnits(book, units);
			// The listener sits on the list view itself; openUnit reads the unit position from the
			// tapped view's tag.
			mUnitsList.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!isFastClick()) {
						openUnit(v);
					}
				}
			});
			mUnitsList.setAdapter(mUnitsAdapter);
		}
	}

	/**
	 * mGrasp_word 已掌握单词数 mTotal_word 所有总单词数
	 */
	public void setProgressBar(RoundProgressBar bar, float progress,
			float total) {
		// Percentage is truncated toward zero, e.g. 45 of 120 gives 37.5 and then 37; with total 0
		// and progress 0 the division is NaN, which casts to 0.
		bar.setProgress((int) (progress / total * 100));
	}

	private boolean displayBookImage() {
		boolean shown = false;

		// The intent extra replaces mBookId only when it is non-empty, so an id set through
		// setBookId is kept otherwise.
		String bookId = getContext().getIntent().getStringExtra("book_id");
		if (!StringUtils.isEmpty(bookId)) {
			mBookId = bookId;
		}

		book = Director.getInstance().getBook(mBookId);

		if (book != null) {
			Director.getInstance().readBook(book);
			pos = Director.getInstance().getFilePosition(book, "cover.jpg");
			if (pos == null) {
				// cover missing: drop the broken book and reload the book list
				BookHelper helper = new BookHelper();
				helper.deleteBook(GlobalVariables.getApplicationId(), mBookId);
				Director.getInstance().reLoadBooks();
				AppModule.instace().broadcast(getContext(), ConstDef.MSG_LOAD_BOOK_LIST, null);
			} else {
				mPath = Director.getInstance().getResPackFullName(book);
				mBitmap = BitmapUtils.getBitmap(mPath, pos);
				// A failed decode leaves shown false, so loadData shows the download toast instead
				// of the units.
				if (mBitmap != null) {
					mCover.setImageBitmap(mBitmap);
					shown = true;
				}
			}
		}

		// True only when the book exists, its cover entry was found, and the bitmap decoded.
		return shown;
	}

	public String getAuth() {
		String url = String
				.format("%s/authorization", GlobalVariables.getResourceUrl());
		return url;
	}

	/**
	 * Posts an auth_req JSON for the current user to the resource server's authorization path; the
	 * controller reports back to this actor, and update() reloads when the result is a non-empty
	 * success.
	 */
	public void getHeadMessage() {
		String url = getAuth();

		ContentValues postValues = new ContentValues();
		NetworkStatusControllor controllor = new NetworkStatusControllor(
				2100, this);
		ResourceDataHelper helper = new ResourceDataHelper();
		String auth_req = helper.getRequestJSON(GlobalVariables.getUserName(),
				"1");
		postValues.put("auth_req", auth_req);
		HTTPUtils.httpPost(url, postValues, controllor);
	}

	private void getKnownWordCount(BookInfo book) {
		StudyScoreInfo info = null;
		int graspWord = 0;
		StudyScoreHelper helper = new StudyScoreHelper();
		// Adds up the right-word counts of every study score record for the book, e.g. records of
		// 10 and 5 give 15; no records give 0.
		List<StudyScoreInfo> studyScores = helper.getStudyScore(book);
		for (int j = 0; j < studyScores.size(); j++) {
			info = studyScores.get(j);
			graspWord += info.getRightWordCount();
		}
		mGrasp_word = graspWord;
	}

	@Override
	public BaseActor getNextActor() {
		return null;
	}

	@Override
	public BaseActor getPrevActor() {
		return null;
	}

	private void getWordCount(Collection<UnitInfo> units) {
		UnitInfo unit = null;
		int sum = 0;
		// Total is the sum of each unit's valid count; an empty collection gives 0.
		for (Iterator<UnitInfo> its = units.iterator(); its.hasNext();) {
			unit = its.next();
			sum += unit.getValidCount();
		}
		mTotal_word = sum;
	}

	public boolean handleMessage(Context context, int what, Object attach) {
		// Every listed code schedules what 1 on MyHandler after 500 ms, which reruns loadData; the
		// method always returns false.
		switch (what) {
		case 16:
		case 17:
		case 18:
		case ConstDef.MSG_UPDATE_BOOK_ITEM:
		case ConstDef.MSG_REFRESH_ACTOR_UNIT:
			mHandler.sendEmptyMessageDelayed(1, 500);
			break;
		default:
			break;
		}

		return false;
	}

	/**
	 * 初始化
	 */
	public void init() {

		// loadData calls init on every reload, so the old list's child views are cleared before
		// the list is looked up again.
		if (mUnitsList != null) {
			mUnitsList.removeAllViews();
		}
		mUnitsList = (DictateListView) findViewById(R.id.unit_word_datalist);

		mBookName = (TextView) findViewById(R.id.unitword_book_name);
		mCover = (ImageView) findViewById(R.id.unitword_unit_cover);
		mBarAcount = (TextView) findViewById(R.id.unitword_unit_amount);
		mTotalWord = (TextView) findViewById(R.id.unitword_unit_total);
		mGoBack = findViewById(R.id.goback);
		mFollowBar = (RoundProgressBar) findViewById(R.id.unitword_pro);// 学习进度条
		setGoBackStyle();
		mGoBack.setOnClickListener(this);
		mLayoutPrompt = (LinearLayout) findViewById(R.id.layout_pay_prompt);
		mTxtPrice = (TextView) findViewById(R.id.txt_online_book_price);
		// The pay button's clicks arrive in onClick under btn_online_book_pay.
		setOnClickListener(R.id.btn_online_book_pay);
	}

	// 装载数据
	private void loadData() {
		init();
		if (!displayBookImage()) {
			Toast.makeText(getContext(), "请下载课本！", Toast.LENGTH_LONG).show();
		} else {
			showSecond();
		}
	}

	/**
	 * Availability comes from Director for the current book; the prompt is toggled as a side
	 * effect before the result is returned.
	 */
	private boolean isAvailable() {
		boolean isAvailable = true;
		if (Director.getInstance().isAvailable(book)) {
			isShowPrompt(false);
		} else {
			isShowPrompt(true);
			isAvailable = false;
		}

		return isAvailable;
	}

	private void isShowPrompt(boolean isShow) {
		if (isShow) {
			mLayoutPrompt.setVisibility(View.VISIBLE);
			// Price text is taken straight from the book, so book must already be set.
			mTxtPrice.setText(book.getPrice());
		} else {
			mLayoutPrompt.setVisibility(View.GONE);
		}
	}

	public void showContent() {
		if(getScene() instanceof SceneBookMain){
			SceneBookMain scene = (SceneBookMain) getScene();
			scene.showContent();
		}
	}

	public void setGoBackStyle() {
		if (getScene() instanceof SceneBookMain) {
			mGoBack.setBackgroundResource(R.drawable.return_unitword_listing_selector);
		} else {
			mGoBack.setBackgroundResource(R.drawable.return_main_arrow_selector);
		}
	}
	

	public void oprate() {
		showSecond();
	}

	// 进入二级页面词表--------------------------------------------
	public void openUnit(View v) {
		// The view tag must hold the unit's position as an integer string, since Integer.parseInt
		// fails on anything else.
		int position = Integer.parseInt(v.getTag().toString());
		Object obj = mUnitsAdapter.getItem(position);
		if (obj instanceof UnitInfo) {
			Bundle arg = new Bundle();
			arg.putString("book_id", mBookId);
			arg.putString("unit_id", ((UnitInfo) obj).getUnitId());
			arg.putInt("type_id", ConstDef.UNIT_WORD_LIST_VIEW);
			Intent intent = new Intent();
			intent.putExtras(arg);
			intent.setClass(getContext(), ShellWordList.class);
			startActivity(intent);
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {

	}

	public void setProgressbar(int barWith) {

		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				float flagLocation = mGrasp_word / mTotal_word * msg.what;
				lp.leftMargin = (int) flagLocation + 5;
				mflag.setLayoutParams(lp);
			}

		};
		handler.sendEmptyMessageDelayed(barWith, 0);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.goback:
			// Inside a ShellUnitLists activity, going back closes it; on SceneBookMain it toggles
			// the scene; on any other scene nothing happens.
			if (getScene().getShell() instanceof ShellUnitLists) {
				getContext().finish();
			} else if(getScene() instanceof SceneBookMain){
				SceneBookMain scene = (SceneBookMain)getScene();
				scene.toggle();
			}
			break;
		case R.id.btn_online_book_pay:
			goPay();
			break;

		default:
			break;
		}
	}

	@Override
	public void onClose() {
		super.onClose();
	}

	@Override
	public void onLoadView() {
		loadData();

		super.onLoadView();
	}

	/**
	 * Holds the actor weakly so delayed reload messages do not keep it alive; what 0 reruns
	 * showSecond, what 1 reruns the full loadData, and both are skipped once the actor has been
	 * collected.
	 */
	public static class MyHandler extends Handler {
		private WeakReference<ActorUnitChoice> mActor = null;
		private int graspWord = 0;
		private float sum = 0;
		private RoundProgressBar mFollowBar = null;

		public MyHandler(ActorUnitChoice actor) {
			mActor = new WeakReference<ActorUnitChoice>(actor);
		}

		public void getParameters(Message msg) {
			Object[] objects = (Object[]) msg.obj;
			mFollowBar = (RoundProgressBar) objects[0];
			graspWord = (Integer) objects[1];
			sum = (Float) objects[2];
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (mActor.get() != null) {
					mActor.get().showSecond();
				}
				break;
			case 1:
				if (mActor.get() != null) {
					mActor.get().loadData();
				}
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}
	}

	public void setBookId(String id) {
		mBookId = id;
	}

	@Override
	public IActorResult update() throws JSONException {
		IActorResult result = null;

		// Reloads only on a successful, non-empty network task; the returned result is always
		// null.
		TaskInfo taskInfo = NetworkStatusControllor.getResult(this);
		if (taskInfo != null
				&& taskInfo.getStatus() == NetworkStatus.Success
				&& !taskInfo.isEmpty()) {
			loadData();
		}

		return result;
	}

	@Override
	public String getActorName() {
		return "UnitList";
	}

	private void goPay() {
		// An empty user name stops the purchase with a login toast, and no trade info is built.
		if (BaseGlobalVariables.getUserName().equals("")) {
			Toast.makeText(getContext(), "请登录后购买", Toast.LENGTH_SHORT).show();
		} else {
			initTradeInfo();
			AlipayProxy ap = AlipayProxy.getInstance();
			ap.aliapyPay(getContext(), mSignInfo, this);
		}
	}

	/**
	 * Every field comes from the current book, so loadData must already have loaded it.
	 */
	private void initTradeInfo() {
		mSignInfo = new SignInfo();
		mSignInfo.setAppId(book.getAppId());
		mSignInfo.setBody(book.getResourceName());
		mSignInfo.setBookId(book.getId());
		mSignInfo.setSubject(book.getResourceName());
		mSignInfo.setTotalFee(book.getPrice());
		mSignInfo.setUserName(GlobalVariables.getUserName());
	}

	@Override
	public void callback(int result) {
		switch (result) {
		// Only result code 3 leads to payOk; every other code is ignored.
		case 3:
			payOk();
			break;
		default:
			break;
		}

	}

	private void payOk() {
		// Records the book's id as paid before reloading, so the reload's isAvailable check runs
		// after it.
		Director.getInstance().addPayId(book.getId());
		loadData();
	}

	private boolean isFastClick() {
		long currentTime = System.currentTimeMillis();
		long timeD = currentTime - mLastClickTime;
		// Example: last tap at 1000 and now 1150 gives 150, which counts as fast and leaves the
		// stored time unchanged; at 1300 the gap is 300, so the tap passes and 1300 is stored. A
		// gap of zero or less also passes.
		if (0 < timeD && timeD < INTERVAL_TIME) {
			return true;
		} else {
			mLastClickTime = currentTime;
			return false;
		}
	}

}
