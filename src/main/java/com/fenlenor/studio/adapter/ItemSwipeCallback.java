/*
 * Sets the drag and swipe rules for an ItemTouchHelper. Accepted drags go to a SelectionGuard's
 * onItemMove. Swiped rows fade as they slide. View holders that implement ConfirmListener are told
 * when a gesture starts and when it ends. Long-press drag is off, so a drag starts only when other
 * code calls startDrag on the helper.
 */
package com.fenlenor.studio.adapter;

import android.graphics.Canvas;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fenlenor.studio.callback.ConfirmListener;
import com.fenlenor.studio.callback.SelectionGuard;

public class ItemSwipeCallback extends ItemTouchHelper.Callback {
    /**
     * Full opacity is also the base of the swipe fade, and clearView restores it.
     */
    public static final float FULL_ALPHA = 1.0f;

    private final SelectionGuard touchListener;

    /**
     * All accepted moves are sent to this guard, for example a SortAudioAdapter.
     */
    public ItemSwipeCallback(SelectionGuard touchListener) {
        this.touchListener = touchListener;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
            // Grid items drag in all four directions and never swipe.
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
            int swipeFlags = 0;
            return makeMovementFlags(dragFlags, swipeFlags);
        } else {
            // Lists drag only up and down, and swipe to either side.
            int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
            int swipeFlags = ItemTouchHelper.START | ItemTouchHelper.END;
            return makeMovementFlags(dragFlags, swipeFlags);
        }
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // A drop onto a row of another view type is refused, so the guard is not told and the item
        // stays where it was.
        if (source.getItemViewType() != target.getItemViewType()) {
            return false;
        }
        // Both adapter positions go to the guard unchanged, and the guard's boolean result is not
        // used. Returning true tells ItemTouchHelper the move happened, so it can keep dragging
        // from the new slot.
        touchListener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
        return true;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        // No action.
    }

    @Override
    public void onChildDraw(Canvas c, RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {
        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Fade the row out as it is swiped away.
            float alpha = FULL_ALPHA - Math.abs(dX) / (float) viewHolder.itemView.getWidth();
            // With a 600 px wide row swiped 150 px either way, alpha is 1 − 150/600 = 0.75. At the
            // full width alpha reaches 0.
            viewHolder.itemView.setAlpha(alpha);
            // The swipe offset is applied by hand here, so super is not called in this branch.
            viewHolder.itemView.setTranslationX(dX);
        } else {
            // Drag and idle states use the default drawing and translation.
            super.onChildDraw(c, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }
    }

    @Override
    public boolean isLongPressDragEnabled() {
        // False means a drag never begins from a long press; it needs an explicit startDrag call.
        return false;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        // Swipe is allowed, but in grids it has no effect because getMovementFlags gives grid rows
        // no swipe flags.
        return true;
    }

    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        // onItemSelected runs when a drag or swipe starts; clearView pairs it with onItemClear.
        if (actionState != ItemTouchHelper.ACTION_STATE_IDLE && viewHolder instanceof ConfirmListener) {
            ((ConfirmListener) viewHolder).onItemSelected();
        }

        // The holder is notified first, and then the base class takes over the selected view.
        super.onSelectedChanged(viewHolder, actionState);
    }

    @Override
    public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        // The base class resets its own view state first. Alpha is then set back because
        // onChildDraw lowered it, and a recycled row would otherwise stay faded.
        super.clearView(recyclerView, viewHolder);

        viewHolder.itemView.setAlpha(FULL_ALPHA);

        if (viewHolder instanceof ConfirmListener) {
            ((ConfirmListener) viewHolder).onItemClear();
        }
    }
}
