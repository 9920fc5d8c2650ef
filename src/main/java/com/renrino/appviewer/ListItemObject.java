/*
 * Only a holder for WIDGET_TYPE. Rows pick a type by ordinal, so the order of the constants must
 * stay fixed.
 */
package com.renrino.appviewer;

/**
 * Holds the row types of the settings and bookmark lists. Rows are ToolbarItems whose widget type
 * is one of these ordinals.
 */
public class ListItemObject {
    public enum WIDGET_TYPE { TYPE_TEXT, TYPE_SEPARATOR, TYPE_DETAILTEXT, TYPE_TEXTCHECKBOX, TYPE_SPINNER }
}
