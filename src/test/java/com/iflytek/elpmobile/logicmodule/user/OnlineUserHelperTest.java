/*
 * Checks OnlineUserHelper.parseUserJson's failure results. A reply with isSuccess "false" yields
 * RESULT_REFUSED and copies msg from the JSON string held in detail into the message builder. A
 * non-JSON body, or a successful reply whose detail is an empty object, yields RESULT_BAD_REPLY.
 * The same UserInfo goes through all three calls and must keep null user name, password and token.
 */
package com.iflytek.elpmobile.logicmodule.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.iflytek.elpmobile.logicmodule.user.dao.OnlineUserHelper;
import com.iflytek.elpmobile.logicmodule.user.model.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OnlineUserHelperTest {

	@Test
	public void aRefusalGivesTheServersMessageAndANonUserReplyFailsBothLeavingTheUserAsItWas() {
		OnlineUserHelper helper = new OnlineUserHelper();
		UserInfo user = new UserInfo();
		StringBuilder message = new StringBuilder();

		// detail is itself a JSON string, so its quotes are escaped twice: once for the outer JSON
		// and once for Java.
		assertEquals(OnlineUserHelper.RESULT_REFUSED, helper.parseUserJson(
				"{\"isSuccess\":\"false\",\"detail\":\"{\\\"msg\\\":\\\"用户名或密码错误\\\"}\"}",
				"guess", user, message));
		assertEquals("用户名或密码错误", message.toString());

		assertEquals(OnlineUserHelper.RESULT_BAD_REPLY,
				helper.parseUserJson("<html>error</html>", "guess", user, message));
		assertEquals(OnlineUserHelper.RESULT_BAD_REPLY,
				helper.parseUserJson("{\"isSuccess\":\"true\",\"detail\":\"{}\"}", "guess", user, message));
		assertNull(user.getUserName());
		assertNull(user.getPassword());
		assertNull(user.getToken());
	}
}
