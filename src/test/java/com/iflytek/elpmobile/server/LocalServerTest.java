package com.iflytek.elpmobile.server;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

public class LocalServerTest {
	private String mBase;

	@After
	public void tearDown() {
		LocalServer.stop();
	}

	private void start(File data) throws Exception {
		mBase = "http://127.0.0.1:" + LocalServer.start(0, data);
	}

	private static int status(String url) throws Exception {
		return ((HttpURLConnection) new URL(url).openConnection()).getResponseCode();
	}

	private static byte[] get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		for (int n; (n = in.read(buf)) != -1;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	private static String text(String url) throws Exception {
		return new String(get(url), "UTF-8");
	}

	@Test
	public void catalogueListsThePacketsOfItsDataFolderAndServesThem() throws Exception {
		File data = new File(LocalServer.DEFAULT_DATA);
		start(data);
		JSONArray books = new JSONArray(text(mBase + "/res/1000/resource?publisher=&grade=&volume="));
		assertEquals(2, books.length());
		JSONObject free = books.getJSONObject(0);
		assertEquals("050101", free.getString("id"));
		assertEquals("免费", free.getString("price"));
		assertEquals("3.00", books.getJSONObject(1).getString("price"));
		assertArrayEquals(Files.readAllBytes(new File(data, "b_050101.edp").toPath()),
				get(free.getString("resource")));
		assertEquals(1, new JSONArray(text(mBase + "/res/1000/resource?publisher=&grade=g6&volume=")).length());

		JSONObject priced = new JSONObject(text(mBase + "/res/1000/resource/060101"));
		assertEquals(10, priced.getJSONArray("wordList").length());
		assertEquals(401, status(priced.getString("chargeResource") + "?token=bad&bookid=060101&appid=1000"));

		LocalServer.stop();
		start(Files.createTempDirectory("empty").toFile());
		assertEquals(0, new JSONArray(text(mBase + "/res/1000/resource?publisher=&grade=&volume=")).length());
	}

	@Test
	public void aRegisteredUserLogsInAndAWrongPasswordIsRefused() throws Exception {
		start(new File(LocalServer.DEFAULT_DATA));
		JSONObject reg = new JSONObject(text(mBase
				+ "/user/1000/register?username=tom&pwd=secret&ensurepwd=secret&name=Tom&birthday=&email=t%40x.cn&sex=1&grade=4"));
		assertEquals("true", reg.getString("isSuccess"));

		JSONObject ok = new JSONObject(text(mBase + "/user/1000/login?username=tom&pwd=secret"));
		assertEquals("true", ok.getString("isSuccess"));
		JSONObject user = new JSONObject(ok.getString("detail"));
		assertEquals("Tom", user.getString("name"));
		assertEquals(200, status(mBase + "/res/charge/b_060101.edp?token=" + user.getString("token")));

		JSONObject wrong = new JSONObject(text(mBase + "/user/1000/login?username=tom&pwd=guess"));
		assertEquals("false", wrong.getString("isSuccess"));
		assertTrue(new JSONObject(wrong.getString("detail")).getString("msg").length() > 0);
	}
}
