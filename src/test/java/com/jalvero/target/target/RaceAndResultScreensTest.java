/*
 * Shows the race and result screens by calling TargetMainActivity's own setup methods through
 * reflection, then reads the laid-out RecyclerView rows to check the fixed data the activity
 * supplies. The checks cover row counts, scores, colours, totals and row height. Each test then
 * restarts the activity and checks that the adapter still holds ten items, so a restart must not
 * add the rows a second time.
 */
package com.jalvero.target.target;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalvero.target.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/**
 * Each screen put into TargetMainActivity's frame_layout_target by the activity's own timeline.
 */
@RunWith(RobolectricTestRunner.class)
public class RaceAndResultScreensTest {

    private RecyclerView show(ActivityController<TargetMainActivity> controller, String setup, int list) {
        // The setup method is called by name through reflection, so renaming it breaks this test
        // at run time rather than at compile time.
        ReflectionHelpers.callInstanceMethod(controller.get(), setup);
        // Idling the main looper for 200 ms lets the work posted by the setup method, and the
        // layout that follows, run before the list is looked up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        return controller.get().findViewById(list);
    }

    private static TextView text(RecyclerView list, int row, int view) {
        // getChildAt reads views that have been laid out, so this only reaches rows on screen; the
        // ten-child assertions confirm that every row is laid out.
        return list.getChildAt(row).findViewById(view);
    }

    private static void restart(ActivityController<TargetMainActivity> controller) {
        // Goes through pause, stop, start and resume without destroying the activity, so the same
        // list view is kept and its adapter can be checked for duplicated rows.
        controller.pause().stop().start().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    @Test
    public void raceScreenShowsTenCompetitorsWithScoreColours() {
        ActivityController<TargetMainActivity> controller = Robolectric.buildActivity(TargetMainActivity.class).setup();
        RecyclerView list = show(controller, "setupMultiFragment", R.id.rv_race_info_list);
        assertEquals(10, list.getChildCount());
        int green = controller.get().getColor(R.color.green);
        assertEquals("10.9", text(list, 0, R.id.tv_score).getText().toString());
        assertEquals(green, text(list, 0, R.id.tv_score).getCurrentTextColor());
        // Score colours fall into bands: row 0 is green, rows 3 and 5 are yellow, and row 8 is
        // red.
        assertEquals(controller.get().getColor(R.color.yellow), text(list, 3, R.id.tv_score).getCurrentTextColor());
        assertEquals(controller.get().getColor(R.color.yellow), text(list, 5, R.id.tv_score).getCurrentTextColor());
        assertEquals(controller.get().getColor(R.color.red), text(list, 8, R.id.tv_score).getCurrentTextColor());
        // Connected and unconnected targets are told apart.
        int connected = text(list, 0, R.id.tnv_number).getCurrentTextColor();
        // These checks compare only rows against each other: rows 0 and 6 share a colour, and row
        // 5's colour differs from them.
        assertEquals(connected, text(list, 6, R.id.tnv_number).getCurrentTextColor());
        assertNotEquals(connected, text(list, 5, R.id.tnv_number).getCurrentTextColor());
        // Each row is a tenth of the list's height.
        View scroll = controller.get().findViewById(R.id.scroll_view_race);
        // The tolerance of 1 covers rounding: with a list 1005 px tall, the integer division gives
        // 100, while a row could lay out at 100 or 101.
        assertEquals(scroll.getHeight() / 10, list.getChildAt(0).getHeight(), 1);

        restart(controller);
        assertEquals(10, list.getAdapter().getItemCount());
        controller.pause().stop().destroy();
    }

    @Test
    public void resultScreenShowsTenRowsWithTotals() {
        ActivityController<TargetMainActivity> controller = Robolectric.buildActivity(TargetMainActivity.class).setup();
        RecyclerView list = show(controller, "setupResultFragment", R.id.rv_group_list);
        assertEquals(10, list.getChildCount());
        assertEquals("54.2", text(list, 0, R.id.tv_total_score).getText().toString());
        // The total time is shown with ″ between its two parts.
        assertEquals("36″36", text(list, 0, R.id.tv_total_time).getText().toString());
        TextView fifth = text(list, 3, R.id.siv_index_5);
        // Slot 5 of row 3 shows "X" in red, and slot 3 of row 4 is yellow.
        assertEquals("X", fifth.getText().toString());
        assertEquals(controller.get().getColor(R.color.red), fifth.getCurrentTextColor());
        assertEquals(controller.get().getColor(R.color.yellow), text(list, 4, R.id.siv_index_3).getCurrentTextColor());
        // Marks and empty slots count 0.
        assertEquals("29.6", text(list, 5, R.id.tv_total_score).getText().toString());
        assertEquals("26.4", text(list, 9, R.id.tv_total_score).getText().toString());

        restart(controller);
        assertEquals(10, list.getAdapter().getItemCount());
        controller.pause().stop().destroy();
    }
}
