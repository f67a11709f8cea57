/*
 * Judge screen with ten number buttons, each opening one shared confirmation dialog that shows the
 * tapped number. Confirming sends the text command "2#255#<number>" through a TCPCommand built
 * from server and port string resources. BaseActivity reports network state through
 * onConnectionEstablished and onConnectionLost, which open or close the TCP link; mConnected
 * guards them so each transition acts once. Incoming packets pass from tcpReceive to parsePack,
 * which shows a toast for a "2#1" reply and switches the signal icon for a "3#…#0/1" status.
 * mPause suppresses icon updates while the screen is not in the foreground.
 */
package com.jalvero.target.judge;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.jalvero.target.R;
import com.jalvero.target.base.BaseActivity;
import com.jalvero.target.base.BaseDialog;
import com.jalvero.target.network.TCPCommand;
import com.jalvero.target.utils.AnimUtil;
import com.jalvero.target.utils.CommonUtils;
import com.jalvero.target.widget.CustomDialog;
import com.jalvero.target.widget.TitleView;

import java.util.Objects;

public class JudgeActivity extends BaseActivity implements View.OnClickListener, TCPCommand.OnTcpReceiveListener {
    private final static String TAG = "JudgeActivity";
    private final int DURATION = 600;
    private Handler mHandler = new Handler();
    /**
     * Built once in onCreate and reused for every number; mJudgeNumber holds the number the
     * positive button will send.
     */
    private BaseDialog mJudgeDialog;
    private TextView mJudgeInfoTextView;
    private ImageView mSignalImageView;
    private TitleView mTitleView;
    private TCPCommand tcpCommand;
    private boolean mConnected;
    private boolean mPause;
    private int mJudgeNumber = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_judge);
        mTitleView = findViewById(R.id.title_view);
        mSignalImageView = findViewById(R.id.iv_signal);
        findViewById(R.id.btn_number_1).setOnClickListener(this);
        findViewById(R.id.btn_number_2).setOnClickListener(this);
        findViewById(R.id.btn_number_3).setOnClickListener(this);
        findViewById(R.id.btn_number_4).setOnClickListener(this);
        findViewById(R.id.btn_number_5).setOnClickListener(this);
        findViewById(R.id.btn_number_6).setOnClickListener(this);
        findViewById(R.id.btn_number_7).setOnClickListener(this);
        findViewById(R.id.btn_number_8).setOnClickListener(this);
        findViewById(R.id.btn_number_9).setOnClickListener(this);
        findViewById(R.id.btn_number_10).setOnClickListener(this);
        View view = LayoutInflater.from(this).inflate(R.layout.dialog_judge_out, null);
        mJudgeInfoTextView = view.findViewById(R.id.tv_judge_get_out_of_line);
        // Confirm sends the number stored by judgeNumberOutDialog, animates the dialog closed and
        // dismisses it after the same DURATION. Cancel needs no code because BaseDialog itself
        // animates and dismisses on the negative button.
        mJudgeDialog = CustomDialog.createNormalDialog(this, view, getResources().getString(R.string.cancel), getResources().getString(R.string.confirm), new BaseDialog.OnDialogItemClickListener() {
            @Override
            public void onPositiveButtonClick(Dialog dialog, View view) {
                sendCommand(mJudgeNumber);
                AnimUtil.setCloseDialog(Objects.requireNonNull(dialog.getWindow()).getDecorView(), DURATION);
                mHandler.postDelayed(() -> dialog.dismiss(), DURATION);
            }

            @Override
            public void onNegativeButtonClick(Dialog dialog, View view) {

            }
        });
        mJudgeDialog.setDialogTitle(getString(R.string.get_out_of_line_setting));
        mJudgeDialog.setCanceledOnTouchOutside(false);
        // initData runs last, after the views are found, because it writes the title into
        // mTitleView.
        initData();
    }


    private void initData() {
        String server = this.getString(R.string.tcp_server);
        // The port is read from a string resource; a non-numeric value makes Integer.valueOf throw
        // and onCreate fail.
        int port = Integer.valueOf(this.getString(R.string.tcp_port));
        tcpCommand = new TCPCommand(server, port);
        tcpCommand.setTcpReceiveListener(this);
        mTitleView.setTitle(this.getString(R.string.app_name_first), this.getString(R.string.app_name_second));
    }

    @Override
    protected void onResume() {
        super.onResume();
        mPause = false;
    }

    @Override
    protected void onPause() {
        mPause = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Closing the link and then dropping tcpCommand turns later connect and sendCommand calls
        // into no-ops through their null checks.
        disconnect();
        tcpCommand = null;
        super.onDestroy();
    }

    @Override
    protected void onConnectionEstablished() {
        // Repeated establish callbacks open the link and start the heartbeat only once, until a
        // loss resets mConnected.
        if (!mConnected) {
            mConnected = true;
            connect();
        }
    }

    @Override
    protected void onConnectionLost() {
        // The icon switches to disconnected on every loss, even when no link was open.
        updateSignal(false);
        if (mConnected) {
            mConnected = false;
            disconnect();
        }
    }

    private void connect() {
        if (tcpCommand != null) {
            tcpCommand.connect();
            // The heartbeat text comes from a string resource, and TCPCommand is told to start it
            // right after connect.
            tcpCommand.startHeartbeat(this.getString(R.string.tcp_heart_beat_pack));
            Log.e("tcp", "tcp connect -> " + CommonUtils.getWifiSsid(this));
        }
    }

    private void disconnect() {
        if (tcpCommand != null) {
            tcpCommand.disconnect();
            Log.e("tcp", "tcp disconnect ");
        }
    }

    private void updateSignal(final boolean isConnected) {

        // While paused the update is dropped, not queued, so the icon keeps its old state until
        // the next status packet arrives after resume.
        if (mPause) {
            return;
        }
        // Posted through mHandler, which was created with the activity on the main thread, so the
        // view changes on the main thread whichever thread the TCP callback arrives on.
        mHandler.post(() -> {
            if (isConnected) {
                mSignalImageView.setImageResource(R.drawable.signal_connected);
            } else {
                mSignalImageView.setImageResource(R.drawable.signal_unconnected);
            }
        });
    }

    public void sendCommand(byte[] command) {
        if (tcpCommand != null) {
            tcpCommand.send(command);
        }
    }

    private void sendCommand(int number) {
        // Example: number 7 gives the bytes of "2#255#7", encoded with the platform default
        // charset.
        sendCommand(("2#255#" + number).getBytes());
    }

    @Override
    public void tcpConnected(String msg) {

    }

    @Override
    public void tcpDisconnected(String msg) {

    }

    @Override
    public void tcpReceive(byte[] rec, int len) {
        // The trailing CRLF is stripped before splitting so the last field compares cleanly; for
        // example, "3#0#1\r\n" becomes "3#0#1". len is not passed on, so the whole array is
        // converted.
        parsePack(CommonUtils.asciiToString(rec).replace("\r\n", ""));
    }

    public void parsePack(String pack) {
        Log.d(TAG, "tcp receive data: " + pack);
        // Traces: "2#1" gives cmd 2 and subcmd 1, which shows a toast. "3#0#1" has three fields
        // and sets the icon to connected, while "3#0#0" sets it to unconnected. A single field
        // such as "2" fails the length check and is ignored. A non-numeric first or second field
        // makes Integer.valueOf throw NumberFormatException, which is not caught here.
        String[] packs = pack.split("#");
        if (packs.length > 1) {
            int cmd = Integer.valueOf(packs[0]);
            int subcmd = Integer.valueOf(packs[1]);
            switch (cmd) {
                case 2:
                    if (subcmd == 1) {
                        // The toast is posted to mHandler so it is shown on the main thread.
                        mHandler.post(() -> Toast.makeText(JudgeActivity.this, R.string.judge_number_successful, Toast.LENGTH_LONG).show());
                    }
                    break;
                case 3:
                    if (packs.length == 3) {
                        String isOnline = packs[2];
                        if (!isOnline.isEmpty()) {
                            updateSignal(isOnline.equals("1"));
                        }
                    }
                    break;

            }
        }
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

    /**
     * A dialog that is already showing is dismissed and shown again, so the text and the open
     * animation refresh for the new number; the number fills the placeholder in judge_number_info.
     */
    public void judgeNumberOutDialog(int number) {
        mJudgeNumber = number;
        if (mJudgeDialog.isShowing()) {
            mJudgeDialog.dismiss();
        }
        String info = String.format(getResources().getString(R.string.judge_number_info), mJudgeNumber);
        mJudgeInfoTextView.setText(info);
        mJudgeDialog.show();
        AnimUtil.setOpenDialog(Objects.requireNonNull(mJudgeDialog.getWindow()).getDecorView(), DURATION);
    }
}
