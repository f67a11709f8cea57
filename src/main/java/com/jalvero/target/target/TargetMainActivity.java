/*
 * Hosts the target screens and keeps one TCPCommand link open across pause and resume; the link is
 * closed only in onDestroy. Connectivity callbacks from BaseActivity drive the link:
 * onConnectionEstablished opens it once, and onConnectionLost broadcasts a lost signal and closes
 * it once, with mConnected tracking the state. Received packets are stripped of CRLF and
 * rebroadcast as FiiEvent.FII_EVENT_PARSE_PACK. Signal broadcasts are suppressed while mPause is
 * set. The main fragment gets an anonymous TargetTcpInterface that restarts the link or sends
 * commands on mHandler.
 */
package com.jalvero.target.target;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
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

public class TargetMainActivity extends BaseActivity implements TCPCommand.OnTcpReceiveListener {
    private final static String TAG = TargetMainActivity.class.getName();

    private long mExitTime;
    private Handler mHandler;
    private TCPCommand mTcpCommand;
    /**
     * True between onPause and onResume. updateSignal checks it to skip broadcasts while the
     * activity is in the background.
     */
    private boolean mPause;
    /**
     * Starts false. It is flipped only by the two connectivity callbacks, so each state change
     * opens or closes the link at most once.
     */
    private boolean mConnected;

    public TargetMainActivity() {
        mHandler = new Handler();
        mExitTime = 0;
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_target);

        initData();
    }

    private void initData() {
        setupMainFragment();

        tcpInit();

        if (PermissionsUtil.isAppFirstRun(this)) {
            PermissionsUtil.checkAndRequestPermissions(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // No connect happens here; the link is opened from onConnectionEstablished or from a
        // restart.
        mPause = false;
    }

    @Override
    protected void onPause() {
        mPause = true;
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Disconnects only on destroy, so the link stays up while the activity is paused. A
        // reconnect still waiting from onRestartTcp is dropped first.
        mHandler.removeCallbacksAndMessages(null);
        tcpDisconnect();
        super.onDestroy();
    }

    private void changeFragment(Fragment fragment, boolean clear) {
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();

        transaction.replace(R.id.frame_layout_target, fragment, fragment.getClass().getName());
        if (!clear) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    private void setupMainFragment() {
        final TargetMainFragment mainFragment = new TargetMainFragment();
        mainFragment.setTargetTcpInterface(new TargetTcpInterface() {
            @Override
            public void onRestartTcp() {
                tcpDisconnect();

                // The rebuild is posted without a token. Only the removeCallbacksAndMessages(null)
                // in onDestroy can cancel it.
                mHandler.postDelayed(() -> {
                    mTcpCommand = null;
                    tcpInit();
                    tcpConnect();
                }, 3 * 1000);
            }

            @Override
            public void onSendCommand(int number, String command) {
                // Posting moves the send onto mHandler's looper thread, whichever thread the
                // fragment calls from, and sends them in call order.
                mHandler.post(() -> {
                    String pack = "1#" + command + "#" + number;
                    // For example, number 2 and command "B" give the bytes of "1#B#2".
                    sendCommand(pack.getBytes());
                });
            }
        });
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

    /**
     * Switches to the multi fragment after 5 s, to the result fragment 5 s later, and back to the
     * main fragment after another 100 s.
     */
    private void testFragment() {
        mHandler.postDelayed(() -> {
            setupMultiFragment();

            mHandler.postDelayed(() -> {
                setupResultFragment();

                mHandler.postDelayed(this::setupMainFragment, 100 * 1000);
            }, 5 * 1000);
        }, 5 * 1000);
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
        // Repeated established callbacks are ignored until a loss resets the flag, so connect and
        // startHeartbeat are not run twice in a row.
        if (!mConnected) {
            mConnected = true;
            tcpConnect();

        }
    }

    @Override
    protected void onConnectionLost() {
        // The signal-lost broadcast goes out on every loss callback, but the disconnect runs only
        // on the true-to-false change.
        updateSignal(false);
        if (mConnected) {
            mConnected = false;
            tcpDisconnect();
        }
    }

    @Override
    public void tcpConnected(String msg) {}

    @Override
    public void tcpDisconnected(String msg) {}

    @Override
    public void tcpReceive(byte[] data, int len) {
        String pack = CommonUtils.asciiToString(data);

        pack = pack.replace("\r\n", "");

        parsePack(pack);
    }

    private void parsePack(String pack) {
        Log.d(TAG, "tcp receive data: " + pack);
        Intent intent = new Intent(FiiEvent.FII_EVENT_PARSE_PACK);
        intent.putExtra(FiiEvent.EXTRA_DATA_FII_EVENT_PARSE_PACK, pack);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    public void sendCommand(byte[] data) {
        if (null != mTcpCommand) {
            mTcpCommand.send(data);
        }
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

    private void updateSignal(boolean isOnLine) {
        // While paused, the update is dropped, not queued, so a loss during pause is not reported
        // on resume.
        if (mPause) {
            return;
        }
        Intent intent = new Intent(FiiEvent.FII_EVENT_UPDATE_SIGNAL);
        intent.putExtra(FiiEvent.EXTRA_DATA_FII_EVENT_UPDATE_SIGNAL, isOnLine);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

}
