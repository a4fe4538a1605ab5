/*
 * Tests VUtil's gateway clients, SOAP and HTTP calls, mail, database connection and string helpers
 * against a GatewayStub started once for the class. The stub holds users with passwords, balances,
 * known subscriber numbers, an IP-to-number mapping and device APNs. The charging methods share
 * one check, and each test uses its own number so balances never mix. Tests that change the stub's
 * users or IPs put them back in finally, so later tests see the seeded data. Other cases use
 * servers of their own: an HTTP server with an empty SOAP body, a raw socket answering in pieces,
 * and a local SMTP server.
 */
package com.jalrolix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.mail.internet.MimeMessage;
import javax.xml.soap.SOAPElement;
import javax.xml.soap.SOAPFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import com.jalrolix.stubs.GatewayStub;
import com.sun.net.httpserver.HttpServer;

public class VUtilGatewayTest {

    private static final String H = "127.0.0.1";
    private static final String IMSI = "452040000000000", IMEI = "3500000000000000";
    private static GatewayStub stub;
    private static String p;

    @BeforeClass
    public static void start() throws Exception {
        new VGenLog("config/VASClientsLog.cfg");
        // Each string seeds the stub with users and passwords, known subscriber numbers and one IP
        // mapped to a number; the stub also serves HTTPS on httpsPort, used further down.
        stub = new GatewayStub(0, 0, "user=vcgw:VCGW_PASSWORD", "user=vega:VEGA_PASSWORD",
                "user=datacp:DATACP_PASSWORD", "user=genacc:GENACC_PASSWORD", "sub=900000001:0",
                "sub=84900000003:0", "ip=10.58.60.22:900000001");
        // The port is kept as a string because the VUtil calls take host and port as strings.
        p = "" + stub.port();
    }

    @AfterClass
    public static void stop() throws Exception {
        stub.stop();
    }

    /**
     * Charge reduces the different charging methods to number and amount, so charges can run the
     * same check on each.
     */
    private interface Charge {
        int run(String msisdn, String amount);
    }

    /** 0 and the balance drops for a charge within it, 4 and no change past it. */
    private static void charges(Charge c, String msisdn) {
        // From 500, the first 300 leaves 200, and the second 300 is more than what is left.
        stub.balances.put(msisdn, 500L);
        assertEquals(0, c.run(msisdn, "300"));
        assertEquals(4, c.run(msisdn, "300"));
        assertEquals(200L, (long) stub.balances.get(msisdn));
    }

    private interface Perfm {
        int run(String h, String p, String msisdn, String amount, String user, String pass, String reqtime,
                String provider, String service, String cmd, String contents, int timeout);
    }

    /**
     * Runs charges with the full parameter set and the vcgw login, then expects 1 for a wrong
     * password.
     */
    private static void perfm(Perfm f, String msisdn) {
        charges((m, amount) -> f.run(H, p, m, amount, "vcgw", "VCGW_PASSWORD", "20100626120523", "VCGW",
                "CHECKBUSSVCGW", "CHECK", "check", 5000), msisdn);
        assertEquals(1, f.run(H, p, msisdn, "1", "vcgw", "wrong", "20100626120523", "VCGW", "CHECKBUSSVCGW",
                "CHECK", "check", 5000));
    }

    private interface Device {
        int run(String h, String p, String msisdn, String imsi, String imei, String apn, int timeout);
    }

    /** 0 and the stand-in holds the new APN; 2 and no change for a malformed IMSI. */
    private static void updatesDevice(Device d, String msisdn) {
        // The four-digit IMSI is the malformed one, and after both calls the stored value is still
        // the first APN list.
        assertEquals(0, d.run(H, p, msisdn, IMSI, IMEI, "V-INTERNET,V-MMS", 5000));
        assertEquals(2, d.run(H, p, msisdn, "4520", IMEI, "V-WAP", 5000));
        assertEquals("V-INTERNET,V-MMS", stub.apns.get(msisdn));
    }

    @Test
    public void checkOrgChargesThroughSaajConnection() {
        // CheckOrg logs in as vega; a changed password makes the gateway answer 1, and finally
        // restores it for the other tests.
        assertEquals(0, VUtil.CheckOrg(H, p));
        stub.users.put("vega", "other");
        try {
            assertEquals(1, VUtil.CheckOrg(H, p));
        } finally {
            stub.users.put("vega", "VEGA_PASSWORD");
        }
    }

