// Stand-in for a third-party serial device behind a TCP bridge (curtain motor, desk, tatami, lift cabinet, bus door)
// that mgsmart drives through the gateway's 3rd/tcps/send or straight by its address and port.
package com.calbenor.ble.stubs.gateway;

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
 * {@code ThirdPartyDevice.start(0)} listens on 127.0.0.1 (the app's ThirdDeviceBean deviceAddress/devicePort, the
 * key the gateway is told in 3rd/tcps/setIPName). It keeps every frame it receives ({@link #frames()}) and answers
 * each with its status: the last frame it was sent, as a serial bridge acknowledges a command by returning it.
 */
public class ThirdPartyDevice {
    private final ServerSocket server;
    private final List<byte[]> frames = Collections.synchronizedList(new ArrayList<byte[]>());

    private ThirdPartyDevice(ServerSocket server) {
        this.server = server;
    }

    public static ThirdPartyDevice start(int port) throws IOException {
        ThirdPartyDevice d = new ThirdPartyDevice(new ServerSocket(port, 10, InetAddress.getByName("127.0.0.1")));
        Thread t = new Thread(d::accept, "third-party-device");
        t.setDaemon(true);
        t.start();
        return d;
    }

    public String address() {
        return "127.0.0.1";
    }

    public int port() {
        return server.getLocalPort();
    }

    /** Frames received, in order. */
    public List<byte[]> frames() {
        return new ArrayList<>(frames);
    }

    public void stop() throws IOException {
        server.close();
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket s = server.accept();
                Thread t = new Thread(() -> serve(s), "third-party-link");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket s) {
        byte[] buf = new byte[1024];
        try (Socket socket = s; InputStream in = socket.getInputStream(); OutputStream out = socket.getOutputStream()) {
            for (int n; (n = in.read(buf)) > 0; ) {
                byte[] frame = Arrays.copyOf(buf, n);
                frames.add(frame);
                out.write(frame);
                out.flush();
            }
        } catch (IOException ignored) {
        }
    }
}
