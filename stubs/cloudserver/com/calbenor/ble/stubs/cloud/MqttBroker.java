// Stand-in for mgsmart's MQTT broker (tcp://mqtt.example:1883 in utils/mqtt/MqttClientUtils.kt): the served
// Moquette broker, embedded, at the address this machine's hosts file gives mqtt.example (else 127.0.0.1), with no
// persistence and any user name and password accepted.
package com.calbenor.ble.stubs.cloud;

import io.moquette.broker.Server;
import io.moquette.broker.config.MemoryConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Properties;

public class MqttBroker {
    private final Server server = new Server();
    private int port;

    /** The app's client always dials port 1883; a test of the stand-ins alone may pass 0 for a free one. */
    public static MqttBroker start(int port) throws IOException {
        MqttBroker b = new MqttBroker();
        Properties p = new Properties();
        p.setProperty("host", host());
        p.setProperty("port", String.valueOf(port));
        p.setProperty("websocket_port", "disabled");
        p.setProperty("allow_anonymous", "true");
        p.setProperty("persistence_enabled", "false");
        p.setProperty("telemetry_enabled", "false");
        b.server.startServer(new MemoryConfig(p));
        b.port = port;
        return b;
    }

    public int port() {
        // the broker's own answer walks its acceptors, which may still be changing just after start
        return port != 0 ? port : server.getPort();
    }

    public String uri() {
        return "tcp://" + host() + ":" + port();
    }

    /** Where the app finds the broker on this machine. */
    private static String host() {
        try {
            return InetAddress.getByName("mqtt.example").getHostAddress();
        } catch (UnknownHostException e) {
            return "127.0.0.1";
        }
    }

    public void stop() {
        server.stopServer();
    }
}
