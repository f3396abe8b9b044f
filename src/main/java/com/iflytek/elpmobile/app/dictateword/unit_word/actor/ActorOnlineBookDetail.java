/*
 * Shows the details of one online book, whose id comes from the launching intent, and drives
 * paying for it, downloading it and opening it. onLoadView calls loadData, which builds the
 * download listener and handler, binds the views, hides the bottom bar and requests the detail.
 * update() then reads the stored result, parses it and calls showOnlineBookDetail, which asks
 * Director for a BookState and lets updateView show the matching controls. Download progress goes
 * through MyHandler to upgradeProgress, and at 100 downloadOk saves the book and switches it to an
 * open state. mDownBookType is set by the clicked button, and each later download step reads it.
 */
package com.iflytek.elpmobile.app.dictateword.unit_word.actor;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.elpmobile.app.common_ui.ImageButtonEx;
import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.unit_word.ShellUnitLists;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.mvc.interfaces.IBaseController;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.logicmodule.book.controllor.NetworkStatusControllor;
import com.iflytek.elpmobile.logicmodule.book.dao.BookDetailHelper;
import com.iflytek.elpmobile.logicmodule.book.dao.BookHelper;
import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.logicmodule.book.model.BookDetailInfo;
import com.iflytek.elpmobile.logicmodule.book.model.BookInfo;
import com.iflytek.elpmobile.logicmodule.book.model.BookState;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.trade.AlipayProxy;
import com.iflytek.elpmobile.logicmodule.trade.model.SignInfo;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.logicmodule.user.model.IPayCallback;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.ListViewHeightUtils;
import com.iflytek.elpmobile.utils.OSUtils;
import com.iflytek.elpmobile.utils.PackageUtils;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.network.HTTPUtils;
import com.iflytek.elpmobile.utils.network.NetworkUtils;
import com.iflytek.elpmobile.utils.network.TaskInfo;
import com.iflytek.elpmobile.utils.network.model.NetworkStatus;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusListener;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusReason;
import com.iflytek.elpmobile.utils.network.model.TaskHandle;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

/**
 * The class is the click listener for every bottom control and also the pay callback. The view
 * fields below are filled by initView and initBottomView, so any method that touches them must run
 * after init.
 */
public class ActorOnlineBookDetail extends BaseActor implements IBaseController,IPayCallback{
	private ImageButtonEx mBtnEcDown;
	private ImageButtonEx mBtnEcOpen;

	/**
	 * These codes are sent by mNetWorkListener to MyHandler: 1 carries progress, 2 is an account
	 * problem and 3 is any other failure.
	 */
	private final static int MSG_REASON_OK = 1;
	private final static int MSG_REASON_ACCOUNT_EXCEPTION = 2;
	private final static int MSG_REASON_FAIL = 3;
	/**
	 * DOWNLOAD is only used as the controller id for the download-count report in sendToserv.
	 */
	private static final int DOWNLOAD = 1;
	public static final int RESULT_OK = 1;

	private SimpleAdapter mAdapter = null;
	private ImageView mBookCover = null;
	private BookDetailHelper mBookDetailHelper = null;
	private BookDetailInfo mBookDetailinfo = null;
	private TextView mBookDownloadCount = null;
	private BookHelper mBookhelp = null;
	private TextView mBookName = null;
	private TextView mBookPrice = null;
	private TextView mBookSize = null;
	private ProgressBar mDownLoadprogress = null;
	private LinearLayout mDownloading = null;
	private Message message = null;
	private ImageView mGoback = null;
	private MyHandler mHandler = null;
	private TextView mIsFree = null;
	private LinearLayout mLly = null;
	private NetworkStatusListener mNetWorkListener = null;
	private BookInfo mNowOnlineBook = null;
	private BookInfo mCurruntBook_DB = null;
	private ImageButtonEx mOpenBook = null;
	
	private SignInfo mSignInfo;
	private int mDownBookType; // 0为体验下载 1为完整下载
	private int mProgress = 0;
	private BookState mBookState;
	private ProgressBar mProgressBar = null;
	private TaskHandle mTaskhandler = null;
	private ListView mWordList = null;
	private TextView mTxtPrice;

