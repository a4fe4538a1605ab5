package com.jalrolix.vim;

/**
 * Response to VAlarmReq.
 */
public class VAlarmRsp extends VIMRsp {

    public VAlarmRsp() {
        super(0x80000512);
    }
}
