/*
 * Stand-in for the time server of loader.AsyncSntpLoader (not part of the app): answers SNTP
 * requests on UDP 127.0.0.1:18123 (the setting R.string.sntp_server) with this machine's clock.
 */
package standin;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.ByteBuffer;

public class SntpService {
	public static final int PORT = 18123;
	private static final long SECONDS_1900_TO_1970 = 2208988800L;

	/** As in StandInServer: one socket per JVM, whichever Robolectric sandbox started it last. */
	private static final String OWNER = "standin.SntpService.owner";

	private static DatagramSocket socket;

	/** Starts the one UDP responder of this process (it outlives stops of the HTTP server). */
	public static synchronized void register(StandInServer server) throws IOException {
		Object owner = System.getProperties().get(OWNER);
		if (socket != null && socket == owner) {
			return;
		}
		if (owner instanceof DatagramSocket) {
			((DatagramSocket) owner).close();
		}
		// a closed socket frees its port only once its serving thread has left receive()
		DatagramSocket bound = null;
		for (int tries = 1; bound == null; tries++) {
			try {
				bound = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT));
			} catch (java.net.BindException e) {
				if (tries == 50) {
					throw e;
				}
				try {
					Thread.sleep(20);
				} catch (InterruptedException stop) {
					throw e;
				}
			}
		}
		socket = bound;
		System.getProperties().put(OWNER, socket);
		Thread thread = new Thread(SntpService::serve, "sntp-standin");
		thread.setDaemon(true);
		thread.start();
	}

	private static void serve() {
		byte[] buf = new byte[48];
		while (true) {
			DatagramPacket request = new DatagramPacket(buf, buf.length);
			try {
				socket.receive(request);
				long now = System.currentTimeMillis();
				ByteBuffer reply = ByteBuffer.allocate(48);
				int version = (buf[0] >> 3) & 7;
				reply.put((byte) (version << 3 | 4)); // no leap warning, server mode
				reply.put((byte) 1); // stratum: primary reference
				reply.put(buf[2]); // poll, as asked
				reply.put((byte) -20); // precision: about a microsecond
				reply.putInt(0).putInt(0); // root delay, dispersion
				reply.put("LOCL".getBytes());
				reply.putLong(ntpTime(now)); // reference
				reply.put(buf, 40, 8); // originate = the client's transmit time
				reply.putLong(ntpTime(now)).putLong(ntpTime(now)); // receive, transmit
				socket.send(new DatagramPacket(reply.array(), 48, request.getSocketAddress()));
			} catch (IOException e) {
				return;
			}
		}
	}

	private static long ntpTime(long millis) {
		long seconds = millis / 1000 + SECONDS_1900_TO_1970;
		long fraction = (millis % 1000) * 0x100000000L / 1000;
		return seconds << 32 | fraction;
	}
}
