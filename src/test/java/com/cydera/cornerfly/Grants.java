/*
 * Test helper that sets, in Robolectric's shadows, whether the app may draw overlays and whether
 * it holds usage-stats access. Overlay permission is one global shadow flag. Usage access is the
 * app-op mode for this process's uid and package, set to either allowed or errored.
 */
package com.cydera.cornerfly;

import android.app.AppOpsManager;
import android.content.Context;
import android.os.Process;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import static org.robolectric.Shadows.shadowOf;

/**
 * Grants or takes overlay and usage access, as the system screens would.
 */
public class Grants {

    public static void set(boolean overlay, boolean usage) {
        Context context = RuntimeEnvironment.getApplication();
        ShadowSettings.setCanDrawOverlays(overlay);
        shadowOf((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName(),
                usage ? AppOpsManager.MODE_ALLOWED : AppOpsManager.MODE_ERRORED);
    }
}
