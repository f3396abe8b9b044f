/*
 * Turns one JSON reply into a result code. It writes into the caller's UserInfo only on success,
 * and into the caller's message buffer only on a refusal that carries a message.
 */
package com.iflytek.elpmobile.logicmodule.user.dao;

import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.user.model.UserInfo;
import com.iflytek.elpmobile.utils.StringUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the user server's replies to login, register and modify. A reply is
 * {"isSuccess":"true","detail":"{...}"}, detail being a JSON text (or object) with the user:
 * username, name, email, birthday, sex, grade, token and headportrait (the address of the head
 * image, if the server has one). A refusal is {"isSuccess":"false","detail":"{\"msg\":\"...\"}"}.
 */
public class OnlineUserHelper {

	public static final int RESULT_OK = 0;
	/** the server refused; its message is in errMsg */
	public static final int RESULT_REFUSED = 1;
	/** the reply could not be read */
	public static final int RESULT_BAD_REPLY = 2;

	/**
	 * Fills user from the reply and gives it the password (the server does not send it back).
	 * Returns RESULT_OK, or another result with the server's message (if any) appended to errMsg;
	 * user is left as it was then.
	 */
	public int parseUserJson(String reply, String password, UserInfo user, StringBuilder errMsg) {
		JSONObject json;
		try {
			json = new JSONObject(reply);
		} catch (JSONException e) {
			// The reply is not JSON at all.
			return RESULT_BAD_REPLY;
		}
		JSONObject detail = null;
		try {
			// optString gives "" for a missing detail, so no parse is tried. A detail that is an
			// object comes back as its JSON text, so both the text and object forms parse here.
			String text = json.optString("detail");
			if (text.length() != 0) {
				detail = new JSONObject(text);
			}
		} catch (JSONException e) {
			// An unreadable detail counts as absent, and only isSuccess decides refused or not.
			detail = null;
		}
		// A boolean true also passes, since optString turns it into "true". Anything else,
		// including a missing field, is a refusal.
		if (!"true".equals(json.optString("isSuccess"))) {
			if (detail != null && !StringUtils.isEmpty(detail.optString("msg"))) {
				errMsg.append(detail.optString("msg"));
			}
			return RESULT_REFUSED;
		}
		// A success without a user name is treated as unreadable, and user is left untouched.
		if (detail == null || StringUtils.isEmpty(detail.optString("username"))) {
			return RESULT_BAD_REPLY;
		}
		// Missing fields become "" through optString, so earlier values in user are overwritten
		// with empty strings.
		user.setUserName(detail.optString("username"));
		user.setName(detail.optString("name"));
		user.setEmail(detail.optString("email"));
		user.setBirthday(detail.optString("birthday"));
		user.setGender(detail.optString("sex"));
		user.setGradeCode(detail.optString("grade"));
		user.setToken(detail.optString("token"));
		user.setNetPath(detail.optString("headportrait"));
		user.setPassword(password);
		// The app id comes from local settings, not from the reply.
		user.setAppID(StringUtils.parseInt(GlobalVariables.getApplicationId()));
		return RESULT_OK;
	}
}
