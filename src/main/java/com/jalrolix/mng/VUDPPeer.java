/*
 * Runs a UDP endpoint that receives control PDUs, answers some of them, passes the rest to
 * abstract handlers, and offers static helpers that send PDUs to peers. init or initServer binds
 * the static DatagramSocket through setUDPPort, which blocks until the bind succeeds, and then
 * starts the VProcThrd scheduling. Each process() call waits for one datagram and passes it to
 * procPacket, which parses a PDU and dispatches on its command id. The socket, local host and peer
 * address and port are static and shared by all instances, while the synchronous and no-reply
 * helpers open short-lived sockets of their own.
 */
package com.jalrolix.mng;

import org.smpp.pdu.PDU;
import org.smpp.pdu.Request;
import org.smpp.util.ByteBuffer;
import com.jalrolix.util.VGenLog;
import com.jalrolix.util.VProcThrd;
import com.jalrolix.vim.VIMReq;
import com.jalrolix.vim.VSysMdlsStaReq;
import com.jalrolix.vim.VSysReldCfgRsp;
import com.jalrolix.vim.VSysStartReq;
import com.jalrolix.vim.VSysStartRsp;
import com.jalrolix.vim.VSysStatReq;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Timer;

import org.apache.log4j.Logger;

public abstract class VUDPPeer extends VProcThrd {

    static {
        // Runs once when the class loads, before PDU.createPDU parses any datagram.
        VIMReq.register();
    }

    /**
     * Size of every receive buffer; java.net.DatagramSocket cuts a longer datagram to this many
     * bytes.
     */
    public static final int MAX_UDP_PACKET_SIZE = 1024;
    protected int nPort = 2000;
    public static Logger vlogger = null;
    protected static String localHost = "";
    /**
     * Set only by init; it is the target of the one-argument sendMsgPeer and the only sender whose
     * stop command is obeyed.
     */
    protected static String peerAddr = "";
    protected static int peerPort = -1;
    /**
     * Used both to receive in process() and to send in sendMsgPeer and sendMessage, so replies
     * from peers come back to the same port that process() reads.
     */
    protected static DatagramSocket serverSocket = null;
    protected static DatagramSocket peerSocket = null;
    protected DatagramPacket packet = new DatagramPacket(new byte[MAX_UDP_PACKET_SIZE], MAX_UDP_PACKET_SIZE);
    // 12 = active, 13 = standby
    private byte systemMode = 13;
    private Timer tmrSendHrbt = null;
    private int hrbtIdleTime = 1;
    private int hrbtCounter = 0;
    private int hrbtMaxCnt = 10;
    private int rcvSpeed = 10;

    /**
     * localHost is set before setUDPPort because the bind resolves it; peerAddr and peerPort
     * become the default target of sendMsgPeer(pdu) and the only source accepted for a stop.
     */
    public void init(String localhost, int localport, String peeraddr, int peerport) {
        localHost = localhost;
        setUDPPort(localport);
        peerAddr = peeraddr;
        peerPort = peerport;
        scheduleAtFixedRate(rcvSpeed);

    }

    /**
     * Same as init, but the peer address and port keep whatever values they already had.
     */
    public void initServer(String localhost, int localport) {
        localHost = localhost;
        setUDPPort(localport);
        scheduleAtFixedRate(rcvSpeed);
    }

    /**
     * set system mode
     */
    public void setSysMode(byte mode) {
        this.systemMode = mode;
    }

    /**
     * get system mode
     */
    public byte getSysMode() {
        return systemMode;
    }

    /**
     * set hearbeat idle time
     */
    public void setHrbtIdleTime(int time) {
        this.hrbtIdleTime = time;
    }

    /**
     * Receives one udp client request
     */
    @Override
    public void process() {
        try {

            // A new buffer is made on each call. DatagramSocket.receive has no timeout here, so
            // the call lasts until a datagram arrives or stop() closes the socket, which makes
            // receive throw an exception that is logged.
            DatagramPacket packet = new DatagramPacket(new byte[MAX_UDP_PACKET_SIZE], MAX_UDP_PACKET_SIZE);
            serverSocket.receive(packet);
            procPacket(packet);
        } catch (Exception ex) {
            ex.printStackTrace();
            VGenLog.vlogger.error(ex.getMessage());
        }
    }

