package com.jalrolix.vim;

/**
 * Response to VHrbtReq.
 */
public class VHrbtRsp extends VIMRsp {

    public VHrbtRsp() {
        super(0x80000501);
    }
}
