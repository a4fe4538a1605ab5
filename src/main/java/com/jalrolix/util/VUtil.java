/*
 * Static helpers for an operations program: running shell commands, HTTP GET calls, an Oracle
 * connectivity probe, email, SMS over SMPP, UDP alarms, and a family of SOAP probes that post a
 * processCharging, getMSISDN or update_device_config request to a host and port and turn the reply
 * into an integer code. Each SAAJ-based probe builds its message with the Axis MessageFactoryImpl,
 * drops the header, adds child elements in a fixed order, calls the endpoint and reads the first
 * return or code element of the reply. updateMDMDeviceCfg2 does the same kind of exchange by hand
 * over a blocking socket. The class keeps no mutable state of its own, and most methods catch
 * their own exceptions and report failure through a sentinel such as -1, null, an empty string or
 * false, so callers must check the returned value.
 */
package com.jalrolix.util;

import com.jalrolix.mng.VUDPPeer;
import org.smpp.Data;
import org.smpp.Session;
import org.smpp.TCPIPConnection;
import org.smpp.pdu.BindRequest;
import org.smpp.pdu.BindResponse;
import org.smpp.pdu.BindTransciever;
import org.smpp.pdu.SubmitSM;
import com.jalrolix.vim.VAlarmReq;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLConnection;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.channels.Channels;
import java.nio.channels.ReadableByteChannel;
import java.nio.channels.SocketChannel;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.soap.MessageFactory;
import javax.xml.soap.Name;
import javax.xml.soap.Node;
import javax.xml.soap.SOAPBody;
import javax.xml.soap.SOAPBodyElement;
import javax.xml.soap.SOAPConnection;
import javax.xml.soap.SOAPConnectionFactory;
import javax.xml.soap.SOAPEnvelope;
import javax.xml.soap.SOAPFactory;
import javax.xml.soap.SOAPHeader;
import javax.xml.soap.SOAPMessage;
import javax.xml.soap.SOAPPart;

import oracle.jdbc.pool.OracleDataSource;

import org.apache.axis.Message;
import org.apache.axis.MessageContext;
import org.apache.axis.client.AxisClient;
import org.apache.axis.soap.MessageFactoryImpl;
import org.apache.axis.soap.SOAPConnectionImpl;
import org.w3c.dom.Element;

/**
 * Holds only static methods and one string constant, so nothing needs constructing before use.
 * Failures are reported through return values rather than exceptions: the SOAP and HTTP probes
 * give -1, the boolean senders give false, and the string helpers give null or an empty string,
 * while the exception itself is printed or logged.
 */
public class VUtil {

    public static final String copyright =
            "Copyright (c) 1996-2001 Example Corporation - VAS Center\n" + "This product includes software developed by Example by whom copyright\n" +
                    "and know-how are retained, all rights reserved.\n";

    /**
     * Maps the os.name system property to a code by substring test: 1 when it contains Windows, 3
     * when it contains Linux, 0 otherwise. The test is case-sensitive, so a value such as linux in
     * lower case gives 0. A missing property makes indexOf throw on null, and the catch also
     * returns 0.
     */
    public static byte getOSType() {
        try {
            String str = System.getProperty("os.name");
            if (str.indexOf("Windows") != -1)//Windows Operating System
                return 1;
            else if (str.indexOf("Linux") != -1)//Linux Operating System
                return 3;
            else //Unknow Operating System
                return 0;
        } catch (Exception ex) {
            ex.printStackTrace();
            return 0;
        }
    }

    /**
     * Starts cmd with Runtime.exec, which splits the string on whitespace and runs no shell, so
     * pipes and redirections reach the program as literal arguments. Only standard output is read,
     * and only lines containing filter are kept, each followed by a newline; the whole is then
     * wrapped in two leading and two trailing newlines. Example: output lines eth0 up, lo up, eth1
     * down with filter up give \n\neth0 up\nlo up\n\n\n.
     */
    public static String runCmd(String cmd, String filter) {
        String s = null;
        String output = "";
        Process p = null;
        BufferedReader stdInput = null;

        try {
            p = Runtime.getRuntime().exec(cmd);
            VGenLog.vlogger.info("executing cmd:" + cmd);

            stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // A null or empty filter returns an empty string before any output is read; the
            // finally block still runs and destroys the process that was just started.
            if (filter == null || filter.isEmpty())
                return "";
            while ((s = stdInput.readLine()) != null) {
                if (s.indexOf(filter) != -1)
                    output = output + (s + "\n");
            }
            // The wrapping happens only after the whole stream has been read; if readLine throws
            // midway, the lines collected so far are returned without the surrounding newlines.
            output = "\n\n" + output + "\n\n";
            stdInput.close();
        } catch (Exception ex) {
            ex.printStackTrace();
            VGenLog.vlogger.error(ex.getMessage());
        } finally {
            if (p != null)
                p.destroy();
        }
        return output;
    }


    /**
     * Runs cmd through bash -c, so shell syntax such as pipes, semicolons and redirections works,
     * and returns standard output followed by standard error. Each line is prefixed with a
     * newline, so the result starts with one: echo a; echo b >&2 gives \na\nb. The host needs a
     * bash executable on its path; if start fails, the error is only logged and the result is
     * empty.
     */
    public static String runCmd(String cmd) {
        String output = "";
        Process p = null;
        InputStream inpStr = null;
        InputStream errStr = null;
        try {
            p = new ProcessBuilder("bash", "-c", cmd).start();
            inpStr = p.getInputStream();

            String inputLine;
            BufferedReader in = new BufferedReader(new InputStreamReader(inpStr));

            // Standard output is drained to end of file before standard error is opened, so stderr
            // lines always follow all stdout lines in the result instead of keeping the order in
            // which the command wrote them.
            while ((inputLine = in.readLine()) != null)
                output += ("\n" + inputLine);
            in.close();
            errStr = p.getErrorStream();
            String erroLine;
            BufferedReader error = new BufferedReader(new InputStreamReader(errStr));
            while ((erroLine = error.readLine()) != null)
                output += ("\n" + erroLine);
            // waitFor runs after both streams have reached end of file; once it returns the
            // process has exited, and destroy in the finally block has nothing left to stop.
            p.waitFor();
            error.close();
        } catch (Exception ex) {
            VGenLog.vlogger.error(ex);
        } finally {
            if (p != null)
                p.destroy();
            // The raw streams are closed here as well because an exception can skip the reader
            // close calls above; any failure while closing is ignored.
            try {
                if (inpStr != null)
                    inpStr.close();
            } catch (Exception ex) {
            }
            try {
                if (errStr != null)
                    errStr.close();
            } catch (Exception ex) {
            }
        }

        return output;
    }


    /**
     * Produces the same format as the shell-based runCmd, each line prefixed by a newline with
     * stdout before stderr, but starts cmd with Runtime.exec, so no shell interprets it and its
     * whitespace-separated words become the arguments. It does not wait for the process to exit;
     * the finally block destroys it as soon as both streams have been read.
     */
    public static String runCmd2(String cmd) {
        String s = null;
        String output = "";
        Process p = null;

        try {
            System.out.println("executing cmd:" + cmd);
            Runtime r = Runtime.getRuntime();
            p = r.exec(cmd);
            String inputLine;
            BufferedReader in = new BufferedReader(new InputStreamReader(p.getInputStream()));
            while ((inputLine = in.readLine()) != null)
                output += ("\n" + inputLine);
            in.close();
            String erroLine;
            BufferedReader error = new BufferedReader(new InputStreamReader(p.getErrorStream()));
            while ((erroLine = error.readLine()) != null)
                output += ("\n" + erroLine);
            error.close();
        } catch (Exception ex) {
            VGenLog.vlogger.error(ex.getMessage());
        } finally {
            if (p != null)
                p.destroy();

        }

        return output;
    }

