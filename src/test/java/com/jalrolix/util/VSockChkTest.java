/*
 * Tests VSockChk's gateway charging calls against a local GatewayStub that keeps balances per
 * number and one user with a password, checking both the returned codes and the balance left. The
 * stub runs for the whole class on a free port, and the balance is reset to 100000 before each
 * test, so every expected balance subtracts from that start. A port opened and closed again gives
 * a refused connection for the failure cases.
 */
package com.jalrolix.util;

import static org.junit.Assert.assertEquals;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.jalrolix.stubs.GatewayStub;

public class VSockChkTest {

    private static final String H = "127.0.0.1";
    private static GatewayStub stub;
    private static String port;

    @BeforeClass
    public static void start() throws Exception {
        new VGenLog("config/VASClientsLog.cfg");
        // Port 0 lets the stub take a free port, read back through port(); the user entry holds
        // the name and password the calls below send.
        stub = new GatewayStub(0, -1, "user=PIXSHARE:PASSWORD_HERE");
        port = "" + stub.port();
    }

    @AfterClass
    public static void stop() throws Exception {
        stub.stop();
    }

    @Before
    public void fillBalance() {
        stub.balances.put("900000000", 100000L);
    }

    /**
     * Returns a port that was free a moment ago and has no listener, so connecting to it is
     * refused; package access lets VUtilGatewayTest use it too.
     */
    static String closedPort() throws Exception {
        try (ServerSocket s = new ServerSocket(0)) {
            return "" + s.getLocalPort();
        }
    }

    private static long balance() {
        return stub.balances.get("900000000");
    }

    private static int intf5(String p, String pass) {
        return VSockChk.ChkVCGWIntf5(H, p, "900000000", "88888", "PIXSHARE", pass, "20110310104221", "VIETTEL",
                "PIXSHARE", "REGISTER", "REGISTER|SERVICE", 10000);
    }

    private static int intf6(String primary, String standby) {
        return VSockChk.ChkVCGWIntf6(H, primary, H, standby, "900000000", "88888", "PIXSHARE", "PASSWORD_HERE",
                "20110310104221", "VIETTEL", "PIXSHARE", "REGISTER", "REGISTER|SERVICE", 10000);
    }

    /**
     * The no-argument constructor reads host and port from these system properties and charges
     * 88888; clearing them in finally keeps them out of other tests.
     */
    @Test
    public void constructorChargesTheServerOfTheSettings() {
        System.setProperty("vas.sockchk.host", H);
        System.setProperty("vas.sockchk.port", port);
        try {
            new VSockChk();
        } finally {
            System.clearProperty("vas.sockchk.host");
            System.clearProperty("vas.sockchk.port");
        }
        assertEquals(100000 - 88888, balance());
    }

    @Test
    public void chkVCGWIntf4ChargesAndReturnsMinusOne() {
        // Intf4 is expected to return -1 even though its 500 charge goes through.
        assertEquals(-1, VSockChk.ChkVCGWIntf4(H, stub.port(), "900000000", "500", "PIXSHARE", "PASSWORD_HERE",
                "20110310104221", "VIETTEL", "PIXSHARE", "REGISTER", "REGISTER|SERVICE", 10000));
        assertEquals(100000 - 500, balance());
    }

    @Test
    public void chkVCGWIntf5ReturnsTheGatewayCode() throws Exception {
        // 100000 covers the first 88888 charge, giving 0; the 11112 left cannot cover a second,
        // giving 4; a wrong password gives 1; so only one charge is taken, and a refused
        // connection gives -2.
        assertEquals(0, intf5(port, "PASSWORD_HERE"));
        assertEquals(4, intf5(port, "PASSWORD_HERE"));
        assertEquals(1, intf5(port, "wrong"));
        assertEquals(100000 - 88888, balance());
        assertEquals(-2, intf5(closedPort(), "PASSWORD_HERE"));
    }

    @Test
    public void chkVCGWIntf6TurnsToTheStandbyWhenThePrimaryIsDown() throws Exception {
        // Intf6 tries the primary and then the standby: a down primary still succeeds through the
        // standby, the second call gets 4 since the balance is spent, and with both down the
        // result is -3.
        assertEquals(0, intf6(closedPort(), port));
        assertEquals(4, intf6(port, closedPort()));
        assertEquals(100000 - 88888, balance());
        assertEquals(-3, intf6(closedPort(), closedPort()));
    }

    @Test(timeout = 20000)
    public void chkVCGWIntf5GivesUpWithinItsTimeoutOnAServerThatNeverAnswers() throws Exception {
        // The listener queues the connection but never accepts or answers it, so only the 1000 ms
        // timeout ends the call, with -1.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getByName(H))) {
            assertEquals(-1, VSockChk.ChkVCGWIntf5(H, "" + silent.getLocalPort(), "900000000", "88888", "PIXSHARE",
                    "PASSWORD_HERE", "20110310104221", "VIETTEL", "PIXSHARE", "REGISTER", "REGISTER|SERVICE", 1000));
        }
    }

    @Test
    public void mainChargesTheGatewayOfTheSettings() {
        // main reads the vas.vcgw settings, not the vas.sockchk ones, and charges the same 88888.
        System.setProperty("vas.vcgw.host", H);
        System.setProperty("vas.vcgw.port", port);
        try {
            VSockChk.main(new String[0]);
        } finally {
            System.clearProperty("vas.vcgw.host");
            System.clearProperty("vas.vcgw.port");
        }
        assertEquals(100000 - 88888, balance());
    }
}