    /**
     * process command from client system
     */
    public void procPacket(DatagramPacket packet) {
        try {
            if (packet == null) {
                VGenLog.vlogger.error("null packet received");
                return;
            }
            InetAddress remote_addr = packet.getAddress();
            VGenLog.vlogger.info("Receiving packet..." + remote_addr.getHostAddress()
                    + ':' + packet.getPort() + "; size:" + packet.getLength());
            // The whole 1024-byte buffer is wrapped, not only getLength() bytes, and createPDU
            // decides from the data how much of it forms the PDU.
            ByteBuffer udpData = new ByteBuffer(packet.getData());
            PDU pdu = PDU.createPDU(udpData);

            int cmdId = pdu.getCommandId();
            VGenLog.vlogger.info("command id:" + cmdId + ";seq=" + pdu.getSequenceNumber() + ";debug:" + pdu.debugString());
            // 1282 answers the sender before reloading, and 1287 runs its hook before answering.
            // 1283 is obeyed only from peerAddr, -2147482366 and 1298 are ignored, and unknown ids
            // are logged. A PDU of the wrong class in a cast case throws a ClassCastException,
            // which the catch below logs.
            switch (cmdId) {
                case 1282:
                    VSysReldCfgRsp resp = (VSysReldCfgRsp) ((Request) pdu).getResponse();
                    sendMessage(resp, remote_addr, packet.getPort());
                    sysReloadCfg();
                    break;

                case 1283:
                    // only the peer given to init (this machine after initServer) may stop the module
                    if (!remote_addr.equals(InetAddress.getByName(peerAddr))) {
                        VGenLog.vlogger.error("stop refused from:" + remote_addr.getHostAddress());
                        break;
                    }
                    // The JVM exits right after sysStop(), so stop() does not run and does not
                    // close the socket.
                    sysStop();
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

                case -2147482366:
                    break;

                case 1287:
                    moduleStartingMsg((VSysStartReq) pdu);
                    VSysStartRsp startrsp = (VSysStartRsp) ((Request) pdu).getResponse();
                    sendMessage(startrsp, remote_addr, packet.getPort());
                    break;

                case 1298:
                    break;

                case -2147482361:
                    startRespMsg();
                    break;

                default:
                    VGenLog.vlogger.error("unknow message:" + pdu.debugString());
            }


        } catch (Exception ex) {
            ex.printStackTrace();
            VGenLog.vlogger.error(ex.getMessage());
        }
    }

    /**
     * set udp port and init udp socket, retrying until the socket is bound
     */
    public void setUDPPort(int nPort) {
        // Loops while the static socket is null and retries every 10 s without limit, so the
        // caller blocks until a bind on localHost and the given port succeeds. Once any instance
        // has bound, later calls return at once and their port is ignored; the nPort field is
        // never set from this parameter.
        while (VUDPPeer.serverSocket == null) {

            try {

                InetAddress addr = InetAddress.getByName(localHost);
                VGenLog.vlogger.info("starting udp server on port:nPort:" + nPort + "; host:" + addr.getHostAddress());
                VGenLog.vlogger.info("checking interval:rcvSpeed:" + rcvSpeed);
                VUDPPeer.serverSocket = new DatagramSocket(nPort, addr);
                VGenLog.vlogger.info("udp server started");
            } catch (Exception ex) {

                VGenLog.vlogger.error(ex);
                try {
                    VGenLog.vlogger.info("udp is retrying now");
                    Thread.sleep(10000);
                } catch (Exception e) {
                    VGenLog.vlogger.error(e);
                }
            }

        }

    }

    @Override
    public void stop() {
        // Closing the socket first makes a receive that is blocked in process() throw, before the
        // base stop runs.
        if (VUDPPeer.serverSocket != null) {
            VUDPPeer.serverSocket.close();
        }
        super.stop();
    }

