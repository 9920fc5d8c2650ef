package com.renrino.appviewer;

/**
 * Describes one toolbar button: its id, caption, width limits, enabled state, tags and position.
 */
public class ToolbarItem
{

    private String id;
    private String caption;
    private int minWidth;
    private int maxWidth;
    private boolean enabled;
    private String[] tags;
    private int position;

    public ToolbarItem(String id, int minWidth, int maxWidth)
    {
        this.id = id;
        this.minWidth = minWidth;
        this.maxWidth = maxWidth;
        // New items start disabled. Caption and tags stay null and position stays 0 until they are
        // set.
        enabled = false;
    }

    /**
     * The identifier of the toolbar button.
     */
    public String getId()
    {
        return id;
    }

    /**
     * The text which appears inside the toolbar button.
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
     * The minimum width of the toolbar button.
     */
    public int getMinWidth()
    {
        return minWidth;
    }

    /**
     * The maximum width of the toolar button.
     */
    public int getMaxWidth()
    {
        return maxWidth;
    }

    /**
     * A value indicating whether the toolbar button is enabled.
     */
    public boolean isEnabled()
    {
        return enabled;
    }

    public void setEnabled(boolean enabled)
    {
        this.enabled = enabled;
    }

    /**
     * The list of tags associated with the toolbar item.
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
