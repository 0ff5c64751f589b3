package com.yalantis.multiselection.lib;

import com.yalantis.multiselection.lib.a.b;
import com.yalantis.multiselection.lib.a.c;

import java.util.ArrayList;

/**
 * Stand-in for the multi-select library's selector (not served by any registry): a(i) moves the
 * left list's item i into the selected list, b(i) moves the selected item i back to its place.
 */
public class a_2<T> {
    private final b left;
    private final c right;

    a_2(b left, c right) {
        this.left = left;
        this.right = right;
    }

    /**
     * The row moves at once, without the library's animation from one list to the other.
     */
    public void a(int position) {
        if (position < 0 || position >= left.getItemCount()) return;
        Object item = left.i(position);
        left.h(position);
        right.a(item, true);
    }

    public void b(int position) {
        if (position < 0 || position >= right.getItemCount()) return;
        left.restore(right.remove(position));
    }

    public ArrayList<T> getSelectedItems() {
        return right.getItems();
    }
}
