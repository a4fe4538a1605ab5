/*
 * Runs VUtil's SMS sending against an in-process SMSC simulator from the OpenSMPP library,
 * listening on a free local port, and then checks what the simulator stored. Two sends bind with
 * the right password and one binds with a wrong one, all through the same listener. The stored
 * messages are captured by redirecting System.out while ShortMessageStore.print writes them, and
 * the output is then searched for each number. The finally block restores System.out and stops the
 * listener and the delivery thread even when an assertion fails.
 */
package com.jalrolix.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jalrolix.mng.VAppCliTest;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;
import org.smpp.smscsim.DeliveryInfoSender;
import org.smpp.smscsim.PDUProcessorGroup;
import org.smpp.smscsim.SMSCListenerImpl;
import org.smpp.smscsim.ShortMessageStore;
import org.smpp.smscsim.SimulatorPDUProcessorFactory;
import org.smpp.smscsim.util.Table;

public class VUtilSmsTest {

    @Test
    public void sendsOneMessageForEachNumberAndFailsOnARefusedBind() throws Exception {
        new VGenLog("config/VASClientsLog.cfg");
        int port = VAppCliTest.freePort();
        ShortMessageStore store = new ShortMessageStore();
        DeliveryInfoSender delivery = new DeliveryInfoSender();
        delivery.start();
        SMSCListenerImpl smsc = new SMSCListenerImpl(port, true);
        smsc.setAcceptTimeout(500);
        // Binds are checked against the users listed in stubs/smsc-users.txt; the test relies on
        // vasclient/vaspass being accepted there and on the password "wrong" being refused.
        smsc.setPDUProcessorFactory(new SimulatorPDUProcessorFactory(new PDUProcessorGroup(), store, delivery,
                new Table("stubs/smsc-users.txt")));
        smsc.start();
        PrintStream out = System.out;
        ByteArrayOutputStream listed = new ByteArrayOutputStream();
        try {
            // The numbers are given comma-separated, and the checks below expect one stored
            // message per number.
            assertTrue(VUtil.sendSMS("127.0.0.1", port, "vasclient", "vaspass", "84900000001,84900000002", "hello"));
            assertTrue(VUtil.sendSMS1("127.0.0.1", port, "vasclient", "vaspass", "84900000003", "again"));
            assertFalse(VUtil.sendSMS("127.0.0.1", port, "vasclient", "wrong", "84900000004", "refused"));
            System.setOut(new PrintStream(listed));
            store.print();
        } finally {
            System.setOut(out);
            smsc.stop();
            delivery.stop();
        }
        String messages = listed.toString();
        for (String number : new String[] {"84900000001", "84900000002", "84900000003"}) {
            assertTrue(messages, messages.contains(number));
        }
        assertFalse(messages.contains("84900000004"));
        // With a limit of -1, split keeps trailing empty pieces, so the count of pieces minus one
        // is the number of matches: two "hello" and one "again" give 4 pieces, hence 3.
        assertEquals(3, messages.split("hello|again", -1).length - 1);
    }
}
