/*
 * Checks UserHelper's stored users. modifyUser inserts a user whose name is not stored yet and
 * updates that user on a second call. isLocalUser accepts a plain account but rejects one carrying
 * a social type in its memo, and rejects a lookup of an unknown name. setUp gives NetworkUtils the
 * application context before any helper runs.
 */
package com.iflytek.elpmobile.logicmodule.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.iflytek.elpmobile.logicmodule.user.dao.UserHelper;
import com.iflytek.elpmobile.logicmodule.user.model.Auth3rdConst;
import com.iflytek.elpmobile.logicmodule.user.model.UserInfo;
import com.iflytek.elpmobile.utils.network.NetworkUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserHelperTest {

	@Before
	public void setUp() {
		NetworkUtils.onInitContext(RuntimeEnvironment.getApplication());
	}

	private static UserInfo user(String userName, String password, String name, String memo) {
		UserInfo user = new UserInfo();
		user.setUserName(userName);
		user.setPassword(password);
		user.setName(name);
		user.setMemo(memo);
		return user;
	}

	@Test
	public void modifyUserAddsTheUserThenUpdatesItsRow() {
		UserHelper helper = new UserHelper();
		// No row exists yet, so the first modifyUser below must insert.
		assertNull(helper.getUser("pupil"));

		assertTrue(helper.modifyUser(user("pupil", "old", "小明", null)));
		// Same user name, new password and name; the read below sees the second call's values.
		assertTrue(helper.modifyUser(user("pupil", "new", "小红", null)));

		UserInfo stored = helper.getUser("pupil");
		assertEquals("new", stored.getPassword());
		assertEquals("小红", stored.getName());
	}

	@Test
	public void aThirdPartyAccountIsNotLocalNorIsAMissingOne() {
		UserHelper helper = new UserHelper();
		// The local account has an empty memo; the third-party one has an empty password and
		// Auth3rdConst.SOCIAL_TYPE_TENCENT as its memo.
		helper.modifyUser(user("pupil", "pw", "小明", ""));
		helper.modifyUser(user("openid-1", "", "QQ昵称", Auth3rdConst.SOCIAL_TYPE_TENCENT));

		assertTrue(UserHelper.isLocalUser(helper.getUser("pupil")));
		assertFalse(UserHelper.isLocalUser(helper.getUser("openid-1")));
		assertFalse(UserHelper.isLocalUser(helper.getUser("nobody")));
	}
}
