/*
 * Stand-in for the platform's app controller, the server that commands the modules: none can be
 * had here. It accepts VAppCli's SMPP-style session (on opensmpp-sim's listener and session),
 * answers bind_transceiver with the system mode it was started with as system id, answers each
 * request it receives with its response, and sends the bound client the commands typed on its
 * console: reload, active, standby, stat, module status, heartbeat, stop.
 *
 * java -cp "target/classes:target/test-classes:target/lib/*" com.jalrolix.stubs.AppControllerStub PORT MODE
 */
package com.jalrolix.stubs;

import com.jalrolix.vim.VHrbtReq;
import com.jalrolix.vim.VIMReq;
import com.jalrolix.vim.VSysActiveReq;
import com.jalrolix.vim.VSysMdlsStaReq;
import com.jalrolix.vim.VSysReldCfgReq;
import com.jalrolix.vim.VSysStandbyReq;
import com.jalrolix.vim.VSysStatReq;
import com.jalrolix.vim.VSysStopReq;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.smpp.Data;
import org.smpp.pdu.BindRequest;
import org.smpp.pdu.BindResponse;
import org.smpp.pdu.PDU;
import org.smpp.pdu.Request;
import org.smpp.pdu.Response;
import org.smpp.smscsim.PDUProcessor;
import org.smpp.smscsim.PDUProcessorFactory;
import org.smpp.smscsim.SMSCListenerImpl;
import org.smpp.smscsim.SMSCSession;

public class AppControllerStub implements PDUProcessorFactory {

    private final String systemMode;
    private final SMSCListenerImpl listener;
    private volatile SMSCSession client = null;
    /** every PDU received from the clients, in order */
    public final List<PDU> received = new CopyOnWriteArrayList<PDU>();

    public AppControllerStub(int port, String systemMode) throws IOException {
        VIMReq.register();
        this.systemMode = systemMode;
        listener = new SMSCListenerImpl(port, true);
        listener.setAcceptTimeout(500);
        listener.setPDUProcessorFactory(this);
        listener.start();
    }

    public PDUProcessor createPDUProcessor(final SMSCSession session) {
        return new PDUProcessor() {

            public void clientRequest(Request request) {
                received.add(request);
                Response response = request.getResponse();
                if (request instanceof BindRequest) {
                    try {
                        ((BindResponse) response).setSystemId(systemMode);
                    } catch (Exception ex) {
                        response.setCommandStatus(Data.ESME_RSYSERR);
                    }
                    client = session;
                }
                System.out.println("received " + request.debugString() + "\nanswered " + response.debugString());
                send(session, response);
            }

            public void clientResponse(Response response) {
                received.add(response);
                System.out.println("answer " + response.debugString());
            }

            public void serverRequest(Request request) {
                send(session, request);
            }

            public void serverResponse(Response response) {
                send(session, response);
            }

            public void stop() {
            }
        };
    }

    private static void send(SMSCSession session, PDU pdu) {
        try {
            session.send(pdu);
        } catch (Exception ex) {
            System.out.println("can not send " + pdu.debugString() + ": " + ex);
        }
    }

    /**
     * sends the bound client the request the command names; false for an unknown command or no client
     */
    public boolean command(String command) {
        Request request = switch (command.trim()) {
            case "reload" -> new VSysReldCfgReq();
            case "active" -> new VSysActiveReq();
            case "standby" -> new VSysStandbyReq();
            case "stat" -> new VSysStatReq();
            case "module status" -> new VSysMdlsStaReq();
            case "heartbeat" -> new VHrbtReq();
            case "stop" -> new VSysStopReq();
            default -> null;
        };
        if (request == null || client == null) {
            return false;
        }
        System.out.println("sending " + request.debugString());
        send(client, request);
        return true;
    }

    public void stop() throws IOException {
        listener.stop();
        if (client != null) {
            client.stop();
            client.getConnection().close();
        }
    }

    public static void main(String[] args) throws IOException {
        AppControllerStub stub = new AppControllerStub(Integer.parseInt(args[0]), args[1]);
        System.out.println("app controller on port " + args[0] + ", system mode " + args[1]
                + "; commands: reload, active, standby, stat, module status, heartbeat, stop");
        BufferedReader console = new BufferedReader(new InputStreamReader(System.in));
        String line;
        while ((line = console.readLine()) != null) {
            if (!line.isBlank() && !stub.command(line)) {
                System.out.println("unknown command or no client bound: " + line);
            }
        }
        stub.stop();
    }
}
