// Stand-in for the ad SDK's banner view (Google Mobile Ads), which is not served here. It loads no
// ads: loading shows a plain grey "Ad" placeholder and reports it loaded.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    private AdListener listener;

    public AdView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setBackgroundColor(Color.LTGRAY);
        setTextColor(Color.BLACK);
    }

    public void setAdUnitId(String id) {
    }

    public void setAdSize(AdSize size) {
        setMinHeight((int) (size.height * getResources().getDisplayMetrics().density));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    /**
     * Reports success synchronously; the real view loads asynchronously and may call
     * onAdFailedToLoad instead.
     */
    public void loadAd(AdRequest request) {
        setText("Ad");
        if (listener != null) listener.onAdLoaded();
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
