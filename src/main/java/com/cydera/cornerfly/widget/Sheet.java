/*
 * Bottom sheet container that takes a background child and a sliding content child, with a black
 * scrim placed between them. Two rebound springs drive it: fadeSpring maps 0 to 1 onto scrim alpha
 * 0 to 0.2, and slideSpring moves the content's translationY between its measured height, off the
 * bottom, and 0. show sets both springs to their open ends and hide, also fired by tapping the
 * scrim, sets them back, while listeners switch visibility as each motion starts and ends. show
 * and hide need both springs, which exist only after onFinishInflate has run with a content child.
 */
package com.cydera.cornerfly.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringSystem;
import com.cydera.cornerfly.R;

public class Sheet extends FrameLayout {

    private View scrim;
    private View content;

    private Spring fadeSpring;
    private Spring slideSpring;

    private SpringSystem springSystem;

    public Sheet(Context context) {
        this(context, null);
    }

    public Sheet(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Sheet(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        springSystem = SpringSystem.create();

        // The scrim is not an inflated child; addView inserts it right after the first child so it
        // sits between background and content.
        scrim = new View(context);
        scrim.setBackgroundColor(Color.BLACK);
        scrim.setVisibility(View.GONE);
        scrim.setAlpha(0f);
        scrim.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
            }
        });
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Overshoot clamping keeps the value from passing 0 or 1, so the scrim alpha stays within
        // 0 to 0.2.
        fadeSpring = springSystem.createSpring()
                .setOvershootClampingEnabled(true)
                .setCurrentValue(0d)
                .addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringActivate(Spring spring) {
                        // The scrim becomes VISIBLE when getEndValue() reads 1 and GONE when it reads 0.
                        // Otherwise its visibility is left alone.
                        scrim.setVisibility(spring.getEndValue() == 1f ? View.VISIBLE : scrim.getVisibility());
                    }

                    @Override
                    public void onSpringUpdate(Spring spring) {
                        // Example: a current value of 0.5 gives alpha 0.1, and the fully shown
                        // value 1 gives 0.2.
                        scrim.setAlpha((float) (spring.getCurrentValue() * 0.2));
                    }

                    @Override
                    public void onSpringAtRest(Spring spring) {
                        scrim.setVisibility(spring.getEndValue() == 0f ? View.GONE : scrim.getVisibility());
                    }
                });

        if (content != null) {
            content.setClickable(true);
            content.setVisibility(View.GONE);

            // The declared layout sizes serve as AT_MOST limits so the content has a measured
            // height before the first layout pass; that height is the hidden offset.
            content.measure(
                    MeasureSpec.makeMeasureSpec(content.getLayoutParams().width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(content.getLayoutParams().height, MeasureSpec.AT_MOST)
            );

            // Example: content measured 300 px tall starts at translationY 300, and the slide
            // spring begins from that same value so nothing jumps on the first show.
            content.setTranslationY(content.getMeasuredHeight());

            slideSpring = springSystem.createSpring()
                    .setCurrentValue(content.getTranslationY())
                    .addListener(new SimpleSpringListener() {
                        @Override
                        public void onSpringActivate(Spring spring) {
                            // Content turns visible as soon as a show heads to 0 and turns GONE
                            // only after a hide comes to rest away from 0.
                            content.setVisibility(spring.getEndValue() == 0f ? View.VISIBLE : content.getVisibility());
                        }

                        @Override
                        public void onSpringUpdate(Spring spring) {
                            content.setTranslationY((float) spring.getCurrentValue());
                        }

                        @Override
                        public void onSpringAtRest(Spring spring) {
                            content.setVisibility(spring.getEndValue() != 0f ? View.GONE : content.getVisibility());
                        }
                    });
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    }

    @Override
    public void addView(View child) {
        // getChildCount includes the scrim: it is 2 after the first child and 3 after the content,
        // so a third added child is the first to throw.
        if (getChildCount() > 2)
            throw new IllegalArgumentException("Only two children are allowed.");

        // The first child goes in as background with default params and the scrim right after it;
        // the next child becomes content with bottom-centred params.
        if (getChildCount() == 0) {
            super.addView(child, -1, generateDefaultLayoutParams());
            super.addView(scrim, -1, generateDefaultLayoutParams());

        } else {
            content = child;
            super.addView(child, -1, createContentLayoutParams());
        }
    }

    /**
     * Each overload drops the index and params and routes through addView(View), so inflated
     * children also get the scrim and content handling.
     */
    @Override
    public void addView(View child, int index) {
        addView(child);
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        addView(child);
    }

    @Override
    public void addView(View child, ViewGroup.LayoutParams params) {
        addView(child);
    }

    @Override
    public void addView(View child, int width, int height) {
        addView(child);
    }

    public void show() {
        fadeSpring.setEndValue(1f);
        slideSpring.setEndValue(0f);
    }

    public void hide() {
        fadeSpring.setEndValue(0f);
        slideSpring.setEndValue(content.getMeasuredHeight());
    }

    @Override
    public boolean isShown() {
        // Reads the content's visibility, which becomes VISIBLE when a show starts and GONE only
        // after a hide settles, so it stays true during the hide animation.
        return content != null && content.getVisibility() == View.VISIBLE;
    }

    private LayoutParams createContentLayoutParams() {
        LayoutParams lp = new LayoutParams(
                getResources().getBoolean(R.bool.widescreen) ? getResources().getDimensionPixelSize(R.dimen.sheet) : LayoutParams.MATCH_PARENT,
                LayoutParams.WRAP_CONTENT
        );

        lp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        return lp;
    }
}
