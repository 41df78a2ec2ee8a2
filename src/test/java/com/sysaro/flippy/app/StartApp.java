/*
 * Runs the app as a device would, outside the test suite: main runs the Device class through
 * JUnit, prints each failure's trace and exits with 0 or 1. Device.launch opens Splash, then
 * alternates show, which idles the main looper for 1.5 seconds and saves a PNG of the window, and
 * next, which waits up to 5 seconds for the next started activity and builds it. At most five
 * screens are saved, and the loop ends early when no activity starts in time.
 */
package com.sysaro.flippy.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.sysaro.flippy.app.onboard.Splash;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start: the host's part of what a device does. It creates the application (HostApplication),
 * starts the launcher activity, runs the main looper, starts each activity the app asks for, and
 * saves a PNG of each screen under target/screens. Not a test of the suite: run by build/start.sh.
 */
public class StartApp {

    public static void main(String[] args) {
        Result result = JUnitCore.runClasses(Device.class);
        result.getFailures().forEach(f -> System.out.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Native graphics makes draw() produce real pixels, and the qualifiers fix a 360 by 640 dp
     * screen at xhdpi, so each PNG is 720 by 1280 pixels.
     */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public static class Device {
        @Test
        public void launch() throws Exception {
            Activity activity = Robolectric.buildActivity(Splash.class).setup().get();
            for (int screen = 1; activity != null && screen <= 5; screen++) {
                show(activity, screen);
                activity = next();
            }
        }

        private static Activity next() throws Exception {
            long end = System.currentTimeMillis() + 5000;
            while (System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Intent intent = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                // An intent with no component cannot be built as an activity here, so it is only
                // printed and the wait goes on.
                if (intent != null && intent.getComponent() == null) {
                    System.out.println("The app asks the device for " + intent);
                } else if (intent != null) {
                    // The component's class must be an Activity, else asSubclass throws
                    // ClassCastException.
                    Class<? extends Activity> type =
                            Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    return Robolectric.buildActivity(type, intent).setup().get();
                }
                Thread.sleep(50);
            }
            return null;
        }

        private static void show(Activity activity, int screen) throws Exception {
            // The looper is idled for 1.5 seconds in 50 ms steps so delayed messages run before
            // the capture.
            long end = System.currentTimeMillis() + 1500;
            while (System.currentTimeMillis() < end) {
                Shadows.shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            View view = activity.getWindow().getDecorView();
            // A window not laid out has width or height 0, and createBitmap then throws
            // IllegalArgumentException.
            Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
            view.draw(new Canvas(bitmap));
            // Names start with the screen number, for example 1-Splash.png for the first.
            File file = new File("target/screens", screen + "-" + activity.getClass().getSimpleName() + ".png");
            file.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Showing " + activity.getClass().getName() + " -> " + file);
        }
    }
}
