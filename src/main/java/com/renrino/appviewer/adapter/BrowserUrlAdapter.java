/*
 * Supplies list rows for a list of BrowserURLObject entries, each showing its web title above its
 * web URL. getView inflates the two-text row layout only when no recycled view is passed, and
 * caches the two TextViews in a TextViewHolder stored as the view's tag, so later binds just fetch
 * the holder and set both texts.
 */
package com.renrino.appviewer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.renrino.appviewer.BrowserURLObject;
import com.renrino.photon.R;

import java.util.ArrayList;

/**
 * Custom simple Android Adapter class.
 */
public class BrowserUrlAdapter extends BaseAdapter {

    /**
     * The list given to the constructor.
     */
    private ArrayList urls;
    private LayoutInflater inflater;

    public BrowserUrlAdapter(Context context, ArrayList urlItems) {
        urls = urlItems;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return urls.size();
    }

    @Override
    public Object getItem(int position) {
        return urls.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they change when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextViewHolder holder = null;
        View currentview = convertView;

        if (convertView == null) {
            currentview = inflater.inflate(R.layout.listitem_textwithdetailtext, null);
            holder = new TextViewHolder();
            holder.mainText = currentview.findViewById(R.id.mainText);
            holder.detailText = currentview.findViewById(R.id.detailText);
            currentview.setTag(holder);
        } else {
            holder = (TextViewHolder)currentview.getTag();
        }

        // Entries are cast to BrowserURLObject, so the list must hold only that type; a null entry
        // leaves the row's texts as they were.
        BrowserURLObject item = (BrowserURLObject) urls.get(position);

        if (item != null) {
            holder.mainText.setText(item.getWebtitle());
            holder.detailText.setText(item.getWeburl());
        }

        return currentview;
    }
}
