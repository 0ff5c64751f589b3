package com.yalantis.multiselection.lib.a;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the multi-select library's base of the left list (not served by any registry):
 * the items not selected, in the order a(list) gave them. An item that comes back returns to its
 * place in that order.
 */
public abstract class b extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final Items items = new Items();
    private final List<Object> order = new ArrayList<>();

    public b(Class<?> type) {
    }

    public void a(List<?> list) {
        order.clear();
        order.addAll(list);
        items.list.clear();
        items.list.addAll(list);
        notifyDataSetChanged();
    }

    public Items f() {
        return items;
    }

    public <T> T i(int position) {
        return items.c(position);
    }

    /**
     * Removes the item at position.
     */
    public void h(int position) {
        items.list.remove(position);
        notifyItemRemoved(position);
    }

    /**
     * Puts an item back at its place in the original order.
     */
    public void restore(Object item) {
        int place = 0;
        while (place < items.list.size() && order.indexOf(items.list.get(place)) < order.indexOf(item)) {
            place++;
        }
        items.list.add(place, item);
        notifyItemInserted(place);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setPressed(false);
    }

    @Override
    public int getItemCount() {
        return items.list.size();
    }
}
