/*
 * Routes every java.net.Socket call the program makes through static methods that take the target
 * socket as a plain Object and cast it back to java.net.Socket. Most calls pass straight through,
 * but every operation that reaches the network first asks PolicyManager whether "NetworkAccess" is
 * blocked and throws IOException if it is. Those operations are connect, the connecting
 * constructors and stream access. Each guarded operation uses a public entry, a private Checked
 * method that does the policy lookup, and a private method that makes the real library call.
 * Returned streams are wrapped in NetworkInputStream or NetworkOutputStream before the caller sees
 * them.
 */
package citrix.java.net;

import citrix.InterceptMethod;

import com.pelvaro.APIContainment.aspects.ClipboardAspect;
import com.pelvaro.APIContainment.aspects.NetworkAspect;
import com.pelvaro.APIContainment.helper.NetworkInputStream;
import com.pelvaro.APIContainment.helper.NetworkOutputStream;
import com.pelvaro.APIContainment.policies.PolicyManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Proxy;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImplFactory;
import java.nio.channels.SocketChannel;

import org.aspectj.runtime.internal.AroundClosure;

/**
 * Holds no state of its own. Because every instance method takes the socket as Object and casts
 * it, passing anything other than a java.net.Socket fails with ClassCastException before the
 * library is reached.
 */
public class Socket {
    @InterceptMethod
    public static void bind(Object socket, SocketAddress bindpoint) throws IOException {
        ((java.net.Socket)socket).bind(bindpoint);
    }

    /**
     * Declared synchronized on a static method, so it locks the Socket class object itself. Close
     * calls for every socket therefore run one at a time, alongside the other synchronized members
     * here.
     */
    @InterceptMethod
    public static synchronized void close(Object socket) throws IOException {
        ((java.net.Socket)socket).close();
    }

    /**
     * Connecting is where a socket first touches the network, so this goes through the policy
     * check instead of calling connect directly.
     */
    @InterceptMethod
    public static void connect(Object socket, SocketAddress endpoint) throws IOException {
       // The aspect instance is fetched fresh on each call and the closure is passed as null. The
       // Checked method's return value is discarded.
       connectSocketChecked(socket, endpoint, NetworkAspect.aspectOf(), null);
    }

    @InterceptMethod
    public static void connect(Object socket, SocketAddress endpoint, int timeout) throws IOException {
        connectSocketTimeoutChecked(socket, endpoint, timeout, NetworkAspect.aspectOf(), null);
    }

    private static final void connectSocket(Object socket, SocketAddress endpoint) throws IOException {
        ((java.net.Socket)socket).connect(endpoint);
    }

    /**
     * Runs the policy lookup, then connects only if access is not blocked. The Object return type
     * matches the other Checked methods, and it always returns null here.
     */
    private static final Object connectSocketChecked(Object socket, SocketAddress endpoint, NetworkAspect aspect, AroundClosure closure) throws IOException {
        // The counter is raised for exactly the span of the isBlocked call and no longer.
        ClipboardAspect.ajc$cflowCounter$0.inc();
        boolean blocked;
        try {
            blocked = PolicyManager.isBlocked("NetworkAccess", true);
        } finally {
            // Lowering the counter in finally keeps every inc matched by a dec, even when
            // isBlocked throws; a thrown exception from isBlocked propagates unchanged to the
            // caller.
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }
        // A blocked check throws before connectSocket runs, so the socket stays unconnected and
        // can still be closed normally.
        if(blocked) {
            throw new IOException("");
        }
        connectSocket(socket, endpoint);
        return null;
    }

    private static final void connectSocketTimeout(Object socket, SocketAddress endpoint, int timeout) throws IOException {
        ((java.net.Socket)socket).connect(endpoint, timeout);
    }

