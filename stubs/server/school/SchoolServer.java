package school;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicLong;

import org.json.JSONObject;

/**
 * Stand-in for the school platform's server, which can't be had here: on loopback ports it
 * answers the app's HTTP form POSTs with JSON (the calls that the area classes register), serves
 * uploaded files, speaks the TCP frame protocol of com.utils.services.SocketData (login,
 * heartbeat, pushes), and takes SOCKS5 connections, handing each on by the port the app asked
 * for: 80 and 83 to HTTP, 1234 to TCP. The app reaches it through the JVM's SOCKS proxy setting.
 * Run it on its own with: mvn -q test-compile exec:java -Dexec.classpathScope=test
 * -Dexec.mainClass=school.SchoolServer
 */
public class SchoolServer {
	/** One HTTP call: the form's fields in, the JSON text (or other text) out. */
	public interface Call {
		String answer(Map<String, String> form) throws Exception;
	}

	public static final int HEAD_LENGTH = 33;
	public static final int LOGIN = 2, LOGIN_ANSWER = 0x10000002, HEARTBEAT = 1,
			HEARTBEAT_ANSWER = 0x10000001;

	private static SchoolServer instance;

	public final Store store = new Store();
	private final Map<String, Call> calls = new HashMap<String, Call>();
	private final Map<Integer, OutputStream> sessions = new ConcurrentHashMap<Integer, OutputStream>();
	private final Set<Socket> connections = ConcurrentHashMap.newKeySet();
	/** While true the server is gone: it answers no frame and takes no new connection. */
	public volatile boolean down;
	private final AtomicLong uploads = new AtomicLong();
	private HttpServer http;
	private ServerSocket tcp, socks;

	/** The running server, started on first use, with its store freshly seeded. */
	public static synchronized SchoolServer get() throws IOException {
		if (instance == null) {
			instance = new SchoolServer();
			instance.start();
		}
		instance.restart();
		return instance;
	}

	/** Drops every connection and seeds the store afresh. */
	private void restart() {
		for (Socket socket : connections) {
			try {
				socket.close();
			} catch (IOException e) {
				// already closed
			}
		}
		connections.clear();
		sessions.clear();
		down = false;
		store.reset();
	}

	/** Points this JVM's sockets at the server's SOCKS entry. */
	public void pointJvmHere() {
		System.setProperty("socksProxyHost", "127.0.0.1");
		System.setProperty("socksProxyPort", String.valueOf(socks.getLocalPort()));
	}

	public static void main(String[] args) throws Exception {
		SchoolServer server = get();
		System.out.println("school server: HTTP " + server.http.getAddress().getPort() + ", TCP "
				+ server.tcp.getLocalPort() + ", SOCKS5 " + server.socks.getLocalPort()
				+ " (java -DsocksProxyHost=127.0.0.1 -DsocksProxyPort=" + server.socks.getLocalPort() + ")");
		Thread.currentThread().join();
	}

	private void start() throws IOException {
		store.reset();
		Accounts.register(this);
		Chat.register(this);
		Resource.register(this);
		Votes.register(this);
		Trends.register(this);
		Comments.register(this);
		News.register(this);
		Friends.register(this);
		Settings.register(this);
		Notices.register(this);
		Diaries.register(this);
		Groups.register(this);
		Exams.register(this);
		Healths.register(this);
		Reviews.register(this);
		InetAddress loopback = InetAddress.getLoopbackAddress();
		http = HttpServer.create(new InetSocketAddress(loopback, 0), 50);
		http.createContext("/", this::handleHttp);
		http.setExecutor(Executors.newCachedThreadPool(work -> {
			Thread thread = new Thread(work);
			thread.setDaemon(true);
			return thread;
		}));
		http.start();
		tcp = new ServerSocket(0, 50, loopback);
		socks = new ServerSocket(0, 50, loopback);
		accept(tcp, this::handleFrames);
		accept(socks, this::handleSocks);
	}

	public void register(String path, Call call) {
		calls.put(path, call);
	}

	/** Makes a call as another user's phone would, without HTTP. */
	public String call(String path, Map<String, String> form) throws Exception {
		return calls.get(path).answer(new HashMap<String, String>(form));
	}

	// ---- HTTP ----

