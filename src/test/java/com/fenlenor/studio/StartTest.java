/*
 * Starts the app with no media, checks that the home screen shows all six tool tiles, then taps
 * More apps and expects a shown dialog titled Rate this app.
 */
package com.fenlenor.studio;

import static org.junit.Assert.assertTrue;

import com.fenlenor.studio.host.Host;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void startShowsHomeWithItsTilesAndMoreAppsOpensTheRateDialog() {
        Host host = Host.start();
        for (String tile : new String[]{"Cutter", "Speed", "Merger", "Add Music", "Studio", "More apps"}) {
            assertTrue(tile, host.shows(tile));
        }
        host.tap("More apps");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(host.shows("Rate this app"));
    }
}
