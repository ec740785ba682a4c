/*
 * Carries data over one TCP socket. connect opens the socket from host, port and optional
 * read-timeout properties, and the DataInput and DataOutput methods delegate to streams over it.
 * Reads go through a buffered stream, while writes go straight to the socket's stream. Each
 * delegate gets its stream through in() or out(), which throw IOException until a connect has
 * succeeded, so connect must come before any read or write.
 */
package jp.co.belvinor.wrc.net;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.Socket;
import java.util.Properties;

import jp.co.belvinor.wrc.util.Util;

/**
 * TCPソケットによる伝送路です。プロパティ server-hostname, server-port, socket-SO_TIMEOUT を読みます。
 * 出力はバッファせずにソケットへ直接書き込みます。
 */
public class SocketTransportLayer implements TransportLayer {

	public static final String SERVER_HOSTNAME = "server-hostname";
	public static final String SERVER_PORT = "server-port";
	public static final String SO_TIMEOUT = "socket-SO_TIMEOUT";

	private Socket socket;
	private DataInputStream in;
	private DataOutputStream out;

	public SocketTransportLayer () {
	}

	/**
	 * Closes any earlier socket first, then opens a new one. Returns 0x01 on success and 0x10 on
	 * any exception; the exception is printed to err, not thrown. With no properties set it
	 * connects to localhost on port 3001.
	 */
	public synchronized int connect ( PrintWriter err, Properties props ) {
		disconnect();
		try {
			// A non-numeric port fails parseInt inside the try, so it returns 0x10 just as a
			// refused connection does; spaces around the number are trimmed first.
			Socket s = new Socket(props.getProperty(SERVER_HOSTNAME, "localhost"),
				Integer.parseInt(props.getProperty(SERVER_PORT, "3001").trim()));
			String timeout = props.getProperty(SO_TIMEOUT);
			// Without this property, reads block with no limit; with it, a read that waits longer
			// than the given milliseconds throws SocketTimeoutException, which is an IOException.
			if ( timeout != null ) s.setSoTimeout(Integer.parseInt(timeout.trim()));
			in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
			out = new DataOutputStream(s.getOutputStream());
			socket = s;
			return 0x01;
		} catch ( Exception ex ) {
			Util.perror(err, this, "Couldn't connect", ex);
			return 0x10;
		}
	}

	/**
	 * Closing the socket also closes the streams taken from it. An IOException from close is
	 * ignored, and a call with no socket does nothing.
	 */
	public synchronized void disconnect () {
		if ( socket != null ) {
			try {
				socket.close();
			} catch ( IOException ex ) {
			}
			socket = null;
		}
	}

	/**
	 * Reads the field into a local once, so the null check and the returned stream are the same
	 * object even though the delegates are not synchronized with connect.
	 */
	private DataInputStream in () throws IOException {
		DataInputStream i = in;
		if ( i == null ) throw new IOException("not connected");
		return i;
	}

	private DataOutputStream out () throws IOException {
		DataOutputStream o = out;
		if ( o == null ) throw new IOException("not connected");
		return o;
	}

	// DataInput

	public void readFully ( byte[] b ) throws IOException { in().readFully(b); }
	public void readFully ( byte[] b, int off, int len ) throws IOException { in().readFully(b, off, len); }
	public int skipBytes ( int n ) throws IOException { return in().skipBytes(n); }
	public boolean readBoolean () throws IOException { return in().readBoolean(); }
	public byte readByte () throws IOException { return in().readByte(); }
	public int readUnsignedByte () throws IOException { return in().readUnsignedByte(); }
	public short readShort () throws IOException { return in().readShort(); }
	public int readUnsignedShort () throws IOException { return in().readUnsignedShort(); }
	public char readChar () throws IOException { return in().readChar(); }
	public int readInt () throws IOException { return in().readInt(); }
	public long readLong () throws IOException { return in().readLong(); }
	public float readFloat () throws IOException { return in().readFloat(); }
	public double readDouble () throws IOException { return in().readDouble(); }
	public String readUTF () throws IOException { return in().readUTF(); }

	/** @deprecated DataInputStream.readLine と同じく正しく変換しません。 */
	public String readLine () throws IOException {
		// Always throws instead of delegating, so text has to come through readUTF or the byte
		// reads.
		throw new IOException("readLine() is not supported");
	}

	// DataOutput

	public void write ( int b ) throws IOException { out().write(b); }
	public void write ( byte[] b ) throws IOException { out().write(b); }
	public void write ( byte[] b, int off, int len ) throws IOException { out().write(b, off, len); }
	public void writeBoolean ( boolean v ) throws IOException { out().writeBoolean(v); }
	public void writeByte ( int v ) throws IOException { out().writeByte(v); }
	public void writeShort ( int v ) throws IOException { out().writeShort(v); }
	public void writeChar ( int v ) throws IOException { out().writeChar(v); }
	public void writeInt ( int v ) throws IOException { out().writeInt(v); }
	public void writeLong ( long v ) throws IOException { out().writeLong(v); }
	public void writeFloat ( float v ) throws IOException { out().writeFloat(v); }
	public void writeDouble ( double v ) throws IOException { out().writeDouble(v); }
	public void writeBytes ( String s ) throws IOException { out().writeBytes(s); }
	public void writeChars ( String s ) throws IOException { out().writeChars(s); }
	public void writeUTF ( String s ) throws IOException { out().writeUTF(s); }
}