    /**
     * Every call assigns a new sequence number, so sending the same PDU object again changes its
     * sequence. It sends from the shared server socket to peerAddr:peerPort; if no socket is bound
     * yet, the NullPointerException is caught and logged.
     */
    public static void sendMsgPeer(PDU pdu) {
        try {
            pdu.assignSequenceNumber();
            VGenLog.vlogger.info("Send udp rsm message:peerAddr:" + peerAddr + ";peerPort:" + peerPort
                    + "\n" + pdu.debugString());
            ByteBuffer udpData = pdu.getData();
            DatagramPacket pkg = new DatagramPacket(
                    udpData.getBuffer(),
                    udpData.length());

            InetAddress remote_addr = InetAddress.getByName(peerAddr);
            pkg.setAddress(remote_addr);
            pkg.setPort(peerPort);
            VUDPPeer.serverSocket.send(pkg);
            VGenLog.vlogger.info("Send udp complete. seq:" + pdu.getSequenceNumber() + "; size:" + pdu.getCommandLength());
        } catch (Exception ex) {
            ex.printStackTrace();
            VGenLog.vlogger.error(ex.getMessage());
        }
    }

    /**
     * Same as the overload above, but to the host and port passed in.
     */
    public static void sendMsgPeer(PDU pdu, String peerhost, int peerport) {
        try {
            pdu.assignSequenceNumber();
            VGenLog.vlogger.info("Send udp rsm message:peerAddr:" + peerhost + ";peerPort:" + peerport
                    + "\n" + pdu.debugString());
            ByteBuffer udpData = pdu.getData();
            DatagramPacket pkg = new DatagramPacket(
                    udpData.getBuffer(),
                    udpData.length());

            InetAddress remote_addr = InetAddress.getByName(peerhost);
            pkg.setAddress(remote_addr);
            pkg.setPort(peerport);
            VUDPPeer.serverSocket.send(pkg);
            VGenLog.vlogger.info("Send udp complete. seq:" + pdu.getSequenceNumber() + "; size:" + pdu.getCommandLength());
        } catch (Exception ex) {
            ex.printStackTrace();
            VGenLog.vlogger.error(ex.getMessage());
        }
    }

