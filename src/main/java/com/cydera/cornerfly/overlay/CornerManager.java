/*
 * Owns four corner overlays, one per screen corner, and keeps them in step with two preference
 * sets. The constructor builds the overlays into a SparseArray keyed by their combined Gravity
 * flags. It then pushes the stored size and color to them and runs applySettings once. Later
 * preference changes arrive through the onPrefChanged overrides and go to applySettings, setColor,
 * setSize or a single show or hide. applySettings picks visibility from the decor state and the
 * per-tag app settings, and offsets each corner by rotation and system bar size. destroy tears the
 * overlays down and stops both listeners, after which the corner methods do nothing.
 */
package com.cydera.cornerfly.overlay;

import android.content.Context;
import android.os.Build;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.Surface;

import com.cydera.cornerfly.R;
import com.cydera.cornerfly.overlay.base.BaseOverlay;
import com.cydera.cornerfly.prefs.PrefsBase.AppSettings;
import com.cydera.cornerfly.prefs.PrefsBase.CornerSettings;
import com.cydera.cornerfly.manager.ScreenMonitor;
import com.cydera.cornerfly.system.BarSizeProvider;
import com.cydera.cornerfly.system.DimensionUtils;
import com.cydera.cornerfly.system.NavigationBarUtils;

/**
 * Used to create and manage corners
 */
public class CornerManager {

    private String tag;
    /**
     * Starts as a fresh DecorState; applySettings replaces it with the state it was last given, so
     * preference callbacks reapply the latest known bar visibility.
     */
    private ScreenMonitor.DecorState decorState;
    private AppSettings appSettings;
    private CornerSettings cornerSettings;
    /**
     * Bitwise OR does not depend on order, so TOP | START in the callbacks finds the entry
     * appended as START | TOP. destroy sets this to null, and each public method except setTag
     * checks for that.
     */
    private SparseArray<BaseOverlay> corners;

    public CornerManager(final Context context) {
        decorState = new ScreenMonitor.DecorState();
        // Any app setting whose key KeyBuilder.isValidKey rejects triggers a full applySettings
        // with the stored decor state.
        appSettings = new AppSettings(context) {
            @Override
            protected void onPrefChanged(String key) {
                if (!KeyBuilder.isValidKey(key)) {
                    CornerManager.this.applySettings(context, CornerManager.this.decorState);
                }
            }
        };

        cornerSettings = new CornerSettings(context) {
            @Override
            protected void onPrefChanged(String key) {
                // Keys not listed are ignored. ENABLED and the two fullscreen keys change the
                // visibility rules, so they rerun all of applySettings; the other keys touch only
                // the property that changed.
                switch (key) {
                    case "ENABLED":
                    case "FULLSCREEN":
                    case "FULLSCREEN_DETECTION":
                        CornerManager.this.applySettings(context, CornerManager.this.decorState);
                        break;
                    case "COLOR":
                        CornerManager.this.setColor(getColor());
                        break;
                    case "TOP_START":
                        // Each per-corner key shows or hides only its own corner, without the
                        // ENABLED and app setting checks that applySettings makes.
                        if (isTopStart()) CornerManager.this.showCorner(Gravity.TOP | Gravity.START);
                        else CornerManager.this.hideCorner(Gravity.TOP | Gravity.START);
                        break;
                    case "TOP_END":
                        if (isTopEnd()) CornerManager.this.showCorner(Gravity.TOP | Gravity.END);
                        else CornerManager.this.hideCorner(Gravity.TOP | Gravity.END);
                        break;
                    case "BOTTOM_END":
                        if (isBottomEnd()) CornerManager.this.showCorner(Gravity.BOTTOM | Gravity.END);
                        else CornerManager.this.hideCorner(Gravity.BOTTOM | Gravity.END);
                        break;
                    case "BOTTOM_START":
                        if (isBottomStart()) CornerManager.this.showCorner(Gravity.BOTTOM | Gravity.START);
                        else CornerManager.this.hideCorner(Gravity.BOTTOM | Gravity.START);
                        break;
                    case "SIZE":
                        // The size preference is in dp, and the same converted value goes to width
                        // and height, so the corners are square.
                        CornerManager.this.setSize(new BaseOverlay.Size()
                                .setWidth(DimensionUtils.dpToPx(context.getResources(), getSize()))
                                .setHeight(DimensionUtils.dpToPx(context.getResources(), getSize()))
                        );
                        break;
                }
            }
        };

        corners = new SparseArray<>();

        // Each overlay is built with its gravity before any size is set, so its first layout
        // params have width and height 0 until setSize below.
        corners.append(Gravity.START | Gravity.TOP, new CornerOverlay
                .CornerBuilder(context)
                .setGravity(Gravity.START | Gravity.TOP)
                .build()
        );

        corners.append(Gravity.END | Gravity.TOP, new CornerOverlay
                .CornerBuilder(context)
                .setGravity(Gravity.END | Gravity.TOP)
                .build()
        );

        corners.append(Gravity.START | Gravity.BOTTOM, new CornerOverlay
                .CornerBuilder(context)
                .setGravity(Gravity.START | Gravity.BOTTOM)
                .build()
        );

        corners.append(Gravity.END | Gravity.BOTTOM, new CornerOverlay
                .CornerBuilder(context)
                .setGravity(Gravity.END | Gravity.BOTTOM)
                .build()
        );

        // setSize and setColor must follow the four appends, since they look up every key and
        // write into layout params that exist only after build.
        setSize(new BaseOverlay.Size()
                .setWidth(DimensionUtils.dpToPx(context.getResources(), cornerSettings.getSize()))
                .setHeight(DimensionUtils.dpToPx(context.getResources(), cornerSettings.getSize()))
        );
        setColor(cornerSettings.getColor());
        // This runs before setTag can be called, so the appSettings queries use a null tag.
        applySettings(context, decorState);
    }

