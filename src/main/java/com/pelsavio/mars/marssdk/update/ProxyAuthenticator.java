/*
 * Holds one proxy's address and credentials and checks each challenge against them.
 */
package com.pelsavio.mars.marssdk.update;

import java.net.Authenticator;
import java.net.PasswordAuthentication;

/**
 * Answers the given proxy's authentication challenge with its user name and password; it answers
 * no other host's challenge.
 */
public class ProxyAuthenticator extends Authenticator {
    private final String host;
    private final int port;
    private final String user;
    private final String password;

    public ProxyAuthenticator(String host, int port, String user, String password) {
        this.host = host;
        this.port = port;
        this.user = user;
        this.password = password;
    }

    @Override
    protected PasswordAuthentication getPasswordAuthentication() {
        // All three must hold: the challenge comes from a proxy, the host matches
        // case-insensitively, and the port is the same. A null host never matches.
        if (getRequestorType() == RequestorType.PROXY && host != null
                && host.equalsIgnoreCase(getRequestingHost()) && port == getRequestingPort()) {
            return new PasswordAuthentication(user, password == null ? new char[0] : password.toCharArray());
        }
        // Null tells the caller that no credentials are available, so the request goes on without
        // them.
        return null;
    }
}
