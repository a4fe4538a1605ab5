/*
 * Tests VUDPPeer by starting one peer for the whole class on a port taken from freePort and
 * sending it VIM PDUs through VUDPPeer's static send helpers. The peer's callbacks record names in
 * calls, and a log4j appender copies each logged message into log. Both lists are shared by every
 * test and never cleared, so each check looks for a matching entry or counts from a size taken
 * before the step.
 */
package com.jalrolix.mng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.jalrolix.util.VGenLog;
import com.jalrolix.util.VUtil;
import com.jalrolix.vim.VSysActiveReq;
import com.jalrolix.vim.VSysMdlsStaReq;
import com.jalrolix.vim.VSysReldCfgReq;
import com.jalrolix.vim.VSysReldCfgRsp;
import com.jalrolix.vim.VSysStandbyReq;
import com.jalrolix.vim.VSysStartReq;
import com.jalrolix.vim.VSysStartRsp;
import com.jalrolix.vim.VSysStatReq;
import com.jalrolix.vim.VSysStopReq;

import java.io.File;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.smpp.pdu.EnquireLink;

public class VUDPPeerTest {

    static final List<String> calls = new CopyOnWriteArrayList<String>();
    static final List<String> log = new CopyOnWriteArrayList<String>();
    /**
     * Keeps only each event's rendered message, so a test compares the exact text the peer logged
     * and no layout is needed.
     */
    static final AppenderSkeleton capture = new AppenderSkeleton() {
        protected void append(LoggingEvent event) { log.add(event.getRenderedMessage()); }
        public void close() { }
        public boolean requiresLayout() { return false; }
    };
    static int port;
    /**
     * sysStat records the request's debugString so that a test can see which statType arrived.
     */
    static VUDPPeer peer = new VUDPPeer() {
        public void proHrbtMsg() { }
        protected void sysReloadCfg() { calls.add("reload"); }
        protected void sysStop() { calls.add("stop"); }
        protected void sysActive() { calls.add("active"); }
        protected void sysStandby() { calls.add("standby"); }
        protected void sysStat(VSysStatReq req) { calls.add("stat " + req.debugString()); }
        protected void sysStatMdl(VSysMdlsStaReq req) { calls.add("module status"); }
        protected void hrbtMsg() { calls.add("heartbeat"); }
        public void init() { }
    };

    @BeforeClass
    public static void startPeer() throws Exception {
        new VGenLog("config/VASClientsLog.cfg");
        port = VAppCliTest.freePort();
        peer.init("127.0.0.1", port, "127.0.0.1", port);
        peer.start();
    }

    @Before
    public void captureLog() {
        // VUDPPeer.main configures VGenLog anew, which drops the appenders added before
        Logger.getRootLogger().addAppender(capture);
    }

    @AfterClass
    public static void stopPeer() {
        peer.stop();
    }

    /**
     * VUDPPeer.main takes its hosts and ports from these properties, so they must be set before
     * the call. The peer port points at the class's peer, which must then see a stat request with
     * statType -1.
     */
    @Test
    public void dispatchesAndAnswersPackets() throws Exception {
        System.setProperty("vas.udppeer.local.host", "127.0.0.1");
        System.setProperty("vas.udppeer.local.port", Integer.toString(VAppCliTest.freePort()));
        System.setProperty("vas.udppeer.peer.host", "127.0.0.1");
        System.setProperty("vas.udppeer.peer.port", Integer.toString(port));
        VUDPPeer.main(new String[0]);
        VAppCliTest.await(() -> calls.stream().anyMatch(c -> c.startsWith("stat ") && c.contains("statType:-1")));
        // sendReqSynMsg waits for the answer and returns it; each call is given a fresh local
        // port.
        assertTrue(VUDPPeer.sendReqSynMsg(new VSysReldCfgReq(), "127.0.0.1", VAppCliTest.freePort(), "127.0.0.1", port)
                instanceof VSysReldCfgRsp);
        // The await needs both active and standby, so the one-argument form must reach the same
        // peer as the form that names the address.
        VUDPPeer.sendMsgPeer(new VSysActiveReq());
        VUDPPeer.sendMsgPeer(new VSysStandbyReq(), "127.0.0.1", port);
        VAppCliTest.await(() -> calls.containsAll(List.of("reload", "active", "standby")));
    }

    @Test
    public void answersAStartRequestAndLogsItsResponse() throws Exception {
        VSysStartReq start = new VSysStartReq();
        assertTrue(VUDPPeer.sendReqSynMsg(start, "127.0.0.1", VAppCliTest.freePort(), "127.0.0.1", port)
                instanceof VSysStartRsp);
        // The expected line is built from the request's own host and module fields, which the
        // VSysStartReq constructor fills in for this machine.
        assertTrue(log.contains("received starting message from host:" + start.getHostName()
                + " module: " + start.getModuleName()));
        // The response is sent without waiting for a reply, so only the peer's log line shows that
        // it arrived.
        VUDPPeer.sendReqNoRspMsg(new VSysStartRsp(), "127.0.0.1", VAppCliTest.freePort(), "127.0.0.1", port);
        VAppCliTest.await(() -> log.contains("received started response message from the master"));
    }

