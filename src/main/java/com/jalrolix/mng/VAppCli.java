/*
 * Keeps a client bound as an SMPP transceiver to a remote controller, receives its control
 * requests and passes them to abstract handlers that a subclass implements. init(...) stores the
 * address and credentials, then init() binds and starts a java.util.Timer that sends a heartbeat
 * every fixRate seconds, while process(), called by the VProcThrd base, polls for one incoming
 * PDU. The bound flag, session and connection are shared by the timer thread and the processing
 * thread, and every send, receive and unbind checks bound first. Failed heartbeats are counted
 * until the client unbinds and binds again, and close() stops the timer before unbinding.
 */
package com.jalrolix.mng;

import org.smpp.Data;
import org.smpp.ServerPDUEvent;
import org.smpp.TCPIPConnection;
import com.jalrolix.smpp.VSession;
import org.smpp.pdu.BindRequest;
import org.smpp.pdu.BindResponse;
import org.smpp.pdu.BindTransciever;
import org.smpp.pdu.PDU;
import org.smpp.pdu.Request;
import org.smpp.pdu.Response;
import com.jalrolix.util.VGenLog;
import com.jalrolix.util.VProcThrd;
import com.jalrolix.vim.VHrbtReq;
import com.jalrolix.vim.VSysMdlsStaReq;
import com.jalrolix.vim.VSysReldCfgReq;
import com.jalrolix.vim.VSysStartReq;
import com.jalrolix.vim.VSysStatReq;
import com.jalrolix.vim.VSysStopReq;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.log4j.Logger;

public abstract class VAppCli extends VProcThrd {

    /**
     * Stays -1 until init() sets it to 2000; receive() passes it to the listener or the session as
     * the wait for one PDU.
     */
    long receiveTimeout = -1;
    private VSession session = null;
    private TCPIPConnection connection = null;
    private String rmtServerAddr;
    private int rmtServerPort;
    /**
     * Counts failed heartbeat sends and is reset only when a reconnect starts, so the failures
     * need not be consecutive.
     */
    protected int countError = 0;
    /**
     * Converted to 30 * 1000 = 30000 for Timer.schedule, whose period is in milliseconds.
     */
    protected int fixRate = 30; // second
    /**
     * A reconnect starts only when countError goes above this value, so with 15 it is the 16th
     * counted failure.
     */
    protected int maxError = 15;
    private String user, pass;
    String cliName = "vasinterface";
    /**
     * Sent as the address range of every bind request.
     */
    String addressRange = "11*";
    // 12 = active, 13 = standby
    public byte systemMode = 13;

    public byte getSystemMode() {
        return systemMode;
    }

    /**
     * Maps systemMode to a label: 12 gives PROC_ACTIVE, 13 gives PROC_STANDBY, and any other
     * value, such as one parsed from an unexpected bind reply, gives PROC_UNKNOW.
     */
    public String getStringSysMode() {
        if (systemMode == 12) {
            return "PROC_ACTIVE";
        } else if (systemMode == 13) {
            return "PROC_STANDBY";
        } else {
            return "PROC_UNKNOW";
        }
    }
    private Timer tmrSendHrbt = null;

    /**
     * The fields are stored before init() because bind() reads them. The result is bound right
     * after the first attempt, so false means only that this attempt failed; the heartbeat timer
     * is started either way and leads to later rebinds.
     */
    public boolean init(String serveAddress, int servePort, String clientName, String usr, String password) {
        rmtServerAddr = serveAddress;
        rmtServerPort = servePort;
        user = usr;
        pass = password;
        cliName = clientName;
        init();
        return bound;
    }

