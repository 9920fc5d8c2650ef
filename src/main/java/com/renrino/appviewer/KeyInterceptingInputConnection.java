package com.renrino.appviewer;

import android.view.KeyEvent;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;

/**
 * Wraps the keyboard's connection so backspace reaches the AVEditText's input listener.
 */
class KeyInterceptingInputConnection extends InputConnectionWrapper
{
	final AVEditText editText;
    public KeyInterceptingInputConnection(AVEditText editText, InputConnection target, boolean mutable) 
    {
        super(target, mutable);
        
        this.editText = editText;
    }

    @Override
    public boolean deleteSurroundingText(int beforeLength, int afterLength) 
    {
        // treat a single-character delete before the cursor as a backspace key press
        if (beforeLength == 1 && afterLength == 0) 
        {
            // sendKeyEvent returns false for a delete key-down, so the up event is not sent and
            // this returns false.
            return sendKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
                && sendKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DEL));
        }

        return super.deleteSurroundingText(beforeLength, afterLength);
    } 
    
    @Override
    public boolean sendKeyEvent(KeyEvent event)
    {    	
    	//If it was to listen, we can listen
	    if (event.getAction()==KeyEvent.ACTION_DOWN)
	    {
			// A delete key-down goes only to the listener, if one is set; the wrapped connection
			// never receives it.
			if(event.getKeyCode()==KeyEvent.KEYCODE_DEL)
		    {
		    	if (editText.inputListener != null)
		    	{
		    		editText.inputListener.onKeyEvent(event);
		    	}
		    	
		    	return false;
		    }
	    }
	    //For events not managed by this class, passon the chain.
	    return super.sendKeyEvent(event);	    
    }
}
