/*
 * Configures log4j from a fixed properties file through VGenLog and logs one debug message.
 */
package com.jalrolix.util;

public class UnitTests {

    public static void main(String[] args) {
        new VGenLog("config/VASClientsLog.cfg");
        VGenLog.vlogger.debug("check vcgw bussiness");

    }
}
