/*
 * Tests the music service. Started, it plays looping music and shows a music credit toast, but
 * only while isFirstTime is true. Destroyed, it releases its player.
 */
package com.belbetor.numberlearninggame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BackgroundSoundServiceTest {

    @Before
    public void setUp() {
        AppHost.start();
    }

    @Test
    public void startedItLoopsTheMusicAndStoppedItReleasesIt() {
        // The credit toast depends on this flag, which the game clears after a game is played.
        Hawk.put("isFirstTime", true);
        ServiceController<BackgroundSoundService> controller =
                Robolectric.buildService(BackgroundSoundService.class).create().startCommand(0, 1);
        // The shadow is taken before destroy, so the player's final state can still be read after
        // the service is gone.
        ShadowMediaPlayer player = shadowOf(controller.get().mediaPlayer);

        assertTrue(controller.get().mediaPlayer.isPlaying());
        assertTrue(controller.get().mediaPlayer.isLooping());
        assertEquals("Music: Feels Good", ShadowToast.getTextOfLatestToast());

        controller.destroy();
        // END is the state a MediaPlayer reaches once release() has been called.
        assertEquals(ShadowMediaPlayer.State.END, player.getState());
    }

    @Test
    public void noMusicOwnerToastOnceAGameWasPlayed() {
        Hawk.put("isFirstTime", false);
        Robolectric.buildService(BackgroundSoundService.class).create().startCommand(0, 1);

        // A null latest toast means no toast at all was shown during this test.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
