// Stand-in for a third-party serial device behind a TCP serial bridge (the host mgsmart's third-party devices are):
// it listens on 127.0.0.1, cuts what it receives into its vendor's command frames, acts on each and answers.
package com.calbenor.ble.stubs.thirddevices;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A device on a free port of 127.0.0.1 ({@link #address()}, {@link #port()}: what the app's ThirdDeviceBean holds as
 * deviceAddress/devicePort). Subclasses say how long the frame at the head of the received bytes is and what it does.
 */
public abstract class SerialDevice {
    private final ServerSocket server;
    private final List<byte[]> frames = Collections.synchronizedList(new ArrayList<byte[]>());

    protected SerialDevice() throws IOException {
        server = new ServerSocket(0, 10, InetAddress.getByName("127.0.0.1"));
        Thread t = new Thread(this::accept, getClass().getSimpleName());
        t.setDaemon(true);
        t.start();
    }

    public String address() {
        return "127.0.0.1";
    }

    public int port() {
        return server.getLocalPort();
    }

    /** The well-formed frames received, in order. */
    public List<byte[]> frames() {
        return new ArrayList<>(frames);
    }

    public void stop() throws IOException {
        server.close();
    }

    /**
     * The length of the frame starting at buf[0] (len bytes held): 0 = not all of it yet, -1 = buf[0] starts no frame
     * or the frame's check fails (the byte is dropped).
     */
    protected abstract int frameLength(byte[] buf, int len);

    /** Acts on a well-formed frame; the answer to send back, or null. */
    protected abstract byte[] apply(byte[] frame);

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), getClass().getSimpleName() + "-link");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        ByteArrayOutputStream pending = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        try (Socket socket = s; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            for (int n; (n = in.read(buf)) > 0; ) {
                pending.write(buf, 0, n);
                byte[] held = pending.toByteArray();
                int at = 0;
                while (at < held.length) {
                    byte[] rest = Arrays.copyOfRange(held, at, held.length);
                    int len = frameLength(rest, rest.length);
                    if (len == 0) break;
                    if (len < 0) {
                        at++;
                        continue;
                    }
                    byte[] frame = Arrays.copyOf(rest, len);
                    frames.add(frame);
                    at += len;
                    byte[] answer;
                    synchronized (this) {
                        answer = apply(frame);
                    }
                    if (answer != null) {
                        out.write(answer);
                        out.flush();
                    }
                }
                pending.reset();
                pending.write(held, at, held.length - at);
            }
        } catch (IOException ignored) {
            // the link closed
        }
    }

    static int u(byte b) {
        return b & 0xFF;
    }
}