    /**
     * Same check-then-act sequence as connectSocketChecked. The timeout reaches
     * java.net.Socket.connect unchanged, where 0 means wait indefinitely and a negative value is
     * rejected with IllegalArgumentException.
     */
    private static final Object connectSocketTimeoutChecked(Object socket, SocketAddress endpoint, int timeout, NetworkAspect aspect, AroundClosure closure) throws IOException {
        ClipboardAspect.ajc$cflowCounter$0.inc();
        boolean blocked;
        try {
            blocked = PolicyManager.isBlocked("NetworkAccess", true);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }
        if(blocked) {
            throw new IOException("");
        }
        connectSocketTimeout(socket, endpoint, timeout);
        return null;
    }

    /**
     * The no-argument constructor opens nothing, so it is not checked; any later network use of
     * this socket goes through connect, which is.
     */
    @InterceptMethod
    public static java.net.Socket createObject() {
        return new java.net.Socket();
    }

    /**
     * The host and port constructor resolves and connects while it is being built. That is why the
     * policy check must run before construction rather than afterwards.
     */
    @InterceptMethod
    public static java.net.Socket createObject(String host, int port) throws IOException {
        // The Checked method returns Object, so the result is cast back; it is always the
        // java.net.Socket built by createHostSocket, because a blocked check throws instead of
        // returning.
        return (java.net.Socket)createHostSocketChecked(host, port, NetworkAspect.aspectOf(), null);
    }

    @InterceptMethod
    public static java.net.Socket createObject(String host, int port, InetAddress localAddr, int localPort) throws IOException {
        return (java.net.Socket)createHostSocketLocalChecked(host, port, localAddr, localPort, NetworkAspect.aspectOf(), null);
    }

    /**
     * The boolean selects a stream socket when true and a datagram socket when false, as
     * java.net.Socket defines it. Either way the socket is created and connected at once, so the
     * check applies.
     */
    @InterceptMethod
    public static java.net.Socket createObject(String host, int port, boolean stream) throws IOException {
        return (java.net.Socket)createHostSocketStreamChecked(host, port, stream, NetworkAspect.aspectOf(), null);
    }

    @InterceptMethod
    public static java.net.Socket createObject(InetAddress host, int port) throws IOException {
        return (java.net.Socket)createAddressSocketChecked(host, port, NetworkAspect.aspectOf(), null);
    }

    @InterceptMethod
    public static java.net.Socket createObject(InetAddress address, int port, InetAddress localAddr, int localPort) throws IOException {
        return (java.net.Socket)createAddressSocketLocalChecked(address, port, localAddr, localPort, NetworkAspect.aspectOf(), null);
    }

    @InterceptMethod
    public static java.net.Socket createObject(InetAddress host, int port, boolean stream) throws IOException {
        return (java.net.Socket)createAddressSocketStreamChecked(host, port, stream, NetworkAspect.aspectOf(), null);
    }

    /**
     * A socket built with a Proxy is not connected yet, so it needs no check here; its connect
     * call is the guarded point.
     */
    @InterceptMethod
    public static java.net.Socket createObject(Proxy proxy) {
        return new java.net.Socket(proxy);
    }

    private static final java.net.Socket createHostSocket(String host, int port) throws IOException {
        return new java.net.Socket(host, port);
    }

    /**
     * Checked creation for a host name and port. No socket object exists at all when access is
     * blocked.
     */
    private static final Object createHostSocketChecked(String host, int port, NetworkAspect aspect, AroundClosure closure) throws IOException {
        ClipboardAspect.ajc$cflowCounter$0.inc();
        boolean blocked;
        try {
            blocked = PolicyManager.isBlocked("NetworkAccess", true);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }
        if(blocked) {
            throw new IOException("");
        }
        return createHostSocket(host, port);
    }

    private static final java.net.Socket createAddressSocketStream(InetAddress host, int port, boolean stream) throws IOException {
        return new java.net.Socket(host, port, stream);
    }

