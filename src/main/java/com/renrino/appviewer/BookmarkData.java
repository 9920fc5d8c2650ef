/*
 * Mutable bookmark record whose fields are reached only through its getters and setters. The
 * folder flag is fixed at construction because it has no setter.
 */
package com.renrino.appviewer;

import java.io.Serializable;

/**
 * One bookmark or folder. All of them are saved as one list to the private file "bookmarks";
 * folderpath is the folder it sits in ("/" at the top, "//A" inside folder A).
 */
public class BookmarkData implements Serializable {
	/**
	 * Java serialization checks this against the value in saved data, so changing it makes earlier
	 * saved lists throw InvalidClassException on read.
	 */
	static final long serialVersionUID = 200000000L;
	private String url;
	private String title;
	private boolean folder;
	private String folderpath;
	/**
	 * The constructor does not set this, so it stays null until setMovedfolderpath is called.
	 */
	private String movedfolderpath;

	public BookmarkData(String url, String title, boolean folder, String folderpath) {
		this.url = url;
		this.title = title;
		this.folder = folder;
		this.folderpath = folderpath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isFolder() {
		return folder;
	}

	public String getFolderpath() {
		return folderpath;
	}

	public void setFolderpath(String folderpath) {
		this.folderpath = folderpath;
	}

	public String getMovedfolderpath() {
		return movedfolderpath;
	}

	public void setMovedfolderpath(String movedfolderpath) {
		this.movedfolderpath = movedfolderpath;
	}
}
