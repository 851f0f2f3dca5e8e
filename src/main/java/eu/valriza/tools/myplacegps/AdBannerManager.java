/*
 * Manages a banner ad placed in a caller-supplied LinearLayout, plus an interstitial ad, using the
 * Google Mobile Ads AdView and InterstitialAd classes. loadBanner must run first, because it
 * stores the context and container that later calls use. It also hides the container until the ad
 * listener reports a load. refreshBanner, resumeBanner, removeBanner and destroyBanner act only
 * while a banner view exists. On the interstitial side, initInterstitial comes before
 * showInterstitial; showInterstitial either shows a ready ad or starts a load, and each close
 * starts the next load. Most failures are caught and ignored, so callers get no error signal.
 */
package eu.valriza.tools.myplacegps;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import eu.valriza.tools.myplacegps.tools.AppUtils;
import eu.valriza.tools.myplacegps.tools.TimeUtils;

@SuppressWarnings("unused")
public class AdBannerManager {

    /**
     * Set true by the banner's onAdLoaded and cleared on failure or close.
     */
    private boolean adLoaded = false;
    /**
     * Time of the last successful banner load; it stays 0 until one happens.
     */
    private long loadedTime = 0;
    /**
     * Time the last loadBanner call began, unless overwritten by setTimestamp; comparing it with
     * loadedTime shows whether the current attempt has loaded.
     */
    private long timestamp = 0;

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public Boolean isAvailable() {
        return true;
    }

    public interface AdLoadListener {
        void onAdLoaded();
    }

    /**
     * Stays null until loadBanner creates it, and destroyBanner sets it back to null.
     */
    private AdView bannerView = null;
    private LinearLayout bannerContainer = null;
    /**
     * Shared by the banner and interstitial paths; it holds whichever context was last passed to
     * loadBanner or initInterstitial, and isAdAllowed reads this field.
     */
    private Context context;
    private AdLoadListener listener = null;

