/*
 * Runs as an Android accessibility service that keeps settings in step with the window in front.
 * onCreate builds a ForegroundMonitor, whose listener passes each new state to the
 * AppSettingsStore, and a PackageTracker. Window events refresh the monitor. Window state changes
 * also apply the store's entry for the event's package and record that package. onDestroy and
 * onInterrupt stop the monitor and release both helpers.
 */
package com.cydera.cornerfly.service;

import android.accessibilityservice.AccessibilityService;
import android.accessibilityservice.AccessibilityServiceInfo;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.res.Configuration;
import android.view.accessibility.AccessibilityEvent;

import com.cydera.cornerfly.b.ForegroundMonitor;
import com.cydera.cornerfly.c.PackageTracker;
import com.cydera.cornerfly.d.AppSettingsStore;

import java.util.List;

public class CornerService extends AccessibilityService {

	private ForegroundMonitor foregroundMonitor;
	private AppSettingsStore appSettings;
	private PackageTracker packageTracker;

	// Checks whether this accessibility service is among the running services.
	public static boolean isServiceRunning(Context context) {
		try {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			// Passing Integer.MAX_VALUE asks for every running service, so the match is not cut
			// short by a limit.
			List<RunningServiceInfo> services = activityManager.getRunningServices(Integer.MAX_VALUE);
			for (RunningServiceInfo service : services) {
				if (CornerService.class.getName().equals(service.service.getClassName())) return true;
			}
		} catch (Exception e) {
		}
		// Reached when no entry matches or any exception was thrown, so a failed lookup reads as
		// not running.
		return false;
	}

	@Override
	public void onAccessibilityEvent(AccessibilityEvent event) {
		try {
			if (event == null) return;
			if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED ||
					event.getEventType() == AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED) {
				// The refresh comes before the package check below, so events with no package name
				// still update the monitor.
				foregroundMonitor.refresh();
				if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
					if (event.getPackageName() == null || event.getPackageName().length() == 0) return;
					appSettings.forPackage(event.getPackageName().toString())
							.applyState(getApplicationContext(), foregroundMonitor.getState());
					packageTracker.track(event.getPackageName().toString());
				}
			}
		} catch (Exception e) {
			// Catching here keeps a failure on one event from escaping the callback.
			com.b.a.a_2.a(e);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Reapplies from the store itself, not from a per-package entry, using the monitor's
		// latest state.
		appSettings.applyState(getApplicationContext(), foregroundMonitor.getState());
	}

	@Override
	public void onCreate() {
		foregroundMonitor = new ForegroundMonitor(getApplicationContext())
				.addListener(new ForegroundMonitor.ForegroundListener() {
					@Override
					public void onStateChanged(ForegroundMonitor.ForegroundState state) {
						// The appSettings field is read when the callback fires, not when the
						// listener is created.
						appSettings.applyState(getApplicationContext(), state);
					}
				});
		appSettings = new AppSettingsStore(getApplicationContext());
		packageTracker = new PackageTracker(getApplicationContext());
	}

	@Override
	public void onDestroy() {
		foregroundMonitor.stop();
		appSettings.release();
		packageTracker.release();
	}

	@Override
	public void onInterrupt() {
		foregroundMonitor.stop();
		appSettings.release();
		packageTracker.release();
	}

	@Override
	protected void onServiceConnected() {
		super.onServiceConnected();
		AccessibilityServiceInfo info = new AccessibilityServiceInfo();
		// These are exactly the two event types onAccessibilityEvent acts on.
		info.eventTypes = AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED |
				AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED;
		info.feedbackType = AccessibilityServiceInfo.FEEDBACK_GENERIC;
		// A timeout of zero delivers events without delay.
		info.notificationTimeout = 0;
		setServiceInfo(info);
	}

}
