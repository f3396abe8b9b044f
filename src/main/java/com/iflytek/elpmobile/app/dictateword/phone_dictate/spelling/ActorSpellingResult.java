/*
 * Spelling result feedback screen. It shows a right or wrong title, a description and an image,
 * plus optional HTML-formatted word text. Each load resets the screen to the right state and
 * caches the text view before the base class loads. After that, callers may switch the outcome
 * with setResult and fill the word text with setText.
 */
package com.iflytek.elpmobile.app.dictateword.phone_dictate.spelling;

import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;

import org.json.JSONException;

/**
 * 英语拼读阶段： 结果反馈界面
 */
public class ActorSpellingResult extends BaseActor {
	/**
	 * A TextView that shows HTML through Html.fromHtml. It is assigned in onLoadView, so setText
	 * depends on a prior load.
	 */
	private TextView mWebView = null;

	protected ActorSpellingResult(BaseScene baseScene) {
		super(baseScene);
		mResourceId = R.layout.phone_dictate_inputmethod_spelling_result;
	}

	@Override
	public IActorResult update() throws JSONException {
		return null;
	}

	@Override
	public void onLoadView() {
		// The screen starts in the right state on every load.
		setResult(true);
		mWebView = (TextView) this.findViewById(R.id.spelling_result_txt);
		super.onLoadView();
	}

	@Override
	public void onClose() {
		super.onClose();
	}

	@Override
	public BaseActor getPrevActor() {
		return null;
	}

	@Override
	public BaseActor getNextActor() {
		return null;
	}

	@Override
	public void onClick(View view) {
		
	}
	
	/**
	 * Views are looked up again on each call. The chosen drawable is set as both the background
	 * and the image.
	 */
	public void setResult(boolean isRight){
		TextView titlerResultTxt = (TextView) this.findViewById(R.id.spelling_title_result_txt);
		TextView titlerResultDescTxt = (TextView) this.findViewById(R.id.spelling_title_result_desc_txt);
		
		ImageView img = (ImageView) this.findViewById(R.id.spelling_result_img);
		if(isRight){
			titlerResultTxt.setText(R.string.spelling_result_right);
			titlerResultDescTxt.setText(R.string.spelling_result_right_desc);
			img.setBackgroundResource(R.drawable.panad_correct);
			img.setImageResource(R.drawable.panad_correct);
		}else{
			titlerResultTxt.setText(R.string.spelling_result_wrong);
			titlerResultDescTxt.setText(R.string.spelling_result_wrong_desc);
			img.setBackgroundResource(R.drawable.panad_error);
			img.setImageResource(R.drawable.panad_error);
		}
	}
	
	public void setText(String wordHTML){
		// An empty string hides the text view. Otherwise the view is shown with the rendered
		// markup, so "<b>cat</b>" appears as a bold "cat".
		if(wordHTML.length() == 0){
			mWebView.setVisibility(View.GONE);
		}else {
			mWebView.setVisibility(View.VISIBLE);
			mWebView.setText(Html.fromHtml(wordHTML));
		}
	}
}
