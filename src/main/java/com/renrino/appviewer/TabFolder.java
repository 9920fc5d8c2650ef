/*
 * Mirrors the tab list as a row of views. Add events append a column with a title and a close
 * control, remove and update events act on the column at the given index, and active-tab events
 * highlight one column. Views are found by position, so columns and tabs must stay in the same
 * order. setListener must run before any click, because both listeners reach the controller
 * through tabController.
 */
package com.renrino.appviewer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.renrino.appviewer.controller.BrowserController;

/**
 * The tab strip: one child column per tab, in list order, showing the tab's title, with a close
 * control inside it.
 */
public class TabFolder extends LinearLayout implements BrowserObjectsListener
{
    BrowserController tabController;
    private final TabDoubleClickListener tabListener = new TabDoubleClickListener(this);
    private final TabCloseClickListener closeListener = new TabCloseClickListener(this);

    public TabFolder(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setListener(BrowserController controller)
    {
        tabController = controller;
    }

    public void objectAdded(BrowserObjects tabs, BrowserObject object)
    {
        // Converts 8 dp to pixels. At density 2.0 this is 16 px, so the title is capped at 320 px.
        int padding = (int)(getResources().getDisplayMetrics().density*8.0f);
        LinearLayout column = new LinearLayout(getContext());
        column.setGravity(Gravity.CENTER_VERTICAL);
        column.setPadding(padding, 0, 0, 0);
        column.setOnClickListener(tabListener);

        TextView title = new TextView(getContext());
        title.setSingleLine();
        title.setEllipsize(TextUtils.TruncateAt.END);
        title.setMaxWidth(padding*20);
        title.setText(object.getWebtitle());
        column.addView(title);

        TextView close = new TextView(getContext());
        close.setText("\u00d7");
        close.setPadding(padding, 0, padding, 0);
        close.setOnClickListener(closeListener);
        column.addView(close);

        // Always appended last. The close listener and the other callbacks use the column's
        // position as the tab index.
        addView(column, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void activeObjectChanged(BrowserObjects tabs, int index)
    {
        for (int i = 0; i < getChildCount(); i++)
        {
            getChildAt(i).setSelected(i == index);
            // Grey at quarter alpha marks the active column. An out-of-range index leaves every
            // column plain.
            getChildAt(i).setBackgroundColor(i == index ? 0x40808080 : 0);
        }
    }

    @Override
    public void onTabAdded(BrowserObjects tabs, BrowserObject added)
    {
        objectAdded(tabs, added);
    }

    @Override
    public void onActiveTabChanged(BrowserObjects tabs, int index)
    {
        activeObjectChanged(tabs, index);
    }

    @Override
    public void onTabRemoved(BrowserObjects tabs, int index)
    {
        if (index < getChildCount())
            removeViewAt(index);
    }

    @Override
    public void onTabUpdated(BrowserObjects tabs, int index, BrowserObject browserObject)
    {
        ((TextView)((ViewGroup)getChildAt(index)).getChildAt(0)).setText(browserObject.getWebtitle());
    }
}
