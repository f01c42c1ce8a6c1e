package com.echo.common.util;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Holds at most maxSize entries and drops the eldest one, by insertion or, with accessOrder, by
 * last access.
 */
public class MaxSizeHashMap<K, V> extends LinkedHashMap<K, V> {
    private final int maxSize;

    public MaxSizeHashMap(int maxSize, boolean accessOrder) {
        super(16, 0.75f, accessOrder);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }
}
