/*
 * Parses '#'-separated packs from the device and dispatches them to one TargetInterface. In
 * practice mode it also keeps a running shot number that rises on each shot pack and falls when a
 * remove-status pack arrives. setPracticeMode and counterReset let the caller keep that number in
 * step with its own list.
 */
package com.jalvero.target.target.controller;

import android.content.Context;

import com.jalvero.target.target.TargetInterface;

/**
 * Turns the device's packs into TargetInterface calls:
 * "1#1" config success, "3#<id>#<0|1>" connection, "4#<status>#<value>" status and
 * "5#<id>#<x>#<y>#<score>[#<count>]" a shot. In practice mode the shots are numbered here, 1, 2,
 * 3 …, following the list that TargetMainFragment keeps; otherwise the count is the pack's own.
 */
public class TargetController {
    private TargetInterface mTargetInterface;
    private boolean mPracticeMode;
    /**
     * The number of the last shot in practice mode.
     */
    private int mCounter;

    public TargetController(Context context) {
    }

    public void setTargetInterface(TargetInterface targetInterface) {
        mTargetInterface = targetInterface;
    }

    public void setPracticeMode(boolean practiceMode) {
        mPracticeMode = practiceMode;
    }

    /**
     * The next shot in practice mode is number 1 again.
     */
    public void counterReset() {
        mCounter = 0;
    }

    /**
     * Packs with fewer than two fields are ignored; a non-numeric field throws
     * NumberFormatException, as in JudgeActivity.parsePack.
     */
    public void parsePack(String pack) {
        String[] packs = pack.split("#");
        // Packs are also dropped while no interface is set, so nothing is parsed before
        // setTargetInterface.
        if (packs.length < 2 || mTargetInterface == null) {
            return;
        }
        int cmd = Integer.valueOf(packs[0]);
        switch (cmd) {
            case 1:
                // Any value other than 1 in a "1#…" pack is ignored.
                if (Integer.valueOf(packs[1]) == 1) {
                    mTargetInterface.onTargetConfigSuccess();
                }
                break;
            case 3:
                // Needs exactly three fields; packs[1], the id, is not passed on.
                if (packs.length == 3) {
                    mTargetInterface.onTargetConnection(packs[2].equals("1"));
                }
                break;
            case 4:
                if (packs.length == 3) {
                    int status = Integer.valueOf(packs[1]);
                    int value = Integer.valueOf(packs[2]);
                    // Removing shot k leaves one shot fewer in the list.
                    if (mPracticeMode && status == 103 && value >= 1 && mCounter > 0) {
                        mCounter--;
                    }
                    mTargetInterface.onTargetStatus(status, value);
                }
                break;
            case 5:
                if (packs.length >= 5) {
                    int id = Integer.valueOf(packs[1]);
                    float x = Float.valueOf(packs[2]);
                    float y = Float.valueOf(packs[3]);
                    // Example in practice mode: "5#2#0.1#0.2#9.5" three times gives counts 1, 2
                    // and 3. Then "4#103#2" drops the counter to 2, so the next shot is 3 again.
                    // Outside practice mode, "5#2#0.1#0.2#9.5#7" gives 7, and the same pack
                    // without the sixth field gives 0.
                    int count = mPracticeMode ? ++mCounter : packs.length > 5 ? Integer.valueOf(packs[5]) : 0;
                    // The score stays a string, so marks as well as numbers reach the interface.
                    mTargetInterface.onTargetScore(id, x, y, packs[4], count);
                }
                break;
        }
    }
}
