/*
 * Exercises TCPCommand on its own against a FakeDevice on loopback, covering send order,
 * receiving, disconnect reporting, and the heartbeat with its reconnect after silence. The
 * listener's callbacks write to counters and a buffer that waitFor polls from the test thread.
 */
package com.jalvero.target.network;

import static com.jalvero.target.FakeDevice.waitFor;
import static org.junit.Assert.assertEquals;

import com.jalvero.target.FakeDevice;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class TCPCommandTest {
    private FakeDevice mDevice;
    private TCPCommand mCommand;
    /**
     * StringBuffer and AtomicInteger are used because the listener writes these fields while the
     * test thread reads them through waitFor.
     */
    private final StringBuffer mReceived = new StringBuffer();
    private final AtomicInteger mConnected = new AtomicInteger();
    private final AtomicInteger mDisconnected = new AtomicInteger();

    @Before
    public void setUp() throws Exception {
        // The device is built with 0 and its port is read back through port(), so the command is
        // pointed at whatever port the device reports.
        mDevice = new FakeDevice(0);
        mCommand = new TCPCommand("127.0.0.1", mDevice.port());
        mCommand.setTcpReceiveListener(new TCPCommand.OnTcpReceiveListener() {
            @Override
            public void tcpConnected(String address) {
                mConnected.incrementAndGet();
            }

            @Override
            public void tcpDisconnected(String address) {
                mDisconnected.incrementAndGet();
            }

            @Override
            public void tcpReceive(byte[] bytes, int length) {
                mReceived.append(new String(bytes, 0, length));
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        mCommand.disconnect();
        mDevice.close();
    }

    @Test
    public void sendsInCallOrderAndReceives() throws Exception {
        mCommand.connect();
        waitFor(() -> mConnected.get() == 1);
        // Twenty sends go out back to back, and comparing the whole received string shows that the
        // device saw them joined in exactly the order they were called.
        for (int i = 0; i < 20; i++) {
            mCommand.send(("<" + i + ">").getBytes());
        }
        StringBuilder expected = new StringBuilder();
        for (int i = 0; i < 20; i++) {
            expected.append("<").append(i).append(">");
        }
        waitFor(() -> mDevice.received().length() == expected.length());
        assertEquals(expected.toString(), mDevice.received());

        mDevice.send("4#101#5");
        // The listener is expected to get the device's line with CR LF attached.
        waitFor(() -> mReceived.toString().equals("4#101#5\r\n"));

        mCommand.disconnect();
        waitFor(() -> mDevice.clients() == 0);
        // An explicit disconnect must fire tcpDisconnected exactly once.
        assertEquals(1, mDisconnected.get());
    }

    @Test
    public void closedOrRefusedLinkIsReported() throws Exception {
        mCommand.connect();
        waitFor(() -> mConnected.get() == 1 && mDevice.clients() == 1);
        // The device closes the link, then nothing listens.
        mDevice.close();
        waitFor(() -> mDisconnected.get() == 1);
        // With nothing listening, this connect is refused, and the refusal is reported through the
        // same tcpDisconnected callback, which raises the count to 2.
        mCommand.connect();
        waitFor(() -> mDisconnected.get() == 2);
    }

    @Test
    public void heartbeatEveryThreeSecondsThenReconnectAfterFifteenSecondsOfSilence() {
        mCommand.connect();
        mCommand.startHeartbeat("3#0");
        waitFor(() -> mConnected.get() == 1 && mDevice.received().startsWith("3#0"));
        // The clock starts only after the first heartbeat is seen, so the measured time is the gap
        // to the second one. "3#03#0" means exactly two heartbeats were sent, and the 300 ms
        // tolerance absorbs waitFor's polling delay.
        long start = System.currentTimeMillis();
        waitFor(() -> mDevice.received().equals("3#03#0"));
        long period = System.currentTimeMillis() - start;
        assertEquals(3000, period, 300);

        // The device stays silent past 15 s.
        waitFor(() -> mDisconnected.get() == 1 && mConnected.get() == 2);
    }
}
