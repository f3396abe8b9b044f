/*
 * Walks the trade screens in the order a user would: settings, the trade list, one order's detail,
 * then the online book screen. The list is reached by follow and waited on until its no-orders
 * prompt shows, then refreshed once. The order is injected as a broadcast because the server
 * returns none. Each later screen is started from the intent the previous one recorded, so the
 * extras checked are the ones that were really passed.
 */
package com.iflytek.elpmobile.app.user.trademanage;

import static com.iflytek.elpmobile.app.user.ScreenTestSupport.follow;
import static com.iflytek.elpmobile.app.user.ScreenTestSupport.openSettings;
import static com.iflytek.elpmobile.app.user.ScreenTestSupport.start;
import static com.iflytek.elpmobile.app.user.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;
import android.view.View;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.trademanage.ShellTradeDetail;
import com.iflytek.elpmobile.app.dictateword.trademanage.ShellTradeManage;
import com.iflytek.elpmobile.app.dictateword.unit_word.ShellOnlineBookDownload;
import com.iflytek.elpmobile.app.user.ScreenTestSupport;
import com.iflytek.elpmobile.framework.ui.entity.AppModule;
import com.iflytek.elpmobile.logicmodule.trade.model.OrderInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

/** My trades from the settings screen, against the server replacement, whose trade part has no orders. */
@RunWith(RobolectricTestRunner.class)
public class TradeScreensTest {

	@Before
	public void setUp() throws Exception {
		ScreenTestSupport.startApp();
	}

	@After
	public void tearDown() {
		ScreenTestSupport.stopApp();
	}

	@Test
	public void tradesShowThePromptWithoutOrdersAndAnOrderOpensItsUnpaidDetail() throws Exception {
		ShellTradeManage list = follow(openSettings(), R.id.user_trade_manage, ShellTradeManage.class);
		final View prompt = list.findViewById(R.id.layout_trade_prompt);
		// Re-read on each poll, since the prompt becomes visible only after the list's reply is
		// handled.
		Callable<Boolean> promptShown = new Callable<Boolean>() {
			@Override
			public Boolean call() {
				return prompt.getVisibility() == View.VISIBLE;
			}
		};
		assertTrue(waitFor(promptShown));
		// Hiding it by hand first means the second wait can only pass if the refresh shows it
		// again.
		prompt.setVisibility(View.GONE);
		list.findViewById(R.id.trade_books_refresh).performClick();
		assertTrue(waitFor(promptShown));

		OrderInfo order = new OrderInfo();
		order.setOrderId("A1");
		order.setBookId("060101");
		order.setBookName("六年级上册");
		order.setPrice("3.00");
		// The order reaches the list as a broadcast with code 3005, and the list reacts by
		// starting the detail screen for it.
		AppModule.instace().broadcast(list, 3005, order);
		// Broadcasts are delivered on the main looper, so the list sees the order only after this
		// idle.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent detailIntent = shadowOf(list).getNextStartedActivity();
		assertEquals(ShellTradeDetail.class.getName(), detailIntent.getComponent().getClassName());

		ShellTradeDetail detail = start(ShellTradeDetail.class, detailIntent);
		// No payment is made here, so after the pay click the footer must still show and the state
		// must still read unpaid.
		detail.findViewById(R.id.btn_trade_detail_pay).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.layout_trade_detail_foot).getVisibility());
		assertEquals("未支付", ((TextView) detail.findViewById(R.id.text_trade_detail_state)).getText().toString());

		detail.findViewById(R.id.layout_go_book_detail).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent book = shadowOf(detail).getNextStartedActivity();
		assertEquals(ShellOnlineBookDownload.class.getName(), book.getComponent().getClassName());
		// The book id set on the order reaches the book screen as the bookId extra.
		assertEquals("060101", book.getStringExtra("bookId"));
	}
}
