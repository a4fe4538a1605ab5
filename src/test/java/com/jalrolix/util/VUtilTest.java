/*
 * Checks VUtil.dumpHashTblInfo on null (null result), on an empty table (empty string) and on two
 * entries (a size header, then one "key:K ;value:V" line per entry). Entries are found with
 * contains because Hashtable iteration order is not fixed.
 */
package com.jalrolix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;

import org.junit.Test;

public class VUtilTest {

    @Test
    public void dumpHashTblInfoListsEachEntry() {
        assertNull(VUtil.dumpHashTblInfo(null));
        assertEquals("", VUtil.dumpHashTblInfo(new Hashtable<String, String>()));
        Hashtable<String, String> table = new Hashtable<String, String>();
        table.put("900000001ALL", "TESTUSER1");
        table.put("900000002ALL", "TESTUSER2");
        String dump = VUtil.dumpHashTblInfo(table);
        assertTrue(dump.startsWith("\n size of Hashtable: 2\n"));
        assertTrue(dump.contains("key:900000001ALL ;value:TESTUSER1\n"));
        assertTrue(dump.contains("key:900000002ALL ;value:TESTUSER2\n"));
    }
}
