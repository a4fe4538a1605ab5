package com.jalrolix.vim;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

import org.smpp.pdu.PDU;
import org.smpp.pdu.PDUFactory;
import org.smpp.pdu.Request;

/**
 * A system-management request of the platform: a PDU on the SMPP header whose command id is one of
 * the VIM ids. Its response carries the same id | 0x80000000.
 */
public abstract class VIMReq extends Request {

    private static boolean registered = false;

    public VIMReq(int commandId) {
        super(commandId);
    }

    /**
     * the body's fields, for debugString
     */
    protected String debugBody() {
        return "";
    }

    @Override
    public String debugString() {
        return "(" + getClass().getSimpleName() + ": " + super.debugString() + debugBody() + ") ";
    }

    /**
     * Adds the VIM PDUs to the list from which PDU.createPDU makes PDUs; OpenSMPP offers no public
     * way to extend it.
     */
    @SuppressWarnings("unchecked")
    public static synchronized void register() {
        if (registered) {
            return;
        }
        try {
            Field field = PDUFactory.class.getDeclaredField("pduList");
            field.setAccessible(true);
            ((List<PDU>) field.get(null)).addAll(Arrays.asList(
                    new VHrbtReq(), new VHrbtRsp(), new VSysReldCfgReq(), new VSysReldCfgRsp(),
                    new VSysStopReq(), new VSysStopRsp(), new VSysActiveReq(), new VSysActiveRsp(),
                    new VSysStandbyReq(), new VSysStandbyRsp(), new VSysStartReq(), new VSysStartRsp(),
                    new VSysStatReq(), new VSysStatRsp(), new VSysMdlsStaReq(), new VSysMdlsStaRsp(),
                    new VAlarmReq(), new VAlarmRsp()));
            registered = true;
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException("can not register the VIM PDUs", ex);
        }
    }
}
