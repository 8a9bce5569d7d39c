/*
 * Shows the apps that can handle an intent, one row per ResolveInfo with the app's label and icon,
 * and sends the intent to whichever row is tapped. The adapter keeps the context and the intent it
 * was given. The click handler casts the context to Activity, so the adapter must be built with an
 * Activity.
 */
package com.draravel.IndiUpi.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.draravel.IndiUpi.R;

import java.util.List;

public class AppsAdapter extends RecyclerView.Adapter<AppsAdapter.AppViewHolder>{
    private Context mContext;
    private List<ResolveInfo> mList;
    /**
     * Every row shares this one intent, and each tap overwrites its target package just before it
     * is launched.
     */
    private Intent mIntent;

    public AppsAdapter(Context mContext, List<ResolveInfo> mList, Intent mIntent) {
        this.mContext = mContext;
        this.mList = mList;
        this.mIntent = mIntent;
    }

    @NonNull
    @Override
    public AppViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        return new AppViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull AppViewHolder holder, int position) {
        final ResolveInfo info = mList.get(position);
        // The label and icon are loaded from the PackageManager on every bind rather than cached,
        // so scrolling back to a row loads them again.
        holder.bind(String.valueOf(info.loadLabel(mContext.getPackageManager())), info.loadIcon(mContext.getPackageManager()));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Send the shared intent to the chosen app
                mIntent.setPackage(info.activityInfo.packageName);
                ((Activity) mContext).startActivityForResult(mIntent, 1001);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }
    
    static class AppViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        ImageView icon;
        
        AppViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.appIcon);
            name = itemView.findViewById(R.id.appName);
        }

        void bind(String n, Drawable drawable) {
            name.setText(n);
            icon.setImageDrawable(drawable);
        }
    }
}