	private void handleHttp(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		byte[] answer;
		int status = 200;
		try {
			if ("GET".equals(exchange.getRequestMethod()) && store.getFile(path) != null) {
				answer = store.getFile(path);
				// a file goes out with its type, as a web server sends it (URL.getContent needs one)
				exchange.getResponseHeaders().set("Content-Type", path.endsWith(".jpg") ? "image/jpeg"
						: path.endsWith(".mp3") ? "audio/mpeg" : "application/octet-stream");
			} else if (calls.containsKey(path)) {
				Map<String, String> form = decodeForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8));
				form.putAll(decodeForm(exchange.getRequestURI().getRawQuery()));
				answer = calls.get(path).answer(form).getBytes(StandardCharsets.UTF_8);
			} else {
				System.out.println("school server: no call " + path);
				status = 404;
				answer = new byte[0];
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			answer = new byte[0];
		}
		exchange.sendResponseHeaders(status, answer.length == 0 ? -1 : answer.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(answer);
		}
	}

	private static Map<String, String> decodeForm(String text) {
		Map<String, String> form = new HashMap<String, String>();
		if (text == null || text.isEmpty()) {
			return form;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			form.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
		return form;
	}

	/** Keeps an uploaded file and gives the URL the app fetches it by. */
	public String keepFile(String kind, String name, byte[] data) {
		// numbered on across restarts: a phone may still cache a file by its address
		String path = "/upload/" + kind + "/" + uploads.incrementAndGet() + "_" + name;
		store.putFile(path, data);
		return "http://203.0.113.10:83" + path;
	}

	// ---- TCP frames ----

	private void handleFrames(Socket socket) throws IOException {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		OutputStream out = socket.getOutputStream();
		int userId = 0;
		try {
			while (true) {
				byte[] head = new byte[HEAD_LENGTH];
				in.readFully(head);
				ByteBuffer header = ByteBuffer.wrap(head);
				int length = header.getInt();
				int opcode = header.getInt();
				byte[] body = new byte[Math.max(length, 0)];
				in.readFully(body);
				String text = new String(body, StandardCharsets.UTF_8);
				if (down) {
					continue;
				}
				if (opcode == LOGIN) {
					JSONObject answer = Accounts.login(this, new JSONObject(text));
					userId = answer.has("UserInfo") ? answer.getJSONObject("UserInfo").getInt("UserId") : 0;
					if (userId > 0) {
						sessions.put(userId, out);
						store.table("logins").add(new JSONObject().put("userId", userId));
					}
					write(out, LOGIN_ANSWER, answer.toString());
				} else if (opcode == HEARTBEAT) {
					store.table("heartbeats").add(new JSONObject().put("userId", userId));
					write(out, HEARTBEAT_ANSWER, null);
				}
				// opcode 3: the app's receipt for a push; nothing more to do
			}
		} catch (Exception e) {
			// the connection ended
		} finally {
			sessions.remove(userId, out);
			socket.close();
		}
	}

	/** Sends a push frame to a logged-in user; false when the user is not connected. */
	public boolean push(int userId, int opcode, String body) {
		OutputStream out = sessions.get(userId);
		if (out == null) {
			return false;
		}
		try {
			write(out, opcode, body);
			return true;
		} catch (IOException e) {
			sessions.remove(userId, out);
			return false;
		}
	}

	public boolean isOnline(int userId) {
		return sessions.containsKey(userId);
	}

	private static void write(OutputStream out, int opcode, String body) throws IOException {
		byte[] bytes = body == null ? new byte[0] : body.getBytes(StandardCharsets.UTF_8);
		byte[] seqNum = String.format("%016d", System.nanoTime() % 10000000000000000L).getBytes(StandardCharsets.US_ASCII);
		ByteBuffer frame = ByteBuffer.allocate(HEAD_LENGTH + bytes.length);
		frame.putInt(bytes.length).putInt(opcode).put((byte) 0).putInt(1).put(seqNum).putInt(1).put(bytes);
		synchronized (out) {
			out.write(frame.array());
			out.flush();
		}
	}

	// ---- SOCKS5 ----

	private void handleSocks(Socket client) throws IOException {
		DataInputStream in = new DataInputStream(client.getInputStream());
		OutputStream out = client.getOutputStream();
		in.readByte(); // version 5
		in.readFully(new byte[in.readUnsignedByte()]); // the methods offered
		out.write(new byte[] { 5, 0 }); // no authentication
		in.readFully(new byte[3]); // version, CONNECT, reserved
		int type = in.readUnsignedByte();
		in.readFully(new byte[type == 1 ? 4 : type == 4 ? 16 : in.readUnsignedByte()]);
		int port = in.readUnsignedShort();
		int target = port == 80 || port == 83 ? http.getAddress().getPort() : port == 1234 ? tcp.getLocalPort() : -1;
		if (target < 0 || down) {
			out.write(new byte[] { 5, 5, 0, 1, 0, 0, 0, 0, 0, 0 }); // connection refused
			client.close();
			return;
		}
		Socket server = new Socket(Proxy.NO_PROXY);
		server.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), target));
		out.write(new byte[] { 5, 0, 0, 1, 127, 0, 0, 1, 0, 0 });
		out.flush();
		daemon(() -> pipe(server, client));
		pipe(client, server);
	}

	private static void pipe(Socket from, Socket to) {
		try {
			InputStream in = from.getInputStream();
			OutputStream out = to.getOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
				out.flush();
			}
		} catch (IOException e) {
			// one side closed
		} finally {
			try {
				from.close();
				to.close();
			} catch (IOException e) {
				// already closed
			}
		}
	}

	private interface Handler {
		void handle(Socket socket) throws IOException;
	}

	private void accept(ServerSocket server, Handler handler) {
		daemon(() -> {
			while (true) {
				try {
					Socket socket = server.accept();
					connections.add(socket);
					daemon(() -> {
						try {
							handler.handle(socket);
						} catch (IOException e) {
							// the connection ended
						} finally {
							connections.remove(socket);
						}
					});
				} catch (IOException e) {
					return;
				}
			}
		});
	}

	private static void daemon(Runnable work) {
		Thread thread = new Thread(work);
		thread.setDaemon(true);
		thread.start();
	}

	static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		in.transferTo(out);
		return out.toByteArray();
	}
}
