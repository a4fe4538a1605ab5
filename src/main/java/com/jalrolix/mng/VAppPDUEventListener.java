package com.jalrolix.mng;

import com.jalrolix.smpp.VSession;

import java.util.LinkedList;

import org.smpp.ServerPDUEvent;
import org.smpp.ServerPDUEventListener;
import org.smpp.pdu.PDU;
import org.smpp.pdu.Response;

/**
 * Receives the PDUs of VAppCli's asynchronous session: requests are queued for getRequestEvent,
 * responses go back to the session for its sendMsg.
 */
public class VAppPDUEventListener implements ServerPDUEventListener {

    private final VSession session;
    private final LinkedList<ServerPDUEvent> requestEvents = new LinkedList<ServerPDUEvent>();

    public VAppPDUEventListener(VSession session) {
        this.session = session;
    }

    @Override
    public void handleEvent(ServerPDUEvent event) {
        PDU pdu = event.getPDU();
        if (pdu.isResponse()) {
            session.putResponse((Response) pdu);
        } else {
            synchronized (requestEvents) {
                requestEvents.add(event);
                requestEvents.notifyAll();
            }
        }
    }

    /**
     * the next request received, or null when none comes within timeout ms
     */
    public ServerPDUEvent getRequestEvent(long timeout) throws InterruptedException {
        long end = System.currentTimeMillis() + timeout;
        synchronized (requestEvents) {
            long left;
            while (requestEvents.isEmpty() && (left = end - System.currentTimeMillis()) > 0) {
                requestEvents.wait(left);
            }
            return requestEvents.poll();
        }
    }
}
