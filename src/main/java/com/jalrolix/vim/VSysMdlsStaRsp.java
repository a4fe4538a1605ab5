/*
 * Module status response: 0x510 with the response bit 0x80000000 set.
 */
package com.jalrolix.vim;

/**
 * Response to VSysMdlsStaReq.
 */
public class VSysMdlsStaRsp extends VIMRsp {

    public VSysMdlsStaRsp() {
        super(0x80000510);
    }
}
