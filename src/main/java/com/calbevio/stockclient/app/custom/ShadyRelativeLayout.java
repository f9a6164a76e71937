package com.calbevio.stockclient.app.custom;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose background is shaded darker while it is pressed.
 */
public class ShadyRelativeLayout extends RelativeLayout {

    public ShadyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        ShadyButton.shade(this);
    }
}
