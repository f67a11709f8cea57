/*
 * Feeds sample packs to TargetController.parsePack and records each TargetInterface callback as
 * one string in mCalls, so one assertion checks the exact order and arguments of all callbacks.
 * The first test covers which pack shapes reach a callback; the second covers how practice-mode
 * shot numbers follow removals, clearing and counterReset.
 */
package com.jalvero.target.target.controller;

import static org.junit.Assert.assertEquals;

import com.jalvero.target.target.TargetInterface;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TargetControllerTest {
    /**
     * JUnit 4 creates a new test instance for each test method, so this list starts empty in every
     * test.
     */
    private final List<String> mCalls = new ArrayList<>();

    private TargetController controller(boolean practice) {
        TargetController controller = new TargetController(null);
        controller.setPracticeMode(practice);
        controller.setTargetInterface(new TargetInterface() {
            @Override
            public void onTargetConnection(boolean isConnected) {
                mCalls.add("connection " + isConnected);
            }

            @Override
            public void onTargetConfigSuccess() {
                mCalls.add("config");
            }

            @Override
            public void onTargetStatus(int tid, int state) {
                mCalls.add("status " + tid + " " + state);
            }

            @Override
            public void onTargetScore(int tid, float x, float y, String score, int count) {
                mCalls.add("score " + tid + " " + x + " " + y + " " + score + " " + count);
            }
        });
        return controller;
    }

    @Test
    public void eachPackCallsItsCallbackAndOthersAreIgnored() {
        TargetController controller = controller(false);
        // Only some packs reach a callback: "1#0", "3#2", "4#101", "5#4#0.5", "7" and "9#1" add
        // nothing, so twelve packs give the six entries expected below.
        for (String pack : new String[]{"1#1", "1#0", "3#2#1", "3#2#0", "3#2", "4#101#5", "4#101",
                "5#4#0.5#-0.25#9.8#7", "5#4#0.5#-0.25#X", "5#4#0.5", "7", "9#1"}) {
            controller.parsePack(pack);
        }
        // The last entry shows that a score pack without a sixth field still calls back, with
        // count 0.
        assertEquals(Arrays.asList("config", "connection true", "connection false", "status 101 5",
                "score 4 0.5 -0.25 9.8 7", "score 4 0.5 -0.25 X 0"), mCalls);
    }

    @Test
    public void practiceModeNumbersShotsFollowingTheList() {
        TargetController controller = controller(true);
        // In practice mode the pack's own count of 7 is ignored; these three shots come out
        // numbered 1, 2 and 3.
        controller.parsePack("5#1#0#0#9.1#7");
        controller.parsePack("5#1#0#0#9.2#7");
        controller.parsePack("5#1#0#0#9.3");
        // Shot 2 removed: the next one is number 3 again.
        controller.parsePack("4#103#2");
        controller.parsePack("5#1#0#0#9.4");
        // Clearing all leaves the count to the screen, which resets it.
        controller.parsePack("4#103#-1");
        controller.parsePack("5#1#0#0#9.5");
        // counterReset makes the next shot number 1 again, as the final entry shows.
        controller.counterReset();
        controller.parsePack("5#1#0#0#9.6");
        assertEquals(Arrays.asList("score 1 0.0 0.0 9.1 1", "score 1 0.0 0.0 9.2 2", "score 1 0.0 0.0 9.3 3",
                "status 103 2", "score 1 0.0 0.0 9.4 3", "status 103 -1", "score 1 0.0 0.0 9.5 4",
                "score 1 0.0 0.0 9.6 1"), mCalls);
    }
}