    @Test
    public void logsUnknownCommandsAndKeepsReceiving() throws Exception {
        // EnquireLink is an SMPP PDU with no VIM callback, so the peer logs it as unknown.
        VUDPPeer.sendReqNoRspMsg(new EnquireLink(), "127.0.0.1", VAppCliTest.freePort(), "127.0.0.1", port);
        VAppCliTest.await(() -> log.stream().anyMatch(l -> l.startsWith("unknow message:(enquirelink")));
        // A raw packet that no registered PDU matches, sent straight from a plain socket.
        byte[] unknownId = {0, 0, 0, 16, 0, 0, 0x7f, 0x7f, 0, 0, 0, 0, 0, 0, 0, 1};
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.send(new DatagramPacket(unknownId, unknownId.length, InetAddress.getByName("127.0.0.1"), port));
        }
        // Counting from the size taken here, exactly one more call must arrive and it must be
        // active, which shows the receive loop still runs after both unknown packets.
        int before = calls.size();
        VUDPPeer.sendReqNoRspMsg(new VSysActiveReq(), "127.0.0.1", VAppCliTest.freePort(), "127.0.0.1", port);
        VAppCliTest.await(() -> calls.size() == before + 1);
        assertEquals("active", calls.get(before));
    }

    @Test
    public void alarmReachesThePeer() throws Exception {
        // These properties point VUtil.sendAlarm at the class's peer. The 1298 in the log is
        // 0x512, the alarm request's command id.
        System.setProperty("vas.alarm.host", "127.0.0.1");
        System.setProperty("vas.alarm.port", Integer.toString(port));
        VUtil.sendAlarm("VCGW", "disk full on node 2");
        VAppCliTest.await(() -> log.stream().anyMatch(l -> l.startsWith("command id:1298")
                && l.contains("subject:VCGW msgBody:disk full on node 2")));
    }

    /**
     * The silent socket is bound but never answers, so the call must return null within the
     * timeout. Binding the local port again afterwards throws unless the call released its socket.
     */
    @Test(timeout = 30000)
    public void synRequestGivesNullWhenNoAnswerComesAndFreesItsPort() throws Exception {
        int local = VAppCliTest.freePort();
        try (DatagramSocket silent = new DatagramSocket(0, InetAddress.getByName("127.0.0.1"))) {
            assertNull(VUDPPeer.sendReqSynMsg(new VSysReldCfgReq(), "127.0.0.1", local, "127.0.0.1", silent.getLocalPort()));
        }
        new DatagramSocket(local, InetAddress.getByName("127.0.0.1")).close();
    }

    /**
     * A stop sent from another local source address must be logged as refused and must not call
     * sysStop. A stop from the module's own address ends the module with exit status 3, the low
     * byte of 0x503.
     */
    @Test
    public void theExampleModuleTakesAStopOnlyFromThisMachine() throws Exception {
        int udp = VAppCliTest.freePort();
        File log = new File("target/module-example-udp.log");
        Process module = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp",
                System.getProperty("java.class.path"), "-Dvas.appcli.host=127.0.0.1",
                "-Dvas.appcli.port=" + VAppCliTest.freePort(), "examples/ModuleExample.java", "127.0.0.1",
                Integer.toString(udp)).redirectErrorStream(true).redirectOutput(log).start();
        try {
            // The log file appears only once the process writes to it, and until then readQuietly
            // returns an empty string, so await keeps polling.
            VAppCliTest.await(() -> log.exists() && readQuietly(log).contains("udp server started"));
            VUDPPeer.sendReqNoRspMsg(new VSysStopReq(), "127.0.0.2", VAppCliTest.freePort(), "127.0.0.1", udp);
            VAppCliTest.await(() -> readQuietly(log).contains("stop refused from:127.0.0.2"));
            assertFalse(readQuietly(log).contains("peer: stop"));
            VUDPPeer.sendReqNoRspMsg(new VSysStopReq(), "127.0.0.1", VAppCliTest.freePort(), "127.0.0.1", udp);
            assertTrue(module.waitFor(20, TimeUnit.SECONDS));
            assertEquals(1283 & 0xff, module.exitValue());
            assertTrue(readQuietly(log).contains("peer: stop"));
        } finally {
            module.destroy();
        }
    }

    /**
     * Any read error, such as a file that does not exist yet, returns an empty string.
     */
    static String readQuietly(File file) {
        try {
            return Files.readString(file.toPath());
        } catch (Exception ex) {
            return "";
        }
    }
}
