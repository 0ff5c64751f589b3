package com.yalantis.multiselection.lib.a;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the multi-select library's item list (not served by any registry): a() is the
 * count and c(i) the item at i.
 */
public class Items {
    final List<Object> list = new ArrayList<>();

    public int a() {
        return list.size();
    }

    @SuppressWarnings("unchecked")
    public <T> T c(int position) {
        return (T) list.get(position);
    }
}
