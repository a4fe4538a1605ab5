/*
 * Loads the project log configuration through VGenLog, then checks the root logger's DEBUG level,
 * its console appender, and the name getThisInst gives for this class.
 */
package com.jalrolix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.apache.log4j.ConsoleAppender;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.junit.Test;

public class VGenLogTest {

    @Test
    public void loadsTheProjectLogSettings() {
        new VGenLog("config/VASClientsLog.cfg");
        // vlogger is static, so the constructor above is run for its effect of filling it.
        assertNotNull(VGenLog.vlogger);
        assertEquals(Level.DEBUG, Logger.getRootLogger().getLevel());
        assertTrue(Logger.getRootLogger().getAppender("console") instanceof ConsoleAppender);
        assertEquals("VGenLogTest", VGenLog.getThisInst().getName());
    }
}
