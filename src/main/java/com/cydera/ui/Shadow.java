/*
 * A frame layout whose background is a filled rounded rectangle or oval with a paint shadow layer,
 * and whose padding keeps children off the shadow area. The constructor reads the shape, colors,
 * shadow geometry and layer mode from styled attributes. It sets them on a ShadowShape and
 * installs that shape as the background through a ShapeDrawable. With layer mode 1, the shape is
 * instead drawn into a bitmap on each size change, and that bitmap becomes the background.
 */
package com.cydera.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.cydera.ui.compat.BackgroundUtil;

public class Shadow extends FrameLayout {

    private ShadowShape shape;
    private ShapeDrawable shapeDrawable;
    private int layerType;

    public Shadow(Context context) {
        this(context, null);
    }

    public Shadow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Shadow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.com_cydera_ui, defStyleAttr, 0);

        boolean paddingTop = a.getBoolean(R.styleable.com_cydera_ui_shadowPaddingTop, true);
        boolean paddingBottom = a.getBoolean(R.styleable.com_cydera_ui_shadowPaddingBottom, true);
        boolean paddingStart = a.getBoolean(R.styleable.com_cydera_ui_shadowPaddingStart, true);
        boolean paddingEnd = a.getBoolean(R.styleable.com_cydera_ui_shadowPaddingEnd, true);
        // Layer mode 0 requests a software layer and 1 a hardware layer; any other value leaves
        // the layer type unchanged.
        layerType = a.getInt(R.styleable.com_cydera_ui_shadowLayer, 0);
        int shapeType = a.getInt(R.styleable.com_cydera_ui_shadowType, 0);
        int backgroundColor = a.getColor(R.styleable.com_cydera_ui_coloringPrimary, 0);
        int shadowColor = a.getColor(R.styleable.com_cydera_ui_shadowColor, 0);
        int shadowRadius = a.getDimensionPixelSize(R.styleable.com_cydera_ui_shadowRadius, 0);
        int shadowDx = a.getDimensionPixelSize(R.styleable.com_cydera_ui_shadowDx, 0);
        int shadowDy = a.getDimensionPixelSize(R.styleable.com_cydera_ui_shadowDy, 0);
        int cornerRadius = a.getDimensionPixelSize(R.styleable.com_cydera_ui_shadowCorners, 0);

        a.recycle();

        shape = new ShadowShape();
        shape.setShapeType(shapeType);
        // coloringPrimary becomes the fill, because ShadowShape.setShadowColor sets the paint
        // color; the shadow color goes through setShadow.
        shape.setShadowColor(backgroundColor);
        shape.setCornerRadius(cornerRadius);
        shape.setShadow(shadowRadius, shadowDx, shadowDy, shadowColor);

        shapeDrawable = new ShapeDrawable(shape);

        if (layerType == 0)
            setLayerType(LAYER_TYPE_SOFTWARE, shapeDrawable.getPaint());

        if (layerType == 1)
            setLayerType(LAYER_TYPE_HARDWARE, shapeDrawable.getPaint());

        // Padding mirrors the insets in ShadowShape.draw: radius 8, dx 2 and dy 3 give left 8, top
        // 8, right 10 and bottom 11, each dropped to 0 when its attribute is false.
        int right = shadowRadius + shadowDx;
        int bottom = shadowRadius + shadowDy;
        int top = shadowRadius - shadowDy;

        setPadding(paddingStart ? shadowRadius : 0, paddingTop ? shadowRadius : 0, paddingEnd ? right : 0, paddingBottom ? bottom : 0);

        // For an oval the top shrinks by dy, to 5 in the same example. Padding is set only here,
        // so later setShadow calls leave it unchanged.
        if (shapeType == 1)
            setPadding(paddingStart ? shadowRadius : 0, paddingTop ? top : 0, paddingEnd ? right : 0, paddingBottom ? bottom : 0);

        BackgroundUtil.setBackground(this, shapeDrawable);
    }

    /**
     * Changes the fill color, not the shadow color. Once onSizeChanged has put a bitmap background
     * in place, the change shows only when the next size change redraws it.
     */
    public Shadow setShadowColor(int shadowColor) {
        shape.setShadowColor(shadowColor);
        shapeDrawable.invalidateSelf();
        return this;
    }

    public Shadow setShadow(int shadowRadius, int shadowDx, int shadowDy, int shadowColor) {
        shape.setShadow(shadowRadius, shadowDx, shadowDy, shadowColor);
        shapeDrawable.invalidateSelf();
        return this;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // With a hardware layer the shape is rendered once into a bitmap background
        if (layerType == 1) {
            // createBitmap throws for a zero width or height, which lands in the catch and clears
            // the background.
            try {
                Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
                if (shapeDrawable != null) {
                    // ShadowShape.draw sizes itself from the canvas, so the shape fills the w by h
                    // bitmap.
                    shapeDrawable.draw(new Canvas(b));
                    BackgroundUtil.setBackground(this, new BitmapDrawable(getResources(), b));
                }

            } catch (Exception e) {
                BackgroundUtil.setBackground(this, null);
            }
        }
    }

    /**
     * Draws a rounded rectangle for type 0 and an oval for any other type, inset from the canvas
     * edges to leave room for the blur and offset.
     */
    public static class ShadowShape extends Shape {

        private Paint paint;
        private RectF bounds;
        private int cornerRadius, shapeType, shadowRadius, shadowDx, shadowDy;

        public ShadowShape() {
            paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStyle(Paint.Style.FILL);

            bounds = new RectF();
        }

        public void setShapeType(int type) {
            shapeType = type;
        }

        public void setShadowColor(int shadowColor) {
            paint.setColor(shadowColor);
        }

        public void setShadow(int shadowRadius, int shadowDx, int shadowDy, int shadowColor) {
            this.shadowRadius = shadowRadius;
            this.shadowDx = shadowDx;
            this.shadowDy = shadowDy;

            // The blur radius and offsets are also kept for the insets computed in draw.
            paint.setShadowLayer(shadowRadius, shadowDx, shadowDy, shadowColor);
        }

        public void setCornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
        }

        @Override
        public void draw(Canvas canvas, Paint paint) {
            // With a 100 by 60 canvas, radius 8, dx 2 and dy 3, the shape spans 9,9 to 89,48. The
            // paint argument is ignored in favor of this shape's own paint.
            bounds.set(shadowRadius + 1, shadowRadius + 1, canvas.getWidth() - 1 - shadowRadius - shadowDx, canvas.getHeight() - 1 - shadowRadius - shadowDy);

            if (shapeType == 0)
                canvas.drawRoundRect(bounds, cornerRadius, cornerRadius, this.paint);
            else
                canvas.drawOval(bounds, this.paint);
        }

    }

}
