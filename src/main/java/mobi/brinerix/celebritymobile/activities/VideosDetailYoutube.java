/*
 * Plays a video in the YouTube player view and loads an interstitial ad that is shown on back if
 * it is ready. onCreate reads the Video extra and initializes the player with this activity as
 * listener, and success cues the video. A recoverable failure opens an error dialog whose result
 * comes back through onActivityResult, which initializes the player again.
 */
package mobi.brinerix.celebritymobile.activities;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;

import mobi.brinerix.celebritymobile.R;
import mobi.brinerix.celebritymobile.model.Video;

public class VideosDetailYoutube extends YouTubeBaseActivity implements
		YouTubePlayer.OnInitializedListener {
	InterstitialAd mInterstitialAd;

	public static final String YOUTUBE_API_KEY = "YOUR_YOUTUBE_API_KEY";

	/**
	 * Links the error dialog shown on init failure to the retry in onActivityResult.
	 */
	private static final int RECOVERY_DIALOG_REQUEST = 1;

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider,
			YouTubeInitializationResult result) {
		if (result.isUserRecoverableError()) {
			result.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
		} else {
			// Errors the user cannot recover from only show a toast that the player is unavailable.
			Toast.makeText(this, getResources().getString(R.string.error_youtube), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result code for this request triggers a retry; other request codes are ignored here.
		if (requestCode == RECOVERY_DIALOG_REQUEST) {
			// Retry initialization once the recovery dialog returns
			getYouTubePlayerProvider().initialize(YOUTUBE_API_KEY, this);
		}
	}

	private Video video;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videos_detail_youtube);
		video = (Video) getIntent().getSerializableExtra(
				"com.celebritymobile.model.Video");

		YouTubePlayerView youTubeView = (YouTubePlayerView) findViewById(R.id.youtube_view);
		// video must be set before this call, since onInitializationSuccess reads it.
		youTubeView.initialize(YOUTUBE_API_KEY, this);

		// ===================================================
		// Interstitial Video

		// Create the interstitial.
		mInterstitialAd = new InterstitialAd(this);
		mInterstitialAd.setAdUnitId(getResources().getString(
				R.string.banner_admob_inter_videos));

		// Begin loading your interstitial.
		requestNewInterstitial();

	}

	private void requestNewInterstitial() {
		AdRequest adRequest = new AdRequest.Builder()
				.build();
		mInterstitialAd.loadAd(adRequest);
	}

	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider,
			YouTubePlayer player, boolean wasRestored) {
		if (!wasRestored) {
			// Cues the video without playing it, using the link minus the exact watch-page prefix
			// as the id, so that prefix followed by abc gives abc; a link in any other form is
			// passed unchanged.
			player.cueVideo(video.getIdLink().replace(
					"http://www.youtube.com/watch?v=", ""));
		}
	}

	/**
	 * The view itself acts as the provider, so the retry reinitializes the same player.
	 */
	protected YouTubePlayer.Provider getYouTubePlayerProvider() {
		return (YouTubePlayerView) findViewById(R.id.youtube_view);
	}

	@Override
	public void onBackPressed() {
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
		super.onBackPressed();
	}

}
