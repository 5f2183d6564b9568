/*
 * Hands the back key to a listener before the input method sees it, so a screen learns that the
 * keyboard is being closed from this field. The listener is optional and set later, and the key is
 * always passed on to EditText afterwards.
 */
package com.peldatia.android.jikcam;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that reports the back key pressed while the keyboard is up.
 */
public class BackCheckEditText extends EditText {

    /**
     * Null until the setter is called, and onKeyPreIme skips the callback while it is.
     */
    private EditTextImeBackListener mOnImeBack;

    public interface EditTextImeBackListener {
        public void onImeBack();
    }

    public BackCheckEditText(Context context) {
        super(context);
    }

    public BackCheckEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BackCheckEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key release fires, so one press gives one callback and not one for down and one
        // for up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && mOnImeBack != null) {
            mOnImeBack.onImeBack();
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public void setOnEditTextImeBackListener(EditTextImeBackListener listener) {
        mOnImeBack = listener;
    }
}
