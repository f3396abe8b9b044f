/*
 * Drives the app's entry screen: it shows a single welcome image, loads app data and tries an
 * automatic login, then either opens the main screen or swaps in the swipeable guide pages.
 * onLoadView posts LOAD_DATA; that message schedules WELCOME_PAGE one second later and starts
 * Director loading and autoLogin. autoLogin sends a login request with this actor as controller,
 * and update later reads the result, parses it into mUserInfo and finishes the login in
 * autoLoginOK. While the guide is shown, MyOnPageChangeListener moves the dot indicator through
 * moveCursorTo.
 */
package com.iflytek.elpmobile.app.dictateword.welcomepage;

import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.mvc.interfaces.IBaseController;
import com.iflytek.elpmobile.framework.ui.entity.ActivityCenter;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.logicmodule.book.controllor.NetworkStatusControllor;
import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.logicmodule.dictate.cache.Director;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.user.controller.HeadPortraitBiz;
import com.iflytek.elpmobile.logicmodule.user.controller.UserPatternBiz;
import com.iflytek.elpmobile.logicmodule.user.dao.OnlineUserHelper;
import com.iflytek.elpmobile.logicmodule.user.dao.UserHelper;
import com.iflytek.elpmobile.logicmodule.user.model.EnumLoginType;
import com.iflytek.elpmobile.logicmodule.user.model.UserInfo;
import com.iflytek.elpmobile.utils.IniUtils;
import com.iflytek.elpmobile.utils.StringUtils;
import com.iflytek.elpmobile.utils.network.TaskInfo;
import com.iflytek.elpmobile.utils.network.model.NetworkStatus;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;

