package com.renrino.appviewer.adapter;

import android.widget.CompoundButton;

import com.renrino.appviewer.ToolbarItem;
import com.renrino.photon.R;

@SuppressWarnings("ALL")
class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    final ListItemAdapter parentAdapter;

    CheckChangeListener(ListItemAdapter parentAdapter) {
        this.parentAdapter = parentAdapter;
    }

    /**
     * Reads the row position from the R.id.pos tag that getView sets on the checkbox, then sets
     * that ToolbarItem's checked state.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        int position = (Integer) buttonView.getTag(R.id.pos);
        ((ToolbarItem) parentAdapter.items.get(position)).setChecked(isChecked);
    }
}
