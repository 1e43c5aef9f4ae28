// Stand-in for the Smart TV running the game: answers SSDP searches on the loopback interface, serves
// the device description on 127.0.0.1:7676 and the game app's connect/disconnect/queue/poll endpoints
// on 127.0.0.1:80. Messages for the phone come from stdin (main) or from send(); DeviceMessages the
// phone queues are recorded and printed.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MulticastSocket;
import java.net.NetworkInterface;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class TvStandIn {
	public static final String NAME = "Living Room TV (stand-in)";
	static final String APP_ID = "121399000101";
	static final String SERVICE = "urn:samsung.com:service:MultiScreenService:1";
	static final String LOCATION = "http://127.0.0.1:7676/smp_2_";
	private static final Pattern APP_PATH = Pattern.compile("/ws/apps?/" + APP_ID + "/(connect|disconnect|queue|queue/devices?/(.+))");

	private static boolean started;
	private static int year = 2013;
	private static boolean appRunning = true;
	private static final Set<String> connected = new HashSet<>();
	private static final List<String> queued = new ArrayList<>();
	private static final LinkedBlockingQueue<String> outgoing = new LinkedBlockingQueue<>();

	private TvStandIn() {
	}

	/** Binds SSDP, description and app servers on daemon threads; later calls only change the year. */
	public static synchronized void start(int tvYear) {
		year = tvYear;
		if (started)
			return;
		HttpServer desc = null, app = null;
		try {
			InetAddress local = InetAddress.getByName("127.0.0.1");
			desc = HttpServer.create(new InetSocketAddress(local, 7676), 0);
			app = HttpServer.create(new InetSocketAddress(local, 80), 0);
			desc.createContext("/", TvStandIn::description);
			app.createContext("/", TvStandIn::app);
			for (HttpServer s : new HttpServer[] { desc, app })
				s.setExecutor(Executors.newCachedThreadPool(r -> daemon(r, "tv-http")));
			MulticastSocket ssdp = new MulticastSocket(1900);
			ssdp.joinGroup(new InetSocketAddress(InetAddress.getByName("239.255.255.250"), 0), NetworkInterface.getByInetAddress(local));
			// HttpServer's dispatcher thread inherits daemon status from the thread calling start().
			HttpServer d = desc, a = app;
			Thread t = daemon(() -> { d.start(); a.start(); }, "tv-start");
			t.start();
			t.join();
			daemon(() -> ssdpLoop(ssdp), "tv-ssdp").start();
			started = true;
		} catch (IOException e) {
			for (HttpServer s : new HttpServer[] { desc, app })
				if (s != null)
					s.stop(0);
			throw new UncheckedIOException("TV stand-in could not bind its ports", e);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}

	/** Gives the TV a message for the phone; the next poll receives it as one line. */
	public static void send(String json) {
		String line = json.replaceAll("[\r\n]+", " ").trim();
		if (!line.isEmpty())
			outgoing.add(line);
	}

	public static synchronized List<String> queued() {
		return new ArrayList<>(queued);
	}

	public static synchronized boolean isConnected(String deviceId) {
		return connected.contains(deviceId);
	}

	public static synchronized void setAppRunning(boolean running) {
		appRunning = running;
	}

	public static void main(String[] args) throws Exception {
		start(args.length > 0 ? Integer.parseInt(args[0]) : 2013);
		System.out.println("TV stand-in '" + NAME + "' (year " + year + "): SSDP 239.255.255.250:1900 on lo, description "
				+ LOCATION + ", app http://127.0.0.1:80" + appBase() + APP_ID + "/ ; type JSON lines to send them to the phone");
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
		for (String line; (line = in.readLine()) != null;)
			send(line);
		Thread.currentThread().join(); // stdin closed: keep serving until killed
	}

	private static Thread daemon(Runnable r, String name) {
		Thread t = new Thread(r, name);
		t.setDaemon(true);
		return t;
	}

	private static synchronized String appBase() {
		return year == 2012 ? "/ws/app/" : "/ws/apps/";
	}

	private static void ssdpLoop(MulticastSocket s) {
		byte[] buf = new byte[4096];
		while (true) {
			DatagramPacket p = new DatagramPacket(buf, buf.length);
			try {
				s.receive(p);
				String text = new String(p.getData(), 0, p.getLength(), StandardCharsets.UTF_8);
				// Searches from any host other than this machine are dropped, whereas a TV on a
				// network answers M-SEARCH requests from any host on the LAN.
				if (!p.getAddress().isLoopbackAddress() || !text.startsWith("M-SEARCH"))
					continue;
				String st = "";
				for (String line : text.split("\r?\n"))
					if (line.regionMatches(true, 0, "ST:", 0, 3))
						st = line.substring(3).trim();
				if (!st.equals(SERVICE) && !st.equals("ssdp:all"))
					continue;
				// The answer goes out at once and the search's MX header is never read, whereas
				// UPnP devices wait a random delay of up to MX seconds before answering.
				byte[] answer = ("HTTP/1.1 200 OK\r\nCACHE-CONTROL: max-age=1800\r\nEXT:\r\nLOCATION: " + LOCATION
						+ "\r\nST: " + SERVICE + "\r\nUSN: uuid:0f1e2d3c-tv-stand-in::" + SERVICE + "\r\n\r\n")
						.getBytes(StandardCharsets.US_ASCII);
				s.send(new DatagramPacket(answer, answer.length, p.getSocketAddress()));
			} catch (IOException e) {
				if (s.isClosed())
					return;
			}
		}
	}

	private static void description(HttpExchange ex) throws IOException {
		if (!ex.getRequestMethod().equals("GET") || !ex.getRequestURI().getPath().equals("/smp_2_")) {
			reply(ex, 404, "");
			return;
		}
		int y;
		synchronized (TvStandIn.class) {
			y = year;
		}
		ex.getResponseHeaders().add("Application-URL", "http://127.0.0.1:80" + appBase());
		ex.getResponseHeaders().add("Content-Type", "text/xml; charset=utf-8");
		reply(ex, 200, "<?xml version=\"1.0\"?>\n<root xmlns=\"urn:schemas-upnp-org:device-1-0\" xmlns:sec=\"http://www.sec.co.kr/dlna\">"
				+ "<specVersion><major>1</major><minor>0</minor></specVersion><device>"
				+ "<deviceType>" + SERVICE.replace(":service:", ":device:") + "</deviceType><friendlyName>" + NAME + "</friendlyName>"
				+ "<manufacturer>Stand-in</manufacturer><modelName>TV stand-in</modelName>"
				+ "<sec:ProductCap>Resolution:1920X1080,Y" + y + "</sec:ProductCap><UDN>uuid:0f1e2d3c-tv-stand-in</UDN></device></root>\n");
	}

	private static void app(HttpExchange ex) throws IOException {
		Matcher m = APP_PATH.matcher(ex.getRequestURI().getPath());
		String method = ex.getRequestMethod(), device = ex.getRequestHeaders().getFirst("SLDeviceID");
		if (!m.matches()) {
			reply(ex, 404, "");
		} else if (m.group(2) != null) { // poll
			if (!method.equals("GET") || !isConnected(m.group(2))) {
				reply(ex, 404, "");
				return;
			}
			String msg = null;
			try {
				msg = outgoing.poll(2, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			reply(ex, msg == null ? 408 : 200, msg == null ? "" : msg);
		} else if (!method.equals("POST")) {
			reply(ex, 405, "");
		} else if (m.group(1).equals("connect")) {
			synchronized (TvStandIn.class) {
				int code = !appRunning ? 404 : device == null ? 400 : 200;
				if (code == 200)
					connected.add(device);
				reply(ex, code, "");
			}
		} else if (m.group(1).equals("disconnect")) {
			boolean known;
			synchronized (TvStandIn.class) {
				known = device != null && connected.remove(device);
			}
			reply(ex, known ? 200 : 404, "");
		} else { // queue
			String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			boolean ok;
			synchronized (TvStandIn.class) {
				ok = device != null && connected.contains(device);
				if (ok)
					queued.add(body);
			}
			if (ok)
				System.out.println("queued: " + body.replaceAll("[\r\n]+", " "));
			reply(ex, ok ? 200 : 404, "");
		}
	}

	private static void reply(HttpExchange ex, int code, String body) throws IOException {
		byte[] b = body.getBytes(StandardCharsets.UTF_8);
		ex.sendResponseHeaders(code, b.length == 0 ? -1 : b.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(b);
		}
	}
}
