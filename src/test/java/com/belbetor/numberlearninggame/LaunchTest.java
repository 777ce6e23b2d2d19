/*
 * Drives SplashScreenActivity under Robolectric along its two launch routes and checks where it
 * sends the user. With ANDROID_ID set and no isFirstTime put by the test, the splash must fade in
 * its header, store the device id and default flags in Hawk, report a market user property and
 * start AgeSelectActivity. Once isFirstTime is false, it must go to HomeScreen without storing
 * UID. In both cases it must finish itself.
 */
package com.belbetor.numberlearninggame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.view.animation.AlphaAnimation;

import com.belbetor.numberlearninggame.Activity.AgeSelectActivity;
import com.belbetor.numberlearninggame.Activity.HomeScreen;
import com.belbetor.numberlearninggame.Activity.SplashScreenActivity;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void firstRunStoresSettingsAndOpensAgeSelection() throws Exception {
        // ANDROID_ID is set before the activity is created, because the expected userId extra and
        // the stored UID are both this value.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-7");
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);
        assertTrue(splash.findViewById(R.id.splash_header).getAnimation() instanceof AlphaAnimation);

        Intent next = AppHost.nextStarted(splash);

        assertEquals(AgeSelectActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("device-7", next.getStringExtra("userId"));
        assertEquals("device-7", Hawk.get("UID"));
        assertTrue(Hawk.<Boolean>get("isFirstTime"));
        assertFalse(Hawk.<Boolean>get("isMute"));
        assertTrue(splash.isFinishing());
        // The expected text has the form FirebaseAnalytics.setUserProperty logs, here with name
        // market and value GooglePlay.
        assertTrue(AppHost.analytics().contains("user property market=GooglePlay"));
    }

    @Test
    public void launchAfterAGameOpensHome() throws Exception {
        Hawk.put("isFirstTime", false);
        SplashScreenActivity splash = Robolectric.setupActivity(SplashScreenActivity.class);

        Intent next = AppHost.nextStarted(splash);

        assertEquals(HomeScreen.class.getName(), next.getComponent().getClassName());
        assertFalse(Hawk.contains("UID"));
        assertTrue(splash.isFinishing());
    }
}
