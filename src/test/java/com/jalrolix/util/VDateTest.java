/*
 * Checks how VDate validates time strings against patterns, with and without a length limit, how
 * it compares a value with today, and that its two timeout rules give opposite answers for the
 * same times.
 */
package com.jalrolix.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class VDateTest {

    @Test
    public void isValidTimeChecksLengthAndFields() {
        assertTrue(VDate.isValidTime("20100719231212", "yyyyMMddHHmmss"));
        assertFalse(VDate.isValidTime("20101319231212", "yyyyMMddHHmmss"));
        // Fourteen digits against a nineteen-character pattern with separators are refused.
        assertFalse(VDate.isValidTime("20100719010101", "dd/MM/yyyy HH:mm:ss"));
        assertFalse(VDate.isValidTime(null, "yyyyMMdd"));
    }

    @Test
    public void isValidTimeWithLengthChecksOnlyThePrefix() {
        // Only the first 8 characters are checked, so trailing junk passes while month 13 in that
        // prefix does not; a shorter value or a length of 0 fails.
        assertTrue(VDate.isValidTime("20100719junk", "yyyyMMdd", 8));
        assertFalse(VDate.isValidTime("20101319junk", "yyyyMMdd", 8));
        assertFalse(VDate.isValidTime("2010", "yyyyMMdd", 8));
        assertFalse(VDate.isValidTime("20100719", "yyyyMMdd", 0));
    }

    @Test
    public void isValdCurTimeComparesWithToday() {
        // Today's date followed by extra digits passes, so the value's prefix is what is compared
        // with today; an empty value fails.
        assertTrue(VDate.isValdCurTime(VDate.now("yyyyMMdd") + "123456", "yyyyMMdd"));
        assertFalse(VDate.isValdCurTime("19990101", "yyyyMMdd"));
        assertFalse(VDate.isValdCurTime("", "yyyyMMdd"));
    }

    @Test
    public void timeOutRulesAreOpposite() {
        long now = System.currentTimeMillis();
        // isTimeOut is true while less than the limit has passed since the start, and a start of 0
        // with a limit of -1 also gives true; isTimeOut2 answers the other way round.
        assertTrue(VDate.isTimeOut(now, 60000));
        assertFalse(VDate.isTimeOut(now - 120000, 60000));
        assertTrue(VDate.isTimeOut(0, -1));
        assertFalse(VDate.isTimeOut2(now, 60000));
        assertTrue(VDate.isTimeOut2(now - 120000, 60000));
    }
}
