/*
 * Builds request URLs for the book resource service, the user centre and app updates from an int
 * type and an array of string parameters. getUrl picks a private builder by type. Each builder
 * joins base addresses and the application id, read from GlobalVariables at call time
 * (BaseGlobalVariables for the update URL), with a fixed path and query. The user-centre builders
 * URL-encode every field through encode, while the resource builders insert their values as given.
 * getInstance hands out one shared instance, which holds no state of its own.
 */
package com.iflytek.elpmobile.logicmodule.dictate.controllor;

import com.iflytek.elpmobile.logicmodule.book.model.BaseGlobalVariables;
import com.iflytek.elpmobile.logicmodule.dictate.model.GlobalVariables;
import com.iflytek.elpmobile.logicmodule.user.model.ConstDef;
import com.iflytek.elpmobile.utils.PackageUtils;
import com.iflytek.elpmobile.utils.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlBiz {
	
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static UrlBiz sInstance = null;
	
	public static UrlBiz getInstance(){
		if(sInstance == null){
			sInstance = new UrlBiz();
		}
		return sInstance;
	}
	
	/**
	 * Maps a ConstDef URL type to its builder. value must hold as many entries as that builder
	 * reads: three for the book list, one each for book info, resource and thumbnail, two for
	 * login, eight for register and six for modify. With fewer entries an
	 * ArrayIndexOutOfBoundsException is thrown. An unmatched type leaves the result as the empty
	 * string.
	 */
	public String getUrl(int type,String[] value){
		String url = "";
		switch(type){
		case ConstDef.URL_BOOKLIST:
			url = getBookList(value);
			break;
		case ConstDef.URL_GRADELIST:
			url = getGradeList();
			break;
		case ConstDef.URL_PUBLISHERLIST:
			url = getPublisherList();
			break;
		case ConstDef.URL_BOOKINFO:
			url = getBookInfo(value[0]);
			break;
		case ConstDef.URL_RESOURECE:
			url = getResource(value[0]);
			break;
		case ConstDef.URL_THUMBNAIL:
			url = getThumbnail(value[0]);
			break;
		case ConstDef.URL_SYNCINFO:
			url = getSyncinfo();
			break;
		case ConstDef.URL_LOGIN:
			url = getLogin(value);
			break;
		case ConstDef.URL_REGISTER:
			url = getRegister(value);
			break;
		case ConstDef.URL_MODIFY:
			url = getModify(value);
			break;
		case ConstDef.URL_UPDATE:
			url = getUpdateUrl();
			break;
		}
		return url;
	}

	
	
	/**
	 * 获得课本列表url
	 */
	private String getBookList(String[] value) {
		// Example: publisher P, grade G and volume V give
		// <resourceUrl>/<appId>/resource<serviceExt>?publisher=P&grade=G&volume=V.
		return String.format("%s/%s/resource%s?publisher=%s&grade=%s&volume=%s",GlobalVariables.getResourceUrl(),GlobalVariables.getApplicationId(),GlobalVariables.getServiceExt(),value[0],value[1],value[2]);
	}
	
	private String getGradeList() {
		return String.format("%s/%s/category/grade%s",GlobalVariables.getResourceUrl(),GlobalVariables.getApplicationId(),GlobalVariables.getServiceExt());
	}
	
	private String getPublisherList(){
		return String.format("%s/%s/category/publisher%s",GlobalVariables.getResourceUrl(),GlobalVariables.getApplicationId(),GlobalVariables.getServiceExt());
	}
	
	private String getBookInfo(String value) {
		return String.format("%s/%s/resource%s/%s",GlobalVariables.getResourceUrl(),GlobalVariables.getApplicationId(),
				GlobalVariables.getServiceExt(),value);
	}
	
	private String getResource(String value) {
		// Local path: the resource directory followed by the name StringUtils.getUrlName derives
		// from the value.
		return GlobalVariables.getResourcePath()+StringUtils.getUrlName(value);
	}
	
	
	private String getThumbnail(String value) {
		// The thumbnail file is named by the result of PackageUtils.getMd5 on the value, appended
		// to the thumbnail directory.
		return GlobalVariables.getThumbnailPath()+PackageUtils.getMd5(value);
	}
	
	/**
	 * 同步信息
	 */
	public String getSyncinfo() {
		return String.format("%s/%s/syncinfo%s", GlobalVariables.getResourceUrl(),GlobalVariables.getApplicationId(),GlobalVariables.getServiceExt());
	}
	
	private String getLogin(String[] value){
		return String.format("%s/%s/login?username=%s&pwd=%s", 
				GlobalVariables.getUserCenterUrl(),GlobalVariables.getApplicationId(),encode(value[0]),encode(value[1]));
	}
	
	private String getRegister(String[] value){
		// Order expected in value: username, pwd, ensurepwd, name, birthday, email, sex, grade.
		return String.format("%s/%s/register?username=%s&pwd=%s&ensurepwd=%s&name=%s&birthday=%s&email=%s&sex=%s&grade=%s", 
				GlobalVariables.getUserCenterUrl(),GlobalVariables.getApplicationId(),encode(value[0]),encode(value[1]),encode(value[2]),encode(value[3]),encode(value[4]),encode(value[5]),encode(value[6]),encode(value[7]));
	}
	
	private String getModify(String[] value){
		// Order expected in value: username, name, birthday, email, sex, grade; it has no password
		// fields.
		return String.format("%s/%s/modify?username=%s&name=%s&birthday=%s&email=%s&sex=%s&grade=%s",
				GlobalVariables.getUserCenterUrl(),GlobalVariables.getApplicationId(),encode(value[0]),encode(value[1]),encode(value[2]),encode(value[3]),encode(value[4]),encode(value[5]));
	}
	
	/**
	 * Percent-encodes with UTF-8, so a space becomes + and & becomes %26. A null value is returned
	 * as null, which String.format prints as the text null. The catch returns the raw value only
	 * if UTF-8 were unsupported.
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
	
	private String getUpdateUrl(){
		// Reads from BaseGlobalVariables rather than GlobalVariables. The application id goes in
		// the path and the source id is passed as src.
		return String.format("%s/update/%s?src=%s",BaseGlobalVariables.getResourceUrl(),BaseGlobalVariables.getApplicationId(),BaseGlobalVariables.getSourceId());
	}
	

}
