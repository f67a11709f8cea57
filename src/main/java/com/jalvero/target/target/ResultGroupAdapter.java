/*
 * Shows each RaceInfo as an item_result_group row with index, target number, id, name, five
 * ScoreIndexView cells, the total from getTotalScores and total_time. Cell n gets the label n and
 * scores[n-1]. The list and height handling match RaceInfoAdapter: itemChanged swaps the list,
 * setHeight sets a fixed height that is applied only when views are created, and both rebind every
 * row.
 */
package com.jalvero.target.target;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvero.target.R;
import com.jalvero.target.target.data.RaceInfo;
import com.jalvero.target.widget.IndexView;
import com.jalvero.target.widget.ScoreIndexView;
import com.jalvero.target.widget.TargetNumberView;

import java.util.ArrayList;
import java.util.List;

public class ResultGroupAdapter extends RecyclerView.Adapter<ResultGroupAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Empty until itemChanged is called; after that it holds the caller's list itself.
     */
    private List<RaceInfo> mInfoList = new ArrayList<>();
    private float mItemHeight;

    public ResultGroupAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.item_result_group, parent, false);
        // 0 keeps the layout's height; any other value is truncated to whole pixels, e.g. 52.9
        // becomes 52.
        if (mItemHeight != 0) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = (int) mItemHeight;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Each RaceInfo needs a scores array of at least five entries, or the reads below throw
        // ArrayIndexOutOfBoundsException; the entries may be null.
        RaceInfo info = mInfoList.get(position);
        holder.index.setIndex(info.index);
        holder.target_number.setIndex(info.number, info.connected);
        holder.id.setText(info.id);
        holder.score1.setIndexScore(1, info.scores[0]);
        holder.score2.setIndexScore(2, info.scores[1]);
        holder.score3.setIndexScore(3, info.scores[2]);
        holder.score4.setIndexScore(4, info.scores[3]);
        holder.score5.setIndexScore(5, info.scores[4]);
        holder.name.setText(info.name);
        // String.valueOf is needed because TextView.setText with an int looks up a string resource
        // by that id instead of printing the number.
        holder.total_score.setText(String.valueOf(info.getTotalScores()));
        holder.total_time.setText(info.total_time);
        // Only "O" (yellow) and "X" (red) set a color. Null or any other value keeps the color that
        // setIndexScore restored. The null check keeps equals() from being called on null.
        if (info.scores[0] != null) {
            if (info.scores[0].equals("O")) {
                holder.score1.setTextColor(mContext.getResources().getColor(R.color.yellow));
            } else if (info.scores[0].equals("X")) {
                holder.score1.setTextColor(mContext.getResources().getColor(R.color.red));
            }
        }
        // Worked example: scores {"O", "X", null, "7", "O"} colors cells 1 and 5 yellow and cell 2
        // red, while cells 3 and 4 keep their color.
        if (info.scores[1] != null) {
            if (info.scores[1].equals("O")) {
                holder.score2.setTextColor(mContext.getResources().getColor(R.color.yellow));
            } else if (info.scores[1].equals("X")) {
                holder.score2.setTextColor(mContext.getResources().getColor(R.color.red));
            }
        }
        if (info.scores[2] != null) {
            if (info.scores[2].equals("O")) {
                holder.score3.setTextColor(mContext.getResources().getColor(R.color.yellow));
            } else if (info.scores[2].equals("X")) {
                holder.score3.setTextColor(mContext.getResources().getColor(R.color.red));
            }
        }
        if (info.scores[3] != null) {
            if (info.scores[3].equals("O")) {
                holder.score4.setTextColor(mContext.getResources().getColor(R.color.yellow));
            } else if (info.scores[3].equals("X")) {
                holder.score4.setTextColor(mContext.getResources().getColor(R.color.red));
            }
        }
        if (info.scores[4] != null) {
            if (info.scores[4].equals("O")) {
                holder.score5.setTextColor(mContext.getResources().getColor(R.color.yellow));
            } else if (info.scores[4].equals("X")) {
                holder.score5.setTextColor(mContext.getResources().getColor(R.color.red));
            }
        }
    }

    @Override
    public int getItemCount() {
        return mInfoList.size();
    }

    public void itemChanged(List<RaceInfo> infoList) {
        mInfoList = infoList;
        notifyDataSetChanged();
    }

    /**
     * Looks up every child view once, when the holder is made, so binding a recycled row needs no
     * findViewById calls.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private IndexView index;
        private TargetNumberView target_number;
        private TextView id;
        private ScoreIndexView score1;
        private ScoreIndexView score2;
        private ScoreIndexView score3;
        private ScoreIndexView score4;
        private ScoreIndexView score5;
        private TextView name;
        private TextView total_score;
        private TextView total_time;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            index = itemView.findViewById(R.id.iv_index);
            target_number = itemView.findViewById(R.id.tnv_number);
            id = itemView.findViewById(R.id.tv_id);
            name = itemView.findViewById(R.id.tv_name);
            // The cells siv_index_1 to siv_index_5 become score1 to score5, which onBindViewHolder
            // fills from scores[0] to scores[4].
            score1 = itemView.findViewById(R.id.siv_index_1);
            score2 = itemView.findViewById(R.id.siv_index_2);
            score3 = itemView.findViewById(R.id.siv_index_3);
            score4 = itemView.findViewById(R.id.siv_index_4);
            score5 = itemView.findViewById(R.id.siv_index_5);
            total_score = itemView.findViewById(R.id.tv_total_score);
            total_time = itemView.findViewById(R.id.tv_total_time);
        }
    }

    /**
     * The stored height takes effect in onCreateViewHolder; the rebind here redraws the rows with
     * the current data.
     */
    public void setHeight(float height) {
        mItemHeight = height;
        notifyDataSetChanged();
    }
}
