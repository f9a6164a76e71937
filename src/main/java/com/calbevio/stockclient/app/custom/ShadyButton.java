package com.calbevio.stockclient.app.custom;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

/**
 * A Button whose background is shaded darker while it is pressed.
 */
public class ShadyButton extends Button {

    private static final int SHADE = 0x40000000;

    public ShadyButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        shade(this);
    }

    /**
     * Shades the view's background darker while the view is pressed. mutate() keeps the shade
     * off other views that share the same drawable.
     */
    static void shade(View view) {
        Drawable background = view.getBackground();
        if (background != null) {
            if (view.isPressed()) {
                background.mutate().setColorFilter(SHADE, PorterDuff.Mode.SRC_ATOP);
            } else {
                background.clearColorFilter();
            }
        }
    }
}
