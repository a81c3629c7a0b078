/*
 * Checks the gateway framing and the TCP link code against a real ServerSocket on the loopback
 * address. MGSendUtils wraps a name and bytes into a JSON line and sends it through
 * MGSocketService, which the tests either bind through Robolectric or call directly. The service
 * reports connects, reads, writes and errors to an MGNettyConnectListener, and Events records them
 * as short strings. The link and the server run on their own threads while the main looper
 * receives posted work, so every check goes through await, which idles the looper and polls until
 * the condition holds or 10 s pass. setUp gives each test a fresh server and service, and tearDown
 * closes both.
 */
package com.brivirix.device.mg.serialport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;

import com.brivirix.device.mg.serialport.listener.MGNettyConnectListener;
import com.brivirix.device.mg.serialport.service.MGSocketService;
import com.brivirix.device.mg.serialport.utils.send.MGSendUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

/** The gateway wrap and the TCP link: MGSendUtils and MGSocketService against a loopback server. */
@RunWith(RobolectricTestRunner.class)
public class MGSocketLinkTest {
    private static final String IP = "127.0.0.1";

    /**
     * JUnit makes a new instance per test, so each test's log starts empty.
     */
    private final Events events = new Events();
    private Server server;
    private MGSocketService service;

    @Before
    public void setUp() throws IOException {
        server = new Server();
        // create() runs onCreate only; the service is not bound here, and the tests call its
        // methods directly.
        service = Robolectric.buildService(MGSocketService.class).create().get();
    }

    @After
    public void tearDown() {
        server.close();
        service.disconnectAll();
    }

    @Test
    public void gatewayWrap() {
        byte[] wrapped = MGSendUtils.Companion.getInstance().changeGatewayCommand("7", new byte[]{0x0A, 0x1B});
        // The name goes in "name", the bytes as hex text in "data", and the line ends with CRLF.
        assertEquals("{\"name\":\"7\",\"data\":\"0A1B\"}\r\n", new String(wrapped, StandardCharsets.UTF_8));
    }

    @Test
    public void sentCommandConnectsWritesReadsBackReconnectsThenGivesUp() throws IOException {
        // MGSendUtils binds MGSocketService; Robolectric hands it this service's binder.
        Application app = RuntimeEnvironment.getApplication();
        // Makes Robolectric answer a bind to MGSocketService with this service's binder, so the
        // bind inside initUtils reaches the same service that tearDown disconnects.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MGSocketService.class), service.onBind(null));
        MGSendUtils send = MGSendUtils.Companion.getInstance();
        send.initUtils(app, events);
        byte[] frame = send.changeGatewayCommand("7", new byte[]{0x0A, 0x1B});

        send.sentCommand(IP, server.port(), frame);
        // The first accepted connection must have received exactly the frame.
        Conn first = await(() -> server.conn(0, frame));
        // The two bytes written back must reach readBack as "read 5A 01".
        first.socket.getOutputStream().write(new byte[]{0x5A, 0x01});
        await(() -> events.has("read 5A 01"));

        // The server drops the link: MGSendUtils connects again and resends the last command.
        first.socket.close();
        // A second connection, index 1, receives the same frame again.
        await(() -> server.conn(1, frame));

        // With the server gone, the first try and 3 retries 1 s apart fail, then the timeout is reported.
        server.close();
        await(() -> events.has("error 连接超时"));
        // Only two connections ever reached the server: the first one and the resend.
        assertEquals(2, server.accepted.size());
    }

    @Test
    public void writeNeedsALinkAndARefusedConnectIsReported() throws IOException {
        service.setListener(events);
        service.write(IP, server.port(), new byte[]{1});
        // A write before any connect is reported as an error through the listener.
        await(() -> events.has("error 未有已经连接的Netty ,请检查是否已连接Netty"));

        int closedPort = server.port();
        server.close();
        service.connectNetty(IP, closedPort);
        // Connecting to a port where nothing listens is reported as a disconnect, and checkConnect
        // stays false.
        await(() -> events.has("disconnect"));
        assertFalse(service.checkConnect(IP, closedPort));
    }

