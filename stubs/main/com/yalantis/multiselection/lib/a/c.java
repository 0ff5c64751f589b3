package com.yalantis.multiselection.lib.a;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;

/**
 * Stand-in for the multi-select library's base of the selected list (not served by any
 * registry): the selected items, in the order they were picked.
 */
public abstract class c extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    final ArrayList<Object> selected = new ArrayList<>();

    @SuppressWarnings("unchecked")
    public <T> T g(int position) {
        return (T) selected.get(position);
    }

    /**
     * Adds an item at the end; scroll asks the list to show it.
     */
    public void a(Object item, boolean scroll) {
        selected.add(item);
        notifyItemInserted(selected.size() - 1);
    }

    public Object remove(int position) {
        Object item = selected.remove(position);
        notifyItemRemoved(position);
        return item;
    }

    @SuppressWarnings("unchecked")
    public <T> ArrayList<T> getItems() {
        return new ArrayList<>((ArrayList<T>) selected);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        holder.itemView.setPressed(false);
    }

    @Override
    public int getItemCount() {
        return selected.size();
    }
}
