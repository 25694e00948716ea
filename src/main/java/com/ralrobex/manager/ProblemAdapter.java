/*
 * Binds a list of package names to grid cells, each cell showing that app's icon. The icon is
 * looked up through the PackageManager each time a cell is bound. A package that cannot be found
 * gets the system's default activity icon rather than an error, so the list may hold apps removed
 * since it was built.
 */
package com.ralrobex.manager;

import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Grid cells of the problem screen: the icon of each listed app.
 */
public class ProblemAdapter extends RecyclerView.Adapter<ProblemAdapter.ViewHolder> {
    private final Context context;
    private final List<String> packages;

    public ProblemAdapter(Context context, List<String> packages) {
        this.context = context;
        this.packages = packages;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each grid cell is inflated from item_problem, with the parent's layout params and
        // without attaching to it.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_problem, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Nothing is cached, so a rebind after an app is uninstalled shows the fallback icon
        // instead.
        PackageManager pm = context.getPackageManager();
        try {
            holder.icon.setImageDrawable(pm.getApplicationIcon(packages.get(position)));
        } catch (PackageManager.NameNotFoundException e) {
            holder.icon.setImageDrawable(pm.getDefaultActivityIcon());
        }
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView icon;

        ViewHolder(View view) {
            super(view);
            // The only view a cell needs is its icon.
            icon = (ImageView) view.findViewById(R.id.problem_app_icon);
        }
    }
}
