package com.jalrolix.vim;

import org.smpp.pdu.Response;

/**
 * The response to a VIM request: the request's command id | 0x80000000, with an empty body.
 */
public abstract class VIMRsp extends Response {

    public VIMRsp(int commandId) {
        super(commandId);
    }

    @Override
    public String debugString() {
        return "(" + getClass().getSimpleName() + ": " + super.debugString() + ") ";
    }
}
