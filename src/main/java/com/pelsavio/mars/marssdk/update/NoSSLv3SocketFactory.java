/*
 * Wraps the default HTTPS socket factory, captured once at construction. Every createSocket
 * overload delegates and then passes the new socket through noSSLv3, while the cipher-suite
 * queries return the delegate's answers unchanged. A default factory set after construction is not
 * seen by an existing instance.
 */
package com.pelsavio.mars.marssdk.update;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSocket;

/**
 * The default HTTPS socket factory with SSLv3 taken out of every socket's enabled protocols, so
 * a connection never falls back to SSLv3.
 */
public class NoSSLv3SocketFactory extends javax.net.ssl.SSLSocketFactory {
    private final javax.net.ssl.SSLSocketFactory delegate;

    public NoSSLv3SocketFactory() {
        this.delegate = HttpsURLConnection.getDefaultSSLSocketFactory();
    }

    /**
     * Edits the enabled list before any handshake runs, since a handshake starts only on the first
     * read, write or startHandshake. For example, [SSLv3, TLSv1, TLSv1.2] becomes [TLSv1,
     * TLSv1.2], and a socket that is not an SSLSocket is returned untouched.
     */
    private Socket noSSLv3(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket ssl = (SSLSocket) socket;
            List<String> protocols = new ArrayList<>();
            for (String p : ssl.getEnabledProtocols()) {
                if (!"SSLv3".equals(p)) {
                    protocols.add(p);
                }
            }
            ssl.setEnabledProtocols(protocols.toArray(new String[0]));
        }
        return socket;
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return noSSLv3(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return noSSLv3(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return noSSLv3(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return noSSLv3(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return noSSLv3(delegate.createSocket(address, port, localAddress, localPort));
    }
}
