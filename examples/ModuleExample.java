// The library's short example: a module of the platform joins the app controller with the sample
// client and takes management packets with a UDP peer. Run from the project folder:
// java -cp "target/classes:target/lib/*" -Dvas.appcli.host=127.0.0.1 -Dvas.appcli.port=20001 examples/ModuleExample.java 127.0.0.1 20000

import com.jalrolix.mng.VUDPPeer;
import com.jalrolix.util.VGenLog;
import com.jalrolix.vim.VSysMdlsStaReq;
import com.jalrolix.vim.VSysStatReq;
import com.jalrolix.vtest.TestHandleSysMsg;

public class ModuleExample {

    public static void main(String[] args) {
        new VGenLog("config/VASClientsLog.cfg");
        new TestHandleSysMsg().initHandle();

        VUDPPeer peer = new VUDPPeer() {
            public void proHrbtMsg() { }
            protected void sysReloadCfg() { System.out.println("peer: reload configuration"); }
            protected void sysStop() { System.out.println("peer: stop"); }
            protected void sysActive() { System.out.println("peer: active"); }
            protected void sysStandby() { System.out.println("peer: standby"); }
            protected void sysStat(VSysStatReq req) { System.out.println("peer: stat " + req.debugString()); }
            protected void sysStatMdl(VSysMdlsStaReq req) { System.out.println("peer: module status"); }
            protected void hrbtMsg() { System.out.println("peer: heartbeat"); }
            public void init() { }
        };
        peer.initServer(args[0], Integer.parseInt(args[1]));
        peer.start();
    }
}
