/*
 * Tests the practice screen that TargetMainActivity puts in frame_layout_target. Most tests skip
 * the socket: receive() adds CR LF to a pack, passes it straight to the activity's tcpReceive, and
 * idles the main looper so the screen has updated before the assertions run. The helpers read the
 * score text, the ScoresView rows in the form "n.  score", and, through reflection, the fragment's
 * SoundPool to see which sounds played. Only the settings test runs against a FakeDevice, and it
 * rebuilds the activity so that its link reaches the device.
 */
package com.jalvero.target.target;

import static com.jalvero.target.FakeDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.SoundPool;
import android.net.ConnectivityManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.jalvero.target.FakeDevice;
import com.jalvero.target.R;
import com.jalvero.target.widget.ElectronicTarget;
import com.jalvero.target.widget.ScoresView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The practice screen in TargetMainActivity, with packs arriving as the TCP link hands them on.
 */
@RunWith(RobolectricTestRunner.class)
public class TargetMainFragmentTest {
    private ActivityController<TargetMainActivity> mController;
    private TargetMainActivity mActivity;
    private View mView;

    @Before
    public void setUp() {
        // The SSID "range" is set on the WifiManager before any activity is built, so the settings
        // dialog shows it and settings are saved for it.
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("range");
        WifiManager manager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(manager).setConnectionInfo(wifi);
        start();
    }

