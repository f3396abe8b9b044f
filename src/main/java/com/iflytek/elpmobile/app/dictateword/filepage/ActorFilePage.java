/*
 * Actor for the file page. When its view loads, it shows the string passed in the launching
 * intent's "data" extra in a single text view. It has no click handling, and update returns no
 * result.
 */
package com.iflytek.elpmobile.app.dictateword.filepage;

import android.view.View;
import android.widget.TextView;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.framework.mvc.interfaces.IActorResult;
import com.iflytek.elpmobile.framework.ui.impl.BaseActor;
import com.iflytek.elpmobile.framework.ui.impl.BaseScene;

import org.json.JSONException;

public class ActorFilePage extends BaseActor
{
	public ActorFilePage(BaseScene scene)
	{
		super(scene);
	}

	@Override
	public void onLoadView()
	{
		TextView view = (TextView)findViewById(R.id.file_page_text);
		// The text comes only from the intent; if the "data" extra is absent, getStringExtra
		// returns null.
		String data = getContext().getIntent().getStringExtra("data");
		view.setText(data);
		// The text is filled in before the base class finishes loading the view.
		super.onLoadView();
	}

	@Override
	public void onClose()
	{
		super.onClose();
	}

	@Override
	public void onClick(View v)
	{ 		

	}

	@Override
	public IActorResult update() throws JSONException {
		return null;
	}
}
