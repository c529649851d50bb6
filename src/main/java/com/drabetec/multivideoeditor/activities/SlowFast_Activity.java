/*
 * Shows one page per path in AppSettings.videoPaths, where each video can be played, trimmed with
 * a range bar and given a speed mode from one of two segmented groups. Two buttons switch each
 * page between a fast panel and a slow panel; the fast group stores modes from 1 upward and the
 * slow group from 6 upward, and the last group clicked wins. onCreate creates the static clips
 * list, loads the Engine, sizes every per-page array and adds pages in index order, so
 * clips.get(i) matches page i. A single Runnable polls the video at currentIndex once a second to
 * update its progress bar and stop it at the range end.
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
import android.widget.Button;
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

public class SlowFast_Activity extends AppCompatActivity {

	/**
	 * Every array below holds one entry per path, is sized in onCreate and is filled by addPage
	 * under the same index.
	 */
	TextView[] nameViews;

	VideoView[] videoViews;

	ImageView[] playButtons;

	/**
	 * Both groups write the same mode field, so a click in one group overrides any earlier choice
	 * made in the other.
	 */
	SegmentedButtonGroup[] fastSpeedButtons, slowSpeedButtons;

	SeekBar[] progressBars;

	/**
	 * Public and static, so it survives this activity. It is rebuilt empty in each onCreate, and
	 * element i is the clip of page i.
	 */
	public static ArrayList<VideoClip> clips;

	CrystalRangeSeekbar[] rangeBars;

	TextView[] startLabels;

	TextView[] currentLabels;

	TextView[] endLabels;

	int count;

	View[] pageViews;

	Button[] fastButtons, slowButtons;

	/**
	 * Page whose video progressUpdater polls. It ends onCreate at the last page and changes when a
	 * play button is clicked.
	 */
	public int currentIndex;

	LinearLayout[] fastPanels, slowPanels;

	LinearLayout container;

	/**
	 * Public static Engine from Engine.getInstance, loaded in onCreate with empty callbacks.
	 */
	public static Engine ffmpeg;

	/**
	 * Sets the progress bar from the position and, only while playing, pauses at the range end or
	 * posts itself again one second later. Once the video is paused no new post is made, so play
	 * clicks and onPrepared restart the loop.
	 */
	Runnable progressUpdater = new Runnable() {
		public void run() {
			if (progressBars[currentIndex] != null) {
				progressBars[currentIndex].setProgress(videoViews[currentIndex]
						.getCurrentPosition());
			}

			if (videoViews[currentIndex].isPlaying()) {
				// Whole-second comparison: an end of 45000 ms pauses and rewinds the video once
				// its position is 45000 ms or more, even when a poll skips the end second.
				if (videoViews[currentIndex].getCurrentPosition() / 1000 >= (int) clips
						.get(currentIndex).getEndMillis() / 1000) {
					// Pausing first keeps the video still at the range start after the seek.
					setPlaying(false, currentIndex);
					videoViews[currentIndex].seekTo((int) clips
							.get(currentIndex).getStartMillis());
				} else {
					progressBars[currentIndex].postDelayed(this, 1000);
				}
			}// check every second
		}
	};

	// pause/start video
	private void setPlaying(boolean playing, int index) {
		// Starting pauses every other page and resets its icon, so the arrays must be full, as
		// they are after onCreate. Pausing affects only the given page.
		if (playing) {
			for (int i = 0; i < AppSettings.videoPaths.size(); i++) {
				if (i == index) {
					videoViews[index].start();
					playButtons[index]
							.setImageResource(android.R.drawable.ic_media_pause);
				} else {
					videoViews[i].pause();
					playButtons[i]
							.setImageResource(android.R.drawable.ic_media_play);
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
		// Inflated without attaching; container.addView runs last, after the clip is added to
		// clips.
		pageViews[index] = LayoutInflater.from(this).inflate(
				R.layout.slowfast_add_page, container, false);
		nameViews[index] = (TextView) pageViews[index]
				.findViewById(R.id.txtName);
		videoViews[index] = (VideoView) pageViews[index]
				.findViewById(R.id.videoView);
		playButtons[index] = (ImageView) pageViews[index]
				.findViewById(R.id.imgPlay);
		fastSpeedButtons[index] = (SegmentedButtonGroup) pageViews[index]
				.findViewById(R.id.segmentedButtonGroup);
		slowSpeedButtons[index] = (SegmentedButtonGroup) pageViews[index]
				.findViewById(R.id.segmentedButtonGroup1);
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
		fastButtons[index] = (Button) pageViews[index]
				.findViewById(R.id.btnFast);
		slowButtons[index] = (Button) pageViews[index]
				.findViewById(R.id.btnSlow);
		fastPanels[index] = (LinearLayout) pageViews[index]
				.findViewById(R.id.lay1);
		slowPanels[index] = (LinearLayout) pageViews[index]
				.findViewById(R.id.lay2);
		// Captured by the listeners, which write to it directly and read back through
		// clips.get(index), the same object once clips.add(clip) has run.
		final VideoClip clip = new VideoClip();

		currentIndex = index;
		// Metadata seconds; the millisecond duration comes later from onPrepared.
		clip.setDurationSeconds(readDuration(index));
		// Text after the last '/', e.g. "dir/run.mp4" gives "run.mp4"; a path without '/' is kept
		// whole because lastIndexOf returns -1.
		clip.setName(AppSettings.videoPaths.get(index).substring(AppSettings.videoPaths.get(index).lastIndexOf("/") + 1));
		clip.setUri(Uri.fromFile((new File(AppSettings.videoPaths.get(index)))));
		// Mode 1 is the first fast-group button, since that group stores position + 1.
		clip.setMode(1);
		clip.setStartMillis(0.0F);
		// An end of 0 tells onPrepared to set the end to the full duration.
		clip.setEndMillis(0.0F);
		clip.setStartSeconds(0.0F);
		clip.setEndSeconds(0.0F);
		clip.setLengthSeconds(0.0F);
		nameViews[index].setText(clip.getName() + "");
		// Every touch is consumed, so the bar shows progress but cannot be dragged.
		progressBars[index].setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent m) {
				return true;
			}
		});
		videoViews[index].setVideoURI(clip.getUri());
		videoViews[index].requestFocus();
		videoViews[index]
				.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
					@Override
					public void onPrepared(MediaPlayer player) {
						// This runs after addPage has added clip at position index, so
						// clips.get(index) is clip. The end defaults to the full duration in ms;
						// preparing again, as on coming back, keeps the chosen range.
						long l = videoViews[index].getDuration();

						clip.setDurationMillis(videoViews[index].getDuration());
						if (clips.get(index).getEndMillis() == 0) {
							clip.setEndMillis(clips.get(index).getDurationMillis());
							endLabels[index].setText(AppSettings.formatDuration(l) + "");
							currentLabels[index].setText(AppSettings.formatDuration(l) + "");
						}
						progressBars[index].setMax(videoViews[index]
								.getDuration());
						progressBars[index].postDelayed(progressUpdater, 1000);

					}
				});
		startLabels[index].setText("00:00");
		playButtons[index].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (videoViews[index].isPlaying()) {
					setPlaying(false, index);
				} else {
					setPlaying(true, index);
					// A position beyond the range end sends the video back to the range start
					// before playback continues.
					if (videoViews[index].getCurrentPosition() > clips
							.get(index).getEndMillis())
						videoViews[index].seekTo((int) clips.get(index).getStartMillis());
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
		rangeBars[index]
				.setOnRangeSeekbarFinalValueListener(new OnRangeSeekbarFinalValueListener() {
					@Override
					public void finalValue(Number minValue, Number maxValue) {
						// Thumb values are percentages of durationMillis set in onPrepared. For
						// 80000 ms with thumbs at 10 and 50, start becomes 8000 ms and end 40000
						// ms; the int cast truncates.
						clip.setStartMillis((int) (clips.get(index).getDurationMillis() * minValue.floatValue() / 100));
						videoViews[index].seekTo((int) clips.get(index).getStartMillis());
						clip.setEndMillis((int) (clips.get(index).getDurationMillis() * maxValue.floatValue() / 100));
						clip.setStartSeconds(clips.get(index).getStartMillis() / 1000.0f);
						clip.setEndSeconds(clips.get(index).getEndMillis() / 1000.0f);
						System.out.println("TIME"
								+ (clips.get(index).getStartMillis() / 1000.0f));
						// Length in seconds, e.g. (40000 - 8000) / 1000 gives 32.0.
						clip.setLengthSeconds((clips.get(index).getEndMillis() - clips.get(index)
								.getStartMillis()) / 1000.0f);
						startLabels[index].setText(TimeUtils.formatTime((clips.get(index)
								.getStartMillis())) + "");
						endLabels[index].setText(TimeUtils.formatTime((clips.get(index)
								.getEndMillis())) + "");
						// The middle label shows the selected length, not the current position.
						currentLabels[index].setText(TimeUtils
								.formatTime((clips.get(index).getEndMillis() - clips.get(index)
										.getStartMillis())) + "");
					}

				});
		fastSpeedButtons[index]
				.setOnClickedButtonPosition(new SegmentedButtonGroup.OnClickedButtonPosition() {
					@Override
					public void onClickedButtonPosition(int position) {
						// First fast button gives mode 1, the second 2, and so on.
						clips.get(index).setMode(position + 1);
					}
				});

		slowSpeedButtons[index]
				.setOnClickedButtonPosition(new SegmentedButtonGroup.OnClickedButtonPosition() {
					@Override
					public void onClickedButtonPosition(int position) {
						// First slow button gives mode 6, the second 7; the offset keeps slow
						// modes apart from fast modes as long as the fast group has at most five
						// buttons.
						clips.get(index).setMode(position + 6);
					}
				});
		// Highlights Fast, shows the fast panel and hides the slow one. The stored mode is not
		// changed until a button in a group is clicked.
		fastButtons[index].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fastButtons[index].setBackgroundColor(getResources().getColor(
						R.color.indigo));
				slowButtons[index].setBackgroundColor(getResources().getColor(
						R.color.appColor));
				fastPanels[index].setVisibility(View.VISIBLE);
				slowPanels[index].setVisibility(View.GONE);
			}
		});
		// Mirror of the fast button: highlights Slow and shows only the slow panel, again leaving
		// the mode as it was.
		slowButtons[index].setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				fastButtons[index].setBackgroundColor(getResources().getColor(
						R.color.appColor));
				slowButtons[index].setBackgroundColor(getResources().getColor(
						R.color.indigo));
				fastPanels[index].setVisibility(View.GONE);
				slowPanels[index].setVisibility(View.VISIBLE);
			}
		});
		// Lands at position index only because pages are appended in order 0, 1, 2… to a list that
		// starts empty.
		clips.add(clip);
		container.addView(pageViews[index]);
	}

	private void loadNativeAd() {

		// Requests a native ad by the placement id from resources. Only a successful load renders
		// it into native_ad_container and makes that container visible; the other callbacks do
		// nothing.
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
				View mnativeAdView = NativeAdView.render(SlowFast_Activity.this,
						nativeAd, NativeAdView.Type.HEIGHT_100);
				LinearLayout mnativeAdContainer = (LinearLayout) findViewById(R.id.native_ad_container);
				mnativeAdContainer.setVisibility(View.VISIBLE);
				mnativeAdContainer.addView(mnativeAdView);

			}

		});
		nativeAd.loadAd();
	}

	/**
	 * Returns seconds from file metadata, e.g. 9500 ms gives 9.5. Returns 0 for a null path or an
	 * unparseable duration. Other RuntimeExceptions retry once with the header-map overload, and a
	 * second failure returns 0 too. The retriever is released.
	 */
	public float readDuration(int index) {
		float duration = 0;
		try {
			if (AppSettings.videoPaths.get(index) != null) {
				MediaMetadataRetriever retriever = new MediaMetadataRetriever();
				retriever.setDataSource(String.valueOf(AppSettings.videoPaths.get(index)));
				String time = retriever
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
				// Released before parsing, so a bad duration string still frees this retriever.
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
		setContentView(R.layout.slowfast_activity);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
			// Created before addPage, which appends to it, and before any listener reads it.
			clips = new ArrayList<VideoClip>();
			ffmpeg = Engine.getInstance(this);
			// Failure is ignored and every callback is empty, so engine readiness is not checked
			// on this screen.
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
			// All arrays are sized to the path count first, because addPage writes each one at its
			// index.
			count = AppSettings.videoPaths.size();
			nameViews = new TextView[count];
			videoViews = new VideoView[count];
			playButtons = new ImageView[count];
			fastSpeedButtons = new SegmentedButtonGroup[count];
			slowSpeedButtons = new SegmentedButtonGroup[count];
			progressBars = new SeekBar[count];
			rangeBars = new CrystalRangeSeekbar[count];
			startLabels = new TextView[count];
			currentLabels = new TextView[count];
			endLabels = new TextView[count];
			pageViews = new View[count];
			fastPanels = new LinearLayout[count];
			slowPanels = new LinearLayout[count];
			fastButtons = new Button[count];
			slowButtons = new Button[count];
			container = (LinearLayout) findViewById(R.id.linearmain);
			// Pages are added in index order, which keeps clips aligned with the arrays.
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
			// CLEAR_TOP brings an existing VideoMakingProcess forward and removes screens above
			// it; clips keeps the chosen ranges and modes because it is static and is not cleared
			// here.
			Intent myIntent = new Intent(SlowFast_Activity.this,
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
