/*
 * Drives a bookmark browser panel: it keeps a stack of visited BookmarkList folders with a
 * matching stack of titles, rebuilds the ListView rows from the current folder, and sends button
 * taps, row taps and dialog results back to that folder. The constructor pushes the starting
 * folder, so both stacks hold at least one entry from then on, and goBack stops at that root.
 * showBookmarkView must run before refreshList or updateButtonVisibility, since it looks up the
 * buttons those methods change. Rows and bookmarks are matched by position, so the rows built in
 * refreshList line up with currentFolder.getItems() in the same order.
 */
package com.renrino.appviewer.controller;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.renrino.appviewer.BookmarkList;
import com.renrino.appviewer.BookmarkListItem;
import com.renrino.appviewer.ListItemObject.WIDGET_TYPE;
import com.renrino.appviewer.ToolbarItem;
import com.renrino.appviewer.adapter.ItemActionListener;
import com.renrino.appviewer.adapter.ListItemAdapter;
import com.renrino.photon.R;

import java.util.ArrayList;
import java.util.Stack;

public class BookmarkController implements AdapterView.OnItemClickListener, View.OnClickListener, ItemActionListener {

    /**
     * Replaced on each refreshList call; it wraps the current items list and calls back into this
     * controller as its ItemActionListener.
     */
    public ListItemAdapter adapter;
    /**
     * Parallel stacks: entry k of titleStack is the title of folder k in folderStack, and
     * pushFolder and goBack change both together so their sizes stay equal.
     */
    Stack titleStack;
    Stack folderStack;
    private boolean showCheckboxes = false;
    private Activity activity;
    private ListView listView;
    private String rootTitle;
    /**
     * Row models built by refreshList, one ToolbarItem per bookmark of currentFolder in the same
     * order, or a single blank row for an empty folder; null until the first refreshList.
     */
    private ArrayList items;
    private BroadcastReceiver refreshReceiver = new BroadcastListener(this);
    private Button closeButton;
    private Button newFolderButton;
    private Button addButton;
    private Button backButton;
    private Button renameButton;
    private Button deleteButton;
    private TextView titleView;
    /**
     * The folder on screen; after the constructor, pushFolder or goBack it is the top of
     * folderStack.
     */
    BookmarkList currentFolder;
    private String currentTitle;

    /**
     * The title bar starts at rootTitle, and the starting folder is pushed as the root of both
     * stacks with currentTitle as its title.
     */
    public BookmarkController(Activity activity, ListView listView, BrowserController listener, BookmarkList bookmarkList, String currentTitle, String rootTitle, boolean showCheckboxes) {
        this.showCheckboxes = showCheckboxes;
        this.activity = activity;
        this.listView = listView;
        this.currentFolder = bookmarkList;
        this.currentTitle = currentTitle;
        this.rootTitle = rootTitle;
        titleView = this.activity.findViewById(R.id.listtitle);
        titleView.setText(this.rootTitle);
        // Registered with the application context's LocalBroadcastManager, so only broadcasts with
        // action "refreshList" sent through that manager reach refreshReceiver.
        LocalBroadcastManager.getInstance(this.activity.getApplicationContext()).registerReceiver(refreshReceiver, new IntentFilter("refreshList"));
        folderStack = new Stack();
        titleStack = new Stack();
        this.pushFolder(this.currentFolder, this.currentTitle);
    }

    /**
     * Reacts to an option picked in a row. settingId is compared with BrowserSettings ordinals, and
     * negative ids are ignored.
     */
    private void handleOptionClick(int settingId, int rowPosition, int selectedPosition) {
        if (settingId < 0) {
            return;
        }

        ToolbarItem current = (ToolbarItem) items.get(rowPosition);
        // Only the clear-cookies setting has an action here: a non-cancelable yes/no dialog. Any
        // other id falls through with no effect.
        if (settingId == BrowserSettings.PRIVACY_CLEAR_COOKIES.ordinal()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
            builder.setMessage(R.string.dialog_clearcookie).setCancelable(false)
                    .setPositiveButton(R.string.yes, new EmptyClearCookiesListener(this))
                    .setNegativeButton(R.string.no, new ClearCookiesNoListener(this));
            AlertDialog alert = builder.create();
            alert.show();
        }
    }

    /**
     * Pushes onto both stacks in one step so their sizes and positions stay matched.
     */
    private void pushFolder(BookmarkList folderItem, String title) {
        folderStack.push(folderItem);
        titleStack.push(title);
    }

