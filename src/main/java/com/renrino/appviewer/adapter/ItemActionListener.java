package com.renrino.appviewer.adapter;

@SuppressWarnings("ALL")
public interface ItemActionListener {
    /**
     * rowPosition is the list row position, and selectedPosition is the spinner entry.
     */
    void onSpinnerItemSelected(ListItemAdapter adapter, int rowPosition, int selectedPosition);
    void onRowClick(int position);
}
