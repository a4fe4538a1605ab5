/*
 * Starts a telnet daemon from the project's properties on a free port, connects a client that
 * offers a VT100 terminal of 90 by 33, and checks the whole session text. The first shell reports
 * the connection, locale and negotiated terminal, then hands over to a second shell. The client
 * presses 'u' to see the environment, then enter to log out, then reads until the daemon closes
 * the socket. readUntil drives every step one byte at a time, so each assertion sees all text
 * received up to its marker.
 */
package com.jalrolix.telnetd.shell;

import static org.junit.Assert.assertTrue;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.util.Properties;

import org.apache.commons.net.telnet.TelnetClient;
import org.apache.commons.net.telnet.TerminalTypeOptionHandler;
import org.apache.commons.net.telnet.WindowSizeOptionHandler;
import org.junit.Test;

import com.jalrolix.util.VGenLog;

import net.wimpi.telnetd.TelnetD;
import net.wimpi.telnetd.util.PropertiesLoader;

public class SimpleShellTest {

    @Test
    public void daemonRunsSimpleShellThenSwitchesToSimple2() throws Exception {
        new VGenLog("config/VASClientsLog.cfg");
        Properties p = PropertiesLoader.loadProperties("file:config/telnetd.properties");
        // A server socket on port 0 gets a free port number from the system; it is closed again
        // before the daemon binds that number through std.port.
        try (ServerSocket free = new ServerSocket(0)) {
            p.setProperty("std.port", String.valueOf(free.getLocalPort()));
        }
        TelnetD daemon = TelnetD.createTelnetD(p);
        daemon.start();
        TelnetClient c = new TelnetClient();
        try {
            // The client offers its terminal type and window size, so negotiation yields the
            // VT100, 90 columns and 33 rows asserted below.
            c.addOptionHandler(new TerminalTypeOptionHandler("VT100", false, false, true, false));
            c.addOptionHandler(new WindowSizeOptionHandler(90, 33, true, false, true, false));
            c.connect("127.0.0.1", Integer.parseInt(p.getProperty("std.port")));
            // A ten second read timeout makes readUntil throw instead of blocking forever when a
            // marker never arrives.
            c.setSoTimeout(10000);
            InputStream in = c.getInputStream();
            OutputStream out = c.getOutputStream();

            String s = readUntil(in, "Please press enter to logout!");
            // (?s) lets .* cross line breaks, and the client's own local port inside the brackets
            // ties the reported address to this connection.
            assertTrue(s, s.matches("(?s).*Connected from: \\S+\\[127\\.0\\.0\\.1:" + c.getLocalPort() + "\\]\r\n"
                    + "Guessed Locale: en\r\n\r\nNegotiated Terminal Type: VT100\r\n"
                    + "Negotiated Columns: 90\r\nNegotiated Rows: 33\r\n"
                    + "Switching to Simple2Shell\r\n.*Dummy Shell\\. .*"));

            // simple2 shows the connection's environment on 'u' and logs out on enter
            out.write('u');
            out.flush();
            s = readUntil(in, "}");
            assertTrue(s, s.contains("Environment: {key1=value1, key2=value2, key3=value3, key4=value4}"));
            out.write("\r\n".getBytes());
            out.flush();
            readUntil(in, "Goodbye!.");
            // Reading to -1 makes the test wait for the close; with the timeout set above, a
            // connection that stays open ends in an exception.
            while (in.read() != -1) {
                // the daemon closes the connection after the last shell
            }
        } finally {
            c.disconnect();
            daemon.stop();
        }
    }

    /**
     * Casts each byte to a char, which maps bytes one to one onto Latin-1 characters, until the
     * text holds end, and returns all of it; a stream end before the marker fails with the text
     * read so far.
     */
    private static String readUntil(InputStream in, String end) throws Exception {
        StringBuilder sb = new StringBuilder();
        while (sb.indexOf(end) < 0) {
            int b = in.read();
            assertTrue("closed before " + end + ": " + sb, b != -1);
            sb.append((char) b);
        }
        return sb.toString();
    }
}
