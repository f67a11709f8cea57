/*
 * Forwards a TCPSocket's connect, disconnect and receive callbacks to one OnTcpReceiveListener,
 * and stamps lastReceiveTime on connect and on every received chunk. send() wraps bytes in a
 * MSG_CMD message, and handleMessage passes them to tcpSocket.send. Each heartbeat tick compares
 * the time with lastReceiveTime, reports a disconnect and calls connect() after more than 15000 ms
 * of silence, and then queues heartPack. disconnect() stops the timer, closes the socket, quits
 * the thread and nulls each one, and a later connect() rebuilds the socket and thread before
 * connecting.
 */
package com.jalvero.target.network;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

/**
 * Wraps one TCPSocket. Sends from any thread are queued on a single HandlerThread, so they reach
 * the socket in call order. An optional heartbeat timer resends heartPack and reports a
 * disconnect after a long silence.
 */
public class TCPCommand {
    private static final String TAG = TCPCommand.class.getName();

    /**
     * The only code handleMessage acts on; a message with any other code is ignored.
     */
    private static final int MSG_CMD = 1000;
    private static final long HEARTBEAT_MESSAGE_DURATION = 3000L;
    private static final long TIME_OUT = 15000L;

    private String serverAddress;
    private int serverPort;
    private HandlerThread handlerThread;
    private TCPSocket tcpSocket;
    private Handler mHandler;
    private OnTcpReceiveListener tcpReceiveListener;

    //心跳数据包
    private byte[] heartPack;
    private HeartbeatTimer timer;
    /**
     * Written by the connect and receive callbacks on the socket's threads, and by startHeartbeat
     * and the timeout branch; read on each timer tick. It stays 0 until one of those sets it.
     */
    private long lastReceiveTime = 0;

    /**
     * Calls arrive on TCPSocket's connect/read thread or, for a timeout, from the heartbeat tick,
     * so a listener that touches views must switch to the main thread itself.
     */
    public interface OnTcpReceiveListener {
        void tcpConnected(String address);

        void tcpDisconnected(String address);

        void tcpReceive(byte[] bytes, int length);
    }

    public void setTcpReceiveListener(OnTcpReceiveListener tcpReceiveListener) {
        this.tcpReceiveListener = tcpReceiveListener;
    }

    public TCPCommand(String address, int port) {
        serverAddress = address;
        serverPort = port;
        initData(address, port);
        initHandler();
    }

    private void initData(String address, int port) {
        if (tcpSocket == null) {
            tcpSocket = new TCPSocket(address, port);

            tcpSocket.setDisconnectedCallback(new TCPSocket.OnServerDisconnectedCallbackBlock() {
                @Override
                public void callback(IOException e) {
                    Log.d(TAG, serverAddress + ":" + serverPort + " tcp receive --> disconnect");

                    if (tcpReceiveListener != null) {
                        tcpReceiveListener.tcpDisconnected(serverAddress);
                    }
                }
            });

            tcpSocket.setConnectedCallback(new TCPSocket.OnServerConnectedCallbackBlock() {
                @Override
                public void callback() {
                    Log.d(TAG, serverAddress + ":" + serverPort + " tcp receive --> connected");
                    lastReceiveTime = System.currentTimeMillis();

                    if (tcpReceiveListener != null) {
                        tcpReceiveListener.tcpConnected(serverAddress);
                    }
                }
            });
            tcpSocket.setReceivedCallback(new TCPSocket.OnReceiveCallbackBlock() {
                @Override
                public void callback(byte[] data, int length) {
                    Log.d(TAG, "tcp receive --> length:" + length + ", data: " + Arrays.toString(data));
                    lastReceiveTime = System.currentTimeMillis();

                    if (tcpReceiveListener != null) {
                        tcpReceiveListener.tcpReceive(data, length);
                    }
                }
            });
        }
    }


