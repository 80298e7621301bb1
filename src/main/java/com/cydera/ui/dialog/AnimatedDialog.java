/*
 * A FrameLayout that holds dialog content and shows it either in a themed Dialog or in a
 * DialogOverlay window, chosen by mode. show and dismiss dispatch on mode, and subclasses hook in
 * through onInit, onDismissed and onCancelled. DialogOverlay adds itself to the WindowManager and
 * chains two rebound springs: the background dims to alpha 128, then the shadow grows and fades
 * in. hide reverses this and removes the window once the background is clear.
 */
package com.cydera.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.facebook.rebound.SimpleSpringListener;
import com.facebook.rebound.Spring;
import com.cydera.ui.R;
import com.cydera.ui.Shadow;

public class AnimatedDialog extends FrameLayout {

    protected ThemedDialog dialog;
    protected DialogOverlay overlay;

    // 0 shows the content in a dialog, 1 in a window overlay
    protected int mode;

    /**
     * Creates a mode 0 dialog. The delegated constructor calls onInit before dialog is assigned,
     * so onInit overrides must not touch dialog.
     */
    public AnimatedDialog(Activity activity) {
        this(activity, 0);

        this.dialog = new ThemedDialog(activity);
        this.dialog.setContentView(this);
        // A back-key or outside-touch cancel maps to onCancelled. Every dismissal, including the
        // one that follows a cancel, maps to onDismissed.
        this.dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                onCancelled();
            }
        });
        this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                onDismissed();
            }
        });
    }

    /**
     * Sets mode before onInit so overrides can read it; neither dialog nor overlay is created
     * here.
     */
    protected AnimatedDialog(Context context, int mode) {
        super(context);

        this.mode = mode;
        onInit();
    }

    protected void onInit() {

    }

    protected void onDismissed() {

    }

    protected void onCancelled() {

    }

    /**
     * Inflates the layout as children of this view and returns this for chaining.
     */
    public AnimatedDialog inflateLayout(int layoutResId) {
        inflate(getContext(), layoutResId, this);

        return this;
    }

    /**
     * Any other mode value makes show and dismiss do nothing.
     */
    public void show() {
        switch (mode) {
            case 0:
                this.dialog.show();
                break;
            case 1:
                this.overlay.show();
                break;
        }
    }

    public void dismiss() {
        switch (mode) {
            case 0:
                this.dialog.dismiss();
                break;
            case 1:
                this.overlay.hide();
                break;
        }
    }

    /**
     * Dialog that always uses the R.style.theme_dialog style.
     */
    protected static class ThemedDialog extends Dialog {

        public ThemedDialog(Context context) {
            super(context, R.style.theme_dialog);
        }
    }

    protected static class DialogOverlay extends FrameLayout {

        protected WindowManager windowManager;

        protected FrameLayout contentHolder;
        protected RelativeLayout background;
        protected Shadow shadow;

        /**
         * The background spring runs from 0 to 128 as the black alpha, and the shadow spring runs
         * from 0 to 1 for shadow alpha and scale; overshoot clamping stops each at its end value.
         */
        protected Spring backgroundAnimator;
        protected Spring shadowAnimator;

        /**
         * Picks the window type in getWindowParams, so it must be set before show.
         */
        protected boolean lockscreen;
        /**
         * Set by hide and cleared by show, so repeated hide calls start only one exit animation.
         */
        private boolean dismissing;

        protected DialogOverlay() {
            super(null);
        }

        public void setContentView(View view) {
            contentHolder.addView(view);
        }

        public void setLockscreen(boolean lockscreen) {
            this.lockscreen = lockscreen;
        }

        public void show() {
            windowManager.addView(this, getWindowParams());
            // Each show can be hidden once again.
            dismissing = false;

            // Drops callbacks from an earlier show or hide, so a pending hide chain cannot still
            // remove the view after this show.
            backgroundAnimator.removeAllListeners();
            shadowAnimator.removeAllListeners();

            // The background and shadow steps are chained: the shadow work starts from the
            // background listener's onSpringAtRest. hide runs the same steps in reverse order.
            backgroundAnimator.addListener(new SimpleSpringListener() {
                @Override
                public void onSpringUpdate(Spring animation) {
                    // Truncates the spring value to an int alpha; at 64 the color is argb(64, 0,
                    // 0, 0), a quarter-opaque black.
                    int value = (int) animation.getCurrentValue();
                    int color = Color.argb(value, 0, 0, 0);

                    background.setBackgroundColor(color);
                }

                @Override
                public void onSpringAtRest(Spring animation) {
                    shadow.setVisibility(View.VISIBLE);
                    shadowAnimator.addListener(new SimpleSpringListener() {
                        @Override
                        public void onSpringUpdate(Spring animation) {
                            float alpha = (float) animation.getCurrentValue();
                            // Maps 0..1 to a scale of 0.5..1.0; at 0.5 the shadow is half
                            // transparent and scaled to 0.75.
                            float scale = (float) (0.5 + 0.5 * animation.getCurrentValue());

                            shadow.setAlpha(alpha);
                            shadow.setScaleX(scale);
                            shadow.setScaleY(scale);
                        }
                    }).setOvershootClampingEnabled(true).setEndValue(1.0);
                }
            }).setOvershootClampingEnabled(true).setEndValue(128);
        }

        public void hide() {
            if (!dismissing) {
                dismissing = true;

                backgroundAnimator.removeAllListeners();
                shadowAnimator.removeAllListeners();

                // Reverses show: the shadow shrinks to scale 0.5 and alpha 0 first, then its
                // at-rest callback fades the background to 0.
                shadowAnimator.addListener(new SimpleSpringListener() {
                    @Override
                    public void onSpringUpdate(Spring animation) {
                        float alpha = (float) animation.getCurrentValue();
                        float scale = (float) (0.5 + 0.5 * animation.getCurrentValue());

                        shadow.setAlpha(alpha);
                        shadow.setScaleX(scale);
                        shadow.setScaleY(scale);
                    }

                    @Override
                    public void onSpringAtRest(Spring animation) {
                        shadow.setVisibility(GONE);
                        backgroundAnimator.addListener(new SimpleSpringListener() {
                            @Override
                            public void onSpringUpdate(Spring animation) {
                                int value = (int) animation.getCurrentValue();
                                int color = Color.argb(value, 0, 0, 0);

                                background.setBackgroundColor(color);
                            }

                            @Override
                            public void onSpringAtRest(Spring animation) {
                                // The window stays attached until the background spring rests at
                                // 0.
                                windowManager.removeView(DialogOverlay.this);
                            }
                        }).setOvershootClampingEnabled(true).setEndValue(0);
                    }
                }).setOvershootClampingEnabled(true).setEndValue(0);
            }
        }

        private WindowManager.LayoutParams getWindowParams() {
            // Full-screen translucent window; FLAG_NOT_TOUCH_MODAL passes touches outside it to
            // windows behind, and FLAG_WATCH_OUTSIDE_TOUCH still reports them as ACTION_OUTSIDE.
            WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT, lockscreen ? WindowManager.LayoutParams.TYPE_SYSTEM_ERROR : WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH, PixelFormat.TRANSLUCENT);
            params.gravity = Gravity.START | Gravity.TOP;

            return params;
        }
    }
}
