/*
 * Runs a one-shot telnet session that clears the screen, prints the client's address, locale and
 * negotiated terminal settings, and seeds the connection environment. It then asks the connection
 * to switch to the shell registered as "simple2". The connection and terminal fields are set in
 * run and shared with the four listener callbacks, which print an event marker on the same
 * terminal.
 */
package com.jalrolix.telnetd.shell;

import net.wimpi.telnetd.io.BasicTerminalIO;
import net.wimpi.telnetd.net.Connection;
import net.wimpi.telnetd.net.ConnectionData;
import net.wimpi.telnetd.net.ConnectionEvent;

public class SimpleShell implements Shell
{

    private Connection m_Connection;
    private BasicTerminalIO m_IO;

    public void run(Connection con)
    {
        try
        {
            // The listener callbacks read these two fields, so they are assigned before the
            // listener is registered.
            m_Connection = con;
            m_IO = m_Connection.getTerminalIO();
            m_Connection.addConnectionListener(this);

            m_IO.eraseScreen();
            m_IO.homeCursor();

            ConnectionData cd = m_Connection.getConnectionData();
            m_IO.write("Connected from: " + cd.getHostName() + "[" + cd.getHostAddress() + ":" + cd.getPort() + "]" + "\r\n");
            m_IO.write("Guessed Locale: " + cd.getLocale() + "\r\n");
            m_IO.write("\r\n");
            m_IO.write("Negotiated Terminal Type: " + cd.getNegotiatedTerminalType() + "\r\n");
            m_IO.write("Negotiated Columns: " + cd.getTerminalColumns() + "\r\n");
            m_IO.write("Negotiated Rows: " + cd.getTerminalRows() + "\r\n");
            // Adds four fixed pairs to the connection's environment map before asking for the
            // shell switch.
            cd.getEnvironment().put("key1", "value1");
            cd.getEnvironment().put("key2", "value2");
            cd.getEnvironment().put("key3", "value3");
            cd.getEnvironment().put("key4", "value4");
            // On success, this shell unregisters itself so later connection events are not sent to
            // it once the next shell takes over.
            if (m_Connection.setNextShell("simple2"))
            {
                m_Connection.removeConnectionListener(this);

                m_IO.write("Switching to Simple2Shell\r\n");
            }
            else
            {
                m_IO.write("Could not set shell to switch to.");
            }

            // Sends any buffered output on both paths.
            m_IO.flush();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Writes and flushes the marker before closing, so the client can still receive it.
     */
    public void connectionTimedOut(ConnectionEvent ce)
    {
        try
        {
            m_IO.write("CONNECTION_TIMEDOUT");
            m_IO.flush();
            m_Connection.close();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void connectionIdle(ConnectionEvent ce)
    {
        try
        {
            m_IO.write("CONNECTION_IDLE");
            m_IO.flush();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void connectionLogoutRequest(ConnectionEvent ce)
    {
        try
        {
            m_IO.write("CONNECTION_LOGOUTREQUEST");
            m_IO.flush();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    public void connectionSentBreak(ConnectionEvent ce)
    {
        try
        {
            m_IO.write("CONNECTION_BREAK");
            m_IO.flush();
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
    }

    /**
     * Factory that builds a new shell for each call.
     */
    public static Shell createShell()
    {
        return new SimpleShell();
    }

}
