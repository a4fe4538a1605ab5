/*
 * Sends a SOAP processCharging request as a hand-built HTTP/1.0 POST over a plain socket and reads
 * the whole reply until the server closes the connection. openSocket connects with a 10-second
 * limit and returns null on failure, and writeToReadFromSocket writes the request in UTF-8 and
 * collects the reply. ChkVCGWIntf4 prints the reply. ChkVCGWIntf5 and ChkVCGWIntf6 scan it for the
 * first number of one to three digits between '>' and '<' and return it, with negative codes for
 * connection failures and -1 when no code is found or anything throws. The constructor and main
 * each send one fixed request.
 */
package com.jalrolix.util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Every member except the constructor is static, and constructing an instance sends a request as a
 * side effect.
 */
public class VSockChk {

	public VSockChk() {

		// System properties override the host and port; Integer.getInteger falls back to the
		// default when the property is missing or not an integer.
		String testServerName = System.getProperty("vas.sockchk.host", "10.58.46.154");
		int port = Integer.getInteger("vas.sockchk.port", 30011);

		try {
			Socket socket = openSocket(testServerName, port);
			
			// Unlike the ChkVCGWIntf methods, this header is fixed text, so Host and
			// Content-Length do not follow the envelope; changing any value below means
			// recomputing the length by hand.
			String soapheader= "POST /process/services/ProcessClients HTTP/1.0\r\n"+
			"Content-Type: text/xml; charset=utf-8\r\n"+
			"Accept: application/soap+xml, application/dime, multipart/related, text/*\r\n"+
			"User-Agent: Axis/1.4\r\n"+
			"Host: 10.58.46.154:30011\r\n"+
			"Cache-Control: no-cache\r\n"+
			"Pragma: no-cache\r\n"+
			"SOAPAction: \"\"\r\n"+
			"Content-Length: 717\r\n"+
			"\r\n";
			
			
			String soapenv="<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope"                             
			+" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
			+" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
			+" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
			+"<soapenv:Body>"
			+"<m:processCharging xmlns:m=\"http://10.58.46.154:30011\">"
			+"<msisdn xmlns=\"\">900000000</msisdn>"
			+"<charging xmlns=\"\">88888</charging>"
			+"<username xmlns=\"\">PIXSHARE</username>"  
			+"<password xmlns=\"\">PASSWORD_HERE</password>" 
			+"<reqTime xmlns=\"\">20110310104221</reqTime>" 
			+"<providerid xmlns=\"\">VIETTEL</providerid>" 
			+"<serviceId xmlns=\"\">PIXSHARE</serviceId>"  
			+"<cmd xmlns=\"\">REGISTER</cmd>" 
			+"<contents xmlns=\"\">REGISTER|SERVICE</contents>" 
			+"<requestId xmlns=\"\">1</requestId>" 
			+"</m:processCharging>"
			+"</soapenv:Body>"
			+"</soapenv:Envelope>";
			
			
			
			// The socket is closed by writeToReadFromSocket when it closes its reader, before the
			// explicit close below.
			String result = writeToReadFromSocket(socket, soapheader+soapenv);
			System.out.println(result);
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Writes in UTF-8, as the requests' Content-Type says, and reads in the platform default
	 * charset. Reading continues until the peer closes the stream, which an HTTP/1.0 server does
	 * after its response, so the call blocks until then or the socket's read timeout. Line endings
	 * come back as \n. Closing the reader also closes the socket. An IOException closes the
	 * socket, is printed and rethrown.
	 */
	private static String writeToReadFromSocket(Socket socket, String writeTo)
			throws Exception {
		try {
			BufferedWriter bufferedWriter = new BufferedWriter(
					new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8));
			bufferedWriter.write(writeTo);
			// flush sends the whole request before reading starts; otherwise part of it could stay
			// buffered while the read waits for a reply.
			bufferedWriter.flush();

			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(socket.getInputStream()));

			String str = null;
			StringBuilder sb = new StringBuilder();
			while ((str = bufferedReader.readLine()) != null) {
				sb.append(str + "\n");
			}
			bufferedReader.close();
			return sb.toString();
		} catch (IOException e) {
			socket.close();
			e.printStackTrace();
			throw e;
		}
	}

