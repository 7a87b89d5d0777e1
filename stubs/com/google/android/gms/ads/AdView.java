// Stand-in for Google Mobile Ads, which no registry here serves: no network, no real ads.
// A banner placeholder: a solid grey box with the word Ad, logging each loadAd.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

public class AdView extends View {
    private final Paint paint = new Paint();

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.LTGRAY);
        paint.setColor(Color.BLACK);
        paint.setTextSize(24);
    }

    public void setAdListener(AdListener listener) {
    }

    public void loadAd(AdRequest request) {
        Log.i("Ads", "AdView " + getResources().getResourceEntryName(getId()) + " loadAd");
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawText("Ad", getWidth() / 2f - 14, getHeight() / 2f + 8, paint);
    }
}
