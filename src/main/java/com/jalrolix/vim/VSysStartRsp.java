/*
 * Module starting response: 0x507 with the response bit 0x80000000 set.
 */
package com.jalrolix.vim;

/**
 * Response to VSysStartReq.
 */
public class VSysStartRsp extends VIMRsp {

    public VSysStartRsp() {
        super(0x80000507);
    }
}
