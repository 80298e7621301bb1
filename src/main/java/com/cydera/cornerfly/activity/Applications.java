/*
 * Lists the installed apps with their labels and icons, and edits each app's settings in one
 * shared sheet. onCreate builds the list. A tap calls open, which fills the sheet's three checks
 * from settings and attaches listeners that write each change back under the app's package name.
 * The settings object and the Picasso instance live as long as the activity and are released in
 * onDestroy.
 */
package com.cydera.cornerfly.activity;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;

import com.cydera.cornerfly.R;
import com.cydera.cornerfly.prefs.PrefsBase;
import com.cydera.cornerfly.system.AppInfoHelper;
import com.cydera.cornerfly.widget.Sheet;
import com.cydera.ui.Text;
import com.cydera.ui.activity.BaseThemeActivity;
import com.cydera.ui.setting.SettingCheck;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The installed apps. Tapping one opens the sheet with that app's own settings: corners on, over
 * the status bar, over the navigation bar. Each change is saved at once.
 */
public class Applications extends BaseThemeActivity {

    /**
     * Per-package values that open reads and its listeners write; it stops listening in onDestroy.
     */
    private PrefsBase.AppSettings settings;
    /**
     * Built for this activity with the app icon handler added, so it is shut down in onDestroy.
     */
    private Picasso picasso;

    /**
     * One sheet and one set of checks serve every app; open refills them for whichever row was
     * tapped last.
     */
    private Sheet sheet;
    private Text label;
    private SettingCheck enabledCheck;
    private SettingCheck statusBarCheck;
    private SettingCheck navBarCheck;

    public static void start(Context context) {
        context.startActivity(new Intent(context, Applications.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        settings = new PrefsBase.AppSettings(getApplicationContext());
        // Icons are served by the app icon handler for "appicon:<package>".
        picasso = new Picasso.Builder(this).addRequestHandler(new AppInfoHelper.AppIconRequestHandler(getPackageManager())).build();

        sheet = (Sheet) findViewById(R.id.sheet);
        label = (Text) findViewById(R.id.app_label);
        enabledCheck = (SettingCheck) findViewById(R.id.app_enabled);
        statusBarCheck = (SettingCheck) findViewById(R.id.app_statusbar);
        navBarCheck = (SettingCheck) findViewById(R.id.app_navbar);

        // A null list from the helper becomes an empty list, so the adapter always has a list and
        // simply shows no rows.
        List<ApplicationInfo> apps = AppInfoHelper.getInstalledApps(getApplicationContext());
        final ArrayAdapter<ApplicationInfo> adapter = new ArrayAdapter<ApplicationInfo>(this, R.layout.item_application,
                apps == null ? new ArrayList<ApplicationInfo>() : apps) {
            @Override
            public View getView(int position, View view, ViewGroup parent) {
                // A recycled row is reused as it is; only a null view inflates a new one. The
                // label and icon are then set again for the new position.
                if (view == null) view = getLayoutInflater().inflate(R.layout.item_application, parent, false);
                ((Text) view.findViewById(R.id.label)).setText(AppInfoHelper.getAppLabel(getContext(), getItem(position)));
                // Loading into the same ImageView again replaces an earlier request made for that
                // view, so a recycled row ends with the icon of its current app.
                picasso.load(AppInfoHelper.AppIconRequestHandler.buildIconUri(getItem(position).packageName))
                        .into((ImageView) view.findViewById(R.id.icon));
                return view;
            }
        };

        ListView list = (ListView) findViewById(R.id.list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item comes from the adapter by position, the same list the rows were drawn
                // from.
                open(adapter.getItem(position));
            }
        });
    }

    /**
     * Shows the app's current values in the sheet; the listeners are set after, so showing saves
     * nothing.
     */
    private void open(ApplicationInfo app) {
        final String pkg = app.packageName;
        label.setText(AppInfoHelper.getAppLabel(this, app));

        // The chain relies on setChangeListener returning the check itself. pkg is captured, so
        // each listener writes only to the app that was open when it was attached; opening another
        // app replaces all three listeners.
        enabledCheck.setChangeListener(null).setChecked(settings.isEnabled(pkg)).setChangeListener(new SettingCheck.CheckChangeListener() {
            @Override
            public void onChecked(boolean isChecked) {
                settings.setEnabled(pkg, isChecked);
            }
        });
        statusBarCheck.setChangeListener(null).setChecked(settings.isOverlayStatusBar(pkg)).setChangeListener(new SettingCheck.CheckChangeListener() {
            @Override
            public void onChecked(boolean isChecked) {
                settings.setOverlayStatusBar(pkg, isChecked);
            }
        });
        navBarCheck.setChangeListener(null).setChecked(settings.isOverlayNavBar(pkg)).setChangeListener(new SettingCheck.CheckChangeListener() {
            @Override
            public void onChecked(boolean isChecked) {
                settings.setOverlayNavBar(pkg, isChecked);
            }
        });

        // Shown only after all three checks hold the app's values, so it never appears with the
        // previous app's state.
        sheet.show();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the Picasso instance built in onCreate; no icon loads may start after this.
        picasso.shutdown();
        // Ends the settings object created in onCreate, which is not used after this.
        settings.stopListening();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_applications;
    }

    @Override
    protected int getColoringId() {
        return 9;
    }

    @Override
    protected Toolbar createToolbar() {
        return (Toolbar) findViewById(R.id.toolbar);
    }
}
