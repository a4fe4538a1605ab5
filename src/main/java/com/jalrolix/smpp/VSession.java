package com.jalrolix.smpp;

import com.jalrolix.vim.VIMReq;

import java.io.IOException;
import java.util.Hashtable;

import org.smpp.Connection;
import org.smpp.Data;
import org.smpp.Session;
import org.smpp.SmppException;
import org.smpp.pdu.PDU;
import org.smpp.pdu.Request;
import org.smpp.pdu.Response;

/**
 * An SMPP session that also carries the platform's VIM PDUs, and whose sendMsg returns the peer's
 * response to a request, whether the session was bound synchronously or with a listener that hands
 * the responses back through putResponse.
 */
public class VSession extends Session {

    static {
        VIMReq.register();
    }
    private long receiveTimeout = Data.RECEIVER_TIMEOUT;
    private final Hashtable<Integer, Response> responses = new Hashtable<Integer, Response>();

    public VSession(Connection connection) {
        super(connection);
    }

    /**
     * how long sendMsg and unbind wait for the peer's response, in ms
     */
    public void setReceiveTimeout(long timeout) {
        receiveTimeout = timeout;
        if (getReceiver() != null) {
            getReceiver().setReceiveTimeout(timeout);
        }
    }

    /**
     * Sends the request and returns the peer's response to it, or null when none comes within the
     * receive timeout.
     */
    public Response sendMsg(Request request) throws SmppException, IOException, InterruptedException {
        long end = System.currentTimeMillis() + receiveTimeout;
        getTransmitter().send(request);
        // a synchronous receiver waits here; an asynchronous one returns null at once
        PDU pdu = getReceiver().receive(request.getResponse());
        if (pdu instanceof Response) {
            return (Response) pdu;
        }
        synchronized (responses) {
            long left;
            while (!responses.containsKey(request.getSequenceNumber())
                    && (left = end - System.currentTimeMillis()) > 0) {
                responses.wait(left);
            }
            return responses.remove(request.getSequenceNumber());
        }
    }

    /**
     * hands a response received by the asynchronous listener to the sendMsg waiting for it
     */
    public void putResponse(Response response) {
        synchronized (responses) {
            responses.put(response.getSequenceNumber(), response);
            responses.notifyAll();
        }
    }
}
