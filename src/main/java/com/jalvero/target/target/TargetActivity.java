/*
 * Hosts the target screens and owns a single TCPCommand link whose lifetime follows the resume and
 * pause cycle. tcpInit builds the client in onCreate, onResume connects it and starts the
 * heartbeat, and onPause drops any pending restart and disconnects. Incoming packets are turned
 * into strings with CRLF removed and rebroadcast locally as FiiEvent.FII_EVENT_PARSE_PACK. A lost
 * link, from either the TCP listener or the BaseActivity callback, is broadcast as
 * FII_EVENT_UPDATE_SIGNAL with false. The main fragment reaches back through TargetTcpInterface to
 * restart the link or send a command.
 */
package com.jalvero.target.target;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.jalvero.target.R;
import com.jalvero.target.base.BaseActivity;
import com.jalvero.target.network.TCPCommand;
import com.jalvero.target.utils.CommonUtils;
import com.jalvero.target.utils.PermissionsUtil;
import com.jalvero.target.widget.ScoreListDialog;

public class TargetActivity extends BaseActivity implements TCPCommand.OnTcpReceiveListener, TargetTcpInterface {
    private final static String TAG = TargetActivity.class.getSimpleName();
    /**
     * Marks the reconnect that onRestartTcp posts, so onPause can drop it.
     */
    private final static Object RESTART_TCP = new Object();

    /**
     * Time of the last back press that showed the exit toast. Starting at 0 makes the first press
     * always show the toast.
     */
    private long mExitTime;

    /**
     * Created in the constructor, so its posted tasks run on the looper of the thread that built
     * the activity.
     */
    private Handler mHandler;
    private TCPCommand mTcpCommand;

    public TargetActivity() {
        mExitTime = 0;
        mHandler = new Handler();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_target);

        initData();
    }

    private void initData() {
        setupMainFragment();
        // tcpInit only builds the client. The connection is opened later in onResume.
        tcpInit();

        if (PermissionsUtil.isAppFirstRun(this)) {
            PermissionsUtil.checkAndRequestPermissions(this);
        }
    }

    private void setupMainFragment() {
        final TargetMainFragment mainFragment = new TargetMainFragment();
        mainFragment.setTargetTcpInterface(this);
        // clear is true, so the main fragment replaces the container without a back stack entry.
        changeFragment(mainFragment, true);
    }

    private void setupMultiFragment() {
        TargetMultiFragment fragment = new TargetMultiFragment();
        changeFragment(fragment, false);
    }

    private void setupResultFragment() {
        ResultGroupFragment fragment = new ResultGroupFragment();
        changeFragment(fragment, false);
    }

    @Override
    protected void onResume() {
        super.onResume();

        tcpConnect();
    }

    /**
     * Chains three screen changes on mHandler: the multi fragment after 5 s, the result fragment 5
     * s later, and the main fragment 100 s after that.
     */
    private void test() {
        mHandler.postDelayed(() -> {
            setupMultiFragment();

            mHandler.postDelayed(() -> {
                setupResultFragment();

                mHandler.postDelayed(this::setupMainFragment, 100 * 1000);
            }, 5 * 1000);
        }, 5 * 1000);
    }

    @Override
    protected void onPause() {
        // onResume connects again, so a reconnect still waiting is dropped with the link.
        mHandler.removeCallbacksAndMessages(RESTART_TCP);
        tcpDisconnect();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    private void changeFragment(Fragment fragment, boolean clear) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        transaction.replace(R.id.frame_layout_target, fragment, fragment.getClass().getName());
        // Only non-main screens go on the back stack, so back pops them to the previous fragment.
        if (!clear) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    private void tcpInit() {
        String server = getString(R.string.tcp_server);
        // Integer.valueOf throws NumberFormatException if the port resource is not a decimal
        // number.
        int port = Integer.valueOf(getString(R.string.tcp_port));

        mTcpCommand = new TCPCommand(server, port);
        mTcpCommand.setTcpReceiveListener(this);
    }

    private void tcpConnect() {
        if (null != mTcpCommand) {
            mTcpCommand.connect();
            // The heartbeat starts right after connect, on each resume and each restart, using the
            // payload from the string resources.
            mTcpCommand.startHeartbeat(getString(R.string.tcp_heart_beat_pack));
        }
    }

    private void tcpDisconnect() {
        if (null != mTcpCommand) {
            mTcpCommand.disconnect();
        }
    }

    @Override
    protected void onConnectionEstablished() {

    }

    @Override
    protected void onConnectionLost() {
        lostSignal();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && KeyEvent.ACTION_DOWN == event.getAction()) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(getApplicationContext(), getString(R.string.exit_info), Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                finish();
            }
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void tcpConnected(String msg) {
        Log.d(TAG, "tcp connected. " + msg);
    }

    @Override
    public void tcpDisconnected(String msg) {
        Log.d(TAG, "tcp disconnected. " + msg);
        // Both this listener callback and onConnectionLost report the signal as lost through the
        // same broadcast.
        lostSignal();
    }

    @Override
    public void tcpReceive(byte[] data, int len) {
        String pack = CommonUtils.asciiToString(data);
        // Every CRLF pair in the packet is removed, not only a trailing one.
        pack = pack.replace("\r\n", "");

        parsePack(pack);
    }

    private void sendCommand(byte[] data) {
        if (null != mTcpCommand) {
            mTcpCommand.send(data);
        }
    }

    private void lostSignal() {
        Intent intent = new Intent(FiiEvent.FII_EVENT_UPDATE_SIGNAL);
        intent.putExtra(FiiEvent.EXTRA_DATA_FII_EVENT_UPDATE_SIGNAL, false);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    private void parsePack(String pack) {
        Intent intent = new Intent(FiiEvent.FII_EVENT_PARSE_PACK);
        intent.putExtra(FiiEvent.EXTRA_DATA_FII_EVENT_PARSE_PACK, pack);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    @Override
    public void onRestartTcp() {
        tcpDisconnect();

        mHandler.postAtTime(() -> {
            mTcpCommand = null;
            tcpInit();
            tcpConnect();
        }, RESTART_TCP, SystemClock.uptimeMillis() + 3 * 1000);
    }

    @Override
    public void onSendCommand(int number, String command) {
        // The packet is "1#", the command, "#", then the number; for example, number 3 and command
        // "A" give "1#A#3".
        String pack = "1#" + command + "#" + number;
        sendCommand(pack.getBytes());
    }

    private void showScoreListDialog() {
        ScoreListDialog dialog = ScoreListDialog.createMultiScoreDialog(this);
        dialog.show();
        // The dialog is closed 10 s after it is shown.
        mHandler.postDelayed(() -> dialog.close(), 10 * 1000);
    }
}
