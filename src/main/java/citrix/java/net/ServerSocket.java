/*
 * Exposes java.net.ServerSocket operations as static methods that take the socket as Object, with
 * construction gated by the network policy. Each createObject overload calls the
 * checkedNewServerSocket that has the same parameters. That helper queries PolicyManager for
 * "NetworkAccess" and either throws IOException or calls the newServerSocket helper wrapping the
 * matching JDK constructor. The instance methods cast and forward, so accept, bind and close reach
 * the JDK without any policy query. Three methods are synchronized on this class, which serializes
 * those calls across every socket.
 */
package citrix.java.net;

import citrix.InterceptMethod;

import com.pelvaro.APIContainment.aspects.ClipboardAspect;
import com.pelvaro.APIContainment.aspects.NetworkAspect;
import com.pelvaro.APIContainment.policies.PolicyManager;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImplFactory;
import java.nio.channels.ServerSocketChannel;

import org.aspectj.runtime.internal.AroundClosure;

public class ServerSocket {
	/**
	 * Blocks as the JDK accept does. It is not synchronized, so a waiting accept never holds the
	 * class lock used by the timeout methods.
	 */
	@InterceptMethod
	public static java.net.Socket accept(Object socket) throws IOException {
		return ((java.net.ServerSocket) socket).accept();
	}

	/**
	 * This is how a socket from the no-argument createObject gets bound. The check happened at
	 * construction; bind itself is not checked.
	 */
	@InterceptMethod
	public static void bind(Object socket, SocketAddress endpoint) throws IOException {
		((java.net.ServerSocket) socket).bind(endpoint);
	}

	/**
	 * A backlog of 0 or less lets the JDK choose its default queue length.
	 */
	@InterceptMethod
	public static void bind(Object socket, SocketAddress endpoint, int backlog) throws IOException {
		((java.net.ServerSocket) socket).bind(endpoint, backlog);
	}

	@InterceptMethod
	public static void close(Object socket) throws IOException {
		((java.net.ServerSocket) socket).close();
	}

	/**
	 * Produces an unbound server socket. The policy is consulted once, here at creation, and not
	 * again when it is later bound.
	 */
	@InterceptMethod
	public static java.net.ServerSocket createObject() throws IOException {
		return (java.net.ServerSocket) checkedNewServerSocket(
				NetworkAspect.aspectOf(), null);
	}

	@InterceptMethod
	public static java.net.ServerSocket createObject(int port)
			throws IOException {
		return (java.net.ServerSocket) checkedNewServerSocket(
				port, NetworkAspect.aspectOf(), null);
	}

	@InterceptMethod
	public static java.net.ServerSocket createObject(int port, int backlog)
			throws IOException {
		return (java.net.ServerSocket) checkedNewServerSocket(
				port, backlog, NetworkAspect.aspectOf(), null);
	}

	@InterceptMethod
	public static java.net.ServerSocket createObject(int port, int backlog,
			InetAddress bindAddr) throws IOException {
		return (java.net.ServerSocket) checkedNewServerSocket(
				port, backlog, bindAddr, NetworkAspect.aspectOf(), null);
	}

	private static final java.net.ServerSocket newServerSocket()
			throws IOException {
		return new java.net.ServerSocket();
	}

	// Creates the server socket only when the network access policy allows it.
	private static final Object checkedNewServerSocket(NetworkAspect aspect,
			AroundClosure closure) throws IOException {
		// The counter is bracketed by try/finally so it is lowered even if isBlocked throws. The
		// socket is built only after the bracket closes.
		ClipboardAspect.ajc$cflowCounter$0.inc();
		boolean blocked;
		try {
			blocked = PolicyManager
					.isBlocked("NetworkAccess", true);
		} finally {
			ClipboardAspect.ajc$cflowCounter$0.dec();
		}
		// A refusal is reported as IOException, the same type the JDK constructors throw, so
		// callers need no extra handling.
		if (blocked) {
			throw new IOException("");
		} else {
			return newServerSocket();
		}
	}

	private static final java.net.ServerSocket newServerSocket(int port)
			throws IOException {
		return new java.net.ServerSocket(port);
	}

	/**
	 * For createObject(9000) the policy is queried first. Only a false answer leads to new
	 * java.net.ServerSocket(9000), so a blocked policy never listens on that port.
	 */
	private static final Object checkedNewServerSocket(int port,
			NetworkAspect aspect, AroundClosure closure)
			throws IOException {
		ClipboardAspect.ajc$cflowCounter$0.inc();
		boolean blocked;
		try {
			blocked = PolicyManager
					.isBlocked("NetworkAccess", true);
		} finally {
			ClipboardAspect.ajc$cflowCounter$0.dec();
		}
		if (blocked) {
			throw new IOException("");
		} else {
			return newServerSocket(port);
		}
	}