    /**
     * Same guard as the other creation paths, for an InetAddress target with the stream or
     * datagram flag.
     */
    private static final Object createAddressSocketStreamChecked(InetAddress host, int port, boolean stream,  NetworkAspect aspect, AroundClosure closure) throws IOException {
        ClipboardAspect.ajc$cflowCounter$0.inc();
        boolean blocked;
        try {
            blocked = PolicyManager.isBlocked("NetworkAccess", true);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }
        if(blocked) {
            throw new IOException("");
        }
        return createAddressSocketStream(host, port, stream);
    }

    private static final java.net.Socket createHostSocketLocal(String host, int port, InetAddress localAddr, int localPort)
            throws IOException {
        return new java.net.Socket(host, port, localAddr, localPort);
    }

    /**
     * Guarded creation that also binds the given local address and port before connecting to the
     * remote host.
     */
    private static final Object createHostSocketLocalChecked(String host, int port, InetAddress localAddr, int localPort, NetworkAspect aspect, AroundClosure closure)
            throws IOException {
        ClipboardAspect.ajc$cflowCounter$0.inc();
        boolean blocked;
        try {
            blocked = PolicyManager.isBlocked("NetworkAccess", true);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }
        if(blocked) {
            throw new IOException("");
        }
        return createHostSocketLocal(host, port, localAddr, localPort);
    }

    private static final java.net.Socket createHostSocketStream(String host, int port, boolean stream)
            throws IOException {
        return new java.net.Socket(host, port, stream);
    }

    private static final Object createHostSocketStreamChecked(String host, int port, boolean stream, NetworkAspect aspect, AroundClosure closure)
            throws IOException {
        ClipboardAspect.ajc$cflowCounter$0.inc();
        boolean blocked;
        try {
            blocked = PolicyManager.isBlocked("NetworkAccess", true);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }
        if(blocked) {
            throw new IOException("");
        }
        return createHostSocketStream(host, port, stream);
    }

    private static final java.net.Socket createAddressSocket(InetAddress host, int port) throws IOException {
        return new java.net.Socket(host, port);
    }

    /**
     * Guarded creation for an already resolved InetAddress and port.
     */
    private static final Object createAddressSocketChecked(InetAddress host, int port, NetworkAspect aspect, AroundClosure closure) throws IOException {
        ClipboardAspect.ajc$cflowCounter$0.inc();
        boolean blocked;
        try {
            blocked = PolicyManager.isBlocked("NetworkAccess", true);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }
        if(blocked) {
            throw new IOException("");
        }
        return createAddressSocket(host, port);
    }

    private static final java.net.Socket createAddressSocketLocal(InetAddress address, int port, InetAddress localAddr, int localPort)
            throws IOException {
        return new java.net.Socket(address, port, localAddr, localPort);
    }

    /**
     * Guarded creation for an InetAddress target that also binds the given local address and port.
     */
    private static final Object createAddressSocketLocalChecked(InetAddress address, int port, InetAddress localAddr, int localPort, NetworkAspect aspect, AroundClosure closure)
            throws IOException {
        ClipboardAspect.ajc$cflowCounter$0.inc();
        boolean blocked;
        try {
            blocked = PolicyManager.isBlocked("NetworkAccess", true);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }
        if(blocked) {
            throw new IOException("");
        }
        return createAddressSocketLocal(address, port, localAddr, localPort);
    }

    /**
     * Returns the socket's own channel unchecked. For a socket built by the constructors above,
     * java.net.Socket returns null here.
     */
    @InterceptMethod
    public static SocketChannel getChannel(Object socket) {
        return ((java.net.Socket)socket).getChannel();
    }

    @InterceptMethod
    public static InetAddress getInetAddress(Object socket) {
        return ((java.net.Socket)socket).getInetAddress();
    }

    /**
     * The policy is checked on every call, not only at connect time. A socket connected while
     * access was allowed is refused its stream once the policy blocks.
     */
    @InterceptMethod
    public static InputStream getInputStream(Object socket) throws IOException {
        return (InputStream)getInputStreamChecked(socket, NetworkAspect.aspectOf(), null);
    }

