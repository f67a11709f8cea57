/*
 * Stand-in for the electronic target device, which is not here: a plain TCP server on the loopback
 * address for the judge and target programs. It is not the device's firmware.
 *
 *   java stubs/TargetDevice.java [port]      (default 8686, the app's tcp_port)
 *
 * It prints each pack that it receives and answers the heartbeat "3#0" with "3#0#1", a judged
 * number "2#255#<n>" with "2#1" and a target setting "1#<ip>#<number>" with "1#1". Each line typed
 * on its standard input is sent to every connected app as a pack, for example "5#1#0.1#0.2#10.4".
 * Packs are ASCII "cmd#field#…"; those sent end in "\r\n".
 */

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class TargetDevice {
    private static final List<Socket> clients = new CopyOnWriteArrayList<>();

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8686;
        ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.out.println("target device listening on 127.0.0.1:" + port);
        Thread console = new Thread(TargetDevice::readConsole);
        console.setDaemon(true);
        console.start();
        while (true) {
            Socket client = server.accept();
            clients.add(client);
            System.out.println("app connected: " + client.getRemoteSocketAddress());
            new Thread(() -> serve(client)).start();
        }
    }

    private static void readConsole() {
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.US_ASCII));
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.trim().isEmpty()) {
                    for (Socket client : clients) {
                        send(client, line.trim());
                    }
                }
            }
        } catch (IOException e) {
            System.out.println("console: " + e.getMessage());
        }
    }

    private static void serve(Socket client) {
        byte[] buffer = new byte[256];
        try (InputStream in = client.getInputStream()) {
            for (int length; (length = in.read(buffer)) > 0; ) {
                // The app writes packs without a line end; one read holds one pack, or several
                // split by "\r\n".
                for (String pack : new String(buffer, 0, length, StandardCharsets.US_ASCII).split("\r\n")) {
                    if (!pack.isEmpty()) {
                        System.out.println("received: " + pack);
                        String answer = answer(pack);
                        if (answer != null) {
                            send(client, answer);
                        }
                    }
                }
            }
        } catch (IOException e) {
            System.out.println("app: " + e.getMessage());
        }
        clients.remove(client);
        System.out.println("app disconnected: " + client.getRemoteSocketAddress());
    }

    private static String answer(String pack) {
        String[] fields = pack.split("#");
        if (pack.equals("3#0")) {
            return "3#0#1";
        } else if (fields.length == 3 && fields[0].equals("2") && fields[1].equals("255")) {
            return "2#1";
        } else if (fields.length == 3 && fields[0].equals("1")) {
            return "1#1";
        }
        return null;
    }

    private static synchronized void send(Socket client, String pack) {
        try {
            OutputStream out = client.getOutputStream();
            out.write((pack + "\r\n").getBytes(StandardCharsets.US_ASCII));
            out.flush();
            System.out.println("sent: " + pack);
        } catch (IOException e) {
            System.out.println("send: " + e.getMessage());
        }
    }
}
