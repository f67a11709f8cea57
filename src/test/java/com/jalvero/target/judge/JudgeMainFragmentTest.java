/*
 * Hosts JudgeMainFragment in a bare FragmentActivity and records every number the fragment hands
 * to its judge interface. The test checks that confirming a number's dialog passes the number on
 * and that cancelling does not.
 */
package com.jalvero.target.judge;

import static com.jalvero.target.FakeDevice.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;

import androidx.fragment.app.FragmentActivity;

import com.jalvero.target.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class JudgeMainFragmentTest {

    @Test
    public void confirmedNumberGoesToHostsInterfaceAndCancelledOneDoesNot() {
        // Nothing in the app hosts this fragment: its host hands the interface in.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        JudgeMainFragment fragment = new JudgeMainFragment();
        List<Integer> judged = new ArrayList<>();
        // The interface is set before the fragment is attached, and judged::add collects the
        // numbers in the order they arrive.
        fragment.setJudgeInterface(judged::add);
        // commitNow attaches the fragment synchronously, so requireView() works on the very next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        fragment.requireView().findViewById(R.id.btn_number_5).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.btn_2).performClick();
        waitFor(() -> !dialog.isShowing());

        fragment.requireView().findViewById(R.id.btn_number_8).performClick();
        Dialog second = ShadowDialog.getLatestDialog();
        second.findViewById(R.id.btn_1).performClick();
        waitFor(() -> !second.isShowing());
        // Only the confirmed 5 reaches the interface, while the cancelled 8 never does, so the
        // list holds exactly one item.
        assertEquals(1, judged.size());
        assertEquals(5, (int) judged.get(0));
    }
}
