/*
 * Go active request with command id 0x505 and no body, answered by VSysActiveRsp.
 */
package com.jalrolix.vim;

import org.smpp.pdu.Response;

/**
 * Go active request.
 */
public class VSysActiveReq extends VIMReq {

    public VSysActiveReq() {
        super(0x505);
    }

    @Override
    protected Response createResponse() {
        return new VSysActiveRsp();
    }
}
