package citrix.java.net;

/**
 * Parent of the MulticastSocket forwarders, as java.net.DatagramSocket is of MulticastSocket.
 */
public class DatagramSocket {
}
