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
	@InterceptMethod
	public static java.net.MulticastSocket createObject() throws IOException {
		// Goes through the policy check, so a blocked policy never constructs, and so never binds,
		// a socket.
		return (java.net.MulticastSocket) checkedNewSocket(
				NetworkAspect.aspectOf(), null);
	}

	@InterceptMethod
	public static java.net.MulticastSocket createObject(int param0)
			throws IOException {
		// Port 0 lets the system pick a free port.
		return (java.net.MulticastSocket) checkedNewSocket(param0,
				NetworkAspect.aspectOf(), null);
	}

	@InterceptMethod
	public static java.net.MulticastSocket createObject(SocketAddress param0)
			throws IOException {
		// A null address gives an unbound socket that must be bound before it is used.
		return (java.net.MulticastSocket) checkedNewSocket(param0,
				NetworkAspect.aspectOf(), null);
	}

	private static final java.net.MulticastSocket newSocket() throws IOException {
		java.net.MulticastSocket newSocket = new java.net.MulticastSocket();
		return newSocket;
	}

	// Creates the socket only when the network access policy allows it.
	private static final Object checkedNewSocket(NetworkAspect aspect,
			AroundClosure thisJoinPoint) throws IOException {
		java.net.MulticastSocket returnedObject;
		// The counter is raised only around the policy lookup. The finally lowers it even if
		// isBlocked throws, so increments and decrements stay paired.
		ClipboardAspect.ajc$cflowCounter$0.inc();
		boolean blocked;
		try {
			blocked = PolicyManager
					.isBlocked("NetworkAccess", true);
		} finally {
			ClipboardAspect.ajc$cflowCounter$0.dec();
		}
		if (blocked) {
			// A denial is a plain IOException, the same checked type the constructor throws, so
			// callers need no extra handling.
			IOException e = new IOException("");
			throw e;
		} else {
			// The constructor runs only after the check passes. An IOException it throws, such as
			// a failed bind, propagates unchanged.
			returnedObject = newSocket();
		}

		return returnedObject;
	}

	private static final java.net.MulticastSocket newSocket(int param0)
			throws IOException {
		java.net.MulticastSocket newSocket = new java.net.MulticastSocket(param0);
		return newSocket;
	}

	private static final Object checkedNewSocket(int param0,
			NetworkAspect aspect, AroundClosure thisJoinPoint)
			throws IOException {
		java.net.MulticastSocket returnedObject;
		// Same paired counter rule as the no-argument variant.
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
			returnedObject = newSocket(param0);
		}

		return returnedObject;
	}

	private static final java.net.MulticastSocket newSocket(
			SocketAddress param0) throws IOException {
		java.net.MulticastSocket newSocket = new java.net.MulticastSocket(param0);
		return newSocket;
	}

	private static final Object checkedNewSocket(SocketAddress param0,
			NetworkAspect aspect, AroundClosure thisJoinPoint)
			throws IOException {
		java.net.MulticastSocket returnedObject;
		// Same paired counter rule as the no-argument variant.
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
			returnedObject = newSocket(param0);
		}

		return returnedObject;
	}

	@InterceptMethod
	public static InetAddress getInterface(Object object) throws SocketException {
		java.net.MulticastSocket socket = (java.net.MulticastSocket) object;
		InetAddress address = socket.getInterface();
		return address;
	}

	@InterceptMethod
	public static boolean getLoopbackMode(Object object) throws SocketException {
		java.net.MulticastSocket socket = (java.net.MulticastSocket) object;
		boolean loopback = socket.getLoopbackMode();
		return loopback;
	}

	@InterceptMethod
	public static NetworkInterface getNetworkInterface(Object object) throws SocketException {
		java.net.MulticastSocket socket = (java.net.MulticastSocket) object;
		NetworkInterface networkInterface = socket.getNetworkInterface();
		return networkInterface;
	}

	@InterceptMethod
	public static byte getTTL(Object object) throws IOException {
		java.net.MulticastSocket socket = (java.net.MulticastSocket) object;
		byte ttl = socket.getTTL();
		return ttl;
	}

	@InterceptMethod
	public static int getTimeToLive(Object object) throws IOException {
		java.net.MulticastSocket socket = (java.net.MulticastSocket) object;
		int timeToLive = socket.getTimeToLive();
		return timeToLive;
	}

	@InterceptMethod
	public static void joinGroup(Object object, InetAddress inetaddress) throws IOException {
		java.net.MulticastSocket socket = (java.net.MulticastSocket) object;
		socket.joinGroup(inetaddress);
	}

	@InterceptMethod
	public static void joinGroup(Object object, SocketAddress socketaddress, NetworkInterface networkinterface) throws IOException {
		java.net.MulticastSocket socket = (java.net.MulticastSocket) object;
		socket.joinGroup(socketaddress, networkinterface);
	}

	@InterceptMethod
	public static void leaveGroup(Object object, InetAddress inetaddress) throws IOException {
		java.net.MulticastSocket socket = (java.net.MulticastSocket) object;
		socket.leaveGroup(inetaddress);
	}

	@InterceptMethod
	public static void leaveGroup(Object object, SocketAddress socketaddress, NetworkInterface networkinterface) throws IOException {
		java.net.MulticastSocket socket = (java.net.MulticastSocket) object;
		socket.leaveGroup(socketaddress, networkinterface);
	}

	@InterceptMethod
	public static void send(Object object, DatagramPacket datagrampacket, byte possiblebyte) throws IOException {
		java.net.MulticastSocket socket = (java.net.MulticastSocket) object;
		// This TTL applies only to this packet. The socket default set by setTimeToLive is left as
		// it was.
		socket.send(datagrampacket, possiblebyte);
	}

	@InterceptMethod
	public static void setInterface(Object object, InetAddress inetaddress) throws SocketException {
		java.net.MulticastSocket socket = (java.net.MulticastSocket) object;
		socket.setInterface(inetaddress);
	}

	@InterceptMethod
	public static void setLoopbackMode(Object object, boolean possibleboolean) throws SocketException {
		java.net.MulticastSocket socket = (java.net.MulticastSocket) object;
		socket.setLoopbackMode(possibleboolean);
	}

	@InterceptMethod
	public static void setNetworkInterface(Object object, NetworkInterface networkinterface) throws SocketException {
		java.net.MulticastSocket socket = (java.net.MulticastSocket) object;
		socket.setNetworkInterface(networkinterface);
	}

	@InterceptMethod
	public static void setTTL(Object object, byte possiblebyte) throws IOException {
		java.net.MulticastSocket socket = (java.net.MulticastSocket) object;
		// The byte is read as unsigned, so (byte) -1 means a TTL of 255.
		socket.setTTL(possiblebyte);
	}

	@InterceptMethod
	public static void setTimeToLive(Object object, int possibleint) throws IOException {
		java.net.MulticastSocket socket = (java.net.MulticastSocket) object;
		// Only 0 to 255 is accepted; other values throw IllegalArgumentException. A TTL of 0 keeps
		// packets on the local host.
		socket.setTimeToLive(possibleint);
	}
}
