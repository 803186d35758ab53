/*
 * Queries a train-information web site through one shared HttpClient and turns its HTML and script
 * replies into lists of string maps for display. Every request goes through getStream, which adds
 * browser-like headers, buffers the whole reply, unzips gzip bodies and turns any failure into an
 * empty stream, so callers simply find no rows. Table queries post a form, keep only reply lines
 * that begin with parent.mygrid.addRow, cut each call's argument text out with a regex and read
 * fixed comma-separated column positions into labelled fields and display strings. Ticket-count
 * queries first need the hidden ict form field, cached statically by getIct, and station-based
 * ticket queries also send station names scrambled by tranCode. Train numbers found by
 * getTimeTableByStation are cached per station pair so getTrainCode can return them later.
 */
package com.renneza.mobile.traintime.manager;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.renneza.mobile.traintime.handler.SellPosHandler;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.nio.charset.UnsupportedCharsetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.GZIPInputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpParams;
import org.apache.http.util.ByteArrayBuffer;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class TrainTimeManager {
	/**
	 * Created lazily by instance() on first call; the constructor is public as well, so further
	 * instances can exist, and all of them share the static client and the static ict fields.
	 */
	static TrainTimeManager _instance = null;
	/**
	 * One client serves every request in this class, so a setting changed on it (as
	 * getTimeTableByStation does) and any cookies it stores carry over to all later calls from any
	 * method.
	 */
	static HttpClient client = new DefaultHttpClient();

	/**
	 * Train numbers per station pair, keyed by the start and end names joined with no separator;
	 * written only by getTimeTableByStation and read only by getTrainCode.
	 */
	HashMap<String, List<String>> mMapTrainCode = new HashMap<String, List<String>>();

	public static TrainTimeManager instance() {
		if (_instance == null)
			_instance = new TrainTimeManager();
		return _instance;
	}

	/**
	 * DOM builder factory used by getArea to parse the option list that the area lookup returns.
	 */
	private DocumentBuilderFactory factory = DocumentBuilderFactory
			.newInstance();

	/**
	 * Fetching the ict field here means construction, including the first instance() call,
	 * performs a network request and blocks until it ends.
	 */
	public TrainTimeManager() {
		getIct();
	}

	/**
	 * Posts province, city and county to the sales-point page and parses the XML embedded in its
	 * reply with SellPosHandler; any failure along the way leaves the result as an empty list.
	 */
	public List<HashMap<String, String>> getSellPosList(String province,
			String city, String country) {
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();

		HttpPost req = new HttpPost(
				"http://dynamic.12306.cn/TrainQuery/iframeSellTicketStation.jsp");
		List<NameValuePair> params = new ArrayList<NameValuePair>(6);
		params.add(new BasicNameValuePair("province", province));
		params.add(new BasicNameValuePair("province_new_value", "false"));
		params.add(new BasicNameValuePair("city", city));
		params.add(new BasicNameValuePair("city_new_value", "false"));
		params.add(new BasicNameValuePair("country", country));
		params.add(new BasicNameValuePair("country_new_value", "false"));

		try {
			// UTF-8 keeps Chinese place names intact in the form; if encoding fails the request is
			// sent with no body at all.
			req.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String line = null;
		try {
			InputStream is = getStream(req);
			BufferedReader reader = new BufferedReader(
					new InputStreamReader(is));
			while ((line = reader.readLine()) != null) {
				// The rows arrive as XML inside a commented-out alert call; 9 is the length of the
				// //alert(" prefix, so the substring starts exactly at <?xml. For example
				// //alert("<?xml ...><rows><row>a</row>#tail becomes <?xml
				// ...><rows><row>a</row></rows>.
				if (line.startsWith("//alert(\"<?xml version")) {
					int end = line.indexOf("</row>#");
					// A reply without the end marker holds no row to parse.
					line = end < 0 ? null : line.substring(9, end)
							+ "</row></rows>";
					// Only the first matching line is used; line now holds the rebuilt XML or null
					// for the check below.
					break;
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		// line is null both when no reply line matched and when the end marker was missing, so
		// nothing is parsed and the empty list is returned.
		if (line != null) {

			SAXParserFactory factory = SAXParserFactory.newInstance();
			factory.setNamespaceAware(true);
			try {
				SAXParser parser = factory.newSAXParser();
				SellPosHandler handler = new SellPosHandler();
				parser.parse(new ByteArrayInputStream(line.getBytes()), handler);
				// The list is replaced only after a successful parse; a parse error is printed and
				// the empty list stays.
				list = handler.getList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return list;
	}

	/**
	 * Fetches seat availability between two stations for a date: ensures the ict field, posts the
	 * form with scrambled station names, then reads each grid row into a map with raw fields plus
	 * timeinfo and ticketinfo display strings.
	 */
	public List<Map<String, String>> getTicketCountByStation(String year,
			String month, String day, String start, String end, String code) {
		Log.i("++++++++", start);
		try {
			Log.i("+++++L+++", URLEncoder.encode(start, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// The ict field is fetched again when an earlier request for it failed.
		getIct();
		// Without the field name the form cannot be built, so an empty list is returned without
		// contacting the query page.
		if (ICT_NAME == null)
			return list;
		HttpPost req = new HttpPost(
				"http://dynamic.12306.cn/TrainQuery/iframeLeftTicketByStation.jsp");

		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair(ICT_NAME, ICT_VALUE));
		params.add(new BasicNameValuePair("fdl", "fdl"));
		params.add(new BasicNameValuePair("lx", "00"));
		params.add(new BasicNameValuePair("nyear3", year));
		params.add(new BasicNameValuePair("nyear3_new_value", "true"));
		params.add(new BasicNameValuePair("nmonth3", month));
		params.add(new BasicNameValuePair("nmonth3_new_value", "true"));
		params.add(new BasicNameValuePair("nday3", day));
		params.add(new BasicNameValuePair("nday3_new_value", "false"));
		// p here is the string field, not the Pattern declared further down, because that local is
		// not yet in scope at this point; both station names are scrambled with it.
		params.add(new BasicNameValuePair("startStation_ticketLeft",
				TrainTimeManager.tranCode(start, p)));
		params.add(new BasicNameValuePair("startStation_ticketLeft_new_value",
				"false"));
		params.add(new BasicNameValuePair("arriveStation_ticketLeft", tranCode(
				end, p)));
		params.add(new BasicNameValuePair("arriveStation_ticketLeft_new_value",
				"false"));
		params.add(new BasicNameValuePair("trainCode", ""));
		params.add(new BasicNameValuePair("trainCode_new_value", "true"));
		params.add(new BasicNameValuePair("rFlag", "1"));
		params.add(new BasicNameValuePair("name_ckball", "value_ckball"));
		params.add(new BasicNameValuePair("tFlagDC", "DC"));
		params.add(new BasicNameValuePair("tFlagZ", "Z"));
		params.add(new BasicNameValuePair("tFlagT", "T"));
		params.add(new BasicNameValuePair("tFlagK", "K"));
		params.add(new BasicNameValuePair("tFlagPK", "PK"));
		params.add(new BasicNameValuePair("tFlagPKE", "PKE"));
		params.add(new BasicNameValuePair("tFlagLK", "LK"));
		// randCode is forwarded exactly as the caller gave it.
		params.add(new BasicNameValuePair("randCode", code));

		try {
			req.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// getStream never returns null, so a failed request just reads as zero lines and yields no
		// rows.
		InputStream is = getStream(req);
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = null;
		StringBuilder sb = new StringBuilder();
		try {
			while ((line = reader.readLine()) != null) {
				// Only the grid-row script lines carry data; they are joined without separators,
				// which the regex tolerates because each match ends at its own closing ");".
				if (line.trim().startsWith("parent.mygrid.addRow"))
					sb.append(line);
			}
			is.close();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Lazily matches the text after a "w(" (the tail of addRow() up to the next ");". For
		// parent.mygrid.addRow(1,x,G1^y,...); the match is 1,x,G1^y,...
		Pattern p = Pattern.compile("(?<=w\\().*?(?=\\);)",
				Pattern.CASE_INSENSITIVE);

		Matcher m = p.matcher(sb.toString());
		while (m.find()) {
			Map<String, String> row = new HashMap<String, String>();
			// Column positions are fixed for this reply: 2 holds the number with a ^ suffix, 5 to
			// 7 departure, arrival and duration, 8 to 17 the counts per seat class; fewer than 18
			// columns throws out of this loop.
			String[] cols = m.group().split(",");
			StringBuilder timeinfo = new StringBuilder();
			StringBuilder ticketinfo = new StringBuilder();
			// Only the part before the first ^ is kept, e.g. G101^abc gives G101.
			row.put("number", cols[2].split("\\^")[0]);

			row.put("intime", cols[6]);
			// A value beginning with -- means no entry, so it is left out of the text. With
			// arrival 08:00, departure 08:05 and duration 05:00, timeinfo reads 到时:08:00 发时:08:05
			// 历时:05:00.
			if (!cols[6].trim().startsWith("--"))
				timeinfo.append("到时:").append(cols[6].trim()).append(" ");

			row.put("outtime", cols[5]);
			if (!cols[5].trim().startsWith("--"))
				timeinfo.append("发时:").append(cols[5].trim()).append(" ");

			row.put("spend", cols[7]);
			if (!cols[7].trim().startsWith("--"))
				timeinfo.append("历时:").append(cols[7].trim());

			// The row map keeps raw, untrimmed values for some classes only; every class that has
			// a value appears in ticketinfo, each followed by a space except the last two.
			if (!cols[16].trim().startsWith("--"))
				ticketinfo.append("硬座:").append(cols[16].trim()).append(" ");

			row.put("hardbedprice", cols[14]);
			if (!cols[14].trim().startsWith("--"))
				ticketinfo.append("硬卧:").append(cols[14].trim()).append(" ");

			row.put("softbedprice", cols[13]);
			if (!cols[13].trim().startsWith("--"))
				ticketinfo.append("软卧:").append(cols[13].trim()).append(" ");

			if (!cols[12].trim().startsWith("--"))
				ticketinfo.append("高级软卧:").append(cols[12].trim()).append(" ");
			row.put("onesitprice", cols[10]);
			if (!cols[10].trim().startsWith("--"))
				ticketinfo.append("一等座:").append(cols[10].trim()).append(" ");

			row.put("twositprice", cols[11]);
			if (!cols[11].trim().startsWith("--"))
				ticketinfo.append("二等座:").append(cols[11].trim()).append(" ");

			row.put("threesitprice", cols[9]);
			if (!cols[9].trim().startsWith("--"))
				ticketinfo.append("特等座:").append(cols[9].trim()).append(" ");

			if (!cols[8].trim().startsWith("--"))
				ticketinfo.append("商务座:").append(cols[8].trim()).append(" ");

			row.put("highsoftbedprice", cols[12]);
			if (!cols[15].trim().startsWith("--"))
				ticketinfo.append("软座:").append(cols[15].trim());
			if (!cols[17].trim().startsWith("--"))
				ticketinfo.append("无座:").append(cols[17].trim());
			row.put("timeinfo", timeinfo.toString());
			row.put("ticketinfo", ticketinfo.toString());

			list.add(row);
		}

		return list;
	}

	/**
	 * Fetches the timetable with fares between two stations for a date; unlike the ticket queries
	 * it needs no ict field and sends station names unscrambled, and it records the train numbers
	 * it sees for getTrainCode.
	 */
	public List<Map<String, String>> getTimeTableByStation(String year,
			String month, String day, String start, String end, String code) {
		Log.i("++++++++", start);
		try {
			Log.i("+++++L+++", URLEncoder.encode(start, "UTF-8"));
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		HttpParams httpParams = client.getParams();
		// Set on the shared client, so the expect-continue handshake stays off for every later
		// request from any method too.
		httpParams.setParameter("http.protocol.expect-continue", false);
		HttpPost req = new HttpPost(
				"http://dynamic.12306.cn/TrainQuery/iframeTrainInfoByStation.jsp");

		List<NameValuePair> params1 = new ArrayList<NameValuePair>();
		params1.add(new BasicNameValuePair("nyear1", year));
		params1.add(new BasicNameValuePair("nyear1_new_value", "true"));
		params1.add(new BasicNameValuePair("nmonth1", month));
		params1.add(new BasicNameValuePair("nmonth1_new_value", "true"));
		params1.add(new BasicNameValuePair("nday1", day));
		params1.add(new BasicNameValuePair("nday1_new_value", "false"));
		params1.add(new BasicNameValuePair("startStation", start));
		params1.add(new BasicNameValuePair("startStation_new_value", "false"));
		params1.add(new BasicNameValuePair("arriveStation", end));
		params1.add(new BasicNameValuePair("arriveStation_new_value", "false"));
		params1.add(new BasicNameValuePair("rFlag", "1"));
		params1.add(new BasicNameValuePair("name_ckball", "value_ckball"));
		params1.add(new BasicNameValuePair("tFlagDC", "DC"));
		params1.add(new BasicNameValuePair("tFlagZ", "Z"));
		params1.add(new BasicNameValuePair("tFlagT", "T"));
		params1.add(new BasicNameValuePair("tFlagK", "K"));
		params1.add(new BasicNameValuePair("tFlagPK", "PK"));
		params1.add(new BasicNameValuePair("tFlagPKE", "PKE"));
		params1.add(new BasicNameValuePair("tFlagLK", "LK"));
		params1.add(new BasicNameValuePair("randCode", code));

		try {
			req.setEntity(new UrlEncodedFormEntity(params1, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		InputStream is = getStream(req);
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = null;
		StringBuilder sb = new StringBuilder();
		try {
			while ((line = reader.readLine()) != null) {
				if (line.trim().startsWith("parent.mygrid.addRow"))
					sb.append(line);
			}
			is.close();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Pattern p = Pattern.compile("(?<=w\\().*?(?=\\);)",
				Pattern.CASE_INSENSITIVE);

		Matcher m = p.matcher(sb.toString());
		List<String> codes = new ArrayList<String>();
		while (m.find()) {
			Map<String, String> row = new HashMap<String, String>();
			// This reply has more columns than the ticket layout: 2 is the number, 5 to 7 the
			// times, and 12 to 20 the fares per class.
			String[] cols = m.group().split(",");
			StringBuilder timeinfo = new StringBuilder();
			StringBuilder ticketinfo = new StringBuilder();
			row.put("number", cols[2].split("\\^")[0]);
			codes.add(row.get("number"));

			row.put("intime", cols[6]);
			if (!cols[6].trim().startsWith("--"))
				timeinfo.append("到时:").append(cols[6].trim()).append(" ");

			row.put("outtime", cols[5]);
			if (!cols[5].trim().startsWith("--"))
				timeinfo.append("发时:").append(cols[5].trim()).append(" ");

			row.put("spend", cols[7]);
			if (!cols[7].trim().startsWith("--"))
				timeinfo.append("历时:").append(cols[7].trim());

			row.put("hardprice", cols[20]);
			if (!cols[20].trim().startsWith("--"))
				ticketinfo.append("硬座:").append(cols[20].trim().replaceAll("\"", "")).append(" ");

			row.put("softprice", cols[19]);
			if (!cols[19].trim().startsWith("--"))
				ticketinfo.append("软座:").append(cols[19].trim()).append(" ");

			row.put("hardbedprice", cols[18]);
			if (!cols[18].trim().startsWith("--"))
				ticketinfo.append("硬卧:").append(cols[18].trim()).append(" ");

			row.put("softbedprice", cols[17]);
			if (!cols[17].trim().startsWith("--"))
				ticketinfo.append("软卧:").append(cols[17].trim()).append(" ");

			row.put("highsoftbedprice", cols[16]);
			if (!cols[16].trim().startsWith("--"))
				ticketinfo.append("高级软卧:").append(cols[16].trim()).append(" ");

			row.put("onesitprice", cols[14]);
			if (!cols[14].trim().startsWith("--"))
				ticketinfo.append("一等座:").append(cols[14].trim()).append(" ");

			row.put("twositprice", cols[15]);
			if (!cols[15].trim().startsWith("--"))
				ticketinfo.append("二等座:").append(cols[15].trim()).append(" ");

			row.put("threesitprice", cols[13]);
			if (!cols[13].trim().startsWith("--"))
				ticketinfo.append("特等座:").append(cols[13].trim()).append(" ");

			row.put("businessprice", cols[12]);
			if (!cols[12].trim().startsWith("--"))
				ticketinfo.append("商务座:").append(cols[12].trim()).append(" ");

			row.put("timeinfo", timeinfo.toString());
			row.put("ticketinfo", ticketinfo.toString());

			list.add(row);
		}
		// Only a non-empty result replaces the cached list, so a pair whose query found nothing
		// keeps any codes cached earlier.
		if (codes.size() > 0)
			mMapTrainCode.put(start + end, codes);

		return list;
	}

	/**
	 * Joins entries with their indices for inspection, e.g. {"a","b"} gives "0=a   1=b   ".
	 */
	private String arrayToString(String[] array) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < array.length; i++) {
			sb.append(i).append("=").append(array[i]).append("   ");
		}
		return sb.toString();
	}

	/**
	 * Fetches seat availability for one train number on a date through the same page as the
	 * station query, with the same ict requirement and the same column layout when reading rows.
	 */
	public List<Map<String, String>> getTicketCountByNum(String year,
			String month, String day, String num, String code) {
		System.out.println("-------------------------------------------------------"
				+ 0);
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		// The ict field is fetched again when an earlier request for it failed.
		getIct();
		if (ICT_NAME == null)
			return list;
		HttpPost req = new HttpPost(
				"http://dynamic.12306.cn/TrainQuery/iframeLeftTicketByStation.jsp");

		List<NameValuePair> params = new ArrayList<NameValuePair>(23);
		params.add(new BasicNameValuePair(ICT_NAME, ICT_VALUE));
		params.add(new BasicNameValuePair("fdl", "fdl"));
		params.add(new BasicNameValuePair("lx", "00"));
		params.add(new BasicNameValuePair("nyear3", year));
		params.add(new BasicNameValuePair("nyear3_new_value", "true"));
		params.add(new BasicNameValuePair("nmonth3", month));
		params.add(new BasicNameValuePair("nmonth3_new_value", "true"));
		params.add(new BasicNameValuePair("nday3", day));
		params.add(new BasicNameValuePair("nday3_new_value", "false"));
		// Both stations are sent blank, so the upper-cased train number below is the only query
		// key.
		params.add(new BasicNameValuePair("startStation_ticketLeft", ""));
		params.add(new BasicNameValuePair("startStation_ticketLeft_new_value",
				"true"));
		params.add(new BasicNameValuePair("arriveStation_ticketLeft", ""));
		params.add(new BasicNameValuePair("arriveStation_ticketLeft_new_value",
				"true"));
		params.add(new BasicNameValuePair("trainCode", num.toUpperCase()));
		params.add(new BasicNameValuePair("trainCode_new_value", "false"));
		params.add(new BasicNameValuePair("rFlag", "1"));
		params.add(new BasicNameValuePair("name_ckball", "value_ckball"));
		params.add(new BasicNameValuePair("tFlagDC", "DC"));
		params.add(new BasicNameValuePair("tFlagZ", "Z"));
		params.add(new BasicNameValuePair("tFlagT", "T"));
		params.add(new BasicNameValuePair("tFlagK", "K"));
		params.add(new BasicNameValuePair("tFlagPK", "PK"));
		params.add(new BasicNameValuePair("tFlagPKE", "PKE"));
		params.add(new BasicNameValuePair("tFlagLK", "LK"));
		params.add(new BasicNameValuePair("randCode", code));

		try {
			req.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		System.out.println("-------------------------------------------------------"
				+ 1);
		// As elsewhere, a failed request comes back as an empty stream and the method returns an
		// empty list.
		InputStream is = getStream(req);
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = null;
		StringBuilder sb = new StringBuilder();
		try {
			while ((line = reader.readLine()) != null) {
				if (line.trim().startsWith("parent.mygrid.addRow"))
					sb.append(line);
			}
			is.close();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Pattern p = Pattern.compile("(?<=w\\().*?(?=\\);)",
				Pattern.CASE_INSENSITIVE);

		Matcher m = p.matcher(sb.toString());
		while (m.find()) {
			Map<String, String> row = new HashMap<String, String>();
			String[] cols = m.group().split(",");
			StringBuilder timeinfo = new StringBuilder();
			StringBuilder ticketinfo = new StringBuilder();
			row.put("number", cols[2].split("\\^")[0]);

			row.put("intime", cols[6]);
			if (!cols[6].trim().startsWith("--"))
				timeinfo.append("到时:").append(cols[6].trim()).append(" ");

			row.put("outtime", cols[5]);
			if (!cols[5].trim().startsWith("--"))
				timeinfo.append("发时:").append(cols[5].trim()).append(" ");

			row.put("spend", cols[7]);
			if (!cols[7].trim().startsWith("--"))
				timeinfo.append("历时:").append(cols[7].trim());

			if (!cols[16].trim().startsWith("--"))
				ticketinfo.append("硬座:").append(cols[16].trim()).append(" ");

			row.put("hardbedprice", cols[14]);
			if (!cols[14].trim().startsWith("--"))
				ticketinfo.append("硬卧:").append(cols[14].trim()).append(" ");

			row.put("softbedprice", cols[13]);
			if (!cols[13].trim().startsWith("--"))
				ticketinfo.append("软卧:").append(cols[13].trim()).append(" ");

			if (!cols[12].trim().startsWith("--"))
				ticketinfo.append("高级软卧:").append(cols[12].trim()).append(" ");

			row.put("onesitprice", cols[10]);
			if (!cols[10].trim().startsWith("--"))
				ticketinfo.append("一等座:").append(cols[10].trim()).append(" ");

			row.put("twositprice", cols[11]);
			if (!cols[11].trim().startsWith("--"))
				ticketinfo.append("二等座:").append(cols[11].trim()).append(" ");

			row.put("threesitprice", cols[9]);
			if (!cols[9].trim().startsWith("--"))
				ticketinfo.append("特等座:").append(cols[9].trim()).append(" ");

			if (!cols[8].trim().startsWith("--"))
				ticketinfo.append("商务座:").append(cols[8].trim()).append(" ");

			row.put("highsoftbedprice", cols[12]);
			if (!cols[15].trim().startsWith("--"))
				ticketinfo.append("软座:").append(cols[15].trim());
			if (!cols[17].trim().startsWith("--"))
				ticketinfo.append("无座:").append(cols[17].trim());
			row.put("timeinfo", timeinfo.toString());
			row.put("ticketinfo", ticketinfo.toString());

			list.add(row);
		}

		return list;
	}

	/**
	 * Fetches the stops of one train on a date from a separate page; each returned row is one
	 * station with its times and fares rather than one train.
	 */
	public List<Map<String, String>> getTimeTableByNum(String year,
			String month, String day, String num, String code) {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		HttpPost req = new HttpPost(
				"http://dynamic.12306.cn/TrainQuery/iframeTrainPassStationByTrainCode.jsp");

		List<NameValuePair> params = new ArrayList<NameValuePair>();

		params.add(new BasicNameValuePair("fdl", "12306"));
		params.add(new BasicNameValuePair("nyear1", year));
		params.add(new BasicNameValuePair("nyear1_new_value", "false"));
		params.add(new BasicNameValuePair("nmonth1", month));
		params.add(new BasicNameValuePair("nmonth1_new_value", "false"));
		params.add(new BasicNameValuePair("nday1", day));
		params.add(new BasicNameValuePair("nday1_new_value", "false"));
		params.add(new BasicNameValuePair("trainCode1", num.toUpperCase()));
		params.add(new BasicNameValuePair("trainCode_new_value1", "false"));
		params.add(new BasicNameValuePair("randCode", code));
		try {
			// No charset is given, so the library's default form encoding (ISO-8859-1) applies
			// here, unlike the UTF-8 of the other forms.
			req.setEntity(new UrlEncodedFormEntity(params));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		InputStream is = getStream(req);
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = null;
		StringBuilder sb = new StringBuilder();
		try {
			while ((line = reader.readLine()) != null) {
				if (line.trim().startsWith("parent.mygrid.addRow"))
					sb.append(line);
			}
			is.close();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		Pattern p = Pattern.compile("(?<=w\\().*?(?=\\);)",
				Pattern.CASE_INSENSITIVE);

		Matcher m = p.matcher(sb.toString());
		while (m.find()) {
			Map<String, String> row = new HashMap<String, String>();
			// In this layout 2 is the station with a ^ suffix, 4 to 6 arrival, departure and
			// duration, and 7 to 15 the fares per class.
			String[] cols = m.group().split(",");
			StringBuilder timeinfo = new StringBuilder();
			StringBuilder ticketinfo = new StringBuilder();
			row.put("station", cols[2].split("\\^")[0]);
			row.put("intime", cols[4]);
			if (!cols[4].trim().startsWith("--"))
				timeinfo.append("到时:").append(cols[4].trim()).append(" ");

			row.put("outtime", cols[5]);
			if (!cols[5].trim().startsWith("--"))
				timeinfo.append("发时:").append(cols[5].trim()).append(" ");

			row.put("spend", cols[6]);
			if (!cols[6].trim().startsWith("--"))
				timeinfo.append("历时:").append(cols[6].trim());

			row.put("hardprice", cols[15]);
			if (!cols[15].trim().startsWith("--"))
				ticketinfo.append("硬座:").append(cols[15].trim().replaceAll("\"", "")).append(" ");

			row.put("hardbedprice", cols[13]);
			if (!cols[13].trim().startsWith("--"))
				ticketinfo.append("硬卧:").append(cols[13].trim()).append(" ");

			row.put("softbedprice", cols[12]);
			if (!cols[12].trim().startsWith("--"))
				ticketinfo.append("软卧:").append(cols[12].trim()).append(" ");

			row.put("highsoftbedprice", cols[11]);
			if (!cols[11].trim().startsWith("--"))
				ticketinfo.append("高级软卧:").append(cols[11].trim()).append(" ");

			row.put("onesitprice", cols[9]);
			if (!cols[9].trim().startsWith("--"))
				ticketinfo.append("一等座:").append(cols[9].trim()).append(" ");

			row.put("twositprice", cols[10]);
			if (!cols[10].trim().startsWith("--"))
				ticketinfo.append("二等座:").append(cols[10].trim()).append(" ");

			row.put("threesitprice", cols[8]);
			if (!cols[8].trim().startsWith("--"))
				ticketinfo.append("特等座:").append(cols[8].trim()).append(" ");

			if (!cols[14].trim().startsWith("--"))
				ticketinfo.append("软座:").append(cols[14].trim());

			if (!cols[7].trim().startsWith("--"))
				ticketinfo.append("商务座:").append(cols[7].trim());

			row.put("timeinfo", timeinfo.toString());
			row.put("ticketinfo", ticketinfo.toString());

			list.add(row);
		}

		return list;
	}

	/**
	 * Returns the choices for an area picker: type 1 lists the cities of a province, type 2 the
	 * counties of a city, each fetched from the autocomplete service and headed by a placeholder
	 * entry.
	 */
	public String[] getArea(int type, String province, String city) {
		List<String> list = new ArrayList<String>();
		// These four names are returned alone, without a request or placeholder, when type 1 is
		// asked for one of them as province.
		if (type == 1) {
			if ("北京".equals(province))
				list.add("北京");
			if ("上海".equals(province))
				list.add("上海");
			if ("天津".equals(province))
				list.add("天津");
			if ("重庆".equals(province))
				list.add("重庆");
			if (list.size() > 0)
				return list.toArray(new String[0]);
		}
		// Any type other than 2, including 1, asks for cities; only type 2 sends the city and asks
		// for counties.
		String method = "getCity2";
		if (type == 2)
			method = "getCountry2";
		HttpPost req = new HttpPost(
				"http://dynamic.12306.cn/TrainQuery/autocomplete.do");
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("method", method));
		params.add(new BasicNameValuePair("province", province));
		if (type == 2)
			params.add(new BasicNameValuePair("city", city));
		// The placeholder goes first in every fetched list, so a failed fetch returns an array
		// holding only it.
		list.add("==请选择==");
		try {
			req.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		try {
			DocumentBuilder builder = factory.newDocumentBuilder();
			Document dom = builder.parse(getStream(req));

			NodeList nodes = dom.getDocumentElement().getElementsByTagName(
					"option");
			for (int i = 0; i < nodes.getLength(); i++) {
				// Takes the text of each option's first child; an option without one throws, which
				// ends the loop but keeps the names already added.
				String area = nodes.item(i).getFirstChild().getNodeValue();
				list.add(area);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		return list.toArray(new String[0]);
	}

	/**
	 * Looks up the numbers cached by an earlier getTimeTableByStation for the same start and end
	 * names; returns null when none were cached.
	 */
	public String[] getTrainCode(String fromstation, String tostation,
			String date) {
		List<String> codes = mMapTrainCode.get(fromstation + tostation);
		if (codes == null)
			return null;
		return codes.toArray(new String[0]);
	}

	public Bitmap getImageCode() {
		HttpGet req = new HttpGet(
				"http://dynamic.12306.cn/TrainQuery/passCodeActi0n.do?rand=rrand");
		// decodeStream returns null when the bytes are no image, which includes the empty stream a
		// failed request produces.
		InputStream is = getStream(req);

		return BitmapFactory.decodeStream(is);
	}

	/**
	 * Name and value of the hidden ict input, shared by every instance and filled once by getIct;
	 * both stay null until a fetch succeeds.
	 */
	private static String ICT_NAME;
	private static String ICT_VALUE;

	/**
	 * Reads the ticket page and takes the ict input's id and value by splitting attribute tokens;
	 * once both are known, later calls return at once, so only a failed first fetch causes another
	 * request.
	 */
	private void getIct() {
		if (ICT_NAME != null && ICT_VALUE != null)
			return;
		HttpGet req = new HttpGet(
				"http://dynamic.12306.cn/TrainQuery/leftTicketByStation.jsp");
		InputStream is = getStream(req);
		BufferedReader reader = new BufferedReader(new InputStreamReader(is));
		String line = null;
		try {
			while ((line = reader.readLine()) != null) {
				// indexOf > 0 needs the marker somewhere after the line start. Splitting on spaces
				// gives one token per attribute, so id="ict9" yields ict9 and value="x"/> yields
				// x, with quotes and the tag end removed.
				if (line.indexOf("id=\"ict") > 0) {
					String[] p = line.split(" ");
					for (String kv : p) {
						if (kv.trim().startsWith("id=\"ict")) {
							ICT_NAME = kv.split("=")[1].replace("\"", "");
						}
						if (kv.trim().startsWith("value")) {
							ICT_VALUE = kv.split("=")[1].replace("\"", "")
									.replace("/>", "");
						}
						// Stops scanning this line's tokens once both are set, though the
						// remaining reply lines are still read.
						if (ICT_VALUE != null && ICT_NAME != null)
							break;
					}
				}
			}
			is.close();
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends a request with browser-like headers and returns its body as a fully buffered stream,
	 * decompressed when the server used gzip.
	 */
	public InputStream getStream(HttpRequestBase method) {
		InputStream is = null;
		// Asking for gzip is why the Content-Encoding check below is needed before the body can be
		// read as text.
		method.addHeader("Accept-Encoding", "gzip");
		method.addHeader("Accept", "text/html, application/xhtml+xml, */*");
		method.addHeader("Referer",
				"http://dynamic.12306.cn/TrainQuery/trainInfoByStation.jsp");
		method.addHeader(
				"User-Agent",
				"Mozilla/5.0 (compatible; MSIE 9.0; Windows NT 6.1; Trident/5.0)");
		method.addHeader("Accept-Language", "zh-CN,zh;q=0.8");
		method.addHeader("Cache-Control", "no-cache");
		method.addHeader("Accept-Charset", "GBK,utf-8;q=0.7,*;q=0.3");
		try {
			HttpResponse response = client.execute(method);
			// Read whole here, which frees the client's single connection even when the caller
			// stops reading early (getImageCode, getSellPosList).
			response.setEntity(new BufferedHttpEntity(response.getEntity()));
			// Only the first Content-Encoding header decides; a reply without one takes the plain
			// branch.
			if (response.getHeaders("Content-Encoding") != null
					&& response.getHeaders("Content-Encoding").length > 0
					&& response.getHeaders("Content-Encoding")[0].getValue()
							.equalsIgnoreCase("gzip"))
				is = new GZIPInputStream(response.getEntity().getContent());
			else
				is = response.getEntity().getContent();
		} catch (Exception e) {
			e.printStackTrace();
			// A failed request reads as an empty answer, which its callers take as no rows.
			is = new ByteArrayInputStream(new byte[0]);
		}
		return is;
	}

	private final String regEx = "(?<=w\\().*?(?=\\);)";

	/**
	 * Key handed to tranCode for station names in getTicketCountByStation.
	 */
	private final String p = "liusheng";

	// Encodes str as hex using an XOR stream derived from pwd, followed by the hex salt
	public static String tranCode(String str, String pwd) {
		int i;
		String prand = "";
		// prand starts as the decimal char codes of pwd joined together, e.g. "abc" gives 979899.
		for (i = 0; i < pwd.length(); i++)
			prand += ((int) pwd.charAt(i));
		// Integer division already floors; for 979899, six digits long, sPos is 1.
		int sPos = (int) Math.floor(prand.length() / 5);
		// mult is built from the digits at positions sPos, 2sPos, 3sPos, 4sPos and 5sPos; for
		// 979899 those are 7, 9, 8, 9, 9, giving 79899.
		long mult = Integer.parseInt(String.valueOf(prand.charAt(sPos))
				+ String.valueOf(prand.charAt(sPos * 2))
				+ String.valueOf(prand.charAt(sPos * 3))
				+ String.valueOf(prand.charAt(sPos * 4))
				+ String.valueOf(prand.charAt(sPos * 5)));
		// pwd.length() / 2 is integer division before ceil, so "abc" gives 1.
		int incr = (int) Math.ceil(pwd.length() / 2);
		long modu = (long) Math.pow(2, 31);
		int salt = 25988303;
		// The seed is (digit count plus the 8 salt digits) times mult plus incr, mod 2^31; for
		// "abc" that is 14 * 79899 + 1 = 1118587.
		prand = String.valueOf(((prand + salt).length() * mult + incr) % modu);

		String enc_str = "";
		for (i = 0; i < str.length(); i++) {
			// The key byte scales prand from [0, 2^31) down to 0 to 254; for 1118587 it is 0, so
			// the first character passes through unchanged.
			int enc_chr = str.charAt(i) ^ (int) ((Double
					.parseDouble(prand) / modu) * 255);
			// Values below 16 get a leading zero; characters above 255, such as Chinese station
			// names, give three or four hex digits with no padding.
			if (enc_chr < 16) {
				enc_str += "0" + Integer.toHexString(enc_chr);
			} else {
				enc_str += Integer.toHexString(enc_chr);
			}
			// Each step is linear congruential; prand stays below 2^31 so parseInt fits an int,
			// and the long mult keeps the product from overflowing.
			prand = String.valueOf((Integer.parseInt(prand) * mult + incr)
					% modu);
		}

		// 25988303 has seven hex digits, so one zero is prepended to reach the fixed width of
		// eight.
		String hexsalt = Integer.toHexString(salt);
		while (hexsalt.length() < 8) {
			hexsalt = "0" + hexsalt;
		}
		enc_str += hexsalt;

		System.out.println(enc_str);
		return enc_str;
	}

	/**
	 * Posts a fixed SOAP request to a separate service, cuts the JSON array out of the result
	 * element and logs each item's DownUrl.
	 */
	public void testdoudou() {
		HttpPost req = new HttpPost(
				"http://ting.doding.mobi/albumservice/TingShuService.asmx");

		String strPost = "<v:Envelope xmlns:i=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\" xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\">";
		strPost += "<v:Header /><v:Body><GetItemFromNew xmlns=\"http://www.doding.mobi/\" id=\"o0\" c:root=\"1\">";
		strPost += "<num i:type=\"d:int\">80</num><albumId i:type=\"d:int\">1</albumId></GetItemFromNew></v:Body></v:Envelope>\r\n";
		StringEntity se;
		try {
			se = new StringEntity(strPost, "UTF-8");
			se.setContentType("text/xml");
			req.setHeader("content-type", "text/xml;charset=utf-8");
			req.setHeader("user-agent", "ksoap2-android/2.6.0+");
			req.setHeader("soapaction",
					"http://www.doding.mobi/GetItemFromNew");
			req.setHeader("connection", "close");
			req.setEntity(se);
		} catch (UnsupportedCharsetException e1) {
			e1.printStackTrace();
		}
		int nbytes = -1;
		byte[] bytes = new byte[1024];
		// Starts at 50 KB and grows as bytes are appended, so longer replies still fit.
		ByteArrayBuffer buff = new ByteArrayBuffer(50 * 1024);
		InputStream is;
		try {
			HttpResponse response = client.execute(req);
			is = response.getEntity().getContent();
			BufferedInputStream reader = new BufferedInputStream(is);

			while ((nbytes = reader.read(bytes, 0, bytes.length)) > 0) {
				buff.append(bytes, 0, nbytes);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		String str = null;
		try {
			// buffer() hands back the whole backing array, so the text can carry trailing zero
			// characters after the data; the tag search below isolates the payload from them.
			str = new String(buff.buffer(), "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		int nBegin = str.indexOf("<GetItemFromNewResult>");
		int nEnd = str.indexOf("</GetItemFromNewResult>");
		// A failed request leaves no tags, so the method returns here without parsing.
		if (nBegin < 0 || nEnd < 0)
			return;
		// 22 is the length of the opening tag, so the substring is exactly the JSON text between
		// the two tags.
		str = str.substring(nBegin + 22, nEnd);
		try {
			JSONArray items = new JSONArray(str);
			for (int j = 0; j < items.length(); ++j){
				JSONObject item = items.getJSONObject(j);
				// Each element must be an object with a DownUrl key; a missing key throws and ends
				// the loop early.
				String name = item.getString("DownUrl");
			    Log.v("", "DownUrl:" + name);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}


	}
}
