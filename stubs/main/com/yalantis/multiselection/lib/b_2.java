/*
 * Lays out a row with the left list filling the free width and the selected list at a fixed pixel
 * width converted from dp, for example 100 dp at density 2.0 gives 200 px.
 */
package com.yalantis.multiselection.lib;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.multiselection.lib.a.b;
import com.yalantis.multiselection.lib.a.c;

/**
 * Stand-in for the multi-select library's builder (not served by any registry): a() puts the two
 * lists into the given ViewGroup, the selected one in a side bar of the given width in dp.
 */
public class b_2<T> {
    private Activity activity;
    private ViewGroup container;
    private float sidebarWidth;
    private b left;
    private c right;

    public b_2(Class<T> type) {
    }

    public b_2<T> a(Activity activity) {
        this.activity = activity;
        return this;
    }

    public b_2<T> a(ViewGroup container) {
        this.container = container;
        return this;
    }

    public b_2<T> a(float sidebarWidthDp) {
        this.sidebarWidth = sidebarWidthDp;
        return this;
    }

    public b_2<T> a(b left) {
        this.left = left;
        return this;
    }

    public b_2<T> a(c right) {
        this.right = right;
        return this;
    }

    public a_2<T> a() {
        LinearLayout row = new LinearLayout(activity);
        row.addView(list(left), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        int width = Math.round(sidebarWidth * activity.getResources().getDisplayMetrics().density);
        RecyclerView selected = list(right);
        selected.setBackgroundColor(0xFFECEFF1);
        row.addView(selected, new LinearLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        container.addView(row, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        return new a_2<>(left, right);
    }

    private RecyclerView list(RecyclerView.Adapter<?> adapter) {
        RecyclerView recyclerView = new RecyclerView(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        return recyclerView;
    }
}
