/*
 * Wraps another SSL socket factory so that every socket it creates has TLSv1, TLSv1.1 and TLSv1.2
 * enabled. Each createSocket variant delegates to the wrapped factory and passes the result
 * through patch, while cipher-suite queries go straight through. JavaBridge.setVerifySSL installs
 * it as the default factory for HttpsURLConnection.
 */
package com.zz;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class SSLSocketPatchFactory extends SSLSocketFactory {
    /**
     * The exact set of protocols enabled on each socket, replacing whatever the wrapped factory
     * enabled. A name the platform doesn't support makes setEnabledProtocols throw
     * IllegalArgumentException out of createSocket.
     */
    private static final String[] TLS_SUPPORT_VERSION = { "TLSv1", "TLSv1.1", "TLSv1.2" };
    final SSLSocketFactory delegate;

    public SSLSocketPatchFactory(SSLSocketFactory base) {
        this.delegate = base;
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
    public Socket createSocket() throws IOException {
        return patch(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return patch(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return patch(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException, UnknownHostException {
        return patch(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return patch(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return patch(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Sockets that aren't SSLSockets are returned unchanged.
     */
    private Socket patch(Socket s) {
        if (s instanceof SSLSocket) {
            ((SSLSocket) s).setEnabledProtocols(TLS_SUPPORT_VERSION);
        }
        return s;
    }
}
