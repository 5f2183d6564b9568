// Stand-in for the maker's ad library: an ad service that hands out one plain placeholder ad.
package com.peldatia.android.library.dodolapps.v2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Each update posts a task to the main looper. If a listener is set when the task runs, it gets a
 * fixed 48-pixel orange icon and fixed text, and clicks on the view it returns are passed back to
 * it.
 */
public class DodolAppsV2 {

    public interface OnDodolAdReadyListener {
        View onDodolAdReady(Bitmap iconBitmap, JsonDodolAppsListItemV2 json);

        void onDodolAdClick(View v);
    }

    private OnDodolAdReadyListener listener;

    public DodolAppsV2(Context context) {
    }

    public void setOnDodolAdReadyListener(OnDodolAdReadyListener listener) {
        this.listener = listener;
    }

    public void update() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
                icon.eraseColor(Color.rgb(255, 152, 0));
                JsonDodolAppsListItemV2 json = new JsonDodolAppsListItemV2();
                json.title = "Placeholder ad";
                json.description = "This is a placeholder ad.";
                final View v = listener.onDodolAdReady(icon, json);
                if (v != null) {
                    v.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            listener.onDodolAdClick(view);
                        }
                    });
                }
            }
        });
    }
}
