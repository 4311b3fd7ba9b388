/*
 * Checks how the app starts under Robolectric. The manifest's launcher intent, limited to this
 * package, must resolve first to MainActivity. Launching MainActivity with that same intent must
 * then show a tab layout with exactly two tabs, Town Hall first and Builder Hall second, both
 * labelled from string resources.
 */
package io.desarrollar.basebuilder;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.desarrollar.basebuilder.ui.activity.MainActivity;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherFromManifestShowsHomeWithTwoTabs() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        // setPackage limits the query to this app's own activities, and only the first match is
        // checked.
        List<ResolveInfo> found = context.getPackageManager().queryIntentActivities(launcher, 0);
        assertEquals(MainActivity.class.getName(), found.get(0).activityInfo.name);

        Activity home = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // Runs the work still queued after setup, so the home screen is loaded before its tabs are
        // read.
        TestSupport.idle();
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        assertEquals(2, tabs.getTabCount());
        // The texts are compared with resolved strings, so the check holds in any language the
        // test runs with.
        assertEquals(home.getString(R.string.cbd_tab_town_hall), tabs.getTabAt(0).getText().toString());
        assertEquals(home.getString(R.string.cbd_tab_builder_hall), tabs.getTabAt(1).getText().toString());
    }
}
