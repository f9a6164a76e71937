package com.futuremind.recyclerviewfastscroll.viewprovider;

import android.graphics.drawable.InsetDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.futuremind.recyclerviewfastscroll.R;
import com.futuremind.recyclerviewfastscroll.Utils;

public class DefaultStyleScrollerViewProvider extends ScrollerViewProvider{

    @Override
    public TextView provideBubbleTextView() {
        return (TextView) bubble;
    }

    @Override
    protected ViewBehavior provideHandleBehavior() {
        return null;
    }

    /**
     * Worked example: with a vertical scroller, handle 40 px high and bubble 30 px high, the result is 20 - 30 =
     * -10.
     */
    @Override
    public int getBubbleOffset() {
        // offset that centres the handle against the bubble
        return (int) ((getScroller().isVertical() ? (handle.getHeight() / 2f) : (handle.getWidth() / 2f))
                - (getScroller().isVertical() ? bubble.getHeight() : bubble.getWidth()));
    }

    @Override
    protected ViewBehavior provideBubbleBehavior() {
        VisibilityAnimationManager.AbsBuilder<VisibilityAnimationManager> builder = new VisibilityAnimationManager.Builder(bubble);
        builder.withPivotX(1f);
        builder.withPivotY(1f);
        return new DefaultBubbleBehavior(builder.build());
    }

    @Override
    public View provideHandleView(ViewGroup parent) {
        // getBubbleOffset() reads both handle and bubble, so both provide*View methods must run before it.
        handle = new View(getContext());

        // The inset is applied on one axis only. When the scroller is vertical, only left and right get it;
        // otherwise only top and bottom do.
        int verticalMargin = getScroller().isVertical() ? 0
                : getContext().getResources().getDimensionPixelSize(R.dimen.fastscroll__handle_inset);
        int horizontalMargin = !getScroller().isVertical() ? 0
                : getContext().getResources().getDimensionPixelSize(R.dimen.fastscroll__handle_inset);

        InsetDrawable drawable = new InsetDrawable(
                ContextCompat.getDrawable(getContext(), R.drawable.fastscroll__default_handle),
                horizontalMargin,
                verticalMargin,
                horizontalMargin,
                verticalMargin
        );

        Utils.setBackground(handle, drawable);

        // Width and height swap with the scroller's orientation. When vertical, the track is the clickable width
        // across and the handle height along.
        int trackWidth = getContext().getResources().getDimensionPixelSize(
                getScroller().isVertical() ?
                        R.dimen.fastscroll__handle_clickable_width : R.dimen.fastscroll__handle_height);

        int trackHeight = getContext().getResources().getDimensionPixelSize(
                getScroller().isVertical() ?
                        R.dimen.fastscroll__handle_height : R.dimen.fastscroll__handle_clickable_width);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(trackWidth, trackHeight);
        handle.setLayoutParams(layoutParams);
        return handle;
    }

    @Override
    public View provideBubbleView(ViewGroup parent) {
        // attachToRoot is false, so parent only supplies layout params and the caller adds the
        // view.
        bubble = LayoutInflater.from(getContext()).inflate(R.layout.fastscroll__default_bubble, parent, false);
        return bubble;
    }

    /**
     * Both stay null until provideBubbleView and provideHandleView have run.
     */
    private View bubble;
    private View handle;
}
