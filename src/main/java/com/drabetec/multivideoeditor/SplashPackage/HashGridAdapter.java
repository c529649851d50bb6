/*
 * Shows one grid cell per HashItem in the list handed to the constructor, so a change to that list
 * shows after the grid is notified. getView inflates a cell only when the grid offers none to
 * reuse and keeps a ViewHolder in the cell's tag. Each bind sets the name, starts a Glide load of
 * the icon into the reused ImageView, and installs a click listener that fires an ACTION_VIEW
 * intent for that item's link.
 */
package com.drabetec.multivideoeditor.SplashPackage;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.drabetec.multivideoeditor.R;

import java.util.ArrayList;

/**
 * One grid cell per HashItem: its icon, loaded with Glide, and its name. A tap opens the item's
 * link. It keeps the caller's list itself, not a copy.
 */
public class HashGridAdapter extends BaseAdapter {

    Activity activity;
    private LayoutInflater inflater;
    private ArrayList<HashItem> items;
    /**
     * Every caller passes true; it is only kept.
     */
    boolean flag;

    public HashGridAdapter(Activity activity, ArrayList<HashItem> items, boolean flag) {
        this.activity = activity;
        // The inflater is taken from the activity once and reused for every new cell.
        inflater = activity.getLayoutInflater();
        this.items = items;
        this.flag = flag;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled cell: inflate one, and store its holder as the tag
        // so later binds skip the findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hash_grid_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final HashItem item = items.get(position);
        holder.nameView.setText(item.getName());
        // The placeholder shows until Glide finishes, so a recycled cell never keeps the previous
        // item's icon in the meantime.
        Glide.with(activity).load(item.getIcon()).placeholder(R.drawable.round_icon).into(holder.iconView);
        // The listener is replaced on every bind, because a recycled cell would otherwise still
        // open the link of the item it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(item.getLink()));
                activity.startActivity(intent);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView iconView;
        TextView nameView;

        ViewHolder(View v) {
            iconView = (ImageView) v.findViewById(R.id.imgHashIcon);
            nameView = (TextView) v.findViewById(R.id.txtHashName);
        }
    }
}
