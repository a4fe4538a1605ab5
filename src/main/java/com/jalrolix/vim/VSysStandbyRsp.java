/*
 * Go standby response: 0x506 with the response bit 0x80000000 set.
 */
package com.jalrolix.vim;

/**
 * Response to VSysStandbyReq.
 */
public class VSysStandbyRsp extends VIMRsp {

    public VSysStandbyRsp() {
        super(0x80000506);
    }
}
