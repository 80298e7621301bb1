/*
 * Wraps one window added through WindowManager: a RootLayout holding inflated content, its layout
 * params, and rebound springs for scale and x/y position. A subclass supplies the view through
 * createView and the apply hooks; OverlayBuilder creates the overlay and sets its gravity, and
 * build() makes the root and params. animateIn attaches the window and springs the content in,
 * animateOut springs it out and detaches it once at rest, and the state field tracks these phases.
 * setSize and setPosition edit the shared params and push them through refresh, which acts only
 * while attached. After destroy, the guarded methods and the scale spring callbacks do nothing.
 */
package com.cydera.cornerfly.overlay.base;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.facebook.rebound.SpringConfig;
import com.facebook.rebound.SpringSystem;
import com.cydera.cornerfly.R;
import com.cydera.cornerfly.system.BitmaskUtils;

/**
 * A BaseOverlay can be added as view to the WindowsManager. The class handles adding necessary
 * parameters and extends the default behaviour with animations.
 * <br/><br/>
 * Active features:
 * <br/>
 * - Size, Position, Color<br/>
 * - Runtime changes<br/>
 * - Smooth in-and-out animations
 */
public class BaseOverlay {

    /**
     * Pixel dimensions; setSize copies both values out.
     */
    public static class Size {

        protected int width;
        protected int height;

        public Size setWidth(int width) {
            this.width = width;
            return this;
        }

        public Size setHeight(int height) {
            this.height = height;
            return this;
        }
    }

    /**
     * Target window offset in pixels; instant makes setPosition apply it at once instead of only
     * through the springs.
     */
    public static class Offset {

        protected int x;
        protected int y;
        protected boolean instant;

        public Offset setInstant(boolean instant) {
            this.instant = instant;
            return this;
        }

        public Offset setX(int x) {
            this.x = x;
            return this;
        }

        public Offset setY(int y) {
            this.y = y;
            return this;
        }
    }

    /**
     * Window root whose first child is the inflated content; its system UI listener only logs
     * which visibility flags are set.
     */
    public static class RootLayout extends FrameLayout {