	/**
	 * Connect waits at most 10 s. Failures are logged at info, not thrown, and null comes back.
	 */
	private static Socket openSocket(String server, int port) {

		Socket socket = null;
		   try {

		        // Name lookup happens inside the try, so an unknown host ends in the catch like a
		        // refused or timed-out connect. A port outside 0–65535 makes InetSocketAddress
		        // throw IllegalArgumentException, which is caught the same way.
		        InetAddress inetAddress = InetAddress.getByName(server);
		        SocketAddress socketAddress = new InetSocketAddress(inetAddress, port);

		        //create a socket
		        socket = new Socket();

		        //this method will block no more than timeout ms.
		        int timeoutInMs = 10*1000;   //10 seconds
		        socket.connect(socketAddress, timeoutInMs);
		    } 
		        catch (Exception ste) {
		    	VGenLog.vlogger.info(ste);
		    	// Setting null after a failed connect means callers get either a connected socket
		    	// or null, never an unconnected one.
		    	socket = null;
		    }
		return socket;
	}
	/**
	 * *
	 * send message to check VCGW 
	 * 
	 * @param 
	 * vcgwHost:vcgw host
	 * vcgwPort:vcgw port
	 * msisdn:sub msisdn    
	 * amount:charge amount
	 * username:service thread name
	 * pass:service password
	 *  reqtime:request time
	 * provider:provider
	 * service:service
	 * cmd:registration/cancel commnd
	 * contents:content message
	 * 
	 * @return -1; the response is only printed
	 * 
	 */
	
