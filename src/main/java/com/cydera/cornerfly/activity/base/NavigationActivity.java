/*
 * Base activity that sets up the inherited navigation drawer's header and five menu entries, then
 * routes taps on those entries to other screens by their numeric item id. Subclasses get the
 * filled drawer by extending this class.
 */
package com.cydera.cornerfly.activity.base;

import android.os.Bundle;

import com.cydera.cornerfly.R;
import com.cydera.cornerfly.activity.Changes;
import com.cydera.cornerfly.activity.Donate;
import com.cydera.cornerfly.activity.Intro;
import com.cydera.cornerfly.activity.Upgrade;
import com.cydera.ui.activity.DrawerActivity;
import com.cydera.ui.widget.Navigation;

public abstract class NavigationActivity extends DrawerActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        navigation.setHeaderImage(R.mipmap.img_cornerfly_512px);
        navigation.setHeaderColor(0);
        navigation.showHeader();
        navigation.setTitle(R.string.app);
        navigation.setSubtitle(R.string.app_description);

        // Ids 1 to 5 are the values the click listener switches on. The divider has no id and is
        // not clickable through this listener.
        navigation.add(new Navigation.Item(1).setIcon(R.mipmap.ic_info_white_24dp).setTitle(R.string.intro))
                .add(new Navigation.Item(2).setIcon(R.mipmap.ic_settings_white_24dp).setTitle(R.string.settings))
                .add(new Navigation.Divider())
                .add(new Navigation.Item(3).setIcon(R.mipmap.ic_wallet_membership_white_24dp).setTitle(R.string.upgrade))
                .add(new Navigation.Item(4).setIcon(R.mipmap.ic_wallet_giftcard_white_24dp).setTitle(R.string.donate))
                .add(new Navigation.Item(5).setIcon(R.mipmap.ic_update_white_24dp).setTitle(R.string.changes));

        navigation.setOnItemClickListener(new Navigation.OnItemClickListener() {
            @Override
            public void onItemClick(int identifier) {
                // Id 2 (settings) has no case here, so a tap on it starts nothing from this
                // listener. Any other unlisted id is ignored as well.
                switch (identifier) {
                    case 1:
                        Intro.start(NavigationActivity.this);
                        break;
                    case 3:
                        Upgrade.launch(NavigationActivity.this);
                        break;
                    case 4:
                        Donate.start(NavigationActivity.this);
                        break;
                    case 5:
                        Changes.start(NavigationActivity.this);
                        break;
                }
            }
        });
    }
}
