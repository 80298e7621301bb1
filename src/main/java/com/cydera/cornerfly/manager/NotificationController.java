/*
 * Keeps an ongoing, minimum-priority notification that names the app in front and offers toggles
 * for that app's settings. setForegroundPackage records the package and its label, then reposts
 * the notification when the NOTIFICATION setting is on. The settings listener shows or hides the
 * notification when that setting changes. Each action button sends a broadcast back to the
 * receiver registered here. The receiver flips one per-app value in AppSettings for the current
 * package and reposts, so the button labels follow the new values. release must be called to
 * unregister the receiver, cancel the notification and stop the listener.
 */
package com.cydera.cornerfly.manager;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.cydera.cornerfly.R;
import com.cydera.cornerfly.activity.Settings;
import com.cydera.cornerfly.prefs.PrefsBase.AppSettings;
import com.cydera.cornerfly.prefs.PrefsBase.CornerSettings;
import com.cydera.cornerfly.system.AppInfoHelper;
import com.cydera.cornerfly.system.NavigationBarUtils;

public class NotificationController {

	private String ownPackage;
	private NotificationState state;
	private CornerSettings statusListener;
	private AppSettings preferences;
	private Context context;
	private NotificationManager notificationManager;
	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Taps that arrive before any foreground package was recorded are dropped. Each
			// handled action inverts one boolean for the current state's package.
			if (intent == null || intent.getAction() == null
					|| preferences == null || state == null) return;

			switch (intent.getAction()) {
				case "com.cydera.cornerfly.ACTION_STATUSBAR":
					preferences.setOverlayStatusBar(state.getPackageName(),
							preferences.isOverlayStatusBar(state.getPackageName()) == false);
					break;
				case "com.cydera.cornerfly.ACTION_NAVBAR":
					preferences.setOverlayNavBar(state.getPackageName(),
							preferences.isOverlayNavBar(state.getPackageName()) == false);
					break;
				case "com.cydera.cornerfly.ACTION_ENABLED":
					preferences.setEnabled(state.getPackageName(),
							preferences.isEnabled(state
									.getPackageName()) == false);
					break;
			}