    private static final InputStream getInputStreamDirect(Object socket) throws IOException {
        return ((java.net.Socket)socket).getInputStream();
    }

    private static final Object getInputStreamChecked(Object socket, NetworkAspect aspect,
            AroundClosure closure) throws IOException {
        ClipboardAspect.ajc$cflowCounter$0.inc();
        boolean blocked;
        try {
            blocked = PolicyManager.isBlocked("NetworkAccess", true);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }
        if(blocked) {
            throw new IOException("");
        }
        // The raw socket stream is never handed out by this path; callers always get the
        // NetworkInputStream wrapping it.
        return new NetworkInputStream(getInputStreamDirect(socket));
    }

    @InterceptMethod
    public static boolean getKeepAlive(Object socket) throws SocketException {
        return ((java.net.Socket)socket).getKeepAlive();
    }

    @InterceptMethod
    public static InetAddress getLocalAddress(Object socket) {
        return ((java.net.Socket)socket).getLocalAddress();
    }

    @InterceptMethod
    public static int getLocalPort(Object socket) {
        return ((java.net.Socket)socket).getLocalPort();
    }

    @InterceptMethod
    public static SocketAddress getLocalSocketAddress(Object socket) {
        return ((java.net.Socket)socket).getLocalSocketAddress();
    }

    @InterceptMethod
    public static boolean getOOBInline(Object socket) throws SocketException {
        return ((java.net.Socket)socket).getOOBInline();
    }

    /**
     * Checked on every call like getInputStream, so output access follows the policy in force at
     * the time of the request.
     */
    @InterceptMethod
    public static OutputStream getOutputStream(Object socket) throws IOException {
        return (OutputStream)getOutputStreamChecked(socket, NetworkAspect.aspectOf(), null);
    }

    private static final OutputStream getOutputStreamDirect(Object socket) throws IOException {
        return ((java.net.Socket)socket).getOutputStream();
    }

    private static final Object getOutputStreamChecked(Object socket, NetworkAspect aspect,
            AroundClosure closure) throws IOException {
        ClipboardAspect.ajc$cflowCounter$0.inc();
        boolean blocked;
        try {
            blocked = PolicyManager.isBlocked("NetworkAccess", true);
        } finally {
            ClipboardAspect.ajc$cflowCounter$0.dec();
        }
        if(blocked) {
            throw new IOException("");
        }
        // Wraps the raw stream in NetworkOutputStream, so reads and writes through these methods
        // pass through the wrapper types.
        return new NetworkOutputStream(getOutputStreamDirect(socket));
    }

    @InterceptMethod
    public static int getPort(Object socket) {
        return ((java.net.Socket)socket).getPort();
    }

    /**
     * This and the other synchronized buffer-size and timeout accessors share the single
     * class-level lock with close. A slow call on one socket delays these calls on all others.
     */
    @InterceptMethod
    public static synchronized int getReceiveBufferSize(Object socket) throws SocketException {
        return ((java.net.Socket)socket).getReceiveBufferSize();
    }

    @InterceptMethod
    public static SocketAddress getRemoteSocketAddress(Object socket) {
        return ((java.net.Socket)socket).getRemoteSocketAddress();
    }

    @InterceptMethod
    public static boolean getReuseAddress(Object socket) throws SocketException {
        return ((java.net.Socket)socket).getReuseAddress();
    }

    @InterceptMethod
    public static synchronized int getSendBufferSize(Object socket) throws SocketException {
        return ((java.net.Socket)socket).getSendBufferSize();
    }

    @InterceptMethod
    public static int getSoLinger(Object socket) throws SocketException {
        return ((java.net.Socket)socket).getSoLinger();
    }

    @InterceptMethod
    public static synchronized int getSoTimeout(Object socket) throws SocketException {
        return ((java.net.Socket)socket).getSoTimeout();
    }

    @InterceptMethod
    public static boolean getTcpNoDelay(Object socket) throws SocketException {
        return ((java.net.Socket)socket).getTcpNoDelay();
    }

