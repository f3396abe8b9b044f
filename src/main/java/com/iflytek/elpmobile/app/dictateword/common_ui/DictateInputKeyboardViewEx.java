/*
 * A keyboard view that loads its layout from the keyboard_xml styled attribute and lets callers
 * relabel the enter key. The inner keyboard keeps the key whose first code equals
 * keyboard_enter_keycode and counts the keys created before it to get its index. setEnterKeyText
 * changes that key's label and redraws it by index.
 */
package com.iflytek.elpmobile.app.dictateword.common_ui;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.content.res.XmlResourceParser;
import android.util.AttributeSet;

import com.iflytek.elpmobile.app.dictateword.R;
import com.iflytek.elpmobile.app.dictateword.common_ui.keyboard.DictateInputKeyboard;
import com.iflytek.elpmobile.app.dictateword.common_ui.keyboard.DictateInputKeyboardView;

public class DictateInputKeyboardViewEx extends DictateInputKeyboardView{
	private DictateInputKeyboardEx mInputKeyboard;

	public DictateInputKeyboardViewEx(Context context, AttributeSet attrs) {
		super(context, attrs);
		initKeyBoard(context, attrs);
	}

	public DictateInputKeyboardViewEx(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initKeyBoard(context, attrs);
	}
	
	public void setEnterKeyText(String text){
		mInputKeyboard.setEnterKeyText(text);
	}
	
	private void initKeyBoard(Context context, AttributeSet attrs){
		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.DictateInputKeyboardView);
        // If the attribute is missing, resource id 0 is passed to the keyboard constructor.
        int keyBoardResId = typedArray.getResourceId(R.styleable.DictateInputKeyboardView_keyboard_xml, 0);
        typedArray.recycle();
		mInputKeyboard =  new DictateInputKeyboardEx(context,keyBoardResId);
		setKeyboard(mInputKeyboard);
	}
	private class DictateInputKeyboardEx extends DictateInputKeyboard{
		private Key mEnterKey;
		private int mEnterKeyIndex;
		public DictateInputKeyboardEx(Context context, int xmlLayoutResId) {
			super(context, xmlLayoutResId);
		}

		public DictateInputKeyboardEx(Context context, int layoutTemplateResId,
				CharSequence characters, int columns, int horizontalPadding) {
			super(context, layoutTemplateResId, characters, columns, horizontalPadding);
		}

		
		@Override
		protected Key createKeyFromXml(Resources res, Row parent, int x, int y,
				XmlResourceParser parser) {
			Key key = super.createKeyFromXml(res, parent, x, y, parser);
			if(key.codes[0] == getResources().getInteger(R.integer.keyboard_enter_keycode))
			{
				mEnterKey = key;
			}
			// The counter stops once the enter key is found, so it ends up as that key's
			// zero-based position. Example: if the enter key is the 12th key, the index is 11.
			if(mEnterKey == null)
			{
				mEnterKeyIndex++;
			}
			return key;
		}
		
		public void setEnterKeyText(String text)
		{
			// Does nothing if the layout has no enter key or the text is null.
			if (mEnterKey == null || text == null) {
				return;
			}
			mEnterKey.label = text;
			invalidateKey(mEnterKeyIndex);
		}
	}
}