    /**
     * Starts a new HandlerThread on each call; it runs from the constructor and again from
     * connect() after disconnect() has nulled the socket.
     */
    private synchronized void initHandler() {
        handlerThread = new HandlerThread(TCPCommand.class.getName());
        handlerThread.start();
        mHandler = new Handler(handlerThread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                byte[] buffer = (byte[]) msg.obj;
                switch (msg.what) {
                    case MSG_CMD:
                        // tcpSocket is read when the message is handled, not when it was queued,
                        // so bytes queued before disconnect() nulled it are dropped with a log.
                        if (TCPCommand.this.tcpSocket != null) {
                            TCPCommand.this.tcpSocket.send(buffer);
                            Log.d(TAG, "tcp send --> " + Arrays.toString(buffer));
                        } else {
                            Log.d(TAG, "tcp send --> tcpSocket = null ");
                        }
                        break;
                }
            }
        };
    }

    /**
     * 启动心跳定时器
     */
    private void startHeartbeatTimer() {
        timer = new HeartbeatTimer();
        timer.setOnScheduleListener(new HeartbeatTimer.OnScheduleListener() {
            @Override
            public void onSchedule() {
                // Example: lastReceiveTime 1000 and a tick at 16001 gives 15001 > 15000, which is
                // a timeout; a tick at 16000 gives exactly 15000, which is not.
                if (System.currentTimeMillis() - lastReceiveTime > TIME_OUT) {
                    Log.d(TAG, serverAddress + ":" + serverPort + " TCP 心跳超时，失去连接");
                    // Moving lastReceiveTime to now means the next timeout needs another full
                    // 15000 ms of silence, so a silent stretch is not reported on every tick.
                    lastReceiveTime = System.currentTimeMillis();

                    if (tcpReceiveListener != null) {
                        tcpReceiveListener.tcpDisconnected(serverAddress);
                        // Reconnection happens only when a listener is set; with a socket present,
                        // connect() starts another connect thread on the same TCPSocket.
                        connect();
                    }
                }

                heartbeatResponse();
            }
        });
        timer.startTimer(0, HEARTBEAT_MESSAGE_DURATION);
    }

    /**
     * 开启心跳包，进行TCP长连接保持
     */
    public void startHeartbeat(String heartData) {
        // Without this, a lastReceiveTime of 0 would put the first tick far past TIME_OUT and
        // report a disconnect at once.
        lastReceiveTime = System.currentTimeMillis();

        // Each instance sends the data from its own latest startHeartbeat call. getBytes() uses
        // the platform default charset.
        heartPack = heartData.getBytes();
        // A running timer is stopped first, so only one heartbeat ticks.
        stopHeartbeat();
        startHeartbeatTimer();
    }

    /**
     * 停止 发送心跳
     */
    public void stopHeartbeat() {
        if (timer != null) {
            timer.exit();
            timer = null;
        }
    }

    /**
     * 回复心跳
     */
    private void heartbeatResponse() {
        Log.d(TAG, serverAddress + " tcp send --> heart beat data: " + Arrays.toString(heartPack));
        // An empty heartData gives an empty array, so ticks still check the timeout but send
        // nothing.
        if (heartPack.length > 0) send(heartPack);
    }

    /**
     * After disconnect() has nulled the socket and thread, both are rebuilt here before
     * connecting; the listener survives because this class holds it.
     */
    public void connect() {
        if (tcpSocket == null) {
            initData(serverAddress, serverPort);
            initHandler();
        }
        tcpSocket.connect();
    }

    public void disconnect() {
        stopHeartbeat();

        if (tcpSocket != null) {
            // TCPSocket.disconnect reports the close through its disconnected callback, which
            // reaches tcpDisconnected, before it drops its callbacks.
            tcpSocket.disconnect();
            tcpSocket = null;
        }

        if (handlerThread != null) {
            // quitSafely still handles messages that are already due; since tcpSocket is null by
            // now, they only log and send nothing.
            handlerThread.quitSafely();
            handlerThread = null;
        }
        mHandler = null;
    }

    public void send(byte[] data) {
        // Read once, since disconnect() may clear mHandler from another thread.
        Handler handler = mHandler;
        if (handler != null) {
            Message message = handler.obtainMessage();
            message.what = MSG_CMD;
            message.obj = data;
            handler.sendMessage(message);
        }
    }
}
