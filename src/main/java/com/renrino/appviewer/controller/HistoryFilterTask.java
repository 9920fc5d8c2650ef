/*
 * Filters the active tab's history by the typed query, shows the matches in the URL dropdown, and
 * then asks the controller for suggestions.
 */
package com.renrino.appviewer.controller;

import com.renrino.appviewer.BrowserURLObject;
import com.renrino.appviewer.adapter.BrowserUrlAdapter;

import java.util.ArrayList;

class HistoryFilterTask implements Runnable {
    HistoryFilterTask(BrowserController owner, String query) {
        this.owner = owner;
        this.query = query;
    }

    @Override
    public void run() {
        BrowserUrlAdapter adapter;

        if (this.owner.suggestionTimer != null) {
            this.owner.suggestionTimer.cancel();
            this.owner.suggestionTimer = null;
        }

        ArrayList<BrowserURLObject> results = new ArrayList<BrowserURLObject>();
        ArrayList<BrowserURLObject> hList = this.owner.browserObjects.getActiveObject().getHistoryList();

        // A null query or an empty history gives an empty list, which still replaces the adapter
        // and clears the dropdown.
        if ((query != null) && (hList != null) && (hList.size() > 0)) {
            for (BrowserURLObject item : hList) {
                if (item == null || item.getWeburl() == null)
                    continue;

                // The match is a case-insensitive substring test. Inserting at index 0 reverses
                // history order: if entries a, b and c all match, they show as c, b, a.
                if (item.getWeburl().toLowerCase().contains(this.query.toLowerCase())) {
                    results.add(0, item);
                }
            }
        }

        adapter = new BrowserUrlAdapter(this.owner.activity.getApplicationContext(), results);
        this.owner.urlHistoryList.setAdapter(adapter);
        adapter.notifyDataSetChanged();
        // Runs after the local matches are on screen, with the same query, even when it is null.
        this.owner.fetchSuggestions(query);
    }

    final BrowserController owner;
    final String query;
}
