/*
 * A seek bar that paints its own circular thumb, clipped progress bar and flat track in three
 * colors, and reports progress shifted by an adjustable offset. The colors come from styled
 * attributes at construction. Each color setter rebuilds all three drawables through
 * updateDrawables, so the thumb field always holds the drawable in use. A listener installed in
 * the constructor adds the offset before calling ProgressListener. It also doubles the thumb
 * radius while a drag is in progress and notifies TrackingListener when the drag starts and ends.
 */
package com.cydera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.SeekBar;

public class Seek extends AppCompatSeekBar {

    protected TrackingListener trackingListener;
    protected ProgressListener progressListener;

    protected ThumbDrawable thumb;
    protected ProgressDrawable progressDrawable;
    protected TrackDrawable track;

    protected boolean tracking;
    protected int progressOffset;
    protected int thumbColor;
    protected int trackColor;
    protected int progressColor;

    public Seek(Context context) {
        this(context, null);
    }

    public Seek(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Seek(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // When the attributes are absent, the thumb and progress default to black and the track to
        // gray.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.com_cydera_ui, defStyleAttr, 0);
        // Each setter rebuilds the drawables, so construction builds them three times, and only
        // the last build carries all three colors.
        setThumbColor(a.getColor(R.styleable.com_cydera_ui_coloringPrimary, Color.BLACK));
        setProgressColor(a.getColor(R.styleable.com_cydera_ui_coloringPrimaryDark, Color.BLACK));
        setTrackColor(a.getColor(R.styleable.com_cydera_ui_coloringBackground, Color.GRAY));
        a.recycle();

        // This is the bar's only change listener; replacing it through setOnSeekBarChangeListener
        // stops both the offset forwarding and the thumb scaling.
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress is stored without the offset: with offset 10 and stored progress 5, the
                // listener receives 15.
                if (progressListener != null)
                    progressListener.progressChanged(progressOffset + progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                tracking = true;
                // Doubles the drawn circle radius for the drag; onStopTrackingTouch restores scale
                // 1.
                thumb.setScale(2.0f);

                // Tracking callbacks pass the stored progress, without the offset added.
                if (trackingListener != null)
                    trackingListener.onTrackingStarted(seekBar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                tracking = false;
                thumb.setScale(1.0f);

                if (trackingListener != null)
                    trackingListener.onTrackingStopped(seekBar.getProgress());
            }
        });
    }

    @Override
    public synchronized void setProgress(int progress) {
        // The argument counts from the offset, as reported values do. With offset 10,
        // setProgress(15) stores 5, which is reported back as 15.
        super.setProgress(progress - progressOffset);
    }

    public Seek setThumbColor(int color) {
        // A color of 0 is ignored and the previous color is kept, so fully transparent black
        // cannot be set this way.
        if (color != 0) {
            thumbColor = color;
            updateDrawables();
        }

        return this;
    }

    public Seek setProgressColor(int color) {
        if (color != 0) {
            progressColor = color;
            updateDrawables();
        }

        return this;
    }

    public Seek setTrackColor(int color) {
        if (color != 0) {
            trackColor = color;
            updateDrawables();
        }

        return this;
    }

    public Seek setProgressListener(ProgressListener progressListener) {
        this.progressListener = progressListener;
        return this;
    }

    public Seek setTrackingListener(TrackingListener trackingListener) {
        this.trackingListener = trackingListener;
        return this;
    }

    /**
     * Stored progress is not adjusted, so changing the offset shifts later reports: stored 5 is
     * reported as 15 with offset 10 and as 25 with offset 20. setProgress subtracts the offset
     * current at the moment it runs, so set the offset first.
     */
    public Seek setProgressOffset(int progressOffset) {
        this.progressOffset = progressOffset;
        return this;
    }

