/*
 * The scene and its actor show a single order. onLoadView reads the serialized OrderInfo extra and
 * finishes at once if there is none; otherwise showOrder fills the fields and hides the pay and
 * cancel footer for a paid order. The order is marked paid in memory either when the payment
 * proxy's paid-id list for the current user holds its book, or when the pay callback reports
 * success. refreshState lets the shell redraw after such a change.
 */
package com.iflytek.elpmobile.app.user.trademanage;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;
import com.iflytek.elpmobile.framework.ui.impl.BaseShell;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.trade.AlipayProxy;
import com.iflytek.elpmobile.logicmodule.trade.model.OrderInfo;
import com.iflytek.elpmobile.logicmodule.trade.model.SignInfo;
import com.iflytek.elpmobile.logicmodule.user.model.IPayCallback;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

/**
 * One order (the "OrderInfo" extra): its book, number, times, price and state. While it is unpaid
 * it can be paid or cancelled. The book link broadcasts 3006 with the book id; a payment made
 * here broadcasts 3003 (the book id), 3004 and 3008.
 */
public class SceneTradeDetail extends BaseScene {

	private ActorTradeDetail mActorTradeDetail = null;

	public SceneTradeDetail(BaseShell shell, View view) {
		super(shell);
		mActorTradeDetail = new ActorTradeDetail(this);
		AttachView(view);
	}

	/** shows the order again, paid if its book has been paid for meanwhile */
	public void refreshState() {
		// showOrder checks the paid-id list again, so a book paid for elsewhere turns this order
		// paid.
		mActorTradeDetail.showOrder();
	}

	@Override
	public BaseActor getStartActor() {
		return mActorTradeDetail;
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
		bindView2Actor(mActorTradeDetail, R.id.trade_book_detail_root_layout);
	}

	public class ActorTradeDetail extends BaseActor implements IPayCallback {

		private OrderInfo mOrder = null;

		public ActorTradeDetail(BaseScene scene) {
			super(scene);
		}

		@Override
		public void onLoadView() {
			mOrder = (OrderInfo) getContext().getIntent().getSerializableExtra("OrderInfo");
			// Without an order nothing can be shown, so the screen finishes before any listener is
			// set.
			if (mOrder == null) {
				getContext().finish();
				return;
			}
			setOnClickListener(R.id.btn_trade_detail_pay);
			setOnClickListener(R.id.btn_trade_detail_cancel);
			setOnClickListener(R.id.layout_go_book_detail);
			showOrder();
			super.onLoadView();
		}

		void showOrder() {
			// Guards calls through refreshState when no order was loaded.
			if (mOrder == null) {
				return;
			}
			// An unpaid order whose book already appears among the current user's paid ids is
			// marked paid before the fields are filled, so the state text and the footer agree.
			if (!mOrder.isPaid() && AlipayProxy.getInstance()
					.getPaidIds(GlobalVariables.getUserName()).contains(mOrder.getBookId())) {
				setPaid();
			}
			setText(R.id.trade_book_name, mOrder.getBookName());
			setText(R.id.text_trade_detail_id, mOrder.getOrderId());
			setText(R.id.text_trade_detail_createtime, mOrder.getCreateTime());
			setText(R.id.text_trade_detail_paytime, mOrder.getPayTime());
			setText(R.id.text_trade_detail_price, mOrder.getPrice());
			((TextView) findViewById(R.id.text_trade_detail_state))
					.setText(mOrder.isPaid() ? R.string.pay_ok : R.string.pay_not);
			// The footer holds the pay and cancel buttons and is visible only while the order is
			// unpaid.
			findViewById(R.id.layout_trade_detail_foot).setVisibility(mOrder.isPaid() ? View.GONE : View.VISIBLE);
		}

		private void setText(int id, String text) {
			((TextView) findViewById(id)).setText(text);
		}

		private void setPaid() {
			mOrder.setState(OrderInfo.STATE_PAY_OK);
			// The pay time is the device's current time; Locale.US keeps the digits ASCII whatever
			// the device language.
			mOrder.setPayTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.btn_trade_detail_pay:
				// The book name serves as both body and subject, and the order's price is the
				// total fee. The user is the current one, not the order's stored userName.
				SignInfo sign = new SignInfo();
				sign.setAppId(GlobalVariables.getApplicationId());
				sign.setBody(mOrder.getBookName());
				sign.setSubject(mOrder.getBookName());
				sign.setBookId(mOrder.getBookId());
				sign.setTotalFee(mOrder.getPrice());
				sign.setUserName(GlobalVariables.getUserName());
				// Passing this makes callback receive the payment result.
				AlipayProxy.getInstance().aliapyPay(getContext(), sign, this);
				break;
			case R.id.btn_trade_detail_cancel:
				new AlertDialog.Builder(getContext()).setMessage(R.string.string_cancel_trade_confirm_msg)
						.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								// the trade server keeps no orders, so there is none to cancel there
								Toast.makeText(getContext(), "交易服务暂不可用，无法取消", Toast.LENGTH_SHORT).show();
							}
						}).setNegativeButton(android.R.string.cancel, null).show();
				break;
			case R.id.layout_go_book_detail:
				// The book id travels as the broadcast parameter, so the receiver can open that
				// book.
				AppModule.instace().broadcast(getContext(), 3006, mOrder.getBookId());
				break;
			default:
				break;
			}
		}

		@Override
		public void callback(int result) {
			// Any result other than PAY_OK, such as a cancel, leaves the order unchanged.
			if (result != IPayCallback.PAY_OK) {
				return;
			}
			// setPaid changes only the order object; the screen shows the new state the next time
			// showOrder runs, for example through refreshState.
			setPaid();
			AppModule.instace().broadcast(getContext(), 3003, mOrder.getBookId());
			AppModule.instace().broadcast(getContext(), 3004, null);
			AppModule.instace().broadcast(getContext(), 3008, null);
		}

		@Override
		public IActorResult update() throws JSONException {
			return null;
		}
	}
}
