/*
 * Caches BrowserUrlAdapter's two row TextViews in the row view's tag.
 */
package com.renrino.appviewer.adapter;

import android.widget.TextView;

class TextViewHolder {

    TextView mainText;
    TextView detailText;

}
