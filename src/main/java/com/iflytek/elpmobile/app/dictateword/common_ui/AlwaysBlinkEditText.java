/*
 * An EditText that turns its cursor on in both constructors and always reports itself as focused,
 * so the cursor keeps showing without real focus.
 */
package com.iflytek.elpmobile.app.dictateword.common_ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class AlwaysBlinkEditText extends EditText {

    public AlwaysBlinkEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        setCursorVisible(true);
    }

    public AlwaysBlinkEditText(Context context) {
        super(context);
        setCursorVisible(true);
    }

    @Override
    public boolean isFocused() {
        return true;
    }
}