			// Reposting after the toggle makes the button labels and icons reflect the value just
			// changed.
			showNotification();
		}
	};

	public NotificationController(Context serviceContext) {
		ownPackage = serviceContext.getPackageName();
		context = serviceContext;
		notificationManager = (NotificationManager) serviceContext
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Reacts only to the NOTIFICATION key; any other key falls through the switch without
		// effect.
		statusListener = new CornerSettings(serviceContext) {
			@Override
			protected void onPrefChanged(String key) {
				switch (key) {
					case "NOTIFICATION":
						if (isNotification()) showNotification();
						else hideNotification();
						break;
				}
			}
		};
		preferences = new AppSettings(serviceContext);

		IntentFilter filters = new IntentFilter();
		filters.addAction("com.cydera.cornerfly.ACTION_ENABLED");
		filters.addAction("com.cydera.cornerfly.ACTION_STATUSBAR");
		filters.addAction("com.cydera.cornerfly.ACTION_NAVBAR");
		// Stays registered until release(), which must be called to unregister it. The permission
		// only this app holds keeps other apps from sending these actions.
		serviceContext.registerReceiver(receiver, filters,
				ownPackage + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
	}

	public NotificationController setForegroundPackage(String packageName) {
		// This app and the system UI are skipped. Opening this app or pulling down the shade
		// therefore keeps the previous app as the notification's target.
		if (packageName == null || packageName.equals(ownPackage)
				|| packageName.equals("com.android.systemui")) return this;

		// A new state replaces the old one on each accepted package.
		state = new NotificationState().setPackageName(packageName).setLabel(
				AppInfoHelper.getAppLabel(context,
						AppInfoHelper.getAppInfo(context, packageName)));

		if (statusListener == null || statusListener.isNotification() == false) return this;

		showNotification();

		return this;
	}

	/**
	 * Builds the same base notification as showNotification, but with no action buttons and
	 * without posting it. A null state or label shows the placeholder text instead.
	 */
	public Notification buildNotification() {
		String channelId = context.getString(R.string.notification_channel_id);
		String channelName = context.getString(R.string.notification_channel_name);
		String channelDescription = context.getString(R.string.notification_channel_description);

		// Channels exist only from Android O on. The channel is created once and afterwards reused
		// by its id.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (notificationManager.getNotificationChannel(channelId) == null) {
				NotificationChannel channel = new NotificationChannel(channelId, channelName,
						NotificationManager.IMPORTANCE_MIN);
				channel.setDescription(channelDescription);
				channel.setImportance(NotificationManager.IMPORTANCE_MIN);
				notificationManager.createNotificationChannel(channel);
			}
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context, channelId).setOngoing(true).setShowWhen(false).setPriority(Notification.PRIORITY_MIN).setSmallIcon(
				R.drawable.ic_notification)
				.setContentTitle(context
						.getString(R.string.notification_title)
						.replace(
								"$",
								state == null || state.getLabel() == null ? "¯\\_(ツ)_/¯"
										: state.getLabel()))
				.setContentText(context
						.getString(R.string.notification_text)
						.replace(
								"$",
										state == null || state.getLabel() == null ? "¯\\_(ツ)_/¯"
												: state.getLabel()));

		PendingIntent openSettingsIntent = PendingIntent
				.getActivity(context, 0, new Intent(context, Settings.class),
						PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(openSettingsIntent);

		return builder.build();
	}

	public NotificationController showNotification() {
		// Nothing is posted before a foreground package is recorded, or after release has cleared
		// the manager.
		if (notificationManager == null || state == null) return this;

		String channelId = context.getString(R.string.notification_channel_id);
		String channelName = context.getString(R.string.notification_channel_name);
		String channelDescription = context.getString(R.string.notification_channel_description);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			if (notificationManager.getNotificationChannel(channelId) == null) {
				NotificationChannel channel = new NotificationChannel(channelId, channelName,
						NotificationManager.IMPORTANCE_MIN);
				channel.setDescription(channelDescription);
				channel.setImportance(NotificationManager.IMPORTANCE_MIN);
				notificationManager.createNotificationChannel(channel);
			}
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(
				context, channelId).setOngoing(true).setShowWhen(false).setPriority(Notification.PRIORITY_MIN).setSmallIcon(
				R.drawable.ic_notification)
				.setContentTitle(context
						.getString(R.string.notification_title)
						.replace(
								"$",
										state.getLabel() == null ? "¯\\_(ツ)_/¯" : state.getLabel()))
				.setContentText(context
						.getString(R.string.notification_text)
						.replace(
								"$",
										state.getLabel() == null ? "¯\\_(ツ)_/¯" : state.getLabel()));

		PendingIntent openSettingsIntent = PendingIntent.getActivity(context, 0,
				new Intent(context, Settings.class), PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(openSettingsIntent);

		// From N on, the label depends on the current overlay value: true picks the _below string
		// and false the _overlay string. Older versions get one fixed label.
		builder.addAction(R.drawable.ic_notification_toggle,
				Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? preferences.isOverlayStatusBar(
						state.getPackageName()) ?
						context.getString(R.string.notification_action_statusbar_below) :
						context.getString(R.string.notification_action_statusbar_overlay) :
						context.getString(R.string.notification_action_statusbar), PendingIntent
						.getBroadcast(context, 1, new Intent("com.cydera.cornerfly.ACTION_STATUSBAR"),
								PendingIntent.FLAG_UPDATE_CURRENT));

		// The navigation bar button is added only when NavigationBarUtils reports a navigation
		// bar.
		if (NavigationBarUtils.hasNavigationBar(context)) {
			builder.addAction(R.drawable.ic_notification_toggle,
					Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? preferences.isOverlayNavBar(
							state.getPackageName()) ?
							context.getString(R.string.notification_action_navbar_above) :
							context.getString(R.string.notification_action_navbar_overlay) :
							context.getString(R.string.notification_action_navbar), PendingIntent
							.getBroadcast(context, 2, new Intent("com.cydera.cornerfly.ACTION_NAVBAR"),
									PendingIntent.FLAG_UPDATE_CURRENT));
		}

		// Icon and label both follow isEnabled: an enabled app shows the disable action, and a
		// disabled one shows enable.
		builder.addAction(
				preferences.isEnabled(state.getPackageName()) ? R.drawable.ic_notification_disable :
						R.drawable.ic_notification_enable,
				preferences.isEnabled(state.getPackageName()) ?
						context.getString(R.string.notification_action_disable) :
						context.getString(R.string.notification_action_enable),
				PendingIntent.getBroadcast(context, 3,
						new Intent("com.cydera.cornerfly.ACTION_ENABLED"),
						PendingIntent.FLAG_UPDATE_CURRENT));

		// The fixed id 707 makes each post replace the previous notification. hideNotification and
		// release cancel the same id.
		notificationManager.notify(707, builder.build());

		return this;
	}

	public NotificationController hideNotification() {
		if (notificationManager == null) return this;
		notificationManager.cancel(707);

		return this;
	}

	public void release() {
		// Unregistering a receiver twice throws. Because context is cleared below, a second
		// release skips this call.
		if (context != null) context.unregisterReceiver(receiver);
		if (notificationManager != null) notificationManager.cancel(707);
		if (statusListener != null) statusListener.stopListening();

		statusListener = null;
		context = null;
		notificationManager = null;
	}

	/**
	 * Package and label of the app the notification currently refers to. The label may be null,
	 * which the builders replace with a placeholder.
	 */
	public static class NotificationState {

		private String packageName;
		private CharSequence label;

		public String getPackageName() {
			return packageName;
		}

		public NotificationState setPackageName(String packageName) {
			this.packageName = packageName;
			return this;
		}

		public CharSequence getLabel() {
			return label;
		}

		public NotificationState setLabel(CharSequence label) {
			this.label = label;
			return this;
		}
	}
}
