/*
 * Alarm request with command id 0x512, which is 1298 in decimal, answered by VAlarmRsp. Its body
 * is the subject and then the message body, each written as a zero-terminated string.
 */
package com.jalrolix.vim;

import org.smpp.pdu.Response;
import org.smpp.util.ByteBuffer;
import org.smpp.util.NotEnoughDataInByteBufferException;
import org.smpp.util.TerminatingZeroNotFoundException;

/**
 * Alarm request: the alarm's subject and message body.
 */
public class VAlarmReq extends VIMReq {

    private String subject = "";
    private String msgBody = "";

    public VAlarmReq() {
        super(0x512);
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setMsgBody(String msgBody) {
        this.msgBody = msgBody;
    }

    @Override
    protected Response createResponse() {
        return new VAlarmRsp();
    }

    /**
     * The strings are read in the order that getBody writes them; if either order changed, the
     * subject and the body would land in each other's field.
     */
    @Override
    public void setBody(ByteBuffer buffer) throws NotEnoughDataInByteBufferException, TerminatingZeroNotFoundException {
        subject = buffer.removeCString();
        msgBody = buffer.removeCString();
    }

    @Override
    public ByteBuffer getBody() {
        ByteBuffer buffer = new ByteBuffer();
        buffer.appendCString(subject);
        buffer.appendCString(msgBody);
        return buffer;
    }

    /**
     * VUDPPeerTest looks for this exact text in the peer's log.
     */
    @Override
    protected String debugBody() {
        return "subject:" + subject + " msgBody:" + msgBody;
    }
}