    @Test
    public void checkVCGWIntfReturnsTheGatewayCode() {
        // A number the stub knows gives 0, an unknown one gives 3.
        assertEquals(0, VUtil.CheckVCGWIntf(H, p, "900000001", 5000));
        assertEquals(3, VUtil.CheckVCGWIntf(H, p, "900000099", 5000));
    }

    @Test
    public void checkVCGWIntfWithAmountCharges() {
        // Each charging test uses its own number so a balance set by one cannot affect another.
        charges((m, amount) -> VUtil.CheckVCGWIntf(H, p, m, amount, 5000), "900000011");
    }

    @Test
    public void checkVCGWIntfPerfomanceCharges() {
        charges((m, amount) -> VUtil.CheckVCGWIntfPerfomance(H, p, m, amount, 5000), "900000012");
    }

    @Test
    public void chkVCGWIntfPerfmCharges() {
        perfm(VUtil::ChkVCGWIntfPerfm, "900000013");
    }

    @Test
    public void chkVCGWIntfPerfm2Charges() {
        perfm(VUtil::ChkVCGWIntfPerfm2, "900000014");
    }

    @Test
    public void chkVCGWIntfPerfm3Charges() {
        perfm(VUtil::ChkVCGWIntfPerfm3, "900000015");
    }

    @Test
    public void chkVCGWIntfPerfm4Charges() {
        perfm(VUtil::ChkVCGWIntfPerfm4, "900000016");
    }

