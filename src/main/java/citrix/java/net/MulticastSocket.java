/*
 * Wraps java.net.MulticastSocket behind static entry points that take the socket as a plain
 * Object. Construction runs from a createObject overload to the matching checkedNewSocket, which
 * asks PolicyManager whether "NetworkAccess" is blocked and then either throws IOException or
 * calls the matching newSocket helper. The other methods cast their Object argument to
 * java.net.MulticastSocket and forward the call unchanged. A value not created as a multicast
 * socket therefore fails with ClassCastException, and a null one fails with NullPointerException.
 */
package citrix.java.net;

import citrix.InterceptMethod;

import com.pelvaro.APIContainment.aspects.ClipboardAspect;
import com.pelvaro.APIContainment.aspects.NetworkAspect;
import com.pelvaro.APIContainment.policies.PolicyManager;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketAddress;
import java.net.SocketException;

import org.aspectj.runtime.internal.AroundClosure;

public class MulticastSocket extends DatagramSocket {
	/**
	 * The checked helper returns Object, so its result is cast back here. The policy query and the
	 * creation both happen inside checkedNewSocket, not in this method.
	 */
	@InterceptMethod
	public static java.net.MulticastSocket createObject() throws IOException {
		return (java.net.MulticastSocket) checkedNewSocket(
				NetworkAspect.aspectOf(), null);
	}

	@InterceptMethod
	public static java.net.MulticastSocket createObject(int port)
			throws IOException {
		return (java.net.MulticastSocket) checkedNewSocket(port,
				NetworkAspect.aspectOf(), null);
	}

	@InterceptMethod
	public static java.net.MulticastSocket createObject(SocketAddress bindaddr)
			throws IOException {
		return (java.net.MulticastSocket) checkedNewSocket(bindaddr,
				NetworkAspect.aspectOf(), null);
	}

	private static final java.net.MulticastSocket newSocket() throws IOException {
		return new java.net.MulticastSocket();
	}

	// Creates the socket only when the network access policy allows it.
	private static final Object checkedNewSocket(NetworkAspect aspect,
			AroundClosure closure) throws IOException {
		// The counter is raised before the policy query and lowered in the finally block, so it
		// returns to its prior value whether isBlocked returns or throws. The socket is created
		// only after it is lowered, outside that bracket.
		ClipboardAspect.ajc$cflowCounter$0.inc();
		boolean blocked;
		try {
			// The second argument is passed as true. A true result means the request is refused.
			blocked = PolicyManager
					.isBlocked("NetworkAccess", true);
		} finally {
			ClipboardAspect.ajc$cflowCounter$0.dec();
		}
		if (blocked) {
			// A refusal surfaces as an IOException, which all three createObject overloads already
			// declare, so callers handle it like any other socket creation failure.
			throw new IOException("");
		} else {
			// Reached only when isBlocked returned false. The JDK constructor can still throw, for
			// example a SocketException when no local port can be bound.
			return newSocket();
		}
	}

	private static final java.net.MulticastSocket newSocket(int port)
			throws IOException {
		return new java.net.MulticastSocket(port);
	}

	/**
	 * Same check as the no-argument variant. For createObject(5000) the policy is queried first,
	 * and new java.net.MulticastSocket(5000) runs only if it answers false, so a blocked policy
	 * never binds port 5000.
	 */
	private static final Object checkedNewSocket(int port,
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
			return newSocket(port);
		}
	}

	private static final java.net.MulticastSocket newSocket(
			SocketAddress bindaddr) throws IOException {
		return new java.net.MulticastSocket(bindaddr);
	}

	/**
	 * The bind address takes no part in the policy query, so the decision rests only on the
	 * NetworkAccess flag and not on which address is requested.
	 */
	private static final Object checkedNewSocket(SocketAddress bindaddr,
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
			return newSocket(bindaddr);
		}
	}

	/**
	 * Getters like this one forward to the JDK with no policy query; only construction is gated.
	 */
	@InterceptMethod
	public static InetAddress getInterface(Object socket) throws SocketException {
		return ((java.net.MulticastSocket) socket).getInterface();
	}

	@InterceptMethod
	public static boolean getLoopbackMode(Object socket) throws SocketException {
		return ((java.net.MulticastSocket) socket).getLoopbackMode();
	}

	@InterceptMethod
	public static NetworkInterface getNetworkInterface(Object socket) throws SocketException {
		return ((java.net.MulticastSocket) socket).getNetworkInterface();
	}

	@InterceptMethod
	public static byte getTTL(Object socket) throws IOException {
		return ((java.net.MulticastSocket) socket).getTTL();
	}

	@InterceptMethod
	public static int getTimeToLive(Object socket) throws IOException {
		return ((java.net.MulticastSocket) socket).getTimeToLive();
	}

	/**
	 * Joining and leaving groups are forwarded without a policy check, so a socket that passed the
	 * check at creation may join any group.
	 */
	@InterceptMethod
	public static void joinGroup(Object socket, InetAddress inetaddress) throws IOException {
		((java.net.MulticastSocket) socket).joinGroup(inetaddress);
	}

	@InterceptMethod
	public static void joinGroup(Object socket, SocketAddress socketaddress, NetworkInterface networkinterface) throws IOException {
		((java.net.MulticastSocket) socket).joinGroup(socketaddress, networkinterface);
	}

	@InterceptMethod
	public static void leaveGroup(Object socket, InetAddress inetaddress) throws IOException {
		((java.net.MulticastSocket) socket).leaveGroup(inetaddress);
	}

	@InterceptMethod
	public static void leaveGroup(Object socket, SocketAddress socketaddress, NetworkInterface networkinterface) throws IOException {
		((java.net.MulticastSocket) socket).leaveGroup(socketaddress, networkinterface);
	}

	/**
	 * Forwards to the JDK send overload that takes a per-packet ttl byte rather than the socket's
	 * default time to live.
	 */
	@InterceptMethod
	public static void send(Object socket, DatagramPacket datagrampacket, byte ttl) throws IOException {
		((java.net.MulticastSocket) socket).send(datagrampacket, ttl);
	}

	@InterceptMethod
	public static void setInterface(Object socket, InetAddress inetaddress) throws SocketException {
		((java.net.MulticastSocket) socket).setInterface(inetaddress);
	}

	/**
	 * The flag is passed straight through; in the JDK, true disables local loopback of sent
	 * packets.
	 */
	@InterceptMethod
	public static void setLoopbackMode(Object socket, boolean disable) throws SocketException {
		((java.net.MulticastSocket) socket).setLoopbackMode(disable);
	}

	@InterceptMethod
	public static void setNetworkInterface(Object socket, NetworkInterface networkinterface) throws SocketException {
		((java.net.MulticastSocket) socket).setNetworkInterface(networkinterface);
	}

	@InterceptMethod
	public static void setTTL(Object socket, byte ttl) throws IOException {
		((java.net.MulticastSocket) socket).setTTL(ttl);
	}

	@InterceptMethod
	public static void setTimeToLive(Object socket, int ttl) throws IOException {
		((java.net.MulticastSocket) socket).setTimeToLive(ttl);
	}
}
