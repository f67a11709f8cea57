/*
 * Drives JudgeActivity against a FakeDevice listening on the app's tcp_port. The tests check that
 * a number confirmed in the dialog reaches the device as a pack, that a cancelled number sends
 * nothing, and that the signal icon follows status packs and network loss. setUp creates the
 * device before the activity's setup() so the activity's connection finds a listener. It then
 * blocks until "3#0" has arrived, which every test relies on as proof that the link is up.
 * tearDown destroys the activity before closing the device.
 */
package com.jalvero.target.judge;

import static com.jalvero.target.FakeDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalvero.target.FakeDevice;
import com.jalvero.target.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class JudgeActivityTest {
    private FakeDevice mDevice;
    private ActivityController<JudgeActivity> mController;
    private JudgeActivity mActivity;

    @Before
    public void setUp() throws Exception {
        mController = Robolectric.buildActivity(JudgeActivity.class);
        // The controller's activity object exists before setup(), so its resources can already be
        // read to learn the port. The device has to be listening before setup() runs, or the
        // activity would connect to nothing.
        mDevice = new FakeDevice(Integer.parseInt(mController.get().getString(R.string.tcp_port)));
        mActivity = mController.setup().get();
        waitFor(() -> mDevice.received().contains("3#0"));
    }

    @After
    public void tearDown() throws Exception {
        // The activity is taken down first so that its link ends before the device goes away.
        mController.pause().stop().destroy();
        mDevice.close();
    }

    private Dialog press(int button) {
        mActivity.findViewById(button).performClick();
        // Returns the dialog that the click opened, because ShadowDialog keeps track of the most
        // recently shown one.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void confirmedNumberReachesDeviceAndItsAnswerShowsToast() throws Exception {
        Dialog dialog = press(R.id.btn_number_3);
        assertTrue(dialog.isShowing());
        assertEquals(mActivity.getString(R.string.get_out_of_line_setting),
                ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals(String.format(mActivity.getString(R.string.judge_number_info), 3),
                ((TextView) dialog.findViewById(R.id.tv_judge_get_out_of_line)).getText().toString());

        // btn_2 confirms the choice, and the chosen number ends the pack: pressing 3 sends
        // "2#255#3". The device's "2#1" reply must then produce the success toast and close the
        // dialog.
        dialog.findViewById(R.id.btn_2).performClick();
        waitFor(() -> mDevice.received().contains("2#255#3"));
        mDevice.send("2#1");
        waitFor(() -> mActivity.getString(R.string.judge_number_successful).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
    }

    @Test
    public void cancelClosesDialogAndSendsNothing() throws Exception {
        Dialog dialog = press(R.id.btn_number_7);
        dialog.findViewById(R.id.btn_1).performClick();
        waitFor(() -> !dialog.isShowing());
        // This later pack acts as a sync point: once the signal shows it has been handled, any
        // send caused by the cancel would have arrived, so checking for the absence of "2#255#7"
        // means something.
        mDevice.send("3#0#1");
        waitFor(() -> signal() == R.drawable.signal_connected);
        assertFalse(mDevice.received().contains("2#255#7"));
    }

    @Test
    public void statusPacksAndNetworkLossSwitchSignal() throws Exception {
        mDevice.send("3#0#1");
        waitFor(() -> signal() == R.drawable.signal_connected);
        mDevice.send("3#0#0");
        waitFor(() -> signal() == R.drawable.signal_unconnected);
        mDevice.send("3#0#1");
        waitFor(() -> signal() == R.drawable.signal_connected);

        ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network and broadcasting CONNECTIVITY_ACTION simulates losing the
        // network, and the activity must both show unconnected and drop its socket so the device
        // counts no clients.
        shadowOf(manager).setActiveNetworkInfo(null);
        mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        waitFor(() -> signal() == R.drawable.signal_unconnected && mDevice.clients() == 0);
    }

    private int signal() {
        ImageView signal = mActivity.findViewById(R.id.iv_signal);
        // Compares the resource id the drawable was created from, since the icon is swapped by
        // resource rather than checked by pixels.
        return shadowOf(signal.getDrawable()).getCreatedFromResId();
    }
}
