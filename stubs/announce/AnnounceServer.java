// Stand-in for the game's announce server, which is not served here. A dev tool, not app code:
// a loopback HTTP server for GameSettings.getServerUrl() = "http://127.0.0.1:<port>/". It answers
// GET /cmd/announce with an XML plist holding one banner ("Fi" file, "UB" item, "AU" link), the
// interstitial properties ("SetP": shown on round over, request type 1, with no interval) and a
// "PUAd" popup, and serves the banner file beside it (/cmd/banner.png, a PNG made at start).
// Run: java announce.AnnounceServer [port]   (default 8642)
package announce;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;

import javax.imageio.ImageIO;

public class AnnounceServer {
	public static final int DEFAULT_PORT = 8642;
	static final String BANNER_NAME = "banner.png";
	static final String BANNER_KEY = "banner1.png";
	static final String LINK = "market://details?id=app.game";

	private final HttpServer server;
	private final byte[] banner;

	private AnnounceServer(HttpServer server, byte[] banner) {
		this.server = server;
		this.banner = banner;
	}

	/** Starts serving on 127.0.0.1:port (0: any free port, see getUrl). */
	public static AnnounceServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		AnnounceServer announce = new AnnounceServer(server, makeBanner());
		server.createContext("/cmd/", new CmdHandler(announce));
		server.start();
		return announce;
	}

	public void stop() {
		server.stop(0);
	}

	/** The server URL the game is given, ending in "/". */
	public String getUrl() {
		return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
		AnnounceServer announce = start(port);
		System.out.println("announce server at " + announce.getUrl() + "cmd/announce");
	}

	/** A 320x50 banner: a blue field with a yellow bar. */
	static byte[] makeBanner() throws IOException {
		BufferedImage image = new BufferedImage(320, 50, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = image.createGraphics();
		g.setColor(new Color(0x2050c0));
		g.fillRect(0, 0, 320, 50);
		g.setColor(new Color(0xf0d020));
		g.fillRect(20, 20, 280, 10);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** The announce entries, in the order AnnounceData reads them (any order works). */
	Object[] buildAnnounce() {
		CRC32 crc = new CRC32();
		crc.update(banner);
		return new Object[] {
			new Object[] {"HPVe", "Am1"},
			new Object[] {"HCIt", 600, 60},          // refresh after 600 s, retry after 60 s
			new Object[] {"HVSi", 320, 50},          // canvas size
			new Object[] {"Fi", BANNER_KEY, BANNER_NAME, crc.getValue()},
			new Object[] {"UB", 0, 0, BANNER_KEY, "more"},
			new Object[] {"AU", "more", LINK},
			new Object[] {"SetP", "admobInterstitialAdPublisherId", "stub-interstitial"},
			new Object[] {"SetP", "admobInterstitialAdContextFlag", "1"},
			new Object[] {"SetP", "admobInterstitialAdInterval", "0"},
			new Object[] {"PUAd", "popup", 1, 0, "News", "A new level waits for you.",
				new Object[] {new Object[] {"Open", LINK}, new Object[] {"Later", ""}}},
		};
	}

	static String toXml(Object root) {
		StringBuilder xml = new StringBuilder();
		xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
		xml.append("<!DOCTYPE plist PUBLIC \"-//Apple//DTD PLIST 1.0//EN\" \"http://www.apple.com/DTDs/PropertyList-1.0.dtd\">\n");
		xml.append("<plist version=\"1.0\">\n");
		appendValue(xml, root);
		xml.append("</plist>\n");
		return xml.toString();
	}

	private static void appendValue(StringBuilder xml, Object value) {
		if (value instanceof Object[]) {
			xml.append("<array>\n");
			for (Object element : (Object[])value)
				appendValue(xml, element);
			xml.append("</array>\n");
		} else if (value instanceof Number) {
			xml.append("<integer>").append(value).append("</integer>\n");
		} else {
			xml.append("<string>").append(value.toString().replace("&", "&amp;").replace("<", "&lt;"))
				.append("</string>\n");
		}
	}

	/** GET /cmd/announce and /cmd/banner.png; anything else is 404. */
	static class CmdHandler implements HttpHandler {
		private final AnnounceServer announce;

		CmdHandler(AnnounceServer announce) {
			this.announce = announce;
		}

		@Override
		public void handle(HttpExchange exchange) throws IOException {
			String path = exchange.getRequestURI().getPath();
			byte[] body = null;
			if (path.equals("/cmd/announce")) {
				body = toXml(announce.buildAnnounce()).getBytes(StandardCharsets.UTF_8);
				exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
			} else if (path.equals("/cmd/" + BANNER_NAME)) {
				body = announce.banner;
				exchange.getResponseHeaders().set("Content-Type", "image/png");
			}
			if (body == null) {
				exchange.sendResponseHeaders(404, -1);
			} else {
				exchange.sendResponseHeaders(200, body.length);
				OutputStream out = exchange.getResponseBody();
				out.write(body);
				out.close();
			}
			exchange.close();
		}
	}
}
