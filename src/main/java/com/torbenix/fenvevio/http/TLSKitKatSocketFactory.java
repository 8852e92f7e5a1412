/*
 * Passes every SSLSocketFactory call on to the wrapped factory. Each createSocket overload hands
 * its new socket to enableTLS before returning it, while the cipher suite queries are answered by
 * the delegate unchanged. The delegate makes all the actual connections, and this class only
 * adjusts which protocols are enabled.
 */
package com.torbenix.fenvevio.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.net.UnknownHostException;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Wraps a socket factory so every socket it makes has TLS 1.1 and 1.2 enabled. API 16-19 support
 * both but enable neither by default; HttpClient uses this wrapper on API 19 and earlier.
 */
public class TLSKitKatSocketFactory extends SSLSocketFactory {

    /**
     * setEnabledProtocols replaces the whole enabled list, so after the call these are the only
     * protocols enabled and TLS 1.0 is switched off on these sockets.
     */
    private static final String[] TLS_PROTOCOLS = {"TLSv1.1", "TLSv1.2"};

    /**
     * Makes the real sockets and decides the cipher suites. It is set once, in the constructor.
     */
    private final SSLSocketFactory delegate;

    public TLSKitKatSocketFactory(SSLSocketFactory delegate) {
        this.delegate = delegate;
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
        return enableTLS(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
            throws IOException, UnknownHostException {
        return enableTLS(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
            throws IOException {
        return enableTLS(delegate.createSocket(address, port, localAddress, localPort));
    }

    private Socket enableTLS(Socket socket) {
        // Sockets that are not SSLSocket are returned unchanged. If the platform does not know one
        // of the protocol names, setEnabledProtocols throws IllegalArgumentException, which
        // propagates out of createSocket.
        if (socket instanceof SSLSocket) {
            ((SSLSocket) socket).setEnabledProtocols(TLS_PROTOCOLS);
        }
        return socket;
    }
}
