package com.belbetor.numberlearninggame;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.orhanobut.hawk.Hawk;
import com.squareup.picasso.PicassoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToneGenerator;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Sets Robolectric up as a device would start the app, and waits for what the app starts. */
public final class AppHost {
    private AppHost() {
    }

    /**
     * The manifest's Picasso provider is created and media plays, as on a device; animation frames
     * wait for the clock as on a device, instead of moving it on.
     */
    public static void device() {
        // With frames paused, a frame comes only when the looper clock moves, which is why idle()
        // runs for 16 ms.
        ShadowChoreographer.setPaused(true);
        // The authority must match the one the manifest gives the provider, or it is not created
        // the way the app expects.
        Robolectric.setupContentProvider(PicassoProvider.class,
                "com.belbetor.numberlearninggame.com.squareup.picasso");
        // Every source reports 1000 ms of length and no preparing delay, so the app's sounds
        // prepare and play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /** As device(), with the storage the splash screen opens ready for a screen started directly. */
    public static void start() {
        device();
        // Hawk must be built before any get or put, so tests call this in @Before before storing
        // values.
        Hawk.init(RuntimeEnvironment.getApplication()).build();
    }

    /** Runs the main looper for one frame's time, so a frame waiting for the screen comes too. */
    public static void idle() {
        // 16 ms is about one frame at 60 frames a second.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Lets the app's clock run on by ms, in steps that leave background threads time to work. */
    public static void run(long ms) throws InterruptedException {
        // The clock moves in whole 50 ms steps and rounds up: run(120) moves it 150 ms and
        // run(3100) takes 62 steps.
        for (long t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            // The short real sleep gives image decoding and other threads time to post results
            // before the next step.
            Thread.sleep(5);
        }
    }

    /** Runs the main looper, with background work going on, until the activity starts another. */
    public static Intent nextStarted(Activity activity) throws InterruptedException {
        // 200 tries of 16 ms of clock and 50 ms of real sleep give up after about 3.2 s of app
        // time and 10 s of wall time.
        for (int i = 0; i < 200; i++) {
            idle();
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next != null) {
                return next;
            }
            Thread.sleep(50);
        }
        return null;
    }

    /** The tone type of the last beep played, or -1 when none was. */
    public static int lastTone() {
        List<ShadowToneGenerator.Tone> tones = ShadowToneGenerator.getPlayedTones();
        return tones.isEmpty() ? -1 : tones.get(tones.size() - 1).type();
    }

    /** What the FirebaseAnalytics stand-in logged, one line an event or property. */
    public static List<String> analytics() {
        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FirebaseAnalytics")) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The last logged event of that name, as "event name key=value ...", or null. */
    public static String event(String name) {
        String found = null;
        // The loop runs to the end so the last match wins. The trailing space stops "step_0" from
        // matching "step_01".
        for (String line : analytics()) {
            if (line.startsWith("event " + name + " ")) {
                found = line;
            }
        }
        return found;
    }

    /** The drawable's name that Picasso put in the view, or null when it shows none. */
    public static String image(ImageView view) {
        Drawable drawable = view.getDrawable();
        if (!(drawable instanceof BitmapDrawable)) {
            return null;
        }
        // The id is 0 when the bitmap was not decoded from a resource.
        int id = shadowOf(((BitmapDrawable) drawable).getBitmap()).getCreatedFromResId();
        return id == 0 ? null : view.getResources().getResourceEntryName(id);
    }
}
