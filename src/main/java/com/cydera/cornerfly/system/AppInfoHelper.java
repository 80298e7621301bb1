/*
 * Looks up installed apps through the PackageManager, returning null rather than throwing when the
 * context or name is null or the lookup fails. It also provides a Picasso RequestHandler that
 * serves app icons for URIs of the form "appicon:<package>", built by buildIconUri and matched on
 * their scheme. Icons that are not already bitmaps are drawn into a new ARGB_8888 bitmap.
 */
package com.cydera.cornerfly.system;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;
import com.squareup.picasso.RequestHandler;

import java.io.IOException;
import java.util.List;

public class AppInfoHelper {

	/**
	 * Any exception, such as a package that is not installed, is swallowed and yields null.
	 */
	public static ApplicationInfo getAppInfo(Context context, String packageName) {
		ApplicationInfo info = null;
		if (context != null && packageName != null) {
			try {
				info = context.getPackageManager().getApplicationInfo(packageName,
						PackageManager.GET_META_DATA);
			} catch (Exception e) {
				//ignore
			}
		}
		return info;
	}

	public static String getAppLabel(Context context, ApplicationInfo info) {
		String label = null;
		if (context != null && info != null) {
			CharSequence charSequence = context.getPackageManager().getApplicationLabel(info);
			if (charSequence != null) {
				label = charSequence.toString();
			}
		}
		return label;
	}

	@TargetApi(Build.VERSION_CODES.M)
	public static List<ApplicationInfo> getInstalledApps(Context context) {
		List<ApplicationInfo> apps = null;
		if (context != null) {
			try {
				apps = context.getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
			} catch (Exception e) {
				//ignore
			}
		}
		return apps;
	}

	public static class AppIconRequestHandler extends RequestHandler {

		public static Uri buildIconUri(String packageName) {
			return Uri.parse("appicon:" + packageName);
		}

		private final PackageManager packageManager;

		public AppIconRequestHandler(PackageManager pm) {
			this.packageManager = pm;
		}

		@Override
		public boolean canHandleRequest(Request data) {
			return
					data.uri != null &&
							data.uri.getScheme() != null &&
							data.uri.getScheme().equals("appicon");
		}

		@Override
		public Result load(Request data, int networkPolicy) throws IOException {
			// Splits the whole URI string on ':' and takes the second piece as the package, so
			// "appicon:com.android.deskclock" yields "com.android.deskclock".
			if (data.uri.toString().split(":").length > 1) {
				final String pkg = data.uri.toString().split(":")[1];
				if (pkg == null) return null;

				try {
					Drawable icon = packageManager.getApplicationIcon(pkg);
					if (icon == null) return null;

					// A BitmapDrawable's bitmap is returned as is, without copying or drawing.
					if (icon instanceof BitmapDrawable) {
						BitmapDrawable bitmapDrawable = (BitmapDrawable) icon;
						if (bitmapDrawable.getBitmap() != null) {
							return new Result(bitmapDrawable.getBitmap(), Picasso.LoadedFrom.DISK);
						}
					}

					Bitmap bitmap;
					// Bitmap.createBitmap throws for non-positive sizes, so drawables without an
					// intrinsic size get a 1×1 bitmap.
					if (icon.getIntrinsicWidth() <= 0 || icon.getIntrinsicHeight() <= 0) {
						bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
					} else {
						bitmap = Bitmap.createBitmap(icon.getIntrinsicWidth(), icon.getIntrinsicHeight(),
								Bitmap.Config.ARGB_8888);
					}

					// ARGB_8888 keeps the alpha channel, so transparent areas stay see-through.
					Canvas canvas = new Canvas(bitmap);
					// The bounds cover the whole canvas, so the drawable is scaled to fill the
					// bitmap.
					icon.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
					icon.draw(canvas);

					return new Result(bitmap, Picasso.LoadedFrom.DISK);
				} catch (PackageManager.NameNotFoundException ignore) {
					//ignore;
				}
			}
			// Reached for a URI with no ':' part or a package that is not installed; null tells
			// Picasso the load failed.
			return null;
		}

	}

}
