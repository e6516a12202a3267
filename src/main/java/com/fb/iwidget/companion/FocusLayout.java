/*
 * Frame layout that lets a host intercept input. A dispatch listener or a blocking flag can
 * swallow touches before children see them, a released back key is routed to a back listener, and
 * outside touches go to an outside-touch listener. Setters return this so calls can be chained.
 */
package com.fb.iwidget.companion;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.FrameLayout;

public class FocusLayout extends FrameLayout {

	private OnBackListener onBackListener;
	private OnTouchOutsideListener onTouchOutsideListener;
	private OnDispatchTouchListener onDispatchTouchListener;
	private boolean blockTouchEventsDispatch=false;
	public interface OnBackListener{
		public void onBackPressed();
	}
	public interface OnTouchOutsideListener{
		public boolean onOutsideTouch();
	}
	
	public interface OnDispatchTouchListener{
		public boolean onDispatchTouch(MotionEvent ev);
	}

	public OnBackListener getOnBackListener() {
		return onBackListener;
	}

	public FocusLayout setOnBackListener(OnBackListener onBackListener) {
		this.onBackListener = onBackListener;
		return this;
	}

	public OnTouchOutsideListener getOnTouchOutsideListener() {
		return onTouchOutsideListener;
	}

	public FocusLayout setOnTouchOutsideListener(OnTouchOutsideListener onTouchOutsideListener) {
		this.onTouchOutsideListener = onTouchOutsideListener;
		return this;
	}

	public OnDispatchTouchListener getOnDispatchTouchListener() {
		return onDispatchTouchListener;
	}

	public FocusLayout setOnDispatchTouchListener(OnDispatchTouchListener onDispatchTouchListener) {
		this.onDispatchTouchListener = onDispatchTouchListener;
		return this;
	}

	public boolean isBlockTouchEventsDispatch() {
		return blockTouchEventsDispatch;
	}

	public FocusLayout setBlockTouchEventsDispatch(boolean blockTouchEventsDispatch) {
		this.blockTouchEventsDispatch = blockTouchEventsDispatch;
		return this;
	}

	public FocusLayout(Context context) {
		super(context);
	}
	public FocusLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		}

	public FocusLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Order matters: the dispatch listener sees every touch first and consumes it by returning
		// true; otherwise the block flag consumes it; only then do children get it. The listener
		// is called even while blocking is on.
		return onDispatchTouchListener!=null&&onDispatchTouchListener.onDispatchTouch(ev)||blockTouchEventsDispatch||super.dispatchTouchEvent(ev);
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {		
		// Only the release of back is handled; the press, and any key when no listener is set, go
		// through normal dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onBackListener != null) {
			onBackListener.onBackPressed();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			// Without a listener, the outside touch is reported as unhandled.
			return onTouchOutsideListener != null && onTouchOutsideListener.onOutsideTouch();
		}
		return super.onTouchEvent(event);
	}
	
}
