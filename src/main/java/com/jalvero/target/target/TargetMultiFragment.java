/*
 * Shows a multi-target race screen: a MultiTarget view slides in from the left, beside a
 * RecyclerView of RaceInfo rows inside a ScrollView. A TargetController is created in non-practice
 * mode with this fragment as its listener. Rows come from test(), which runs shortly after each
 * onStart, fills ten fixed RaceInfo entries, hands them to the adapter and slides the list in from
 * the right.
 */
package com.jalvero.target.target;

import android.annotation.SuppressLint;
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
import com.jalvero.target.target.controller.TargetController;
import com.jalvero.target.target.data.RaceInfo;
import com.jalvero.target.utils.AnimUtil;
import com.jalvero.target.widget.MultiTarget;

import java.util.ArrayList;
import java.util.List;

public class TargetMultiFragment extends BaseFragment implements TargetInterface {

    private ScrollView mScrollView;
    private MultiTarget mMultiTarget;
    private RecyclerView mRecyclerView;

    private RaceInfoAdapter mRaceInfoAdapter;

    private TargetController mTargetController;
    //选手/成绩
    private List<RaceInfo> mInfoList = new ArrayList<>();
    private Context mContext;

    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_target_multi, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setupView(view);
        initData();
    }

    @SuppressLint("WrongConstant")
    private void setupView(View view) {
        mScrollView = view.findViewById(R.id.scroll_view_race);
        mMultiTarget = view.findViewById(R.id.multi_target);

        mRecyclerView = view.findViewById(R.id.rv_race_info_list);
        mRaceInfoAdapter = new RaceInfoAdapter(getActivity());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setAdapter(mRaceInfoAdapter);

        // Must run after the adapter exists, because the layout listener sets the row height on
        // the adapter.
        initScoreList();

        // Slides the target from -800 px to its place over 1100 ms.
        AnimUtil.setTranslationX(mMultiTarget, 1100,-800.0f, 0.0f);
    }

    private void initData() {
        // Taken after setupView, which calls getActivity directly instead.
        mContext = getActivity();
        mTargetController = new TargetController(mContext);
        mTargetController.setTargetInterface(this);
        // Non-practice mode, unlike TargetMainFragment, which passes true.
        mTargetController.setPracticeMode(false);
    }

    private void initScoreList() {
        // The height is unknown until the first layout pass. The listener then sizes each row to a
        // tenth of the ScrollView, so 1200 px gives 120 px rows, and it removes itself so later
        // layouts keep that size.
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                float height = mScrollView.getHeight();
                mRaceInfoAdapter.setHeight(height / 10);
                mScrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Fills the list 100 ms after start. test() clears mInfoList first, so each onStart shows
        // the same ten rows.
        new Handler().postDelayed(() -> test(), 100);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Builds ten RaceInfo rows with index and number 1 to 10, a connection flag and a score string
     * that is either a number or "O", "-" or "X". The rows go to the adapter through itemChanged,
     * and the list then slides in from 800 px over 1100 ms.
     */
    private void test() {
        RaceInfo info1 = new RaceInfo();
        info1.index = 1;
        info1.number = 1;
        info1.connected = true;
        info1.id = "选手：京A8703";
        info1.name = "李元霸";
        info1.score = "10.9";

        RaceInfo info2 = new RaceInfo();
        info2.index = 2;
        info2.number = 2;
        info2.connected = true;
        info2.id = "选手：黑A8703";
        info2.name = "宇文成都";
        info2.score = "10.3";

        RaceInfo info3 = new RaceInfo();
        info3.index = 3;
        info3.number = 3;
        info3.connected = true;
        info3.id = "选手：苏A1003";
        info3.name = "裴元庆";
        info3.score = "10.2";

        RaceInfo info4 = new RaceInfo();
        info4.index = 4;
        info4.number = 4;
        info4.connected = true;
        info4.id = "选手：陕A0803";
        info4.name = "雄阔海";
        info4.score = "O";

        RaceInfo info5 = new RaceInfo();
        info5.index = 5;
        info5.number = 5;
        info5.connected = true;
        info5.id = "选手：豫A1002";
        info5.name = "伍云召";
        info5.score = "9.9";

        RaceInfo info6 = new RaceInfo();
        info6.index = 6;
        info6.number = 6;
        info6.connected = false;
        info6.id = "选手：豫A1003";
        info6.name = "伍天锡";
        info6.score = "-";

        RaceInfo info7 = new RaceInfo();
        info7.index = 7;
        info7.number = 7;
        info7.connected = true;
        info7.id = "选手：京A1002";
        info7.name = "罗成";
        info7.score = "9.6";

        RaceInfo info8 = new RaceInfo();
        info8.index = 8;
        info8.number = 8;
        info8.connected = true;
        info8.id = "选手：陕A1002";
        info8.name = "杨林";
        info8.score = "9.3";

        RaceInfo info9 = new RaceInfo();
        info9.index = 9;
        info9.number = 9;
        info9.connected = false;
        info9.id = "选手：陕B9002";
        info9.name = "魏文通";
        info9.score = "X";

        RaceInfo info10 = new RaceInfo();
        info10.index = 10;
        info10.number = 10;
        info10.connected = false;
        info10.id = "选手：川B1002";
        info10.name = "尚师徒";
        info10.score = "0.0";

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

        mRaceInfoAdapter.itemChanged(mInfoList);
        AnimUtil.setTranslationX(mRecyclerView, 1100, 800.0f, 0.0f);
    }

    /**
     * The four TargetInterface callbacks below have empty bodies, so events the controller reports
     * change nothing on this screen.
     */
    @Override
    public void onTargetConfigSuccess() {

    }

    @Override
    public void onTargetConnection(boolean isConnected) {

    }

    @Override
    public void onTargetScore(int identifier, float x, float y, String result, int index) {

    }

    @Override
    public void onTargetStatus(int status, int parameter) {

    }
}
