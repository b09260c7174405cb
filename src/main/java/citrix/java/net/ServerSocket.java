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
	@InterceptMethod
	public static java.net.Socket accept(Object object) throws IOException {
		java.net.ServerSocket socket = (java.net.ServerSocket) object;
		// Blocks until a connection arrives, or until the timeout set through setSoTimeout
		// expires.
		return socket.accept();
	}

	@InterceptMethod
	public static void bind(Object object, SocketAddress possiblesocketaddress) throws IOException {
		java.net.ServerSocket socket = (java.net.ServerSocket) object;
		socket.bind(possiblesocketaddress);
	}

	@InterceptMethod
	public static void bind(Object object, SocketAddress socketaddress, int possibleint) throws IOException {
		java.net.ServerSocket socket = (java.net.ServerSocket) object;
		// A backlog of 0 or less falls back to the platform default queue length.
		socket.bind(socketaddress, possibleint);
	}

	@InterceptMethod
	public static void close(Object object) throws IOException {
		java.net.ServerSocket socket = (java.net.ServerSocket) object;
		socket.close();
	}

	@InterceptMethod
	public static java.net.ServerSocket createObject() throws IOException {
		// The result is unbound; bind must be called before accept.
		return (java.net.ServerSocket) checkedNewServerSocket(
				NetworkAspect.aspectOf(), null);
	}

	@InterceptMethod
	public static java.net.ServerSocket createObject(int param0)
			throws IOException {
		// Port 0 asks the system for a free port. Read the chosen port back with getLocalPort.
		return (java.net.ServerSocket) checkedNewServerSocket(
				param0, NetworkAspect.aspectOf(), null);
	}

	@InterceptMethod
	public static java.net.ServerSocket createObject(int param0, int param1)
			throws IOException {
		// A backlog of 0 or less uses the default queue length. For example, (8080, 0) listens on
		// 8080 with the default backlog.
		return (java.net.ServerSocket) checkedNewServerSocket(
				param0, param1, NetworkAspect.aspectOf(), null);
	}

	@InterceptMethod
	public static java.net.ServerSocket createObject(int param0, int param1,
			InetAddress param2) throws IOException {
		// A null address listens on all local addresses.
		return (java.net.ServerSocket) checkedNewServerSocket(
				param0, param1, param2, NetworkAspect.aspectOf(), null);
	}

	private static final java.net.ServerSocket newServerSocket()
			throws IOException {
		java.net.ServerSocket newServerSocket = new java.net.ServerSocket();
		return newServerSocket;
	}

	// Creates the server socket only when the network access policy allows it.
	private static final Object checkedNewServerSocket(NetworkAspect aspect,
			AroundClosure thisJoinPoint) throws IOException {
		java.net.ServerSocket returnedObject;
		// The counter is raised only for the policy lookup. The finally lowers it even when
		// isBlocked throws, so the count stays balanced.
		ClipboardAspect.ajc$cflowCounter$0.inc();
		boolean blocked;
		try {
			blocked = PolicyManager
					.isBlocked("NetworkAccess", true);
		} finally {
			ClipboardAspect.ajc$cflowCounter$0.dec();
		}
		if (blocked) {
			// A denial is a plain IOException, matching what a failed bind throws, so callers need
			// no extra handling.
			IOException e = new IOException("");
			throw e;
		} else {
			// No port is opened unless the policy check passed.
			returnedObject = newServerSocket();
		}
		return returnedObject;
	}

	private static final java.net.ServerSocket newServerSocket(int param0)
			throws IOException {
		java.net.ServerSocket newServerSocket = new java.net.ServerSocket(param0);
		return newServerSocket;
	}

	private static final Object checkedNewServerSocket(int param0,
			NetworkAspect aspect, AroundClosure thisJoinPoint)
			throws IOException {
		java.net.ServerSocket returnedObject;
		ClipboardAspect.ajc$cflowCounter$0.inc();
		boolean blocked;
		try {
			blocked = PolicyManager
					.isBlocked("NetworkAccess", true);
		} finally {
			ClipboardAspect.ajc$cflowCounter$0.dec();
		}
		if (blocked) {
			IOException e = new IOException("");
			throw e;
		} else {
			returnedObject = newServerSocket(param0);
		}
		return returnedObject;
	}

	private static final java.net.ServerSocket newServerSocket(int param0,
			int param1) throws IOException {
		java.net.ServerSocket newServerSocket = new java.net.ServerSocket(param0, param1);
		return newServerSocket;
	}

	private static final Object checkedNewServerSocket(int param0, int param1,
			NetworkAspect aspect, AroundClosure thisJoinPoint)
			throws IOException {
		java.net.ServerSocket returnedObject;
		ClipboardAspect.ajc$cflowCounter$0.inc();
		boolean blocked;
		try {
			blocked = PolicyManager
					.isBlocked("NetworkAccess", true);
		} finally {
			ClipboardAspect.ajc$cflowCounter$0.dec();
		}
		if (blocked) {
			IOException e = new IOException("");
			throw e;
		} else {
			returnedObject = newServerSocket(param0, param1);
		}
		return returnedObject;
	}

	private static final java.net.ServerSocket newServerSocket(int param0,
			int param1, InetAddress param2) throws IOException {
		java.net.ServerSocket newServerSocket = new java.net.ServerSocket(param0, param1,
				param2);
		return newServerSocket;
	}

	private static final Object checkedNewServerSocket(int param0, int param1,
			InetAddress param2, NetworkAspect aspect,
			AroundClosure thisJoinPoint) throws IOException {
		java.net.ServerSocket returnedObject;
		ClipboardAspect.ajc$cflowCounter$0.inc();
		boolean blocked;
		try {
			blocked = PolicyManager
					.isBlocked("NetworkAccess", true);
		} finally {
			ClipboardAspect.ajc$cflowCounter$0.dec();
		}
		if (blocked) {
			IOException e = new IOException("");
			throw e;
		} else {
			returnedObject = newServerSocket(param0, param1, param2);
		}
		return returnedObject;
	}

	@InterceptMethod
	public static ServerSocketChannel getChannel(Object object) {
		java.net.ServerSocket socket = (java.net.ServerSocket) object;
		return socket.getChannel();
	}

	@InterceptMethod
	public static InetAddress getInetAddress(Object object) {
		java.net.ServerSocket socket = (java.net.ServerSocket) object;
		return socket.getInetAddress();
	}

	@InterceptMethod
	public static int getLocalPort(Object object) {
		java.net.ServerSocket socket = (java.net.ServerSocket) object;
		// Returns -1 while the socket is unbound.
		return socket.getLocalPort();
	}

	@InterceptMethod
	public static SocketAddress getLocalSocketAddress(Object object) {
		java.net.ServerSocket socket = (java.net.ServerSocket) object;
		return socket.getLocalSocketAddress();
	}

	@InterceptMethod
	public static int getReceiveBufferSize(Object object) throws SocketException {
		java.net.ServerSocket socket = (java.net.ServerSocket) object;
		return socket.getReceiveBufferSize();
	}

	@InterceptMethod
	public static boolean getReuseAddress(Object object) throws SocketException {
		java.net.ServerSocket socket = (java.net.ServerSocket) object;
		return socket.getReuseAddress();
	}

	@InterceptMethod
	public synchronized static int getSoTimeout(Object object) throws IOException {
		java.net.ServerSocket socket = (java.net.ServerSocket) object;
		return socket.getSoTimeout();
	}

	@InterceptMethod
	public static boolean isBound(Object object) {
		java.net.ServerSocket socket = (java.net.ServerSocket) object;
		return socket.isBound();
	}

	@InterceptMethod
	public static boolean isClosed(Object object) {
		java.net.ServerSocket socket = (java.net.ServerSocket) object;
		return socket.isClosed();
	}

	@InterceptMethod
	public static void setPerformancePreferences(Object object, int i, int j, int k) {
		java.net.ServerSocket socket = (java.net.ServerSocket) object;
		socket.setPerformancePreferences(i, j, k);
	}

	@InterceptMethod
	public static void setReceiveBufferSize(Object object, int possibleint) throws SocketException {
		java.net.ServerSocket socket = (java.net.ServerSocket) object;
		socket.setReceiveBufferSize(possibleint);
	}

	@InterceptMethod
	public static void setReuseAddress(Object object, boolean possibleboolean) throws SocketException {
		java.net.ServerSocket socket = (java.net.ServerSocket) object;
		socket.setReuseAddress(possibleboolean);
	}

	@InterceptMethod
	public synchronized static void setSoTimeout(Object object, int possibleint) throws SocketException {
		java.net.ServerSocket socket = (java.net.ServerSocket) object;
		// 0 means accept waits forever. A positive value makes accept throw SocketTimeoutException
		// after that many milliseconds, for example 5000 means five seconds.
		socket.setSoTimeout(possibleint);
	}

	@InterceptMethod
	public synchronized static void setSocketFactory(
			SocketImplFactory socketimplfactory) throws IOException {
		// The factory can be set only once per JVM; a second call throws SocketException.
		java.net.ServerSocket.setSocketFactory(socketimplfactory);
	}

	@InterceptMethod
	public static String toString(Object object) {
		java.net.ServerSocket socket = (java.net.ServerSocket) object;
		return socket.toString();
	}
}
