/*
 * An EditText that gives the input method a KeyInterceptingInputConnection wrapped around its
 * normal connection, and holds a KeyEventListener set through setInputListener.
 */
package com.renrino.appviewer;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

public class AVEditText extends EditText {
	KeyEventListener inputListener;

	public AVEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AVEditText(Context context) {
		super(context);
	}

	public AVEditText(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	public void setInputListener(KeyEventListener inputListener) {
		this.inputListener = inputListener;
	}

	@Override
	public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
		// Each new input session gets a fresh wrapper around the connection EditText itself
		// builds, so the standard editing behaviour stays underneath.
		return new KeyInterceptingInputConnection(this, super.onCreateInputConnection(outAttrs),true);
	}

}