public class ActorEnterSofteWare extends BaseActor implements
		IBaseController {
	private static final int WELCOME_PAGE = 2;
	private static final int LOAD_DATA = 3;
	private LinearLayout mTitle = null;
	private int[] mImages = new int[] { R.drawable.guide_1, R.drawable.guide_2,
			R.drawable.guide_3, R.drawable.guide_4 };
	private List<View> mGuideViews = new ArrayList<View>();
	private ImageView mCurDot = null;
	/**
	 * Index of the page the dot marks; used as the start point of the next dot animation.
	 */
	private int mCurPos = 0;
	/**
	 * Width of the dot image in pixels, which is one page step for the dot animation; set once the
	 * dot is measured.
	 */
	private int mOffset;
	private ViewPager mViewPager = null;
	private FrameLayout mDotLayout = null;

	private View mView = null;
	private View mDirectAccess = null;
	private EnterSofteAdapter mEnterSofteAdapter = null;
	
	private Handler mHandler = new MyHandler();
	private UserInfo mUserInfo = new UserInfo();

	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case WELCOME_PAGE:
				// The guide is shown only when the welcome page is enabled and the saved app_used
				// value is not 1; otherwise the main screen opens directly.
				if (GlobalVariables.isShowWelcomePage()) {
					if (IniUtils.getInt("app_used", 0) == 1) {
						((ShellEnterSofte) getContext()).clickInSoftwareMain();
						break;
					}
					onLoadData();
				} else {
					((ShellEnterSofte) getContext()).clickInSoftwareMain();
				}
				break;

			case LOAD_DATA:
				// Scheduled before the loading calls, so the one-second delay counts from here,
				// not from when loading ends.
				mHandler.sendEmptyMessageDelayed(WELCOME_PAGE, 1000);
				Director.getInstance().InitActivity(getContext());
				Director.getInstance().loadDataContext();
				AsyncLoadNetworkData();
				break;
			}
		}

	}

	public ActorEnterSofteWare(BaseScene scene) {
		super(scene);

	}

	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageSelected(int position) {
			// moveCursorTo runs before mCurPos is updated because it animates from the old page to
			// the new one.
			moveCursorTo(position);
			mCurPos = position;
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

	}

	@Override
	public void onClick(View v) {

	}
	
	/**
	 * 
	 * @Title: AsyncLoadNetworkData
	 * @Description: 加载后台数据
	 */
	private void AsyncLoadNetworkData() {
		Director.getInstance().upgradeResourceDataList();
		autoLogin();
	}
	
	/**
	 * 自动登录
	 */
	private void autoLogin() {
		// A saved user name is required; with none, or with no matching stored user, no login
		// request is sent.
		String openId = IniUtils.getString("user_name", "");
		if (!StringUtils.isEmpty(openId)) {
			UserHelper userHelper = new UserHelper();
			mUserInfo = userHelper.getUser(openId);
			if (mUserInfo != null) {
				HashMap<String, String> params = new HashMap<String, String>();
				// Local accounts log in with name and password; other accounts send the name as
				// OpenId and the stored memo as OAuthFrom.
				if (UserHelper.isLocalUser(mUserInfo)) {
					params.put("username", openId);
					params.put("password", mUserInfo.getPassword());
					UserPatternBiz.httpLogin(EnumLoginType.Local, this, params);
				} else {
					params.put("OpenId", openId);
					params.put("OAuthFrom", mUserInfo.getMemo());
					UserPatternBiz.httpLogin(EnumLoginType.OAuth_auto, this, params);
				}
			}
		}
	}

	public void autoLoginOK() {
		UserHelper userHelper = new UserHelper();
		// localUser is the stored record read before modifyUser overwrites it with mUserInfo, so
		// the portrait update gets both the old and the new data.
		UserInfo localUser = userHelper.getUser(mUserInfo.getUserName());
		if (UserHelper.isLocalUser(localUser)) {
			userHelper.modifyUser(mUserInfo);
			HeadPortraitBiz.updateHeadPortrait(getContext(), localUser, mUserInfo, "在线获取头像");
		}
		GlobalVariables.setUserName(mUserInfo.getUserName());
		BaseGlobalVariables.setToken(mUserInfo.getToken());
		Toast.makeText(getContext(), "登录成功", Toast.LENGTH_SHORT).show();
		AppModule.instace().broadcast(getContext(), 16, null);
		Director.getInstance().initPayIDs(getContext());
	}
	
	@Override
	public IActorResult update() throws JSONException {
		// A null result means nothing has arrived for this actor, and update does nothing.
		TaskInfo result = NetworkStatusControllor.getResult(this);
		if (result != null) {
			if (result.getStatus() == NetworkStatus.Success && !result.isEmpty()) {
				StringBuilder resultString = new StringBuilder();
				OnlineUserHelper onlineUserHelper = new OnlineUserHelper();
				// parseUserJson fills mUserInfo from the reply, given the stored password; only
				// result 0 completes the login, and other codes are ignored.
				int parseResult = onlineUserHelper.parseUserJson(result.getResult(), mUserInfo.getPassword(), mUserInfo, resultString);
				switch (parseResult) {
				case 0:
					autoLoginOK();
					break;
				default:
					break;
				}
			} else {
				// A failed or empty reply only shows a toast with the message
				// NetworkStatusControllor builds.
				String message = NetworkStatusControllor.getMessage(getContext(), result, "网络连接");
				Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
			}
		}
		return null;
	}

	@Override
	public void onLoadView() {

		GlobalVariables.setUserName("");
		mViewPager = (ViewPager) findViewById(R.id.enter_softeware_main_Pager);
		mTitle = (LinearLayout) findViewById((R.id.enter_softeware_main_linear01));
		mDotLayout = (FrameLayout) findViewById(R.id.enter_softeware_main_frame);
		mDotLayout.setVisibility(View.GONE);
		mTitle.setVisibility(View.GONE);

		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		ImageView iv = new ImageView(getContext());
		iv.setBackgroundResource(R.drawable.welcomepage);
		iv.setLayoutParams(params);
		mGuideViews.add(iv);

		mEnterSofteAdapter = new EnterSofteAdapter((ShellEnterSofte) getContext(),
				mGuideViews);
		mViewPager.setAdapter(mEnterSofteAdapter);

		// Loading is posted 10 ms ahead rather than run inline, so onLoadView returns with the
		// welcome image already in the pager.
		mHandler.sendEmptyMessageDelayed(LOAD_DATA, 10);
		super.onLoadView();
	}

	public void onLoadData() {
		
		// Clearing the list drops the welcome image; a new adapter is built below because the page
		// list changed.
		mGuideViews.clear();
		mDotLayout.setVisibility(View.VISIBLE);
		mTitle.setVisibility(View.VISIBLE);
		mView = ActivityCenter.getView(getContext(), R.layout.enter_softeware_endpage);
		mDirectAccess = ActivityCenter.getView(getContext(),
				R.layout.enter_softeware_endpage_direct);
		loadImages();

		mCurDot = (ImageView) findViewById(R.id.enter_softeware_main_dot);

		WindowManager wm = getContext().getWindowManager();
		wm.getDefaultDisplay();
		// The dot's width is read on pre-draw because it is not known until layout; each pre-draw
		// refreshes mOffset.
		mCurDot.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						mOffset = mCurDot.getWidth();
						return true;
					}

				});

		mEnterSofteAdapter = new EnterSofteAdapter((ShellEnterSofte) getContext(),
				mGuideViews);
		mViewPager.setAdapter(mEnterSofteAdapter);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());

	}

	private void loadImages() {
		mViewPager = (ViewPager) findViewById(R.id.enter_softeware_main_Pager);
		// The loop runs one past the image count: with four images, pages 0 to 3 are images and
		// page 4 is the end page.
		for (int i = 0; i < mImages.length + 1; i++) {
			ImageView iv = new ImageView(getContext());
			if (i < mImages.length) {
				iv.setImageResource(mImages[i]);
				ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
				iv.setLayoutParams(params);
				iv.setScaleType(ImageView.ScaleType.FIT_XY);
				mGuideViews.add(iv);
			} else {
				String openId = IniUtils.getString("user_name", "");
				// Without a saved user name the end page is the normal layout; with one it is the
				// direct-access layout.
				if (StringUtils.isEmpty(openId)) {
					mGuideViews.add(mView);
				} else {
					mGuideViews.add(mDirectAccess);
				}
			}
		}
	}

	private void moveCursorTo(int index) {
		// Moves the dot from mCurPos * mOffset to index * mOffset; with a 20 px dot, going from
		// page 1 to page 3 slides it from 20 to 60 px.
		TranslateAnimation animation = new TranslateAnimation(mCurPos * mOffset, index
				* mOffset, 0, 0);
		animation.setDuration(3);
		// setFillAfter keeps the dot at its end position after the 3 ms animation, since the view
		// itself is not moved.
		animation.setFillAfter(true);
		mCurDot.startAnimation(animation);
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

	@Override
	public String getActorName() {
		return "Welcome";
	}
}
