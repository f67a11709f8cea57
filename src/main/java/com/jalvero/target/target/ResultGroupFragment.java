/*
 * Shows a list of RaceInfo rows in a RecyclerView placed inside a ScrollView. onViewCreated first
 * finds the views, then attaches a ResultGroupAdapter with a vertical LinearLayoutManager, then
 * registers a one-shot layout listener that gives the adapter a row height. Each onStart posts
 * test() 100 ms later; it rebuilds mInfoList with ten fixed RaceInfo entries and hands the whole
 * list to the adapter through itemChanged. Every call into the adapter relies on initData having
 * created it in onViewCreated, which runs before onStart.
 */
package com.jalvero.target.target;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jalvero.target.R;
import com.jalvero.target.base.BaseFragment;
import com.jalvero.target.target.data.RaceInfo;

import java.util.ArrayList;
import java.util.List;

public class ResultGroupFragment extends BaseFragment {
    /**
     * Refilled by test() on each start. The whole list is passed to the adapter each time.
     */
    private List<RaceInfo> mInfoList = new ArrayList<>();

    private Context mContext;
    private ScrollView mScrollView;
    private RecyclerView mRecyclerView;
    /**
     * Created in initData. setHeight and itemChanged are only called after that, from callbacks
     * registered or posted later.
     */
    private ResultGroupAdapter mGroupAdapter;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent. The fragment manager attaches the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_result_group, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // setupView must run first, because initData uses mContext and mRecyclerView and would hit
        // null fields otherwise.
        setupView(view);
        initData();
    }

    private void setupView(View view) {
        mContext = getActivity();
        mScrollView = view.findViewById(R.id.scroll_view_group);
        mRecyclerView = view.findViewById(R.id.rv_group_list);
    }

    private void initData() {
        mGroupAdapter = new ResultGroupAdapter(mContext);
        LinearLayoutManager manager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mGroupAdapter);

        initScoreList();
    }

    private void initScoreList() {
        // The height is read in a layout callback, because the ScrollView reports a height of 0
        // until it has been measured and laid out.
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Each row takes a tenth of the visible height
                float height = (float) mScrollView.getHeight() / 10;
                mGroupAdapter.setHeight(height);
                // Removing the listener makes this run once. Without it, every later layout pass
                // would call setHeight again, and later size changes are not picked up.
                mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // The Handler uses the looper of the calling thread, the main thread here. test()
        // therefore runs on the UI thread after the view and adapter exist, and it runs again on
        // every start.
        new Handler().postDelayed(() -> test(), 100);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Fills ten entries with index and number both 1 to 10. Each entry has an id, a name, a
     * connected flag, five score strings and a total_time string, passed to the adapter as given.
     */
    private void test() {
        RaceInfo info1 = new RaceInfo();
        info1.index = 1;
        info1.number = 1;
        info1.connected = true;
        info1.id = "选手：京A8703";
        info1.name = "李元霸";
        info1.scores[0] = "10.7";
        info1.scores[1] = "10.8";
        info1.scores[2] = "10.9";
        info1.scores[3] = "10.9";
        info1.scores[4] = "10.9";
        info1.total_time = "36″36";

        RaceInfo info2 = new RaceInfo();
        info2.index = 2;
        info2.number = 2;
        info2.connected = true;
        info2.id = "选手：黑A8703";
        info2.name = "宇文成都";
        info2.scores[0] = "10.7";
        info2.scores[1] = "10.8";
        info2.scores[2] = "10.9";
        info2.scores[3] = "10.6";
        info2.scores[4] = "10.5";
        info2.total_time = "48″36";

        RaceInfo info3 = new RaceInfo();
        info3.index = 3;
        info3.number = 3;
        info3.connected = true;
        info3.id = "选手：苏A1003";
        info3.name = "裴元庆";
        info3.scores[0] = "10.3";
        info3.scores[1] = "10.1";
        info3.scores[2] = "10.1";
        info3.scores[3] = "10.9";
        info3.scores[4] = "10.3";
        info3.total_time = "46″36";

        RaceInfo info4 = new RaceInfo();
        info4.index = 4;
        info4.number = 4;
        info4.connected = true;
        info4.id = "选手：陕A0803";
        info4.name = "雄阔海";
        info4.scores[0] = "10.7";
        info4.scores[1] = "9.8";
        info4.scores[2] = "9.9";
        info4.scores[3] = "8.9";
        info4.scores[4] = "X";
        info4.total_time = "60″36";

        RaceInfo info5 = new RaceInfo();
        info5.index = 5;
        info5.number = 5;
        info5.connected = true;
        info5.id = "选手：豫A1002";
        info5.name = "伍云召";
        info5.scores[0] = "10.7";
        info5.scores[1] = "8.8";
        info5.scores[2] = "O";
        info5.scores[3] = "6.9";
        info5.scores[4] = "10.0";
        info5.total_time = "62″36";

        RaceInfo info6 = new RaceInfo();
        info6.index = 6;
        info6.number = 6;
        // Entries 6, 9 and 10 are the only ones marked not connected.
        info6.connected = false;
        info6.id = "选手：豫A1003";
        info6.name = "伍天锡";
        info6.scores[0] = "O";
        info6.scores[1] = "9.8";
        info6.scores[2] = "9.9";
        info6.scores[3] = "X";
        info6.scores[4] = "9.9";
        info6.total_time = "66″36";

        RaceInfo info7 = new RaceInfo();
        info7.index = 7;
        info7.number = 7;
        info7.connected = true;
        info7.id = "选手：京A1002";
        info7.name = "罗成";
        info7.scores[0] = "10.1";
        info7.scores[1] = "8.8";
        info7.scores[2] = "10.9";
        info7.scores[3] = "10.3";
        info7.scores[4] = "10.0";
        info7.total_time = "60″36";

        RaceInfo info8 = new RaceInfo();
        info8.index = 8;
        info8.number = 8;
        info8.connected = true;
        info8.id = "选手：陕A1002";
        info8.name = "杨林";
        info8.scores[0] = "10.7";
        info8.scores[1] = "8.8";
        info8.scores[2] = "8.9";
        info8.scores[3] = "O";
        info8.scores[4] = "X";
        info8.total_time = "66″36";

        RaceInfo info9 = new RaceInfo();
        info9.index = 9;
        info9.number = 9;
        info9.connected = false;
        info9.id = "选手：陕B9002";
        info9.name = "魏文通";
        info9.scores[0] = "9.0";
        info9.scores[1] = "8";
        info9.scores[2] = "1.9";
        info9.scores[3] = "2.9";
        info9.scores[4] = "X";
        info9.total_time = "80″36";

        RaceInfo info10 = new RaceInfo();
        info10.index = 10;
        info10.number = 10;
        info10.connected = false;
        info10.id = "选手：川B1002";
        info10.name = "尚师徒";
        // Only scores[0] to scores[2] are set here, so scores[3] and scores[4] keep whatever
        // RaceInfo initializes them to.
        info10.scores[0] = "10.7";
        info10.scores[1] = "6.8";
        info10.scores[2] = "8.9";
        info10.total_time = "96″36";

        // Clearing first keeps repeated starts from growing the list. Without it, a second onStart
        // would hand the adapter 20 rows.
        mInfoList.clear();
        mInfoList.add(info1);
        mInfoList.add(info2);
        mInfoList.add(info3);
        mInfoList.add(info4);
        mInfoList.add(info5);
        mInfoList.add(info6);
        mInfoList.add(info7);
        mInfoList.add(info8);
        mInfoList.add(info9);
        mInfoList.add(info10);

        // The same list instance is passed every time. The adapter receives the refilled contents,
        // not a copy.
        mGroupAdapter.itemChanged(mInfoList);
    }
}
