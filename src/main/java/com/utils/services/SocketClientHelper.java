/*
 * Holds one TCP connection to Constants.SOCKET_HOST and SOCKET_PORT, opened in the constructor.
 * The two write methods send raw bytes or a SocketData frame and are synchronized with each other.
 * read blocks until it has an exact byte count, and close releases the connection.
 */
package com.utils.services;

import com.android.miaomiaojy.model.Constants;
import com.utils.Mlog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

public class SocketClientHelper {

	private Socket socket = null;
	private OutputStream os;
	private InputStream is;
	/**
	 * 180 000 ms, applied by setSoTimeout to reads only, so a read that waits longer throws
	 * SocketTimeoutException. connect below has no timeout of its own.
	 */
	public static final int SO_OUT_TIME = 180 * 1000;

	public SocketClientHelper() throws IOException {
		Mlog.w("socket start connect:203.0.113.10:1234");
		socket = new Socket();
		InetSocketAddress addr = new InetSocketAddress(Constants.SOCKET_HOST, Constants.SOCKET_PORT);
		socket.setSoTimeout(SO_OUT_TIME);
		socket.connect(addr);
		os = socket.getOutputStream();
		is = socket.getInputStream();
	}

	public synchronized void write(byte[] bs) throws IOException {
		if (bs != null) {
			Mlog.i("socket write = " + new String(bs));
		}
		os.write(bs);
	}

	public synchronized void write(int servertype, byte[] body) throws SocketTimeoutException, IOException {
		if (body != null) {
			Mlog.i("socket write body== " + new String(body));
		}
		// Frames the body behind a 33-byte SocketData header: operCode is servertype, compress is
		// 0, version is 1, errCode is 1, and seqNum is generated.
		SocketData data = new SocketData(body, servertype, (byte) 0, 1, 1);
		os.write(data.getBytes());
	}

	public byte[] read(int readNum) throws SocketTimeoutException, IOException {
		try {
			byte[] b = null;

			if (readNum > 0) {
				b = new byte[readNum];
				int n = 0;

				// Loops because one read may return fewer bytes than asked. For readNum 33 and
				// chunks of 20 and 13, n goes to 20, then 33. At end of stream the loop stops
				// early and null is returned. A readNum of zero or less returns null without
				// reading.
				while (n < readNum) {
					int count = is.read(b, n, readNum - n);
					if (count == -1) {
						break;
					}
					n += count;
				}
				Mlog.v("socket read length = " + n);
				if (n != readNum) {
					return null;
				}
			}
			return b;
		} catch (Exception e) {
			Mlog.w("socket read has IOEexcetion.");
			throw new IOException();
		}
	}

	public void close() {
		Mlog.w("socket close ing...");
		try {
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			os.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			socket.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