    /**
     * Sleeps the calling thread for the given number of milliseconds. An interrupt ends the sleep
     * early and is only printed, so the caller sees a normal return either way; a negative value
     * makes Thread.sleep throw IllegalArgumentException, which is printed the same way.
     */
    public static void vsleep(long milisecond) {
        try {
            Thread.sleep(milisecond);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String sendGetRequest(String endpoint, String requestParameters) {
        String result = null;
        if (endpoint.startsWith("http://") || endpoint.startsWith("https://")) {
            try {
                //Send a GET request to the servlet
                String urlStr = endpoint;
                // requestParameters are appended after a ? exactly as given, so they must already
                // be URL-encoded and joined with &; a null or empty value requests the endpoint
                // alone.
                if (requestParameters != null && requestParameters.length() > 0) {
                    urlStr += "?" + requestParameters;
                }
                URL url = new URL(urlStr);

                URLConnection conn = url.openConnection();
                //Get the response
                BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
                StringBuffer sb = new StringBuffer();
                String line;
                // readLine drops line terminators and the lines are appended with no separator, so
                // a body of 0 plus a newline becomes 0, and a two-line body a and b becomes ab.
                while ((line = rd.readLine()) != null) {
                    sb.append(line);
                }
                rd.close();
                result = sb.toString();
            } catch (Exception e) {
                // On failure result stays null even when part of the body was already read,
                // because it is only assigned after the read loop completes.
                e.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Returns true only when the GET body, with line breaks already removed by sendGetRequest, is
     * exactly 0; any other text, including 00 or 0 with a space, gives false. A null body from a
     * failed or non-http request makes compareTo throw NullPointerException, and the catch turns
     * that into false as well.
     */
    public static boolean sendHTTPsGetRequest(String endpoint, String requestParameters) {
        try {
            new VLoadHttps();
            String result = sendGetRequest(endpoint, requestParameters);
            if (result.compareTo("0") != 0)
                return false;
            else
                return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Probes an Oracle database: opens a connection from the JDBC URL in connString (the form
     * getConnString builds), runs select 1 from dual, and returns 1 on success or -1 on any
     * failure. The login timeout limits only the connection attempt; no timeout is set on the
     * query itself.
     */
    public static int checkDBConn(String connString) {
        int result = -1;
        try {
            Connection oraCon = null;
            Statement stmt = null;
            try {
                OracleDataSource ods = new OracleDataSource();
                ods.setURL(connString);
                // in seconds
                ods.setLoginTimeout(10);
                oraCon = ods.getConnection();
                stmt = oraCon.createStatement();
                // Only whether the query executes matters; the returned result set is never read.
                stmt.executeQuery("select 1 from dual");
                oraCon.close();
                stmt.close();
                ods.close();
                result = 1;
            } catch (SQLException ex) {
                VGenLog.vlogger.error(ex);
            }
            // On the success path the connection and statement were already closed above; JDBC
            // defines close on an already closed connection or statement as having no effect, so
            // the second close is harmless.
            if (oraCon != null)
                oraCon.close();
            if (stmt != null)
                stmt.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return result;
    }

    /**
     * Sends one email through VEmail, using the SMTP host from the vas.smtp.host system property
     * or a built-in default when it is unset. The caller's from value is passed to setFrom
     * together with a fixed sender address. Returns true when sendMsg returns without throwing,
     * and false after printing and logging any exception.
     */
    public static boolean sendEmail(String from, String to, String subject, String body) {
        try {
            String host = System.getProperty("vas.smtp.host", "203.0.113.26");

            VGenLog.vlogger.info("Send an email message:" + "emailHost:" + host);
            VEmail ed = new VEmail();
            ed.setFrom("vas@mail.example", from);
            ed.setTo(to);
            ed.setSubject(subject);
            ed.setBody(body);
            ed.setSMTPHost(host, "SMTP_USER", "SMTP_PASSWORD");
            ed.sendMsg();
            VGenLog.vlogger.info("Send an email message completed");
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            VGenLog.vlogger.error(ex.getMessage());
            return false;
        }
    }

    /**
     * Sends the same text to each comma-separated number in toMSISDNs over one SMPP 3.4
     * transceiver session: bind, one submit per number, then unbind. Returns false when the bind
     * gets no response or a status other than ESME_ROK, and after logging any exception. The
     * submit responses are not inspected, so true means the bind succeeded and every submit call
     * returned without throwing.
     */
    public static boolean sendSMS(String smscHost, int smscPort, String user, String pass, String toMSISDNs, String smsMessage) {
        try {
            VGenLog.vlogger.info("Send an sms message:" + "smscHost:" + smscHost + ";smscPort:" + smscPort);
            // split keeps empty entries between commas but drops trailing ones: 1,2 gives two
            // numbers, 1,,2 gives three with an empty middle one, 1,2, gives two, and an empty
            // string gives one empty number.
            String[] listMsisdn = toMSISDNs.split(",");
            TCPIPConnection connection = new TCPIPConnection(smscHost, smscPort);
            // 20 * 1000L gives a receive timeout of 20000 ms on the connection.
            connection.setReceiveTimeout(20 * 1000L);
            Session session = new Session(connection);
            BindRequest request = new BindTransciever();

            request.setSystemId(user);
            request.setPassword(pass);
            // The same fixed value is used as the bind address range here and as the source
            // address of every message below.
            request.setAddressRange("9002");
            request.setInterfaceVersion(Data.SMPP_V34);

            BindResponse response = session.bind(request);
            if (response == null)
                return false;
            // A rejected bind returns false at once, before any message is submitted.
            if (response.getCommandStatus() != Data.ESME_ROK)
                return false;

            for (int i = 0; i < listMsisdn.length; i++) {
                SubmitSM smsReq = new SubmitSM();
                smsReq.setSourceAddr("9002");
                String msisdn = listMsisdn[i];
                smsReq.setDestAddr(msisdn);
                smsReq.setShortMessage(smsMessage);
                session.submit(smsReq);
            }


            session.unbind();
            VGenLog.vlogger.info("Send an sms message completed");

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            VGenLog.vlogger.error(ex.getMessage());
            return false;
        }

    }

    /**
     * Same exchange and return values as sendSMS; only the start and completion messages go to
     * standard output instead of the log, while exceptions are still logged through VGenLog.
     */
    public static boolean sendSMS1(String smscHost, int smscPort, String user, String pass, String toMSISDNs, String smsMessage) {
        try {
            System.out.println("Send an sms message:" + "smscHost:" + smscHost + ";smscPort:" + smscPort);
            String[] listMsisdn = toMSISDNs.split(",");
            TCPIPConnection connection = new TCPIPConnection(smscHost, smscPort);
            connection.setReceiveTimeout(20 * 1000L);
            Session session = new Session(connection);
            BindRequest request = new BindTransciever();

            request.setSystemId(user);
            request.setPassword(pass);
            request.setAddressRange("9002");
            request.setInterfaceVersion(Data.SMPP_V34);

            BindResponse response = session.bind(request);
            if (response == null)
                return false;
            if (response.getCommandStatus() != Data.ESME_ROK)
                return false;

            for (int i = 0; i < listMsisdn.length; i++) {
                SubmitSM smsReq = new SubmitSM();
                smsReq.setSourceAddr("9002");
                String msisdn = listMsisdn[i];
                smsReq.setDestAddr(msisdn);
                smsReq.setShortMessage(smsMessage);
                session.submit(smsReq);
            }


            session.unbind();
            System.out.println("Send an sms message completed");

            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            VGenLog.vlogger.error(ex.getMessage());
            return false;
        }

    }

    /**
     * Builds an Oracle thin JDBC URL from a comma-separated list whose fields are used by
     * position: 1 host, 2 port, 3 user, 4 password, 5 SID; field 0 is not read. Example:
     * a,dbhost,1521,u,p,orcl gives jdbc:oracle:thin:u/p@dbhost:1521:orcl. A null or empty list
     * returns null, while a list with fewer than six fields throws ArrayIndexOutOfBoundsException,
     * which is logged and leaves the empty string as the result.
     */
    public static String getConnString(String listparam) {
        String conn = "";
        //jdbc:oracle:thin:user/password@127.0.0.1:1521:sid
        try {
            if (listparam == null || listparam.isEmpty())
                return null;
            String[] temp = listparam.split(",");
            // split removes trailing empty strings, so an input made only of commas, such as ,,,
            // gives a zero-length array and returns null here.
            if (temp == null || temp.length == 0)
                return null;
            conn = "jdbc:oracle:thin:" + temp[3] + "/" + temp[4] + "@" + temp[1] + ":" + temp[2] + ":" + temp[5];
        } catch (Exception ex) {
            ex.printStackTrace();
            VGenLog.vlogger.error(ex.getMessage());

        }
        return conn;
    }

    /**
     * Returns the first percentage written with exactly one decimal digit in temp, as a float, or
     * -1 when nothing matches or temp is null. The pattern is not anchored, so at most three
     * digits before the point are taken from the right end of a longer number: 1234.5% gives
     * 234.5, while 12% and 12.50% give -1. A match is never negative, so -1 cannot be confused
     * with a parsed value.
     */
    public static float getPercentNum(String temp) {
        try {
            String regex = "[0-9]{1,3}\\.[0-9]\\%";
            Pattern pattern = Pattern.compile(regex);
            Matcher matcher = pattern.matcher(temp);
            if (!matcher.find())
                return -1;

            int start = matcher.start();
            // end is the '%' closing the match: "12.5%" and "5% then 12.5%" both give 12.5.
            int end = temp.indexOf("%", start);
            return Float.parseFloat(temp.substring(start, end));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return -1;
    }

    /**
     * Formats a Hashtable as a size line followed by one key and value line per entry, in the
     * table's enumeration order, which Hashtable does not tie to insertion order. Returns null for
     * a null table and an empty string, without the size line, for an empty one. Every value is
     * cast to String, so a table holding any other value type throws ClassCastException, which is
     * logged and gives an empty string. Being static synchronized, all calls share the VUtil class
     * lock.
     */
    public synchronized static String dumpHashTblInfo(Hashtable htb) {
        try {
            if (htb == null)
                return null;
            String temp = "\n size of Hashtable: " + Integer.toString(htb.size()) + "\n";
            if (htb.size() == 0)
                return "";
            Enumeration keys = htb.keys();
            while (keys.hasMoreElements()) {
                Object key = keys.nextElement();
                String str = (String) htb.get(key);
                temp += "key:" + key + " ;value:" + str + "\n";
            }
            return temp;
        } catch (Exception ex) {
            VGenLog.vlogger.error(ex.getMessage());
        }
        return "";
    }


    /**
     * Returns the value of the first direct child of elem that is a text node, or an empty string
     * when elem is null or has no such child. Only immediate children are inspected, so text
     * inside a nested element is ignored, CDATA sections (a different node type) are skipped, and
     * text split over several text nodes yields only its first piece. The probe methods below pass
     * its result to Integer.parseInt.
     */
    public static final String getElementValue(Node elem) {
        org.w3c.dom.Node kid;
        if (elem != null) {
            if (elem.hasChildNodes()) {
                // kid is typed as the DOM Node because getFirstChild and getNextSibling return DOM
                // nodes; the SAAJ Node interface of elem extends that type.
                for (kid = elem.getFirstChild(); kid != null;
                     kid = kid.getNextSibling()) {
                    if (kid.getNodeType() == Node.TEXT_NODE) {
                        return kid.getNodeValue();
                    }
                }
            }
        }
        return "";
    }

    /**
     * Sends a processCharging request built entirely from fixed values to
     * host:port/process/services/ProcessClients through a connection from the default SAAJ
     * factory, and returns the integer text of the first return element inside the first
     * processChargingResponse, or -1 on any failure. Unlike the probes below it reads the value
     * with getTextContent, which joins all text beneath the element, and it sets no timeout on the
     * call.
     */
    public static int CheckOrg(String vcgwHost, String vcgwPort) {
        int errorcode = -1;
        SOAPConnection connection = null;
        try {
            SOAPConnectionFactory soapConnectionFactory = SOAPConnectionFactory.newInstance();
            connection = soapConnectionFactory.createConnection();
            // The SOAP 1.2 factory is only used to create Name objects; the message itself comes
            // from the Axis MessageFactoryImpl.
            SOAPFactory soapFactory = SOAPFactory.newInstance("SOAP 1.2 Protocol");
            MessageFactory factory = new MessageFactoryImpl();
            SOAPMessage message = factory.createMessage();
            SOAPHeader header = message.getSOAPHeader();
            SOAPBody body = message.getSOAPBody();
            // After this the message has no Header element, so the envelope that is sent holds
            // only the Body.
            header.detachNode();

            Name bodyName = soapFactory.createName("processCharging", "m", "http://" + vcgwHost + ":" + vcgwPort);
            SOAPBodyElement bodyElement = body.addBodyElement(bodyName);
            bodyElement.addChildElement(soapFactory.createName("msisdn")).addTextNode("900000001");
            bodyElement.addChildElement(soapFactory.createName("charging")).addTextNode("0");
            bodyElement.addChildElement(soapFactory.createName("username")).addTextNode("vega");
            bodyElement.addChildElement(soapFactory.createName("password")).addTextNode("VEGA_PASSWORD");
            bodyElement.addChildElement(soapFactory.createName("reqTime")).addTextNode("20100626120523");
            bodyElement.addChildElement(soapFactory.createName("providerid")).addTextNode("VEGA");
            bodyElement.addChildElement(soapFactory.createName("serviceId")).addTextNode("MOBILETV");
            bodyElement.addChildElement(soapFactory.createName("cmd")).addTextNode("REGISTER");
            bodyElement.addChildElement(soapFactory.createName("contents")).addTextNode("VEGA|84900000002|MOBILETV_MONFEE|WORLDCUP");
            bodyElement.addChildElement(soapFactory.createName("requestId")).addTextNode("1");

            URL endpoint = new URL("http://" + vcgwHost + ":" + vcgwPort + "/process/services/ProcessClients");
            SOAPMessage response = connection.call(message, endpoint);
            SOAPPart sp = response.getSOAPPart();
            SOAPEnvelope se = sp.getEnvelope();

            SOAPBody sb = se.getBody();

            // item(0) yields null when the reply has no such element; the lookup on the next line
            // then throws NullPointerException, which the catch turns into -1. A missing return
            // element or non-numeric text ends the same way.
            Element responseElement = (Element) sb.getElementsByTagName("processChargingResponse").item(0);

            Element child = (Element) responseElement.getElementsByTagName("return").item(0);
            errorcode = Integer.parseInt(child.getTextContent());
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                connection.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return errorcode;

    }

    /**
     * Sends a getMSISDN request with fixed username, password and ip fields to
     * host:port/RadiusGW/Radius and returns the integer in the first code element of the first
     * getMSISDNResponse, or -1 on any failure, including a reply without those elements or with
     * non-numeric text.
     */
    public static int CheckVAAAIntf(String vaaahost, String vaaaport, int timeout) {
        int errorcode = -1;
        SOAPConnectionImpl connection = null;
        try {
            // The Axis SOAPConnectionImpl is used as its concrete type so that setTimeout, which
            // the SAAJ SOAPConnection interface lacks, can be called below.
            connection = new SOAPConnectionImpl();
            SOAPFactory soapFactory = SOAPFactory.newInstance("SOAP 1.2 Protocol");
            MessageFactory factory = new MessageFactoryImpl();
            SOAPMessage message = factory.createMessage();
            SOAPHeader header = message.getSOAPHeader();
            SOAPBody body = message.getSOAPBody();
            header.detachNode();

            Name bodyName = soapFactory.createName("getMSISDN", "m", "http://" + vaaahost + ":" + vaaaport);
            SOAPBodyElement bodyElement = body.addBodyElement(bodyName);
            bodyElement.addChildElement(soapFactory.createName("username")).addTextNode("datacp");
            bodyElement.addChildElement(soapFactory.createName("password")).addTextNode("DATACP_PASSWORD");
            bodyElement.addChildElement(soapFactory.createName("ip")).addTextNode("10.58.60.22");

            URL endpoint = new URL("http://" + vaaahost + ":" + vaaaport + "/RadiusGW/Radius");
            connection.setTimeout(timeout);
            SOAPMessage response = connection.call(message, endpoint);
            SOAPPart sp = response.getSOAPPart();
            SOAPEnvelope se = sp.getEnvelope();

            SOAPBody sb = se.getBody();

            Element responseElement = (Element) sb.getElementsByTagName("getMSISDNResponse").item(0);

            Element child = (Element) responseElement.getElementsByTagName("code").item(0);
            // getElementValue returns an empty string when code has no text child, and parseInt of
            // an empty string throws NumberFormatException, so that case also ends as -1.
            errorcode = Integer.parseInt(getElementValue((Node) child));
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        finally {
            try {
                connection.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return errorcode;

    }

    /**
     * Sends a zero-amount processCharging CHECK request for the given msisdn to
     * host:port/process/services/ProcessClients with fixed credentials, provider and service
     * fields, and returns the integer in the first return element of processChargingResponse, or
     * -1 on any failure. reqTime is the current time from VDate.now with the pattern
     * yyyyMMddHHmmss, and requestId is always 1.
     */
    public static int CheckVCGWIntf(String vcgwHost, String vcgwPort, String msisdn, int timeout) {
        int errorcode = -1;
        SOAPConnectionImpl connection = null;
        try {
            connection = new SOAPConnectionImpl();
            SOAPFactory soapFactory = SOAPFactory.newInstance("SOAP 1.2 Protocol");
            MessageFactory factory = new MessageFactoryImpl();
            SOAPMessage message = factory.createMessage();
            SOAPHeader header = message.getSOAPHeader();
            SOAPBody body = message.getSOAPBody();
            header.detachNode();

            Name bodyName = soapFactory.createName("processCharging", "m", "http://" + vcgwHost + ":" + vcgwPort);
            SOAPBodyElement bodyElement = body.addBodyElement(bodyName);
            bodyElement.addChildElement(soapFactory.createName("msisdn")).addTextNode(msisdn);
            bodyElement.addChildElement(soapFactory.createName("charging")).addTextNode("0");
            bodyElement.addChildElement(soapFactory.createName("username")).addTextNode("vcgw");
            bodyElement.addChildElement(soapFactory.createName("password")).addTextNode("VCGW_PASSWORD");
            bodyElement.addChildElement(soapFactory.createName("reqTime")).addTextNode(VDate.now("yyyyMMddHHmmss"));
            bodyElement.addChildElement(soapFactory.createName("providerid")).addTextNode("VCGW");
            bodyElement.addChildElement(soapFactory.createName("serviceId")).addTextNode("CHECKBUSSVCGW");
            bodyElement.addChildElement(soapFactory.createName("cmd")).addTextNode("CHECK");
            bodyElement.addChildElement(soapFactory.createName("contents")).addTextNode("checking bussiness of VCGW system");
            bodyElement.addChildElement(soapFactory.createName("requestId")).addTextNode("1");

            URL endpoint = new URL("http://" + vcgwHost + ":" + vcgwPort + "/process/services/ProcessClients");
            connection.setTimeout(timeout);
            SOAPMessage response = connection.call(message, endpoint);
            SOAPPart sp = response.getSOAPPart();
            SOAPEnvelope se = sp.getEnvelope();

            SOAPBody sb = se.getBody();

            Element responseElement = (Element) sb.getElementsByTagName("processChargingResponse").item(0);

            Element child = (Element) responseElement.getElementsByTagName("return").item(0);
            errorcode = Integer.parseInt(getElementValue((Node) child));
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                connection.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return errorcode;

    }

    /**
     * Same request as the four-argument CheckVCGWIntf except that charging carries amount and
     * requestId is 999999999. The request envelope and the response envelope are both written to
     * standard output before the result is parsed.
     */
    public static int CheckVCGWIntf(String vcgwHost, String vcgwPort, String msisdn, String amount, int timeout) {
        int errorcode = -1;
        SOAPConnectionImpl connection = null;
        try {
            connection = new SOAPConnectionImpl();
            SOAPFactory soapFactory = SOAPFactory.newInstance("SOAP 1.2 Protocol");
            MessageFactory factory = new MessageFactoryImpl();
            SOAPMessage message = factory.createMessage();
            SOAPHeader header = message.getSOAPHeader();
            SOAPBody body = message.getSOAPBody();
            header.detachNode();

            Name bodyName = soapFactory.createName("processCharging", "m", "http://" + vcgwHost + ":" + vcgwPort);
            SOAPBodyElement bodyElement = body.addBodyElement(bodyName);
            bodyElement.addChildElement(soapFactory.createName("msisdn")).addTextNode(msisdn);
            bodyElement.addChildElement(soapFactory.createName("charging")).addTextNode(amount);
            bodyElement.addChildElement(soapFactory.createName("username")).addTextNode("vcgw");
            bodyElement.addChildElement(soapFactory.createName("password")).addTextNode("VCGW_PASSWORD");
            bodyElement.addChildElement(soapFactory.createName("reqTime")).addTextNode(VDate.now("yyyyMMddHHmmss"));
            bodyElement.addChildElement(soapFactory.createName("providerid")).addTextNode("VCGW");
            bodyElement.addChildElement(soapFactory.createName("serviceId")).addTextNode("CHECKBUSSVCGW");
            bodyElement.addChildElement(soapFactory.createName("cmd")).addTextNode("CHECK");
            bodyElement.addChildElement(soapFactory.createName("contents")).addTextNode("checking bussiness of VCGW system");
            bodyElement.addChildElement(soapFactory.createName("requestId")).addTextNode("999999999");

            URL endpoint = new URL("http://" + vcgwHost + ":" + vcgwPort + "/process/services/ProcessClients");
            connection.setTimeout(timeout);
            System.out.println("***************************sending message:");
            // The request is printed before the call, so it appears on standard output even when
            // the call then throws and -1 is returned.
            message.writeTo(System.out);
            System.out.println();
            SOAPMessage response = connection.call(message, endpoint);
            SOAPPart sp = response.getSOAPPart();
            System.out.println("*************************** get response message:");
            response.writeTo(System.out);
            System.out.println();
            SOAPEnvelope se = sp.getEnvelope();

            SOAPBody sb = se.getBody();

            Element responseElement = (Element) sb.getElementsByTagName("processChargingResponse").item(0);

            Element child = (Element) responseElement.getElementsByTagName("return").item(0);
            errorcode = Integer.parseInt(getElementValue((Node) child));
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                connection.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return errorcode;

    }


    /**
     * Same request as the five-argument CheckVCGWIntf, but instead of dumping the envelopes it
     * prints the time with millisecond precision just before the call and just after the reply
     * arrives, so the two lines bracket the network round trip. Example: 10:15:02:120 followed by
     * 10:15:02:365 means 245 ms.
     */
    public static int CheckVCGWIntfPerfomance(String vcgwHost, String vcgwPort, String msisdn, String amount, int timeout) {
        int errorcode = -1;
        SOAPConnectionImpl connection = null;
        try {
            connection = new SOAPConnectionImpl();
            SOAPFactory soapFactory = SOAPFactory.newInstance("SOAP 1.2 Protocol");
            MessageFactory factory = new MessageFactoryImpl();
            SOAPMessage message = factory.createMessage();
            SOAPHeader header = message.getSOAPHeader();
            SOAPBody body = message.getSOAPBody();
            header.detachNode();

            Name bodyName = soapFactory.createName("processCharging", "m", "http://" + vcgwHost + ":" + vcgwPort);
            SOAPBodyElement bodyElement = body.addBodyElement(bodyName);
            bodyElement.addChildElement(soapFactory.createName("msisdn")).addTextNode(msisdn);
            bodyElement.addChildElement(soapFactory.createName("charging")).addTextNode(amount);
            bodyElement.addChildElement(soapFactory.createName("username")).addTextNode("vcgw");
            bodyElement.addChildElement(soapFactory.createName("password")).addTextNode("VCGW_PASSWORD");
            bodyElement.addChildElement(soapFactory.createName("reqTime")).addTextNode(VDate.now("yyyyMMddHHmmss"));
            bodyElement.addChildElement(soapFactory.createName("providerid")).addTextNode("VCGW");
            bodyElement.addChildElement(soapFactory.createName("serviceId")).addTextNode("CHECKBUSSVCGW");
            bodyElement.addChildElement(soapFactory.createName("cmd")).addTextNode("CHECK");
            bodyElement.addChildElement(soapFactory.createName("contents")).addTextNode("checking bussiness of VCGW system");
            bodyElement.addChildElement(soapFactory.createName("requestId")).addTextNode("999999999");

            URL endpoint = new URL("http://" + vcgwHost + ":" + vcgwPort + "/process/services/ProcessClients");
            connection.setTimeout(timeout);
            System.out.println("sending to remote:" + VDate.now("H:mm:ss:SSS"));
            SOAPMessage response = connection.call(message, endpoint);
            SOAPPart sp = response.getSOAPPart();
            System.out.println("get reponses:" + VDate.now("H:mm:ss:SSS"));
            SOAPEnvelope se = sp.getEnvelope();

            SOAPBody sb = se.getBody();

            Element responseElement = (Element) sb.getElementsByTagName("processChargingResponse").item(0);

            Element child = (Element) responseElement.getElementsByTagName("return").item(0);
            errorcode = Integer.parseInt(getElementValue((Node) child));
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                connection.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return errorcode;

    }

    /**
     * Every request field except requestId comes from the caller, so this variant can send any
     * processCharging command, not only CHECK, and the caller's reqtime is sent as given without
     * formatting or checking. After the call it prints the URL default port and the response
     * envelope; the result rules match CheckVCGWIntf.
     */
    public static int ChkVCGWIntfPerfm(String vcgwHost, String vcgwPort, String msisdn, String amount, String username,
                                       String pass, String reqtime, String provider, String service,
                                       String cmd, String contents, int timeout) {
        int errorcode = -1;
        SOAPConnectionImpl connection = null;
        try {
            connection = new SOAPConnectionImpl();
            SOAPFactory soapFactory = SOAPFactory.newInstance("SOAP 1.2 Protocol");
            MessageFactory factory = new MessageFactoryImpl();
            SOAPMessage message = factory.createMessage();
            SOAPHeader header = message.getSOAPHeader();
            SOAPBody body = message.getSOAPBody();
            header.detachNode();

            Name bodyName = soapFactory.createName("processCharging", "m", "http://" + vcgwHost + ":" + vcgwPort);
            SOAPBodyElement bodyElement = body.addBodyElement(bodyName);
            bodyElement.addChildElement(soapFactory.createName("msisdn")).addTextNode(msisdn);
            bodyElement.addChildElement(soapFactory.createName("charging")).addTextNode(amount);
            bodyElement.addChildElement(soapFactory.createName("username")).addTextNode(username);
            bodyElement.addChildElement(soapFactory.createName("password")).addTextNode(pass);
            bodyElement.addChildElement(soapFactory.createName("reqTime")).addTextNode(reqtime);
            bodyElement.addChildElement(soapFactory.createName("providerid")).addTextNode(provider);
            bodyElement.addChildElement(soapFactory.createName("serviceId")).addTextNode(service);
            bodyElement.addChildElement(soapFactory.createName("cmd")).addTextNode(cmd);
            bodyElement.addChildElement(soapFactory.createName("contents")).addTextNode(contents);
            bodyElement.addChildElement(soapFactory.createName("requestId")).addTextNode("1");

            URL endpoint = new URL("http://" + vcgwHost + ":" + vcgwPort + "/process/services/ProcessClients");
            connection.setTimeout(timeout);
            SOAPMessage response = connection.call(message, endpoint);
            SOAPPart sp = response.getSOAPPart();
            // getDefaultPort reports the protocol default, 80 for http, not the vcgwPort in the
            // URL; the port actually used is the one getPort would return.
            System.out.println("get reponses:defaultPort:" + endpoint.getDefaultPort() + ";date:" + VDate.now("H:mm:ss:SSS"));
            response.writeTo(System.out);
            System.out.println();
            SOAPEnvelope se = sp.getEnvelope();

            SOAPBody sb = se.getBody();

            Element responseElement = (Element) sb.getElementsByTagName("processChargingResponse").item(0);

            Element child = (Element) responseElement.getElementsByTagName("return").item(0);
            errorcode = Integer.parseInt(getElementValue((Node) child));
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                connection.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return errorcode;

    }

    /**
     * Same caller-supplied request as ChkVCGWIntfPerfm, but progress goes to VGenLog instead of
     * standard output and the envelopes are not dumped. The send line records the timeout and the
     * receive line pairs msisdn with the code, so matching log lines can be found by msisdn.
     */
    public static int ChkVCGWIntfPerfm2(String vcgwHost, String vcgwPort, String msisdn, String amount, String username,
                                        String pass, String reqtime, String provider, String service,
                                        String cmd, String contents, int timeout) {
        int errorcode = -1;
        SOAPConnectionImpl connection = null;
        try {
            connection = new SOAPConnectionImpl();
            SOAPFactory soapFactory = SOAPFactory.newInstance("SOAP 1.2 Protocol");
            MessageFactory factory = new MessageFactoryImpl();
            SOAPMessage message = factory.createMessage();
            SOAPHeader header = message.getSOAPHeader();
            SOAPBody body = message.getSOAPBody();
            header.detachNode();

            Name bodyName = soapFactory.createName("processCharging", "m", "http://" + vcgwHost + ":" + vcgwPort);
            SOAPBodyElement bodyElement = body.addBodyElement(bodyName);
            bodyElement.addChildElement(soapFactory.createName("msisdn")).addTextNode(msisdn);
            bodyElement.addChildElement(soapFactory.createName("charging")).addTextNode(amount);
            bodyElement.addChildElement(soapFactory.createName("username")).addTextNode(username);
            bodyElement.addChildElement(soapFactory.createName("password")).addTextNode(pass);
            bodyElement.addChildElement(soapFactory.createName("reqTime")).addTextNode(reqtime);
            bodyElement.addChildElement(soapFactory.createName("providerid")).addTextNode(provider);
            bodyElement.addChildElement(soapFactory.createName("serviceId")).addTextNode(service);
            bodyElement.addChildElement(soapFactory.createName("cmd")).addTextNode(cmd);
            bodyElement.addChildElement(soapFactory.createName("contents")).addTextNode(contents);
            bodyElement.addChildElement(soapFactory.createName("requestId")).addTextNode("1");

            URL endpoint = new URL("http://" + vcgwHost + ":" + vcgwPort + "/process/services/ProcessClients");
            connection.setTimeout(timeout);
            VGenLog.vlogger.info("----------->>>>sending message:msisdn:" + msisdn + ";amount:" + amount + ";service:" + service + ";cmd:" + cmd + ";content:" + contents + ";timeout:" + timeout);
            SOAPMessage response = connection.call(message, endpoint);
            // A null response returns -1 at once; the finally block still closes the connection
            // before the method returns.
            if (response == null) {
                VGenLog.vlogger.error("<<<-----------no reponses or timeout:msisdn:" + msisdn + ";errorcode:" + errorcode);
                return errorcode;
            }
            SOAPPart sp = response.getSOAPPart();
            SOAPEnvelope se = sp.getEnvelope();

            SOAPBody sb = se.getBody();

            Element responseElement = (Element) sb.getElementsByTagName("processChargingResponse").item(0);

            if (responseElement == null) {
                VGenLog.vlogger.error("<<<-----------no element or timeout:msisdn:" + msisdn + ";errorcode:" + errorcode);
            }
            Element child = (Element) responseElement.getElementsByTagName("return").item(0);
            errorcode = Integer.parseInt(getElementValue((Node) child));
            VGenLog.vlogger.info("<<<-----------received reponses:msisdn:" + msisdn + ";errorcode:" + errorcode);
        } catch (Exception ex) {
            // Exceptions are logged through VGenLog rather than printed, so a failed call or parse
            // appears in the log while the method returns -1.
            VGenLog.vlogger.error(ex);
        } finally {
            try {
                connection.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return errorcode;

    }

    /**
     * Same caller-supplied request and result handling as ChkVCGWIntfPerfm, but it writes a
     * summary line, the full request envelope, the full response envelope and the parsed code to
     * standard output around the call.
     */
    public static int ChkVCGWIntfPerfm3(String vcgwHost, String vcgwPort, String msisdn, String amount, String username,
                                        String pass, String reqtime, String provider, String service,
                                        String cmd, String contents, int timeout) {
        int errorcode = -1;
        SOAPConnectionImpl connection = null;
        try {
            connection = new SOAPConnectionImpl();
            SOAPFactory soapFactory = SOAPFactory.newInstance("SOAP 1.2 Protocol");
            MessageFactory factory = new MessageFactoryImpl();
            SOAPMessage message = factory.createMessage();
            SOAPHeader header = message.getSOAPHeader();
            SOAPBody body = message.getSOAPBody();
            header.detachNode();

            Name bodyName = soapFactory.createName("processCharging", "m", "http://" + vcgwHost + ":" + vcgwPort);
            SOAPBodyElement bodyElement = body.addBodyElement(bodyName);
            bodyElement.addChildElement(soapFactory.createName("msisdn")).addTextNode(msisdn);
            bodyElement.addChildElement(soapFactory.createName("charging")).addTextNode(amount);
            bodyElement.addChildElement(soapFactory.createName("username")).addTextNode(username);
            bodyElement.addChildElement(soapFactory.createName("password")).addTextNode(pass);
            bodyElement.addChildElement(soapFactory.createName("reqTime")).addTextNode(reqtime);
            bodyElement.addChildElement(soapFactory.createName("providerid")).addTextNode(provider);
            bodyElement.addChildElement(soapFactory.createName("serviceId")).addTextNode(service);
            bodyElement.addChildElement(soapFactory.createName("cmd")).addTextNode(cmd);
            bodyElement.addChildElement(soapFactory.createName("contents")).addTextNode(contents);
            bodyElement.addChildElement(soapFactory.createName("requestId")).addTextNode("1");

            URL endpoint = new URL("http://" + vcgwHost + ":" + vcgwPort + "/process/services/ProcessClients");
            connection.setTimeout(timeout);
            System.out.println("----------->>>>sending message:msisdn:" + msisdn + ";amount:" + amount + ";service:" + service + ";cmd:" + cmd + ";content:" + contents);
            message.writeTo(System.out);
            System.out.println();
            SOAPMessage response = connection.call(message, endpoint);
            SOAPPart sp = response.getSOAPPart();
            System.out.println("-----------received reponses----------");
            response.writeTo(System.out);
            System.out.println();
            SOAPEnvelope se = sp.getEnvelope();

            SOAPBody sb = se.getBody();

            Element responseElement = (Element) sb.getElementsByTagName("processChargingResponse").item(0);

            Element child = (Element) responseElement.getElementsByTagName("return").item(0);
            errorcode = Integer.parseInt(getElementValue((Node) child));
            System.out.println("<<<-----------received reponses:msisdn:" + msisdn + ";errorcode:" + errorcode);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                connection.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return errorcode;

    }

    public static int CheckVHLRGWIntf(String vhlrgwHost, String vhlrgwPort, int timeout) {
        BufferedReader in = null;
        int errorCode = -1;
        URLConnection con = null;
        try {
            String sUrl = "http://" + vhlrgwHost + ":" + vhlrgwPort + "/vhlrgw?username=genacc&password=GENACC_PASSWORD&msisdn=84900000003&cmd=4&prv=GENPRO&content=check%20gprs";
            URL url = new URL(sUrl);
            con = url.openConnection();
            con.setConnectTimeout(timeout);
            con.setReadTimeout(timeout);
            in = new BufferedReader(new
                    InputStreamReader(con.getInputStream()));
            String outputLine = null;
            while ((outputLine = in.readLine()) != null) {
                // Every line is parsed and the last one wins, so an empty body leaves -1. A
                // non-numeric line throws NumberFormatException, and -1 is returned.
                errorCode = Integer.parseInt(outputLine);
            }
            in.close();
            return errorCode;
        } catch (IOException | NumberFormatException ex) {
            ex.printStackTrace();
        } finally {
            if (in != null)
                try {
                    in.close();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
        }
        return -1;
    }

    public static void testSoapHeadersBUG() throws Exception {
        SOAPConnectionImpl connection = new SOAPConnectionImpl();
        SOAPFactory soapFactory = SOAPFactory.newInstance("SOAP 1.2 Protocol");
        MessageFactory factory = new MessageFactoryImpl();
        SOAPMessage message = factory.createMessage();
        SOAPHeader header = message.getSOAPHeader();
        SOAPBody body = message.getSOAPBody();
        header.detachNode();

        Name bodyName = soapFactory.createName("processCharging", "m", "http://10.58.32.216:20010");
        SOAPBodyElement bodyElement = body.addBodyElement(bodyName);
        bodyElement.addChildElement(soapFactory.createName("msisdn")).addTextNode("900000001");
        bodyElement.addChildElement(soapFactory.createName("charging")).addTextNode("0");
        bodyElement.addChildElement(soapFactory.createName("username")).addTextNode("vega");
        bodyElement.addChildElement(soapFactory.createName("password")).addTextNode("VEGA_PASSWORD");
        bodyElement.addChildElement(soapFactory.createName("reqTime")).addTextNode("20100626120523");
        bodyElement.addChildElement(soapFactory.createName("providerid")).addTextNode("VEGA");
        bodyElement.addChildElement(soapFactory.createName("serviceId")).addTextNode("MOBILETV");
        bodyElement.addChildElement(soapFactory.createName("cmd")).addTextNode("REGISTER");
        bodyElement.addChildElement(soapFactory.createName("contents")).addTextNode("VEGA|84900000002|MOBILETV_MONFEE|WORLDCUP");
        bodyElement.addChildElement(soapFactory.createName("requestId")).addTextNode("1");

        AxisClient axisengine = new AxisClient();
        ((Message) message).setMessageContext(new MessageContext(axisengine));
        //get the envelope
        SOAPPart sp = message.getSOAPPart();
        sp.getEnvelope();
        SOAPMessage response = connection.call(message, "http://" + System.getProperty("vas.soaptest.host", "10.58.32.216") + ":"
                + System.getProperty("vas.soaptest.port", "20010") + "/process/services/ProcessClients");
        response.writeTo(System.out);
        System.out.println();
    }

    /**
     * flip treats the current position as the end of the data, so the buffer must be in write
     * mode. Afterwards the position and the limit are restored. At most 1024 characters are
     * decoded per call, and the text is printed, logged and returned.
     */
    public static String decodeBuf(ByteBuffer buffer) {
        String strResult = "";
        try {
            Charset charset = Charset.forName("ISO-8859-1");
            CharsetDecoder decoder = charset.newDecoder();
            CharBuffer charBuffer = CharBuffer.allocate(1024);
            int old_position = buffer.position();
            int old_limit = buffer.limit();
            buffer.flip();
            decoder.decode(buffer, charBuffer, false);
            charBuffer.flip();
            strResult = charBuffer.toString();
            System.out.println(charBuffer);
            VGenLog.vlogger.debug("charBuffer:" + charBuffer);
            charBuffer.clear();
            buffer.limit(old_limit);
            buffer.position(old_position);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return strResult;
    }

    public static Object constructObjectFromName(String className, Element configElement, Object objCon) {
        try {
            VGenLog.vlogger.info("className :  " + className);
            Class objClass = Class.forName(className);
            Class[] constructorArgumentClasses = {objCon.getClass(), Class.forName("org.w3c.dom.Element")};
            Constructor classConstructor = objClass.getConstructor(constructorArgumentClasses);
            Object[] constructorArguments = {objCon, configElement};
            return classConstructor.newInstance(constructorArguments);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            VGenLog.vlogger.error("Class not found:  " + ex.getMessage());
            return null;
        }
    }


    public static boolean isNumber(String num) {
        try {
            Long.parseLong(num);
            return true;
        } catch (Exception ex) {

        }
        return false;
    }

    /**
     * Same exchange and result handling as ChkVCGWIntfPerfm3.
     */
    public static int ChkVCGWIntfPerfm4(String vcgwHost, String vcgwPort, String msisdn, String amount, String username,
                                        String pass, String reqtime, String provider, String service,
                                        String cmd, String contents, int timeout) {
        int errorcode = -1;
        SOAPConnectionImpl connection = null;
        try {
            connection = new SOAPConnectionImpl();
            SOAPFactory soapFactory = SOAPFactory.newInstance("SOAP 1.2 Protocol");
            MessageFactory factory = new MessageFactoryImpl();
            SOAPMessage message = factory.createMessage();
            SOAPHeader header = message.getSOAPHeader();
            SOAPBody body = message.getSOAPBody();
            header.detachNode();

            Name bodyName = soapFactory.createName("processCharging", "m", "http://" + vcgwHost + ":" + vcgwPort);
            SOAPBodyElement bodyElement = body.addBodyElement(bodyName);
            bodyElement.addChildElement(soapFactory.createName("msisdn")).addTextNode(msisdn);
            bodyElement.addChildElement(soapFactory.createName("charging")).addTextNode(amount);
            bodyElement.addChildElement(soapFactory.createName("username")).addTextNode(username);
            bodyElement.addChildElement(soapFactory.createName("password")).addTextNode(pass);
            bodyElement.addChildElement(soapFactory.createName("reqTime")).addTextNode(reqtime);
            bodyElement.addChildElement(soapFactory.createName("providerid")).addTextNode(provider);
            bodyElement.addChildElement(soapFactory.createName("serviceId")).addTextNode(service);
            bodyElement.addChildElement(soapFactory.createName("cmd")).addTextNode(cmd);
            bodyElement.addChildElement(soapFactory.createName("contents")).addTextNode(contents);
            bodyElement.addChildElement(soapFactory.createName("requestId")).addTextNode("1");

            URL endpoint = new URL("http://" + vcgwHost + ":" + vcgwPort + "/process/services/ProcessClients");
            connection.setTimeout(timeout);
            System.out.println("----------->>>>sending message:msisdn:" + msisdn + ";amount:" + amount + ";service:" + service + ";cmd:" + cmd + ";content:" + contents);
            message.writeTo(System.out);
            System.out.println();
            // If the call throws, for instance because the timeout set above expires or the
            // connection is refused, the catch prints it and -1 is returned.
            SOAPMessage response = connection.call(message, endpoint);
            SOAPPart sp = response.getSOAPPart();
            System.out.println("-----------received reponses----------");
            response.writeTo(System.out);
            System.out.println();
            SOAPEnvelope se = sp.getEnvelope();

            SOAPBody sb = se.getBody();

            Element responseElement = (Element) sb.getElementsByTagName("processChargingResponse").item(0);

            Element child = (Element) responseElement.getElementsByTagName("return").item(0);
            errorcode = Integer.parseInt(getElementValue((Node) child));
            System.out.println("<<<-----------received reponses:msisdn:" + msisdn + ";errorcode:" + errorcode);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                connection.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return errorcode;
    }

    /**
     * Sends an update_device_config request carrying msisdn, imsi, imei and apn to
     * host:port/update_device_config through the Axis connection, printing the request and reply
     * envelopes to standard output, and returns the integer in the first return element of
     * update_device_configResponse, or -1 on any failure.
     */
    public static int ChkMDMChk(String mdmHost, String mdmPort, String msisdn, String imsi, String imei,
                                String apn, int timeout) {
        int errorcode = -1;
        SOAPConnectionImpl connection = null;
        try {
            connection = new SOAPConnectionImpl();
            SOAPFactory soapFactory = SOAPFactory.newInstance("SOAP 1.2 Protocol");
            MessageFactory factory = new MessageFactoryImpl();
            SOAPMessage message = factory.createMessage();
            SOAPHeader header = message.getSOAPHeader();
            SOAPBody body = message.getSOAPBody();
            header.detachNode();

            // The namespace is built from host and port as in the processCharging probes, whereas
            // updateMDMDeviceCfg2 declares a fixed namespace and posts to a different path.
            Name bodyName = soapFactory.createName("update_device_config", "m", "http://" + mdmHost + ":" + mdmPort);
            SOAPBodyElement bodyElement = body.addBodyElement(bodyName);
            bodyElement.addChildElement(soapFactory.createName("msisdn")).addTextNode(msisdn);
            bodyElement.addChildElement(soapFactory.createName("imsi")).addTextNode(imsi);
            bodyElement.addChildElement(soapFactory.createName("imei")).addTextNode(imei);
            bodyElement.addChildElement(soapFactory.createName("apn")).addTextNode(apn);
            URL endpoint = new URL("http://" + mdmHost + ":" + mdmPort + "/update_device_config");
            connection.setTimeout(timeout);
            System.out.println("----------->>>>sending message:msisdn:" + msisdn + ";imsi:" + imsi + ";imei:" + imei + ";apn:" + apn);
            message.writeTo(System.out);
            System.out.println();
            SOAPMessage response = connection.call(message, endpoint);
            SOAPPart sp = response.getSOAPPart();
            System.out.println("-----------received reponses----------");
            response.writeTo(System.out);
            System.out.println();
            SOAPEnvelope se = sp.getEnvelope();

            SOAPBody sb = se.getBody();

            Element responseElement = (Element) sb.getElementsByTagName("update_device_configResponse").item(0);

            Element child = (Element) responseElement.getElementsByTagName("return").item(0);
            errorcode = Integer.parseInt(getElementValue((Node) child));
            System.out.println("<<<-----------received reponses:msisdn:" + msisdn + ";errorcode:" + errorcode);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                connection.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return errorcode;
    }

    /**
     * Same exchange and result as ChkMDMChk, with progress written to VGenLog instead of standard
     * output and without dumping the envelopes; exceptions are still printed rather than logged.
     */
    public static int updateMDMDeviceCfg(String mdmHost, String mdmPort, String msisdn, String imsi, String imei,
                                         String apn, int timeout) {
        int errorcode = -1;
        SOAPConnectionImpl connection = null;
        try {
            connection = new SOAPConnectionImpl();
            SOAPFactory soapFactory = SOAPFactory.newInstance("SOAP 1.2 Protocol");
            MessageFactory factory = new MessageFactoryImpl();
            SOAPMessage message = factory.createMessage();
            SOAPHeader header = message.getSOAPHeader();
            SOAPBody body = message.getSOAPBody();
            header.detachNode();

            Name bodyName = soapFactory.createName("update_device_config", "m", "http://" + mdmHost + ":" + mdmPort);
            SOAPBodyElement bodyElement = body.addBodyElement(bodyName);
            bodyElement.addChildElement(soapFactory.createName("msisdn")).addTextNode(msisdn);
            bodyElement.addChildElement(soapFactory.createName("imsi")).addTextNode(imsi);
            bodyElement.addChildElement(soapFactory.createName("imei")).addTextNode(imei);
            bodyElement.addChildElement(soapFactory.createName("apn")).addTextNode(apn);
            URL endpoint = new URL("http://" + mdmHost + ":" + mdmPort + "/update_device_config");
            connection.setTimeout(timeout);
            VGenLog.vlogger.info("----------->>>>sending message:msisdn:" + msisdn + ";imsi:" + imsi + ";imei:" + imei + ";apn:" + apn);
            SOAPMessage response = connection.call(message, endpoint);
            SOAPPart sp = response.getSOAPPart();
            VGenLog.vlogger.info("-----------received reponses----------");
            SOAPEnvelope se = sp.getEnvelope();
            SOAPBody sb = se.getBody();
            Element responseElement = (Element) sb.getElementsByTagName("update_device_configResponse").item(0);

            Element child = (Element) responseElement.getElementsByTagName("return").item(0);
            errorcode = Integer.parseInt(getElementValue((Node) child));
            VGenLog.vlogger.info("<<<-----------received reponses:msisdn:" + msisdn + ";errorcode:" + errorcode);
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            try {
                connection.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return errorcode;
    }

    // Escapes XML special characters so values cannot alter the hand-built SOAP document
    private static String escapeXml(String value) {
        if (value == null)
            return null;
        // & has to be replaced first, or the & inside each entity added by the later replacements
        // would be escaped again. Example: "a<b&c" becomes "a&lt;b&amp;c".
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
    }

    /**
     * Performs the update_device_config exchange by hand: writes an HTTP POST with a hand-built
     * SOAP envelope to a blocking socket, reads until a return start tag and end tag both appear
     * in the reply text, and returns the integer between them, or -1 when the peer closes first, a
     * read times out, or anything else fails. The code and the elapsed time are logged before
     * returning.
     */
    public static int updateMDMDeviceCfg2(String mdmHost, String mdmPort, String msisdn, String imsi, String imei,
                                          String apn, int timeout) {
        int errorcode = -1;
        InetSocketAddress isa = null;
        SocketChannel sc = null;
        // US-ASCII decoding suffices for the tags searched below; a byte above 127 makes decode
        // stop at that byte, so the text after it in that read is not added to result.
        Charset charset = Charset.forName("US-ASCII");
        CharsetDecoder decoder = charset.newDecoder();

        // One 1024-byte buffer holds the whole request; if header and body together exceed 1024
        // bytes, put throws BufferOverflowException, which is logged and gives -1.
        ByteBuffer dbuf = ByteBuffer.allocateDirect(1024);

        // Each value goes through escapeXml, so a value containing < or & stays text inside its
        // element; a null value is written as the four letters null.
        String content = "<?xml version=\"1.0\" ?>" +
                "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\">" +
                "<S:Body>" +
                "<update_device_config xmlns=\"http://udcws/\">" +
                "<msisdn>" + escapeXml(msisdn) + "</msisdn>" +
                "<imsi>" + escapeXml(imsi) + "</imsi>" +
                "<imei>" + escapeXml(imei) + "</imei>" +
                "<apn>" + escapeXml(apn) + "</apn>" +
                "</update_device_config>" +
                "</S:Body>" +
                "</S:Envelope>";
        // Content-Length counts the characters of content, which matches the bytes written below
        // as long as each value encodes to one byte per character in the default charset.
        String xml = "POST /udcws HTTP/1.1\n" +
                "Accept: text/xml, multipart/related\n" +
                "Content-Type: text/xml; charset=utf-8\n" +
                "SOAPAction: \"\"\n" +
                "Content-Length: " + content.length() + "\n" +
                "Connection: keep-alive" +
                "\r\n" + "\r\n";
        // startTime is taken after the request text is built, so the logged elapsed time covers
        // name lookup, connect, write and the wait for the reply.
        long startTime = System.currentTimeMillis();
        try {
            // The host is resolved and the port parsed here; an unknown host or a non-numeric port
            // throws before the channel is opened.
            isa = new InetSocketAddress(
                    InetAddress.getByName(mdmHost),
                    Integer.parseInt(mdmPort));
            sc = SocketChannel.open();
            sc.configureBlocking(true);
            // the connect and each read wait at most timeout ms
            sc.socket().connect(isa, timeout);
            sc.socket().setSoTimeout(timeout);
            // Reads go through a channel wrapped around the socket's input stream because
            // SO_TIMEOUT applies to reads on that stream but not to SocketChannel.read; this
            // wrapping is what makes the read timeout take effect.
            ReadableByteChannel in = Channels.newChannel(sc.socket().getInputStream());

            dbuf.clear();

            // The header is put first, then the body, and flip sets the limit to their combined
            // length for the single write.
            dbuf.put(xml.getBytes());
            dbuf.put(content.getBytes());
            dbuf.flip();
            VGenLog.vlogger.info(">>>>>>>>>sending message:msisdn:" + msisdn + ";imsi:" + imsi + ";imei:" + imei + ";apn:" + apn);
            // In blocking mode write returns only after every byte between position and limit has
            // been sent.
            sc.write(dbuf);

            dbuf.clear();
            String result = "";
            // read until the <return> element of the response is found
            while (true) {
                // Each pass reads into a fresh buffer and adds its text to what the earlier reads
                // brought, so the return tags are found even when they arrive in different reads.
                ByteBuffer rxBuf = ByteBuffer.allocateDirect(1024);
                CharBuffer charBuffer = CharBuffer.allocate(1024);
                int sz = 0;
                // A read of 0 bytes simply loops again. -1, when the peer closes, ends the loop
                // without a code, and so does a read that waits past the timeout, which throws.
                if ((sz = in.read(rxBuf)) > 0) {
                    rxBuf.flip();
                    decoder.decode(rxBuf, charBuffer, false);
                    charBuffer.flip();
                    result += charBuffer.toString();
                    String start = "<return>";
                    String end = "</return>";
                    int startIdx = result.indexOf(start);
                    int endIdx = result.indexOf(end);


                    if (startIdx != -1 && endIdx != -1) {
                        // substring takes the text between the tags, so a reply containing
                        // <return>0</return> gives 0. Whitespace or other text between the tags
                        // makes parseInt throw, and -1 is returned after logging.
                        errorcode = Integer.parseInt(result.substring(startIdx + start.length(), endIdx));
                        break;
                    }
                } else if (sz < 0) {
                    // connection closed by the peer
                    break;
                }
            }
        } catch (Exception ex) {
            VGenLog.vlogger.error(ex);
        } finally {
            try {
                sc.close();
            } catch (Exception ex) {
            }
        }

        long elapseTime = System.currentTimeMillis() - startTime;
        VGenLog.vlogger.info("<<<<< received message:msisdn:" + msisdn + " resulst:" + errorcode + " elapseTime:" + elapseTime);
        return errorcode;
    }

    /**
     * Wraps subject and body in a VAlarmReq and hands it to VUDPPeer.sendReqNoRspMsg with fixed
     * local arguments and a destination taken from the vas.alarm.host and vas.alarm.port system
     * properties, each with a built-in default. Any exception is logged, and the caller gets no
     * indication of whether the alarm went out.
     */
    public static void sendAlarm(String system, String alarmBody) {
        try {
            VGenLog.vlogger.info("preparing to send alarm message");
            VAlarmReq alarmreq = new VAlarmReq();
            alarmreq.setSubject(system);
            alarmreq.setMsgBody(alarmBody);
            VUDPPeer.sendReqNoRspMsg(alarmreq, "0.0.0.0", 30003, System.getProperty("vas.alarm.host", "10.58.41.7"),
                    Integer.getInteger("vas.alarm.port", 8889));
            VGenLog.vlogger.info("sent message:" + alarmreq.debugString());
        } catch (Exception ex) {
            VGenLog.vlogger.error(ex);
        }
    }

    /**
     * Builds a number by writing the last dotted part of ipaddress in front of the current time in
     * milliseconds and parsing the digits. Example: an address ending in .7 with a clock of
     * 1234567890123 ms gives 71234567890123. Fewer than four dotted parts or a non-numeric last
     * part falls back to the bare millisecond value; a three-digit last part yields 16 digits,
     * within the long range.
     */
    public static long getUniSeq(String ipaddress) {
        try {
            String[] temp = ipaddress.split("\\.");
            String subIP = temp[3];
            return Long.parseLong(subIP + Long.toString(System.currentTimeMillis()));
        } catch (Exception ex) {
            VGenLog.vlogger.error(ex);
        }

        return System.currentTimeMillis();
    }

    /**
     * Returns true when the regex pattern occurs anywhere in msisdn, since find is used rather
     * than matches; surrounding digits do not prevent a match unless the pattern is anchored with
     * ^ and $. An invalid pattern throws PatternSyntaxException, which is printed and gives false.
     */
    public static boolean validISDNInRange(String pattern, String msisdn) {
        try {
            System.out.println("pattern:" + pattern + " msisdn:" + msisdn);
            Matcher matcher = Pattern.compile(pattern).matcher(msisdn);
            return matcher.find();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return false;
    }


    /**
     * Manual check of validISDNInRange and updateMDMDeviceCfg2. Each group tests both ends of a
     * number range and the numbers one below and one above it, so each group should print true,
     * true, false, false. For the first pattern, 963743132 matches through 1 then 32, while
     * 963743131 fails because 31 fits neither 3[2-9] nor [4-9][0-9].
     */
    public static void main(String[] args) {
        // VGenLog is constructed with its configuration before any of the calls below log through
        // VGenLog.vlogger.
        new VGenLog("config/VASClientsLog.cfg");

        System.out.println("963743132 => 963743231:::" + validISDNInRange("963743(1(3[2-9]|[4-9][0-9])|2([0-2][0-9]|3[01]))", "963743132"));
        System.out.println("963743132 => 963743231:::" + validISDNInRange("963743(1(3[2-9]|[4-9][0-9])|2([0-2][0-9]|3[01]))", "963743231"));
        System.out.println("963743132 => 963743231:::" + validISDNInRange("963743(1(3[2-9]|[4-9][0-9])|2([0-2][0-9]|3[01]))", "963743131"));
        System.out.println("963743132 => 963743231:::" + validISDNInRange("963743(1(3[2-9]|[4-9][0-9])|2([0-2][0-9]|3[01]))", "963743232"));

        System.out.println("963756364 => 963756463:::" + validISDNInRange("963756(3(6[4-9]|[7-9][0-9])|4([0-5][0-9]|6[0-3]))", "963756364"));
        System.out.println("963756364 => 963756463:::" + validISDNInRange("963756(3(6[4-9]|[7-9][0-9])|4([0-5][0-9]|6[0-3]))", "963756463"));
        System.out.println("963756364 => 963756463:::" + validISDNInRange("963756(3(6[4-9]|[7-9][0-9])|4([0-5][0-9]|6[0-3]))", "963756362"));
        System.out.println("963756364 => 963756463:::" + validISDNInRange("963756(3(6[4-9]|[7-9][0-9])|4([0-5][0-9]|6[0-3]))", "963756464"));

        System.out.println("963760405 => 963760504:::" + validISDNInRange("963760(4(0[5-9]|[1-9][0-9])|50[0-4])", "963760405"));
        System.out.println("963760405 => 963760504:::" + validISDNInRange("963760(4(0[5-9]|[1-9][0-9])|50[0-4])", "963760504"));
        System.out.println("963760405 => 963760504:::" + validISDNInRange("963760(4(0[5-9]|[1-9][0-9])|50[0-4])", "963760404"));
        System.out.println("963760405 => 963760504:::" + validISDNInRange("963760(4(0[5-9]|[1-9][0-9])|50[0-4])", "963760505"));


        // The times printed before and after bracket the whole updateMDMDeviceCfg2 exchange,
        // including connect and name lookup.
        System.out.println(VDate.now("H:mm:ss:SSS"));

        // 10 * 1000 is 10000 ms, used by updateMDMDeviceCfg2 for the connect and for each read;
        // host and port come from the vas.mdm.host and vas.mdm.port system properties with
        // built-in defaults.
        System.out.println("error code mdm:" + updateMDMDeviceCfg2(System.getProperty("vas.mdm.host", "10.58.46.144"),
                System.getProperty("vas.mdm.port", "8989"), "1600000004", "452040000000000", "3500000000000000", "V-INTERNET,V-MMS,V-WAP", 10 * 1000));
        System.out.println(VDate.now("H:mm:ss:SSS"));
    }

}
