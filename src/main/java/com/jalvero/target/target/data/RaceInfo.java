/*
 * Mutable record whose public fields are filled in and read directly by the screens. Only the
 * total is computed here.
 */
package com.jalvero.target.target.data;

/**
 * One competitor on the race and result screens.
 */
public class RaceInfo {
    public int index;
    public int number;
    public boolean connected;
    public String id;
    public String name;
    public String score;
    public String total_time;
    /**
     * Fixed at five slots, one per shot; a null slot is an unfilled shot.
     */
    public String[] scores = new String[5];

    /**
     * The sum of the numeric scores to one decimal; marks such as "X" and "O", and empty slots,
     * count 0.
     */
    public double getTotalScores() {
        double total = 0;
        for (String score : scores) {
            if (score != null) {
                try {
                    total += Double.parseDouble(score);
                } catch (NumberFormatException e) {
                    // a mark such as "X" or "O"
                }
            }
        }
        // Rounds to one decimal place. For example, 9.5 + 10.25 = 19.75, times 10 is 197.5, which
        // rounds to 198, giving 19.8.
        return Math.round(total * 10) / 10.0;
    }
}
