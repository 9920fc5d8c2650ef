/*
 * Presents one folder of a bookmark tree that is stored as a single flat list, serialized to the
 * app-private file "bookmarks". Each entry carries its folder path. refreshItems reloads the file,
 * applies pending moves and builds the rows for this controller's folderPath, creating a child
 * controller for each subfolder. Opening, adding and deleting work on that list by full-list
 * index, save the whole list back, and broadcast "refreshList" locally. getItems should run before
 * the editing methods, since they read the loaded list and rows.
 */
package com.renrino.appviewer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renrino.appviewer.controller.BrowserController;
import com.renrino.appviewer.utils.AppUtils;
import com.renrino.appviewer.utils.ClassCheckingObjectInputStream;
import com.renrino.photon.R;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Iterator;

public class BookmarkListController implements BookmarkList {
	private Activity activity;
	/**
	 * Package-visible so the dialog's button listeners can read its fields and dismiss it; set by
	 * showAddDialog.
	 */
	Dialog dialog;
	/**
	 * Template entry: its title and URL prefill the add dialog, and addBookmark fills in and
	 * stores this same instance; child controllers receive the same one.
	 */
	private BookmarkData bookmark;
	private String folderPath;
	/**
	 * Flat list of every entry in the file, across all folders; null until the first load.
	 */
	private ArrayList bookmarks;
	private BrowserController browserController;
	private BrowserObject browserObject;
	private BrowserObjects browserObjects;
	/**
	 * Rows for entries whose folder path equals folderPath, rebuilt by each refreshItems call;
	 * deleteSelected reads their selection flags.
	 */
	private ArrayList visibleItems;
	

	public BookmarkListController(BrowserController browserController, String folderPath, BookmarkData bookmark, BrowserObject browserObject,
			BrowserObjects browserObjects, Activity activity) {
		this.browserController = browserController;
		this.folderPath = folderPath;
		this.bookmark = bookmark;
		this.browserObject = browserObject;
		this.browserObjects = browserObjects;
		this.activity = activity;
	}

	@Override
	public String getUrl(int index) {
		if (bookmarks != null && index < bookmarks.size()) {
			if (((BookmarkData) bookmarks.get(index)).getUrl() == null)
				return "";
			 return ((BookmarkData) bookmarks.get(index)).getUrl();
		}
		return "";
	}

	@Override
	public void openItem(BookmarkListItem item) {
		RelativeLayout bklayout = (RelativeLayout)  activity.findViewById(R.id.bookmarkView);
		// The view is hidden even when no item is opened.
		bklayout.setVisibility(View.INVISIBLE);
		
		// The item's index points into the full list, so the entry is fetched from bookmarks, not
		// from visibleItems.
		if (item != null && item.getIndex() < bookmarks.size()) {
			BookmarkData data = (BookmarkData) bookmarks.get(item.getIndex());
			
			if (browserObject != null)
			{
				// In flash mode the URL goes through the controller's flash browser instead of the
				// tab's own browser.
				if (browserObject.isFlashMode())
					browserController.flashBrowser.sendGo(data.getUrl());
				else
					browserObject.getBrowser().loadUrl(data.getUrl());
			}
		}
	}

	@Override
	public void addFolder(String foldername) {
		// Only folders directly inside this folder are compared, so the same name may exist in
		// another folder.
		for (int i = 0; i < bookmarks.size(); i++) {
			BookmarkData data = (BookmarkData) bookmarks.get(i);
			if (data.getFolderpath().equals(folderPath) && data.isFolder()) {

				if (data.getTitle().equals(foldername)) {

					showMessage("Folder already exist. Please use another folder name.");

					// A duplicate name leaves the list and the file untouched.
					return;
				}
			}

		}

		BookmarkData data = new BookmarkData(null, foldername, true, folderPath);
		bookmarks.add(data);
		saveBookmarks();

		// Local broadcast, so any receiver for "refreshList" in this app reloads its rows after
		// the save.
		Intent i = new Intent("refreshList");

		LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
	}

	/**
	 * A null title or URL adds nothing. Otherwise the template bookmark itself is filed under this
	 * folder, appended, and the whole list saved.
	 */
	public void addBookmark(String title, String url) {
		if (title == null || url == null)
			return;
		bookmark.setFolderpath(folderPath);
		bookmark.setTitle(title);
		bookmark.setUrl(url);

		bookmarks.add(bookmark);
		saveBookmarks();

		Intent i = new Intent("refreshList");

		LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
	}

	@Override
	public boolean isSelectionEnabled() {
		return true;
	}

	@Override
	public boolean isEditable() {
		return true;
	}

	@Override
	public void deleteSelected() {
		// Entries are collected first and removed afterwards, since each row's index is a position
		// in bookmarks that removing would shift.
		ArrayList deleteItems = new ArrayList();

		Iterator iter = visibleItems.iterator();
		while (iter.hasNext()) {
			BookmarkListItem item = (BookmarkListItem) iter.next();

			if (item.isSelected()) {
				BookmarkData data = (BookmarkData) bookmarks
						.get(item.getIndex());
				if (data.isFolder()) {
					// a folder takes its whole subtree with it
					String dpath = data.getFolderpath() + "/" + data.getTitle();
					for (int i = 0; i < bookmarks.size(); i++) {
						BookmarkData entry = (BookmarkData) bookmarks.get(i);
						if (entry.getFolderpath().equals(dpath) || entry.getFolderpath().startsWith(dpath + "/")
								|| entry.getTitle().equals(data.getTitle()) && entry.isFolder() && entry.getFolderpath().equals(folderPath)) {
							deleteItems.add(entry);
						}
					}
					continue;
				}
				deleteItems.add(data);
			}
		}

		Iterator iter1 = deleteItems.iterator();
		while (iter1.hasNext()) {
			BookmarkData item = (BookmarkData) iter1.next();
			bookmarks.remove(item);
		}
		// The file is rewritten even when nothing was selected.
		saveBookmarks();
		Intent i = new Intent("refreshList");

		LocalBroadcastManager.getInstance(activity).sendBroadcast(i);
	}

