/*
 * Combines the telnetd shell and connection-listener contracts, so one object runs a session and
 * also handles its connection events.
 */
package com.jalrolix.telnetd.shell;

import net.wimpi.telnetd.net.Connection;
import net.wimpi.telnetd.net.ConnectionListener;

public interface Shell extends ConnectionListener, net.wimpi.telnetd.shell.Shell
{

    public void run(Connection p_Connection);

}
