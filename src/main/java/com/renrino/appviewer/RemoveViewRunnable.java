/*
 * Does the same teardown as DismissOnClickListener for the holder's dialogView: it detaches the
 * view, closes its zip file and puts the previous popup back. It then passes message to the
 * dialog's callback through onAction.
 */
package com.renrino.appviewer;

import android.view.ViewGroup;

import java.io.IOException;

class RemoveViewRunnable implements Runnable 
{
	final LocalContentWebViewClient holder;
	final String message;
	
	RemoveViewRunnable(LocalContentWebViewClient holder, String message) 
	{
		this.holder = holder;
		this.message = message;
	}
	
	@Override
	public void run() 
	{
		//Remove dialog from parent
		((ViewGroup)holder.dialogView.getParent()).removeView(holder.dialogView);
		
		//Free resources
		try 
		{
			holder.dialogView.zipFile.close();
		} catch (IOException e) {}
		
		//Restore previous popup
		holder.dialogView.activity.activePopup = holder.dialogView.previousView;
		
		holder.dialogView.callback.onAction(message);
	}
}