    /**
     * Delegates to currentFolder, so the folder is added to whichever folder is current when OK is
     * pressed; this method does not call refreshList.
     */
    final void addFolder(String title) {
        this.currentFolder.addFolder(title);
    }

    /**
     * Shows new-folder, add and any permitted delete and rename buttons, then hides each one the
     * folder does not allow. End state: new folder always visible, add only with selection
     * enabled, delete only if editable, rename only if renamable.
     */
    private void updateButtonVisibility() {
        this.newFolderButton.setVisibility(View.VISIBLE);
        this.addButton.setVisibility(View.VISIBLE);
        if (this.currentFolder.isEditable()) {
            this.deleteButton.setVisibility(View.VISIBLE);
        }
        if (this.currentFolder.isRenamable()) {
            this.renameButton.setVisibility(View.VISIBLE);
        }

        if (!this.currentFolder.isSelectionEnabled()) {
            this.addButton.setVisibility(View.GONE);
        }

        if (!this.currentFolder.isEditable()) {
            this.deleteButton.setVisibility(View.GONE);
        }

        if (!this.currentFolder.isRenamable()) {
            this.renameButton.setVisibility(View.GONE);
        }
    }

    /**
     * Does nothing at the root, where one folder is on the stack. With stack [root, A, B] it pops
     * to [root, A] and shows A under A's title.
     */
    public void goBack() {
        if (folderStack.size() > 1) {
            folderStack.pop();
            BookmarkList newFolder = (BookmarkList) folderStack.lastElement();
            titleStack.pop();
            String title = (String) titleStack.lastElement();
            this.currentFolder = newFolder;
            this.currentTitle = title;
            this.refreshList();
        }
    }

    @Override
    public void onRowClick(int position) {
        // Rows past the bookmark count, such as the blank row of an empty folder, are ignored. A
        // folder row is pushed and shown; any other row goes to currentFolder.openItem.
        ArrayList bookmarkItems = this.currentFolder.getItems();
        if (bookmarkItems == null || position >= bookmarkItems.size()) {
            return;
        }

        BookmarkListItem bookmarkItem = (BookmarkListItem) bookmarkItems.get(position);
        if (bookmarkItem.isFolder()) {
            this.currentFolder = bookmarkItem.getPresenter();
            this.currentTitle = bookmarkItem.getTitle();
            this.pushFolder(this.currentFolder, this.currentTitle);
            this.refreshList();
        } else {
            this.currentFolder.openItem(bookmarkItem);
        }
    }

    /**
     * Ignores rows at or past the row count. The row's setting id decides what the selection does.
     */
    @Override
    public void onSpinnerItemSelected(ListItemAdapter adapter, int rowPosition, int selectedPosition) {
        // items is null until refreshList has run once.
        if (items == null) {
            return;
        }

        if (rowPosition >= items.size()) {
            return;
        }

        ToolbarItem current = (ToolbarItem) items.get(rowPosition);
        int settingId = current.getSettingId();
        handleOptionClick(settingId, rowPosition, selectedPosition);
    }