    private void start() {
        mController = Robolectric.buildActivity(TargetMainActivity.class).setup();
        mActivity = mController.get();
        // mView is read once per start(), so every rebuild has to go through start() to refresh
        // it.
        mView = mActivity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_target).requireView();
    }

    @After
    public void tearDown() {
        mController.pause().stop().destroy();
    }

    private void receive(String pack) {
        byte[] data = (pack + "\r\n").getBytes();
        // This bypasses TCP entirely, and the pack carries the same CR LF ending that lines from
        // the device arrive with.
        mActivity.tcpReceive(data, data.length);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView score() {
        return mView.findViewById(R.id.tv_score);
    }

    private List<String> list() {
        List<String> rows = new ArrayList<>();
        ListAdapter adapter = ((ScoresView) mView.findViewById(R.id.scores_view)).getAdapter();
        // When the adapter is null the method returns an empty list, so a screen with no shots
        // gives no rows instead of failing.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            rows.add((String) adapter.getItem(i));
        }
        return rows;
    }

    private SoundPool soundPool() {
        Object controller = ReflectionHelpers.getField(
                mActivity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_target), "mSoundController");
        // Both mSoundController and mSoundPool are reached by field name through reflection, and
        // the shadow SoundPool records which resources were played.
        return ReflectionHelpers.getField(controller, "mSoundPool");
    }

    private Dialog click(int button) {
        mView.findViewById(button).performClick();
        // Idling lets the click's dialog be created and shown before the latest dialog is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    private void saveSettings(Dialog dialog, String number, String ip) {
        ((EditText) dialog.findViewById(R.id.ev_target_number)).setText(number);
        ((EditText) dialog.findViewById(R.id.ev_pc_judge_ip)).setText(ip);
        // btn_2 saves, and idling lets the validation toast or the send run before the caller
        // checks the result.
        dialog.findViewById(R.id.btn_2).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsAreCheckedInOrderThenSentStoredAndShownAgain() throws Exception {
        // The activity from setUp started without a device, so it is torn down here, and start()
        // rebuilds it after the device is listening so that its link connects.
        tearDown();
        try (FakeDevice device = new FakeDevice(Integer.parseInt(mActivity.getString(R.string.tcp_port)))) {
            start();
            waitFor(() -> device.clients() == 1);
            Dialog dialog = click(R.id.btn_settings);
            assertEquals("range", ((TextView) dialog.findViewById(R.id.tv_target_ap)).getText().toString());
            // Each row breaks exactly one field (an empty number, an empty IP, number 11, an IP
            // with a part of 300), and the third column names the expected toast string. The toast
            // therefore shows which check fired, and the dialog must stay open after each refusal.
            String[][] refused = {{"", "192.168.1.20", "target_ap_empty"}, {"3", "", "pc_judge_ip_empty"},
                    {"11", "192.168.1.20", "target_ap_error"}, {"3", "300.1.1.1", "pc_judge_ip_error"}};
            for (String[] input : refused) {
                saveSettings(dialog, input[0], input[1]);
                // getIdentifier turns the string name in the table into its resource id at run
                // time.
                int message = mActivity.getResources().getIdentifier(input[2], "string", mActivity.getPackageName());
                assertEquals(mActivity.getString(message), ShadowToast.getTextOfLatestToast());
                assertTrue(dialog.isShowing());
            }

            saveSettings(dialog, "3", "192.168.1.20");
            // An accepted setting goes out as a pack carrying the IP first and then the number.
            waitFor(() -> device.received().contains("1#192.168.1.20#3"));
            // Nothing was sent for the refused inputs.
            assertEquals(device.received().indexOf("1#"), device.received().lastIndexOf("1#"));
            // Starts the countdown so that the success reply can be seen to hide pb_timer.
            receive("4#101#5");
            device.send("1#1");
            waitFor(() -> mActivity.getString(R.string.target_ap_successful).equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(View.INVISIBLE, mView.findViewById(R.id.pb_timer).getVisibility());
            // The link is restarted.
            waitFor(() -> device.clients() == 0);
            waitFor(() -> device.clients() == 1);

            tearDown();
            // The new activity must read the stored settings for "range" back into the dialog's
            // fields.
            start();
            Dialog again = click(R.id.btn_settings);
            assertEquals("3", ((EditText) again.findViewById(R.id.ev_target_number)).getText().toString());
            assertEquals("192.168.1.20", ((EditText) again.findViewById(R.id.ev_pc_judge_ip)).getText().toString());
        }
    }

    @Test
    public void shotsShowMarkScoreColourSoundAndNumberedList() {
        ElectronicTarget target = mView.findViewById(R.id.electronic_target);
        receive("5#1#0.1#0.2#10.4");
        assertEquals("10.4", score().getText().toString());
        assertEquals(Color.GREEN, score().getCurrentTextColor());
        // The coordinates are compared with zero tolerance, so they must be stored exactly as
        // parsed from the pack.
        assertEquals(0.1f, (float) ReflectionHelpers.getField(target, "mX"), 0);
        assertEquals(0.2f, (float) ReflectionHelpers.getField(target, "mY"), 0);
        assertFalse(ReflectionHelpers.getField(target, "mMiss"));
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.sound_success));

        // A score of "X" turns the text red, sets the miss flag and plays the fail sound.
        receive("5#1#0.9#-0.5#X");
        assertEquals(Color.RED, score().getCurrentTextColor());
        assertTrue(ReflectionHelpers.getField(target, "mMiss"));
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.sound_fail));

        shadowOf(soundPool()).clearPlayed();
        // clearPlayed resets the record, so the sound checks below see only what the "O" and "-"
        // packs did: both show yellow and play nothing.
        receive("5#1#0#0#O");
        assertEquals(Color.YELLOW, score().getCurrentTextColor());
        receive("5#1#0#0#-");
        assertEquals(Color.YELLOW, score().getCurrentTextColor());
        assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.sound_fail));
        assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.sound_success));
        // Four shots give four rows, numbered from 1 in the order they arrived.
        assertEquals(4, list().size());
        assertEquals("1.  10.4", list().get(0));
        assertEquals("2.  X", list().get(1));

        // A shot numbered past the list fills the gap.
        TargetMainFragment fragment = (TargetMainFragment) mActivity.getSupportFragmentManager()
                .findFragmentById(R.id.frame_layout_target);
        // updateUI is called directly with shot number 7 while 4 rows exist: rows 5 and 6 are
        // filled with "-", row 7 gets 9.0, and the list grows to 7.
        fragment.updateUI(1, 0, 0, "9.0", 7);
        assertEquals(7, list().size());
        assertEquals("5.  -", list().get(4));
        assertEquals("7.  9.0", list().get(6));
    }

    @Test
    public void statusShowsCountdownAndRemovesShots() {
        ProgressBar timer = mView.findViewById(R.id.pb_timer);
        receive("4#101#5");
        // "4#101#5" makes the countdown bar visible.
        assertEquals(View.VISIBLE, timer.getVisibility());
        // A second start restarts the countdown at the same pace: one step per 100 ms.
        receive("4#101#5");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The assertion pins the exact progress 100 ms after the restart, so a second countdown
        // left running alongside would push the value lower.
        assertEquals(timer.getMax() - 2, timer.getProgress());
        receive("4#102#0");
        // Both "4#102#0" and, further down, "4#104#0" hide the bar.
        assertEquals(View.INVISIBLE, timer.getVisibility());
        receive("4#101#5");
        receive("4#104#0");
        assertEquals(View.INVISIBLE, timer.getVisibility());

        receive("5#1#0.1#0.2#10.4");
        receive("5#1#0.9#-0.5#X");
        // With the shots 10.4 and X listed, "4#103#1" leaves the single row "1.  X": the earliest
        // shot is removed, the rest are renumbered, and the next shot becomes number 2.
        receive("4#103#1");
        assertEquals(1, list().size());
        assertEquals("1.  X", list().get(0));
        receive("5#1#0.1#0.1#9.5");
        assertEquals("2.  9.5", list().get(1));

        // "4#103#-1" empties the list, and numbering starts again at 1.
        receive("4#103#-1");
        assertTrue(list().isEmpty());
        receive("5#1#0.1#0.1#8.0");
        assertEquals("1.  8.0", list().get(0));
    }

    @Test
    public void clearAsksThenEmptiesShotsScoreAndCount() {
        receive("5#1#0.1#0.2#10.4");
        receive("5#1#0.2#0.2#9.4");
        Dialog dialog = click(R.id.btn_clear);
        assertEquals(mActivity.getString(R.string.clear_scores_tip),
                ((TextView) dialog.findViewById(R.id.confirm_content)).getText().toString());
        dialog.findViewById(R.id.btn_2).performClick();
        // Advances 700 ms of main-looper time so that any delayed part of the clear has run before
        // the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
        assertFalse(dialog.isShowing());
        assertTrue(list().isEmpty());
        assertEquals("", score().getText().toString());
        // After clearing, the target's mX is expected to be -100.
        assertEquals(-100f, (float) ReflectionHelpers.getField(mView.findViewById(R.id.electronic_target), "mX"), 0);

        receive("5#1#0.1#0.2#7.7");
        // The shot count was reset as well, so the next shot is numbered 1.
        assertEquals("1.  7.7", list().get(0));
    }

    @Test
    public void soundButtonTogglesMute() {
        View sound = mView.findViewById(R.id.btn_sound);
        click(R.id.btn_sound);
        assertEquals(mActivity.getString(R.string.sound_off), ShadowToast.getTextOfLatestToast());
        // The button's background resource shows the mute state.
        assertEquals(R.drawable.btn_silence_background, shadowOf(sound.getBackground()).getCreatedFromResId());
        receive("5#1#0.1#0.2#10.4");
        receive("5#1#0.1#0.2#X");
        // While muted, neither a hit nor a miss plays a sound.
        assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.sound_success));
        assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.sound_fail));

        click(R.id.btn_sound);
        assertEquals(mActivity.getString(R.string.sound_on), ShadowToast.getTextOfLatestToast());
        assertEquals(R.drawable.btn_sound_background, shadowOf(sound.getBackground()).getCreatedFromResId());
        receive("5#1#0.1#0.2#10.4");
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.sound_success));
    }

    @Test
    public void signalFollowsConnectionPacksAndNetwork() {
        // The signal icon is reached through reflection on title_view, and it is visible from the
        // start.
        ImageView signal = ReflectionHelpers.getField(mView.findViewById(R.id.title_view), "mSignalImageView");
        assertEquals(View.VISIBLE, signal.getVisibility());
        // A last field of 1 shows connected, and 0 shows unconnected.
        receive("3#1#1");
        assertEquals(R.drawable.signal_connected, shadowOf(signal.getDrawable()).getCreatedFromResId());
        receive("3#1#0");
        assertEquals(R.drawable.signal_unconnected, shadowOf(signal.getDrawable()).getCreatedFromResId());
        receive("3#1#1");

        ConnectivityManager manager = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(null);
        // After a connected pack, losing the network must still switch the icon to unconnected
        // once the broadcast has been handled.
        mActivity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(R.drawable.signal_unconnected, shadowOf(signal.getDrawable()).getCreatedFromResId());
    }
}
