package com.renrino.appviewer;

/**
 * One row of the settings or bookmark list: its title, caption, widget type (a
 * WIDGET_TYPE ordinal), setting id (a BrowserSettings ordinal), checked state, spinner tags and
 * selected spinner position.
 */
public class ToolbarItem
{

    private String title;
    private String caption;
    private int widgetType;
    private int settingId;
    private boolean checked;
    private String[] tags;
    private int position;

    public ToolbarItem(String title, int widgetType, int settingId)
    {
        this.title = title;
        this.widgetType = widgetType;
        this.settingId = settingId;
        // New items start unchecked. Caption and tags stay null and position stays 0 until they
        // are set.
        checked = false;
    }

    /**
     * The text shown as the row's main text.
     */
    public String getTitle()
    {
        return title;
    }

    /**
     * The row's detail text.
     */
    public String getCaption()
    {
        return caption;
    }

    public void setPosition(int position)
    {
        this.position=position;
    }
    public int getPosition()
    {
        return position;
    }
    public void setCaption(String caption)
    {
        this.caption = caption;
    }

    /**
     * The WIDGET_TYPE ordinal that selects the row's layout.
     */
    public int getWidgetType()
    {
        return widgetType;
    }

    /**
     * The BrowserSettings ordinal the row stands for; -1 for separators.
     */
    public int getSettingId()
    {
        return settingId;
    }

    /**
     * A value indicating whether the row's checkbox is checked.
     */
    public boolean isChecked()
    {
        return checked;
    }

    public void setChecked(boolean checked)
    {
        this.checked = checked;
    }

    /**
     * The spinner entries of the row.
     */
    public String[] getTags()
    {
        return tags;
    }

    /**
     * Keeps the caller's array itself; later changes to it show through getTags.
     */
    public void setTags(String [] tags)
    {
        this.tags = tags;
    }
}
