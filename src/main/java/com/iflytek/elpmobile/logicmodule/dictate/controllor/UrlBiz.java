package com.iflytek.elpmobile.logicmodule.dictate.controllor;

import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.utils.PackageUtils;
import com.iflytek.elpmobile.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds request URLs for the dictation module from a numeric type code and its string arguments.
 */
public class UrlBiz {
	
	private static UrlBiz sUrl = null;
	
	/**
	 * Creates the shared instance on first call and returns the same one afterwards.
	 */
	public static UrlBiz getInstance(){
		if(sUrl == null){
			sUrl = new UrlBiz();
		}
		return sUrl;
	}
	
	/**
	 * Type 6 and any unlisted type return the empty string. Types 3 to 5 read only value[0], and
	 * types 1, 2, 7 and 11 ignore value. Type 0 needs three values, 8 needs two, 9 needs eight and
	 * 10 needs six.
	 */
	public String getUrl(int type,String[] value){
		String url = "";
		switch(type){
		case 0:
			url = getBookList(value);
			break;
		case 1:
			url = getGradeList();
			break;
		case 2:
			url = getPublisherList();
			break;
		case 3:
			url = getBookInfo(value[0]);
			break;
		case 4:
			url = getResource(value[0]);
			break;
		case 5:
			url = getThumbnail(value[0]);
			break;
		case 7:
			url = getSyncinfo();
			break;
		case 8:
			url = getLogin(value);
			break;
		case 9:
			url = getRegister(value);
			break;
		case 10:
			url = getModify(value);
			break;
		case 11:
			url = getUpdateUrl();
			break;
		}
		return url;
	}

	
	
	/**
	 * 获得课本列表url
	 */
	private String getBookList(String[] value) {
		// Publisher, grade and volume go into the query as given, without URL encoding, so callers
		// pass query-ready text.
		String url = String.format("%s/%s/resource%s?publisher=%s&grade=%s&volume=%s",GlobalVariables.getResourceUrl(),GlobalVariables.getApplicationId(),GlobalVariables.getServiceExt(),value[0],value[1],value[2]);
		return url;
	}
	
	private String getGradeList() {
		String url = String.format("%s/%s/category/grade%s",GlobalVariables.getResourceUrl(),GlobalVariables.getApplicationId(),GlobalVariables.getServiceExt());
		return url;
	}
	
	private String getPublisherList(){
		String url = String.format("%s/%s/category/publisher%s",GlobalVariables.getResourceUrl(),GlobalVariables.getApplicationId(),GlobalVariables.getServiceExt());
		return url;
	}
	
	private String getBookInfo(String value) {
		String url = String.format("%s/%s/resource%s/%s",GlobalVariables.getResourceUrl(),GlobalVariables.getApplicationId(),
				GlobalVariables.getServiceExt(),value);
		return url;
	}
	
	private String getResource(String value) {
		String url = GlobalVariables.getResourcePath()+StringUtils.getUrlName(value);
		return url;
	}
	
	
	private String getThumbnail(String value) {
		String url = GlobalVariables.getThumbnailPath()+PackageUtils.getMd5(value);
		return url;
	}
	
	/**
	 * 同步信息
	 */
	public String getSyncinfo() {
		String url = String.format("%s/%s/syncinfo%s", GlobalVariables.getResourceUrl(),GlobalVariables.getApplicationId(),GlobalVariables.getServiceExt());
		return url;
	}
	
	/**
	 * Username and password are sent as query parameters, each URL-encoded as UTF-8.
	 */
	private String getLogin(String[] str){
		String url = String.format("%s/%s/login?username=%s&pwd=%s", 
				GlobalVariables.getUserCenterUrl(),GlobalVariables.getApplicationId(),encode(str[0]),encode(str[1]));
		return url;
	}
	
	private String getRegister(String[] str){
		String url = String.format("%s/%s/register?username=%s&pwd=%s&ensurepwd=%s&name=%s&birthday=%s&email=%s&sex=%s&grade=%s", 
				GlobalVariables.getUserCenterUrl(),GlobalVariables.getApplicationId(),encode(str[0]),encode(str[1]),encode(str[2]),encode(str[3]),encode(str[4]),encode(str[5]),encode(str[6]),encode(str[7]));
		return url;
	}
	
	private String getModify(String[] str){
		String url = String.format("%s/%s/modify?username=%s&name=%s&birthday=%s&email=%s&sex=%s&grade=%s",
				GlobalVariables.getUserCenterUrl(),GlobalVariables.getApplicationId(),encode(str[0]),encode(str[1]),encode(str[2]),encode(str[3]),encode(str[4]),encode(str[5]));
		return url;
	}
	
	/**
	 * A null value stays null, which String.format writes as the text "null". UTF-8 is always
	 * available, so the catch branch returns the raw value only in theory.
	 */
	private static String encode(String value) {
		if (value == null) {
			return null;
		}
		try {
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	/**
	 * This reads BaseGlobalVariables instead of GlobalVariables, so the update URL follows the
	 * base module's server, application id and source id.
	 */
	private String getUpdateUrl(){
		String url = String.format("%s/update/%s?src=%s",BaseGlobalVariables.getResourceUrl(),BaseGlobalVariables.getApplicationId(),BaseGlobalVariables.getSourceId());
		return url;
	}
	

}
