/*
 * Shows a list of media file paths as rows with the file name, a readable size and a Glide
 * thumbnail, and gives each row a popup menu to share, play or delete that file. The adapter keeps
 * the caller's list itself, so a delete changes that same list, which is then passed to the
 * ListChangeListener. getView binds one row, reuses recycled views through a ViewHolder kept in
 * the view's tag, and attaches the menu handlers for that row's position. formatSize and
 * shareVideo are used by these handlers and can also be called on their own.
 */
package com.drabetec.multivideoeditor;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.PopupMenu;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

import com.bumptech.glide.Glide;

public class VideoGalleryAdapter extends BaseAdapter {

    /**
     * The constructor replaces this list with the caller's, and getCount, getView and the delete
     * handler all read and change that one list.
     */
    ArrayList<String> videoPaths = new ArrayList<String>();
    private LayoutInflater layoutInflater = null;
    private Activity activity;
    SparseBooleanArray selectedItems;
    /**
     * Called after a delete, once the path is removed and the adapter has been told to redraw,
     * with the list as it now stands.
     */
    public interface ListChangeListener {
        void onListChanged(ArrayList<String> videoPaths);
    }

    ListChangeListener listener;
    /**
     * Set from the display width on each getView call and used as the width of newly inflated
     * rows.
     */
    int screenWidth;

    public VideoGalleryAdapter(Activity activity, ArrayList<String> videoPaths, ListChangeListener listener) {
        this.activity = activity;
        this.videoPaths = videoPaths;
        layoutInflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedItems = new SparseBooleanArray(this.videoPaths.size());
        this.listener = listener;
    }

    /**
     * Finds the largest power of 1024 not above size by taking floor(log base 1024 of size), then
     * prints the scaled value with at most one decimal and thousands grouping. For 1536 the log is
     * about 1.06, so the group is 1 and the result is "1.5 kB"; 500 gives group 0 and "500 B".
     * Zero or negative sizes return "0" before the log, which is undefined there.
     */
    public static String formatSize(long size) {
        if(size <= 0) return "0";
        final String[] units = new String[] { "B", "kB", "MB", "GB", "TB" };
        int digitGroups = (int) (Math.log10(size)/Math.log10(1024));
        return new DecimalFormat("#,##0.#").format(size/Math.pow(1024,digitGroups)) + " " + units[digitGroups];
    }

    /*
     * Share VIDEO File
     */
    public void shareVideo(String title, String videoPath) {
        Intent i = new Intent(Intent.ACTION_SEND);
        i.setType("video/*");
        // The file is exposed as a content URI from the FileProvider whose authority is the
        // package name plus ".provider"; the read-grant flag lets the app picked in the chooser
        // open that URI.
        i.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(videoPath)));
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        i.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        activity.startActivity(Intent.createChooser(i, "SHare Video"));
    }

    @Override
    public int getCount() {
        return videoPaths.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        final ViewHolder holder;
        // A new row gets the full screen width and 15-pixel padding, and its child views are
        // looked up once and cached in the holder; a recycled row takes its holder back from the
        // tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.list_videogallary, parent, false);
            holder = new ViewHolder();
            convertView.setLayoutParams(new AbsListView.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            convertView.setPadding(15,15,15,15);
            // get the references of the row's views
            holder.icon = (ImageView) convertView.findViewById(R.id.imgIcon);
            holder.shareButton = (ImageView) convertView.findViewById(R.id.imgShare);
            holder.title = (TextView) convertView.findViewById(R.id.txtTitle);
            holder.size = (TextView) convertView.findViewById(R.id.txtDuration);

            // store the holder with the view.
            convertView.setTag(holder);
        } else {
            // we've just avoided calling findViewById() on resource everytime
            // just use the viewHolder
            holder = (ViewHolder) convertView.getTag();
        }
        holder.title.setText(new File(videoPaths.get(position)).getName());
        long size = 0;
        try {
            // File.length gives 0 for a missing file, so a path with no file shows "Size = 0";
            // only an exception, such as a security error, shows "unknown".
            size = new File(videoPaths.get(position)).length();
            String formatted = formatSize(size);
            holder.size.setText("Size = " + formatted);
        } catch (Exception e) {
            holder.size.setText("unknown");
        }

        // The listener is set again on every bind because a recycled row may now show another
        // position; the handlers capture this call's position and holder.
        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popupMenu = new PopupMenu(activity, holder.shareButton);
                popupMenu.getMenuInflater().inflate(R.menu.menu_creation, popupMenu.getMenu());
                popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        switch (item.getItemId()) {
                            case R.id.menu_share:
                                shareVideo("Share", videoPaths.get(position));
                                break;
                            case R.id.menu_play:
                                Intent intent2 = new Intent();
                                intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                // Playback uses the same provider authority as shareVideo, and the
                                // MIME type is chosen from the path so the system offers audio
                                // players or video players.
                                Uri uri = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", new File(videoPaths.get(position)));
                                intent2.setAction(Intent.ACTION_VIEW);
                                if(AppSettings.isAudio(videoPaths.get(position))){
                                    intent2.setDataAndType(uri, "audio/*");
                                }else {
                                    intent2.setDataAndType(uri, "video/*");
                                }
                                intent2.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                activity.startActivity(intent2);
                                break;
                            case R.id.menu_delete: {
                                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                                builder.setMessage("Are you sure to delete ?");
                                builder.setCancelable(true);
                                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The file is removed from disk first, then its path from
                                        // the list, and notifyDataSetChanged redraws the rows from
                                        // the shorter list before the listener is told.
                                        File f = new File(videoPaths.get(position));
                                        if (f.exists()) {
                                            f.delete();
                                        }
                                        videoPaths.remove(position);
                                        notifyDataSetChanged();
                                        if(videoPaths.size() == 0){
                                            Toast.makeText(activity, "No Video Found..", Toast.LENGTH_LONG).show();
                                        }
                                        listener.onListChanged(videoPaths);
                                        dialog.dismiss();
                                    }
                                });
                                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });

                                final AlertDialog dialog = builder.create();
                                dialog.show();
                            }
                            break;
                            default:
                                break;
                        }
                        // Returning true marks every menu click as handled, including ids not
                        // matched above.
                        return true;
                    }
                });
                popupMenu.show();
            }
        });

        // Audio paths get a music placeholder and other paths a round icon; Glide loads the path
        // and shows the placeholder until the image is ready.
        if (AppSettings.isAudio(videoPaths.get(position))) {
            Glide.with(activity)
                    .load(videoPaths.get(position))
                    .centerCrop()
                    .placeholder(R.drawable.music1)
                    .crossFade()
                    .into(holder.icon);
        } else {
            Glide.with(activity)
                    .load(videoPaths.get(position))
                    .centerCrop()
                    .placeholder(R.drawable.round_icon)
                    .crossFade()
                    .into(holder.icon);
        }
        System.gc();
        return convertView;
    }

    /**
     * Holder
     */
    static class ViewHolder {
        /**
         * Views of one row, found once when the row is inflated and reused each time the row is
         * recycled.
         */
        TextView title;
        TextView size;
        ImageView icon;
        ImageView shareButton;
    }
}
