/*
 * Callback that KeyInterceptingInputConnection calls with backspace key-down events.
 */
package com.renrino.appviewer;

import android.view.KeyEvent;

public interface KeyEventListener
{
	public void onKeyEvent(KeyEvent event);
}
