/*
 * Heartbeat request with command id 0x501 and no body, answered by VHrbtRsp.
 */
package com.jalrolix.vim;

import org.smpp.pdu.Response;

/**
 * Heartbeat request.
 */
public class VHrbtReq extends VIMReq {

    public VHrbtReq() {
        super(0x501);
    }

    @Override
    protected Response createResponse() {
        return new VHrbtRsp();
    }
}
