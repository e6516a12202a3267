/*
 * Reports the Back key to a listener while the soft keyboard is still up: on the key's release,
 * onKeyPreIme passes this field and its current text to the listener set by
 * setOnEditTextImeBackListener.
 */
package com.fb.companion.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class EditTextBackEvent extends EditText {

	private ImeBackListener imeBackListener;

	public EditTextBackEvent(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onKeyPreIme(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (imeBackListener != null) {
					imeBackListener.onImeBack(this, getText().toString());
				}
			}
		}
		// The event is then dispatched as usual, and that result is returned.
		return super.dispatchKeyEvent(event);
	}

	public void setOnEditTextImeBackListener(ImeBackListener listener) {
		imeBackListener = listener;
	}

	public interface ImeBackListener {
		void onImeBack(EditTextBackEvent ctrl, String text);
	}
}
