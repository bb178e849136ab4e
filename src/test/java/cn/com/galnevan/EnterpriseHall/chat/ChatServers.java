package cn.com.galnevan.EnterpriseHall.chat;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Debian's prosody (XMPP, domain pxh with the MUC service conference.pxh, in-band registration,
 * plain auth over the TLS it requires, under a certificate that openssl makes) and mosquitto
 * (MQTT), each started once per JVM on a free port of 127.0.0.1 with its files under target/,
 * and the hall's settings pointed at them.
 */
public final class ChatServers {

    private static Process prosody;
    private static Process mosquitto;

    private ChatServers() {
    }

    private static int freePort() throws IOException {
        try (ServerSocket s = new ServerSocket(0)) {
            return s.getLocalPort();
        }
    }

    private static void waitForPort(int port, Process process, File log) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            try (Socket s = new Socket("127.0.0.1", port)) {
                return;
            } catch (IOException e) {
                if (!process.isAlive()) {
                    throw new IllegalStateException("server exited, see " + log);
                }
                Thread.sleep(100);
            }
        }
        throw new IllegalStateException("server did not listen on " + port + ", see " + log);
    }

    /** Starts prosody and sets eh.xmpp.host/port (domain pxh). */
    public static synchronized void startXmpp() throws Exception {
        if (prosody != null) {
            return;
        }
        int port = freePort();
        File dir = new File("target/prosody-" + port).getAbsoluteFile();
        new File(dir, "data").mkdirs();
        File cfg = new File(dir, "prosody.cfg.lua");
        new ProcessBuilder("openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "2", "-subj", "/CN=pxh",
                "-keyout", dir + "/pxh.key", "-out", dir + "/pxh.crt").redirectErrorStream(true)
                .redirectOutput(new File(dir, "openssl.out")).start().waitFor();
        try (PrintWriter w = new PrintWriter(cfg, "UTF-8")) {
            w.println("run_as_root = true");
            w.println("daemonize = false");
            w.println("pidfile = \"" + dir + "/prosody.pid\"");
            w.println("data_path = \"" + dir + "/data\"");
            w.println("log = { info = \"" + dir + "/prosody.log\" }");
            w.println("interfaces = { \"127.0.0.1\" }");
            w.println("c2s_ports = { " + port + " }");
            w.println("s2s_ports = { }");
            w.println("component_ports = { }");
            w.println("http_ports = { }");
            w.println("https_ports = { }");
            w.println("modules_enabled = { \"roster\", \"saslauth\", \"disco\", \"private\", \"register\", \"ping\", \"offline\", \"vcard_legacy\", \"tls\" }");
            w.println("modules_disabled = { \"s2s\" }");
            w.println("certificates = \"" + dir + "\"");
            w.println("allow_registration = true");
            w.println("min_seconds_between_registrations = 0");
            w.println("c2s_require_encryption = true");
            w.println("allow_unencrypted_plain_auth = true");
            w.println("authentication = \"internal_plain\"");
            w.println("storage = \"internal\"");
            w.println("VirtualHost \"pxh\"");
            w.println("Component \"conference.pxh\" \"muc\"");
            w.println("    restrict_room_creation = false");
        }
        File log = new File(dir, "prosody.out");
        prosody = new ProcessBuilder("prosody", "--config", cfg.getPath(), "-F")
                .redirectErrorStream(true).redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> prosody.destroy()));
        waitForPort(port, prosody, log);
        System.setProperty("eh.xmpp.host", "127.0.0.1");
        System.setProperty("eh.xmpp.port", String.valueOf(port));
    }

    /** Starts mosquitto and sets eh.mqtt.url. */
    public static synchronized void startMqtt() throws Exception {
        if (mosquitto != null) {
            return;
        }
        int port = freePort();
        File dir = new File("target/mosquitto-" + port).getAbsoluteFile();
        dir.mkdirs();
        File cfg = new File(dir, "mosquitto.conf");
        try (PrintWriter w = new PrintWriter(cfg, "UTF-8")) {
            w.println("listener " + port + " 127.0.0.1");
            w.println("allow_anonymous true");
            w.println("persistence false");
            w.println("user root");
        }
        File log = new File(dir, "mosquitto.out");
        mosquitto = new ProcessBuilder("mosquitto", "-c", cfg.getPath())
                .redirectErrorStream(true).redirectOutput(log).start();
        Runtime.getRuntime().addShutdownHook(new Thread(() -> mosquitto.destroy()));
        waitForPort(port, mosquitto, log);
        System.setProperty("eh.mqtt.url", "tcp://127.0.0.1:" + port);
    }
}
