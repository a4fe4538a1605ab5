/*
 * Tests VAppCli against an AppControllerStub that listens on a port taken from freePort. Client
 * records each dispatched callback by name, the stub keeps what it received in its received list,
 * and await polls either list until a condition holds. The stub's second argument is the mode the
 * client ends in, as the assertions read it: 12 gives PROC_ACTIVE and 13 gives PROC_STANDBY.
 */
package com.jalrolix.mng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrolix.stubs.AppControllerStub;
import com.jalrolix.util.VGenLog;
import com.jalrolix.vim.VHrbtReq;
import com.jalrolix.vim.VSysMdlsStaReq;
import com.jalrolix.vim.VSysReldCfgReq;
import com.jalrolix.vim.VSysReldCfgRsp;
import com.jalrolix.vim.VSysStartRsp;
import com.jalrolix.vim.VSysStatReq;
import com.jalrolix.vim.VSysStartReq;
import com.jalrolix.vim.VSysStopReq;

import java.io.File;
import java.net.ServerSocket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.BeforeClass;
import org.junit.Test;
import org.smpp.pdu.BindRequest;
import org.smpp.pdu.Unbind;

public class VAppCliTest {

    /**
     * Each callback appends its name, so a test can check which commands were dispatched and in
     * what order. The list is copy-on-write because the callbacks add to it while the test thread
     * reads it.
     */
    static class Client extends VAppCli {
        final List<String> calls = new CopyOnWriteArrayList<String>();
        protected void sysReloadCfg() { calls.add("reload"); }
        protected void sysStop() { calls.add("stop"); }
        protected void sysActive() { calls.add("active"); }
        protected void sysStandby() { calls.add("standby"); }
        protected void sysStat(VSysStatReq req) { calls.add("stat"); }
        protected void sysStatMdl(VSysMdlsStaReq req) { calls.add("module status"); }
        protected void hrbtMsg() { calls.add("heartbeat"); }
    }

    @BeforeClass
    public static void configureLog() {
        new VGenLog("config/VASClientsLog.cfg");
    }

    /**
     * Binding port 0 lets the system pick an unused port; the socket is closed before returning so
     * the stub or a peer can bind that port.
     */
    public static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /**
     * Checks up to 100 times, 100 ms apart, which is about ten seconds, then asserts once more, so
     * a condition that never holds fails the test instead of hanging it.
     */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void bindsAnswersDispatchesAndUnbinds() throws Exception {
        int port = freePort();
        AppControllerStub controller = new AppControllerStub(port, "12");
        Client client = new Client();
        try {
            assertTrue(client.init("127.0.0.1", port, "vcgwintf", "vcgwintf", "vcgwintf"));
            assertEquals("PROC_ACTIVE", client.getStringSysMode());
            client.start();
            // The first heartbeat request that reaches the controller shows that start has the
            // client sending on its own.
            await(() -> controller.received.stream().anyMatch(p -> p instanceof VHrbtReq));
            for (String command : new String[] {"reload", "active", "standby", "stat", "module status", "heartbeat"}) {
                assertTrue(controller.command(command));
            }
            await(() -> client.calls.size() == 6);
            assertEquals(List.of("reload", "active", "standby", "stat", "module status", "heartbeat"), client.calls);
            assertTrue(controller.received.stream().anyMatch(p -> p instanceof VSysReldCfgRsp));
            assertTrue(client.sendReq(new VSysStartReq()) instanceof VSysStartRsp);
            client.sendReloadCfgMsg();
            client.sendStopMsg();
            client.sendStartMsg();
            // Two start requests are expected here: one from the sendReq above and one from
            // sendStartMsg.
            await(() -> controller.received.stream().filter(p -> p instanceof VSysStartReq).count() == 2
                    && controller.received.stream().anyMatch(p -> p instanceof VSysReldCfgReq)
                    && controller.received.stream().anyMatch(p -> p instanceof VSysStopReq));
            client.close();
            await(() -> controller.received.stream().anyMatch(p -> p instanceof Unbind));
            // Once closed, the client has no session, so sendReq returns null instead of a
            // response.
            assertNull(client.sendReq(new VSysStartReq()));
        } finally {
            client.stop();
            controller.stop();
        }
    }

    @Test
    public void reconnectsAfterMaxErrorFailedSends() throws Exception {
        int port = freePort();
        AppControllerStub active = new AppControllerStub(port, "12");
        Client client = new Client();
        // Both values are set before init so they already apply when the first controller stops;
        // the client must then reach the standby stub started on the same port.
        client.fixRate = 1;
        client.maxError = 1;
        assertTrue(client.init("127.0.0.1", port, "vcgwintf", "vcgwintf", "vcgwintf"));
        active.stop();
        AppControllerStub standby = new AppControllerStub(port, "13");
        try {
            await(() -> client.getSystemMode() == 13);
            assertEquals("PROC_STANDBY", client.getStringSysMode());
            // after close the heartbeat stops and does not bind again
            client.close();
            // The bind count taken right after close must not grow during the next 3.5 seconds.
            long binds = standby.received.stream().filter(p -> p instanceof BindRequest).count();
            Thread.sleep(3500);
            assertEquals(binds, standby.received.stream().filter(p -> p instanceof BindRequest).count());
        } finally {
            client.close();
            standby.stop();
        }
    }

    @Test
    public void notBoundWhenNoControllerAnswers() throws Exception {
        Client client = new Client();
        client.fixRate = 3600;
        // Nothing listens on a fresh free port, so init fails and the client stays in mode 13 with
        // no session.
        assertFalse(client.init("127.0.0.1", freePort(), "vcgwintf", "vcgwintf", "vcgwintf"));
        assertEquals(13, client.getSystemMode());
        assertNull(client.sendReq(new VSysStartReq()));
    }

    @Test
    public void stopCommandEndsTheExampleModule() throws Exception {
        int port = freePort();
        AppControllerStub controller = new AppControllerStub(port, "12");
        // The example runs as a separate JVM from its source file, with this test's class path,
        // and its output is kept in a file under target.
        String java = System.getProperty("java.home") + "/bin/java";
        Process module = new ProcessBuilder(java, "-cp", System.getProperty("java.class.path"),
                "-Dvas.appcli.host=127.0.0.1", "-Dvas.appcli.port=" + port,
                "examples/ModuleExample.java", "127.0.0.1", Integer.toString(freePort()))
                .redirectErrorStream(true).redirectOutput(new File("target/module-example.log")).start();
        try {
            await(() -> controller.command("heartbeat"));
            assertTrue(controller.command("stop"));
            // 1283 is 0x503, the stop command id, and a process exit status keeps only the low
            // byte, so the module must exit with 3.
            assertEquals(1283 & 0xff, module.waitFor());
        } finally {
            // Ends the module if an assertion fails before the module exits.
            module.destroy();
            controller.stop();
        }
    }
}