	@Override
	public boolean isRenamable() {
		return false;
	}

	@Override
	public void showAddDialog() {

		// Each call replaces the field with a new dialog; the listeners act on whatever dialog the
		// field holds when clicked.
		dialog = new Dialog(activity);
		dialog.setContentView(R.layout.dialog_bookmark);
		dialog.setTitle("Add Bookmark");
		dialog.setCancelable(true);
		// set up text
		EditText title = (EditText) dialog.findViewById(R.id.bookmarktitle);
		EditText url = (EditText) dialog.findViewById(R.id.bookmarkurl);
		title.setText(bookmark.getTitle());
		url.setText(bookmark.getUrl());
		// set up button
		Button button = (Button) dialog.findViewById(R.id.bookmarkadd);
		button.setOnClickListener(new BookmarkAddClickListener(this));
		Button cancel = (Button) dialog.findViewById(R.id.bookmarkcancel);
		cancel.setOnClickListener(new BookmarkCancelClickListener(this));

		dialog.show();

	}

	@Override
	public ArrayList getItems() {
		// Reloads from the file on every call, so row indexes match the stored list.
		refreshItems();
		
		return visibleItems;

	}

	/**
	 * Serializes the whole list over the "bookmarks" file in app-private storage; failures are
	 * only logged and are not reported to the caller.
	 */
	public void saveBookmarks() {
		FileOutputStream fos = null;
		ObjectOutputStream os = null;
		try {

			fos = activity.getApplicationContext().openFileOutput("bookmarks",
					Context.MODE_PRIVATE);

			os = new ObjectOutputStream(fos);
			os.writeObject(bookmarks);
		} catch (Exception ex) {
			AppUtils.log("Save Bookmarks:" + ex.getMessage());
		} finally {
			try {
				if (os != null)
					os.close();
				if (fos != null)
					fos.close();
			} catch (Exception ex) {
				AppUtils.log("Save bookmarks final:" + ex.getMessage());
			}
		}
	}

	/**
	 * Replaces bookmarks with the list read from the file. If the file is missing or unreadable,
	 * the exception is logged and bookmarks keeps its previous value, which is null before any
	 * load.
	 */
	public void loadBookmarks() {
		FileInputStream fis = null;
		ObjectInputStream ois = null;

		try {
			fis = activity.getApplicationContext().openFileInput("bookmarks");

			ois = new ClassCheckingObjectInputStream(fis);

			bookmarks = (ArrayList) ois.readObject();

		} catch (Exception ex) {
			AppUtils.log("Restore Browser Error:"+ex.getLocalizedMessage());
			
		} finally {
			try {
				if (ois != null)
					ois.close();
				if (fis != null)
					fis.close();
			} catch (Exception ex) {
				AppUtils.log("RESTORE Browser:" + ex.getMessage());
			}
		}

	}

	public void refreshItems() {
		loadBookmarks();
		
		// A first run or a failed first load gives an empty list rather than null.
		if (bookmarks == null)
			bookmarks = new ArrayList();

				
		Iterator<BookmarkData> it1 = bookmarks.iterator();
		while (it1.hasNext()) {
			BookmarkData data = it1.next();
			// A pending move is applied by copying movedfolderpath into folderpath and clearing
			// it; the file is saved once per moved entry.
			if (data.getMovedfolderpath() != null)
			{
				data.setFolderpath(data.getMovedfolderpath());
				data.setMovedfolderpath(null);
				saveBookmarks();
			}
		}
		
		visibleItems = new ArrayList();

		Iterator<BookmarkData> it = bookmarks.iterator();
		// index counts every entry, shown or not, so it stays a full-list position. Example:
		// entries in "/b", "/a", "/a" with folderPath "/a" give two rows, with indexes 1 and 2.
		int index = 0;
		while (it.hasNext()) {
			BookmarkData data = it.next();

			// Entries with no folder path never show up in any folder.
			if (data.getFolderpath() == null
					|| !data.getFolderpath().equals(folderPath)) {
				index++;
				continue;

			}
			BookmarkListItem item = new BookmarkListItem();
			item.setTitle(data.getTitle());
			
			item.attachPresenter(this);
			item.setIndex(index);
			item.setSelected(false);
			if (data.isFolder()) {
				// A subfolder row gets its own controller for folderPath plus "/" plus the title,
				// sharing this list object until that controller reloads its own.
				BookmarkListController bcontroller = new BookmarkListController(
						browserController, folderPath+"/"+data.getTitle(),bookmark, browserObject,
						browserObjects,this.activity);
				bcontroller.bookmarks = this.bookmarks;

				item.setPresenter(bcontroller);

				item.setFolder(true);

			}

			visibleItems.add(item);
			index++;
		}

		
	}

	public void showMessage(String message) {

	}

}
