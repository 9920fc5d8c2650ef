/*
 * An access-ordered LinkedHashMap that evicts its least recently used entry once size exceeds
 * maxSetSize; with max 3, a fourth new key evicts the oldest.
 */
package com.renrino.appviewer.utils;

import java.util.LinkedHashMap;
import java.util.Map;

public class LRUSet extends LinkedHashMap {
    private static final long serialVersionUID = 1;
    private int maxSetSize;

    public LRUSet(int maxSetSize) {
        // True selects access order: get and put move an entry to the newest end.
        super(100, 0.75f, true);
        this.maxSetSize = maxSetSize;
    }

    protected boolean removeEldestEntry(Map.Entry entry) {
        return size() > this.maxSetSize;
    }
}
