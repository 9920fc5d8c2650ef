/*
 * Caches a row's widgets; ListItemAdapter fills only the fields its row type's layout has.
 */
package com.renrino.appviewer.adapter;

import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

@SuppressWarnings("ALL")
public class ItemViewHolder {

    public TextView mainText;
    public CheckBox checkBox;
    public TextView detailText;
    public Spinner spinner;

}
