/*
 * Draws a filled concave corner piece: onSizeChanged builds a path for the view's size and the
 * corner chosen by setGravity, and onDraw fills it with the colour from setColor. The filled area
 * is the corner of the w by h box cut off by a quarter ellipse, leaving a curved inner edge.
 */
package com.cydera.cornerfly.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;

public class Shape extends View {

    private Paint paint;
    private Path path;

    private int gravity;

    public Shape(Context context) {
        this(context, null);
    }

    public Shape(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Shape(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        paint = new Paint();

        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Example for TOP|START with w = h = 40: the arc runs on the ellipse centred at (40, 40)
        // from (0, 40) to (40, 0), and the lines close it back through (0, 0), so the region
        // between arc and corner is filled.
        path = new Path();

        // In each case the oval is a 2w by 2h box centred on the opposite corner, and the start
        // angle picks the quarter facing the named corner; a gravity matching no case leaves the
        // path empty.
        switch (gravity) {
            case Gravity.TOP | Gravity.START:
                path.moveTo(0, 0);
                path.lineTo(0, h);
                path.arcTo(new RectF(0, 0, 2 * w, 2 * h), 180, 90, true);
                path.lineTo(w, 0);
                path.lineTo(0, 0);
                path.close();
                break;

            case Gravity.TOP | Gravity.END:
                path.moveTo(w, 0);
                path.lineTo(0, 0);
                path.arcTo(new RectF(-w, 0, w, 2 * h), 270, 90, true);
                path.lineTo(w, h);
                path.lineTo(w, 0);
                path.close();
                break;

            case Gravity.BOTTOM | Gravity.START:
                path.moveTo(0, h);
                path.lineTo(w, h);
                path.arcTo(new RectF(0, -h, 2 * w, h), 90, 90, true);
                path.lineTo(0, 0);
                path.lineTo(0, h);
                path.close();
                break;

            case Gravity.BOTTOM | Gravity.END:
                path.moveTo(w, h);
                path.lineTo(w, 0);
                path.arcTo(new RectF(-w, -h, w, h), 0, 90, true);
                path.lineTo(0, h);
                path.lineTo(w, h);
                path.close();
                break;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawPath(path, paint);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        invalidate();
    }
}
