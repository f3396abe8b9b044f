/*
 * Builds the login address for the chosen login type and starts an asynchronous GET. Its reply
 * goes back to the caller's controller tagged as a login request.
 */
package com.iflytek.elpmobile.logicmodule.user.controller;

import com.iflytek.elpmobile.framework.mvc.interfaces.IBaseController;
import com.iflytek.elpmobile.logicmodule.book.controllor.NetworkStatusControllor;
import com.iflytek.elpmobile.logicmodule.dictate.controllor.UrlBiz;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.user.model.Auth3rdConst;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.logicmodule.user.model.EnumLoginType;
import com.iflytek.elpmobile.utils.network.HTTPUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Sends the requests of the user server. The reply reaches ctrl.update() through a
 * NetworkStatusControllor, where OnlineUserHelper reads it.
 */
public class UserPatternBiz {

	/**
	 * Logs in. Local takes the parameters "username" and "password"; a third-party login
	 * (OAuth, OAuth_auto) sends all its parameters (e.g. "OpenId", "OAuthFrom") as one JSON text
	 * after the address's "get=". False if no request was sent.
	 */
	public static boolean httpLogin(EnumLoginType type, IBaseController ctrl,
			HashMap<String, String> params) {
		String url;
		switch (type) {
		case Local:
			// Local logins fill a URL template with the user name and password, in that order.
			url = UrlBiz.getInstance().getUrl(ConstDef.URL_LOGIN,
					new String[] { params.get("username"), params.get("password") });
			break;
		case OAuth:
			// The head takes the user-center address and the application id. The JSON of all
			// params is URL-encoded so its quotes and braces survive in the query. For example,
			// OpenId=a and OAuthFrom=b become the encoded {"OpenId":"a","OAuthFrom":"b"}, with key
			// order left to the HashMap.
			url = String.format(Auth3rdConst.LOGIN_OAUTH_URL_HEAD,
					GlobalVariables.getUserCenterUrl(), GlobalVariables.getApplicationId())
					+ encode(new JSONObject(params).toString());
			break;
		// Built the same way as OAuth, but with the auto-login head.
		case OAuth_auto:
			url = String.format(Auth3rdConst.AUTOLOGIN_OAUTH_URL_HEAD,
					GlobalVariables.getUserCenterUrl(), GlobalVariables.getApplicationId())
					+ encode(new JSONObject(params).toString());
			break;
		default:
			// Any other type sends nothing, and the caller learns this from the false.
			return false;
		}
		// The URL_LOGIN tag is what lets the controller tell this reply from others.
		HTTPUtils.httpGet(url, new NetworkStatusControllor(ConstDef.URL_LOGIN, ctrl));
		return true;
	}

	private static String encode(String value) {
		try {
			// UTF-8 is a charset every Java platform must support, so the fallback to the raw text
			// is not expected to run.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
}
