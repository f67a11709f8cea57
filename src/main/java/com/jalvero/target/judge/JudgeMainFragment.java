/*
 * Fragment version of the judge screen. Ten number buttons open one shared confirmation dialog
 * whose text shows the tapped number. Confirming hands that number to a JudgeInterface instead of
 * sending it over the network. The dialog is built in onViewCreated, so onClick and
 * judgeNumberOutDialog need that step to have run. The host sets the callback through
 * setJudgeInterface; if none is set when the user confirms, the number is dropped and the dialog
 * still closes.
 */
package com.jalvero.target.judge;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.jalvero.target.R;
import com.jalvero.target.base.BaseDialog;
import com.jalvero.target.base.BaseFragment;
import com.jalvero.target.utils.AnimUtil;
import com.jalvero.target.widget.CustomDialog;

import java.util.Objects;

public class JudgeMainFragment extends BaseFragment implements View.OnClickListener {
    private final int DURATION = 600;
    private BaseDialog mJudgeDialog;
    private TextView mJudgeInfoTextView;
    /**
     * Set on each button tap and read by the positive button, so confirm reports the number last
     * shown.
     */
    private int mJudgeNumber = 0;
    private Handler mHandler = new Handler();
    private JudgeInterface judgeInterface;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_judge_main, null);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.findViewById(R.id.btn_number_1).setOnClickListener(this);
        view.findViewById(R.id.btn_number_2).setOnClickListener(this);
        view.findViewById(R.id.btn_number_3).setOnClickListener(this);
        view.findViewById(R.id.btn_number_4).setOnClickListener(this);
        view.findViewById(R.id.btn_number_5).setOnClickListener(this);
        view.findViewById(R.id.btn_number_6).setOnClickListener(this);
        view.findViewById(R.id.btn_number_7).setOnClickListener(this);
        view.findViewById(R.id.btn_number_8).setOnClickListener(this);
        view.findViewById(R.id.btn_number_9).setOnClickListener(this);
        view.findViewById(R.id.btn_number_10).setOnClickListener(this);
        // The dialog is built from the host activity; getContext() must not be null when the title
        // is set, or requireNonNull throws.
        View dialogView = LayoutInflater.from(getActivity()).inflate(R.layout.dialog_judge_out, null);
        mJudgeInfoTextView = dialogView.findViewById(R.id.tv_judge_get_out_of_line);
        mJudgeDialog = CustomDialog.createNormalDialog(getActivity(), dialogView, getResources().getString(R.string.cancel), getResources().getString(R.string.confirm), new BaseDialog.OnDialogItemClickListener() {
            @Override
            public void onPositiveButtonClick(Dialog dialog, View view) {
                // With no JudgeInterface set, confirm only closes the dialog.
                if (judgeInterface != null) {
                    judgeInterface.onJudgeNumber(mJudgeNumber);
                }
                // The dismiss waits the same DURATION (600 ms) as the close animation. Cancel is
                // left empty because BaseDialog animates and dismisses on the negative button
                // itself.
                AnimUtil.setCloseDialog(Objects.requireNonNull(dialog.getWindow()).getDecorView(), DURATION);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismiss();
                    }
                }, DURATION);
            }

            @Override
            public void onNegativeButtonClick(Dialog dialog, View view) {

            }
        });
        mJudgeDialog.setDialogTitle(Objects.requireNonNull(getContext()).getString(R.string.get_out_of_line_setting));
        mJudgeDialog.setCanceledOnTouchOutside(false);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_number_1:
                judgeNumberOutDialog(1);
                break;
            case R.id.btn_number_2:
                judgeNumberOutDialog(2);
                break;
            case R.id.btn_number_3:
                judgeNumberOutDialog(3);
                break;
            case R.id.btn_number_4:
                judgeNumberOutDialog(4);
                break;
            case R.id.btn_number_5:
                judgeNumberOutDialog(5);
                break;
            case R.id.btn_number_6:
                judgeNumberOutDialog(6);
                break;
            case R.id.btn_number_7:
                judgeNumberOutDialog(7);
                break;
            case R.id.btn_number_8:
                judgeNumberOutDialog(8);
                break;
            case R.id.btn_number_9:
                judgeNumberOutDialog(9);
                break;
            case R.id.btn_number_10:
                judgeNumberOutDialog(10);
                break;
        }
    }

    public void judgeNumberOutDialog(int number) {
        mJudgeNumber = number;
        // Re-showing a visible dialog replays the open animation with the new text; for example,
        // tapping button 3 formats judge_number_info with 3.
        if (mJudgeDialog.isShowing()) {
            mJudgeDialog.dismiss();
        }
        String info = String.format(getActivity().getResources().getString(R.string.judge_number_info), mJudgeNumber);
        mJudgeInfoTextView.setText(info);
        mJudgeDialog.show();
        AnimUtil.setOpenDialog(Objects.requireNonNull(mJudgeDialog.getWindow()).getDecorView(), DURATION);
    }

    /**
     * Can be called any time before the user confirms; only the latest callback is kept.
     */
    public void setJudgeInterface(JudgeInterface judgeInterface){
        this.judgeInterface = judgeInterface;
    }
}
