/*
 * Installs JVM signal handlers and runs as a process thread that waits until an interrupt signal
 * arrives. It also holds static helpers that run ps, netstat, kill, java -jar or any command and
 * return the output or the outcome. Construction registers the handlers. init records this JVM's
 * pid and calls scheduleAtFixedRate(100), and each process() call blocks in signalWait until
 * handle() receives INT and calls notifyAll on the same object. The other handled signals set a
 * numbered processing status, pause two seconds and set status 7, while TERM exits the JVM.
 */
package com.jalrolix.util;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.management.ManagementFactory;

import sun.misc.Signal;
import sun.misc.SignalHandler;

/**
 * One instance is both the SignalHandler given to Signal.handle and the monitor that handle and
 * signalWait synchronize on, so the notifyAll in handle only reaches a waiter on this same object.
 */
public class VSignal extends VProcThrd implements SignalHandler {

    /**
     * Set and read only through setRunningStatus and getRunningStatus; nothing else in this class
     * consults it.
     */
    private boolean Running = true;
    private int sigId = 0;
    /**
     * Stays -1 until init stores this JVM's pid, and remains -1 if that lookup throws.
     */
    private int procId = -1;

    /**
     * Handlers are registered at construction, so signals reach this object before init runs; a
     * registration failure is logged rather than thrown.
     */
    public VSignal() {
        try {
            setupHandler();
        } catch (Exception ex) {
            VGenLog.vlogger.error(ex.getMessage());
        }
    }

    private void setupHandler() throws Exception {
        // OS type 1: signals are not handled there
        if (VUtil.getOSType() != 1) {
            // Each name is registered in its own call and handleSignal catches its own errors, so
            // a name the platform refuses is logged and the remaining names are still registered.
            handleSignal("INT");
            handleSignal("TERM");
            handleSignal("HUP");
            handleSignal("USR2");
            handleSignal("CONT");
        } else {
            VGenLog.vlogger.info("signal handler is disable on:" + System.getProperty("os.name"));
        }


    }

    public void handleSignal(String signalName)
            throws Exception {
        try {
            // new Signal throws IllegalArgumentException for a name the platform does not know,
            // and Signal.handle throws it for a signal the JVM reserves; both end up in the catch
            // below.
            Signal sig = new Signal(signalName);
            VGenLog.vlogger.info("handling signal [" + signalName + "]:" + sig.getNumber());
            // Installing a handler replaces the JVM's default action for that signal, so INT no
            // longer ends the process and only reaches handle below.
            Signal.handle(sig, this);
        } catch (Exception ex) {
            VGenLog.vlogger.error(ex.getMessage());
        }

    }
    // Signal handler method

    @Override
    public synchronized void handle(Signal signal) {
        // The method holds this object's lock, which notifyAll requires, and it keeps the lock
        // through the 2-second sleeps, so a second signal's handle call waits until the first one
        // finishes.
        try {
            VGenLog.vlogger.info("handle Signal: name = " + signal.getName() + ", number = " + signal.getNumber());
            if (signal.getName().equals("TERM")) {
                VGenLog.vlogger.info("system is exsiting now");
                // System.exit runs shutdown hooks and ends the JVM with status -1, which Unix
                // shells report as 255.
                System.exit(-1);

            } else if (signal.getName().equals("INT")) { //ctl + C

                // wake up the thread waiting in signalWait
                notifyAll();
            } else if (signal.getName().equals("USR2")) {
                // Status 6 is held for 2 s and then replaced with 7; HUP and CONT follow the same
                // pattern with 8 and 9.
                setProcessingStatus((byte) 6);
                Thread.sleep(2000);
                setProcessingStatus((byte) 7);
            } else if (signal.getName().equals("HUP")) { //kill -HUP pid
                setProcessingStatus((byte) 8);
                Thread.sleep(2000);
                setProcessingStatus((byte) 7);

            } else if (signal.getName().equals("CONT")) { //kill -CONT pid
                setProcessingStatus((byte) 9);
                Thread.sleep(2000);
                setProcessingStatus((byte) 7);

            }
        } catch (Exception ex) {
            VGenLog.vlogger.error(ex);
        }

    }

    public void setRunningStatus(boolean Status) {
        Running = Status;
    }

    public boolean getRunningStatus() {
        return Running;
    }

    public boolean cleanUp() {
        System.out.println("Cleaning up!");
        return true; //indicates resources were freed
    }

    /**
     * Blocks the caller on this object's monitor until an INT signal's notifyAll, or a spurious
     * wakeup, releases it; an InterruptedException is logged and the method returns as if woken.
     */
    public synchronized void signalWait() {
        try {
            wait();
        } catch (Exception ex) {
            VGenLog.vlogger.error(ex.getMessage());
        }
    }

    /**
     * *
     * get the process id of one process running by process name
     * @param processname
     * @return
     */
    public static int getPID(String processname) {

        // Rejected before running ps, because an empty name would match the very first ps line.
        if (processname == null || processname.isEmpty()) {
            return -1;
        }

        String s = null;
        String output = "";
        try {
            String cmd = "ps -ef";
            Process p = Runtime.getRuntime().exec(cmd);


            BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));



            while ((s = stdInput.readLine()) != null) {

                // Substring match on the whole line, so the first line containing the name in any
                // column wins; "app" also matches a line for "myapp.jar".
                if (s.indexOf(processname) != -1) {
                    output = s;
                    break;
                }

            }
            // also closes the process's streams
            p.destroy();

            // Example: "root  4321  1  0 ? java -jar x.jar" splits on runs of spaces into
            // ["root","4321",...] and gives 4321. With no match, output is "", which splits to one
            // element and falls through to -1.
            String[] pidLine = output.split(" {1,}");


