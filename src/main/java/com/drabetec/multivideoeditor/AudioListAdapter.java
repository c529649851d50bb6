/*
 * Feeds a ListView with one row per AudioTrack, showing its name, the size of its file read from
 * disk, and its duration. The list passed in is kept by reference, so getCount and getView reflect
 * whatever it holds at the time they run. Rows are inflated once and then reused through a
 * ViewHolder kept in the row view's tag.
 */
package com.drabetec.multivideoeditor;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import model.AudioTrack;

public class AudioListAdapter extends BaseAdapter {

    Context context;
    private LayoutInflater inflater;
    private ArrayList<AudioTrack> items;

    public AudioListAdapter(Activity context, ArrayList<AudioTrack> posts) {
        this.context = context;
        inflater = context.getLayoutInflater();
        this.items = posts;
    }


    /**
     * Scales a byte count to the largest 1024-based unit not above it: for 1536,
     * log10(1536)/log10(1024) is about 1.06, so the group is 1, 1536/1024 = 1.5, and the result is
     * "1.5 kB". Zero or a negative size returns "0" before log10 is reached.
     */
    public static String formatSize(long size) {
        if (size <= 0) return "0";
        final String[] units = new String[]{"B", "kB", "MB", "GB", "TB"};
        int digitGroups = (int) (Math.log10(size) / Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size / Math.pow(1024, digitGroups)) + " " + units[digitGroups];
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
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A recycled row already carries its ViewHolder in its tag, which skips inflating and the
        // three findViewById lookups.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.list_audio_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.nameView.setText(items.get(position).getName());

        // File.length returns 0 for a missing file, which shows as "Size = 0"; an exception, such
        // as one from a null path, shows "unknown" instead.
        try {
            File file = new File(items.get(position).getPath());
            // Get length of file in bytes
            long fileSizeInBytes = file.length();
            String size = AudioListAdapter.formatSize(fileSizeInBytes);
            holder.sizeView.setText("Size = " + size);
        } catch (Exception e) {
            holder.sizeView.setText("unknown");
        }

        holder.durationView.setText(" " + items.get(position).getDuration());
        return convertView;
    }

    private class ViewHolder {
        TextView nameView, sizeView,durationView;

        ViewHolder(View v) {
            nameView = (TextView) v.findViewById(R.id.audioName);
            sizeView = (TextView) v.findViewById(R.id.audioSize);
            durationView = (TextView) v.findViewById(R.id.audioDuration);
        }
    }
}