    /**
     * The tag is passed to every appSettings query in applySettings. Call applySettings
     * again after changing it for it to take effect.
     */
    public CornerManager setTag(String tag) {
        this.tag = tag;

        return this;
    }

    /**
     * Shows or hides corners and moves them next to or over the system bars. With detection off,
     * the passed decor state is changed so both bars count as visible. It is then kept as the
     * state that preference callbacks reuse.
     */
    public CornerManager applySettings(final Context context, ScreenMonitor.DecorState decorState) {
        // corners is null only after destroy, which makes the call a no-op that still returns
        // this.
        if (corners != null) {
            //Reset the values if the user wants detection turned off
            if (!cornerSettings.isFullscreenDetection()) {
                decorState.statusBarVisible = true;
                decorState.navBarVisible = true;
            }

            //Show / Hide corners
            if (cornerSettings.isEnabledFor(decorState) && appSettings.isEnabled(tag)) {
                showEnabledCorners();
            } else {
                hideAllCorners();
            }

            final boolean overlayStatusBar = appSettings.isOverlayStatusBar(tag);
            final boolean overlayNavBar = appSettings.isOverlayNavBar(tag);

            /*
             * Position of the navigation bar:
             * ROTATION_0, ROTATION_180 = bottom
             * ROTATION_90 = right side
             * ROTATION_270 = left side
             */
            int rotation;
            // Only on devices where R.bool.phone is true does placement follow rotation; elsewhere
            // the nav bar is treated as being at the bottom whatever the rotation.
            if (context.getResources().getBoolean(R.bool.phone)) {
                rotation = NavigationBarUtils.getDisplayRotation(context);
            } else {
                rotation = Surface.ROTATION_0;
            }

            // Below API 24, rotation 3 is handled like rotation 1
            if (rotation == Surface.ROTATION_270 && Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
                rotation = Surface.ROTATION_90;
            }

            // A negative offset pushes the corner past its edge, over a visible bar. For example,
            // with a 24 px status bar and overlayStatusBar true, the top corners get y = -24. A
            // hidden bar or a false flag gives 0.
            switch (rotation) {
                // Both bars lie along the top and bottom edges here, so top corners move only
                // vertically for the status bar and bottom corners only vertically for the nav
                // bar.
                case Surface.ROTATION_0:
                case Surface.ROTATION_180:
                    // Positions are set even for hidden corners; BaseOverlay pushes them to the
                    // window only while attached, and otherwise they wait in the layout params for
                    // the next show.
                    corners.get(Gravity.START | Gravity.TOP).setPosition(new BaseOverlay.Offset()
                            .setX(0)
                            .setY(decorState.isStatusBarHidden() ? 0 : overlayStatusBar ? -BarSizeProvider.getStatusBarSize(context).getSize() : 0)
                    );

                    corners.get(Gravity.END | Gravity.TOP).setPosition(new BaseOverlay.Offset()
                            .setX(0)
                            .setY(decorState.isStatusBarHidden() ? 0 : overlayStatusBar ? -BarSizeProvider.getStatusBarSize(context).getSize() : 0)
                    );

                    // With overlayNavBar true the move onto the nav bar jumps straight to its
                    // final params instead of springing there.
                    corners.get(Gravity.START | Gravity.BOTTOM).setPosition(new BaseOverlay.Offset()
                            .setX(0)
                            .setY(decorState.isNavBarHidden() ? 0 : overlayNavBar ? -BarSizeProvider.getNavBarSize(context).getSize() : 0)
                            .setInstant(overlayNavBar)
                    );

                    // Same result as the ternary form above: -size only when the nav bar is shown
                    // and overlayNavBar is true.
                    corners.get(Gravity.END | Gravity.BOTTOM).setPosition(new BaseOverlay.Offset()
                            .setX(0)
                            .setY(!decorState.isNavBarHidden() && overlayNavBar ? -BarSizeProvider.getNavBarSize(context).getSize() : 0)
                            .setInstant(overlayNavBar)
                    );
                    break;
                // Nav bar on the right: END corners take a horizontal nav bar offset, top corners
                // keep the status bar offset, and START | BOTTOM rests at 0,0. For example, a
                // visible 48 px nav bar with overlayNavBar true gives END | BOTTOM x = -48, y = 0.
                case Surface.ROTATION_90:
                    corners.get(Gravity.START | Gravity.TOP).setPosition(new BaseOverlay.Offset()
                            .setX(0)
                            .setY(decorState.isStatusBarHidden() ? 0 : overlayStatusBar ? -BarSizeProvider.getStatusBarSize(context).getSize() : 0)

                    );

                    corners.get(Gravity.END | Gravity.TOP).setPosition(new BaseOverlay.Offset()
                            .setX(decorState.isNavBarHidden() ? 0 : overlayNavBar ? -BarSizeProvider.getNavBarSize(context).getSize() : 0)
                            .setY(decorState.isStatusBarHidden() ? 0 : overlayStatusBar ? -BarSizeProvider.getStatusBarSize(context).getSize() : 0)
                            .setInstant(overlayNavBar)
                    );

                    corners.get(Gravity.START | Gravity.BOTTOM).setPosition(new BaseOverlay
                            .Offset()
                            .setX(0)
                            .setY(0)

                    );

                    corners.get(Gravity.END | Gravity.BOTTOM).setPosition(new BaseOverlay.Offset()
                            .setX(decorState.isNavBarHidden() ? 0 : overlayNavBar ? -BarSizeProvider.getNavBarSize(context).getSize() : 0)
                            .setY(0)
                            .setInstant(overlayNavBar)
                    );
                    break;
                // Mirror of the previous case with the nav bar on the left, so the START corners
                // take the horizontal offset and END | BOTTOM stays at 0,0.
                case Surface.ROTATION_270:
                    corners.get(Gravity.START | Gravity.TOP).setPosition(new BaseOverlay.Offset()
                            .setX(decorState.isNavBarHidden() ? 0 : overlayNavBar ? -BarSizeProvider.getNavBarSize(context).getSize() : 0)
                            .setY(decorState.isStatusBarHidden() ? 0 : overlayStatusBar ? -BarSizeProvider.getStatusBarSize(context).getSize() : 0)
                            .setInstant(overlayNavBar)

                    );

                    corners.get(Gravity.END | Gravity.TOP).setPosition(new BaseOverlay.Offset()
                            .setX(0)
                            .setY(decorState.isStatusBarHidden() ? 0 : overlayStatusBar ? -BarSizeProvider.getStatusBarSize(context).getSize() : 0)

                    );

                    corners.get(Gravity.START | Gravity.BOTTOM).setPosition(new BaseOverlay.Offset()
                            .setX(decorState.isNavBarHidden() ? 0 : overlayNavBar ? -BarSizeProvider.getNavBarSize(context).getSize() : 0)
                            .setY(0)
                            .setInstant(overlayNavBar)

                    );

                    corners.get(Gravity.END | Gravity.BOTTOM).setPosition(new BaseOverlay.Offset()
                            .setX(0)
                            .setY(0)
                    );
                    break;
                // Any other rotation value leaves the previous positions in place.
                default:
                    break;
            }

            //Save the decor state
            this.decorState = decorState;
        }

        return this;
    }

