// Stand-in for the 4399 ad SDK (not the real SDK): the plain ad that every stand-in ad type shows,
// its placement code on a tappable label and a Close button.
package com.mob4399.adunion;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

final class PlainAd {

    static final Handler MAIN = new Handler(Looper.getMainLooper());

    private PlainAd() {
    }

    /** The ad view: tapping the label runs onClick, the Close button runs onClose. */
    static View make(Context context, String code, final Runnable onClick, final Runnable onClose) {
        LinearLayout ad = new LinearLayout(context);
        ad.setOrientation(LinearLayout.VERTICAL);
        ad.setGravity(Gravity.CENTER);
        ad.setBackgroundColor(Color.rgb(30, 60, 110));
        TextView label = new TextView(context);
        label.setText("Ad " + code);
        label.setTextColor(Color.WHITE);
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClick.run();
            }
        });
        Button close = new Button(context);
        close.setText("Close");
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClose.run();
            }
        });
        ad.addView(label);
        ad.addView(close);
        return ad;
    }

    /** Lays the ad over the whole activity; Close takes it off again before onClose runs. */
    static void showOver(Activity activity, String code, Runnable onClick, final Runnable onClose) {
        final View[] ad = new View[1];
        ad[0] = make(activity, code, onClick, new Runnable() {
            @Override
            public void run() {
                ((ViewGroup) ad[0].getParent()).removeView(ad[0]);
                onClose.run();
            }
        });
        activity.addContentView(ad[0], new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }
}
