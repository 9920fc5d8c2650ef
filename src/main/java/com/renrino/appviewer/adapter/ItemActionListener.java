package com.renrino.appviewer.adapter;

@SuppressWarnings("ALL")
public interface ItemActionListener {
    /**
     * adapterViewID carries the list row position, and selectedPosition is the spinner entry.
     */
    void onSpinnerItemSelected(ListItemAdapter adapter, int adapterViewID, int selectedPosition);
    void onItemClick2(int position);
}
