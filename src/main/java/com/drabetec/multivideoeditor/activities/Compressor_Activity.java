/*
 * Builds one page per path in AppSettings.videoPaths so each video can be previewed, trimmed with
 * a range bar and given a mode number from a segmented control. onCreate creates the static clips
 * list, loads the Engine, sizes every per-page array to the path count and calls addPage for
 * indexes 0 upward, so clips.get(i) is always the clip of page i. One shared Runnable polls the
 * video at currentIndex each second to move its progress bar and to pause and rewind it at the
 * chosen end. Starting a video pauses all the others. The done menu item opens VideoMakingProcess
 * and finishes this screen.
 */
package com.drabetec.multivideoeditor.activities;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.VideoView;

import co.ceryle.segmentedbutton.SegmentedButtonGroup;

import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarChangeListener;
import com.crystal.crystalrangeseekbar.interfaces.OnRangeSeekbarFinalValueListener;
import com.crystal.crystalrangeseekbar.widgets.CrystalRangeSeekbar;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.facebook.ads.NativeAdView;
import com.drabetec.multivideoeditor.AppSettings;
import com.drabetec.multivideoeditor.R;
import com.drabetec.multivideoeditor.VideoMakingProcess;

import engine.Engine;
import engine.EngineCallback;
import exceptions.EngineException;
import model.VideoClip;
import util.TimeUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class Compressor_Activity extends AppCompatActivity {

	/**
	 * Every array below holds one entry per path, is sized in onCreate and is filled by addPage at
	 * the same index.
	 */
	TextView[] nameViews;

	VideoView[] videoViews;

	ImageView[] playButtons;

	SegmentedButtonGroup[] sizeButtons;

	SeekBar[] progressBars;

	/**
	 * Page polled by progressUpdater. addPage sets it to each new page in turn, so after onCreate
	 * it holds the last index until a play button changes it.
	 */
	public int currentIndex;

	/**
	 * Public and static, so it outlives this activity. It is created empty in onCreate, and
	 * addPage appends to it in index order.
	 */
	public static ArrayList<VideoClip> clips;

	CrystalRangeSeekbar[] rangeBars;

	TextView[] startLabels;

	TextView[] currentLabels;

	TextView[] endLabels;

	int count;

	View[] pageViews;

	LinearLayout container;

	/**
	 * Public static Engine from Engine.getInstance, loaded in onCreate with a callback that does
	 * nothing.
	 */
	public static Engine ffmpeg;

	/**
	 * Copies the position into the progress bar, then, only while the video plays, either stops it
	 * at the range end or posts itself again. A paused video ends the loop, so onPrepared and
	 * every play click post it anew.
	 */
	Runnable progressUpdater = new Runnable() {

		public void run() {
			if (progressBars[currentIndex] != null) {
				progressBars[currentIndex].setProgress(videoViews[currentIndex]
						.getCurrentPosition());// update progress according to
												// video progress
			}
			if (videoViews[currentIndex].isPlaying()) {
				// Compares whole seconds. With an end of 12500 ms, the video is paused and rewound
				// to the start once its position reads 12000 ms or more, even past the end second.
				if (videoViews[currentIndex].getCurrentPosition() / 1000 >= (int) clips
						.get(currentIndex).getEndMillis() / 1000) {
					// Pausing before the seek leaves the video waiting at the range start for the
					// next play click.
					setPlaying(false, currentIndex);
					videoViews[currentIndex].seekTo((int) clips
							.get(currentIndex).getStartMillis());
				} else {
					progressBars[currentIndex].postDelayed(this, 1000);
				}
			}// check every 1000ms
		}
	};

	// pause/start video
	private void setPlaying(boolean playing, int index) {
		// Starting walks every path index, so all players and buttons must already exist, which
		// holds once onCreate has added every page. Pausing touches only the given index.
		if (playing) {
			for (int i = 0; i < AppSettings.videoPaths.size(); i++) {// pause all players expect
												// current
												// one
				if (i == index) {
					videoViews[index].start();
					playButtons[index]
							.setImageResource(android.R.drawable.ic_media_pause);// replace
																					// icon
				} else {
					videoViews[i].pause();
					playButtons[i]
							.setImageResource(android.R.drawable.ic_media_play);// replace
																				// icon
				}
			}
		} else {
			videoViews[index].pause();
			playButtons[index]
					.setImageResource(android.R.drawable.ic_media_play);
		}
	}

	// add new page
	private void addPage(final int index) {
		// Inflated without attaching, so the page joins container only at the end, after its clip
		// is in clips.
		pageViews[index] = LayoutInflater.from(this).inflate(
				R.layout.compressor_add_page, container, false);
		nameViews[index] = (TextView) pageViews[index]
				.findViewById(R.id.txtName);
		videoViews[index] = (VideoView) pageViews[index]
				.findViewById(R.id.videoView);
		playButtons[index] = (ImageView) pageViews[index]
				.findViewById(R.id.imgPlay);
		sizeButtons[index] = (SegmentedButtonGroup) pageViews[index]
				.findViewById(R.id.segmentedButtonGroup);
		progressBars[index] = (SeekBar) pageViews[index]
				.findViewById(R.id.seekDistance);
		rangeBars[index] = (CrystalRangeSeekbar) pageViews[index]
				.findViewById(R.id.rangeSeekbar);
		startLabels[index] = (TextView) pageViews[index]
				.findViewById(R.id.txtStart);
		currentLabels[index] = (TextView) pageViews[index]
				.findViewById(R.id.txtCurrent);
		endLabels[index] = (TextView) pageViews[index]
				.findViewById(R.id.txtEnd);
		// Listeners below capture clip and write to it directly while reading through
		// clips.get(index); both are the same object once clips.add(clip) has run.
		final VideoClip clip = new VideoClip();

		currentIndex = index;
		// Seconds come from file metadata here; the millisecond duration is set later from the
		// prepared player.
		clip.setDurationSeconds(readDuration(index));
		// Keeps the text after the last '/', e.g. "dir/clip.mp4" gives "clip.mp4"; with no '/',
		// lastIndexOf is -1 and the whole path is kept.
		clip.setName(AppSettings.videoPaths.get(index).substring(AppSettings.videoPaths.get(index).lastIndexOf("/") + 1));
		clip.setUri(Uri.fromFile((new File(AppSettings.videoPaths.get(index)))));
		// Mode 1 matches the first segmented button, since its listener stores position + 1.
		clip.setMode(1);
		clip.setStartMillis(0.0F);
		// An end of 0 means no range has been chosen; onPrepared replaces it with the full
		// duration.
		clip.setEndMillis(0.0F);
		clip.setStartSeconds(0.0F);
		clip.setEndSeconds(0.0F);
		clip.setLengthSeconds(0.0F);
		nameViews[index].setText(clip.getName() + "");
		// Consuming every touch makes the bar display-only, so it cannot be dragged to seek.
		progressBars[index].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent m) {
				return true;
			}
		});
		videoViews[index].setVideoURI(clip.getUri());
		videoViews[index].requestFocus();
		videoViews[index].setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            
			// after video is ready to play
			@Override
			public void onPrepared(MediaPlayer player) {
				// This runs after addPage has returned, when clips already holds this clip at
				// index, so clips.get(index) is the same object as clip. The default range is the
				// whole video; preparing again, as on coming back, keeps the chosen range.
				long l = videoViews[index].getDuration();
				clip.setDurationMillis(videoViews[index].getDuration());
				if (clips.get(index).getEndMillis() == 0) {
					clip.setEndMillis(clips.get(index).getDurationMillis());
					endLabels[index].setText(AppSettings.formatDuration(l) + "");
					currentLabels[index].setText(AppSettings.formatDuration(l) + "");
				}
				progressBars[index].setMax(videoViews[index].getDuration());
				progressBars[index].postDelayed(progressUpdater, 1000);
			}
		});
		startLabels[index].setText("00:00");
		playButtons[index].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoViews[index].isPlaying()) {// playing, make it pause
					setPlaying(false, index);
				} else {
					setPlaying(true, index);// make it start
					// Rewinds to the range start when the position lies past the range end, so
					// playback stays inside the chosen range.
					if (videoViews[index].getCurrentPosition() > clips
							.get(index).getEndMillis()) {
						videoViews[index].seekTo((int) clips.get(index).getStartMillis());
					}
					// track progress of the video that is now playing
					currentIndex = index;
					progressBars[index].postDelayed(progressUpdater, 1000);
				}
			}
		});
		rangeBars[index]
				.setOnRangeSeekbarChangeListener(new OnRangeSeekbarChangeListener() {
					@Override
					public void valueChanged(Number minValue, Number maxValue) {

					}
				});
		rangeBars[index].setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
					@Override
					public void finalValue(Number minValue, Number maxValue) {
						// Range values are percentages of durationMillis, which onPrepared sets.
						// With 60000 ms and thumbs at 25 and 75, start is 15000 ms and end 45000
						// ms; the int cast drops fractions of a millisecond.
						clip.setStartMillis((int) (clips.get(index).getDurationMillis() * minValue.floatValue() / 100));
						videoViews[index].seekTo((int) clips.get(index).getStartMillis());
						clip.setEndMillis((int) (clips.get(index).getDurationMillis() * maxValue.floatValue() / 100));
						clip.setStartSeconds(clips.get(index).getStartMillis() / 1000.0f);
						clip.setEndSeconds(clips.get(index).getEndMillis() / 1000.0f);
						System.out.println("TIME" + clips.get(index).getStartMillis() / 1000.0f);
						// Selected length in seconds: (45000 - 15000) / 1000 gives 30.0.
						clip.setLengthSeconds((clips.get(index).getEndMillis() - clips.get(index)
								.getStartMillis()) / 1000.0f);
						startLabels[index].setText(TimeUtils.formatTime(clips.get(index).getStartMillis()) + "");
						endLabels[index].setText(TimeUtils.formatTime(clips.get(index).getEndMillis()) + "");
						// The middle label shows the length of the selection, not the playback
						// position.
						currentLabels[index].setText(TimeUtils.formatTime(clips.get(index).getEndMillis()
								- clips.get(index).getStartMillis()) + "");
					}

				});
		sizeButtons[index]
				.setOnClickedButtonPosition(new SegmentedButtonGroup.OnClickedButtonPosition() {
					@Override
					public void onClickedButtonPosition(int position) {
						// The first button gives mode 1, the second mode 2, and so on.
						clips.get(index).setMode(position + 1);
					}
				});
		// Appending lands at position index only because pages are added in order 0, 1, 2… to a
		// list that starts empty.
		clips.add(clip);
		container.addView(pageViews[index]);
	}

	private void loadNativeAd() {
		// Requests a native ad with the placement id from resources. Only onAdLoaded changes the
		// screen, rendering it into native_ad_container and showing that container; errors leave
		// the screen as it was.
		final NativeAd nativeAd = new NativeAd(this, getResources().getString(
				R.string.fb_native));
		nativeAd.setAdListener(new AdListener() {
			@Override
			public void onError(Ad ad, AdError adError) {
			}

			@Override
			public void onLoggingImpression(Ad ad) {
			}

			@Override
			public void onAdClicked(Ad ad) {

			}

			@Override
			public void onAdLoaded(Ad ad) {
				View mnativeAdView = NativeAdView.render(Compressor_Activity.this,
						nativeAd, NativeAdView.Type.HEIGHT_100);
				LinearLayout mnativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
				mnativeAdContainer.setVisibility(View.VISIBLE);
				mnativeAdContainer.addView(mnativeAdView);
			}

		});
		nativeAd.loadAd();
	}

	/**
	 * Returns the duration in seconds from file metadata, e.g. 12345 ms gives 12.345. Returns 0
	 * for a null path or a duration that cannot be parsed, since Long.parseLong throws
	 * NumberFormatException, an IllegalArgumentException. Any other RuntimeException retries once
	 * with the header-map overload, and returns 0 if that fails too. The retriever is released.
	 */
	public float readDuration(int index) {
		float duration = 0;
		try {
			if (AppSettings.videoPaths.get(index) != null) {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(String.valueOf(AppSettings.videoPaths.get(index)));

				String time = retriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				// Released before parsing, so an unparseable duration string does not leave this
				// retriever open.
				retriever.release();
				long timeInmillisec = Long.parseLong(time);
				duration = timeInmillisec / 1000f;
			}
		} catch (IllegalArgumentException | NullPointerException | IOException e) {
		} catch (RuntimeException ex) {// runtime exception
			try {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(String.valueOf(AppSettings.videoPaths.get(index)),
						new HashMap<String, String>());

				String time = retriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				retriever.release();
				long timeInmillisec = Long.parseLong(time);
				duration = timeInmillisec / 1000f;
			} catch (RuntimeException | IOException e) {
			}
		}
		return duration;

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.compressor_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
			// Must exist before addPage runs, since addPage and every listener use it.
			clips = new ArrayList<VideoClip>();
			ffmpeg = Engine.getInstance(this);
			// Load failure is swallowed and the callback is empty, so this screen never checks
			// whether the engine is ready.
			try {
				ffmpeg.load(new EngineCallback() {
					@Override
					public void onFinish() {
					}

					@Override
					public void onStart() {
					}

					@Override
					public void onFailure() {
					}

					@Override
					public void onSuccess() {
					}
				});
			} catch (EngineException e) {

			}
			// Arrays are sized before the loop because addPage writes into each one at its index.
			count = AppSettings.videoPaths.size();
			nameViews = new TextView[count];
			videoViews = new VideoView[count];
			playButtons = new ImageView[count];
			sizeButtons = new SegmentedButtonGroup[count];
			progressBars = new SeekBar[count];
			rangeBars = new CrystalRangeSeekbar[count];
			startLabels = new TextView[count];
			currentLabels = new TextView[count];
			endLabels = new TextView[count];
			pageViews = new View[count];
			container = (LinearLayout) findViewById(R.id.linearmain);
			for (int i = 0; i < AppSettings.videoPaths.size(); i++) {
				addPage(i);
			}
			loadNativeAd();
		
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_done, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == android.R.id.home) {
			finish();
			return true;
		} else if (id == R.id.menu_videodone) {
			// CLEAR_TOP brings an existing VideoMakingProcess to the front and drops any screens
			// above it; clips stays filled afterwards because it is static and nothing here clears
			// it.
			Intent myIntent = new Intent(Compressor_Activity.this,
					VideoMakingProcess.class);
			myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
					| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(myIntent);
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
