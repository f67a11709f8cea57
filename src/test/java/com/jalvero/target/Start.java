/*
 * Runner, not a test, that hosts the chosen launcher activity in Robolectric for a set number of
 * real seconds. Each 50 ms step advances the main looper by the real time passed. It then checks
 * for a newly started activity, which it builds and brings to the front, and for a new toast,
 * which it prints.
 */
package com.jalvero.target;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import com.jalvero.target.target.TargetMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/**
 * Not one of the tests: starts one program in Robolectric, its host here, as the launcher does,
 * runs the main looper in real time and prints the screen in front and each toast as it appears.
 * mvn -q test -Dtest=Start -Dprogram=judge|target -Dseconds=60
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void run() throws Exception {
        // Any value other than "target", including none, starts WelcomeActivity.
        Class<? extends Activity> launcher = "target".equals(System.getProperty("program"))
                ? TargetMainActivity.class : WelcomeActivity.class;
        // The run length comes from the seconds property, 60 by default, turned into milliseconds.
        long end = System.currentTimeMillis() + 1000 * Long.parseLong(System.getProperty("seconds", "60"));
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(RuntimeEnvironment.getApplication(), launcher);
        // setup() takes the activity through create, start and resume.
        ActivityController<? extends Activity> front = Robolectric.buildActivity(launcher, intent).setup();
        System.out.println("screen: " + launcher.getSimpleName());
        int toasts = 0;
        long last = System.currentTimeMillis();
        while (System.currentTimeMillis() < end) {
            Thread.sleep(50);
            long now = System.currentTimeMillis();
            // Advances by the real time since the last step, not a fixed 50 ms, so delays stay in
            // line with the wall clock.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            last = now;
            // Each call removes the intent from the queue, so every started screen is handled
            // once.
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            // The app's own screens; others, such as the permissions request, have no host here.
            if (next != null && next.getComponent() != null) {
                ActivityController<? extends Activity> previous = front;
                front = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup();
                // The old screen is paused and stopped only after the new one is up. It is
                // destroyed only if it has finished, as the splash does; otherwise it stays
                // stopped, like a screen in the back stack.
                previous.pause().stop();
                if (previous.get().isFinishing()) {
                    previous.destroy();
                }
                System.out.println("screen: " + front.get().getClass().getSimpleName());
            }
            // Compares counts, so if two toasts appear within one 50 ms step only the latest is
            // printed.
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
        }
        // Tears down only the front screen; stopped screens behind it are left as they are.
        front.pause().stop().destroy();
    }
}
