/*
 * ListView that is rebuilt from a list of strings on each update, with 1-based numbering added
 * here.
 */
package com.jalvero.target.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

/**
 * The numbered list of shot results.
 */
public class ScoresView extends ListView {

    public ScoresView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Shows the results numbered from 1; showNewest brings the last one into view.
     */
    public void updateScores(List<String> scores, boolean showNewest) {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < scores.size(); i++) {
            // Example: scores ["9.5", "X"] become "1.  9.5" and "2.  X".
            rows.add((i + 1) + ".  " + scores.get(i));
        }
        // A new adapter each time replaces all rows; the list passed in is not kept.
        setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
        if (showNewest) {
            // With three rows this selects position 2, the last one.
            setSelection(rows.size() - 1);
        }
    }

    public void clearScores() {
        setAdapter(null);
    }
}