	/**
	 * Because the field is static, the count is shared by every instance and outlives this screen.
	 */
	private static int mCount = 0; // 标记 成功取得过网络数据后不再提示错误
	private LinearLayout mBookPayLayout;
	
	private LinearLayout mBtnPay;
	private LinearLayout mBookDownLayout;
	private LinearLayout mBookOpenLayout;
	
	/**
	 * The constructor only stores the layout id. View lookups wait for init, which is reached from
	 * onLoadView.
	 */
	public ActorOnlineBookDetail(BaseScene scene) {
		super(scene);
		mResourceId = R.layout.online_bookinfo;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			this.goBack();
			break;
		}
		return true;
	}

	/**
	 * Each map's "text" and "translate" entries are shown in the two word TextViews. The adapter
	 * is only built here; showOnlineBookDetail attaches it to mWordList.
	 */
	public void bindWordList(List<HashMap<String, String>> list) {
		mAdapter = new SimpleAdapter(getContext(), list,
				R.layout.online_book_words, new String[] { "text", "translate" },
				new int[] { R.id.online_book_word_text,
						R.id.online_book_word_translate });
	}
	
	/**
	 * A trial download, or a full download of a free book, uses the plain resource URL. A full
	 * download of a priced book uses the charge URL with token, book id and app id. The local file
	 * name always comes from getResource(), so both variants are saved to the same path.
	 */
	public void doDownLoad() {
		mBookState = BookState.downloading;
		updateView(mBookState);
		this.mBookhelp = new BookHelper();

		this.mDownLoadprogress.setProgress(0);
		String resourceUrl = this.mBookDetailinfo.getResource();
		if (mDownBookType == 1) {
			// "免费" is the free price label that the detail returns.
			if (!mBookDetailinfo.getmPrice().equals("免费"))
			{
				resourceUrl = String.format("%s?token=%s&bookid=%s&appid=%s",
						mBookDetailinfo.getChargeResource(),
						BaseGlobalVariables.getToken(), mBookDetailinfo.getId(),
						GlobalVariables.getApplicationId());	
			}
		}
		
		downloadFile(resourceUrl, GlobalVariables.getResourcePath()
				+ StringUtils.getUrlName(this.mBookDetailinfo.getResource()),
				this.mNetWorkListener);
	}

	public void doOpen()
	{
		AppModule.instace()
			.broadcast(this.getContext(), ConstDef.MSG_USED_BOOK, mBookDetailinfo.getId());
		openUnitList();
	}
	/**
	 * When the detail's book type differs from the requested mDownBookType, the local resources
	 * are deleted and a broadcast is sent before the new download starts. The returned handle is
	 * kept so that goBack can cancel the task.
	 */
	public void downloadFile(String urlStr, String path,
			NetworkStatusListener l) {
		// 如果下载的书的类型和数据库中的书不一致
		if (mBookDetailinfo.getBookType() != mDownBookType) {
			Director.getInstance()
					.deleteBookResource(mBookDetailinfo.getId());
			AppModule.instace()
				.broadcast(this.getContext(), 2001, mBookDetailinfo.getId());
		}

		mTaskhandler = HTTPUtils.download(urlStr, path, l);
	}

	/**
	 * The book is looked up by application id and book id; the method returns true only when a
	 * record exists.
	 */
	public boolean existsBookForDb() {
		// 判断数据库中是否有这本书
		BookInfo book = this.mBookhelp.getBook(
				BaseGlobalVariables.getApplicationId(),
				this.mBookDetailinfo.getId());
		if (book != null) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The given path is taken as relative to the resource directory.
	 */
	public boolean existsFile(String path) {
		String filePath = GlobalVariables.getResourcePath() + path;
		File f = new File(filePath);
		return f.exists();
	}

	/**
	 * The size string is read as megabytes, so "2.5" becomes 2.5 × 1048576 = 2621440 bytes. Text
	 * that is not a number throws NumberFormatException.
	 */
	public long getBookSize(BookDetailInfo book) {
		float booksize = Float.parseFloat(book.getSize());
		return (long) (booksize * 1024 * 1024);
	}

	@Override
	public BaseActor getNextActor() {
		return null;
	}

	@Override
	public BaseActor getPrevActor() {
		return null;
	}
	
	/**
	 * Free space is block size times available blocks. Both values are long, so the product is
	 * computed in long.
	 */
	public long getSdcardFs() {
		StatFs sFs = OSUtils.getSdCardStatFs();
		long blockSize = sFs.getBlockSize();
		long avilableBlocks = sFs.getAvailableBlocks();
		return (blockSize * avilableBlocks);
	}
	
	/**
	 * The task is cancelled before the activity finishes, so the download does not run on after
	 * the screen closes.
	 */
	public void goBack() {
		if(mTaskhandler!=null)
		{
			mTaskhandler.cancelTask();
		}
		getContext().finish();
	}

	/**
	 * The handler is created first because the listener posts to it. The handler is bound to the
	 * looper of the thread that calls init, so progress and errors are applied there.
	 */
	public void init() {
		mHandler = new MyHandler(this);
		this.mNetWorkListener = new NetworkStatusListener() {
			@Override
			public void onProcess(TaskInfo info) {
				info.getResult();
				NetworkStatusReason rs = info.getReason();
				if (rs == NetworkStatusReason.OK) {
					// The message carries its own progress, so a queued report is not read as 100.
					mHandler.obtainMessage(MSG_REASON_OK, info.getProcess(), 0).sendToTarget();
				} else if (rs == NetworkStatusReason.AccountException) {
					mHandler.sendEmptyMessage(MSG_REASON_ACCOUNT_EXCEPTION);
				} else if (rs != NetworkStatusReason.OK) {
					mHandler.sendEmptyMessage(MSG_REASON_FAIL);
				}
			}
		};

		// initView must run before initProgress, because initProgress adds the spinner to mLly,
		// which initView looks up.
		initView();
		initProgress();
	}

	public void initView() {
		mLly = (LinearLayout) findViewById(R.id.online_bookinfo_words);
		this.mBookhelp = new BookHelper();
		this.mBookDetailHelper = new BookDetailHelper();
		this.mBookName = (TextView) findViewById(R.id.online_bookinfo_bookName);
		this.mBookSize = (TextView) findViewById(R.id.online_bookinfo_bookSize);
		this.mBookDownloadCount = (TextView) findViewById(R.id.online_bookinfo_downloadCount);
		this.mBookPrice = (TextView) findViewById(R.id.online_bookinfo_price);
		this.mGoback = (ImageView) findViewById(R.id.online_bookinfo_goback);
		this.mGoback.setOnClickListener(this);
		
		this.mBookCover = (ImageView) findViewById(R.id.online_bookinfo_cover);
		this.mWordList = (ListView) findViewById(R.id.online_book_wordList);
		initBottomView();
	}

	/**
	 * A centered indeterminate spinner is placed in the word container. It stays until
	 * showOnlineBookDetail, or a failed fetch in update, sets it to GONE.
	 */
	protected void initProgress() {
		mProgressBar = new ProgressBar(getContext(), null,
				android.R.attr.progressBarStyleLarge);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		mProgressBar.setLayoutParams(params);
		mProgressBar.setIndeterminate(true);
		Drawable dr = getContext().getResources().getDrawable(
				R.drawable.circular_progress);
		mProgressBar.setIndeterminateDrawable(dr);
		mProgressBar.setVisibility(View.VISIBLE);
		mLly.addView(mProgressBar);
	}

	/**
	 * The method returns true when the preference is wifi-only and Wi-Fi is active, or when the
	 * preference allows all networks. A preference that does not parse falls back to 0.
	 */
	public boolean isWifi() {
		String downloadbook = GlobalVariables.getDownloadBook();
		int result = StringUtils.parseInt(downloadbook, 0);
		if (result == ConstDef.NETWORK_WIFI && NetworkUtils.isWiFiActive()) {
			return true;
		} else if (result == ConstDef.NETWORK_ALL) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * The order matters: init binds the views that hideAllView touches, and the fetch is started
	 * last.
	 */
	private void loadData() {
		init();
		hideAllView();
		refreshBookDetailInfo();
	}

	/**
	 * The account message is used only for MSG_REASON_ACCOUNT_EXCEPTION; every other failure gets
	 * the network message. Afterwards the bar returns to its pre-download state: a trial goes to
	 * pay_and_down and a full download goes to down.
	 */
	public void netErrorInfo(int what) {
		String msg = "请检查你的网络！";
		if (what == MSG_REASON_ACCOUNT_EXCEPTION) {
			msg = "账号异常，请重新登录后再试！";
		}
		new AlertDialog.Builder(getContext()).setTitle("警告").setMessage(msg)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).create().show();
		
		mBookState = mDownBookType == 0 ? BookState.pay_and_down : BookState.down;
		updateView(mBookState);
	}

	/**
	 * mDownBookType is set before clickBtnDownload because doDownLoad, downloadFile, netErrorInfo
	 * and downloadOk all read it.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId())
		{
		case R.id.online_bookinfo_goback:
			goBack();
			break;
		case R.id.btn_online_book_pay:
			pay();
			break;
		case R.id.btn_online_book_experience_down:
			mDownBookType = 0;
			clickBtnDownload();
			break;
		case R.id.btn_online_book_experience_open:
		case R.id.layout_online_book_open:
			doOpen();
			break;
		case R.id.layout_online_book_down:
			mDownBookType = 1;
			clickBtnDownload();
			break;
		}
	}
	
	/**
	 * A download starts only if free space is strictly larger than the book size and the network
	 * preference allows it. On refusal, a toast is shown and the current state is redrawn.
	 */
	private void clickBtnDownload() {
		long sdfs = getSdcardFs();
		if (sdfs > getBookSize(mBookDetailinfo)) {
			if (isWifi()) {
				doDownLoad();
			} else {
				Toast.makeText(getContext(), "请设置Wi-Fi连接", Toast.LENGTH_LONG)
						.show();
				updateView(mBookState);
			}
		} else {
			Toast.makeText(getContext(), "内存卡容量不足！", Toast.LENGTH_LONG)
					.show();
			updateView(mBookState);
		}
	}
	
	@Override
	public void onClose() {
		super.onClose();
	}

	@Override
	public void onLoadView() {
		// loadData runs before the base class's onLoadView.
		loadData();
		super.onLoadView();
	}
	
	/**
	 * The unit list is started with the book id and a fixed type_id of 0.
	 */
	public void openUnitList() {
		Bundle data = new Bundle();
		data.putString("book_id", mBookDetailinfo.getId());

		data.putInt("type_id", 0);
		Intent intent = new Intent();
		intent.putExtras(data);
		intent.setClass(getContext(), ShellUnitLists.class);
		getContext().startActivity(intent);
	}

	/**
	 * The book id is read from the "bookId" intent extra. update() later reads the stored result
	 * through NetworkStatusControllor.
	 */
	public void refreshBookDetailInfo() {
		String bookid = getContext().getIntent().getStringExtra("bookId");
		
		NetworkStatusControllor ctrl = new NetworkStatusControllor(
				2105, this);
		mBookDetailHelper.getBookDetail(bookid, ctrl);
	}
	
	/**
	 * The cover is only read from the thumbnail directory under the MD5 of its URL; nothing is
	 * fetched here.
	 */
	private void loadCover() {
		String coverUrl = mBookDetailinfo.getCoverPicture();
		mBookName.setText(mBookDetailinfo.getResourceName());

		String coverPath = GlobalVariables.getThumbnailPath()
				+ PackageUtils.getMd5(coverUrl);
		Bitmap bm = BitmapUtils.getBitmap(coverPath);
		mBookCover.setImageBitmap(bm);
	}

	/**
	 * The download is reported with the user name, IMEI, IMSI and source id, through a controller
	 * with id DOWNLOAD.
	 */
	public void sendToserv() {
		String url = String.format(
				"%s/%s/downcount?key=%s&username=%s&imei=%s&imsi=%s&src=%s",
				GlobalVariables.getResourceUrl(),
				GlobalVariables.getApplicationId(),
				mBookDetailinfo.getId(), GlobalVariables.getUserName(),
				OSUtils.getIMEIId(), OSUtils.getIMSIId(),
				GlobalVariables.getSourceId());

		NetworkStatusControllor ctrl = new NetworkStatusControllor(
				DOWNLOAD, this);
		HTTPUtils.httpGet(url, ctrl);
	}

	@Override
	public IActorResult update() throws JSONException {
		// A null result means there is nothing to process.
		TaskInfo task = NetworkStatusControllor.getResult(this);
		if (task != null) {
			if (task.getStatus() == NetworkStatus.Success && !task.isEmpty()) {
				// 接受信息 更新视图
				if (task.getStatus() == NetworkStatus.Success && !task.isEmpty()) {
					mCount++;
				}
				mBookDetailHelper.parseJson(task.getResult());
				showOnlineBookDetail();
			} else {
				// The toast appears only while no successful fetch has been counted; the spinner
				// is hidden in either case.
				if (this.mCount == 0) {
					Toast.makeText(
							getContext(),
							NetworkStatusControllor.getMessage(getContext(), task,GlobalVariables.getOnlineInfo()),
							Toast.LENGTH_SHORT).show();
				}
				mProgressBar.setVisibility(View.GONE);
			}
		}
		return null;
	}

	public void showOnlineBookDetail() {
		// The detail must be stored before updateView and loadCover read it. The bottom bar shows
		// the raw price, while the header adds "元" unless the book is free, so "6" is shown as
		// "6元".
		this.mBookDetailinfo = mBookDetailHelper.getBookDetailInfo();
		mBookState = Director.getInstance().getBookState(mBookDetailinfo);
		updateView(mBookState);
		loadCover();
		String price = mBookDetailinfo.getmPrice();
		mTxtPrice.setText(price);
		if (!price.equals("免费"))
		{
			price = price + "元";
		}
		this.mBookPrice.setText(price);

		this.mBookDownloadCount.setText(mBookDetailinfo.getDownloadCount());
		this.mBookSize.setText(mBookDetailinfo.getSize());
		this.bindWordList(mBookDetailinfo.getWordList());
		this.mWordList.setAdapter(mAdapter);
		ListViewHeightUtils.setListViewHeightBasedOnChildren(mWordList);
		
		mProgressBar.setVisibility(View.GONE);
	}

	/**
	 * Only a progress value of exactly 100 calls downloadOk; any other value just moves the bar.
	 */
	public void upgradeProgress() {
		mDownLoadprogress.setProgress(mProgress);
		if (mProgress == 100) {
			downloadOk();
		}
	}

	/**
	 * An empty user name means the user is not logged in, so payment is refused. SignInfo is built
	 * once and reused, and the result arrives through callback.
	 */
	private void pay() {
		if (GlobalVariables.getUserName().equals("")) {
			Toast.makeText(getContext(), "请登录后购买", Toast.LENGTH_SHORT).show();
		} else {
			if (mSignInfo == null) {
				initTradeInfo();
			}
			AlipayProxy ap = AlipayProxy.getInstance();
			ap.aliapyPay(this.getContext(), mSignInfo, this);
		}
	}
	
	/**
	 * The total fee is the raw price string from the detail.
	 */
	private void initTradeInfo() {
		mSignInfo = new SignInfo();
		mSignInfo.setAppId(mBookDetailinfo.getAppId());
		mSignInfo.setBody(mBookDetailinfo.getResourceName());
		mSignInfo.setBookId(mBookDetailinfo.getId());
		mSignInfo.setSubject(mBookDetailinfo.getResourceName());
		mSignInfo.setTotalFee(mBookDetailinfo.getmPrice());
		mSignInfo.setUserName(GlobalVariables.getUserName());
	}
	
	private void initBottomView() {
		mBookPayLayout = (LinearLayout) findViewById(R.id.layout_online_book_pay);
		mBtnPay = (LinearLayout) findViewById(R.id.btn_online_book_pay);
		mBtnPay.setOnClickListener(this);
		mTxtPrice = (TextView) findViewById(R.id.txt_online_book_price);
		mTxtPrice.setOnClickListener(this);
		mBtnEcDown = (ImageButtonEx) findViewById(R.id.btn_online_book_experience_down);
		mBtnEcDown.setOnClickListener(this);
		mBtnEcOpen = (ImageButtonEx) findViewById(R.id.btn_online_book_experience_open);
		mBtnEcOpen.setOnClickListener(this);
		mBookDownLayout = (LinearLayout) findViewById(R.id.layout_online_book_down);
		mBookDownLayout.setOnClickListener(this);
		mBookOpenLayout = (LinearLayout) findViewById(R.id.layout_online_book_open);
		mBookOpenLayout.setOnClickListener(this);
		
		this.mDownLoadprogress = (ProgressBar) findViewById(R.id.online_bookDownloadpro);
		this.mDownloading = (LinearLayout) findViewById(R.id.online_bookDownloading);
	}
	
	/**
	 * All controls are hidden first, so each state shows only its own controls. A state with no
	 * case leaves the bar empty.
	 */
	private void updateView(BookState state) {
		hideAllView();
		switch (state) {
		case pay_and_down:
			mBookPayLayout.setVisibility(View.VISIBLE);
			mBtnEcDown.setVisibility(View.VISIBLE);
			break;
		case pay_and_open:
			mBookPayLayout.setVisibility(View.VISIBLE);
			mBtnEcOpen.setVisibility(View.VISIBLE);
			break;
		case open:
			mBookOpenLayout.setVisibility(View.VISIBLE);
			break;
		case down:
			mBookDownLayout.setVisibility(View.VISIBLE);
			break;
		case downloading:
			mDownloading.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
		
	private void hideAllView() {
		mBookPayLayout.setVisibility(View.GONE);
		mBookDownLayout.setVisibility(View.GONE);
		mBookOpenLayout.setVisibility(View.GONE);
		mDownloading.setVisibility(View.GONE);
		
		mBtnEcOpen.setVisibility(View.GONE);
		mBtnEcDown.setVisibility(View.GONE);

	}
	
	/**
	 * A trial becomes pay_and_open and a full download becomes open. The downloaded type is saved
	 * on the detail before insertBook stores it. After that the download is reported, Director
	 * reloads its books and a broadcast is sent.
	 */
	private void downloadOk()
	{
		mBookState = mDownBookType == 0 ? BookState.pay_and_open : BookState.open;
		mBookDetailinfo.setBookType(mDownBookType);
		mBookhelp.insertBook(mBookDetailinfo);
		sendToserv();
		updateView(mBookState);
		Director.getInstance().reLoadBooks();
		AppModule.instace()
			.broadcast(this.getContext(), 2002, mBookDetailinfo.getId());
	}

	/**
	 * The weak reference keeps queued messages from holding the actor alive. Messages that arrive
	 * after it is collected are dropped.
	 */
	public static class MyHandler extends Handler {
		private WeakReference<ActorOnlineBookDetail> mActor = null;

		public MyHandler(ActorOnlineBookDetail actor) {
			mActor = new WeakReference<ActorOnlineBookDetail>(actor);
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_REASON_OK: // 返回值 成功
				if (mActor.get() != null) {
					// arg1 is the progress the listener copied into the message.
					mActor.get().mProgress = msg.arg1;
					mActor.get().upgradeProgress();
				}
				break;
			case MSG_REASON_ACCOUNT_EXCEPTION: // 返回值 账号异常
			case MSG_REASON_FAIL: // 返回值 失败
				if (mActor.get() != null) {
					mActor.get().netErrorInfo(msg.what);
				}
				break;
			}
			super.handleMessage(msg);
		}
	}

	@Override
	public void callback(int msg) {
		switch (msg) {
		case 3:
			payOk();
			break;
		}
	}
	
	/**
	 * The paid id is recorded first. If Director already holds a full copy (book type 1), the
	 * state becomes open; otherwise it becomes down, so the full version can be downloaded.
	 */
	private void payOk() {
		Director.getInstance().addPayId(mBookDetailinfo.getId());
		BookInfo book = Director.getInstance().getBook(mBookDetailinfo.getId());
		mBookState = BookState.down;
		if (book != null) {
			if (book.getBookType() == 1) {
				mBookState = BookState.open;
			} 
		}
		updateView(mBookState);
		
		AppModule.instace()
			.broadcast(this.getContext(), 3008, null);

	}
}
