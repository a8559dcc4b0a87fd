package com.bribevik.rwadiagnose.scanner;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.journeyapps.barcodescanner.ViewfinderView;

public class CustomViewfinderView extends ViewfinderView {
    /**
     * Creates a viewfinder whose scanner laser is hidden by zeroing all its alpha steps.
     */
    public CustomViewfinderView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // The first alpha step is already 0, so zeroing every entry keeps the laser invisible.
        for(int i = 0; i < SCANNER_ALPHA.length; i++) {
            SCANNER_ALPHA[i] = 0;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
