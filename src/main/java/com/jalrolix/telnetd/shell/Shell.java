package com.jalrolix.telnetd.shell;

import com.jalrolix.telnetd.net.Connection;
import com.jalrolix.telnetd.net.ConnectionListener;

public interface Shell extends ConnectionListener
{

    /**
     * Entry point for a shell session; it receives the connection it will read from and write to.
     */
    public void run(Connection p_Connection);

}
