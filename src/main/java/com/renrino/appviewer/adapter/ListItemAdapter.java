/*
 * Backs a list whose rows are ToolbarItems, each drawn with a layout chosen by its widget type.
 * getView inflates a layout only when it gets no recycled view, caches that layout's widgets in an
 * ItemViewHolder under the holder tag, and on every bind stores the row position under the pos tag
 * on the views that raise events. Row clicks, spinner choices and checkbox changes read that tag
 * back to find the item, then report to the ItemActionListener or write the checked state into the
 * item.
 */
package com.renrino.appviewer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;

import com.renrino.appviewer.ListItemObject;
import com.renrino.appviewer.ToolbarItem;
import com.renrino.photon.R;

import java.util.ArrayList;

/**
 * Rows are ToolbarItems, and each item's getWidgetType value selects its row layout as a
 * WIDGET_TYPE ordinal.
 */
@SuppressWarnings("ALL")
public class ListItemAdapter extends BaseAdapter implements AdapterView.OnItemSelectedListener, View.OnClickListener {

    ArrayList items = new ArrayList();
    private LayoutInflater inflater;
    private Context context;
    private ItemActionListener listener;
    /**
     * Off by default; when set, detail-text rows show a checkbox bound to each item's checked
     * state, and the change shows on rows bound after it.
     */
    private boolean showCheckboxes = false;


    public ListItemAdapter(ItemActionListener listener, Context context, ArrayList items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.listener = listener;
    }


    private ToolbarItem getEntry(int position) {
        return ((ToolbarItem) items.get(position));
    }

    public void setShowCheckboxes(boolean show) {
        showCheckboxes = show;
    }


    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }


    /**
     * The widget type is a WIDGET_TYPE ordinal. It must stay below getViewTypeCount, or the
     * ListView's recycling indexes out of range.
     */
    @Override
    public int getItemViewType(int position) {
        return ((ToolbarItem) items.get(position)).getWidgetType();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ItemViewHolder holder = null;
        View currentview = convertView;
        // The ListView only passes a convertView inflated for the same view type, so the holder
        // fields filled at inflation match this type.
        int type = getItemViewType(position);

        if (convertView == null) {
            holder = new ItemViewHolder();

            if (type == ListItemObject.WIDGET_TYPE.TYPE_TEXT.ordinal()) {
                currentview = inflater.inflate(R.layout.listitem_text, null);
                holder.mainText = currentview.findViewById(R.id.mainText);
            } else if (type == ListItemObject.WIDGET_TYPE.TYPE_SEPARATOR.ordinal()) {
                currentview = inflater.inflate(R.layout.listitem_separator, null);
                holder.mainText = currentview.findViewById(R.id.textSeparator);
            } else if (type == ListItemObject.WIDGET_TYPE.TYPE_DETAILTEXT.ordinal()) {
                currentview = inflater.inflate(R.layout.listitem_textwithdetailtext, null);
                holder.mainText = currentview.findViewById(R.id.mainText);
                holder.detailText = currentview.findViewById(R.id.detailText);
                holder.checkBox = currentview.findViewById(R.id.checkboxChoice);

                // Only detail-text rows take clicks; the row, title and detail all route to
                // onClick, which needs each of them to carry a pos tag.
                holder.detailText.setOnClickListener(this);
                holder.mainText.setOnClickListener(this);
                currentview.setOnClickListener(this);
            } else if (type == ListItemObject.WIDGET_TYPE.TYPE_TEXTCHECKBOX.ordinal()) {
                currentview = inflater.inflate(R.layout.listitem_textwithcheckbox, null);
                holder.mainText = currentview.findViewById(R.id.mainText);
            } else if (type == ListItemObject.WIDGET_TYPE.TYPE_SPINNER.ordinal()) {
                currentview = inflater.inflate(R.layout.listitem_textspinner, null);
                holder.mainText = currentview.findViewById(R.id.mainText);
                holder.spinner = currentview.findViewById(R.id.spinnerChoice);
            }

            currentview.setTag(R.id.holder, holder);
        } else {
            holder = (ItemViewHolder) currentview.getTag(R.id.holder);
        }

        // Set on every bind because a recycled view may now show a different position than when it
        // was inflated.
        currentview.setTag(R.id.pos, position);

        if (type == ListItemObject.WIDGET_TYPE.TYPE_DETAILTEXT.ordinal()) {
            holder.mainText.setTag(R.id.pos, position);
            holder.detailText.setTag(R.id.pos, position);

            if (showCheckboxes) {
                holder.checkBox.setVisibility(View.VISIBLE);
                // The tag is updated before setChecked, so any listener left from an earlier bind
                // writes this row's own value back to this row's item, not to the old row.
                holder.checkBox.setTag(R.id.pos, position);
                holder.checkBox.setChecked(getEntry(position).isChecked());
                CompoundButton.OnCheckedChangeListener checklistener = new CheckChangeListener(this);
                holder.checkBox.setOnCheckedChangeListener(checklistener);
            } else {
                holder.checkBox.setVisibility(View.GONE);
            }

        }

        // Every row type has a mainText, so the title is set for all of them, including
        // separators.
        holder.mainText.setText(((ToolbarItem) items.get(position)).getTitle());


        if (type == ListItemObject.WIDGET_TYPE.TYPE_DETAILTEXT.ordinal()) {
            if (((ToolbarItem) items.get(position)).getCaption() != null) {
                holder.detailText.setText(((ToolbarItem) items.get(position)).getCaption());
            }
        }

        if (type == ListItemObject.WIDGET_TYPE.TYPE_SPINNER.ordinal()) {
            // A new ArrayAdapter over the item's tags is built on every bind, then the item's
            // stored position is selected without animation.
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, getEntry(position).getTags());
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            holder.spinner.setAdapter(adapter);
            holder.spinner.setTag(R.id.pos, position);
            // detach the listener so setting the selection does not report a user choice
            holder.spinner.setOnItemSelectedListener(null);
            holder.spinner.setSelection(getEntry(position).getPosition(), false);
            holder.spinner.setOnItemSelectedListener(this);
        }


        return currentview;
    }


    @Override
    public int getViewTypeCount() {
        // One view type per WIDGET_TYPE value, so each widget type ordinal is a valid type index.
        return ListItemObject.WIDGET_TYPE.values().length;
    }

    @Override
    public void onClick(View view) {
        // Reads the pos tag set in getView; for example, tapping the detail text of row 3 calls
        // onRowClick(3).
        int position = (Integer) view.getTag(R.id.pos);
        listener.onRowClick(position);
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // The spinner's pos tag is the list row, and position is the chosen entry in the spinner.
        if (view != null) {
            // The pos tag was set on the spinner itself, so adapterView is that spinner.
            int rowPosition = (Integer) adapterView.getTag(R.id.pos);
            listener.onSpinnerItemSelected(this, rowPosition, position);
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {
    }
}
