/*
 * Drives the arithmetic game screen end to end under Robolectric. Helpers open a step, read the
 * question back from the digit and sign images Picasso has loaded, type the answer on the
 * on-screen keypad, and move the app clock on while waiting for dialogs. The tests cover scoring
 * and the star string saved in "stepState", fewer stars for slow answers, every step of each age,
 * the times-up dialog and paying coins to go on, countdown length per difficulty, endless mode,
 * answers by speech, and the double back press. setUp seeds Hawk as the splash and age selection
 * would leave it: a first-time age 1 player with 100 coins.
 */
package com.belbetor.numberlearninggame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.belbetor.numberlearninggame.Activity.CalculateActivity;
import com.belbetor.numberlearninggame.Activity.HomeScreen;
import com.belbetor.numberlearninggame.Activity.StepsActivity;
import com.orhanobut.hawk.Hawk;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * Only play() sets this; micAnswersBySpeech needs it to pause and resume the activity.
     */
    private ActivityController<CalculateActivity> controller;
    /**
     * Every helper reads its views from this activity, so each test must set it before calling
     * them.
     */
    private CalculateActivity game;

    @Before
    public void setUp() {
        AppHost.start();
        Hawk.put("isFirstTime", true);
        Hawk.put("UID", "device-7");
        Hawk.put("Level", "1");
        Hawk.put("timeDifficulty", "MEDIUM");
        // With 100 coins to start, each right answer shows up as 101, 102 and so on.
        Hawk.put("Coin", 100);
    }

    /** Opens the game screen for a step and lets the 3 s loading animation end. */
    private void play(String step) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalculateActivity.class)
                .putExtra("stepLevel", step);
        // setup() takes the activity through create, start, resume and its first layout.
        controller = Robolectric.buildActivity(CalculateActivity.class, intent).setup();
        game = controller.get();
        // 3.1 s of app time outlasts the 3 s loading animation, so the first question is on screen
        // before the test reads it.
        AppHost.run(3100);
    }

    /** The player of the ticking and times-up sounds. */
    private MediaPlayer ticking() throws Exception {
        // The field is private, so reflection reads it. It is read again on each call because
        // resuming the activity puts a new player in it.
        Field player = CalculateActivity.class.getDeclaredField("mpBackgroundSound");
        player.setAccessible(true);
        return (MediaPlayer) player.get(game);
    }

    private View view(String name) {
        return game.findViewById(game.getResources().getIdentifier(name, "id", game.getPackageName()));
    }

    /** The number shown in the digit images of one row (firstLine, secondLine or result). */
    private String shown(String row) {
        StringBuilder digits = new StringBuilder();
        // Each row has five digit slots, numbered 1 to 5. Only visible slots make up the number,
        // so hidden slots are skipped.
        for (int i = 1; i <= 5; i++) {
            ImageView slot = (ImageView) view(row + i);
            if (slot.getVisibility() == View.VISIBLE) {
                String image = AppHost.image(slot);
                // The fourth character of the loaded image's resource name is taken as the digit.
                // A slot whose image has not arrived yet adds '?', so answer() knows to wait.
                digits.append(image == null ? '?' : image.charAt(3));
            }
        }
        return digits.toString();
    }

    /** Works out the question on screen as a player would read it, once its images are in. */
    private int answer() throws Exception {
        // Picasso loads images off the main thread, so this polls up to 40 times 50 ms, 2 s of app
        // time in all, until the sign and both operand rows have their images.
        for (int i = 0; i < 40 && (AppHost.image((ImageView) view("opration")) == null
                || shown("firstLine").contains("?") || shown("secondLine").contains("?")); i++) {
            AppHost.run(50);
        }
        int a = Integer.parseInt(shown("firstLine"));
        int b = Integer.parseInt(shown("secondLine"));
        // Any sign other than plus, minus or multiply is taken as division, using Java integer
        // division.
        switch (AppHost.image((ImageView) view("opration"))) {
            case "sign_plus":
                return a + b;
            case "sign_minus":
                return a - b;
            case "sign_multy":
                return a * b;
            default:
                return a / b;
        }
    }

    private void type(int number) throws Exception {
        // Taps one keypad button per decimal digit, so 12 taps butt1 and then butt2.
        for (char digit : String.valueOf(number).toCharArray()) {
            view("butt" + digit).performClick();
        }
        // 100 ms of app time lets the game check the typed answer and move to the next question.
        AppHost.run(100);
    }

    private Dialog waitForTimesUp() throws Exception {
        // The wait ends only when a dialog other than the one present at the start appears. It
        // polls up to 400 times 50 ms, 20 s of app time.
        Dialog before = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 400 && ShadowDialog.getLatestDialog() == before; i++) {
            AppHost.run(50);
        }
        // If no new dialog came, this returns the dialog from before, or null.
        return ShadowDialog.getLatestDialog();
    }

    private String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void stepGameScoresRightAnswersAndCompletesTheStep() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalculateActivity.class)
                .putExtra("stepLevel", "0");
        game = Robolectric.buildActivity(CalculateActivity.class, intent).setup().get();
        // While the loading animation runs, the question mark and the eraser are still hidden.
        assertEquals(View.INVISIBLE, view("questionMark").getVisibility());
        assertEquals(View.INVISIBLE, view("buttEraser").getVisibility());
        AppHost.run(3100);
        assertEquals(View.VISIBLE, view("questionMark").getVisibility());
        assertEquals("sign_plus", AppHost.image((ImageView) view("opration")));
        // The event carries the 15-character star string, one character per step, as it stood when
        // step 0 opened.
        assertTrue(AppHost.event("step_0").contains("star_state=044444444444444"));

        // Makes a wrong first digit by adding one to the answer's leading digit and wrapping at
        // 10: an answer of 7 gives 8, and 9 gives 0.
        int wrong = (String.valueOf(answer()).charAt(0) - '0' + 1) % 10;
        view("butt" + wrong).performClick();
        // A wrong digit earns no coin, so the count stays at 100.
        assertEquals(100, (int) Hawk.<Integer>get("Coin"));
        assertEquals(View.VISIBLE, view("result1").getVisibility());
        // The eraser removes the typed digit, hiding result1 and bringing the question mark back.
        view("buttEraser").performClick();
        assertEquals(View.GONE, view("result1").getVisibility());
        assertEquals(View.VISIBLE, view("questionMark").getVisibility());

        // step 0 of age 1 is five one-digit additions, a point each
        for (int question = 1; question <= 5; question++) {
            type(answer());
            assertEquals(100 + question, (int) Hawk.<Integer>get("Coin"));
        }

        // After five quick right answers, step 0's character changes from 0 to 3 and step 1's
        // changes from 4 to 0. The other characters stay as they were.
        assertEquals("304444444444444", Hawk.get("stepState"));
        // The five points scored become the stored high score.
        assertEquals(5, (int) Hawk.<Integer>get("highScore"));
        assertFalse(Hawk.<Boolean>get("isFirstTime"));
        Dialog complete = ShadowDialog.getLatestDialog();
        assertTrue(complete.isShowing());
        assertEquals("Step complete!", text(complete, R.id.maintext));
        LottieAnimationView third = complete.findViewById(R.id.star3);
        // An earned star plays past frame 6. Unearned stars stop at frame 5, as the next test
        // checks.
        assertTrue(third.getMaxFrame() > 6);

        // firstButton opens the next step and passes "1" as its stepLevel.
        complete.findViewById(R.id.firstButton).performClick();
        Intent next = shadowOf(game).getNextStartedActivity();
        assertEquals(CalculateActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("stepLevel"));
        // getNextStartedActivity removed the previous intent, so this reads the one started by
        // secondButton.
        complete.findViewById(R.id.secondButton).performClick();
        assertEquals(StepsActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void slowAnswersEarnFewerStars() throws Exception {
        // Step 0 done with 3 stars and step 1 open, as the first test leaves them.
        Hawk.put("stepState", "300444444444444");
        play("1");
        for (int question = 0; question < 5; question++) {
            // Waiting 5.5 s before each answer leaves step 1 with one star instead of three, as
            // the expected "310…" string shows.
            AppHost.run(5500);
            type(answer());
        }

        assertEquals("310444444444444", Hawk.get("stepState"));
        Dialog complete = ShadowDialog.getLatestDialog();
        // stars not earned stop at frame 5
        assertTrue(((LottieAnimationView) complete.findViewById(R.id.star2)).getMaxFrame() < 6);
        assertTrue(((LottieAnimationView) complete.findViewById(R.id.star3)).getMaxFrame() < 6);
    }

    @Test
    public void everyStepOfEveryAgeAsksAHandfulOfTimedQuestions() throws Exception {
        for (String age : new String[]{"1", "2", "3"}) {
            Hawk.put("Level", age);
            // Steps 0 to 13 are the map's steps; the endless test opens step 14.
            for (int step = 0; step < 14; step++) {
                play(String.valueOf(step));
                LottieAnimationView timer = (LottieAnimationView) view("animationTimerView");
                int questions = 0;
                // Each pass answers one question. The loop ends when the step complete dialog
                // shows.
                while (ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing()) {
                    String where = "age " + age + " step " + step + " question " + ++questions;
                    // The ten-question cap fails a step that keeps asking instead of looping
                    // forever.
                    assertTrue(where, questions <= 10);
                    assertEquals(where, View.VISIBLE, view("firstLine1").getVisibility());
                    // a fresh countdown has just begun for this question
                    assertTrue(where, timer.getProgress() < 0.1f);
                    type(answer());
                }
                assertEquals("Step complete!", text(ShadowDialog.getLatestDialog(), R.id.maintext));
                assertTrue(questions >= 3);
                // Dismissing and resetting the dialogs lets the next step's loop wait for its own
                // dialog.
                ShadowDialog.getLatestDialog().dismiss();
                ShadowDialog.reset();
            }
        }
    }

    @Test
    public void timesUpOffersToPayCoinsToGoOn() throws Exception {
        play("0");
        // No answer is typed, so the first question's countdown runs out.
        Dialog gameOver = waitForTimesUp();
        assertEquals("Times up! Your score: 0", text(gameOver, R.id.maintext));
        assertTrue(AppHost.event("game_over").contains("question_level=1+"));

        // The game-over dialog's firstButton offers to go on for coins.
        gameOver.findViewById(R.id.firstButton).performClick();
        Dialog payCoin = ShadowDialog.getLatestDialog();
        assertFalse(gameOver.isShowing());
        assertEquals("Go on for coins: 100", text(payCoin, R.id.maintext));
        // is_enough is YES because the 100 coins held cover the 100 asked.
        assertTrue(AppHost.event("continue_game").contains("is_enough=YES"));
        // The question is recorded so the test can check that the same one comes back after
        // paying.
        String question = shown("firstLine") + shown("secondLine");

        payCoin.findViewById(R.id.firstButton).performClick();
        // 100 coins paid and nothing credited; the missed question gets a new countdown
        assertEquals(0, (int) Hawk.<Integer>get("Coin"));
        assertTrue(((TextView) view("score")).getText().toString().startsWith("0 "));
        assertFalse(payCoin.isShowing());
        AppHost.run(300);
        assertEquals(question, shown("firstLine") + shown("secondLine"));

        // This time the player has 0 coins, so going on leads to the not-enough dialog.
        Dialog again = waitForTimesUp();
        again.findViewById(R.id.firstButton).performClick();
        Dialog notEnough = ShadowDialog.getLatestDialog();
        assertTrue(text(notEnough, R.id.maintext).startsWith("Not enough coins"));
        // The not-enough dialog's firstButton only shows a toast. It spends nothing and leaves the
        // dialog open.
        notEnough.findViewById(R.id.firstButton).performClick();
        assertEquals("Not Ready! next Version", ShadowToast.getTextOfLatestToast());
        assertEquals(0, (int) Hawk.<Integer>get("Coin"));
        assertTrue(notEnough.isShowing());

        // secondButton leaves the game for the step map.
        notEnough.findViewById(R.id.secondButton).performClick();
        assertEquals(StepsActivity.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    /** How long the first question of step 0 waits for an answer before the game-over dialog. */
    private long countdown(String difficulty) throws Exception {
        Hawk.put("timeDifficulty", difficulty);
        play("0");
        // uptimeMillis follows Robolectric's clock, which AppHost.run moves in 50 ms steps. The
        // measured time is therefore rounded to those steps, which is why the assertions allow 100
        // ms.
        long start = SystemClock.uptimeMillis();
        waitForTimesUp();
        return SystemClock.uptimeMillis() - start;
    }

    @Test
    public void countdownFollowsTheDifficulty() throws Exception {
        // Each call builds a new game activity and replaces game, so the three countdowns are
        // measured one after another on fresh screens.
        long hard = countdown("HARD");
        long medium = countdown("MEDIUM");
        long easy = countdown("EASY");

        // speedtime gives one-digit additions of age 1 4 s, 6 s and 9 s
        assertEquals(2000, medium - hard, 100);
        assertEquals(3000, easy - medium, 100);
    }

    @Test
    public void endlessModeKeepsAskingAndShowsTheTopScore() throws Exception {
        // The seeded top score must appear in the game-over text.
        Hawk.put("highScore", 42);
        HomeScreen home = Robolectric.setupActivity(HomeScreen.class);
        home.findViewById(R.id.start_endless_button).performClick();
        Intent endless = shadowOf(home).getNextStartedActivity();
        // Endless mode opens the game at step "14", after the 14 map steps.
        assertEquals("14", endless.getStringExtra("stepLevel"));
        game = Robolectric.buildActivity(CalculateActivity.class, endless).setup().get();
        AppHost.run(3100);

        // Eight right answers raise the coins from 100 to 108, and a question is still shown
        // afterwards, so endless mode goes on past a step's handful of questions.
        for (int question = 1; question <= 8; question++) {
            type(answer());
        }
        assertEquals(108, (int) Hawk.<Integer>get("Coin"));
        assertEquals(View.VISIBLE, view("firstLine1").getVisibility());

        Dialog gameOver = waitForTimesUp();
        // The text shows the score of 8 and, on a second line, the stored top score of 42.
        assertEquals("Times up! Your score: 8\nTop score: 42", text(gameOver, R.id.maintext));
        gameOver.findViewById(R.id.secondButton).performClick();
        assertEquals(HomeScreen.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void micAnswersBySpeech() throws Exception {
        play("0");
        view("buttMic").performClick();
        // The tap asks for microphone permission and starts the speech recognizer's intent.
        assertTrue(Arrays.asList(shadowOf(game).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.RECORD_AUDIO));
        Intent listen = shadowOf(game).getNextStartedActivity();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, listen.getAction());
        // the recognizer covers the game for a while; a new ticking player starts on its return
        MediaPlayer paused = ticking();
        // Pausing and resuming stands in for the recognizer covering the game. Pause releases the
        // old player, which reaches END, and resume starts a new one, read afresh through
        // ticking().
        controller.pause().resume();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(paused).getState());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(ticking()).getState());

        // A spoken word that is not the right number earns no coin.
        shadowOf(game).receiveResult(listen, Activity.RESULT_OK, heard("seven"));
        assertEquals(100, (int) Hawk.<Integer>get("Coin"));
        // The answer, heard as digits, earns a point just as typing it would.
        shadowOf(game).receiveResult(listen, Activity.RESULT_OK, heard(String.valueOf(answer())));
        assertEquals(101, (int) Hawk.<Integer>get("Coin"));

        // no speech recognizer on the device: the tap does not throw and the game goes on
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // checkActivities(true) makes starting an intent that nothing can handle throw, as on a
        // real device. The permission is granted so the tap goes straight to starting the
        // recognizer.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        view("buttMic").performClick();
        assertFalse(game.isFinishing());
    }

    /**
     * Builds the result a recognizer sends back: the heard text as a one-item list under
     * EXTRA_RESULTS.
     */
    private static Intent heard(String words) {
        return new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList(words)));
    }

    @Test
    public void backTwiceWithinTwoSecondsLeavesForHome() throws Exception {
        play("0");
        // The first back press only shows a toast and starts nothing.
        game.onBackPressed();
        assertEquals("Press back again to leave the game", ShadowToast.getTextOfLatestToast());
        // After 2.1 s the two-second window has closed, so this press counts as a first press
        // again.
        AppHost.run(2100);
        game.onBackPressed();
        assertNull(shadowOf(game).getNextStartedActivity());

        // This press comes 1 s after the last one, inside the window, so the game leaves for home.
        AppHost.run(1000);
        game.onBackPressed();
        assertEquals(HomeScreen.class.getName(),
                shadowOf(game).getNextStartedActivity().getComponent().getClassName());
        assertTrue(game.isFinishing());
        // the countdown was stopped, so no game-over dialog follows
        AppHost.run(10000);
        assertNull(ShadowDialog.getLatestDialog());
    }
}
