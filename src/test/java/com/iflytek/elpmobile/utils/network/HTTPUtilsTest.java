/*
 * Checks HTTPUtils's GET, POST, download and cancel against a JDK HttpServer on a free loopback
 * port, and GlobalVariables.getValidkey through the user center URL. Every result arrives through
 * NetworkStatusListener.onProcess, which records each TaskInfo and whether it came on the main
 * looper. Robolectric's main looper runs only when idled, so await pumps it until the expected
 * number of reports is in. /echo answers with the method and request body; /file sends 100,000
 * bytes in flushed 10,000-byte chunks. /slow sends half and then waits on a latch, /denied answers
 * 401, and any other path gets the server's 404.
 */
package com.iflytek.elpmobile.utils.network;

import static com.iflytek.elpmobile.app.user.ScreenTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.os.Looper;

import com.iflytek.elpmobile.app.dictateword.login.utils.IValidkeyCallback;
import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.utils.network.model.NetworkStatus;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusListener;
import com.iflytek.elpmobile.utils.network.model.NetworkStatusReason;
import com.iflytek.elpmobile.utils.network.model.TaskHandle;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class HTTPUtilsTest {

	@Rule
	public TemporaryFolder mTmp = new TemporaryFolder();

	private HttpServer mServer;

	private String mBase;

	/**
	 * A patterned 100,000-byte body, so a lost or misplaced chunk shows in the comparison.
	 */
	private final byte[] mData = new byte[100000];

	/** holds the second half of /slow back */
	private final CountDownLatch mRelease = new CountDownLatch(1);

	/** reports as delivered; "main" records that each came on the main thread */
	private final List<TaskInfo> mInfos = new ArrayList<TaskInfo>();

	/**
	 * Cleared for good by the first report that arrives off the main looper, since &= never sets
	 * it back.
	 */
	private boolean mAllOnMain = true;

	private final NetworkStatusListener mListener = new NetworkStatusListener() {
		@Override
		public void onProcess(TaskInfo info) {
			mAllOnMain &= Looper.myLooper() == Looper.getMainLooper();
			mInfos.add(info);
		}
	};

	@Before
	public void setUp() throws Exception {
		for (int i = 0; i < mData.length; i++) {
			mData[i] = (byte) (i * 7);
		}
		// Port 0 lets the system pick a free port, read back below to build mBase.
		mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		mServer.createContext("/echo", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				// Body is "METHOD body", e.g. "GET " for a GET with no body.
				byte[] body = (ex.getRequestMethod() + " " + new String(readAll(ex.getRequestBody()), "UTF-8"))
						.getBytes("UTF-8");
				ex.sendResponseHeaders(200, body.length);
				ex.getResponseBody().write(body);
				ex.close();
			}
		});
		mServer.createContext("/file", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				ex.sendResponseHeaders(200, mData.length);
				OutputStream out = ex.getResponseBody();
				// Ten separately flushed writes, so the client sees the body arrive in pieces
				// against a declared length of 100,000.
				for (int i = 0; i < mData.length; i += 10000) {
					out.write(mData, i, 10000);
					out.flush();
				}
				ex.close();
			}
		});
		mServer.createContext("/slow", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				ex.sendResponseHeaders(200, mData.length);
				OutputStream out = ex.getResponseBody();
				try {
					out.write(mData, 0, 50000);
					out.flush();
					// Blocks for up to 10 s after the first half; tearDown counts the latch down
					// so a handler still waiting is let go.
					mRelease.await(10, TimeUnit.SECONDS);
					out.write(mData, 50000, 50000);
				} catch (Exception e) {
					// the client went away
				}
				ex.close();
			}
		});
		mServer.createContext("/denied", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws java.io.IOException {
				// A length of -1 sends the 401 with no body.
				ex.sendResponseHeaders(401, -1);
				ex.close();
			}
		});
		// A cached pool keeps a /slow handler that is blocked on the latch from holding up other
		// requests.
		mServer.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
		mServer.start();
		mBase = "http://127.0.0.1:" + mServer.getAddress().getPort();
	}

	@After
	public void tearDown() {
		// The latch is released before stop so a waiting /slow handler can finish.
		mRelease.countDown();
		mServer.stop(0);
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] b = new byte[4096];
		int n;
		while ((n = in.read(b)) != -1) {
			buf.write(b, 0, n);
		}
		return buf.toByteArray();
	}

	/** runs the main looper until count reports arrived (or 10 s passed), then a little longer */
	private void await(int count) throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		while (mInfos.size() < count && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		Thread.sleep(200);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private TaskInfo last() {
		return mInfos.get(mInfos.size() - 1);
	}

	@Test
	public void getAndPostSendOneResultOnTheMainThread() throws Exception {
		HTTPUtils.httpGet(mBase + "/echo", mListener);
		await(1);
		assertEquals(1, mInfos.size());
		assertEquals(NetworkStatus.Success, last().getStatus());
		assertEquals(NetworkStatusReason.OK, last().getReason());
		assertEquals(100, last().getProcess());
		assertEquals("GET ", last().getResult());

		mInfos.clear();
		ContentValues form = new ContentValues();
		form.put("name", "张 三");
		HTTPUtils.httpPost(mBase + "/echo", form, mListener);
		await(1);
		assertEquals(1, mInfos.size());
		// "张 三" goes out form-encoded as UTF-8, with its space as "+", and comes back in the echo.
		assertEquals("POST name=%E5%BC%A0+%E4%B8%89", last().getResult());
		assertTrue(mAllOnMain);
	}

	@Test
	public void aValidkeyRequestGoesToTheUserCenterAndAnswersItsCallback() throws Exception {
		String center = BaseGlobalVariables.getUserCenterUrl();
		// The user center points at /echo for this test and is restored in finally, so later tests
		// see the original URL.
		BaseGlobalVariables.setUserCenterUrl(mBase + "/echo");
		final List<String> keys = new ArrayList<String>();
		try {
			GlobalVariables.getValidkey(new IValidkeyCallback() {
				public void onSuccess(String validKey) {
					keys.add(validKey);
				}
			});
			assertTrue(waitFor(new Callable<Boolean>() {
				public Boolean call() {
					return !keys.isEmpty();
				}
			}));
		} finally {
			BaseGlobalVariables.setUserCenterUrl(center);
		}
		// The callback must fire exactly once.
		assertEquals(1, keys.size());
	}

	@Test
	public void downloadReportsProgressThenOneSuccessAndSurvivesALateCancel() throws Exception {
		// The parent directories do not exist yet, so the download has to create them.
		File target = new File(mTmp.getRoot(), "sub/dir/packet.edp");
		TaskHandle handle = HTTPUtils.download(mBase + "/file", target.getPath(), mListener);
		long end = System.currentTimeMillis() + 10000;
		// Pumps until a report other than Running arrives; the await that follows only adds the
		// tail wait.
		while ((mInfos.isEmpty() || last().getStatus() == NetworkStatus.Running)
				&& System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		await(mInfos.size());

		int previous = -1;
		// Every report but the last is Running with reason OK, and its progress rises strictly
		// while staying below 100.
		for (int i = 0; i < mInfos.size() - 1; i++) {
			TaskInfo info = mInfos.get(i);
			assertEquals(NetworkStatus.Running, info.getStatus());
			assertEquals(NetworkStatusReason.OK, info.getReason());
			assertTrue(info.getProcess() > previous && info.getProcess() < 100);
			previous = info.getProcess();
		}
		assertEquals(NetworkStatus.Success, last().getStatus());
		assertEquals(100, last().getProcess());
		assertEquals(target.getPath(), last().getResult());
		assertTrue(java.util.Arrays.equals(mData, Files.readAllBytes(target.toPath())));
		// No ".tmp" file is left next to the target after success.
		assertFalse(new File(target.getPath() + ".tmp").exists());
		assertTrue(mAllOnMain);

		// a dialog's dismiss cancels after completion: the file stays
		handle.cancelTask();
		// Cancel after success leaves the downloaded file in place.
		assertTrue(target.exists());
	}

	@Test
	public void failuresSendOneFailWithTheirReason() throws Exception {
		File target = new File(mTmp.getRoot(), "missing.edp");
		// An unknown path gets 404, which must give one Fail with ConnectionError, progress below
		// 100, and no target file.
		HTTPUtils.download(mBase + "/nothing-here", target.getPath(), mListener);
		await(1);
		assertEquals(1, mInfos.size());
		assertEquals(NetworkStatus.Fail, last().getStatus());
		assertEquals(NetworkStatusReason.ConnectionError, last().getReason());
		assertTrue(last().getProcess() < 100);
		assertFalse(target.exists());

		mInfos.clear();
		HTTPUtils.httpGet(mBase + "/denied", mListener);
		await(1);
		assertEquals(NetworkStatusReason.AccountException, last().getReason());

		mInfos.clear();
		// A null URL still yields exactly one Fail report, with URLError.
		HTTPUtils.httpGet(null, mListener);
		await(1);
		assertEquals(1, mInfos.size());
		assertEquals(NetworkStatus.Fail, last().getStatus());
		assertEquals(NetworkStatusReason.URLError, last().getReason());
	}

	@Test
	public void cancelSendsNothingMoreAndDropsThePartialFile() throws Exception {
		File target = new File(mTmp.getRoot(), "slow.edp");
		TaskHandle handle = HTTPUtils.download(mBase + "/slow", target.getPath(), mListener);
		// The first report comes while /slow holds back its second half, so it must still be
		// Running.
		await(1);
		assertEquals(NetworkStatus.Running, last().getStatus());

		handle.cancelTask();
		// Counts reports right after cancel; releasing the server's second half, then waiting 500
		// ms and idling, gives any late report a chance to appear.
		int reported = mInfos.size();
		mRelease.countDown();
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();

		assertEquals(reported, mInfos.size());
		// Cancel must remove both the target and its ".tmp" file.
		assertFalse(target.exists());
		assertFalse(new File(target.getPath() + ".tmp").exists());
	}
}
