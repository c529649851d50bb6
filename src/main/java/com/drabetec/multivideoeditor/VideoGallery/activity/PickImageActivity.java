/*
 * Lets the user tick videos from the media store and hands their paths back to the caller.
 * onCreate reads the limits from the intent and fills two parallel lists, names and paths, by
 * index from one cursor. It then binds the adapter, which reads those lists plus selectedPaths on
 * every row. Taps go through toggleVideo, which changes selectedPaths and redraws. Done checks the
 * lower limit, returns the selection and finishes.
 */
package com.drabetec.multivideoeditor.VideoGallery.activity;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.Toast;

import com.drabetec.multivideoeditor.R;

import java.util.ArrayList;

/**
 * Lists the device's videos from the media store. A tap ticks or unticks a row, and Done returns
 * the ticked file paths, in the order they were ticked, under KEY_DATA_RESULT.
 */
public class PickImageActivity extends AppCompatActivity {
    public static final String KEY_LIMIT_MAX_IMAGE = "KEY_LIMIT_MAX_IMAGE";
    public static final String KEY_LIMIT_MIN_IMAGE = "KEY_LIMIT_MIN_IMAGE";
    public static final String KEY_DATA_RESULT = "KEY_DATA_RESULT";

    int maxCount;
    int minCount;
    ListView videoListView;
    ArrayList<String> videoNames = new ArrayList<>();
    ArrayList<String> videoPaths = new ArrayList<>();
    /**
     * Paths of the ticked rows, in tick order.
     */
    ArrayList<String> selectedPaths = new ArrayList<>();
    private VideoListAdapter videoAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pick_image_activity);
        // Without the extras the limits are 10 and 1, the same values Home passes in the storage
        // test.
        maxCount = getIntent().getIntExtra(KEY_LIMIT_MAX_IMAGE, 10);
        minCount = getIntent().getIntExtra(KEY_LIMIT_MIN_IMAGE, 1);

        videoListView = (ListView) findViewById(R.id.listVideos);
        // The lists must be filled before the adapter is set, since getCount reads videoPaths
        // directly.
        loadVideoList();
        videoAdapter = new VideoListAdapter();
        videoListView.setAdapter(videoAdapter);
        videoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                toggleVideo(position);
            }
        });

        findViewById(R.id.btnDone).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the lower limit is checked here. The upper one is enforced on each tick, so
                // a result never holds more than maxCount paths.
                if (selectedPaths.size() < minCount) {
                    Toast.makeText(PickImageActivity.this, "Please select at least " + minCount + " video", Toast.LENGTH_SHORT).show();
                    return;
                }
                Intent intent = new Intent();
                // The result gets its own copy of the selection in tick order, e.g. ticking rows
                // 3, 0 and 5 returns their paths in that order.
                intent.putStringArrayListExtra(KEY_DATA_RESULT, new ArrayList<>(selectedPaths));
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Both lists are cleared and refilled together, so index i in videoNames always names the file
     * at index i in videoPaths.
     */
    private void loadVideoList() {
        videoNames.clear();
        videoPaths.clear();
        String[] proj = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME, MediaStore.Video.Media.DATA};

        // There is no selection and no sort order, so rows appear in whatever order the provider
        // returns them.
        Cursor videoCursor = getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, proj, null, null, null);

        // A null cursor or one with no rows leaves both lists empty, and the screen shows an empty
        // list.
        if (videoCursor != null && videoCursor.moveToFirst()) {
            do {
                videoPaths.add(videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DATA)));
                videoNames.add(videoCursor.getString(videoCursor.getColumnIndexOrThrow(MediaStore.Video.Media.DISPLAY_NAME)));
            } while (videoCursor.moveToNext());
        }
        if (videoCursor != null) {
            videoCursor.close();
        }
    }

    /**
     * Rows are matched to the selection by path, so unticking removes the entry wherever it sits
     * in tick order.
     */
    private void toggleVideo(int position) {
        String path = videoPaths.get(position);
        if (selectedPaths.contains(path)) {
            selectedPaths.remove(path);
        } else {
            // The limit applies only to adding, so unticking always works. With maxCount 10 and
            // ten ticked, an eleventh tap shows the toast and changes nothing.
            if (selectedPaths.size() >= maxCount) {
                Toast.makeText(this, "You can select up to " + maxCount + " videos", Toast.LENGTH_SHORT).show();
                return;
            }
            selectedPaths.add(path);
        }
        // A redraw is needed because each row's check mark is read from selectedPaths at bind
        // time.
        videoAdapter.notifyDataSetChanged();
    }

    private class VideoListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return videoPaths.size();
        }

        @Override
        public Object getItem(int position) {
            return videoPaths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(PickImageActivity.this).inflate(R.layout.pick_video_item, parent, false);
            }
            CheckedTextView nameView = (CheckedTextView) convertView.findViewById(R.id.txtVideoName);
            nameView.setText(videoNames.get(position));
            // The checked state is set on every bind, so a recycled row never keeps the tick of
            // the row it showed before.
            nameView.setChecked(selectedPaths.contains(videoPaths.get(position)));
            return convertView;
        }
    }
}
