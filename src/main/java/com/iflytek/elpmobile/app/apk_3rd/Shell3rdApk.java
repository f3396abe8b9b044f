/*
 * Shows the list of recommended apps that the centre server returns, and lets the user start an
 * app or download one that is not installed. The shell builds SceneApk in onLoadView, and the
 * scene hands its view to ActorApk. ActorApk asks the server for the list, and update() turns the
 * JSON reply into mApps. ApkAdapter draws mApps and fetches any icon that is not yet cached on
 * disk. Because getStartScene returns null until onLoadView has run, the shell must load its view
 * before anything asks it for the start scene.
 */
package com.iflytek.elpmobile.app.apk_3rd;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.ui.entity.ActivityCenter;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.iflytek.elpmobile.logicmodule.apk_3rd.model.Apk3rdInfo;
import com.iflytek.elpmobile.logicmodule.book.controllor.NetworkStatusControllor;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.utils.BitmapUtils;
import com.iflytek.elpmobile.utils.PackageUtils;
import com.iflytek.elpmobile.utils.network.HTTPUtils;
import com.iflytek.elpmobile.utils.network.TaskInfo;
import com.iflytek.elpmobile.utils.network.model.NetworkStatus;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Recommended apps: the list the centre server gives, each with its icon and title. A tap starts
 * an installed app; for one that is not installed it asks, then opens its download address.
 */
public class Shell3rdApk extends BaseShell {

	/**
	 * Set only in onLoadView, so it stays null until the view has been loaded.
	 */
	private SceneApk mStartScene = null;

	@Override
	public void onLoadView() {
		// The inflated root goes to the scene, which attaches it and later binds a part of it to
		// the actor.
		View v = BindView(false, R.layout.shell3rdapk_simpleadapt_main);
		mStartScene = new SceneApk(this, v);
	}

	@Override
	public BaseScene getStartScene() {
		return mStartScene;
	}

	@Override
	public String getShellName() {
		// Gives "Shell3rdApk", which follows any rename of the class.
		return this.getClass().getSimpleName();
	}

	@Override
	public void OnClosed() {

	}

	@Override
	public boolean handleMessage(Context context, int what, Object param) {
		// Returns false for every message, so this shell handles none of them.
		return false;
	}

	public class SceneApk extends BaseScene {

		private ActorApk mActorApk = null;

		public SceneApk(BaseShell shell, View view) {
			super(shell);
			mActorApk = new ActorApk(this);
			AttachView(view);
		}

		@Override
		public BaseActor getStartActor() {
			return mActorApk;
		}

		@Override
		protected void onInitScence() {

		}

		@Override
		protected void onCloseScence() {

		}

		@Override
		protected void onReleaseScence() {

		}

		@Override
		public void onLoadView() {
			// Gives the part of the layout with this id to the actor, which looks up its list and
			// buttons there.
			bindView2Actor(mActorApk, R.id.shell3rdapk_simpleadapt_main_ui);
		}
	}

	public class ActorApk extends BaseActor implements AdapterView.OnItemClickListener {

		/**
		 * Shared with ApkAdapter and onItemClick, which both index it by row position, so it must
		 * only change together with notifyDataSetChanged.
		 */
		private List<Apk3rdInfo> mApps = new ArrayList<Apk3rdInfo>();
		private ApkAdapter mAdapter = new ApkAdapter();

		public ActorApk(BaseScene scene) {
			super(scene);
		}

		@Override
		public void onLoadView() {
			ListView list = (ListView) findViewById(R.id.ar_listview);
			list.setAdapter(mAdapter);
			list.setOnItemClickListener(this);
			setOnClickListener(R.id.shell3rdapk_simpleadapt_main_return_button);
			setOnClickListener(R.id.shell3rdapk_simpleadapt_main_refresh_button);
			// Asks for the list every time the view loads; until the reply arrives the list is
			// empty, or keeps whatever it held before.
			loadApps();
			super.onLoadView();
		}

		private void loadApps() {
			String url = getResources().getString(R.string.center_url) + "/"
					+ GlobalVariables.getApplicationId() + "/apps";
			// update() reads the reply later through NetworkStatusControllor.getResult(this).
			HTTPUtils.httpGet(url, new NetworkStatusControllor(0, this));
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.shell3rdapk_simpleadapt_main_return_button:
				getContext().finish();
				break;
			case R.id.shell3rdapk_simpleadapt_main_refresh_button:
				// Asks again without clearing first, so the rows shown stay until a successful
				// reply replaces them.
				loadApps();
				break;
			default:
				break;
			}
		}

