/*
 * Stop request with command id 0x503 and no body, answered by VSysStopRsp.
 */
package com.jalrolix.vim;

import org.smpp.pdu.Response;

/**
 * Stop system request.
 */
public class VSysStopReq extends VIMReq {

    public VSysStopReq() {
        super(0x503);
    }

    @Override
    protected Response createResponse() {
        return new VSysStopRsp();
    }
}
