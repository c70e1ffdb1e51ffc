/*
 * Shows one video's link in an in-app WebView, with a smart banner ad and an interstitial ad.
 * onCreate builds the banner, reads the Video passed in the intent, and ties the progress bar to
 * page loading. It then starts loading both the page and the interstitial. The banner's ad unit id
 * comes from shared preferences when one is stored, otherwise from a string resource. Leaving by
 * back or by the up button shows the interstitial only if it has finished loading.
 */
package mobi.brinerix.celebritymobile.activities;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import mobi.brinerix.celebritymobile.R;
import mobi.brinerix.celebritymobile.model.Video;

public class VideosDetail extends AppCompatActivity {

	/**
	 * Created and loaded in onCreate. The back and up handlers show it only when isLoaded()
	 * reports true, so a slow or failed load just lets the screen close without an ad.
	 */
	InterstitialAd mInterstitialAd;
	/**
	 * The same file and key names appear in VideosListFragment, so both screens read the same
	 * stored banner id.
	 */
	public static final String SHARED_PREFERENCES = "GlobalAppSharedPreferences";
	public static final String AD_MOB_KEY_FROM_WEB = "AdMobKeyFromWeb";


	private Video video;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_videos_detail);

		AdView av = new AdView(this);

		SharedPreferences sharedPreferences = getSharedPreferences(
				SHARED_PREFERENCES, MODE_PRIVATE);
		// The empty default means no id is stored, which selects the bundled resource id below.
		String bannerId = sharedPreferences.getString(AD_MOB_KEY_FROM_WEB, "");

		av.setAdSize(AdSize.SMART_BANNER);
		if (!bannerId.isEmpty()) {
			av.setAdUnitId(bannerId);
		} else {
			av.setAdUnitId(getResources().getString(R.string.banner_admob));
		}

		LinearLayout ll = (LinearLayout) findViewById(R.id.adView);
		ll.addView(av);

		AdRequest ar = new AdRequest.Builder().build();
		av.loadAd(ar);

		video = (Video) getIntent().getSerializableExtra(
				"com.celebritymobile.model.Video");

		final ProgressBar pbar;

		pbar = (ProgressBar) findViewById(R.id.pB1);
		pbar.getProgressDrawable()
				.setColorFilter(
						getResources()
								.getColor(
										R.color.blue_progress),
						PorterDuff.Mode.SRC_IN);

		mWebview = (WebView) findViewById(R.id.newWebView);

		// Kept for the Toast inside the anonymous client, where this refers to the client rather
		// than the activity.
		final Activity activity = this;

		mWebview.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				view.clearCache(true);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true marks every link as handled, so taps inside the page load nothing
				// and only the page from loadUrl is shown.
				return true;
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Toast.makeText(activity,
						getResources().getString(R.string.load_page_error)
								+ ": " + description, Toast.LENGTH_SHORT).show();
			}
		});

		mWebview.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {

				// Makes the bar visible again when a later load starts after an earlier one
				// reached 100 and hid it; e.g. 100 hides it, then 30 shows it and sets 30.
				if (progress < 100 && pbar.getVisibility() == ProgressBar.GONE) {
					pbar.setVisibility(ProgressBar.VISIBLE);
				}

				pbar.setProgress(progress);
				if (progress == 100) {
					pbar.setVisibility(ProgressBar.GONE);
				}
			}
		});

		mWebview.getSettings().setBuiltInZoomControls(true);
		mWebview.getSettings().setJavaScriptEnabled(true);
		// The Video's link is loaded as the page URL as is; if the extra is missing, video is null
		// and this call fails.
		mWebview.loadUrl(video.getIdLink());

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

	private WebView mWebview;

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_videos_detail, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// The up button destroys the page and finishes the activity, then shows the interstitial
		// when one is loaded.
		if (id == android.R.id.home) {
			mWebview.destroy();

			finish();
			if (mInterstitialAd.isLoaded()) {
				mInterstitialAd.show();
			}
			return true;
		}
		
		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onDestroy() {
		// Destroyed only with the activity, so the page is still there after a pause.
		mWebview.destroy();
		super.onDestroy();
	}

	@Override
	public void onBackPressed (){
		if (mInterstitialAd.isLoaded()) {
			mInterstitialAd.show();
		}
		super.onBackPressed();
	}
}
