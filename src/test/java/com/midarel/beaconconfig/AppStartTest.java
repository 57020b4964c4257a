/*
 * Checks the launch path. After AppHost prepares the device and launches, the first screen must be
 * MainActivity, and the application must have its beacon manager and exactly one available key
 * name. The screen must also show the app name and the scanning text, and contain the main list.
 */
package com.midarel.beaconconfig;

import android.app.Activity;

import com.midarel.beaconconfig.ui.MainActivity;
import com.midarel.host.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsOnItsMainScreen() {
        AppHost.prepareDevice(true);
        Activity activity = AppHost.launch();

        assertTrue(activity instanceof MainActivity);
        MidarelConfigApplication app = (MidarelConfigApplication) activity.getApplication();
        assertNotNull(app.beaconManager);
        assertEquals(1, app.getAvailableKeyNames().size());
        String text = AppHost.visibleText(activity);
        assertTrue(text, text.contains(activity.getString(R.string.app_name)));
        assertTrue(text, text.contains(activity.getString(R.string.text_scaning)));
        assertNotNull(activity.findViewById(R.id.main_lv));
    }
}