    // Rebuilds thumb, progress and track drawables with the current colors
    private void updateDrawables() {
        thumb = new ThumbDrawable(getContext().getApplicationContext(), thumbColor);
        setThumb(thumb);
        // The thumb offset is the negative of the same seek_thumb dimension the thumb uses as its
        // radius.
        setThumbOffset(-getContext().getResources().getDimensionPixelSize(R.dimen.seek_thumb));

        // The ClipDrawable shows only the share of the color's width given by the level the
        // progress bar sets from progress.
        progressDrawable = new ProgressDrawable(getContext().getApplicationContext(), new ColorDrawable(progressColor), 0);
        track = new TrackDrawable(getContext().getApplicationContext(), trackColor, 0.0f);

        // Layer order sets drawing order: the track is painted first and the progress bar on top
        // of it.
        Drawable layers[] = {track, progressDrawable};

        LayerDrawable layerDrawable = new LayerDrawable(layers);
        // These ids let the progress bar find the background layer and the layer to clip by
        // progress.
        layerDrawable.setId(0, android.R.id.background);
        layerDrawable.setId(1, android.R.id.progress);

        setProgressDrawable(layerDrawable);
    }

    public interface ProgressListener {

        void progressChanged(int progress, boolean fromUser);

    }

    public interface TrackingListener {

        void onTrackingStarted(int progress);

        void onTrackingStopped(int progress);

    }

    /**
     * Paints a filled, antialiased circle of radius seek_thumb times the current scale, centered
     * in its bounds; alpha and color filters have no effect.
     */
    public static class ThumbDrawable extends Drawable {

        private Paint paint;
        private float radius;
        private float scale = 1.0f;

        public ThumbDrawable(Context context, int color) {
            radius = context.getResources().getDimensionPixelSize(R.dimen.seek_thumb);

            paint = new Paint();
            paint.setColor(color);
            paint.setAntiAlias(true);
        }

        @Override
        public void draw(Canvas canvas) {
            canvas.drawCircle(getBounds().centerX(), getBounds().centerY(), radius * scale, paint);
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

        public void setScale(float scale) {
            this.scale = scale;
            invalidateSelf();
        }

    }

    /**
     * A horizontal bar seek_progress tall, centered vertically and filled with the wrapped color
     * from the start edge up to the clip level.
     */
    public static class ProgressDrawable extends ClipDrawable {

        private int barHeight;
        private int inset;
        private Rect bounds;

        public ProgressDrawable(Context context, ColorDrawable color, int inset) {
            super(color, Gravity.START, HORIZONTAL);
            barHeight = context.getResources().getDimensionPixelSize(R.dimen.seek_progress);
            this.inset = inset;
        }

        @Override
        public void draw(Canvas canvas) {
            // Bounds shrink to the bar on every draw, but the center stays put, so repeated draws
            // give the same rect. With bounds 0 to 40 high and barHeight 6 the bar runs from 17 to
            // 23; integer division makes a barHeight of 5 run from 18 to 22.
            bounds = new Rect(getBounds().left + inset, getBounds().centerY() - barHeight / 2, getBounds().right - inset, getBounds().centerY() + barHeight / 2);
            setBounds(bounds);
            super.draw(canvas);
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

    }

    /**
     * Paints a flat rectangle seek_background tall, centered vertically across its bounds less the
     * inset on each side.
     */
    public static class TrackDrawable extends Drawable {

        private Paint paint;
        private float inset, trackHeight;

        public TrackDrawable(Context context, int color, float inset) {
            trackHeight = context.getResources().getDimensionPixelSize(R.dimen.seek_background);
            this.inset = inset;

            paint = new Paint();
            paint.setColor(color);
        }

        @Override
        public void draw(Canvas canvas) {
            // Float halving keeps odd heights exact: height 5 centered at 20 spans 17.5 to 22.5.
            canvas.drawRect(getBounds().left + inset, getBounds().centerY() - trackHeight / 2.0f, getBounds().right - inset, getBounds().centerY() + trackHeight / 2.0f, paint);
        }

        @Override
        public void setAlpha(int alpha) {

        }

        @Override
        public void setColorFilter(ColorFilter cf) {

        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }

    }

}
