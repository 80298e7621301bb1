/*
 * Wraps an AdMob banner in a frame that stays hidden until an ad has loaded. initAd must be called
 * first to create and attach the AdView. loadAd, resume, pause and destroy all use that view and
 * throw a NullPointerException if it is missing. A listener holding weak references makes both the
 * frame and the ad view visible when an ad arrives, without keeping either view alive.
 */
package com.cydera.cornerfly.advertise;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.lang.ref.WeakReference;

public class Banner extends FrameLayout {

    protected AdView adView;

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Banner(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        // Starts GONE so an empty frame takes no layout space until onAdLoaded shows it.
        setVisibility(View.GONE);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public Banner(final Context context, final AttributeSet attrs, final int defStyleAttr, final int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        setVisibility(View.GONE);
    }

    public Banner initAd(String id) {
        adView = new AdView(getContext().getApplicationContext());
        adView.setVisibility(View.GONE);
        adView.setAdUnitId(id);
        adView.setAdSize(AdSize.SMART_BANNER);
        // Both this frame and the ad view start GONE, and the listener receives both so one loaded
        // ad reveals the pair.
        adView.setAdListener(new VisibilityListener(this, adView));

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;

        addView(adView, params);
        return this;
    }

    public void loadAd() {
        try {
            AdRequest.Builder builder = new AdRequest.Builder();

            // Every id in TestDevices is registered as a test device on each request.
            for (String id : TestDevices.deviceIds) builder.addTestDevice(id);

            AdRequest request = builder.build();
            // Any exception while building or sending the request is swallowed, so a failed load
            // simply leaves the banner hidden.
            adView.loadAd(request);
        } catch (Exception ignored) {
        }
    }

    public void resume() {
        adView.resume();
    }

    public void pause() {
        adView.pause();
    }

    public void destroy() {
        // The listener is detached first, so a late onAdLoaded can't make the views visible during
        // or after destroy.
        adView.setAdListener(null);
        adView.destroy();
    }

    /**
     * Shows the given views once an ad has arrived.
     */
    private static class VisibilityListener extends AdListener {

        private final WeakReference<View> firstView;
        private final WeakReference<View> secondView;

        public VisibilityListener(View view1, View view2) {
            this.firstView = new WeakReference<>(view1);
            this.secondView = new WeakReference<>(view2);
        }

        @Override
        public void onAdLoaded() {
            // Each reference is checked separately, since either view may already have been
            // collected.
            if (firstView.get() != null) firstView.get().setVisibility(View.VISIBLE);
            if (secondView.get() != null) secondView.get().setVisibility(View.VISIBLE);
        }
    }
}
