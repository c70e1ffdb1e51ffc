/*
 * Displays the classification page in a WebView, with a progress bar and an ad banner above it.
 * The page URL was stored in shared preferences by the application at start. The ad unit key also
 * comes from preferences, with the bundled banner key as fallback. Without an active network, only
 * a toast is shown and the WebView is never set up or loaded. The options menu opens the info
 * screen or SignupActivity, and tells SignupActivity whether an email is already stored.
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

public class ClassificationFragment extends Fragment {
    public static final String SHARED_PREFERENCES = "GlobalAppSharedPreferences";
    /**
     * The same key the application writes at start. Its value is "" when the remote configuration
     * gave no URL.
     */
    public static final String PREFERENCE_CLASSIFICATION_URL = "classificationUrl";
    public static final String PREFERENCE_USER_EMAIL = "user.email";
    public static final String AD_MOB_KEY_FROM_WEB = "AdMobKeyFromWeb";
    private WebView mWebview;

    public ClassificationFragment(){ }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_classification, container, false);
        setHasOptionsMenu(true);
        //Anúncios
        AdView mAdView = new AdView(getActivity());
        SharedPreferences sharedPreferences = getActivity().getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
        String adMobKeyFromWeb = sharedPreferences.getString(AD_MOB_KEY_FROM_WEB, "");
        mAdView.setAdSize(AdSize.SMART_BANNER);
        // An empty stored key means no remote ad key arrived. The banner then uses the key from
        // resources.
        if (!adMobKeyFromWeb.isEmpty()) {
            mAdView.setAdUnitId(adMobKeyFromWeb);
        } else {
            mAdView.setAdUnitId(getResources().getString(R.string.banner_admob));
        }
        //Adicionando anúncio no rootview
        LinearLayout layout = (LinearLayout) rootView.findViewById(R.id.adView);
        layout.addView(mAdView);


        // A default request, built with no extra targeting, is enough to fetch a banner for the
        // chosen ad unit.
        AdRequest adRequest = new AdRequest.Builder()
                .build();

        //Solicita um novo anúncio
        mAdView.loadAd(adRequest);


        // The whole WebView setup depends on a network being present. Offline, mWebview stays null
        // for the life of this view.
        if (isOnline(getActivity())) {
            final ProgressBar progressBar = (ProgressBar) rootView.findViewById(R.id.pB1);
            progressBar.getProgressDrawable().setColorFilter(
                    getResources().getColor(R.color.blue_progress), PorterDuff.Mode.SRC_IN);
            SharedPreferences sharedPrefences = getActivity().getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
            // Read at view creation, so a URL updated at the next application start is picked up
            // when the fragment is recreated.
            String classificationUrl = sharedPrefences.getString(PREFERENCE_CLASSIFICATION_URL, "");

            //Obtendo referência da webview
            mWebview = (WebView) rootView.findViewById(R.id.classificationWebView);
            //Desabilitar a navegação por cliques dentro da página
            mWebview.setWebViewClient(new WebViewClient() {

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);

                    view.clearCache(true);

                }

                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    // Retorna verdadeiro para este evento
                    return true;
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.load_page_error) + ": " + description, Toast.LENGTH_SHORT).show();
                }
            });

            //Essa barra acompanha o carregamento da página de classificação
            mWebview.setWebChromeClient(new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int progress) {
                        // The bar is shown again whenever a new load reports under 100 while
                        // hidden. For example, 40 shows it at 40 percent, and 100 hides it.
                        if (progress < 100 && progressBar.getVisibility() == ProgressBar.GONE) {
                            progressBar.setVisibility(ProgressBar.VISIBLE);
                        }
                        progressBar.setProgress(progress);
                        if (progress == 100) {
                            progressBar.setVisibility(ProgressBar.GONE);
                        }
                    }
                });

            //Habilitar opções de zoom dentro do web view
            mWebview.getSettings().setBuiltInZoomControls(true);
            //Enable o javascript engine
            mWebview.getSettings().setJavaScriptEnabled(true);

            mWebview.loadUrl(classificationUrl);
        }
        else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }

        return rootView;
    }

    public boolean isOnline(Activity activity) {
        ConnectivityManager cm =
                (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);

        // No active network, or one that is neither connected nor connecting, counts as offline.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        if (id == R.id.action_atualizar) {
            return true;
        } else if (id == R.id.action_info) {
            // The info screen is opened, and then the item is still passed to the superclass,
            // because this branch does not return.
            Intent intent = new Intent(getActivity(), InfoActivity.class);
            startActivity(intent);
        } else if (id == R.id.action_update_user) {
            SharedPreferences sharedPrefences = getActivity().getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
            String currentEmail = sharedPrefences.getString(PREFERENCE_USER_EMAIL, "");

            Intent intent = new Intent(getActivity(), SignupActivity.class);
            // The extra is true only when an email is already stored. For example, an empty stored
            // email sends false.
            if (!currentEmail.isEmpty())
                intent.putExtra("com.celebritymobile.User.email", true);
            else
                intent.putExtra("com.celebritymobile.User.email", false);

            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

}