    @Test
    public void checkConnectFollowsTheLinkAndConnectNettyReusesIt() throws IOException {
        service.setListener(events);
        service.connectNetty(IP, server.port());
        await(() -> events.has("connect"));
        assertTrue(service.checkConnect(IP, server.port()));
        service.connectNetty(IP, server.port());   // already connected: ignored, the link stays usable
        assertTrue(service.checkConnect(IP, server.port()));

        // the client may report the link before the server's thread has taken the connection
        await(() -> server.accepted.isEmpty() ? null : server.accepted.get(0)).socket.close();
        await(() -> events.has("disconnect"));
        assertFalse(service.checkConnect(IP, server.port()));
        // At this point no reconnect has reached the server.
        assertEquals(1, server.accepted.size());

        service.connectNetty(IP, server.port());
        await(() -> service.checkConnect(IP, server.port()));
        service.write(IP, server.port(), new byte[]{0x11, 0x22});
        await(() -> server.conn(1, new byte[]{0x11, 0x22}));
        // the write's report comes from the link's own thread, which may run after the server has the bytes
        await(() -> events.has("write true 11 22"));

        // every link closed: a later connect still goes through
        service.disconnectAll();
        service.connectNetty(IP, server.port());
        // Three accepts: the first link, the one from the connect after the drop, and this one.
        await(() -> service.checkConnect(IP, server.port()) && server.accepted.size() == 3);
    }

    /** Idles the main looper until get returns non-null (or true), for at most 10 s. */
    private <T> T await(Supplier<T> get) {
        // Uses a wall-clock deadline, and each round idles the main looper before testing get, so
        // work posted from link threads runs first.
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            T value = get.get();
            // Null and Boolean.FALSE both mean not yet; any other value, such as true or a Conn,
            // ends the wait and is returned.
            if (value != null && !Boolean.FALSE.equals(value)) return value;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out; events: " + events.log);
    }

    /** Records the listener calls as short strings. */
    static class Events implements MGNettyConnectListener {
        /**
         * A CopyOnWriteArrayList, because listener calls come from link threads while the test
         * thread reads the log.
         */
        final List<String> log = new CopyOnWriteArrayList<>();

        boolean has(String event) {
            return log.contains(event);
        }

        @Override public void connectBack(String ip, int port) { log.add("connect"); }
        @Override public void disconnectBack(String ip, int port) { log.add("disconnect"); }
        @Override public void errorBack(String ip, int port, Throwable error) { log.add("error " + error.getMessage()); }
        /**
         * Bytes are logged in hex with VendorFramesTest.hex, in the form the checks expect, such
         * as "read 5A 01".
         */
        @Override public void readBack(String ip, int port, byte[] result) { log.add("read " + VendorFramesTest.hex(result)); }
        @Override public void writeBack(String ip, int port, boolean ok, byte[] data) { log.add("write " + ok + " " + VendorFramesTest.hex(data)); }
    }

    /** A TCP server on the loopback address that keeps what each accepted connection sends. */
    static class Server {
        /**
         * Port 0 takes a free port; the backlog is 5, and the socket is bound to loopback only.
         */
        final ServerSocket listen = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
        final List<Conn> accepted = new CopyOnWriteArrayList<>();

        Server() throws IOException {
            // The accept loop ends when close() shuts the listening socket and accept throws; as a
            // daemon thread it never keeps the JVM alive.
            Thread t = new Thread(() -> {
                try {
                    while (true) accepted.add(new Conn(listen.accept()));
                } catch (IOException closed) {
                    // listening socket closed
                }
            });
            t.setDaemon(true);
            t.start();
        }

        int port() {
            return listen.getLocalPort();
        }

        /** The connection at index once it has received exactly data, else null. */
        Conn conn(int index, byte[] data) {
            if (accepted.size() <= index) return null;
            Conn c = accepted.get(index);
            // Compares everything received so far; a prefix or extra bytes give null, so await
            // keeps polling.
            return Arrays.equals(c.received(), data) ? c : null;
        }

        void close() {
            try {
                listen.close();
                // Closing each accepted socket also ends that Conn's reader thread.
                for (Conn c : accepted) c.socket.close();
            } catch (IOException ignored) {
                // already closed
            }
        }
    }

    static class Conn {
        final Socket socket;
        /**
         * Guarded by locking on itself, since the reader thread writes while received() copies.
         */
        private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();

        Conn(Socket socket) {
            this.socket = socket;
            Thread t = new Thread(() -> {
                byte[] buf = new byte[256];
                try (InputStream in = socket.getInputStream()) {
                    // read returns -1 at end of stream, which ends the loop and closes the stream.
                    for (int n; (n = in.read(buf)) > 0; ) {
                        synchronized (bytes) {
                            bytes.write(buf, 0, n);
                        }
                    }
                } catch (IOException closed) {
                    // connection closed
                }
            });
            t.setDaemon(true);
            t.start();
        }

        byte[] received() {
            synchronized (bytes) {
                return bytes.toByteArray();
            }
        }
    }
}
