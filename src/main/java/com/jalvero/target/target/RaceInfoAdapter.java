/*
 * Shows each RaceInfo as an item_race_info row: index, target number with its connected flag, id,
 * name, and a score whose color follows its text. itemChanged swaps in a new list and setHeight
 * sets a fixed row height; both call notifyDataSetChanged, so every row is rebound.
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
import com.jalvero.target.widget.TargetNumberView;

import java.util.ArrayList;
import java.util.List;

public class RaceInfoAdapter extends RecyclerView.Adapter<RaceInfoAdapter.ViewHolder> {
    private Context mContext;
    /**
     * Starts empty, so no rows show before itemChanged; after that it is the caller's list itself,
     * so the caller's later edits show on the next rebind.
     */
    private List<RaceInfo> mInfoList = new ArrayList<>();
    /**
     * 0 keeps the layout's own height; other values are cut to whole pixels, e.g. 48.7 becomes 48.
     */
    private float mItemHeight;

    public RaceInfoAdapter(Context context) {
        mContext = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(this.mContext).inflate(R.layout.item_race_info, parent, false);
        // The height is applied only when a view is made, not when it is bound.
        if (mItemHeight != 0) {
            ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
            layoutParams.height = (int) mItemHeight;
        }
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        RaceInfo info = mInfoList.get(position);
        holder.index.setIndex(info.index);
        holder.target_number.setIndex(info.number, info.connected);
        holder.id.setText(info.id);
        holder.name.setText(info.name);
        holder.score.setText(info.score);
        // Score color: "O" or "-" is yellow, "X" is red, and anything else, such as "9" or an
        // empty string, is green.
        if (info.score.equals("O") || info.score.equals("-")) {
            holder.score.setTextColor(mContext.getResources().getColor(R.color.yellow));
        } else if (info.score.equals("X")) {
            holder.score.setTextColor(mContext.getResources().getColor(R.color.red));
        } else {
            holder.score.setTextColor(mContext.getResources().getColor(R.color.green));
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

    static class ViewHolder extends RecyclerView.ViewHolder {
        private IndexView index;
        private TargetNumberView target_number;
        private TextView id;
        private TextView name;
        private TextView score;

        ViewHolder(@NonNull View itemView) {
            super(itemView);
            index = itemView.findViewById(R.id.iv_index);
            target_number = itemView.findViewById(R.id.tnv_number);
            id = itemView.findViewById(R.id.tv_id);
            name = itemView.findViewById(R.id.tv_name);
            score = itemView.findViewById(R.id.tv_score);
        }
    }

    public void setHeight(float height) {
        mItemHeight = height;
        notifyDataSetChanged();
    }
}
