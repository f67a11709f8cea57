/*
 * connect() starts a thread that opens the socket with keepalive and no read timeout, fires
 * connectedCallback, and then stays in receive() until a read fails, the stream ends or
 * disconnect() clears the flags. The volatile flags isThreadRunning and isConnected are shared
 * between that thread and disconnect(). disconnect() also closes the stream to end a blocked read,
 * reports the close, shuts the writer down and drops all callbacks.
 */
package com.jalvero.target.network;

import android.util.Log;

import java.io.IOException;
import java.net.Socket;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Blocking socket. A dedicated thread connects and then loops on reads, and writes run on a single
 * writer thread. Callbacks are invoked on these threads, not the caller's.
 */
public class TCPSocket {
    private static final String TAG = TCPSocket.class.getName();

    private String ipAddress;
    private int port;

    /**
     * Null until the connect thread opens it; the writer thread and disconnect() read it from
     * other threads.
     */
    private Socket socket;
    private volatile boolean isConnected;
    /**
     * Cleared by disconnect() or by a failed read; once it is false, the loop exits and the reader
     * reports no further disconnect.
     */
    private volatile boolean isThreadRunning;

    private Thread clientThread;
    private ExecutorService mThreadPool;

    private OnServerConnectedCallbackBlock connectedCallback;
    private OnServerDisconnectedCallbackBlock disconnectedCallback;
    private OnReceiveCallbackBlock receivedCallback;

    public TCPSocket(String address, int port) {
        this.ipAddress = address;
        this.port = port;

        // One writer thread, so separate send calls arrive in call order.
        mThreadPool = Executors.newSingleThreadExecutor();

    }

    /**
     * 连接TCP服务器
     */
    public void connect() {
        // Each call builds a new thread and replaces clientThread; an earlier thread is not
        // stopped here.
        clientThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Blocks until connected. If it throws, the disconnected callback reports the
                    // failure.
                    socket = new Socket(ipAddress, port);

                    // 开启保活
                    socket.setKeepAlive(true);

                    // 设置超时时间 单位·ms ，0：不超时
                    socket.setSoTimeout(0);

                    if (socket != null) {
                        Log.d(TAG, ipAddress + ":" + port + " TCP 连接成功");
                        isConnected = true;
                        if (connectedCallback != null) {
                            connectedCallback.callback();
                        }

                        // receive() runs on this same thread and returns only when the loop ends,
                        // so the connect thread is also the reader.
                        receive();
                    } else {
                        Log.d(TAG, ipAddress + ":" + port + " TCP 连接失败");
                        isConnected = false;
                        if (disconnectedCallback != null) {
                            disconnectedCallback.callback(new IOException(ipAddress + ":" + port + " TCP 连接失败"));
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    Log.d(TAG, ipAddress + ":" + port + " TCP 连接异常:" + e.getMessage());
                    if (disconnectedCallback != null) {
                        disconnectedCallback.callback(e);
                    }
                }
            }
        });

        // Set before start() so the loop condition already holds when the thread reaches
        // receive().
        isThreadRunning = true;
        clientThread.start();
    }


    /**
     * 接收数据
     */
    public void receive() {
        // 读取消息循环
        while (isThreadRunning) {
            if (isConnected) {
                try {
                    // A new 256-byte buffer on each pass caps one callback at 256 bytes, so a
                    // 600-byte message comes through at least three callbacks, such as 256, 256
                    // and 88.
                    byte[] buffer = new byte[256];

                    int readMessageLength = socket.getInputStream().read(buffer);

                    // A result of -1 means the server closed the stream, which ends the loop as a
                    // failed read does. A result of 0 delivers nothing.
                    if (readMessageLength < 0) {
                        throw new IOException("end of stream");
                    }
                    if (readMessageLength > 0) {
                        byte[] data = new byte[readMessageLength];
                        // Copying only the bytes read makes data.length equal readMessageLength.
                        System.arraycopy(buffer, 0, data, 0, readMessageLength);

                        if (receivedCallback != null) {
                            receivedCallback.callback(data, readMessageLength);
                        }
                    }

                } catch (IOException ex) {
                    // Reached on a read error, on end of stream, or on the close done by
                    // disconnect().
                    Log.d(TAG, ipAddress + ":" + port + " TCP " + ex.getMessage());
                    // After disconnect() the flags are already cleared and it reports the close
                    // itself.
                    if (isThreadRunning) {
                        isConnected = false;
                        isThreadRunning = false;
                        if (disconnectedCallback != null) {
                            disconnectedCallback.callback(ex);
                        }
                    }
                }
            }
        }
    }

    /**
     * 发送数据
     */
    public void send(final byte[] data) {
        if (data == null) return;

        // Writes are queued, so send() returns before the bytes go out and a write error never
        // reaches the caller.
        mThreadPool.execute(new Runnable() {
            @Override
            public void run() {
                // Before the connect thread has opened the socket, or if opening failed, the data
                // is dropped; write failures are only logged and are not passed to
                // disconnectedCallback.
                if (socket != null) {
                    try {
                        socket.getOutputStream().write(data);
                        Log.d(TAG, "TCP 发送成功:" + Arrays.toString(data));
                    } catch (IOException e) {
                        e.printStackTrace();
                        Log.d(TAG, "TCP 发送失败:" + Arrays.toString(data));
                    }
                }
            }
        });
    }

    public void disconnect() {
        isConnected = false;
        isThreadRunning = false;

        if (clientThread != null) {
            // A blocking socket read does not respond to interrupt; the stream close below is what
            // makes read() throw, and the loop then ends because isThreadRunning is already false.
            clientThread.interrupt();
            clientThread = null;
        }

        try {
            if (socket != null) {
                socket.getInputStream().close();
                socket.close();
                // The reader skips its own report once isThreadRunning is false, so the close is
                // reported here, on the caller's thread.
                if (socket.isClosed() && disconnectedCallback != null)
                    disconnectedCallback.callback(new IOException("断开连接"));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        // shutdown lets queued writes finish but rejects later execute calls, so send() must not
        // follow disconnect().
        mThreadPool.shutdown();
        // Cleared last so that the close report above still reaches its listener.
        removeCallback();
    }

    public void setConnectedCallback(OnServerConnectedCallbackBlock callback) {
        connectedCallback = callback;
    }

    public void setDisconnectedCallback(OnServerDisconnectedCallbackBlock callback) {
        disconnectedCallback = callback;
    }

    public void setReceivedCallback(OnReceiveCallbackBlock callback) {
        receivedCallback = callback;
    }

    private void removeCallback() {
        connectedCallback = null;
        disconnectedCallback = null;
        receivedCallback = null;
    }

    public interface OnServerConnectedCallbackBlock {
        void callback();
    }

    public interface OnServerDisconnectedCallbackBlock {
        void callback(IOException e);
    }

    public interface OnReceiveCallbackBlock {
        void callback(byte[] data, int length);
    }

}
