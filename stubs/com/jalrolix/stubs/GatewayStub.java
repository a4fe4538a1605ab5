/*
 * Stand-in for the gateways VUtil and VSockChk call, which can't be had here: the charging
 * gateway (processCharging on /process/services/ProcessClients, over SOAP and as hand-written
 * HTTP/1.0 posts), the AAA gateway (getMSISDN on /RadiusGW/Radius), the device-configuration
 * gateway (update_device_config on /update_device_config and /udcws) and the HLR gateway
 * (GET /vhlrgw), over HTTP and HTTPS with a self-signed certificate made at start.
 *
 * Usage: GatewayStub HTTP_PORT HTTPS_PORT [user=NAME:PASSWORD] [sub=MSISDN:BALANCE] [ip=IP:MSISDN] ...
 * A port of 0 takes a free one, an HTTPS port below 0 serves no HTTPS. Codes in the answers:
 * 0 done, 1 unknown user or wrong password, 2 malformed number or amount, 3 unknown subscriber
 * or IP, 4 balance too low.
 */
package com.jalrolix.stubs;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class GatewayStub {

    public final Map<String, String> users = new ConcurrentHashMap<>();
    public final Map<String, Long> balances = new ConcurrentHashMap<>();
    public final Map<String, String> ips = new ConcurrentHashMap<>();
    /** the APN last configured for each msisdn */
    public final Map<String, String> apns = new ConcurrentHashMap<>();
    private final ServerSocket http;
    private ServerSocket https;

    public GatewayStub(int httpPort, int httpsPort, String... table) throws Exception {
        for (String entry : table) {
            String[] kv = entry.split("=", 2), v = kv[1].split(":", 2);
            if (kv[0].equals("user"))
                users.put(v[0], v[1]);
            else if (kv[0].equals("sub"))
                balances.put(v[0], Long.parseLong(v[1]));
            else
                ips.put(v[0], v[1]);
        }
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        http = listen(new ServerSocket(httpPort, 50, lo));
        if (httpsPort >= 0)
            https = listen(tls().getServerSocketFactory().createServerSocket(httpsPort, 50, lo));
    }

    public int port() {
        return http.getLocalPort();
    }

    public int httpsPort() {
        return https.getLocalPort();
    }

    public void stop() throws Exception {
        http.close();
        if (https != null)
            https.close();
    }

    private static SSLContext tls() throws Exception {
        File ks = File.createTempFile("gatewaystub", ".p12");
        ks.delete();
        ks.deleteOnExit();
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "stub", "-keyalg", "RSA", "-dname", "CN=127.0.0.1", "-ext", "SAN=ip:127.0.0.1",
                "-validity", "30", "-storetype", "PKCS12", "-keystore", ks.getPath(), "-storepass", "changeit")
                .inheritIO().start();
        if (p.waitFor() != 0)
            throw new IllegalStateException("keytool failed");
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(ks)) {
            store.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "changeit".toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(kmf.getKeyManagers(), null, null);
        return context;
    }

    private ServerSocket listen(ServerSocket server) {
        Thread t = new Thread(() -> {
            try {
                while (true) {
                    Socket s = server.accept();
                    new Thread(() -> serve(s)).start();
                }
            } catch (Exception closed) {
            }
        });
        t.setDaemon(true);
        t.start();
        return server;
    }

    /** HTTP/1.0 and 1.1 requests, header lines ended by CRLF or LF alone; HTTP/1.0 closes after one answer. */
    private void serve(Socket s) {
        try (Socket socket = s) {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            String line;
            while ((line = readLine(in)) != null && !line.isEmpty()) {
                String[] req = line.split(" ");
                int length = 0;
                while (!(line = readLine(in)).isEmpty())
                    if (line.toLowerCase().startsWith("content-length:"))
                        length = Integer.parseInt(line.substring(15).trim());
                String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
                String[] target = req[1].split("\\?", 2);
                String answer = answer(target[0], target.length > 1 ? target[1] : "", body);
                byte[] bytes = (answer == null ? "not found" : answer).getBytes(StandardCharsets.UTF_8);
                boolean close = req[2].equals("HTTP/1.0");
                out.write((req[2] + (answer == null ? " 404 Not Found" : " 200 OK") + "\r\nContent-Type: "
                        + (answer == null || !answer.startsWith("<") ? "text/plain" : "text/xml; charset=utf-8")
                        + "\r\nContent-Length: " + bytes.length + (close ? "\r\nConnection: close" : "")
                        + "\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
                out.write(bytes);
                out.flush();
                if (close)
                    break;
            }
        } catch (Exception ex) {
            System.out.println("GatewayStub: " + ex);
        }
    }

    private static String readLine(InputStream in) throws Exception {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != '\n') {
            if (c < 0)
                return null;
            if (c != '\r')
                line.write(c);
        }
        return line.toString(StandardCharsets.US_ASCII);
    }

    private String answer(String path, String query, String body) throws Exception {
        Map<String, String> f = new HashMap<>();
        if (path.equals("/vhlrgw")) {
            for (String pair : query.split("&")) {
                String[] kv = pair.split("=", 2);
                f.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
            String code = !authorized(f) ? "1" : !f.getOrDefault("msisdn", "").matches("[0-9]{9,15}") ? "2"
                    : balances.containsKey(f.get("msisdn")) ? "0" : "3";
            System.out.println("GatewayStub: HLR " + f + " -> " + code);
            return code;
        }
        if (body.isEmpty())
            return null;
        DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
        dbf.setNamespaceAware(true);
        Document doc = dbf.newDocumentBuilder().parse(new ByteArrayInputStream(body.getBytes(StandardCharsets.UTF_8)));
        Node op = doc.getElementsByTagNameNS("*", "Body").item(0).getFirstChild();
        while (op.getNodeType() != Node.ELEMENT_NODE)
            op = op.getNextSibling();
        NodeList kids = op.getChildNodes();
        for (int i = 0; i < kids.getLength(); i++)
            f.put(kids.item(i).getLocalName(), kids.item(i).getTextContent().trim());
        String name = op.getLocalName(), code, extra = "";
        if (path.equals("/process/services/ProcessClients") && name.equals("processCharging"))
            code = charge(f);
        else if (path.equals("/RadiusGW/Radius") && name.equals("getMSISDN")) {
            String msisdn = ips.get(f.getOrDefault("ip", ""));
            code = !authorized(f) ? "1" : msisdn == null ? "3" : "0";
            extra = code.equals("0") ? "<msisdn>" + msisdn + "</msisdn>" : "";
        } else if ((path.equals("/update_device_config") || path.equals("/udcws")) && name.equals("update_device_config")) {
            code = f.getOrDefault("msisdn", "").matches("[0-9]{9,15}") && f.getOrDefault("imsi", "").matches("[0-9]{15}")
                    && f.getOrDefault("imei", "").matches("[0-9]{14,16}") && !f.getOrDefault("apn", "").isEmpty() ? "0" : "2";
            if (code.equals("0"))
                apns.put(f.get("msisdn"), f.get("apn"));
        } else
            return null;
        System.out.println("GatewayStub: " + name + " " + f + " -> " + code);
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope"
                + " xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\"><soapenv:Body><" + name
                + "Response xmlns=\"" + op.getNamespaceURI() + "\"><" + (name.equals("getMSISDN") ? "code>" + code
                + "</code>" + extra : "return>" + code + "</return>") + "</" + name
                + "Response></soapenv:Body></soapenv:Envelope>";
    }

    private boolean authorized(Map<String, String> f) {
        String password = users.get(f.getOrDefault("username", ""));
        return password != null && password.equals(f.get("password"));
    }

    private String charge(Map<String, String> f) {
        String msisdn = f.getOrDefault("msisdn", ""), amount = f.getOrDefault("charging", "");
        if (!authorized(f))
            return "1";
        if (!msisdn.matches("[0-9]{9,15}") || !amount.matches("[0-9]{1,9}"))
            return "2";
        synchronized (balances) {
            Long balance = balances.get(msisdn);
            if (balance == null)
                return "3";
            if (balance < Long.parseLong(amount))
                return "4";
            balances.put(msisdn, balance - Long.parseLong(amount));
            return "0";
        }
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 2) {
            System.out.println("usage: GatewayStub HTTP_PORT HTTPS_PORT [user=NAME:PASSWORD] [sub=MSISDN:BALANCE] [ip=IP:MSISDN] ...");
            return;
        }
        String[] table = java.util.Arrays.copyOfRange(args, 2, args.length);
        GatewayStub stub = new GatewayStub(Integer.parseInt(args[0]), Integer.parseInt(args[1]), table);
        System.out.println("GatewayStub: http on 127.0.0.1:" + stub.port()
                + (stub.https != null ? ", https on 127.0.0.1:" + stub.httpsPort() : ""));
        Thread.currentThread().join();
    }
}
