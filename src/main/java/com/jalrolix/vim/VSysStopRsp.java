/*
 * Stop response: 0x503 with the response bit 0x80000000 set.
 */
package com.jalrolix.vim;

/**
 * Response to VSysStopReq.
 */
public class VSysStopRsp extends VIMRsp {

    public VSysStopRsp() {
        super(0x80000503);
    }
}
