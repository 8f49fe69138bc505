/*
 * Shows interstitial and banner ads for the current activity through one shared instance that is
 * also the ad listener for both kinds. showFullAd stores the activity, picks an ad unit and starts
 * a load, and the load callback shows the ad or checks once more later. A shared last-ad clock
 * spaces out mid ads. initBanner needs the activity that showFullAd sets, and reloads the banner
 * every minute. When an exit ad fails or is dismissed, finish stops the timer, destroys the ad
 * views and closes the activity.
 */
package com.fenrovex.ads;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.mopub.mobileads.MoPubErrorCode;
import com.mopub.mobileads.MoPubInterstitial;
import com.mopub.mobileads.MoPubView;
import com.fenrovex.designs1.R;

import java.util.Timer;
import java.util.TimerTask;

public class AdsManager implements MoPubInterstitial.InterstitialAdListener, MoPubView.BannerAdListener {

    public static final int ENTER_AD = 0;
    public static final int MID_AD = 1;
    public static final int EXIT_AD = 2;

    private static AdsManager instance = new AdsManager();

    public static AdsManager getInstance(){
        return instance;
    }

    private Timer timer = new Timer();

    int midIndex = 0;
    int MINUTE = 1000 * 60;
    /**
     * Starts two and a half minutes in the past, so under getMidAd's three-minute rule the first
     * mid ad can load about thirty seconds after start.
     */
    private long lastAdTimeMillis = System.currentTimeMillis() - (long)(2.5 * MINUTE);
    private Activity activity;
    private MoPubInterstitial mInterstitial;
    private MoPubView moPubView;

    private long getMillisSinceLastAd(){
        return System.currentTimeMillis() - lastAdTimeMillis;
    }

    private void resetLastAdTime () {
        lastAdTimeMillis = System.currentTimeMillis();
    }

    private void increaseLastAdTime (int millis) {
        lastAdTimeMillis += millis;
    }

    private int RETRY_TIMEOUT = MINUTE / 2;

    /**
     * Built when the static instance is created, so it posts to the looper of the thread that
     * first loads this class.
     */
    private Handler handler = new Handler();

    private String bannerA = "YOUR_BANNER_A_AD_UNIT_ID";

    private String bannerB = "YOUR_BANNER_B_AD_UNIT_ID";


    private String enterA = "YOUR_ENTER_AD_UNIT_ID";

    private String midA = "YOUR_MID_A_AD_UNIT_ID";
    private String midB = "YOUR_MID_B_AD_UNIT_ID";

    private String exitA = "YOUR_EXIT_AD_UNIT_ID";

    // two ad units that alternate
    private String[] midAds = {midA, midB};
    private String[] banners = {bannerA, bannerB};

    private int bannerIndex = 0;
    private long lastBannerTime = System.currentTimeMillis() - MINUTE * 1;

    public String getBanner () {
            // The post-increment alternates the two units, so calls return A, B, A, B.
            return banners[bannerIndex++ % banners.length];
    }

    public String getMidAd () {
        // Each load moves the clock one minute forward. If a load starts at 3.1 minutes elapsed,
        // the clock falls to 2.1, so an ad that is never shown delays the next one by 0.9 minutes.
        // A shown ad resets the clock to a full three minutes.
        if(getMillisSinceLastAd() > MINUTE * 3)
            return midAds[midIndex++ % midAds.length];

        return null;
    }

    public void showFullAd(Activity activity, int adType) {
        String id = null;

        this.activity = activity;

        // An unknown type, or a mid ad that is not yet due, leaves id null, so nothing loads.
        switch (adType) {
            case ENTER_AD:
                id = enterA;
                break;
            case MID_AD:
                id = getMidAd();
                break;
            case EXIT_AD:
                // Stays set until finish(), so this ad's failure or dismissal finishes the activity.
                isExitAd = true;
                id = exitA;
                break;
        }

        if (id != null) {
            mInterstitial = new MoPubInterstitial(activity, id);
            mInterstitial.setInterstitialAdListener(this);
            mInterstitial.load();

            // A started load counts as a minute of ad time even if the ad never shows.
            increaseLastAdTime(MINUTE * 1);
        }
    }


    public void retry (final MoPubInterstitial interstitial) {
        mInterstitial = interstitial;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // This is the only check after the delay: a non-exit ad that is still not ready is
                // dropped.
                if (mInterstitial.isReady()) {
                    mInterstitial.show();
                } else if (isExitAd) {
                    finish();
                }
            }
        }, RETRY_TIMEOUT);
    }

    //banners

    public void initBanner () {
        final Timer actualTimer = new Timer();
        TimerTask actualTask = new TimerTask() {
            @Override
            public void run() {
                // Views are touched on the main thread only. Once the activity is destroyed, the
                // reloads end with its timer.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (activity.isDestroyed()) {
                            actualTimer.cancel();
                        } else {
                            loadBanner();
                        }
                    }
                });
            }
        };
        // Runs loadBanner at once and then every minute. The activity must already be set by
        // showFullAd. A timer once cancelled (by finish, or for an earlier activity) takes no new
        // task, so each call schedules on a new one.
        timer.cancel();
        timer = actualTimer;
        timer.schedule(actualTask, 0, MINUTE);
    }

    public void loadBanner () {
        if(System.currentTimeMillis() - lastBannerTime >= 1) {
            // The view is looked up again in the stored activity on every reload, so that
            // activity's layout must hold an adview.
            moPubView = (MoPubView) activity.findViewById(R.id.adview);

            moPubView.setAdUnitId(getBanner());
            moPubView.setBannerAdListener(this);
            moPubView.loadAd();
        }
    }

    @Override
    public void onBannerLoaded(MoPubView banner) {
        lastBannerTime = System.currentTimeMillis();
    }

    @Override
    public void onBannerFailed(MoPubView banner, MoPubErrorCode errorCode) {

    }

    @Override
    public void onBannerClicked(MoPubView banner) {

    }

    @Override
    public void onBannerExpanded(MoPubView banner) {

    }

    @Override
    public void onBannerCollapsed(MoPubView banner) {

    }

    //===== interstitial

    boolean isExitAd;

    @Override
    public void onInterstitialLoaded(MoPubInterstitial interstitial) {
        if (interstitial.isReady()) {
            interstitial.show();
        } else {
            retry(interstitial);
        }
    }

    @Override
    public void onInterstitialFailed(MoPubInterstitial interstitial, MoPubErrorCode errorCode) {
        Log.i("Mopub", "onInterstitialFailed");

        if (isExitAd) {
            finish();
        }
    }

    @Override
    public void onInterstitialShown(MoPubInterstitial interstitial) {
        // Restarts the three-minute mid-ad wait and sends the next mid ad to the first unit again.
        resetLastAdTime();
        midIndex = 0;
    }

    @Override
    public void onInterstitialClicked(MoPubInterstitial interstitial) {

    }

    @Override
    public void onInterstitialDismissed(MoPubInterstitial interstitial) {
        if (isExitAd) {
            finish();
        }
    }

    private void finish () {
        if (timer != null) {
            timer.cancel();
        }

        if(moPubView != null) {
            moPubView.destroy();
        }

        if (mInterstitial != null) {
            mInterstitial.destroy();
        }

        // Cleared so that a later ad on this shared instance does not close the next activity.
        isExitAd = false;
        activity.finish();
    }
}
