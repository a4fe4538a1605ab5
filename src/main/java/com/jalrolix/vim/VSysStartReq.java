package com.jalrolix.vim;

import java.net.InetAddress;

import org.smpp.pdu.Response;
import org.smpp.util.ByteBuffer;
import org.smpp.util.NotEnoughDataInByteBufferException;
import org.smpp.util.TerminatingZeroNotFoundException;

/**
 * Module starting request: names the host and the module that start. A new one names this host
 * and the main class or jar of this JVM.
 */
public class VSysStartReq extends VIMReq {

    private String hostName = "";
    private String moduleName = "";

    public VSysStartReq() {
        super(0x507);
        try {
            hostName = InetAddress.getLocalHost().getHostName();
            moduleName = System.getProperty("sun.java.command", "").split(" ")[0];
        } catch (Exception ex) {
            // the fields stay empty when this host has no name
        }
    }

    public String getHostName() {
        return hostName;
    }

    public String getModuleName() {
        return moduleName;
    }

    @Override
    protected Response createResponse() {
        return new VSysStartRsp();
    }

    @Override
    public void setBody(ByteBuffer buffer) throws NotEnoughDataInByteBufferException, TerminatingZeroNotFoundException {
        hostName = buffer.removeCString();
        moduleName = buffer.removeCString();
    }

    @Override
    public ByteBuffer getBody() {
        ByteBuffer buffer = new ByteBuffer();
        buffer.appendCString(hostName);
        buffer.appendCString(moduleName);
        return buffer;
    }

    @Override
    protected String debugBody() {
        return "hostName:" + hostName + " moduleName:" + moduleName;
    }
}