    @InterceptMethod
    public static int getTrafficClass(Object socket) throws SocketException {
        return ((java.net.Socket)socket).getTrafficClass();
    }

    @InterceptMethod
    public static boolean isBound(Object socket) {
        return ((java.net.Socket)socket).isBound();
    }

    @InterceptMethod
    public static boolean isClosed(Object socket) {
        return ((java.net.Socket)socket).isClosed();
    }

    @InterceptMethod
    public static boolean isConnected(Object socket) {
        return ((java.net.Socket)socket).isConnected();
    }

    @InterceptMethod
    public static boolean isInputShutdown(Object socket) {
        return ((java.net.Socket)socket).isInputShutdown();
    }

    @InterceptMethod
    public static boolean isOutputShutdown(Object socket) {
        return ((java.net.Socket)socket).isOutputShutdown();
    }

    /**
     * Sends one byte of urgent data, taken from the low eight bits of value. It is not
     * policy-checked, unlike the stream accessors.
     */
    @InterceptMethod
    public static void sendUrgentData(Object socket, int value) throws IOException {
        ((java.net.Socket)socket).sendUrgentData(value);
    }

    @InterceptMethod
    public static void setKeepAlive(Object socket, boolean keepAlive) throws SocketException {
        ((java.net.Socket)socket).setKeepAlive(keepAlive);
    }

    @InterceptMethod
    public static void setOOBInline(Object socket, boolean oobinline) throws SocketException {
        ((java.net.Socket)socket).setOOBInline(oobinline);
    }

    @InterceptMethod
    public static void setPerformancePreferences(Object socket, int connectionTime, int latency, int bandwidth) {
        ((java.net.Socket)socket).setPerformancePreferences(connectionTime, latency, bandwidth);
    }

    @InterceptMethod
    public static synchronized void setReceiveBufferSize(Object socket, int size) throws SocketException {
        ((java.net.Socket)socket).setReceiveBufferSize(size);
    }

    @InterceptMethod
    public static void setReuseAddress(Object socket, boolean reuse) throws SocketException {
        ((java.net.Socket)socket).setReuseAddress(reuse);
    }

    @InterceptMethod
    public static synchronized void setSendBufferSize(Object socket, int size) throws SocketException {
        ((java.net.Socket)socket).setSendBufferSize(size);
    }

    @InterceptMethod
    public static void setSoLinger(Object socket, boolean on, int timeout) throws SocketException {
        ((java.net.Socket)socket).setSoLinger(on, timeout);
    }

    @InterceptMethod
    public static synchronized void setSoTimeout(Object socket, int timeout) throws SocketException {
        ((java.net.Socket)socket).setSoTimeout(timeout);
    }

    /**
     * Sets the factory for the whole JVM; java.net.Socket allows this once and throws
     * SocketException on a second call. Here it is also serialized by the class lock.
     */
    @InterceptMethod
    public static synchronized void setSocketImplFactory(SocketImplFactory fac) throws IOException {
        java.net.Socket.setSocketImplFactory(fac);
    }

    @InterceptMethod
    public static void setTcpNoDelay(Object socket, boolean on) throws SocketException {
        ((java.net.Socket)socket).setTcpNoDelay(on);
    }

    @InterceptMethod
    public static void setTrafficClass(Object socket, int tc) throws SocketException {
        ((java.net.Socket)socket).setTrafficClass(tc);
    }

    @InterceptMethod
    public static void shutdownInput(Object socket) throws IOException {
        ((java.net.Socket)socket).shutdownInput();
    }

    @InterceptMethod
    public static void shutdownOutput(Object socket) throws IOException {
        ((java.net.Socket)socket).shutdownOutput();
    }

    /**
     * Delegates to java.net.Socket.toString, which describes the socket rather than this static
     * helper class.
     */
    @InterceptMethod
    public static String toString(Object socket) {
        return ((java.net.Socket)socket).toString();
    }
}
