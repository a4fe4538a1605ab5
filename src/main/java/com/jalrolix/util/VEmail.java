/*
 * Holds one message's sender, recipients, subject, text body and SMTP login in fields that the
 * setters fill, and sendMsg builds a JavaMail session from those fields and sends the message in
 * one call, so every setter must be called before sendMsg for its value to be used.
 */
package com.jalrolix.util;

import java.util.Properties;

import javax.mail.Message;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeMessage;

/**
 * One e-mail message, sent with JavaMail through an SMTP host on port 25.
 */
public class VEmail {

    private InternetAddress from = null;
    private String to = "";
    private String subject = "";
    private String body = "";
    private String smtpHost = "";
    private String smtpUser = "";
    private String smtpPassword = "";

    public void setFrom(String address, String name) throws java.io.UnsupportedEncodingException {
        from = new InternetAddress(address, name);
    }

    /**
     * one address, or several separated by commas
     */
    public void setTo(String to) {
        this.to = to;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public void setSMTPHost(String host, String user, String password) {
        smtpHost = host;
        smtpUser = user;
        smtpPassword = password;
    }

    /**
     * SMTP authentication is switched on only when the user name is set and not empty, and the
     * port is always 25. The to field is parsed, so a comma-separated list of two addresses gives
     * two TO recipients.
     */
    public void sendMsg() throws MessagingException {
        Properties props = new Properties();
        props.put("mail.smtp.host", smtpHost);
        props.put("mail.smtp.port", "25");
        props.put("mail.smtp.auth", Boolean.toString(smtpUser != null && !smtpUser.isEmpty()));
        MimeMessage msg = new MimeMessage(Session.getInstance(props));
        msg.setFrom(from);
        msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to));
        msg.setSubject(subject);
        msg.setText(body);
        Transport.send(msg, smtpUser, smtpPassword);
    }
}
