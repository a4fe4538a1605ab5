/*
 * Reload configuration response: 0x502 with the response bit 0x80000000 set.
 */
package com.jalrolix.vim;

/**
 * Response to VSysReldCfgReq.
 */
public class VSysReldCfgRsp extends VIMRsp {

    public VSysReldCfgRsp() {
        super(0x80000502);
    }
}
