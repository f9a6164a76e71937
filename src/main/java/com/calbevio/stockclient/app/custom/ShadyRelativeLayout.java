package com.calbevio.stockclient.app.custom;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout whose background is shaded darker while it is pressed.
 */
public class ShadyRelativeLayout extends RelativeLayout {

    private static final int SHADE = 0x40000000;

    public ShadyRelativeLayout(Context context) {
        super(context);
    }

    public ShadyRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShadyRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        Drawable background = getBackground();
        if (background != null) {
            // mutate() keeps the shade off other views that share the same drawable.
            if (isPressed()) {
                background.mutate().setColorFilter(SHADE, PorterDuff.Mode.SRC_ATOP);
            } else {
                background.clearColorFilter();
            }
        }
    }
}