    @Test
    public void testSoapHeadersBUGCallsTheEndpointOfTheSettings() throws Exception {
        // testSoapHeadersBUG takes no arguments, so host and port go in system properties, and its
        // result is only printed; System.out is swapped for a buffer to read it and restored in
        // finally.
        System.setProperty("vas.soaptest.host", H);
        System.setProperty("vas.soaptest.port", p);
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            VUtil.testSoapHeadersBUG();
        } finally {
            System.setOut(out);
            System.clearProperty("vas.soaptest.host");
            System.clearProperty("vas.soaptest.port");
        }
        // The printed answer holds a return element of 0 from the stub.
        assertTrue(buf.toString().contains("<return>0</return>"));
    }

    @Test
    public void checksGiveMinusOneForAMissingElementOrARefusedConnection() throws Exception {
        // A server on a free port answers every request with an envelope whose body is empty, so
        // the SOAP calls find no result element and return -1.
        HttpServer empty = HttpServer.create(new InetSocketAddress(H, 0), 0);
        empty.createContext("/", x -> {
            byte[] b = ("<soapenv:Envelope xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\">"
                    + "<soapenv:Body/></soapenv:Envelope>").getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
            x.sendResponseHeaders(200, b.length);
            x.getResponseBody().write(b);
            x.close();
        });
        empty.start();
        String e = "" + empty.getAddress().getPort();
        try {
            assertEquals(-1, VUtil.CheckOrg(H, e));
            assertEquals(-1, VUtil.ChkVCGWIntfPerfm2(H, e, "900000001", "0", "vcgw", "VCGW_PASSWORD", "", "", "", "", "", 5000));
            assertEquals(-1, VUtil.CheckVAAAIntf(H, e, 5000));
        } finally {
            empty.stop(0);
        }
        // A refused connection gives -1 as well, here for the raw-socket, device and HLR clients.
        String closed = VSockChkTest.closedPort();
        assertEquals(-1, VUtil.CheckVCGWIntf(H, closed, "900000001", 5000));
        assertEquals(-1, VUtil.updateMDMDeviceCfg2(H, closed, "1600000004", IMSI, IMEI, "V-WAP", 5000));
        assertEquals(-1, VUtil.CheckVHLRGWIntf(H, closed, 5000));
    }

    @Test
    public void checkVAAAIntfLooksUpTheIP() {
        // CheckVAAAIntf looks up the stub's one IP mapping; without it the answer is 3, and the
        // mapping is put back afterwards.
        assertEquals(0, VUtil.CheckVAAAIntf(H, p, 5000));
        stub.ips.remove("10.58.60.22");
        try {
            assertEquals(3, VUtil.CheckVAAAIntf(H, p, 5000));
        } finally {
            stub.ips.put("10.58.60.22", "900000001");
        }
    }

    @Test
    public void chkMDMChkUpdatesTheDevice() {
        updatesDevice(VUtil::ChkMDMChk, "1600000001");
    }

    @Test
    public void updateMDMDeviceCfgUpdatesTheDevice() {
        updatesDevice(VUtil::updateMDMDeviceCfg, "1600000002");
    }

    @Test
    public void updateMDMDeviceCfg2UpdatesTheDevice() {
        updatesDevice(VUtil::updateMDMDeviceCfg2, "1600000003");
    }

    @Test(timeout = 20000)
    public void updateMDMDeviceCfg2JoinsTheReadsAndGivesUpOnSilence() throws Exception {
        // A hand-made server accepts one connection, sends the return element split over two
        // writes 300 ms apart, then stays silent for 5 s without closing.
        try (ServerSocket gw = new ServerSocket(0, 1, InetAddress.getByName(H))) {
            String port = "" + gw.getLocalPort();
            new Thread(() -> {
                try (Socket s = gw.accept()) {
                    s.getInputStream().read(new byte[1024]);
                    s.getOutputStream().write("HTTP/1.1 200 OK\r\n\r\n<return>0</ret".getBytes());
                    Thread.sleep(300);
                    s.getOutputStream().write("urn>".getBytes());
                    Thread.sleep(5000);
                } catch (Exception ex) {
                }
            }).start();
            // The 0 shows the two pieces are joined into one answer before the code is read.
            assertEquals(0, VUtil.updateMDMDeviceCfg2(H, port, "1600000005", IMSI, IMEI, "V-WAP", 1000));
            // the next connection is never taken, so no answer comes
            assertEquals(-1, VUtil.updateMDMDeviceCfg2(H, port, "1600000005", IMSI, IMEI, "V-WAP", 1000));
        }
    }

    @Test
    public void mainUpdatesTheDeviceGatewayOfTheSettings() {
        // main reads the vas.mdm settings and is expected to add V-WAP to the APN list of number
        // 1600000004.
        System.setProperty("vas.mdm.host", H);
        System.setProperty("vas.mdm.port", p);
        try {
            VUtil.main(new String[0]);
        } finally {
            System.clearProperty("vas.mdm.host");
            System.clearProperty("vas.mdm.port");
        }
        assertEquals("V-INTERNET,V-MMS,V-WAP", stub.apns.get("1600000004"));
    }

    @Test
    public void checkVHLRGWIntfReturnsTheGatewayNumber() {
        // genacc is the login used here; a changed password gives 1 and is restored afterwards.
        assertEquals(0, VUtil.CheckVHLRGWIntf(H, p, 5000));
        stub.users.put("genacc", "other");
        try {
            assertEquals(1, VUtil.CheckVHLRGWIntf(H, p, 5000));
        } finally {
            stub.users.put("genacc", "GENACC_PASSWORD");
        }
    }

    @Test
    public void webRequestsReturnTheBody() {
        String query = "username=genacc&password=GENACC_PASSWORD&msisdn=";
        // sendGetRequest returns the body, here 3 for an unknown number, and null for the ftp
        // scheme; sendHTTPsGetRequest only tells whether the lookup succeeded, true for a number
        // the stub knows.
        assertEquals("3", VUtil.sendGetRequest("http://" + H + ":" + p + "/vhlrgw", query + "900000099"));
        assertNull(VUtil.sendGetRequest("ftp://" + H + "/vhlrgw", query));
        String https = "https://" + H + ":" + stub.httpsPort() + "/vhlrgw";
        assertTrue(VUtil.sendHTTPsGetRequest(https, query + "84900000003"));
        assertFalse(VUtil.sendHTTPsGetRequest(https, query + "900000099"));
    }

    @Test
    public void sendEmailDeliversThroughTheHostOfTheSettings() throws Exception {
        // The SMTP server listens on port 25 of the loopback address, and sendEmail finds it
        // through vas.smtp.host.
        GreenMail mail = new GreenMail(new ServerSetup(25, H, "smtp"));
        mail.setUser("smtp@mail.example", "SMTP_USER", "SMTP_PASSWORD");
        mail.start();
        System.setProperty("vas.smtp.host", H);
        try {
            assertTrue(VUtil.sendEmail("VAS", "ops@mail.example", "alarm", "gateway down"));
            MimeMessage[] got = mail.getReceivedMessages();
            assertEquals(1, got.length);
            assertEquals("alarm", got[0].getSubject());
            // The body may come back with a trailing line break, hence trim.
            assertEquals("gateway down", ((String) got[0].getContent()).trim());
            mail.stop();
            // With the server stopped the same send returns false; the second stop in finally
            // still runs if an assertion fails earlier.
            assertFalse(VUtil.sendEmail("VAS", "ops@mail.example", "alarm", "gateway down"));
        } finally {
            mail.stop();
            System.clearProperty("vas.smtp.host");
        }
    }

    @Test
    public void checkDBConnIsRefusedOnAClosedPort() throws Exception {
        // The first field is left out of the URL; the rest are host, port, user, password and SID
        // in that order; an empty list gives null and too few fields an empty string.
        assertEquals("jdbc:oracle:thin:u/pw@127.0.0.1:1521:sid", VUtil.getConnString("x,127.0.0.1,1521,u,pw,sid"));
        assertNull(VUtil.getConnString(""));
        assertEquals("", VUtil.getConnString("x,127.0.0.1"));
        // A connection string aimed at a closed port makes checkDBConn return -1.
        assertEquals(-1, VUtil.checkDBConn(VUtil.getConnString("x,127.0.0.1," + VSockChkTest.closedPort() + ",u,pw,sid")));
    }

    @Test
    public void getPercentNumEndsAtThePercentOfTheMatch() {
        // From two percentages the later one, 12.5, is returned, while a string holding only 45%
        // gives -1.
        assertEquals(12.5f, VUtil.getPercentNum("5% then 12.5%"), 0f);
        assertEquals(-1f, VUtil.getPercentNum("45%"), 0f);
    }

    @Test
    public void decodeBufReturnsTheText() {
        // After put the buffer sits at position 4 with 12 unused bytes, and decodeBuf still
        // returns just the four Latin-1 characters.
        ByteBuffer buf = ByteBuffer.allocate(16).put("caf\u00e9".getBytes(StandardCharsets.ISO_8859_1));
        assertEquals("caf\u00e9", VUtil.decodeBuf(buf));
    }

    @Test
    public void runCmd2RunsTheCommandOnce() throws Exception {
        File dir = new File(Files.createTempDirectory("runcmd2").toFile(), "made");
        // mkdir prints nothing, so the result is empty, and the new directory shows the command
        // ran.
        assertEquals("", VUtil.runCmd2("mkdir " + dir));
        assertTrue(dir.isDirectory());
    }

    @Test
    public void getElementValueReadsTheFirstTextChild() throws Exception {
        // An element without text gives an empty string; with a child element holding 9 and then a
        // text node 0, the direct text child 0 is returned; null also gives an empty string.
        SOAPElement code = SOAPFactory.newInstance().createElement("code");
        assertEquals("", VUtil.getElementValue(code));
        code.addChildElement("inner").addTextNode("9");
        code.addTextNode("0");
        assertEquals("0", VUtil.getElementValue(code));
        assertEquals("", VUtil.getElementValue(null));
    }

    @Test
    public void numbersAndSequences() {
        assertTrue(VUtil.isNumber("-123"));
        assertFalse(VUtil.isNumber("1.5"));
        assertFalse(VUtil.isNumber(null));
        long before = System.currentTimeMillis();
        // For a dotted address the sequence starts with its last number, 7, followed by 13 digits;
        // for a host name it is the current time in milliseconds.
        assertTrue(String.valueOf(VUtil.getUniSeq("127.0.0.7")).matches("7\\d{13}"));
        long plain = VUtil.getUniSeq("localhost");
        assertTrue(plain >= before && plain <= System.currentTimeMillis());
    }

    @Test
    public void validISDNInRangeMatchesTheRange() {
        // The pattern covers 963760405 to 963760504, so the next number fails, and a pattern that
        // cannot compile gives false.
        String range = "963760(4(0[5-9]|[1-9][0-9])|50[0-4])";
        assertTrue(VUtil.validISDNInRange(range, "963760504"));
        assertFalse(VUtil.validISDNInRange(range, "963760505"));
        assertFalse(VUtil.validISDNInRange("(", "963760504"));
    }

    /**
     * Made offers the (String, Element) constructor that constructObjectFromName is expected to
     * call with the given config and name.
     */
    public static class Made {
        final String name;

        public Made(String name, Element config) {
            this.name = name;
        }
    }

    @Test
    public void constructObjectFromNameCallsTheConstructor() {
        // A name argument of the wrong type, 1, or an unknown class name gives null instead of an
        // exception.
        assertEquals("x", ((Made) VUtil.constructObjectFromName(Made.class.getName(), null, "x")).name);
        assertNull(VUtil.constructObjectFromName(Made.class.getName(), null, 1));
        assertNull(VUtil.constructObjectFromName("com.jalrolix.NoSuch", null, "x"));
    }
}
