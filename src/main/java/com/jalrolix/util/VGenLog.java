/*
 * Sets up log4j from a properties file and exposes the root logger through the static vlogger
 * field. Either constructor must run before vlogger is used, since it is null until then. Every
 * constructor call overwrites the static state for the whole process.
 */
package com.jalrolix.util;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

public class VGenLog {
    private static int numInsts=0;
    private static String[] strNameInsts=null;
    private static String logDir="";
    public static Logger vlogger=null;
    private static String cfgPropFile="";
    /**
     * Stores the instance count, names, directory and property file in static fields that all
     * instances share.
     */
    public VGenLog(int nInsts, String[] instsNames, String logdir, String propfl)
    {
        numInsts=nInsts;
        strNameInsts=instsNames;
        logDir=logdir;
        cfgPropFile = propfl;
        vlogger = Logger.getRootLogger();
        PropertyConfigurator.configure(cfgPropFile);
    }
    public VGenLog(String propertyfile)
    {
        vlogger = Logger.getRootLogger();
        PropertyConfigurator.configure(propertyfile);
    }
    public static Logger getThisInst()
    {
        // Frame 1 is the method that called getThisInst. Its simple class name names the logger,
        // e.g. "com.jalrolix.util.VDate" gives "VDate".
        StackTraceElement ste = new Throwable().getStackTrace()[1];
        String clsName=ste.getClassName();
        //get last part
        clsName=clsName.substring(clsName.lastIndexOf(".")+1,clsName.length());
        if(clsName.isEmpty()) return null;
        return Logger.getLogger(clsName);
    }
    /**
     * Returns the log4j logger for that name, creating it on first request.
     */
    public static Logger getInst(String instName)
    {
        return Logger.getLogger(instName);
    }
}
