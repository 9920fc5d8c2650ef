package com.renrino.appviewer;

import java.util.ArrayList;

/**
 * Presenter for a bookmark list view; getUrl takes an index into the full bookmark list.
 */
public interface BookmarkList {
	public void openItem(BookmarkListItem item);
	public void addFolder(String foldername);
	public boolean isSelectionEnabled();
	public boolean isEditable();
	public void deleteSelected();
	public boolean isRenamable();
	public void showAddDialog();
	public ArrayList getItems();
	public String getUrl(int index);
	
}
