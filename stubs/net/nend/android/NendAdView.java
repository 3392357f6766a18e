// Stand-in for the nend ad SDK (net.nend.android.NendAdView): an empty banner with no ad server,
// so every load reports on the main thread that no ad came. Like a banner placed in a layout, it
// starts one load when it is attached to its window.
package net.nend.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class NendAdView extends View {
    private NendAdListener listener;
    /** Loads asked for so far (the stand-in's own, for tests). */
    public int loadCount;

    public NendAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListener(NendAdListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        loadAd();
    }

    public void loadAd() {
        loadCount++;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onFailedToReceiveAd(NendAdView.this);
                }
            }
        });
    }
}
