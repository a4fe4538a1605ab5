/*
 * Writes one line-feed byte to an optional DataOutputStream each time process runs. init calls
 * scheduleAtNanoRate(1), inherited from VProcThrd.
 */
package com.jalrolix.util;

import java.io.DataOutputStream;

public class VHidden extends VProcThrd {

    private boolean stop;
    public DataOutputStream dtOut=null;
    public void setDataOut(DataOutputStream dt)
    {
        try{
            dtOut=dt;

        }
        catch(Exception ex)
        {
            ex.printStackTrace();
        }

    }

    public void init()
    {
        try {
            scheduleAtNanoRate(1);

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    // writes a line feed to the output on each run
    public void process() {
        try {
            // Nothing is written until setDataOut supplies a stream.
            if(dtOut!=null){
                dtOut.write(0x0a);
            }
        } catch (Exception ie) {
            ie.printStackTrace();
        }
    }


}
