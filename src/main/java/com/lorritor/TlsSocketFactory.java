/*
 * Wraps another SSL socket factory and narrows the enabled protocols of each socket it makes to
 * the TLS 1.1-and-later versions the device supports; cipher suites and connection setup stay with
 * the wrapped factory.
 */
package com.lorritor;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Hands every socket of the wrapped factory on with TLSv1.1 and TLSv1.2 turned on and SSLv3 left
 * out, for the older devices that enable only TLSv1 by default.
 */
public class TlsSocketFactory extends SSLSocketFactory {

    /**
     * All sockets and cipher suite lists come from here; this class only adjusts protocols
     * afterwards.
     */
    private final SSLSocketFactory delegate;

    public TlsSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
    }

    private Socket tls(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket ssl = (SSLSocket) socket;
            List<String> protocols = new ArrayList<>();
            // Filters the supported list, so a version the device lacks is never enabled; e.g.
            // {SSLv3, TLSv1, TLSv1.1, TLSv1.2} becomes {TLSv1.1, TLSv1.2}.
            for (String p : ssl.getSupportedProtocols()) {
                if (p.equals("TLSv1.1") || p.equals("TLSv1.2") || p.equals("TLSv1.3")) {
                    protocols.add(p);
                }
            }
            // When the device supports none of these versions, the socket keeps whatever protocols
            // the wrapped factory enabled rather than getting an empty list.
            if (!protocols.isEmpty()) {
                ssl.setEnabledProtocols(protocols.toArray(new String[0]));
            }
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

    /**
     * The layered form wraps an already connected socket; its result gets the same protocol
     * change.
     */
    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return tls(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return tls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return tls(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return tls(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return tls(delegate.createSocket(address, port, localAddress, localPort));
    }
}
