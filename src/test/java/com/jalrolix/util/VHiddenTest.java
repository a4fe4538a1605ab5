/*
 * Runs VHidden against an in-memory stream for a tenth of a second, then checks that it wrote only
 * line feed bytes and that no more bytes arrive once stopped.
 */
package com.jalrolix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class VHiddenTest {

    @Test
    public void writesLineFeedsUntilStopped() throws Exception {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        VHidden h = new VHidden();
        h.setDataOut(new DataOutputStream(bos));
        h.init();
        h.start();
        Thread.sleep(100);
        h.stop();
        // The pause after stop lets a write in progress finish before the snapshot; the later size
        // comparison shows no bytes came after it.
        Thread.sleep(50);
        byte[] out = bos.toByteArray();
        assertTrue(out.length > 0);
        for (byte b : out) {
            assertEquals(0x0a, b);
        }
        Thread.sleep(50);
        assertEquals(out.length, bos.size());
    }
}
