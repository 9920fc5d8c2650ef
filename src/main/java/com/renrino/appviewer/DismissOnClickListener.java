/*
 * Closes a RichDialogView when clicked. It detaches the view from its parent, closes its zip file
 * (ignoring IO errors), puts the activity's previous popup back, then runs onDismissed if one was
 * given.
 */
package com.renrino.appviewer;

import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;

class DismissOnClickListener implements View.OnClickListener  {
	final RichDialogView view;
	final Runnable onDismissed;
	
	DismissOnClickListener(RichDialogView view, Runnable onDismissed) 
	{
		this.view = view;
		this.onDismissed = onDismissed;
	}
	
	@Override
	public void onClick(View v) {
		//Remove dialog from parent
		((ViewGroup)view.getParent()).removeView(view);
		
		//Free resources
		try 
		{
			view.zipFile.close();
		} catch (IOException e) {}
		
		//Restore previous popup
		view.activity.activePopup = view.previousView;
		
		if (onDismissed != null)
			onDismissed.run();
	}
}
