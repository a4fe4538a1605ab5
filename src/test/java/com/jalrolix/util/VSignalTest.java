/*
 * Tests VSignal on a Linux host: its main run as a child JVM with a temporary VCGW_HOME, its
 * signal handler and processing status codes, finding processes by command-line text and
 * signalling them, starting jars as modules, listing a listening port and running shell commands.
 * Children are found through a unique -D tag or unusual arguments, so getPID and sendSignal match
 * only processes started here. The temporary folder holds the start script and the jar and is
 * removed after each test.
 */
package com.jalrolix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import sun.misc.Signal;

public class VSignalTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @BeforeClass
    public static void logging() {
        new VGenLog("config/VASClientsLog.cfg");
    }

    /**
     * Polls the condition every 100 ms up to 100 times, about ten seconds, and fails if it is
     * still false after that.
     */
    private static void waitFor(java.util.function.BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 100 && !done.getAsBoolean(); i++) {
            Thread.sleep(100);
        }
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void mainRunsTheStartScriptHandlesSignalsAndTermExitsWith255() throws Exception {
        File home = tmp.newFolder("home");
        File script = new File(home, "etc/vcgwstart");
        script.getParentFile().mkdir();
        // The start script marks that it ran by creating a file under VCGW_HOME and then waits on
        // read, so the child keeps running until signalled.
        Files.writeString(script.toPath(), "#!/bin/sh\necho starting >&2\ntouch \"$VCGW_HOME/ran\"\nread x\n");
        script.setExecutable(true);
        // A nanosecond time in a system property makes the child's command line unique, so the
        // signals sent by tag reach only this JVM.
        String tag = "-Dvsignal.test=" + System.nanoTime();
        ProcessBuilder pb = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", tag, "-cp",
                System.getProperty("java.class.path"), VSignal.class.getName()).redirectErrorStream(true);
        pb.environment().put("VCGW_HOME", home.getPath());
        Process p = pb.start();
        waitFor(() -> new File(home, "ran").exists());
        // Signals 18 and 15 are CONT and TERM, as the handler's log lines checked below show; TERM
        // is expected to end main with exit code 255.
        assertTrue(VSignal.sendSignal(18, tag));
        Thread.sleep(500);
        assertTrue(VSignal.sendSignal(15, tag));
        assertTrue(p.waitFor(20, TimeUnit.SECONDS));
        assertEquals(255, p.exitValue());
        // redirectErrorStream merged stderr into this stream, so the log lines and the script's
        // output are read together once the child has exited.
        String out = new String(p.getInputStream().readAllBytes());
        assertTrue(out, out.contains("current VCGW_HOME:" + home.getPath()));
        assertTrue(out, out.contains("handle Signal: name = CONT, number = 18"));
        assertTrue(out, out.contains("handle Signal: name = TERM, number = 15"));
    }

    @Test
    public void processWaitsForIntAndSignalsHoldTheirStatusTwoSeconds() throws Exception {
        AtomicInteger runs = new AtomicInteger();
        // Counting process runs shows one run on start and one more after each INT.
        VSignal s = new VSignal() {
            @Override
            public void process() {
                runs.incrementAndGet();
                super.process();
            }
        };
        s.init();
        s.start();
        try {
            assertEquals(ProcessHandle.current().pid(), s.getThisProcId());
            assertEquals(s.getThisProcId(), s.getProcId());
            // After 400 ms process has run once from start; handing the handler an INT makes it
            // run a second time.
            Thread.sleep(400);
            assertEquals(1, runs.get());
            s.handle(new Signal("INT"));
            waitFor(() -> runs.get() == 2);
            // Each handler runs on its own thread; 300 ms in, the status is 6, 8 or 9 for USR2,
            // HUP or CONT, and once the handler returns it is back to 7.
            String[] names = {"USR2", "HUP", "CONT"};
            int[] status = {6, 8, 9};
            for (int i = 0; i < names.length; i++) {
                Signal sig = new Signal(names[i]);
                Thread t = new Thread(() -> s.handle(sig));
                t.start();
                Thread.sleep(300);
                assertEquals(names[i], status[i], s.getProcessingStatus());
                t.join();
                assertEquals(7, s.getProcessingStatus());
            }
        } finally {
            // stop ends what start began even when an assertion fails.
            s.stop();
        }
    }

    @Test
    public void getPIDFindsAProcessAndSendSignalEndsIt() throws Exception {
        // The unusual sleep duration makes the command line unique for getPID; 143 is 128 plus 15,
        // the exit status of a process ended by TERM.
        Process sleep = new ProcessBuilder("sleep", "97.4321").start();
        assertEquals(sleep.pid(), VSignal.getPID("sleep 97.4321"));
        assertTrue(VSignal.sendSignal(15, "sleep 97.4321"));
        assertEquals(143, sleep.waitFor());
    }

    @Test
    public void emptyOrUnknownNamesSignalZeroAndBadCommandsAreRefused() {
        // Empty, null and unknown names give -1; signal 0 is refused even for a matching name, and
        // an empty module or a failing command gives false or an empty string.
        assertEquals(-1, VSignal.getPID(""));
        assertEquals(-1, VSignal.getPID(null));
        assertEquals(-1, VSignal.getPID("no-such-process-q9z"));
        assertFalse(VSignal.sendSignal(0, "java"));
        assertFalse(VSignal.sendSignal(15, "no-such-process-q9z"));
        assertFalse(VSignal.startModule(""));
        assertEquals("", VSignal.exeCmd("/no/such/command"));
    }

    @Test
    public void checkConShowsAListeningPort() throws Exception {
        try (ServerSocket ss = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            String out = VSignal.checkCon(ss.getLocalPort());
            assertTrue(out, out.matches("(?s).*127\\.0\\.0\\.1:" + ss.getLocalPort() + " .*LISTEN.*"));
        }
    }

    @Test
    public void startModulesRunTheJar() throws Exception {
        // Builds a runnable jar holding only SmallModule, with it as Main-Class, from the class
        // file on the test classpath.
        File jar = tmp.newFile("module.jar");
        Manifest m = new Manifest();
        m.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
        m.getMainAttributes().put(Attributes.Name.MAIN_CLASS, SmallModule.class.getName());
        try (JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), m)) {
            out.putNextEntry(new JarEntry("com/jalrolix/util/SmallModule.class"));
            out.write(SmallModule.class.getResourceAsStream("SmallModule.class").readAllBytes());
        }
        // startModule takes the jar path and its arguments as one string; with 20000 the module
        // sleeps long enough to be found by its -jar argument and ended with TERM.
        assertTrue(VSignal.startModule(jar + " 20000"));
        waitFor(() -> VSignal.getPID("-jar " + jar) != -1);
        assertTrue(VSignal.sendSignal(15, "-jar " + jar));
        // startModule2 waits for the module, which sleeps 0 ms, and returns its stderr line framed
        // by blank lines like exeCmd's results below.
        assertEquals("\n\nmodule up 0\n\n\n", VSignal.startModule2(jar + " 0"));
    }

    @Test(timeout = 20000)
    public void exeCmdReturnsTheErrorOutput() {
        // A failing command's error text comes back between blank lines; for the long seq output,
        // exeCmd must keep reading while the command runs, the 20 s timeout turns a hang into a
        // failure, and none of the numbers appear in the result.
        assertEquals("\n\nls: cannot access '/no/such/dir': No such file or directory\n\n\n",
                VSignal.exeCmd("ls /no/such/dir"));
        // more standard output than a pipe holds
        assertEquals("\n\n\n\n", VSignal.exeCmd("seq 200000"));
    }
}
