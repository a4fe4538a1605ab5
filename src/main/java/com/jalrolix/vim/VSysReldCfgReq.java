/*
 * Reload configuration request with command id 0x502 and no body, answered by VSysReldCfgRsp.
 */
package com.jalrolix.vim;

import org.smpp.pdu.Response;

/**
 * Reload configuration request.
 */
public class VSysReldCfgReq extends VIMReq {

    public VSysReldCfgReq() {
        super(0x502);
    }

    @Override
    protected Response createResponse() {
        return new VSysReldCfgRsp();
    }
}
