/*
 * Checks that TargetActivity opens its TCP link on resume and closes it on pause, by counting
 * clients on a FakeDevice at the app's tcp_port. It also checks that a shot pack from the device
 * reaches the practice screen's score.
 */
package com.jalvero.target.target;

import static com.jalvero.target.FakeDevice.waitFor;

import android.content.Intent;
import android.widget.TextView;

import com.jalvero.target.FakeDevice;
import com.jalvero.target.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class TargetActivityTest {

    @Test
    public void linkOpensOnResumeClosesOnPauseAndPacksReachPracticeScreen() throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TargetActivity.class);
        ActivityController<TargetActivity> controller = Robolectric.buildActivity(TargetActivity.class, intent);
        // try-with-resources closes the device even if an assertion fails, and the device listens
        // before setup() because the link opens during the resume step inside setup().
        try (FakeDevice device = new FakeDevice(Integer.parseInt(controller.get().getString(R.string.tcp_port)))) {
            TargetActivity activity = controller.setup().get();
            waitFor(() -> device.clients() == 1);
            // The pack's last field becomes the score text, so "X" is shown exactly as sent.
            device.send("5#1#0.1#0.2#X");
            TextView score = activity.findViewById(R.id.tv_score);
            waitFor(() -> score.getText().toString().equals("X"));

            controller.pause();
            waitFor(() -> device.clients() == 0);
            // Resuming alone reopens the link, bringing the device back to one client.
            controller.resume();
            waitFor(() -> device.clients() == 1);
            controller.pause().stop().destroy();
        }
    }
}
