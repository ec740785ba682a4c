package gnpserver;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

/** Tests' access to the stand-in: started on an ephemeral port, and the properties a client reaches it with. */
public final class Loopback {

	private Loopback() {
	}

	/** Starts the stand-in with the given lines of a points file, written to file. */
	public static GNPServer start(File file, String points, int port) throws IOException {
		// The file is written before the server is built, because the constructor loads it.
		Files.write(file.toPath(), points.getBytes(StandardCharsets.UTF_8));
		GNPServer server = new GNPServer(port, file);
		server.start();
		return server;
	}

	/** The communicator's settings: this machine, the server's port, quick retries and I/O cycles. */
	public static Properties properties(GNPServer server) {
		Properties p = new Properties();
		p.setProperty("server-hostname", "localhost");
		// getPort gives the bound port only after start; before that it gives the requested port,
		// which may be 0.
		p.setProperty("server-port", String.valueOf(server.getPort()));
		p.setProperty("max-connect-trials", "-1");
		p.setProperty("trial-interval", "100");
		p.setProperty("io-loop-cycle", "50");
		p.setProperty("reply-hello-timeout", "2000");
		return p;
	}
}
