/*
 * Go standby request with command id 0x506 and no body, answered by VSysStandbyRsp.
 */
package com.jalrolix.vim;

import org.smpp.pdu.Response;

/**
 * Go standby request.
 */
public class VSysStandbyReq extends VIMReq {

    public VSysStandbyReq() {
        super(0x506);
    }

    @Override
    protected Response createResponse() {
        return new VSysStandbyRsp();
    }
}