    /**
     * One Size object goes to all four corners; BaseOverlay.setSize copies its width and height,
     * so later changes to the object do not reach the corners.
     */
    public CornerManager setSize(BaseOverlay.Size size) {
        if (corners != null) {
            corners.get(Gravity.START | Gravity.TOP).setSize(size);
            corners.get(Gravity.END | Gravity.TOP).setSize(size);
            corners.get(Gravity.START | Gravity.BOTTOM).setSize(size);
            corners.get(Gravity.END | Gravity.BOTTOM).setSize(size);
        }

        return this;
    }

    public CornerManager setColor(int color) {
        if (corners != null) {
            corners.get(Gravity.START | Gravity.TOP).setColor(color);
            corners.get(Gravity.END | Gravity.TOP).setColor(color);
            corners.get(Gravity.START | Gravity.BOTTOM).setColor(color);
            corners.get(Gravity.END | Gravity.BOTTOM).setColor(color);
        }
        return this;
    }

    /**
     * Only corners whose flags are on are animated in; a corner whose flag is off keeps its
     * current state rather than being hidden. animateIn skips corners already shown or showing, so
     * repeated calls leave them alone.
     */
    public CornerManager showEnabledCorners() {
        if (corners != null) {
            if (cornerSettings.isTopStart()) corners.get(Gravity.START | Gravity.TOP).animateIn();
            if (cornerSettings.isTopEnd()) corners.get(Gravity.END | Gravity.TOP).animateIn();
            if (cornerSettings.isBottomStart()) corners.get(Gravity.START | Gravity.BOTTOM).animateIn();
            if (cornerSettings.isBottomEnd()) corners.get(Gravity.END | Gravity.BOTTOM).animateIn();
        }

        return this;
    }

