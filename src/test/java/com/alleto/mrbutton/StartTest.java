/*
 * Checks that a cold start reaches the main menu with its privacy dialog open, recognised by its
 * checkbox and description views, and allows up to two minutes for it.
 */
package com.alleto.mrbutton;

import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Rule
    public AndroidHost host = new AndroidHost(null);

    @Test
    public void gameLoopReachesMainMenuWithPrivacyDialog() {
        host.start();
        assertTrue(host.log.toString(), host.waitFor(() -> {
            Dialog d = host.dialog();
            return host.state() instanceof MainMenu2 && d != null && d.findViewById(R.id.checkBoxGame) != null
                    && d.findViewById(R.id.textViewDescription) != null;
        }, 120000));
    }
}