        public RootLayout(Context context) {
            super(context);

            setOnSystemUiVisibilityChangeListener(new OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    Log.e(getClass().getName(), "onSystemUiVisibilityChange()");

                    if (BitmaskUtils.hasFlag(visibility, View.SYSTEM_UI_FLAG_FULLSCREEN)) {
                        Log.e(getClass().getName(), "onSystemUiVisibilityChange() - fullscreen");
                    } else {
                        Log.e(getClass().getName(), "onSystemUiVisibilityChange() - no fullscreen");
                    }

                    if (BitmaskUtils.hasFlag(visibility, View.SYSTEM_UI_FLAG_LOW_PROFILE)) {
                        Log.e(getClass().getName(), "onSystemUiVisibilityChange() - low profile");
                    } else {
                        Log.e(getClass().getName(), "onSystemUiVisibilityChange() - no low profile");
                    }

                    if (BitmaskUtils.hasFlag(visibility, View.SYSTEM_UI_FLAG_HIDE_NAVIGATION)) {
                        Log.e(getClass().getName(), "onSystemUiVisibilityChange() - navigation hidden");
                    } else {
                        Log.e(getClass().getName(), "onSystemUiVisibilityChange() - navigation visible");
                    }

                    if (BitmaskUtils.hasFlag(visibility, View.SYSTEM_UI_FLAG_VISIBLE)) {
                        Log.e(getClass().getName(), "onSystemUiVisibilityChange() - statusbar visible");
                    } else {
                        Log.e(getClass().getName(), "onSystemUiVisibilityChange() - statusbar hidden");
                    }
                }
            });
        }

        /**
         * Returns null until content has been inflated; updatePivot checks for that.
         */
        public View getContent() {
            return getChildAt(0);
        }

        public void removeListener() {
            setOnSystemUiVisibilityChangeListener(null);
        }
    }

    public static abstract class OverlayBuilder {

        private BaseOverlay overlay;

        public OverlayBuilder(Context context) {
            // createOverlay runs from this constructor, before the subclass constructor body, so
            // an override must not rely on the subclass's own fields.
            overlay = createOverlay(context);
        }

        public abstract BaseOverlay createOverlay(Context context);

        /**
         * Must be called before build so createLayoutParams and applyGravity see the gravity.
         */
        public OverlayBuilder setGravity(int gravity) {
            overlay.gravity = gravity;
            return this;
        }

        public BaseOverlay build() {
            return overlay.build();
        }
    }

    /**
     * True only between a successful addView and a successful removeView; hide and refresh rely on
     * it.
     */
    protected boolean attached;
    protected boolean destroyed;

    /**
     * Last values from setColor and setSize, read by the apply hooks and createLayoutParams.
     */
    protected int color;
    protected int width;
    protected int height;
    // 0 = hidden, 1 = shown, 2 = hiding, 3 = showing
    protected int state;
    protected int gravity;
    /**
     * Current window offset, kept equal to params.x and params.y so each spring restarts from
     * where the window is.
     */
    protected int offsetX;
    protected int offsetY;

    protected final Context context;
    protected final WindowManager windowManager;

    protected Spring scaleSpring;
    protected Spring xSpring;
    protected Spring ySpring;
    protected SpringSystem springSystem;

    protected RootLayout root;

    protected WindowManager.LayoutParams params;

    protected BaseOverlay(final Context context) {
        if (context == null) {
            throw new RuntimeException("Context can not be null.");
        }

        this.context = context;
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        springSystem = SpringSystem.create();

        // Overshoot clamping stops each spring at its end value, so alpha never passes 1 and a
        // position never moves past its target. The x and y springs use tension 120 and friction
        // 16, while the scale spring keeps the rebound default config.
        scaleSpring = springSystem.createSpring().setOvershootClampingEnabled(true);
        xSpring = springSystem.createSpring().setOvershootClampingEnabled(true).setSpringConfig(new SpringConfig(120, 16));
        ySpring = springSystem.createSpring().setOvershootClampingEnabled(true).setSpringConfig(new SpringConfig(120, 16));
    }

    /**
     * Params are built from the fields as they stand, so an overlay with no size set yet starts at
     * width and height 0. The child check rejects a createView that added nothing to root.
     */
    public BaseOverlay build() {
        if (!destroyed && context != null) {
            root = new RootLayout(context);
            params = createLayoutParams();

            createView();

            applySize();
            applyColor();
            applyGravity();

            if (root.getChildCount() == 0) throw new RuntimeException("Layout needs at least one child.");
        }

        return this;
    }

    public void show() {
        if (!destroyed) {
            // The window is added invisible, and only animateIn makes it VISIBLE after setting the
            // pivot. If addView throws, the exception is printed and attached stays false, which
            // animateIn treats as a failed show.
            root.setVisibility(View.GONE);

            try {
                windowManager.addView(root, params);
                attached = true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void hide() {
        if (!destroyed && attached) {
            root.setVisibility(View.GONE);

            try {
                windowManager.removeView(root);
                attached = false;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void refresh() {
        // updateViewLayout needs an attached view, so a detached overlay keeps its changes only in
        // params, which the next addView uses.
        if (!destroyed && root != null && params != null && attached) {
            prepareRefresh();

            try {
                windowManager.updateViewLayout(root, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void updatePivot() {
        if (!destroyed && root.getContent() != null) {
            final View view = root.getContent();

            // Puts the pivot on the corner that touches the screen corner, so scaling grows out of
            // it; for END | BOTTOM at 48 x 48 the pivot is (48, 48). Other gravities leave the
            // pivot unchanged.
            switch (gravity) {
                case Gravity.START | Gravity.TOP:
                    view.setPivotX(0);
                    view.setPivotY(0);
                    break;
                case Gravity.START | Gravity.BOTTOM:
                    view.setPivotX(0);
                    view.setPivotY(height);
                    break;
                case Gravity.END | Gravity.BOTTOM:
                    view.setPivotX(width);
                    view.setPivotY(height);
                    break;
                case Gravity.END | Gravity.TOP:
                    view.setPivotX(width);
                    view.setPivotY(0);
                    break;
                default:
                    break;
            }
        }
    }

    public BaseOverlay animateIn() {
        // Runs from hidden or hiding; a hiding overlay is turned around, because replacing the
        // listeners drops the at-rest callback that would have detached it.
        if (!destroyed && !isShown() && !isShowing()) {
            if (!attached) show();

            if (attached) {
                prepareAnimation();

                updatePivot();
                root.setVisibility(View.VISIBLE);

                scaleSpring
                        .removeAllListeners()
                        .addListener(new SimpleSpringListener() {
                            @Override
                            public void onSpringUpdate(Spring spring) {
                                if (!destroyed && (root != null)) {
                                    final View view = root.getContent();
                                    final float val = (float) spring.getCurrentValue();
                                    // Alpha follows the spring value while scale maps 0..1 to
                                    // 0.5..1; a value of 0.4 gives alpha 0.4 and scale 0.7.
                                    final float scale = (float) (spring.getCurrentValue() * 0.5 + 0.5);

                                    view.setAlpha(val);

                                    view.setScaleX(scale);
                                    view.setScaleY(scale);
                                }
                            }

                            @Override
                            public void onSpringAtRest(Spring spring) {
                                if (!destroyed && (root != null)) {
                                    state = 1;
                                }
                            }
                        })
                        .setEndValue(1);

                state = 3;
            }
        }

        return this;
    }

    public BaseOverlay animateOut() {
        // A never-shown overlay is still in state 0 and is skipped. attached is not checked here,
        // so an overlay whose show failed still springs down, and hide then finds nothing to
        // remove.
        if (!destroyed && !isHidden() && !isHiding()) {
            updatePivot();

            scaleSpring
                    .removeAllListeners()
                    .addListener(new SimpleSpringListener() {
                        @Override
                        public void onSpringUpdate(Spring spring) {
                            if (!destroyed && (root != null)) {
                                final View view = root.getContent();
                                final float val = (float) spring.getCurrentValue();
                                final float scale = (float) (spring.getCurrentValue() * 0.5 + 0.5);

                                view.setAlpha(val);

                                view.setScaleX(scale);
                                view.setScaleY(scale);
                            }
                        }

                        @Override
                        public void onSpringAtRest(Spring spring) {
                            if (!destroyed && (root != null)) {
                                // Once faded out, the window is made GONE and removed, so a hidden
                                // overlay holds no window until the next animateIn.
                                state = 0;

                                root.setVisibility(View.GONE);

                                hide();
                            }
                        }
                    })
                    .setEndValue(0);

            state = 2;
        }

        return this;
    }

    public void destroy() {
        // With destroyed set, the scale spring callbacks and guarded methods stop touching root,
        // which is nulled below.
        if (!destroyed) {
            if (attached) {
                hide();
            }

            destroyed = true;
            scaleSpring.destroy();
            scaleSpring = null;

            xSpring.destroy();
            xSpring = null;

            ySpring.destroy();
            ySpring = null;

            springSystem.removeAllListeners();
            springSystem = null;

            root.removeListener();
            root.removeAllViews();
            root.destroyDrawingCache();
            root = null;

            params = null;
        }
    }

    public WindowManager.LayoutParams createLayoutParams() {
        // From API 26 apps cannot use TYPE_SYSTEM_OVERLAY, so TYPE_APPLICATION_OVERLAY replaces it
        // there. Not focusable and not touchable let input pass to the windows below, and
        // LAYOUT_NO_LIMITS lets negative offsets place the window partly off screen over the bars.
        int type = WindowManager.LayoutParams.TYPE_SYSTEM_OVERLAY;
        int flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE |
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }

        // TRANSLUCENT gives the window an alpha channel, which the fade in and out relies on.
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(width, height, type, flags, PixelFormat.TRANSLUCENT);
        params.x = offsetX;
        params.y = offsetY;
        params.gravity = gravity;

        return params;
    }

    /**
     * Hooks with empty defaults that subclasses override as needed; createView must add at least
     * one child to root or build throws.
     */
    protected void createView() {
    }

    protected void applySize() {
    }

    protected void applyColor() {
    }

    protected void applyPosition() {
    }

    protected void applyGravity() {
    }

    protected void prepareRefresh() {
    }

    protected void prepareAnimation() {
    }

    /**
     * Valid only after build, since root is created there.
     */
    public View findView(final int id) {
        return root.findViewById(id);
    }

    public boolean isShown() {
        return (state == 1);
    }

    public boolean isShowing() {
        return (state == 3);
    }

    public boolean isHidden() {
        return (state == 0);
    }

    public boolean isHiding() {
        return (state == 2);
    }

    /**
     * Inflates with R.style.theme applied and adds the result to root, where getContent returns it
     * as the first child.
     */
    public void inflate(final int layoutResId) {
        final Context themedContext = new ContextThemeWrapper(context, R.style.theme);
        View.inflate(themedContext, layoutResId, root);
    }

    /**
     * Needs build to have run, because it writes into params; refresh then pushes the new size if
     * the window is attached.
     */
    public void setSize(final Size size) {
        width = size.width;
        height = size.height;

        params.width = width;
        params.height = height;

        applySize();
        refresh();
    }

    public void setColor(final int color) {
        this.color = color;

        applyColor();
    }

    public void setPosition(final Offset offset) {
        // An instant offset updates the fields and params at once, and the springs below then
        // start at the new value with no distance to travel. Otherwise the springs move from the
        // current offset to the target.
        if (offset.instant) {
            offsetX = offset.x;
            offsetY = offset.y;

            params.x = offset.x;
            params.y = offset.y;

            applyPosition();
            refresh();
        }

        xSpring
                .removeAllListeners()
                .addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        // Spring values are cast to int, truncating toward zero; each update
                        // writes both the field and params and calls refresh.
                        final int value = (int) spring.getCurrentValue();

                        offsetX = value;
                        params.x = value;

                        refresh();
                    }

                    @Override
                    public void onSpringAtRest(Spring spring) {
                        applyPosition();
                    }
                })
                .setCurrentValue(offsetX).setEndValue(offset.x);

        ySpring
                .removeAllListeners()
                .addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring spring) {
                        final int value = (int) spring.getCurrentValue();

                        offsetY = value;
                        params.y = value;

                        refresh();
                    }

                    @Override
                    public void onSpringAtRest(Spring spring) {
                        applyPosition();
                    }
                })
                .setCurrentValue(offsetY).setEndValue(offset.y);
    }
}