    /**
     * Asks for a new folder name. OK passes the text to addFolder, and Cancel does nothing more.
     */
    public void showNewFolderDialog() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this.activity);

        alert.setTitle("Folder");
        alert.setMessage("Name of folder to create?");

        // Set an EditText view to get user input
        final EditText input = new EditText(this.activity);
        input.setSingleLine(true);
        input.setId(9000);
        alert.setView(input);

        alert.setPositiveButton("Ok", new FolderNameConfirmListener(this, input));

        alert.setNegativeButton("Cancel", new EmptyFolderDialogListener(this));

        alert.create();
        alert.show();
    }

    /**
     * Copies each row's checkbox state (isChecked) onto the bookmark at the same index, then
     * deletes the selected bookmarks.
     */
    public void deleteSelected() {
        if (items == null || items.size() <= 0) {
            return;
        }

        int index = 0;
        ArrayList bookmarkItems = currentFolder.getItems();
        for (Object item : items) {
            ToolbarItem current = (ToolbarItem) item;
            // Bounds the copy by the bookmark count, so the blank placeholder row of an empty
            // folder sets nothing. With rows [checked, unchecked], bookmark 0 is selected and
            // bookmark 1 is not.
            if (index < bookmarkItems.size()) {
                BookmarkListItem bookmarkItem = (BookmarkListItem) bookmarkItems.get(index);
                bookmarkItem.setSelected(current.isChecked());
            }

            index++;
        }
        // The list is not rebuilt here; refreshList is not called.
        currentFolder.deleteSelected();
    }

    /**
     * Builds rows from scratch on each call: one TYPE_DETAILTEXT row per bookmark, captioned with
     * the URL currentFolder gives for that bookmark's own index, then installs a new adapter.
     */
    public void refreshList() {
        items = new ArrayList();

        // At the root the back button is hidden but keeps its space (INVISIBLE) and rootTitle is
        // shown; deeper folders show the back button and their own title.
        if (folderStack.size() <= 1) {
            backButton.setVisibility(View.INVISIBLE);
            titleView.setText(this.rootTitle);
        } else {
            backButton.setVisibility(View.VISIBLE);
            titleView.setText(this.currentTitle);
        }

        ArrayList bookmarks = currentFolder.getItems();
        // Every entry of getItems() is cast to BookmarkListItem.
        for (BookmarkListItem current : (ArrayList<BookmarkListItem>) bookmarks) {
            ToolbarItem item = new ToolbarItem(current.getTitle(), WIDGET_TYPE.TYPE_DETAILTEXT.ordinal(), 0);
            item.setCaption(this.currentFolder.getUrl(current.getIndex()));
            items.add(item);
        }

        // An empty folder gets one blank placeholder row. Button visibility follows the folder
        // shown.
        if (bookmarks.size() == 0) {
            ToolbarItem item = new ToolbarItem("", WIDGET_TYPE.TYPE_DETAILTEXT.ordinal(), 0);
            items.add(item);
        }
        updateButtonVisibility();

        // New ToolbarItem rows and a new adapter are made on every call, so checkbox state held on
        // the previous rows does not carry over.
        adapter = new ListItemAdapter(this, this.activity.getApplicationContext(), items);
        // Checkboxes follow the flag given to the constructor.
        adapter.setShowCheckboxes(showCheckboxes);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    /**
     * Brings the panel above its siblings, binds each button's click to this controller and caches
     * the buttons that updateButtonVisibility and refreshList later change.
     */
    public void showBookmarkView() {
        RelativeLayout layout = this.activity.findViewById(R.id.bookmarkView);
        layout.setVisibility(View.VISIBLE);
        layout.bringToFront();

        closeButton = this.activity.findViewById(R.id.buttonclose);

        closeButton.setOnClickListener(this);

        addButton = this.activity.findViewById(R.id.buttonadd);
        addButton.setOnClickListener(this);

        newFolderButton = this.activity.findViewById(R.id.buttonnewfolder);
        newFolderButton.setOnClickListener(this);

        backButton = this.activity.findViewById(R.id.buttonback);
        backButton.setOnClickListener(this);

        renameButton = this.activity.findViewById(R.id.buttonrename);
        renameButton.setOnClickListener(this);

        deleteButton = this.activity.findViewById(R.id.buttondelete);
        deleteButton.setOnClickListener(this);

        this.updateButtonVisibility();
        this.refreshList();
    }

    @Override
    public void onClick(View view) {
        // Close only hides the panel; the stacks and current folder stay, so the next
        // showBookmarkView reopens the same folder.
        if (view.getId() == R.id.buttonclose) {
            RelativeLayout layout = this.activity.findViewById(R.id.bookmarkView);
            layout.setVisibility(View.GONE);
        } else if (view.getId() == R.id.buttonadd) {
            this.currentFolder.showAddDialog();
        } else if (view.getId() == R.id.buttonnewfolder) {
            this.showNewFolderDialog();
        } else if (view.getId() == R.id.buttonback) {
            this.goBack();
        } else if (view.getId() == R.id.buttondelete) {
            this.deleteSelected();
        }
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int index, long id) {
        // Same handling as onRowClick, for taps the ListView delivers: bounds check against the
        // bookmarks, then open a folder or hand the item to the folder.
        ArrayList bookmarkItems = currentFolder.getItems();
        if (bookmarkItems == null || index >= bookmarkItems.size()) {
            return;
        }

        BookmarkListItem bookmarkItem = (BookmarkListItem) bookmarkItems.get(index);
        if (bookmarkItem.isFolder()) {
            this.currentFolder = bookmarkItem.getPresenter();
            this.currentTitle = bookmarkItem.getTitle();
            this.pushFolder(this.currentFolder, this.currentTitle);
            this.refreshList();
        } else {
            this.currentFolder.openItem(bookmarkItem);
        }
    }
}