	 public static int ChkVCGWIntf4(String vcgwHost, int vcgwPort, String msisdn,String amount,String username,String pass,String reqtime,String provider,String service,String cmd,String contents, int timeout) {

		int errorcode = -1;
		try {
			Socket socket = openSocket(vcgwHost,vcgwPort);
			// timeout is the read timeout in milliseconds; 0 lets the read wait indefinitely for
			// the server to close.
			socket.setSoTimeout(timeout);
			
			// Field values are inserted as given. The envelope is built before the header because
			// the header's Content-Length is computed from it.
			String soapenv="<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope"                             
			+" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
			+" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
			+" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
			+"<soapenv:Body>"
			+"<m:processCharging xmlns:m=\"http://"+vcgwHost+":"+vcgwPort+"\">"
			+"<msisdn xmlns=\"\">"+msisdn+"</msisdn>"
			+"<charging xmlns=\"\">"+amount+"</charging>"
			+"<username xmlns=\"\">"+username+"</username>"  
			+"<password xmlns=\"\">"+pass+"</password>" 
			+"<reqTime xmlns=\"\">"+reqtime+"</reqTime>" 
			+"<providerid xmlns=\"\">"+provider+"</providerid>" 
			+"<serviceId xmlns=\"\">"+service+"</serviceId>"  
			+"<cmd xmlns=\"\">"+cmd+"</cmd>" 
			+"<contents xmlns=\"\">"+contents+"</contents>" 
			+"<requestId xmlns=\"\">1</requestId>" 
			+"</m:processCharging>"
			+"</soapenv:Body>"
			+"</soapenv:Envelope>";
			
			// Content-Length counts UTF-8 bytes to match the UTF-8 writer: an envelope of 700
			// ASCII characters gives 700, but one "é" in contents adds 2 bytes for 1 character, so
			// a character count would come out short.
			String soapheader= "POST /process/services/ProcessClients HTTP/1.0\r\n"+
			"Content-Type: text/xml; charset=utf-8\r\n"+
			"Accept: application/soap+xml, application/dime, multipart/related, text/*\r\n"+
			"User-Agent: Axis/1.4\r\n"+
			"Host: "+vcgwHost+":"+vcgwPort +"\r\n"+
			"Cache-Control: no-cache\r\n"+
			"Pragma: no-cache\r\n"+
			"SOAPAction: \"\"\r\n"+
			"Content-Length: "+soapenv.getBytes(StandardCharsets.UTF_8).length+"\r\n"+
			"\r\n";
			
			
			
			String result = writeToReadFromSocket(socket, soapheader+soapenv);
			System.out.println(result);
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return errorcode;
	}
	 
	 /**
		 * *
		 * send message to check VCGW 
		 * 
		 * @param 
		 * vcgwHost:vcgw host
		 * vcgwPort:vcgw port
		 * msisdn:sub msisdn    
		 * amount:charge amount
		 * username:service thread name
		 * pass:service password
		 *  reqtime:request time
		 * provider:provider
		 * service:service
		 * cmd:registration/cancel commnd
		 * contents:content message
		 * 
		 * @return the result code for telco file process
		 * 
		 */
		
		 public static int ChkVCGWIntf5(String vcgwHost, String vcgwPort, String msisdn,String amount,String username,String pass,String reqtime,String provider,String service,String cmd,String contents, int timeout) {

			int errorcode = -1;
			try {
				// A non-numeric port throws NumberFormatException, which the catch turns into -1;
				// a numeric port out of range makes openSocket return null and leads to -2.
				Socket socket = openSocket(vcgwHost, Integer.parseInt(vcgwPort));
				
				if(socket==null){
	            	VGenLog.vlogger.info("can not open connection to the server");
	            	// Returning here skips the closing "received" log line, so a -2 shows only
	            	// this message.
	            	return -2;
	            }
				// A read that passes this limit throws SocketTimeoutException inside
				// writeToReadFromSocket, which closes the socket and rethrows, so the result stays
				// -1.
				socket.setSoTimeout(timeout);
				VGenLog.vlogger.info("----------->>>>sending message:msisdn:" +
						msisdn+";amount:"+amount+";service:"+service +
						";cmd:"+cmd+";content:"+contents+";timeout:"+timeout+";socket:"+socket);
				
				String soapenv="<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope"                             
				+" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
				+" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
				+" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
				+"<soapenv:Body>"
				+"<m:processCharging xmlns:m=\"http://"+vcgwHost+":"+vcgwPort+"\">"
				+"<msisdn xmlns=\"\">"+msisdn+"</msisdn>"
				+"<charging xmlns=\"\">"+amount+"</charging>"
				+"<username xmlns=\"\">"+username+"</username>"  
				+"<password xmlns=\"\">"+pass+"</password>" 
				+"<reqTime xmlns=\"\">"+reqtime+"</reqTime>" 
				+"<providerid xmlns=\"\">"+provider+"</providerid>" 
				+"<serviceId xmlns=\"\">"+service+"</serviceId>"  
				+"<cmd xmlns=\"\">"+cmd+"</cmd>" 
				+"<contents xmlns=\"\">"+contents+"</contents>" 
				+"<requestId xmlns=\"\">1</requestId>" 
				+"</m:processCharging>"
				+"</soapenv:Body>"
				+"</soapenv:Envelope>";
				
				String soapheader= "POST /process/services/ProcessClients HTTP/1.0\r\n"+
				"Content-Type: text/xml; charset=utf-8\r\n"+
				"Accept: application/soap+xml, application/dime, multipart/related, text/*\r\n"+
				"User-Agent: Axis/1.4\r\n"+
				"Host: "+vcgwHost+":"+vcgwPort +"\r\n"+
				"Cache-Control: no-cache\r\n"+
				"Pragma: no-cache\r\n"+
				"SOAPAction: \"\"\r\n"+
				"Content-Length: "+soapenv.getBytes(StandardCharsets.UTF_8).length+"\r\n"+
				"\r\n";
				
				
				
				String result = writeToReadFromSocket(socket, soapheader+soapenv);
				
				//pattern  ">xxx<"
				String regex=">[0-9]{1,3}<";
				// The first match anywhere in the reply, headers included, is taken. For example,
				// "<code>12</code>" yields 12, ">1234<" is skipped because it has four digits, and
				// no match leaves -1.
				Pattern pattern = Pattern.compile(regex); 
		        Matcher matcher = pattern.matcher(result);
		        if (matcher.find()) {
		        	String rstcode=result.substring(matcher.start(), matcher.end());
		        	// Once '>' and '<' are stripped, only 1–3 digits remain, so parseInt cannot
		        	// overflow and the code is 0–999.
		        	rstcode=rstcode.replaceAll(">", "");
		        	rstcode=rstcode.replaceAll("<", "");
		        	errorcode=Integer.parseInt(rstcode);
		            
		        }
				
				// By now the reader close has already closed the socket, and closing it again has
				// no effect.
				socket.close();
				
			} catch (Exception e) {
				// Read timeouts, parse errors and I/O failures all land here and leave errorcode
				// as it stood, normally -1; the log line below still runs.
				VGenLog.vlogger.info(e);
			}
			VGenLog.vlogger.info("<<<-----------received reponses:msisdn:" +
					msisdn+";errorcode:"+errorcode);
			
			return errorcode;
		}
		 
		 
		 
		 /**
			 * *
			 * send message to check VCGW 
			 * 
			 * @param 
			 * vcgwHost:vcgw host  1
			 * vcgwPort:vcgw port  1
			 * standbyhost: vcgw standby host
			 * standbyport: vcgw standby port
			 * msisdn:sub msisdn    
			 * amount:charge amount
			 * username:service thread name
			 * pass:service password
			 *  reqtime:request time
			 * provider:provider
			 * service:service
			 * cmd:registration/cancel commnd
			 * contents:content message
			 * 
			 * @return the result code for telco file process
			 * 
			 */
			
			 public static int ChkVCGWIntf6(String vcgwHost, String vcgwPort, String standbyHost,String standbyPort, String msisdn,String amount,String username,String pass,String reqtime,String provider,String service,String cmd,String contents, int timeout) {

				int errorcode = -1;
				try {
					// The primary is tried first, and the standby only when openSocket returns
					// null; -3 means neither connected, and that return skips the closing log
					// line.
					Socket socket = openSocket(vcgwHost, Integer.parseInt(vcgwPort));
					
					if(socket==null){
						socket = openSocket(standbyHost, Integer.parseInt(standbyPort));
						if(socket==null)
		            	return -3;
		            }
					// The timeout and everything below apply to whichever of the two connections
					// succeeded.
					socket.setSoTimeout(timeout);
					VGenLog.vlogger.info("----------->>>>sending message:msisdn:" +
							msisdn+";amount:"+amount+";service:"+service +
							";cmd:"+cmd+";content:"+contents+";timeout:"+timeout+";socket:"+socket);
					
					String soapenv="<?xml version=\"1.0\" encoding=\"UTF-8\"?><soapenv:Envelope"                             
					+" xmlns:soapenv=\"http://schemas.xmlsoap.org/soap/envelope/\""
					+" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\""
					+" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\">"
					+"<soapenv:Body>"
					+"<m:processCharging xmlns:m=\"http://"+vcgwHost+":"+vcgwPort+"\">"
					+"<msisdn xmlns=\"\">"+msisdn+"</msisdn>"
					+"<charging xmlns=\"\">"+amount+"</charging>"
					+"<username xmlns=\"\">"+username+"</username>"  
					+"<password xmlns=\"\">"+pass+"</password>" 
					+"<reqTime xmlns=\"\">"+reqtime+"</reqTime>" 
					+"<providerid xmlns=\"\">"+provider+"</providerid>" 
					+"<serviceId xmlns=\"\">"+service+"</serviceId>"  
					+"<cmd xmlns=\"\">"+cmd+"</cmd>" 
					+"<contents xmlns=\"\">"+contents+"</contents>" 
					+"<requestId xmlns=\"\">1</requestId>" 
					+"</m:processCharging>"
					+"</soapenv:Body>"
					+"</soapenv:Envelope>";
					
					String soapheader= "POST /process/services/ProcessClients HTTP/1.0\r\n"+
					"Content-Type: text/xml; charset=utf-8\r\n"+
					"Accept: application/soap+xml, application/dime, multipart/related, text/*\r\n"+
					"User-Agent: Axis/1.4\r\n"+
					"Host: "+vcgwHost+":"+vcgwPort +"\r\n"+
					"Cache-Control: no-cache\r\n"+
					"Pragma: no-cache\r\n"+
					"SOAPAction: \"\"\r\n"+
					"Content-Length: "+soapenv.getBytes(StandardCharsets.UTF_8).length+"\r\n"+
					"\r\n";
					
					
					
					String result = writeToReadFromSocket(socket, soapheader+soapenv);
					//pattern  ">xxx<"
					String regex=">[0-9]{1,3}<";
					Pattern pattern = Pattern.compile(regex); 
			        Matcher matcher = pattern.matcher(result);
			        // Same code extraction as ChkVCGWIntf5: the first ">digits<" with 1–3 digits,
			        // or -1 when there is none.
			        if (matcher.find()) {
			        	String rstcode=result.substring(matcher.start(), matcher.end());
			        	rstcode=rstcode.replaceAll(">", "");
			        	rstcode=rstcode.replaceAll("<", "");
			        	errorcode=Integer.parseInt(rstcode);
			            
			        }
					
					socket.close();
					
				} catch (Exception e) {
					VGenLog.vlogger.info(e);
				}
				VGenLog.vlogger.info("<<<-----------received reponses:msisdn:" +
						msisdn+";errorcode:"+errorcode);
				
				return errorcode;
			}
			 
			 
	

	/**
	 * Loads the logger config, then sends one request through ChkVCGWIntf5 with a 10,000 ms read
	 * timeout and prints the returned code. Host and port come from system properties when those
	 * are set.
	 */
	public static void main(String[] args) {
		new VGenLog("config/VASClientsLog.cfg");
		System.out.println(VSockChk.ChkVCGWIntf5(System.getProperty("vas.vcgw.host", "10.58.46.15"),System.getProperty("vas.vcgw.port", "3001"),
				"900000000","88888","PIXSHARE",
				"PASSWORD_HERE","20110310104221","VIETTEL",
				"PIXSHARE","REGISTER","REGISTER|SERVICE",10000));

	}
}
