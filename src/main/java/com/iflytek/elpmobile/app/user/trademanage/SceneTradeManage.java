/*
 * The scene and its actor list the current user's orders. loadOrders asks the centre server for
 * them with the user name and token, and update replaces mOrders with the parsed JSON array.
 * showOrders then filters mOrders into mShown by the paid flag, marks the chosen filter button,
 * shows or hides the empty prompt and tells OrderAdapter to redraw. The adapter reads mShown
 * directly, and a tap broadcasts the tapped mShown entry, so mShown must always match what the
 * list draws.
 */
package com.iflytek.elpmobile.app.user.trademanage;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.ui.entity.ActivityCenter;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.iflytek.elpmobile.logicmodule.book.controllor.NetworkStatusControllor;
import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.trade.model.OrderInfo;
import com.iflytek.elpmobile.utils.network.HTTPUtils;
import com.iflytek.elpmobile.utils.network.TaskInfo;
import com.iflytek.elpmobile.utils.network.model.NetworkStatus;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The current user's orders from the centre server, paid or unpaid ones as the two filter buttons
 * choose; a prompt shows when there are none. A tap on an order broadcasts 3005 with it, which
 * ShellTradeManage turns into the detail page.
 */
public class SceneTradeManage extends BaseScene {

	private ActorTradeManage mActorTradeManage = null;

	public SceneTradeManage(BaseShell shell, View view) {
		super(shell);
		mActorTradeManage = new ActorTradeManage(this);
		AttachView(view);
	}

	public void refreshBookList() {
		// This sends a new request; the list changes only when the reply reaches update.
		mActorTradeManage.loadOrders();
	}

	@Override
	public BaseActor getStartActor() {
		return mActorTradeManage;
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
		bindView2Actor(mActorTradeManage, R.id.trade_book_root_layout);
	}

	public class ActorTradeManage extends BaseActor implements AdapterView.OnItemClickListener {

		/**
		 * Holds every order from the last reply that parsed, of both states.
		 */
		private List<OrderInfo> mOrders = new ArrayList<OrderInfo>();
		/** the orders of the chosen state, as listed */
		private List<OrderInfo> mShown = new ArrayList<OrderInfo>();
		/**
		 * The paid orders are the filter shown first.
		 */
		private boolean mShowPaid = true;
		private OrderAdapter mAdapter = new OrderAdapter();

		public ActorTradeManage(BaseScene scene) {
			super(scene);
		}

		@Override
		public void onLoadView() {
			ListView list = (ListView) findViewById(R.id.listview_my_trade_books);
			list.setAdapter(mAdapter);
			list.setOnItemClickListener(this);
			setOnClickListener(R.id.trade_books_goback);
			setOnClickListener(R.id.trade_books_refresh);
			setOnClickListener(R.id.btn_select_payok);
			setOnClickListener(R.id.btn_select_notpay);
			// the list and its prompt show once the server has answered
			loadOrders();
			super.onLoadView();
		}

		void loadOrders() {
			// Example: the centre URL, the application id, the user name and the token give
			// centre/appId/orders?username=…&token=…, with both query values URL-encoded.
			String url = getResources().getString(R.string.center_url) + "/"
					+ GlobalVariables.getApplicationId() + "/orders?username="
					+ encode(GlobalVariables.getUserName()) + "&token=" + encode(BaseGlobalVariables.getToken());
			// The controller gets code 0 and this actor, whose update then reads the result.
			HTTPUtils.httpGet(url, new NetworkStatusControllor(0, this));
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.trade_books_goback:
				getContext().finish();
				break;
			case R.id.trade_books_refresh:
				loadOrders();
				break;
			case R.id.btn_select_payok:
			case R.id.btn_select_notpay:
				// Both filter buttons share this case, and the tapped one sets the flag. Only the
				// local list is filtered again; no new request is sent.
				mShowPaid = v.getId() == R.id.btn_select_payok;
				showOrders();
				break;
			default:
				break;
			}
		}

		@Override
		public IActorResult update() throws JSONException {
			TaskInfo result = NetworkStatusControllor.getResult(this);
			if (result == null) {
				return null;
			}
			// On a failure the orders listed before stay on screen.
			if (result.getStatus() != NetworkStatus.Success) {
				Toast.makeText(getContext(), NetworkStatusControllor.getMessage(getContext(), result, "获取交易记录"),
						Toast.LENGTH_SHORT).show();
				return null;
			}
			// The reply must be a JSON array. Anything else throws JSONException out of update
			// before mOrders is cleared, so the earlier list remains.
			JSONArray array = new JSONArray(result.getResult());
			mOrders.clear();
			for (int i = 0; i < array.length(); i++) {
				JSONObject o = array.getJSONObject(i);
				OrderInfo order = new OrderInfo();
				// optString gives an empty string for a missing field, and a missing state counts
				// as unpaid.
				order.setOrderId(o.optString("orderId"));
				order.setBookId(o.optString("bookId"));
				order.setBookName(o.optString("bookName"));
				order.setPrice(o.optString("price"));
				order.setState(o.optInt("state", OrderInfo.STATE_NOT_PAY));
				order.setCreateTime(o.optString("createTime"));
				order.setPayTime(o.optString("payTime"));
				order.setUserName(o.optString("userName"));
				order.setAppId(o.optString("appId"));
				mOrders.add(order);
			}
			showOrders();
			return null;
		}

		private void showOrders() {
			mShown.clear();
			for (OrderInfo order : mOrders) {
				// An order enters mShown only when its paid flag equals the chosen filter.
				if (order.isPaid() == mShowPaid) {
					mShown.add(order);
				}
			}
			findViewById(R.id.btn_select_payok).setSelected(mShowPaid);
			findViewById(R.id.btn_select_notpay).setSelected(!mShowPaid);
			// The prompt shows whenever the chosen filter matches no order, even if orders of the
			// other state exist.
			findViewById(R.id.layout_trade_prompt).setVisibility(mShown.isEmpty() ? View.VISIBLE : View.GONE);
			mAdapter.notifyDataSetChanged();
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// position indexes mShown, the same list the adapter draws from.
			AppModule.instace().broadcast(getContext(), 3005, mShown.get(position));
		}

		private class OrderAdapter extends BaseAdapter {

			@Override
			public int getCount() {
				return mShown.size();
			}

			@Override
			public Object getItem(int position) {
				return mShown.get(position);
			}

			@Override
			public long getItemId(int position) {
				// The row position serves as the id, so ids change whenever the list is filtered
				// again.
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled row is reused, and all three fields are set every time, so no text
				// from an earlier order remains.
				View view = convertView != null ? convertView
						: ActivityCenter.getView(getContext(), R.layout.tradebook_item_layout);
				OrderInfo order = mShown.get(position);
				((TextView) view.findViewById(R.id.trade_book_name)).setText(order.getBookName());
				((TextView) view.findViewById(R.id.trade_book_item_price)).setText(order.getPrice());
				((TextView) view.findViewById(R.id.trade_book_item_state))
						.setText(order.isPaid() ? R.string.pay_ok : R.string.pay_not);
				return view;
			}
		}
	}

	/**
	 * A null value becomes an empty parameter. UTF-8 is always supported in Java, so the catch
	 * never runs in practice.
	 */
	private static String encode(String value) {
		try {
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return "";
		}
	}
}
