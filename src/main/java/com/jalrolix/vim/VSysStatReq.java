/*
 * Statistics request with command id 0x509, answered by VSysStatRsp. Its body is the single int
 * statType, which stays 0 unless it is set or read from a packet.
 */
package com.jalrolix.vim;

import org.smpp.pdu.Response;
import org.smpp.util.ByteBuffer;
import org.smpp.util.NotEnoughDataInByteBufferException;

/**
 * Statistics request: statType says which statistics are asked for.
 */
public class VSysStatReq extends VIMReq {

    private int statType = 0;

    public VSysStatReq() {
        super(0x509);
    }

    public void setStatType(int statType) {
        this.statType = statType;
    }

    @Override
    protected Response createResponse() {
        return new VSysStatRsp();
    }

    /**
     * Reads back the one int that getBody writes. If the body is shorter than an int, removeInt
     * throws before the assignment, so statType keeps its earlier value.
     */
    @Override
    public void setBody(ByteBuffer buffer) throws NotEnoughDataInByteBufferException {
        statType = buffer.removeInt();
    }

    @Override
    public ByteBuffer getBody() {
        ByteBuffer buffer = new ByteBuffer();
        buffer.appendInt(statType);
        return buffer;
    }

    @Override
    protected String debugBody() {
        return "statType:" + statType;
    }
}
