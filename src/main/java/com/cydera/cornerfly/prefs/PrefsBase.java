/*
 * Wraps one app-wide SharedPreferences file, named after the package plus "_preferences", in typed
 * getters and setters grouped into corner drawing settings, per-app overlay settings and intro
 * state. Every instance registers its own change listener in the constructor and forwards each
 * changed key to onPrefChanged, which subclasses may override. Callers must call stopListening
 * when done with an instance. Setters write with apply and return this so calls can be chained.
 * Per-app keys are built as package + "#" + setting, and the overlay getters fall back to platform
 * checks and fixed package lists when no value has been stored.
 */
package com.cydera.cornerfly.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;

import com.cydera.cornerfly.manager.ScreenMonitor;
import com.cydera.cornerfly.system.NavBarOverlayPolicy;
import com.cydera.cornerfly.system.NavigationBarUtils;

import java.util.Arrays;

public abstract class PrefsBase {

	protected final Context appContext;
	protected SharedPreferences prefs;
	/**
	 * Kept in a field so that stopListening can unregister the exact instance that was registered.
	 */
	protected SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

	public PrefsBase(Context context) {
		this.appContext = context;
		this.prefs = appContext.getSharedPreferences(
				appContext.getPackageName() + "_preferences", Context.MODE_PRIVATE
		);
		// Fires for every key in the shared file, so an instance also hears changes made through
		// sibling subclasses or other instances.
		this.prefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
			@Override
			public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
				onPrefChanged(key);
			}
		};
		this.prefs.registerOnSharedPreferenceChangeListener(prefsListener);
	}

	public void stopListening() {
		prefs.unregisterOnSharedPreferenceChangeListener(prefsListener);
	}

	/**
	 * The key may belong to any subclass's settings; overrides should filter on it.
	 */
	protected void onPrefChanged(String key) {
		//default implementation is empty
	}

	/**
	 * Global corner settings with defaults of size 12, black colour and every boolean flag true.
	 */
	public static class CornerSettings extends PrefsBase {

		public CornerSettings(Context context) {
			super(context);
		}

		public CornerSettings setSize(int size) {
			prefs.edit().putInt("SIZE", size).apply();
			return this;
		}

		public int getSize() {
			return prefs.getInt("SIZE", 12);
		}

		public CornerSettings setColor(int color) {
			prefs.edit().putInt("COLOR", color).apply();
			return this;
		}

		public int getColor() {
			return prefs.getInt("COLOR", Color.BLACK);
		}

		public CornerSettings setEnabled(boolean enabled) {
			prefs.edit().putBoolean("ENABLED", enabled).apply();
			return this;
		}

		public boolean isEnabled() {
			return prefs.getBoolean("ENABLED", true);
		}

		/**
		 * A null or non-fullscreen state uses ENABLED alone, while a fullscreen state also
		 * requires FULLSCREEN. For example, with ENABLED true and FULLSCREEN false this returns
		 * true for a normal state and false for a fullscreen one.
		 */
		public boolean isEnabledFor(ScreenMonitor.DecorState state) {
			return state == null || !state.isFullscreen() ? isEnabled()
					: prefs.getBoolean("ENABLED", true)
					  && prefs.getBoolean("FULLSCREEN", true);
		}

		public CornerSettings setNotification(boolean enabled) {
			prefs.edit().putBoolean("NOTIFICATION", enabled).apply();
			return this;
		}

		public boolean isNotification() {
			return prefs.getBoolean("NOTIFICATION", true);
		}

		public CornerSettings setTopStart(boolean topStart) {
			prefs.edit().putBoolean("TOP_START", topStart).apply();
			return this;
		}

		public boolean isTopStart() {
			return prefs.getBoolean("TOP_START", true);
		}

		public CornerSettings setTopEnd(boolean topEnd) {
			prefs.edit().putBoolean("TOP_END", topEnd).apply();
			return this;
		}

		public boolean isTopEnd() {
			return prefs.getBoolean("TOP_END", true);
		}

		public CornerSettings setBottomStart(boolean bottomStart) {
			prefs.edit().putBoolean("BOTTOM_START", bottomStart).apply();
			return this;
		}

		public boolean isBottomStart() {
			return prefs.getBoolean("BOTTOM_START", true);
		}

		public CornerSettings setBottomEnd(boolean bottomEnd) {
			prefs.edit().putBoolean("BOTTOM_END", bottomEnd).apply();
			return this;
		}

		public boolean isBottomEnd() {
			return prefs.getBoolean("BOTTOM_END", true);
		}

		public CornerSettings setFullscreen(boolean show) {
			prefs.edit().putBoolean("FULLSCREEN", show).apply();
			return this;
		}

		public boolean isFullscreen() {
			return prefs.getBoolean("FULLSCREEN", true);
		}

		public CornerSettings setFullscreenDetection(boolean useForDetection) {
			prefs.edit().putBoolean("FULLSCREEN_DETECTION", useForDetection).apply();
			return this;
		}

		public boolean isFullscreenDetection() {
			return prefs.getBoolean("FULLSCREEN_DETECTION", true);
		}

	}

	public static class AppSettings extends PrefsBase {

		/**
		 * Packages whose status bar overlay defaults to false when no per-app value is stored (API
		 * 19 and up).
		 */
		public static final String[] statusBarExemptApps = {
				"any.package"
		};

		/**
		 * Packages whose nav bar overlay defaults to true when a nav bar exists, the policy does
		 * not overlay all apps and no per-app value is stored.
		 */
		public static final String[] navBarExemptApps = {
				"com.android.systemui",
				"com.android.deskclock",
				"com.cydera.flyperlink",
				"com.cydera.flychat",
				"com.cydera.flytube",
				"com.cydera.notifly",
				"com.cydera.cornerfly",
				"com.google.android.deskclock",
				"com.google.android.googlequicksearchbox",
				"com.google.android.apps.nexuslauncher"
		};

		public AppSettings(Context context) {
			super(context);
		}

		/**
		 * A null pkg still builds a key, "null#ENABLED", because string concatenation turns null
		 * into "null".
		 */
		public AppSettings setEnabled(String pkg, boolean enabled) {
			prefs.edit().putBoolean(KeyBuilder.buildKey(pkg, "ENABLED"), enabled).apply();
			return this;
		}

		public boolean isEnabled(String pkg) {
			return prefs.getBoolean(KeyBuilder.buildKey(pkg, "ENABLED"), true);
		}

		public AppSettings setOverlayStatusBar(String pkg, boolean overlayStatusBar) {
			prefs.edit().putBoolean(KeyBuilder.buildKey(pkg, "OVERLAY_STATUSBAR"), overlayStatusBar).apply();
			return this;
		}

		/**
		 * Checked in order: null package gives true, a stored value wins, below KitKat gives
		 * false, otherwise true unless the package is in statusBarExemptApps.
		 */
		public boolean isOverlayStatusBar(String pkg) {
			if (pkg == null) {
				return true;
			} else if (prefs.contains(KeyBuilder.buildKey(pkg, "OVERLAY_STATUSBAR"))) {
				return prefs.getBoolean(KeyBuilder.buildKey(pkg, "OVERLAY_STATUSBAR"), true);
			} else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
				return false;
			} else {
				return !Arrays.asList(AppSettings.statusBarExemptApps).contains(pkg);
			}
		}

		public AppSettings setOverlayNavBar(String pkg, boolean overlayNavBar) {
			prefs.edit().putBoolean(KeyBuilder.buildKey(pkg, "OVERLAY_NAVBAR"), overlayNavBar).apply();
			return this;
		}

		/**
		 * Checked in order: null package gives false, a stored value wins, no nav bar gives false,
		 * overlay-all policy gives true, otherwise true only for packages in navBarExemptApps.
		 */
		public boolean isOverlayNavBar(String pkg) {
			if (pkg == null) {
				return false;
			} else if (prefs.contains(KeyBuilder.buildKey(pkg, "OVERLAY_NAVBAR"))) {
				return prefs.getBoolean(KeyBuilder.buildKey(pkg, "OVERLAY_NAVBAR"), true);
			} else if (!NavigationBarUtils.hasNavigationBar(appContext)) {
				return false;
			} else if (NavBarOverlayPolicy.overlayAllApps(appContext)) {
				return true;
			} else {
				return Arrays.asList(AppSettings.navBarExemptApps).contains(pkg);
			}
		}

		public static class KeyBuilder {

			/**
			 * Null counts as valid; any '#' is rejected because it is the separator between
			 * package and setting, so "a#b" returns false.
			 */
			public static boolean isValidKey(String key) {
				return key == null || !key.contains("#");
			}

			/**
			 * For example, buildKey("com.android.deskclock", "OVERLAY_NAVBAR") gives
			 * "com.android.deskclock#OVERLAY_NAVBAR".
			 */
			public static String buildKey(String pkg, String name) {
				return new KeyBuilder().withPackage(pkg).withSetting(name).build();
			}

			private String packageName;
			private String settingName;

			private KeyBuilder() {
				//empty
			}

			private KeyBuilder withPackage(String packageName) {
				this.packageName = packageName;
				return this;
			}

			private KeyBuilder withSetting(String settingName) {
				this.settingName = settingName;
				return this;
			}

			public String build() {
				return packageName + "#" + settingName;
			}

		}

	}

	/**
	 * Tracks whether the intro has been shown; INTRO defaults to false.
	 */
	public static class IntroSettings extends PrefsBase {

		public IntroSettings(Context context) {
			super(context);
		}

		public IntroSettings setIntroShown(boolean shown) {
			prefs.edit().putBoolean("INTRO", shown).apply();
			return this;
		}

		public boolean isIntroShown() {
			return prefs.getBoolean("INTRO", false);
		}

	}

}
