// Stand-in for the app's info server (d1.server.example:7890), which can't be had here.
// It listens on 127.0.0.1 at the given port, reads each message framed as InfoClient frames it
// (the length in bytes in decimal, '\n', then the UTF-8 payload), prints and keeps it, and answers
// each with the announcement given at start, framed the same way.
// Start it with: java stubs/InfoServer.java <port> [announcement]

package stubs;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class InfoServer extends Thread {
    public final List<String> received = new CopyOnWriteArrayList<>();
    private final ServerSocket server;
    private final byte[] announcement;

    public InfoServer(int port, String announcement) throws IOException {
        server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        this.announcement = announcement.getBytes(StandardCharsets.UTF_8);
        setDaemon(true);
    }

    public int port() {
        return server.getLocalPort();
    }

    public void close() throws IOException {
        server.close();
    }

    @Override
    public void run() {
        while (!server.isClosed()) {
            try (Socket socket = server.accept()) {
                InputStream in = new BufferedInputStream(socket.getInputStream());
                int length = 0;
                for (int c = in.read(); c != '\n'; c = in.read()) {
                    if (c < '0' || c > '9') throw new IOException("Invalid length");
                    length = length * 10 + (c - '0');
                }
                String message = new String(in.readNBytes(length), StandardCharsets.UTF_8);
                received.add(message);
                System.out.println(message);
                OutputStream out = socket.getOutputStream();
                out.write((announcement.length + "\n").getBytes(StandardCharsets.UTF_8));
                out.write(announcement);
                out.flush();
            } catch (IOException e) {
                if (!server.isClosed()) e.printStackTrace();
            }
        }
    }

    public static void main(String[] args) throws IOException {
        InfoServer server = new InfoServer(Integer.parseInt(args[0]), args.length > 1 ? args[1] : "");
        System.out.println("listening on 127.0.0.1:" + server.port());
        server.run();
    }
}
