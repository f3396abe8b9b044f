/*
 * Drives the strip of candidate buttons under the handwriting pad. The constructor collects the
 * direct Button children of the button layout, keyed by view id, and sorts the ids ascending, so
 * candidate i goes to the button with the i-th smallest id rather than the i-th in layout order.
 * showOptionalTool fills and enables the buttons and shows the strip. Any click inside the strip
 * reports onChoose or onBackSpace to the listener and then hides the strip, which also sends
 * onHideTool.
 */
package com.iflytek.elpmobile.app.dictateword.phone_dictate.actor;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.iflytek.elpmobile.app.dictateword.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class HandWriteOptionalToolProxy implements View.OnClickListener{
	private ViewGroup mOptionalToolLayout = null;
	private HashMap<Integer,Button> mOptionalBtnMap = null;
	private List<Integer> mOptionalBtnIDList = null;
	private int mOptionalBtnCount;
	private OnOptionalToolActionListener mActionListener = null;
	
	public HandWriteOptionalToolProxy(ViewGroup optionalToolLayout){
		this.mOptionalToolLayout = optionalToolLayout;
		View backSpaceBtn = mOptionalToolLayout.findViewById(R.id.handwrite_optional_backspace_btn);
		backSpaceBtn.setOnClickListener(this);
		ViewGroup optionalBtnLayout = (ViewGroup)mOptionalToolLayout.findViewById(R.id.handwrite_optional_btn_layout);
		mOptionalBtnMap = new HashMap<Integer, Button>();
		int length = optionalBtnLayout.getChildCount();
		for(int i=0; i<length; i++){
			View view = optionalBtnLayout.getChildAt(i);
			if(view instanceof Button){
				Button btn = (Button)view;
				btn.setOnClickListener(this);
				mOptionalBtnMap.put(btn.getId(), btn);
				mOptionalBtnCount++;
			}
		}
		mOptionalBtnIDList = new ArrayList<Integer>(mOptionalBtnMap.keySet());
		Collections.sort(mOptionalBtnIDList, new Comparator<Integer>() {
			@Override
			public int compare(Integer id1, Integer id2) {
				return id1.compareTo(id2);
			}
		});
	}
	
	public int getOptionalCount(){
		// Counts the Button children found at construction. HandWriteImp uses it to cap its
		// filtered candidates.
		return mOptionalBtnCount;
	}
	
	public void setOnOptionalToolActionListener(OnOptionalToolActionListener actionListener){
		mActionListener = actionListener;
	}
	
	public boolean showOptionalTool(List<String> resultList){
		// On an empty or null list the strip is left as it is and false is returned, so the caller
		// keeps its own tools visible.
		if(resultList == null || resultList.size() == 0) return false;
		int optionalBtnListSize = mOptionalBtnIDList.size();
		int resultListSize = resultList.size();
		for(int i=0; i<optionalBtnListSize; i++){
			Button btn = mOptionalBtnMap.get(mOptionalBtnIDList.get(i));
			// Example: with 4 buttons and 2 results, the first two show text and are enabled, and
			// the last two are blanked and disabled.
			boolean needSetOptional = (i < resultListSize);
			btn.setText(needSetOptional ? resultList.get(i) : "");
			boolean isEndbled = btn.isEnabled();
			if(needSetOptional && !isEndbled){
				btn.setEnabled(true);
			}else if(!needSetOptional && isEndbled){
				btn.setEnabled(false);
			}
		}
		mOptionalToolLayout.setVisibility(View.VISIBLE);
		return true;
	}
	
	@Override
	public void onClick(View v) {
		int vID = v.getId();
		switch(vID){
		case R.id.handwrite_optional_backspace_btn:
			if(mActionListener != null) mActionListener.onBackSpace();
			break;
		default:
			if(mOptionalBtnMap.containsKey(vID)){
				Button btn = (Button)v;
				if(mActionListener != null) mActionListener.onChoose(btn.getText());
			}
			break;
		}
		
		// Runs after every click, so the listener receives its choice or backspace before
		// onHideTool.
		HideOptionalTool();
	}
	
	public void HideOptionalTool(){
		mOptionalToolLayout.setVisibility(View.INVISIBLE);
		if(mActionListener != null) mActionListener.onHideTool();
	}
	
	public interface OnOptionalToolActionListener{
		public void onChoose(CharSequence chooseResult);
		public void onBackSpace();
		public void onHideTool();
	}
}
