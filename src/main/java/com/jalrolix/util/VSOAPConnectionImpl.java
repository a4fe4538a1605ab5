package com.jalrolix.util;

import org.apache.axis.soap.SOAPConnectionImpl;

/**
 * Axis' SOAP connection: setTimeout bounds call(message, endpoint) in ms, the endpoint a URL or a
 * String.
 */
public class VSOAPConnectionImpl extends SOAPConnectionImpl {
}
