/*
 * Exercises VUtil's OS type, its command runner with and without a line filter, and its sleep that
 * an interrupt cuts short, on a Linux host.
 */
package com.jalrolix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

public class VShellCmdTest {

    @BeforeClass
    public static void logging() {
        new VGenLog("config/VASClientsLog.cfg");
    }

    @Test
    public void linuxIsOsType3() {
        assertEquals(3, VUtil.getOSType());
    }

    @Test
    public void runCmdWithFilterKeepsTheLinesHoldingIt() {
        // Lines without the filter text come back as blank lines instead of being dropped, so 8
        // and 9 leave blanks around 10, 11 and 12; an empty filter or a missing command gives an
        // empty string.
        assertEquals("\n\n10\n11\n12\n\n\n", VUtil.runCmd("seq 8 12", "1"));
        assertEquals("", VUtil.runCmd("seq 8 12", ""));
        assertEquals("", VUtil.runCmd("/no/such/command", "1"));
    }

    @Test
    public void runCmdRunsPipesInBashAndReturnsStdoutThenStderr() {
        // The stderr text oops comes after the stdout count 5, and the pipe and redirect need bash
        // to run.
        assertEquals("\n5\noops", VUtil.runCmd("echo oops >&2; seq 5 | grep -c ."));
    }

    @Test
    public void vsleepWaitsAndAnInterruptEndsIt() {
        long t = System.nanoTime();
        VUtil.vsleep(300);
        assertTrue(System.nanoTime() - t >= 300_000_000L);
        // With the interrupt flag set first, the 5 s sleep returns early; the 2 s bound leaves
        // room for a slow host.
        Thread.currentThread().interrupt();
        t = System.nanoTime();
        VUtil.vsleep(5000);
        assertTrue(System.nanoTime() - t < 2_000_000_000L);
    }
}