            if (pidLine.length > 1) {
                // second column of the ps line is the pid
                return Integer.parseInt(pidLine[1]);
            }

        } catch (Exception ex) {

            // A non-numeric second column throws NumberFormatException, which is logged here
            // before -1 is returned.
            VGenLog.vlogger.error(ex.getMessage());
        }
        return -1;
    }

    public static String checkCon(int port) {


        String s = null;
        String output = "";
        try {
            String cmd = "netstat -anp";
            Process p = Runtime.getRuntime().exec(cmd);


            BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));



            while ((s = stdInput.readLine()) != null) {

                // The port is matched as a plain substring, so port 80 also selects lines for 8080
                // or for a PID containing 80.
                if (s.indexOf(Integer.toString(port, 10)) != -1) {
                    output += s + "\n";
                }

            }
            p.destroy();

            // With no matching lines the result is "\n\n\n\n", while "" means netstat could not be
            // run.
            output = "\n\n" + output + "\n\n";
            return output;

        } catch (Exception ex) {

            VGenLog.vlogger.error(ex.getMessage());

        }
        return "";
    }

    /**
     * **
     * send a signal to a process by process name
     * @param signal
     * @param processName
     * @return
     */
    public static boolean sendSignal(int signal, String processName) {
        // Zero and negative signal numbers are rejected before any process lookup.
        if (signal <= 0) {
            return false;
        }

        try {

            int pid = getPID(processName);


            if (pid == -1) {
                return false;
            }

            // The signal goes to kill -s as a number, and waitFor blocks until kill exits; only
            // exit status 0 counts as sent.
            Process proc = Runtime.getRuntime().exec("kill -s " + signal + " " + pid);

            if (proc.waitFor() != 0) {
                return false;
            }


            return true;

        } catch (Exception ex) {
            VGenLog.vlogger.error(ex.getMessage());
        }

        return false;
    }

    @Override
    public void init() {
        try {
            // Both calls share one try, so if the pid lookup throws, scheduleAtFixedRate is
            // skipped as well.
            procId = getThisProcId();
            scheduleAtFixedRate(100);

        } catch (Exception ex) {
            VGenLog.vlogger.error(ex.getMessage());
        }
    }

    @Override
    public void process() {
        // Each call waits here for an INT signal's notifyAll and does no other work.
        signalWait();

    }

    public int getThisProcId() {
        // The name is parsed as the digits before '@', for example "4321@host" gives 4321; a name
        // without a numeric prefix throws NumberFormatException to the caller.
        String str = ManagementFactory.getRuntimeMXBean().getName();
        return Integer.parseInt(str.split("@")[0]);
    }

    public int getProcId() {
        return procId;
    }

    /**
     * A command line is built only for OS type 3. nohup and the trailing & let bash return at
     * once, so true means bash started, not that the module is running.
     */
    public static boolean startModule(String moduleName) {
        try {
            String exeFile = "";
            if (moduleName == null || moduleName.isEmpty()) {
                return false;
            }

            if (VUtil.getOSType() == 3) {
                exeFile = "nohup java -jar " + moduleName + " > /dev/null &";
            }

            if (VUtil.getOSType() == 1) {
                System.out.println("can not excute command");
                return false;
            }

            ProcessBuilder pb = new ProcessBuilder("bash", "-c", exeFile);
            pb.redirectErrorStream(true);
            pb.start();
            return true;

        } catch (Exception ex) {
            VGenLog.vlogger.error(ex.getMessage());
        }

        return false;

    }

    public static String startModule2(String moduleName) {


        String s = null;
        String output = "";
        try {
            // no shell runs the command, so it ends with no "&", which would reach the module
            String cmd = "nohup java -jar " + moduleName;
            // The command is split on whitespace without quoting, so a module path containing
            // spaces becomes several arguments.
            Process p = new ProcessBuilder(cmd.trim().split("\\s+")).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();


            // Only stderr is read, until the child closes it, and stdout is discarded. The text
            // is wrapped in blank lines, and "" means the command could not run.
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getErrorStream()));



            // readLine returns null only once the child closes stderr, normally when it exits, so
            // for a long-running module this loop blocks that long.
            while ((s = stdInput.readLine()) != null) {

                output += s + "\n";

            }

            output = "\n\n" + output + "\n\n";
            return output;

        } catch (Exception ex) {

            VGenLog.vlogger.error(ex.getMessage());

        }
        return "";
    }

    /**
     * Run command
     * @param command
     * @return
     */
    public static String exeCmd(String command) {


        String s = null;
        String output = "";
        try {

            // No shell is involved, so pipes, redirects and quotes in the command reach the
            // program as literal arguments.
            Process p = new ProcessBuilder(command.trim().split("\\s+")).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();


            // Same contract as startModule2: stderr only, stdout discarded, wrapped in blank
            // lines, "" on an exception.
            BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getErrorStream()));



            while ((s = stdInput.readLine()) != null) {

                output += s + "\n";

            }

            output = "\n\n" + output + "\n\n";
            return output;

        } catch (Exception ex) {

            VGenLog.vlogger.error(ex.getMessage());

        }
        return "";
    }

    /**
     * @param args the command line arguments
     */
    public static void main(String[] args) {
	 // If VCGW_HOME is unset, getenv returns null and the script path becomes
	 // "null/etc/vcgwstart".
	 String homeDirVCGW = System.getenv("VCGW_HOME");
	 System.out.println("current VCGW_HOME:"+homeDirVCGW);
        new VGenLog("config/VASClientsLog.cfg");
        // The logger config is loaded before VSignal, whose handler registration logs through
        // VGenLog.vlogger. Handlers are in place before exeCmd starts the script and blocks until
        // the script closes its stderr.
        new VSignal();

        VSignal.exeCmd(homeDirVCGW + "/etc/vcgwstart");

    }
}
