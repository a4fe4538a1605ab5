/*
 * Go active response: 0x505 with the response bit 0x80000000 set.
 */
package com.jalrolix.vim;

/**
 * Response to VSysActiveReq.
 */
public class VSysActiveRsp extends VIMRsp {

    public VSysActiveRsp() {
        super(0x80000505);
    }
}
