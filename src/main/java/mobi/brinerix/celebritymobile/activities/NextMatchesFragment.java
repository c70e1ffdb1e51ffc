/*
 * Shows an external page inside a WebView under a banner ad, with a progress bar tracking the
 * load; the page URL comes from shared preferences. The page loads only when isOnline reports a
 * network; otherwise a toast is shown and the WebView stays unloaded. The options menu opens the
 * info or signup screen, and the refresh item only consumes the tap.
 */
package mobi.brinerix.celebritymobile.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import mobi.brinerix.celebritymobile.R;

public class NextMatchesFragment extends Fragment {

	public static final String SHARED_PREFERENCES = "GlobalAppSharedPreferences";

	public static final String PREFERENCE_USER_EMAIL = "user.email";
	/**
	 * Key of the page URL; when it is unset, the WebView is asked to load an empty string.
	 */
	public static final String PREFERENCE_NEXTMATCHES_URL = "nextMatchesUrl";
	public static final String AD_MOB_KEY_FROM_WEB = "AdMobKeyFromWeb";

	private WebView mWebview;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.fragment_next_matches,
				container, false);
		setHasOptionsMenu(true);

		AdView adView = new AdView(getActivity());

		SharedPreferences pref = getActivity().getSharedPreferences(
				SHARED_PREFERENCES, Context.MODE_PRIVATE);

		String admobKey = pref.getString(AD_MOB_KEY_FROM_WEB, "");

		adView.setAdSize(AdSize.SMART_BANNER);
		// A saved AdMob key overrides the banner unit id from resources; an empty string means
		// none was saved.
		if (!admobKey.isEmpty()) {
			adView.setAdUnitId(admobKey);
		} else {
			adView.setAdUnitId(getResources().getString(R.string.banner_admob));
		}
		LinearLayout adContainer = (LinearLayout) rootView
				.findViewById(R.id.adView);
		adContainer.addView(adView);
		AdRequest adRequest = new AdRequest.Builder().build();
		adView.loadAd(adRequest);

		if (isOnline(getActivity())) {
			final ProgressBar pbar = (ProgressBar) rootView
					.findViewById(R.id.pB1);
			// Tints the progress drawable in the app's blue.
			pbar.getProgressDrawable().setColorFilter(
					getResources().getColor(R.color.blue_progress),
					PorterDuff.Mode.SRC_IN);

			pref = getActivity().getSharedPreferences(SHARED_PREFERENCES,
					Context.MODE_PRIVATE);
			String nextmatchUrl = pref.getString(PREFERENCE_NEXTMATCHES_URL, "");

			mWebview = (WebView) rootView.findViewById(R.id.nextmatchesWebView);
			mWebview.setWebViewClient(new WebViewClient() {
				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
					// Clearing the cache after each finished page makes the next load fetch the
					// page again rather than reuse cached content.
					view.clearCache(true);
				}

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true cancels every navigation the page starts, so tapping a link
					// keeps the current page and opens nothing.
					return true;
				}

				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					// Reports a failed load with the WebView's error description appended.
					Toast.makeText(
							getActivity(),
							getResources().getString(R.string.load_page_error)
									+ ": " + description, Toast.LENGTH_SHORT)
							.show();
				}
			});
			mWebview.setWebChromeClient(new WebChromeClient() {
				public void onProgressChanged(WebView view, int progress) {
					// The bar is shown again whenever a load reports below 100, and hidden once
					// progress reaches 100.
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
			mWebview.loadUrl(nextmatchUrl);
		} else {
			Toast.makeText(getActivity(),
					getResources().getString(R.string.no_internet),
					Toast.LENGTH_SHORT).show();
		}

		return rootView;

	}

	/**
	 * Returns true only when an active network exists and is connected or connecting;
	 * getActiveNetworkInfo returns null when no network is active.
	 */
	public boolean isOnline(Activity activity) {
		ConnectivityManager cm = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		return (netInfo != null && netInfo.isConnectedOrConnecting());
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();

		if (id == R.id.action_atualizar) {
			// Refresh is consumed without reloading the page.
			return true;
		} else if (id == R.id.action_info) {
			startActivity(new Intent(getActivity(), InfoActivity.class));
		} else if (id == R.id.action_update_user) {
			SharedPreferences pref = getActivity().getSharedPreferences(
					SHARED_PREFERENCES, Context.MODE_PRIVATE);
			String atualEmail = pref.getString(PREFERENCE_USER_EMAIL, "");
			Intent i = new Intent(getActivity(), SignupActivity.class);
			// The boolean extra tells SignupActivity whether an email is already saved.
			if (!atualEmail.isEmpty()) {
				i.putExtra("com.celebritymobile.User.email", true);
			} else {
				i.putExtra("com.celebritymobile.User.email", false);
			}
			startActivity(i);
		}

		return super.onOptionsItemSelected(item);
	}
}
