/*
 * Draws one corner as a Shape view inside the overlay window that BaseOverlay manages, with
 * CornerBuilder as the factory that OverlayBuilder calls to create it.
 */
package com.cydera.cornerfly.overlay;

import android.content.Context;
import android.graphics.Color;

import com.cydera.cornerfly.R;
import com.cydera.cornerfly.overlay.base.BaseOverlay;
import com.cydera.cornerfly.view.Shape;

public class CornerOverlay extends BaseOverlay {

    public static class CornerBuilder extends OverlayBuilder {

        public CornerBuilder(Context context) {
            super(context);
        }

        @Override
        public BaseOverlay createOverlay(Context context) {
            return new CornerOverlay(context);
        }
    }

    private Shape shape;

    protected CornerOverlay(final Context context) {
        super(context);
    }

    @Override
    protected void createView() {
        // Runs inside build(); the black set here is replaced right after by applyColor with the
        // color field.
        inflate(R.layout.overlay_corner);

        shape = (Shape) findView(R.id.shape);
        shape.setColor(Color.BLACK);
    }

    @Override
    protected void applyGravity() {
        // shape is null until createView has run, so gravity or color set earlier stay only in the
        // fields.
        if (shape != null) {
            shape.setGravity(gravity);
        }
    }

    @Override
    protected void applyColor() {
        if (shape != null) {
            shape.setColor(color);
        }
    }
}