		@Override
		public IActorResult update() throws JSONException {
			TaskInfo result = NetworkStatusControllor.getResult(this);
			// When there is no reply yet, nothing changes.
			if (result == null) {
				return null;
			}
			// When the request fails, a toast is shown and the previous list is kept.
			if (result.getStatus() != NetworkStatus.Success) {
				Toast.makeText(getContext(), NetworkStatusControllor.getMessage(getContext(), result, "获取应用列表"),
						Toast.LENGTH_SHORT).show();
				return null;
			}
			// A reply that is not a JSON array throws here, before mApps is cleared, so the old
			// rows survive.
			JSONArray array = new JSONArray(result.getResult());
			mApps.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				Apk3rdInfo info = new Apk3rdInfo();
				// optString gives "" for a missing key, which is why launchIntent and loadIcon can
				// check lengths without null checks.
				info.setTitle(o.optString("title"));
				info.setMemo(o.optString("memo"));
				info.setImageUrl(o.optString("imageUrl"));
				info.setPackageName(o.optString("packageName"));
				info.setClassName(o.optString("className"));
				info.setApkUrl(o.optString("apkUrl"));
				mApps.add(info);
			}
			// Makes the ListView call getCount and getView again with the new list.
			mAdapter.notifyDataSetChanged();
			return null;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			final Apk3rdInfo info = mApps.get(position);
			Intent launch = launchIntent(info);
			// An installed app is started at once, with no dialog.
			if (launch != null) {
				startActivity(launch);
				return;
			}
			// Otherwise a dialog titled with the app name asks to confirm, and confirming views
			// apkUrl with ACTION_VIEW.
			new AlertDialog.Builder(getContext()).setTitle(info.getTitle())
					.setMessage(R.string.confirm_install_hint)
					.setPositiveButton(R.string.confirm_install, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							try {
								startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(info.getApkUrl())));
							} catch (ActivityNotFoundException e) {
								Toast.makeText(getContext(), "无法打开下载地址", Toast.LENGTH_SHORT).show();
							}
						}
					}).setNegativeButton(android.R.string.cancel, null).show();
		}

		/** how to start the app, or null when it is not installed */
		private Intent launchIntent(Apk3rdInfo info) {
			PackageManager pm = getContext().getPackageManager();
			try {
				// Flags 0 makes this only a presence check: a package that is not installed throws
				// and gives null.
				pm.getPackageInfo(info.getPackageName(), 0);
			} catch (PackageManager.NameNotFoundException e) {
				return null;
			}
			// A className given by the server names the exact activity to start.
			if (info.getClassName().length() > 0) {
				return new Intent().setClassName(info.getPackageName(), info.getClassName());
			}
			// Otherwise the package's launcher entry is used. It is null for a package that has no
			// launcher activity, and then onItemClick offers the download as well.
			return pm.getLaunchIntentForPackage(info.getPackageName());
		}

		/** where an icon is kept once downloaded */
		private String iconPath(Apk3rdInfo info) {
			// Rows with the same image URL map to the same file, so the file works as a cache
			// across rows and across runs. Both getView and loadIcon rely on this path.
			return GlobalVariables.getELPTempPath() + "apk3rd_" + PackageUtils.getMd5(info.getImageUrl());
		}

		private class ApkAdapter extends BaseAdapter {

			/** icons being downloaded, so each is asked for once */
			private List<String> mLoading = new ArrayList<String>();

			@Override
			public int getCount() {
				return mApps.size();
			}

			@Override
			public Object getItem(int position) {
				return mApps.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The id is just the row position.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused as it is, and a new one is inflated only when there is
				// none to recycle.
				View view = convertView != null ? convertView
						: ActivityCenter.getView(getContext(), R.layout.shell3rdapk_simpleadapt);
				Apk3rdInfo info = mApps.get(position);
				((TextView) view.findViewById(R.id.apk3_task_title_tv)).setText(info.getTitle());
				ImageView icon = (ImageView) view.findViewById(R.id.apk3_task_picture_im);
				String path = iconPath(info);
				// A null bitmap is taken to mean the icon has not been downloaded yet.
				Bitmap bitmap = BitmapUtils.getBitmap(path);
				if (bitmap != null) {
					icon.setImageBitmap(bitmap);
				} else {
					// Setting the placeholder also clears an icon that a recycled row still shows
					// from its earlier app.
					icon.setImageResource(R.drawable.apk_download_image);
					loadIcon(info.getImageUrl(), path);
				}
				return view;
			}

			private void loadIcon(String url, String path) {
				// An app with no image URL keeps the placeholder. A URL already being fetched is
				// not asked for again.
				if (url.length() == 0 || mLoading.contains(url)) {
					return;
				}
				mLoading.add(url);
				HTTPUtils.download(url, path, new NetworkStatusListener() {
					@Override
					public void onProcess(TaskInfo info) {
						if (info.getStatus() == NetworkStatus.Success) {
							// Only the Success status redraws the rows; getView then finds the
							// file at the path and shows it.
							notifyDataSetChanged();
						}
					}
				});
			}
		}
	}
}