    public void loadBanner(final Context context, LinearLayout bannerContainer) {
        try {
            this.bannerContainer = bannerContainer;
            this.context = context;
            adLoaded = false;
            // The container stays hidden from the start of the request; only onAdLoaded makes it
            // visible.
            this.bannerContainer.setVisibility(View.GONE);
            boolean networkAvailable = AppUtils.isNetworkAvailable(this.context);
            timestamp= TimeUtils.nowMillis();
            if (networkAvailable &&
                (this.bannerContainer!=null)) {
                try {
                    bannerView = new AdView(this.context);
                    // Ad unit depends on the Android API level
                    String unitId;
                    unitId = "YOUR_AD_UNIT_ID_BANNER";
                    // The first matching ceiling wins, checked from the lowest up. For example,
                    // API 22 fails the KITKAT test and takes the API22 unit, while API 25 and
                    // above keep the default unit.
                    if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.KITKAT ){
                        unitId = "YOUR_AD_UNIT_ID_BANNER_API19";
                    } else if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.LOLLIPOP_MR1 ){
                        unitId = "YOUR_AD_UNIT_ID_BANNER_API22";
                    } else if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.M ){
                        unitId = "YOUR_AD_UNIT_ID_BANNER_API23";
                    } else if(Build.VERSION.SDK_INT<=Build.VERSION_CODES.N ){
                        unitId = "YOUR_AD_UNIT_ID_BANNER_API24";
                    }
                    // A new AdView has no unit ID or size yet, so both get set here; the null
                    // checks skip the setters if values already exist.
                    if (bannerView.getAdUnitId()==null) {
                        bannerView.setAdUnitId(unitId);
                    }
                    if(bannerView.getAdSize()==null) {
                        bannerView.setAdSize(AdSize.SMART_BANNER);
                    }
                    // Success shows the container, records adLoaded and loadedTime, and then
                    // notifies the listener field if one is set.
                    bannerView.setAdListener(new AdListener() {
                        @Override
                        public void onAdLoaded() {
                            // Code to be executed when an ad finishes loading.
                            AdBannerManager.this.bannerContainer.setVisibility(View.VISIBLE);
                            adLoaded = true;
                            loadedTime = TimeUtils.nowMillis();
                            if (listener!=null) {
                                listener.onAdLoaded();
                            }
                        }
                        @Override
                        public void onAdFailedToLoad(int errorCode) {
                            // A failed load hides the container again, so no empty slot remains on
                            // screen.
                            AdBannerManager.this.bannerContainer.setVisibility(View.GONE);
                            adLoaded = false;
                        }
                        @Override
                        public void onAdOpened() {
                        }
                        @Override
                        public void onAdClosed() {
                            // Closing clears adLoaded even though the banner view stays in place.
                            adLoaded = false;
                        }
                        @Override
                        public void onAdLeftApplication() {
                        }
                    });
                    // The view is added while the container is still GONE; it appears only when
                    // onAdLoaded fires.
                    this.bannerContainer.addView(bannerView);
                    AdRequest adRequest =
                            new AdRequest
                                    .Builder()
                                    .build();
                    bannerView.loadAd(adRequest);
                    // WebView timers are process-wide, so this restarts any that removeBanner
                    // paused.
                    resumeWebViews(bannerView);
                } catch (Exception e) {
                    e.toString();
                }
            }
            else
            {
                // With no network, the container stays hidden and no AdView is created.
                this.bannerContainer.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Reuses the existing view, so the listener set in loadBanner still handles the result.
     */
    public void refreshBanner() {
        if (bannerView!=null) {
            AdRequest adRequest = new AdRequest.Builder().build();
            bannerView.loadAd(adRequest);
        }
    }

    public void resumeBanner() {
        if (bannerView!=null) {
            try {
                bannerView.resume();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Pauses the ad and detaches it from the container but keeps the view object; destroyBanner is
     * still needed to release it.
     */
    public void removeBanner() {
        if (bannerView!=null) {
            try {
                bannerView.pause();
                bannerContainer.removeView(bannerView);
                bannerView.removeAllViews();
                pauseWebViews(bannerView);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Walks the view tree depth first and pauses timers for every WebView found. Because
     * pauseTimers affects all WebViews in the process, resumeWebViews must run before ads display
     * again.
     */
    private void pauseWebViews(ViewGroup rootView) {
        try {
            int childCount = rootView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View v = rootView.getChildAt(i);
                if (v instanceof WebView) {
                    ((WebView) v).pauseTimers();
                }
                if (v instanceof ViewGroup) {
                    pauseWebViews((ViewGroup) v);
                }
            }
        } catch (final Exception ignored) {
        }
    }

    private void resumeWebViews(ViewGroup rootView) {
        try {
            int childCount = rootView.getChildCount();
            for (int i = 0; i < childCount; i++) {
                View v = rootView.getChildAt(i);
                if (v instanceof WebView) {
                    ((WebView) v).resumeTimers();
                }
                if (v instanceof ViewGroup) {
                    resumeWebViews((ViewGroup) v);
                }
            }
        } catch (final Exception ignored) {
        }
    }

    public void destroyBanner() {
        if (bannerView!=null) {
            try {
                bannerView.destroy();
                bannerView = null;
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Allowed exactly when AppUtils reports a network; an exception counts as not allowed.
     */
    private boolean isAdAllowed(final Context context) {
        boolean allowed=false;
        try {
            allowed = AppUtils.isNetworkAvailable( this.context );
        } catch (final Exception ignored) {
        }
        return allowed;
    }

    private InterstitialAd interstitial = null;

    /**
     * Creates the interstitial only when a network is available; otherwise the field stays null,
     * and showInterstitialIfReady returns false.
     */
    public void initInterstitial(Context context) {
        try {
            this.context = context;
            if (isAdAllowed(context)) {
                interstitial = new InterstitialAd(context);
                // Insert the Ad Unit ID
                interstitial.setAdUnitId("YOUR_AD_UNIT_ID_INTERSTITIAL");
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * If initInterstitial created no ad, the call throws, the exception is swallowed, and nothing
     * loads. Once a load starts, the listener set after it makes every close start another load.
     */
    private void loadInterstitial() {
        try {
            // Create ad request.
            AdRequest adRequest = new AdRequest.Builder().build();
            // Begin loading your interstitial.
            interstitial.loadAd(adRequest);
            // Set the AdListener.
            interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    // Code to be executed when an ad finishes loading.
                }

                @Override
                public void onAdClosed() {
                    loadInterstitial();
                }
            });
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns true only when the ad is ready and loadOnly is false. With loadOnly true it never shows
     * the ad and returns false, so showInterstitial starts a new load.
     */
    private boolean showInterstitialIfReady(boolean loadOnly) {
        boolean shown = false;
        try {
            // A null interstitial counts as not ready.
            shown = (interstitial!=null) ? interstitial.isLoaded() : false;
            if (shown) {
                if (loadOnly) {
                    shown=false;
                } else {
                    interstitial.show();
                }
            }
        } catch (Exception ignored) {
        }
        return shown;
    }

    /**
     * With loadOnly false and an ad ready, the ad is shown, true is returned and no new load
     * starts. With loadOnly true, or no ready ad, false is returned and loadInterstitial runs.
     * Nothing happens without network.
     */
    public boolean showInterstitial(boolean loadOnly) {
        boolean shown=false;
        try {
            if (isAdAllowed(context)) {
                shown = showInterstitialIfReady(loadOnly);
                if (!shown) {
                    loadInterstitial();
                }
            }
        }  catch (final Exception ignored) {
        }
        return shown;
    }

    public Boolean getAdLoaded() {
        return adLoaded;
    }

    public long getLoadedTime() {
        return loadedTime;
    }

    public long getTimestamp() {
        return timestamp;
    }

}
