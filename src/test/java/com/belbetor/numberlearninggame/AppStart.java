package com.belbetor.numberlearninggame;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * The start command (README), not a test: runs the app in Robolectric from its launcher activity,
 * follows each screen it hands over to, taps the views named in -Dtap (comma-separated id names),
 * prints the screen it lands on and draws it to target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h740dp")
public class AppStart {

    @Test
    public void start() throws Exception {
        AppHost.device();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Activity screen = open(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg));
        // With no -Dtap, "" splits into one empty name, which the check below skips.
        for (String name : System.getProperty("tap", "").split(",")) {
            if (!name.isEmpty()) {
                // Names are view id names, such as start_button. A name with no view fails here.
                screen.findViewById(screen.getResources().getIdentifier(name, "id", pkg)).performClick();
                Intent next = AppHost.nextStarted(screen);
                // A tap that starts nothing leaves the current screen in place.
                screen = next == null ? screen : open(next);
            }
        }
        // 1.5 s of app time lets animations, the coin count and Picasso images settle before
        // drawing.
        AppHost.run(1500);
        View decor = screen.getWindow().getDecorView();
        // The size comes from the w360dp-h740dp qualifier. NATIVE graphics mode is what gives real
        // pixels here.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File png = new File("target/start.png");
        try (OutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Landed on " + screen.getClass().getSimpleName() + "; screen drawn to " + png);
    }

    /** Starts the activity the intent names, and each one it hands over to by itself. */
    private static Activity open(Intent intent) throws Exception {
        // The intent must be explicit, because the class to build is read from its component.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        Intent next = activity.isFinishing() ? null : AppHost.nextStarted(activity);
        // This recurses until a screen starts nothing more within nextStarted's wait.
        return next == null ? activity : open(next);
    }
}
