/*
 * Loopback TCP server that stands in for the device in tests. An accept thread takes each
 * connection and starts a reader thread that adds everything received to one shared record. Tests
 * push packs to all open links with send() and wait on the app through waitFor(), which advances
 * the Robolectric main looper in step with real time. close() ends the accept thread and every
 * reader by closing their sockets.
 */
package com.jalvero.target;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

/**
 * The tests' device on the loopback address: it records what the app sends and sends packs.
 */
public class FakeDevice implements Closeable {
    private final ServerSocket mServer;
    /**
     * Copy-on-write because the accept thread adds, reader threads remove, and the test thread
     * iterates; send and close loop over a snapshot.
     */
    private final List<Socket> mClients = new CopyOnWriteArrayList<>();
    /**
     * StringBuffer's synchronized appends let several reader threads write at once.
     */
    private final StringBuffer mReceived = new StringBuffer();

    public FakeDevice(int port) throws IOException {
        // Backlog of 5 and bound only to loopback. Port 0 lets the system pick a free port, which
        // port() reports.
        mServer = new ServerSocket(port, 5, InetAddress.getLoopbackAddress());
        new Thread(this::accept).start();
    }

    private void accept() {
        try {
            while (true) {
                // Throws once the server is closed, which ends this loop and the thread.
                Socket client = mServer.accept();
                mClients.add(client);
                new Thread(() -> read(client)).start();
            }
        } catch (IOException e) {
            // closed
        }
    }

    private void read(Socket client) {
        byte[] buffer = new byte[256];
        try (InputStream in = client.getInputStream()) {
            // read returns -1 at end of stream, so the loop ends when the app closes the link.
            for (int length; (length = in.read(buffer)) > 0; ) {
                // Data from all links goes into one string in arrival order, with no separator
                // between links.
                mReceived.append(new String(buffer, 0, length, StandardCharsets.US_ASCII));
            }
        } catch (IOException e) {
            // closed
        }
        // Runs after the link ends, so clients() counts only links still open.
        mClients.remove(client);
    }

    public int port() {
        return mServer.getLocalPort();
    }

    /** The links open now. */
    public int clients() {
        return mClients.size();
    }

    public String received() {
        return mReceived.toString();
    }

    public void send(String pack) throws IOException {
        for (Socket client : mClients) {
            // Each pack gets a CRLF ending and goes to every open link; with no link it goes
            // nowhere.
            client.getOutputStream().write((pack + "\r\n").getBytes(StandardCharsets.US_ASCII));
        }
    }

    @Override
    public void close() throws IOException {
        // Closing the server first stops new links; closing each client then ends its reader.
        mServer.close();
        for (Socket client : mClients) {
            client.close();
        }
    }

    /**
     * Runs the main looper, its clock kept with real time, until the condition holds.
     */
    public static void waitFor(BooleanSupplier condition) {
        // 20 seconds in nanoseconds; past that the test fails.
        long end = System.nanoTime() + 20_000_000_000L;
        while (!condition.getAsBoolean()) {
            if (System.nanoTime() > end) {
                fail("timed out");
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
            // Moves the looper clock forward by the same 10 ms just slept, so delayed messages and
            // results posted from background threads run as they would in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
