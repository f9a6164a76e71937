package com.futuremind.recyclerviewfastscroll.j;

import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.futuremind.recyclerviewfastscroll.R;
import com.futuremind.recyclerviewfastscroll.i_2;

public class b_2 extends c_2{

    @Override
    public TextView k() {
        return (TextView) d;
    }

    @Override
    protected d_2 m() {
        return null;
    }

    /**
     * Worked example: with e().l() true, e 40 px high and d 30 px high, the result is 20 - 30 =
     * -10.
     */
    @Override
    public int b() {
        // offset that centres the handle against the bubble
        return (int) ((e().l() ? (e.getHeight() / 2f) : (e.getWidth() / 2f))
                - (e().l() ? d.getHeight() : d.getWidth()));
    }

    @Override
    protected d_2 j() {
        e_2.b_2<e_2> builder = new e_2.c_2(d);
        builder.b(1f);
        builder.c(1f);
        return new a_2(builder.a());
    }

    @Override
    public View n(ViewGroup parent) {
        // b() reads both e and d, so n and l must both run before b().
        e = new View(c());

        // The inset is applied on one axis only. When e().l() is true, only left and right get it;
        // otherwise only top and bottom do.
        int verticalMargin = e().l() ? 0
                : c().getResources().getDimensionPixelSize(R.dimen.fastscroll__handle_inset);
        int horizontalMargin = !e().l() ? 0
                : c().getResources().getDimensionPixelSize(R.dimen.fastscroll__handle_inset);

        InsetDrawable drawable = new InsetDrawable(
                ContextCompat.getDrawable(c(), R.drawable.fastscroll__default_handle),
                horizontalMargin,
                verticalMargin,
                horizontalMargin,
                verticalMargin
        );

        i_2.d(e, drawable);

        // Width and height swap with e().l(). When it is true, the track is the clickable width
        // across and the handle height along.
        int trackWidth = c().getResources().getDimensionPixelSize(
                e().l() ?
                        R.dimen.fastscroll__handle_clickable_width : R.dimen.fastscroll__handle_height);

        int trackHeight = c().getResources().getDimensionPixelSize(
                e().l() ?
                        R.dimen.fastscroll__handle_height : R.dimen.fastscroll__handle_clickable_width);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(trackWidth, trackHeight);
        e.setLayoutParams(layoutParams);
        return e;
    }

    @Override
    public View l(ViewGroup parent) {
        // attachToRoot is false, so parent only supplies layout params and the caller adds the
        // view.
        d = LayoutInflater.from(c()).inflate(R.layout.fastscroll__default_bubble, parent, false);
        return d;
    }

    /**
     * Both stay null until l and n have run.
     */
    private View d;
    private View e;
}
