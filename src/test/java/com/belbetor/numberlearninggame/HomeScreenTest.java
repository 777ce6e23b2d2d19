/*
 * Tests the home screen. It covers the coin counter counting up to the stored count, the planet
 * and progress shown for the first open step, the English button images, and the score box and
 * music that depend on isFirstTime and isMute. It also covers the settings dialog, which toggles
 * and stores music, effects and difficulty, and the start button, which logs the settings and
 * opens the step map whose back press returns home. setUp seeds Hawk as the splash and age
 * selection leave it: an age 2 player with 250 coins.
 */
package com.belbetor.numberlearninggame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belbetor.numberlearninggame.Activity.HomeScreen;
import com.belbetor.numberlearninggame.Activity.StepsActivity;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        AppHost.start();
        // as the splash and the age selection leave them
        Hawk.put("isFirstTime", true);
        Hawk.put("isMute", false);
        Hawk.put("UID", "device-7");
        Hawk.put("Level", "2");
        Hawk.put("timeDifficulty", "MEDIUM");
        Hawk.put("Coin", 250);
    }

    @Test
    public void homeCountsCoinsUpAndShowsTheFirstOpenPlanet() throws Exception {
        // Steps 0 to 2 are done and step 3 is open at 0, so the screen should show the fourth of
        // 15 steps and its planet.
        Hawk.put("stepState", "321044444444444");
        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        TextView coins = home.findViewById(R.id.scoreText);

        // After 500 ms the counter must be partway to 250. By 1.2 s it must have reached 250.
        AppHost.run(500);
        int halfway = Integer.parseInt(coins.getText().toString());
        assertTrue("counted " + halfway, halfway > 0 && halfway < 250);
        AppHost.run(700);
        assertEquals("250", coins.getText().toString());
        // Progress reads as the open step's one-based number over the step count: step 3 gives "4
        // / 15".
        assertEquals("4 / 15", ((TextView) home.findViewById(R.id.planetText)).getText().toString());
        assertEquals("planet3", AppHost.image(home.findViewById(R.id.planet_icon)));
        // The "_en" suffix picks the English button images. The same suffix is logged as
        // selected_language when the game starts.
        assertEquals("icon_start_en", AppHost.image(home.findViewById(R.id.start_button)));
        assertEquals("icon_endless_en", AppHost.image(home.findViewById(R.id.start_endless_button)));
        // The score box stays hidden while isFirstTime is true.
        assertEquals(View.INVISIBLE, home.findViewById(R.id.score_box).getVisibility());
        // The music service starts because isMute is false.
        assertEquals(BackgroundSoundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void scoreBoxShowsAfterAGameAndMusicStaysOffWhenMuted() {
        Hawk.put("isFirstTime", false);
        Hawk.put("isMute", true);
        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);

        assertEquals(View.VISIBLE, home.findViewById(R.id.score_box).getVisibility());
        // With isMute set, no service is started at all.
        assertNull(shadowOf(app).getNextStartedService());
    }

    @Test
    public void settingsDialogTogglesAndStoresEachSetting() throws Exception {
        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        home.findViewById(R.id.about).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        AppHost.run(300);
        assertTrue(dialog.isShowing());
        // Age level "2" shows the teen image in the settings dialog.
        assertEquals("mainactivity_teen_img", AppHost.image(dialog.findViewById(R.id.monster_icon)));
        // Clears the service that onCreate started, so the next started service can only come from
        // the music toggle.
        shadowOf(app).clearStartedServices();

        ImageView music = dialog.findViewById(R.id.mute_icon);
        // The first tap mutes: it stores true, shows ic_mute and stops the service. The second tap
        // undoes all three.
        music.performClick();
        AppHost.run(300);
        assertTrue(Hawk.<Boolean>get("isMute"));
        assertEquals("ic_mute", AppHost.image(music));
        assertEquals(BackgroundSoundService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        music.performClick();
        AppHost.run(300);
        assertFalse(Hawk.<Boolean>get("isMute"));
        assertEquals("ic_unmute", AppHost.image(music));
        assertEquals(BackgroundSoundService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());

        ImageView effects = dialog.findViewById(R.id.mute_fx_icon);
        // The effects toggle only stores isMuteFx and swaps its icon. No service is started or
        // stopped.
        effects.performClick();
        AppHost.run(300);
        assertTrue(Hawk.<Boolean>get("isMuteFx"));
        assertEquals("ic_fx_mute", AppHost.image(effects));
        effects.performClick();
        AppHost.run(300);
        assertFalse(Hawk.<Boolean>get("isMuteFx"));
        assertEquals("ic_fx_unmute", AppHost.image(effects));

        Button difficulty = dialog.findViewById(R.id.difficulty_button);
        assertEquals("MEDIUM", difficulty.getText().toString());
        // Each press moves the difficulty from MEDIUM to HARD, then EASY, then back to MEDIUM, and
        // stores the shown text in timeDifficulty.
        for (String next : new String[]{"HARD", "EASY", "MEDIUM"}) {
            difficulty.performClick();
            assertEquals(next, difficulty.getText().toString());
            assertEquals(next, Hawk.get("timeDifficulty"));
        }

        // The dialog's about view opens the privacy policy page with an ACTION_VIEW intent.
        dialog.findViewById(R.id.about).performClick();
        Intent browser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("http://www.appstudio.example/privacy-policy/", browser.getDataString());

        // firstButton closes the dialog.
        dialog.findViewById(R.id.firstButton).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void startLogsTheSettingsAndOpensTheStepMapWhoseBackReturnsHome() {
        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);

        // Start logs the current settings before it opens the step map and finishes home.
        home.findViewById(R.id.start_button).performClick();

        String event = AppHost.event("setting_parameters");
        // The event carries the user id, the mute flag, the chosen image suffix and the device
        // language.
        assertTrue(event, event.contains("user_id=device-7") && event.contains("is_mute=false")
                && event.contains("selected_language=_en") && event.contains("original_language=en"));
        Intent steps = shadowOf(home).getNextStartedActivity();
        assertEquals(StepsActivity.class.getName(), steps.getComponent().getClassName());
        assertTrue(home.isFinishing());

        // The step map is built from the intent home started, so it opens just as it would after
        // the tap.
        StepsActivity map = Robolectric.buildActivity(StepsActivity.class, steps).setup().get();
        map.onBackPressed();
        assertEquals(HomeScreen.class.getName(),
                shadowOf(map).getNextStartedActivity().getComponent().getClassName());
        assertTrue(map.isFinishing());
    }
}