    /**
     * Used by procPacket to answer the source address and port of the datagram, and the response
     * also gets a new sequence number here. Failures are only printed, not logged.
     */
    private static void sendMessage(PDU pdu, InetAddress remote_addr,
            int port) {
        try {
            pdu.assignSequenceNumber();

            if (pdu.isResponse()) {
                VGenLog.vlogger.info("Send response message:" + "peerAddr:" + remote_addr.getHostAddress()
                        + ";peerPort:" + port + "\n" + pdu.debugString() + "; size:" + pdu.getCommandLength());
            } else {
                VGenLog.vlogger.info("Send request message:" + "peerAddr:" + remote_addr.getHostAddress()
                        + ";peerPort:" + port + "\n" + pdu.debugString() + "; size:" + pdu.getCommandLength());

            }
            ByteBuffer udpData = pdu.getData();
            DatagramPacket pkg = new DatagramPacket(
                    udpData.getBuffer(),
                    udpData.length());

            pkg.setAddress(remote_addr);
            pkg.setPort(port);
            serverSocket.send(pkg);


        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Binds its own socket on localIP:localport, so the reply reaches this call rather than
     * process(). After sending, it waits up to 10 s for one datagram and returns it parsed,
     * whatever its sender or sequence number. On a timeout, a failed bind or a parse error it logs
     * and returns null; the finally block closes the socket on every path, and closing a
     * DatagramSocket twice has no effect.
     */
    public static PDU sendReqSynMsg(PDU pdu, String localIP, int localport, String peerhost, int peerport) {

        PDU pduResp = null;
        DatagramSocket localSocket = null;
        try {
            pdu.assignSequenceNumber();
            InetAddress localAddr = InetAddress.getByName(localIP);
            localSocket = new DatagramSocket(localport, localAddr);
            VGenLog.vlogger.info("Send udp rsm message:" + "localIP:" + localIP + " ;peerAddr:" + peerhost + ";peerPort:" + peerport
                    + "\n" + pdu.debugString());
            DatagramPacket pkg = new DatagramPacket(
                    pdu.getData().getBuffer(),
                    pdu.getData().length());

            InetAddress remote_addr = InetAddress.getByName(peerhost);
            pkg.setAddress(remote_addr);
            pkg.setPort(peerport);
            localSocket.send(pkg);
            VGenLog.vlogger.info("Send udp complete. seq:" + pdu.getSequenceNumber() + "; size:" + pdu.getCommandLength());

            DatagramPacket packet = new DatagramPacket(new byte[MAX_UDP_PACKET_SIZE], MAX_UDP_PACKET_SIZE);
            // wait at most 10 s for the answer
            localSocket.setSoTimeout(10 * 1000);
            localSocket.receive(packet);
            remote_addr = packet.getAddress();
            VGenLog.vlogger.info("Receiving packet..." + remote_addr.getHostAddress()
                    + ':' + packet.getPort() + "; size:" + packet.getLength());
            ByteBuffer rspData = new ByteBuffer(packet.getData());
            pduResp = PDU.createPDU(rspData);
            localSocket.close();
            return pduResp;
        } catch (Exception ex) {
            VGenLog.vlogger.error(ex);
            return pduResp;
        } finally {
            if (localSocket != null) {
                localSocket.close();
            }
        }
    }

    /**
     * Sends from a short-lived socket like sendReqSynMsg but does not wait, and the socket is
     * closed right after the send, so nothing here reads a reply.
     */
    public static void sendReqNoRspMsg(PDU pdu, String localIP, int localport, String peerhost, int peerport) {

        PDU pduResp = null;
        DatagramSocket localSocket = null;
        try {
            pdu.assignSequenceNumber();
            InetAddress localAddr = InetAddress.getByName(localIP);
            localSocket = new DatagramSocket(localport, localAddr);
            VGenLog.vlogger.info("Send udp rsm message:" + "localIP:" + localIP + " ;peerAddr:" + peerhost + ";peerPort:" + peerport
                    + "\n" + pdu.debugString());
            DatagramPacket pkg = new DatagramPacket(
                    pdu.getData().getBuffer(),
                    pdu.getData().length());

            InetAddress remote_addr = InetAddress.getByName(peerhost);
            pkg.setAddress(remote_addr);
            pkg.setPort(peerport);
            localSocket.send(pkg);
            VGenLog.vlogger.info("Send udp complete. seq:" + pdu.getSequenceNumber() + "; size:" + pdu.getCommandLength());
            localSocket.close();
        } catch (Exception ex) {
            VGenLog.vlogger.error(ex);
        } finally {
            if (localSocket != null) {
                localSocket.close();
            }
        }
    }

    /**
     * Default hook called by procPacket for id -2147482361; it only logs, and subclasses may
     * override it.
     */
    protected void startRespMsg() {
        VGenLog.vlogger.info("received started response message from the master");
    }

    /**
     * received starting message from other module
     */
    protected void moduleStartingMsg(VSysStartReq req) {
        // The exception is logged inside the hook, so procPacket still sends the start response
        // afterwards.
        try {
            VGenLog.vlogger.info("received starting message from host:" + req.getHostName()
                    + " module: " + req.getModuleName());
        } catch (Exception ex) {
            VGenLog.vlogger.error(ex);
        }
    }

    /**
     * procPacket never calls this; heartbeats with id 1281 go to hrbtMsg instead.
     */
    public abstract void proHrbtMsg();

    /**
     * Handlers a subclass supplies; procPacket calls each one for its command id.
     */
    protected abstract void sysReloadCfg();

    protected abstract void sysStop();

    protected abstract void sysActive();

    protected abstract void sysStandby();

    protected abstract void sysStat(VSysStatReq req);

    protected abstract void sysStatMdl(VSysMdlsStaReq req);

    protected abstract void hrbtMsg();

    /**
     * Sets up VGenLog from the log configuration file, then sends one stats request with stat type
     * -1 and does not wait for an answer. Hosts and ports come from the system properties
     * vas.udppeer.local.host, vas.udppeer.local.port, vas.udppeer.peer.host and
     * vas.udppeer.peer.port, with built-in defaults when they are unset.
     */
    public static void main(String[] args) {
        try {
            new VGenLog("config/VASClientsLog.cfg");
            VSysStatReq statReq = new VSysStatReq();
            statReq.assignSequenceNumber();
            statReq.setStatType(-1);

            VUDPPeer.sendReqNoRspMsg(statReq, System.getProperty("vas.udppeer.local.host", "192.168.146.26"),
                    Integer.getInteger("vas.udppeer.local.port", 30003), System.getProperty("vas.udppeer.peer.host", "10.58.41.135"),
                    Integer.getInteger("vas.udppeer.peer.port", 20000));
            System.out.println("already sent;statReq:" + statReq.debugString());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