    @Override
    public void init() {
        try {
            receiveTimeout = 2000L;
            VGenLog.vlogger.debug("rmtServerAddr:" + rmtServerAddr + "; rmtServerPort:" + rmtServerPort);
            scheduleAtFixedRate(10);
            bind();
            // periodic heartbeat to the app controller
            tmrSendHrbt = new Timer();
            // A delay of 0 sends the first heartbeat at once. Because sendHrbtMsg counts a failure
            // on every tick while unbound, this timer is also what brings about a rebind after a
            // failed bind.
            tmrSendHrbt.schedule(new TimerTask() {

                @Override
                public void run() {
                    sendHrbtMsg();
                }
            }, 0, fixRate * 1000);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Set true only after an ESME_ROK bind reply and cleared by unbind(), even when the unbind
     * throws.
     */
    boolean bound = false;
    boolean asynchronous = true;

    /**
     * Returns at once when already bound. Otherwise it builds a new TCPIPConnection and VSession
     * and sends a transceiver bind carrying the stored user, password, client name as system type,
     * SMPP 3.4 and addressRange. An exception thrown before the reply is accepted is printed and
     * leaves bound false.
     */
    private void bind() {
        try {
            if (bound) {
                return;
            }
            if (connection != null) {
                // the last connection stays open when its bind threw or its unbind got no answer
                connection.close();
            }
            connection = new TCPIPConnection(rmtServerAddr, rmtServerPort);

            connection.setReceiveTimeout(2000L);


            session = new VSession(connection);

            BindResponse response = null;
            asynchronous = true;
            BindRequest request = new BindTransciever();

            request.setSystemId(user);
            request.setPassword(pass);
            request.setSystemType(cliName);
            request.setInterfaceVersion(Data.SMPP_V34);
            request.setAddressRange(addressRange);

            if (asynchronous) {
                pduListener = new VAppPDUEventListener(session);
                response = session.bind(request, pduListener);
            } else {
                response = session.bind(request);
            }


            // A status other than ESME_ROK leaves bound false, so the next heartbeat counts a
            // failure.
            if (response.getCommandStatus() == Data.ESME_ROK) {

                session.setReceiveTimeout(2000L);
                // bound is set before the system id is parsed, so a non-numeric id still leaves
                // the client bound with systemMode unchanged, and the NumberFormatException is
                // only printed.
                bound = true;
                // the server returns the system mode in the system id field
                systemMode = (byte) Integer.parseInt(response.getSystemId());
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    /**
     * Created anew around each new session in bind(); receive() takes request events from it.
     */
    VAppPDUEventListener pduListener = null;
    public Logger vlogger = null;

    @Override
    public void process() {
        // One polling step called by the VProcThrd base; exceptions are printed here, so the base
        // never sees them.
        try {
            receive();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does nothing while unbound; otherwise it waits up to receiveTimeout for one PDU. Requests go
     * to procRequest, responses are only logged, and a wait that yields nothing logs a warning.
     */
    private void receive() {
        try {
            if (!bound) {
                return;
            }
            PDU pdu = null;
            if (asynchronous) {
                ServerPDUEvent pduEvent = pduListener.getRequestEvent(receiveTimeout);
                if (pduEvent != null) {
                    pdu = pduEvent.getPDU();
                }

            } else {
                pdu = session.receive(receiveTimeout);
            }
            if (pdu != null) {

                if (pdu.isRequest()) {
                    VGenLog.vlogger.debug("Received request PDU " + pdu.debugString());
                    procRequest(pdu);
                } else {
                    VGenLog.vlogger.debug("Received response PDU " + pdu.debugString());
                }
            } else {
                VGenLog.vlogger.warn("No PDU received this time.");
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            VGenLog.vlogger.error(ex.getMessage());
        }


    }

    /**
     * Returns when not bound. bound is cleared whether session.unbind() returns or throws, so
     * bind() can run again afterwards; the connection is left open for bind() or close() to close.
     */
    private void unbind() {
        try {
            if (!bound) {
                return;
            }

            if (session.getReceiver().isReceiver()) {
                VGenLog.vlogger.debug("It can take a while to stop the receiver.");
            }
            session.unbind();
            bound = false;

        } catch (Exception ex) {
            ex.printStackTrace();
            VGenLog.vlogger.error(ex.getMessage());
            bound = false;
        }
    }

    /**
     * The PDU's default response is sent before dispatch, so the sender gets its answer even when
     * the handler ends the process. A command id with no case gets only that response, and a PDU
     * of an unexpected class in a cast case raises a ClassCastException, which is logged.
     */
    private void procRequest(PDU pdu) {
        try {
            if (!bound) {
                return;
            }
            Response response = ((Request) pdu).getResponse();
            VGenLog.vlogger.debug("Going to send default response to request: " + response.debugString());
            session.respond(response);
            int commandId = pdu.getCommandId();
            switch (commandId) {

                case 1282:
                    sysReloadCfg();
                    break;

                case 1283:
                    sysStop();
                    // The JVM exits with status 1283 as soon as sysStop() returns, so the break is
                    // never reached.
                    System.exit(1283);
                    break;

                case 1285:
                    sysActive();
                    break;

                case 1286:
                    sysStandby();
                    break;

                case 1289:
                    sysStat((VSysStatReq) pdu);
                    break;

                case 1296:
                    sysStatMdl((VSysMdlsStaReq) pdu);
                    break;

                case 1281:
                    hrbtMsg();
                    break;
            }

        } catch (Exception ex) {
            ex.printStackTrace();
            VGenLog.vlogger.error(ex.getMessage());
        }
    }

    /**
     * The boolean returned by sendMsg is ignored by this and the next two senders.
     */
    public void sendReloadCfgMsg() {
        VSysReldCfgReq req = new VSysReldCfgReq();
        sendMsg(req);
    }

    public void sendStopMsg() {
        VSysStopReq req = new VSysStopReq();
        sendMsg(req);
    }

    public void sendStartMsg() {
        VSysStartReq req = new VSysStartReq();
        sendMsg(req);
    }

    /**
     * Runs on the timer thread, and each heartbeat gets a new sequence number. With the defaults,
     * every failed send, including every tick while unbound, adds one; when the 16th failure makes
     * countError 16 > 15, the counter is reset and the client unbinds and binds again, which takes
     * about 16 * 30 = 480 s of failures.
     */
    public void sendHrbtMsg() {
        VGenLog.vlogger.debug("sending a heartbeat message to app controller");
        VHrbtReq hrbtReq = new VHrbtReq();
        hrbtReq.assignSequenceNumber();
        if (!sendMsg(hrbtReq)) {
            countError++;
            VGenLog.vlogger.error("can not send a heartbeat message:countError:" + countError);
        }

        if (countError > maxError) {
            VGenLog.vlogger.warn("reconnecting to app controller, countError:" + countError + "; maxError:" + maxError);
            countError = 0;
            unbind();
            bind();
        }

    }

    /**
     * Returns true only when session.sendMsg completed without throwing, and false when unbound or
     * on any exception; the value that session.sendMsg returns is discarded.
     */
    private boolean sendMsg(Request pdu) {
        try {
            if (!bound) {
                return false;
            }
            session.sendMsg(pdu);
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            VGenLog.vlogger.error(ex.getMessage());
        }
        return false;
    }

    /**
     * Returns whatever session.sendMsg returns, and null when unbound or on an exception, so
     * callers must handle null.
     */
    public Response sendReq(Request pdu) {
        try {
            if (!bound) {
                return null;
            }
            return session.sendMsg(pdu);
        } catch (Exception ex) {
            ex.printStackTrace();
            VGenLog.vlogger.error(ex.getMessage());
            return null;
        }
    }

    /**
     * Hooks a subclass implements; procRequest calls each one for its command id after the default
     * response has been sent.
     */
    protected abstract void sysReloadCfg();

    protected abstract void sysStop();

    protected abstract void sysActive();

    protected abstract void sysStandby();

    protected abstract void sysStat(VSysStatReq req);

    protected abstract void sysStatMdl(VSysMdlsStaReq req);

    protected abstract void hrbtMsg();

    public void close() {
        // The timer is cancelled first so that a heartbeat cannot rebind between the unbind and
        // the closing of the connection.
        try {
            VGenLog.vlogger.debug("sending a unbind message:" + cliName);
            if (tmrSendHrbt != null) {
                tmrSendHrbt.cancel();
            }
            unbind();
            if (connection != null) {
                connection.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            VGenLog.vlogger.error(ex.getMessage());
        }

    }
}