	private static final java.net.ServerSocket newServerSocket(int port,
			int backlog) throws IOException {
		return new java.net.ServerSocket(port, backlog);
	}

	/**
	 * Port and backlog pass straight through. For createObject(8080, 50), the check runs, then the
	 * JDK binds port 8080 with up to 50 pending connections queued.
	 */
	private static final Object checkedNewServerSocket(int port, int backlog,
			NetworkAspect aspect, AroundClosure closure)
			throws IOException {
		ClipboardAspect.ajc$cflowCounter$0.inc();
		boolean blocked;
		try {
			blocked = PolicyManager
					.isBlocked("NetworkAccess", true);
		} finally {
			ClipboardAspect.ajc$cflowCounter$0.dec();
		}
		if (blocked) {
			throw new IOException("");
		} else {
			return newServerSocket(port, backlog);
		}
	}

	private static final java.net.ServerSocket newServerSocket(int port,
			int backlog, InetAddress bindAddr) throws IOException {
		return new java.net.ServerSocket(port, backlog,
				bindAddr);
	}

	/**
	 * A null bindAddr is forwarded as is, and the JDK then accepts on all local addresses. The
	 * address plays no part in the policy decision.
	 */
	private static final Object checkedNewServerSocket(int port, int backlog,
			InetAddress bindAddr, NetworkAspect aspect,
			AroundClosure closure) throws IOException {
		ClipboardAspect.ajc$cflowCounter$0.inc();
		boolean blocked;
		try {
			blocked = PolicyManager
					.isBlocked("NetworkAccess", true);
		} finally {
			ClipboardAspect.ajc$cflowCounter$0.dec();
		}
		if (blocked) {
			throw new IOException("");
		} else {
			return newServerSocket(port, backlog, bindAddr);
		}
	}

	/**
	 * The JDK returns a channel only for sockets created through a ServerSocketChannel, so sockets
	 * made by createObject yield null here.
	 */
	@InterceptMethod
	public static ServerSocketChannel getChannel(Object socket) {
		return ((java.net.ServerSocket) socket).getChannel();
	}

	@InterceptMethod
	public static InetAddress getInetAddress(Object socket) {
		return ((java.net.ServerSocket) socket).getInetAddress();
	}

	@InterceptMethod
	public static int getLocalPort(Object socket) {
		return ((java.net.ServerSocket) socket).getLocalPort();
	}

	@InterceptMethod
	public static SocketAddress getLocalSocketAddress(Object socket) {
		return ((java.net.ServerSocket) socket).getLocalSocketAddress();
	}

	@InterceptMethod
	public static int getReceiveBufferSize(Object socket) throws SocketException {
		return ((java.net.ServerSocket) socket).getReceiveBufferSize();
	}

	@InterceptMethod
	public static boolean getReuseAddress(Object socket) throws SocketException {
		return ((java.net.ServerSocket) socket).getReuseAddress();
	}

	/**
	 * Synchronized on this class rather than on the socket, so timeout reads and writes on
	 * different sockets wait for one another.
	 */
	@InterceptMethod
	public synchronized static int getSoTimeout(Object socket) throws IOException {
		return ((java.net.ServerSocket) socket).getSoTimeout();
	}

	@InterceptMethod
	public static boolean isBound(Object socket) {
		return ((java.net.ServerSocket) socket).isBound();
	}

	@InterceptMethod
	public static boolean isClosed(Object socket) {
		return ((java.net.ServerSocket) socket).isClosed();
	}

	@InterceptMethod
	public static void setPerformancePreferences(Object socket, int i, int j, int k) {
		((java.net.ServerSocket) socket).setPerformancePreferences(i, j, k);
	}

	@InterceptMethod
	public static void setReceiveBufferSize(Object socket, int size) throws SocketException {
		((java.net.ServerSocket) socket).setReceiveBufferSize(size);
	}

	@InterceptMethod
	public static void setReuseAddress(Object socket, boolean on) throws SocketException {
		((java.net.ServerSocket) socket).setReuseAddress(on);
	}

	/**
	 * Per the JDK, a timeout of 0 means accept waits indefinitely, and a negative value throws
	 * IllegalArgumentException.
	 */
	@InterceptMethod
	public synchronized static void setSoTimeout(Object socket, int timeout) throws SocketException {
		((java.net.ServerSocket) socket).setSoTimeout(timeout);
	}

	/**
	 * Static and takes no socket. The JDK accepts this factory once per JVM and throws
	 * SocketException on any later call, and no policy check guards it here.
	 */
	@InterceptMethod
	public synchronized static void setSocketFactory(
			SocketImplFactory socketimplfactory) throws IOException {
		java.net.ServerSocket.setSocketFactory(socketimplfactory);
	}

	/**
	 * Forwards to the JDK description, which reports an unbound socket differently from a bound
	 * one.
	 */
	@InterceptMethod
	public static String toString(Object socket) {
		return ((java.net.ServerSocket) socket).toString();
	}
}
