/*
 * Binds a list of GarbageItem entries to the main screen's RecyclerView, one row each with the
 * item's icon resource, name and byte size. The adapter keeps the list reference it is given
 * rather than a copy, and it reads that list on every bind and count. Sizes are turned into text
 * by the hosting MainActivity's formatSize.
 */
package com.ralrobex.manager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the main screen: the area's icon, name and size.
 */
public class GarbageAdapter extends RecyclerView.Adapter<GarbageAdapter.ViewHolder> {
    private final Context context;
    private final List<GarbageItem> items;

    public GarbageAdapter(Context context, List<GarbageItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing parent with attachToRoot false lets item_garbage's layout params apply, while
        // leaving RecyclerView to add the row itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_garbage, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        GarbageItem item = items.get(position);
        holder.icon.setImageResource(item.icon);
        holder.name.setText(item.name);
        // The context must be a MainActivity or this cast throws ClassCastException. A size of 200
        // comes out as "200 B", and 1536 comes out as "1.50 KB".
        holder.size.setText(((MainActivity) context).formatSize(item.size));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * Holds the three views found once per inflated row, so rebinding a recycled row skips the
     * findViewById lookups.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView size;

        ViewHolder(View view) {
            super(view);
            icon = (ImageView) view.findViewById(R.id.garbage_icon);
            name = (TextView) view.findViewById(R.id.garbage_name);
            size = (TextView) view.findViewById(R.id.garbage_size);
        }
    }
}
