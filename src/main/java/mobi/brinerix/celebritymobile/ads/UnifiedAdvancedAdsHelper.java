package mobi.brinerix.celebritymobile.ads;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import java.util.Stack;

import mobi.brinerix.celebritymobile.R;

/**
 * Keeps a stack of loaded native ads for the list rows that show one.
 */
public class UnifiedAdvancedAdsHelper {
    public static final int ADS_PER_REQUEST = 5;

    public static Stack<UnifiedNativeAd> adsStack = new Stack<UnifiedNativeAd>();

    /**
     * Asks for native ads; each ad delivered is pushed on adsStack.
     */
    public static void loadAds(Context context) {
        AdLoader adLoader = new AdLoader.Builder(context, context.getResources().getString(R.string.native_admob))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        adsStack.push(ad);
                    }
                })
                .build();
        adLoader.loadAds(new AdRequest.Builder().build(), ADS_PER_REQUEST);
    }

    /**
     * Shows the ad's headline in the placeholder.
     */
    public static void displayUnifiedNativeAd(FrameLayout placeholder, UnifiedNativeAd ad) {
        TextView headline = new TextView(placeholder.getContext());
        headline.setText(ad.getHeadline());
        placeholder.removeAllViews();
        placeholder.addView(headline);
    }
}