    /**
     * gravity must be one of the four combined keys appended in the constructor; any other value
     * gets null from the SparseArray and the call on it throws.
     */
    public CornerManager showCorner(final int gravity) {
        if (corners != null) corners.get(gravity).animateIn();

        return this;
    }

    public CornerManager hideCorner(final int gravity) {
        if (corners != null) corners.get(gravity).animateOut();

        return this;
    }

    /**
     * Hides every corner whatever its flag; animateOut skips corners already hidden or hiding.
     */
    public CornerManager hideAllCorners() {
        if (corners != null) {
            corners.get(Gravity.START | Gravity.TOP).animateOut();
            corners.get(Gravity.END | Gravity.TOP).animateOut();
            corners.get(Gravity.START | Gravity.BOTTOM).animateOut();
            corners.get(Gravity.END | Gravity.BOTTOM).animateOut();
        }

        return this;
    }

    /**
     * The overlays are destroyed while still reachable, then corners is nulled so the other corner
     * methods become no-ops, and both listeners are stopped last. A second call finds corners null
     * and returns.
     */
    public void destroy() {
        if (corners != null) {
            corners.get(Gravity.START | Gravity.TOP).destroy();
            corners.get(Gravity.END | Gravity.TOP).destroy();
            corners.get(Gravity.START | Gravity.BOTTOM).destroy();
            corners.get(Gravity.END | Gravity.BOTTOM).destroy();
            corners.clear();
            corners = null;
            appSettings.stopListening();
            cornerSettings.stopListening();
        }
    }
}
