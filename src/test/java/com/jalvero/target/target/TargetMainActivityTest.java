/*
 * Tests what TargetMainActivity does itself: it hosts TargetMainFragment in frame_layout_target
 * and keeps a TCP link to a FakeDevice that follows the network state. It must also not rebuild
 * that link once the activity is gone, must exit on two back presses within a window, and must ask
 * for location permission on first run.
 */
package com.jalvero.target.target;

import static com.jalvero.target.FakeDevice.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.jalvero.target.FakeDevice;
import com.jalvero.target.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TargetMainActivityTest {

    @Test
    public void linkFollowsNetworkAndPacksReachPracticeScreen() throws Exception {
        ActivityController<TargetMainActivity> controller = Robolectric.buildActivity(TargetMainActivity.class);
        // The device listens on tcp_port before setup() because the activity connects during
        // setup().
        try (FakeDevice device = new FakeDevice(Integer.parseInt(controller.get().getString(R.string.tcp_port)))) {
            TargetMainActivity activity = controller.setup().get();
            assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_target)
                    instanceof TargetMainFragment);
            waitFor(() -> device.clients() == 1);
            device.send("5#1#0.1#0.2#10.4");
            TextView score = activity.findViewById(R.id.tv_score);
            waitFor(() -> score.getText().toString().equals("10.4"));

            ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            shadowOf(manager).setActiveNetworkInfo(null);
            activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            // When the network is lost, the activity closes its socket, so the device sees no
            // client.
            waitFor(() -> device.clients() == 0);
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void leavingWhileTheLinkRestartsLeavesItClosed() throws Exception {
        ActivityController<TargetMainActivity> controller = Robolectric.buildActivity(TargetMainActivity.class);
        try (FakeDevice device = new FakeDevice(Integer.parseInt(controller.get().getString(R.string.tcp_port)))) {
            TargetMainActivity activity = controller.setup().get();
            waitFor(() -> device.clients() == 1);
            // Config success restarts the link after 3 s.
            device.send("1#1");
            // The link drops at once on "1#1", so the restart is now pending.
            waitFor(() -> device.clients() == 0);
            controller.pause().stop().destroy();
            // Four seconds passes the 3 s delay, so a restart still pending after destroy would
            // have run by now.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
            // No new link was built.
            assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "mTcpCommand"), "tcpSocket"));
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsLeaves() throws Exception {
        TargetMainActivity activity = Robolectric.buildActivity(TargetMainActivity.class).setup().get();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(activity.getString(R.string.exit_info), ShadowToast.getTextOfLatestToast());
        // The real 2100 ms sleep lets the 2 s window lapse, so the second press counts as a fresh
        // first press: it shows the toast again and does not finish the activity.
        Thread.sleep(2100);
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertFalse(activity.isFinishing());
        assertEquals(2, ShadowToast.shownToastCount());
        // This third press comes within 2 s of the second one, so the activity finishes.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionsAreAskedOnFirstRunOnly() {
        TargetMainActivity first = Robolectric.buildActivity(TargetMainActivity.class).setup().get();
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(first).getLastRequestedPermission().requestedPermissions);
        // The second instance shares the application's stored state with the first, so it makes no
        // permission request and the last request is null.
        TargetMainActivity second = Robolectric.buildActivity(TargetMainActivity.class).setup().get();
        assertNull(shadowOf(second).getLastRequestedPermission());
    }
}
