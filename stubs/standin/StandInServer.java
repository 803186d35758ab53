// Stand-in for the two sites the app asks, which can't be had here: the 12306 railway site
// (dynamic.12306.cn/TrainQuery) and the audio-book service (ting.doding.mobi). One small HTTP
// server on 127.0.0.1:80 with a small data set of its own; every answer is computed from the
// request, in the form the app's parsing code reads. stubs/hosts points both host names at it.
package standin;

import com.renneza.mobile.traintime.manager.TrainTimeManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class StandInServer implements HttpHandler {
	/** Seat classes, in the order of the price and ticket columns below. */
	static final String[] SEATS = { "商务座", "特等座", "一等座", "二等座", "高级软卧", "软卧", "硬卧",
			"软座", "硬座", "无座" };
	/** Yuan per 100 km for each seat class, by train type letter. */
	static final Map<Character, int[]> RATES = new HashMap<Character, int[]>();
	static {
		RATES.put('G', new int[] { 140, 0, 75, 46, 0, 0, 0, 0, 0, 46 });
		RATES.put('D', new int[] { 0, 0, 55, 46, 0, 0, 0, 0, 0, 46 });
		RATES.put('T', new int[] { 0, 0, 0, 0, 45, 33, 21, 0, 11, 11 });
		RATES.put('K', new int[] { 0, 0, 0, 0, 0, 31, 19, 0, 10, 10 });
	}
	/** Trains: code, tickets left by seat class, then stops as "station arrive depart km". */
	static final String[][] TRAINS = {
			{ "G1", "3 0 26 180 0 0 0 0 0 0", "北京 ---- 09:00 0", "济南 10:32 10:34 406",
					"南京 12:24 12:26 1023", "上海 13:48 ---- 1318" },
			{ "D301", "0 0 12 0 0 0 0 0 0 20", "北京 ---- 21:20 0", "天津 21:55 21:57 137",
					"南京 04:10 04:15 1023", "上海 07:35 ---- 1318" },
			{ "T109", "0 0 0 0 2 14 95 0 300 60", "北京 ---- 19:33 0", "天津 20:50 20:56 137",
					"济南 23:38 23:48 406", "南京 06:44 06:55 1023", "上海 10:12 ---- 1318" },
			{ "K101", "0 0 0 0 0 0 40 0 120 0", "天津 ---- 08:10 0", "济南 11:20 11:30 269",
					"南京 19:05 ---- 886" } };
	/** Sale points: province, city, county, name, address, opening hours. */
	static final String[][] SELL_POS = {
			{ "北京", "北京", "东城区", "北京站售票处", "东城区毛家湾胡同甲13号", "00:00-24:00" },
			{ "北京", "北京", "东城区", "建国门代售点", "东城区建国门内大街18号", "08:00-20:00" },
			{ "北京", "北京", "海淀区", "中关村代售点", "海淀区中关村大街27号", "08:30-18:30" },
			{ "河北", "石家庄", "桥西区", "石家庄站售票处", "桥西区中华南大街1号", "05:00-23:00" },
			{ "河北", "保定", "莲池区", "保定站售票处", "莲池区恒祥南大街", "06:00-22:00" } };
	/** Counties without sale points still count as areas. */
	static final String[][] AREAS = { { "河北", "石家庄", "长安区" } };
	/** Audio-book albums: id and number of chapters. */
	static final int[][] ALBUMS = { { 1, 120 }, { 2, 30 } };
	/** Digits of the code image, 3x5 pixels each, read row by row. */
	static final String[] DIGITS = { "111101101101111", "010110010010111", "111001111100111",
			"111001111001111", "101101111001001", "111100111001111", "111100111101111",
			"111001001001001", "111101111101111", "111101111001111" };

	static HttpServer server = null;
	static volatile String lastCode = null;
	final Map<String, String> codes = new HashMap<String, String>();
	final Random random = new Random();
	final String ictName = "ict" + Integer.toHexString(0x1000 + random.nextInt(0xefff));
	final String ictValue = Long.toHexString(random.nextLong() & 0xffffffffL);

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("stand-in server on 127.0.0.1:80");
	}

	/** Starts the server once for this JVM. */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		try {
			server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		} catch (BindException e) {
			System.out.println("stand-in server: port 80 is taken, the one running there answers");
			return;
		}
		server.createContext("/", new StandInServer());
		server.start();
	}

	/** The code in the last image sent, as a person would read it off the screen. */
	public static String lastCode() {
		return lastCode;
	}

	public void handle(HttpExchange ex) throws IOException {
		try {
			String session = session(ex);
			Map<String, String> form = form(ex);
			String path = ex.getRequestURI().getPath();
			String type = "text/html; charset=UTF-8";
			byte[] body;
			if (path.endsWith("/passCodeActi0n.do")) {
				type = "image/png";
				body = codeImage(session);
			} else if (path.endsWith("/leftTicketByStation.jsp")) {
				body = text("<form name=\"form1\">\n<input type=\"hidden\" name=\"" + ictName
						+ "\" id=\"" + ictName + "\" value=\"" + ictValue + "\"/>\n</form>\n");
			} else if (path.endsWith("/autocomplete.do")) {
				type = "text/xml; charset=UTF-8";
				body = text(areas(form));
			} else if (path.endsWith("/iframeSellTicketStation.jsp")) {
				body = text(sellPos(form));
			} else if (path.endsWith("/TingShuService.asmx")) {
				type = "text/xml; charset=UTF-8";
				body = text(album(form.get("")));
			} else if (!form.containsKey("randCode") || !form.get("randCode").equals(codes.get(session))
					|| path.endsWith("/iframeLeftTicketByStation.jsp")
					&& !ictValue.equals(form.get(ictName))) {
				body = text(page(""));
			} else if (path.endsWith("/iframeTrainPassStationByTrainCode.jsp")) {
				body = text(page(stops(form.get("trainCode1"))));
			} else if (path.endsWith("/iframeTrainInfoByStation.jsp")) {
				body = text(page(trains(form.get("startStation"), form.get("arriveStation"), false)));
			} else if (path.endsWith("/iframeLeftTicketByStation.jsp")) {
				if (form.get("trainCode").length() > 0)
					body = text(page(trains(form.get("trainCode"), null, true)));
				else
					body = text(page(trains(station(form.get("startStation_ticketLeft")),
							station(form.get("arriveStation_ticketLeft")), true)));
			} else {
				ex.sendResponseHeaders(404, -1);
				return;
			}
			ex.getResponseHeaders().set("Content-Type", type);
			ex.sendResponseHeaders(200, body.length);
			OutputStream out = ex.getResponseBody();
			out.write(body);
			out.close();
		} catch (RuntimeException e) {
			e.printStackTrace();
			ex.sendResponseHeaders(500, -1);
		} finally {
			ex.close();
		}
	}

	/** The session cookie, given out on the first request without one. */
	String session(HttpExchange ex) {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		Matcher m = Pattern.compile("JSESSIONID=(\\w+)").matcher(cookie == null ? "" : cookie);
		if (m.find())
			return m.group(1);
		String session = Long.toHexString(random.nextLong() & Long.MAX_VALUE);
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + session + "; Path=/");
		return session;
	}

	/** The form fields of a POST body; a body that is no form is kept whole under "". */
	static Map<String, String> form(HttpExchange ex) throws IOException {
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		byte[] bytes = new byte[4096];
		int n;
		while ((n = in.read(bytes)) > 0)
			buf.write(bytes, 0, n);
		String body = buf.toString("UTF-8");
		Map<String, String> form = new HashMap<String, String>();
		form.put("", body);
		if (body.startsWith("<"))
			return form;
		for (String pair : body.split("&")) {
			int i = pair.indexOf('=');
			if (i > 0)
				form.put(URLDecoder.decode(pair.substring(0, i), "UTF-8"),
						URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
		}
		return form;
	}

	static byte[] text(String s) {
		try {
			return s.getBytes("UTF-8");
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	/** A fresh four-digit code for this session, drawn as a PNG. */
	byte[] codeImage(String session) throws IOException {
		String code = String.valueOf(1000 + random.nextInt(9000));
		codes.put(session, code);
		lastCode = code;
		System.out.println("stand-in server: code " + code);
		int scale = 4;
		BufferedImage image = new BufferedImage(78, 30, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 78; x++)
			for (int y = 0; y < 30; y++)
				image.setRGB(x, y, 0xFFF3E0);
		for (int d = 0; d < 4; d++) {
			String glyph = DIGITS[code.charAt(d) - '0'];
			for (int i = 0; i < 15; i++)
				if (glyph.charAt(i) == '1')
					for (int x = 0; x < scale; x++)
						for (int y = 0; y < scale; y++)
							image.setRGB(6 + d * 18 + i % 3 * scale + x, 5 + i / 3 * scale + y, 0x1A237E);
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}

	/** A result page holding the given grid rows. */
	static String page(String rows) {
		return "<html><body><script type=\"text/javascript\">\n" + rows + "</script></body></html>\n";
	}

	static String row(int seq, String cols) {
		return "parent.mygrid.addRow(" + seq + ",\"" + seq + "," + cols + "\");\n";
	}

	static String[] stop(String[] train, int i) {
		return train[i + 2].split(" ");
	}

	static int minutes(String time) {
		return Integer.parseInt(time.substring(0, 2)) * 60 + Integer.parseInt(time.substring(3));
	}

	/** Minutes from the train's departure to its arrival at each stop, and its departure there. */
	static int[][] clock(String[] train) {
		int count = train.length - 2;
		int[][] clock = new int[count][2];
		int start = minutes(stop(train, 0)[2]);
		int last = start;
		int elapsed = 0;
		for (int i = 0; i < count; i++) {
			for (int k = 0; k < 2; k++) {
				String time = stop(train, i)[1 + k];
				if (time.startsWith("-")) {
					clock[i][k] = elapsed;
					continue;
				}
				elapsed += (minutes(time) - last + 24 * 60) % (24 * 60);
				last = minutes(time);
				clock[i][k] = elapsed;
			}
		}
		return clock;
	}

	static String duration(int minutes) {
		return String.format("%02d:%02d", minutes / 60, minutes % 60);
	}

	/** Prices between two stops, or tickets left, for each seat class: "--" where absent. */
	static String seats(String[] train, int from, int to, boolean left) {
		int[] rates = RATES.get(train[0].charAt(0));
		String[] counts = train[1].split(" ");
		int km = Integer.parseInt(stop(train, to)[3]) - Integer.parseInt(stop(train, from)[3]);
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < SEATS.length; i++) {
			if (rates[i] == 0 || from == to)
				sb.append(",--");
			else if (left)
				sb.append(",").append("0".equals(counts[i]) ? "无" : counts[i]);
			else
				sb.append(",").append(rates[i] * km / 10 / 10.0);
		}
		return sb.toString();
	}

	static String[] train(String code) {
		for (String[] train : TRAINS)
			if (train[0].equalsIgnoreCase(code))
				return train;
		return null;
	}

	static int stopIndex(String[] train, String station) {
		for (int i = 0; i < train.length - 2; i++)
			if (stop(train, i)[0].equals(station))
				return i;
		return -1;
	}

	/** The stops of one train with times and the prices from its first station. */
	static String stops(String code) {
		String[] train = train(code);
		StringBuilder sb = new StringBuilder();
		if (train == null)
			return "";
		int[][] clock = clock(train);
		for (int i = 0; i < train.length - 2; i++) {
			String[] stop = stop(train, i);
			String prices = seats(train, 0, i, false);
			// no 无座 column here: the last column is 硬座
			sb.append(row(i + 1, stop[0] + "^" + stop[0] + "," + train[0] + "," + stop[1] + ","
					+ stop[2] + "," + duration(clock[i][0]) + prices.substring(0, prices.lastIndexOf(','))));
		}
		return sb.toString();
	}

	/**
	 * The trains from one station to another, or one train end to end when to is null: with
	 * prices for the timetable, with tickets left otherwise.
	 */
	static String trains(String from, String to, boolean left) {
		StringBuilder sb = new StringBuilder();
		int seq = 0;
		for (String[] train : TRAINS) {
			int a = to == null ? (train[0].equalsIgnoreCase(from) ? 0 : -1) : stopIndex(train, from);
			int b = to == null ? train.length - 3 : stopIndex(train, to);
			if (a < 0 || b <= a)
				continue;
			int[][] clock = clock(train);
			String cols = train[0] + "^" + train[0] + "," + stop(train, a)[0] + "," + stop(train, b)[0]
					+ "," + stop(train, a)[2] + "," + stop(train, b)[1] + ","
					+ duration(clock[b][0] - clock[a][1]);
			String seats = seats(train, a, b, left);
			if (left)
				cols += seats + ",预订";
			else
				cols += "," + (Integer.parseInt(stop(train, b)[3]) - Integer.parseInt(stop(train, a)[3]))
						+ "," + stop(train, 0)[0] + "," + stop(train, train.length - 3)[0] + ","
						+ train[0].charAt(0) + seats.substring(0, seats.lastIndexOf(','));
			sb.append(row(++seq, cols));
		}
		return sb.toString();
	}

	/** The station whose name the app's tranCode turns into this code. */
	static String station(String code) {
		for (String[] train : TRAINS)
			for (int i = 0; i < train.length - 2; i++)
				if (TrainTimeManager.tranCode(stop(train, i)[0], "liusheng").equals(code))
					return stop(train, i)[0];
		return "";
	}

	/** The cities of a province, or the counties of a city, as option lists. */
	static String areas(Map<String, String> form) {
		boolean cities = "getCity2".equals(form.get("method"));
		StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><select>");
		List<String> seen = new ArrayList<String>();
		for (String[][] table : new String[][][] { SELL_POS, AREAS })
			for (String[] area : table) {
				String name = cities ? area[1] : area[2];
				if (area[0].equals(form.get("province")) && (cities || area[1].equals(form.get("city")))
						&& !seen.contains(name)) {
					seen.add(name);
					sb.append("<option value=\"").append(name).append("\">").append(name).append("</option>");
				}
			}
		return sb.append("</select>").toString();
	}

	/** The sale points of an area: an empty field matches any; no alert line when none match. */
	static String sellPos(Map<String, String> form) {
		StringBuilder sb = new StringBuilder();
		String[] keys = { "province", "city", "country" };
		int count = 0;
		for (String[] pos : SELL_POS) {
			boolean match = true;
			for (int k = 0; k < 3; k++)
				if (form.get(keys[k]) != null && form.get(keys[k]).length() > 0 && !form.get(keys[k]).equals(pos[k]))
					match = false;
			if (match)
				sb.append("<row id=\"").append(++count).append("\"><cell>").append(count).append("</cell><cell>")
						.append(pos[3]).append("</cell><cell>").append(pos[4]).append("</cell><cell>-</cell><cell>")
						.append(pos[5]).append("</cell><cell>1</cell></row>");
		}
		String page = "<html><body><script type=\"text/javascript\">\n";
		if (count > 0)
			page += "//alert(\"<?xml version=\"1.0\" encoding=\"UTF-8\"?><rows>" + sb + "#\");\n";
		return page + "</script></body></html>\n";
	}

	/** The first num chapters of an album, as the SOAP answer with a JSON array inside. */
	static String album(String request) {
		Matcher num = Pattern.compile("<num[^>]*>(\\d+)</num>").matcher(request);
		Matcher album = Pattern.compile("<albumId[^>]*>(\\d+)</albumId>").matcher(request);
		StringBuilder sb = new StringBuilder("[");
		if (num.find() && album.find()) {
			int id = Integer.parseInt(album.group(1));
			for (int[] a : ALBUMS)
				for (int i = 1; a[0] == id && i <= Math.min(a[1], Integer.parseInt(num.group(1))); i++)
					sb.append(i > 1 ? "," : "").append("{\"Id\":").append(i).append(",\"Name\":\"第")
							.append(i).append("回\",\"DownUrl\":\"http://ting.doding.mobi/mp3/").append(id)
							.append("/").append(i).append(".mp3\"}");
		}
		return "<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<soap:Body><GetItemFromNewResponse xmlns=\"http://www.doding.mobi/\"><GetItemFromNewResult>"
				+ sb + "]</GetItemFromNewResult></GetItemFromNewResponse></soap:Body></soap:Envelope>";
	}
}
