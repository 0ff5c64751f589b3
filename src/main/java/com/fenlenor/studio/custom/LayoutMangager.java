package com.fenlenor.studio.custom;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * A LinearLayoutManager that swallows layout exceptions and supports no predictive item animations.
 */
public class LayoutMangager extends LinearLayoutManager {
    public LayoutMangager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public LayoutMangager(Context context) {
        super(context);
    }

    public LayoutMangager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        // Any exception from super.onLayoutChildren is printed and dropped, so the call returns normally and that
        // pass may stay incomplete.
        try {
            super.onLayoutChildren(recycler, state);
        } catch (Exception err) {
            err.printStackTrace();
        }
    }

    @Override
    public boolean supportsPredictiveItemAnimations() {
        return false;
    }

}
