/*
 * Robolectric tests of the splash screen's timed hand-off. They drive the main looper clock by
 * hand and check both that the judge screen opens at exactly two seconds and that leaving before
 * then cancels it.
 */
package com.jalvero.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.jalvero.target.judge.JudgeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Test
    public void opensJudgeScreenAfterTwoSecondsAndFinishes() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        // At 1.9 s nothing has started, which shows the delay is longer than 1900 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1900));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // After another 100 ms, 2.0 s in all, exactly one start is queued.
        Intent next = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(JudgeActivity.class.getName(), next.getComponent().getClassName());
        // Back from the judge screen leaves the program: the splash is gone.
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void leavingBeforeTwoSecondsNeverOpensJudgeScreen() {
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // Stopping at 1 s, before the delay ends, must drop the pending start.
        controller.pause().stop();
        // Runs well past the two-second mark, so a start still pending would have been queued by
        // now.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }
}
