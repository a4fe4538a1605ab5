/*
 * Statistics response: 0x509 with the response bit 0x80000000 set.
 */
package com.jalrolix.vim;

/**
 * Response to VSysStatReq.
 */
public class VSysStatRsp extends VIMRsp {

    public VSysStatRsp() {
        super(0x80000509);
    }
}
