/*
 * A client built on VAppCli whose initHandle connects to a host and port taken from system
 * properties, prints the current mode and then calls start. The overridden system hooks only print
 * a line each. main does not use the client at all: it exercises VUtil.dumpHashTblInfo on a
 * Hashtable before and after overwriting its two keys.
 */
package com.jalrolix.vtest;

import com.jalrolix.mng.VAppCli;
import com.jalrolix.util.VUtil;
import com.jalrolix.vim.VSysMdlsStaReq;
import com.jalrolix.vim.VSysStatReq;

import java.util.Hashtable;

public class TestHandleSysMsg extends VAppCli{
	/**
	 * Read once at class load; a -D system property replaces the default, and port stays a string
	 * until initHandle parses it.
	 */
	public static final String host = System.getProperty("vas.appcli.host", "192.168.159.111");
	public static final String port = System.getProperty("vas.appcli.port", "20001");
	public void initHandle(){
		System.out.println("connect to server:"+ host + ":" +port );
		// Integer.parseInt throws NumberFormatException for a non-numeric port property; a false
		// result from init only prints a message and execution continues.
		if (init(host, Integer.parseInt(port), "vcgwintf", "vcgwintf", "vcgwintf" ) )
			System.out.println("connected to server:"+ host + ":" +port );
		else
			System.out.println("can not connect to server:"+ host + ":" +port );
		System.out.println("current mode:" + getSystemMode() );
		// start() runs whether or not init succeeded.
		start();
	}
	
	/**
	 * Each of these overrides only prints a fixed line and touches no state or argument.
	 */
	protected void sysReloadCfg(){
		System.out.println("processing reload configuration here" );	
	}
	
	protected void sysStop(){
		System.out.println("processing stop here" );	
	}
	
	protected void sysActive(){
		System.out.println("processing active here" );	
	}
	
	protected void sysStandby(){
		System.out.println("processing standby here" );	
	}
	
	protected void sysStat(VSysStatReq sta){
		System.out.println("processing VSysStatReq here" );	
	}
	
	protected void sysStatMdl(VSysMdlsStaReq sta){
		System.out.println("processing VSysMdlsStaReq here" );	
	}
	
	protected void hrbtMsg(){
		System.out.println("processing hrbtMsg here" );	
	}
	
	/**
	 * No TestHandleSysMsg is created here, so no connection is opened.
	 */
	public static void main(String[] args){
		Hashtable testHash = new Hashtable();
		
		testHash.put("900000001ALL", "TESTUSER1" );
		testHash.put("900000002ALL", "TESTUSER2" );
		
		System.out.println("hashtable:" + VUtil.dumpHashTblInfo(testHash) );
		
		// overwrite the same keys to check the dump reflects the new values
		testHash.put("900000001ALL", "TESTUSER111" );
		testHash.put("900000002ALL", "TESTUSER222" );
		System.out.println("hashtable:" + VUtil.dumpHashTblInfo(testHash) );
	}
}
