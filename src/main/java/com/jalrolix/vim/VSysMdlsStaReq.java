/*
 * Module status request with command id 0x510 and no body, answered by VSysMdlsStaRsp.
 */
package com.jalrolix.vim;

import org.smpp.pdu.Response;

/**
 * Module status request.
 */
public class VSysMdlsStaReq extends VIMReq {

    public VSysMdlsStaReq() {
        super(0x510);
    }

    @Override
    protected Response createResponse() {
        return new VSysMdlsStaRsp();
    }
}
