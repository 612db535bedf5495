/*
 * Stand-in for the club's data server, for local runs and tests. It answers ApiManager's twelve
 * requests from the XML files in stubs/data and serves the placeholder images in stubs/data/img.
 *
 * Data conventions, applied to a data file each time it is read:
 * - <define name="x">...</define> blocks are cut out, and {USE:x} is replaced by their text.
 * - {BASE} becomes this server's base address, for example http://127.0.0.1:8080/.
 * - {DATE:spec} or {DATE:spec|pattern} becomes a date relative to the moment the server started,
 *   in the default time zone. spec is offsets such as -2d, +3h or -50m, optionally followed by a
 *   time of day: {DATE:-2d18:00} is two days ago at 18:00:00. The default pattern is the one the
 *   app parses, dd-MM-yyyy HH:mm:ss Z.
 * - Comments and whitespace between tags are dropped.
 * A file whose root is <response> is an answer; the server only filters it where a request asks.
 * A <data> file holds one element per id (an id attribute) from which the server picks the answer.
 */
package clubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;

public class ClubServer
{
	/** The pattern ApiManager parses start_date and date_published with. */
	public static final String DATE_FORMAT = "dd-MM-yyyy HH:mm:ss Z";

	private static final Locale RU = new Locale("ru");
	private static final Pattern DEFINE = Pattern.compile("(?s)<define name=\"([\\w-]+)\">(.*?)</define>");
	private static final Pattern USE = Pattern.compile("\\{USE:([\\w-]+)\\}");
	private static final Pattern DATE = Pattern.compile("\\{DATE:([^}|]*)(?:\\|([^}]*))?\\}");
	private static final Pattern SPEC = Pattern.compile("((?:[+-]\\d+[dhm])*)(?:(\\d{1,2}):(\\d{2}))?");
	private static final Pattern OFFSET = Pattern.compile("([+-]\\d+)([dhm])");

	private final HttpServer server;
	private final File dataDir;
	/** "Now" for every relative date, fixed at start so that dates stay put while it runs. */
	private final long startTime = System.currentTimeMillis() / 1000 * 1000;

	private ClubServer(int port, File dataDir) throws IOException
	{
		this.dataDir = dataDir;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		server.start();
	}

	/**
	 * Starts serving on 127.0.0.1; port 0 picks a free port. The data directory is the system
	 * property club.data.dir, by default stubs/data under the working directory.
	 */
	public static ClubServer start(int port) throws IOException
	{
		File dataDir = new File(System.getProperty("club.data.dir", "stubs/data"));
		if (!new File(dataDir, "matches.xml").isFile())
		{
			throw new IOException("No club data in " + dataDir.getAbsolutePath());
		}
		return new ClubServer(port, dataDir);
	}

	public int getPort()
	{
		return server.getAddress().getPort();
	}

	/** For example http://127.0.0.1:8080/, ending with a slash like ApiManager's base address. */
	public String getBaseUrl()
	{
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public void stop()
	{
		server.stop(0);
	}

	/** Usage: ClubServer [port], 8080 by default. Serves until the process is killed. */
	public static void main(String[] args) throws IOException
	{
		ClubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Club server at " + s.getBaseUrl() + " with data from " + s.dataDir.getAbsolutePath());
	}

	private void handle(HttpExchange ex) throws IOException
	{
		try
		{
			String path = ex.getRequestURI().getPath();
			if (path.matches("/img/[\\w-]+\\.png"))
			{
				File f = new File(dataDir, path.substring(1));
				send(ex, f.isFile() ? 200 : 404, "image/png", f.isFile() ? Files.readAllBytes(f.toPath()) : new byte[0]);
				return;
			}
			// A request is told by its last path segment, with or without a trailing slash.
			String[] parts = path.split("/");
			Document out = answer(parts.length > 0 ? parts[parts.length - 1] : "", params(ex));
			if (out == null)
			{
				send(ex, 404, "text/plain; charset=utf-8", ("Unknown request " + path).getBytes(StandardCharsets.UTF_8));
				return;
			}
			StringWriter w = new StringWriter();
			Transformer t = TransformerFactory.newInstance().newTransformer();
			t.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
			t.setOutputProperty(OutputKeys.INDENT, "yes");
			t.transform(new DOMSource(out), new StreamResult(w));
			send(ex, 200, "text/xml; charset=utf-8", w.toString().getBytes(StandardCharsets.UTF_8));
		}
		catch (Exception e)
		{
			e.printStackTrace();
			send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
		}
		finally
		{
			ex.close();
		}
	}

	/** The answer to a request, or null for an unknown one. An unknown id gives an empty <response/>. */
	private Document answer(String name, Map<String, String> p) throws Exception
	{
		String id = p.get("id");
		return switch (name)
		{
			case "get_standing_table" -> load("standings.xml");
			case "get_current_team_members" -> load("team.xml");
			case "get_matches" -> load("matches.xml");
			case "get_player_profile" -> response(children(byId(load("profiles.xml"), "player", id), null));
			case "get_trainer_profile" -> response(children(byId(load("profiles.xml"), "trainer", id), null));
			case "get_match_teams" -> response(children(first(byId(load("match_details.xml"), "match", id), "teams"), null));
			case "get_match_schedule" -> response(children(first(byId(load("match_details.xml"), "match", id), "schedule"), null));
			case "get_match_text_version" -> response(events(id, null));
			case "get_info_match" -> matchUpdate(p.get("match_id"), p.get("event_id"));
			case "get_news" -> news(p.get("start_date"));
			case "get_media_categories" -> mediaCategories(p.get("limit"));
			case "get_media_in_category" -> gallery(id);
			default -> null;
		};
	}

	/** The match as get_matches gives it, then its events newer than eventId. */
	private Document matchUpdate(String matchId, String eventId) throws Exception
	{
		List<Element> out = new ArrayList<Element>();
		for (Element m : all(load("matches.xml"), "match"))
		{
			if (matchId != null && matchId.trim().equals(text(m, "id")))
			{
				out.add(m);
				out.addAll(events(matchId, eventId));
			}
		}
		return response(out);
	}

	/** An <events> element with the match's events whose id is above after, newest first. */
	private List<Element> events(String matchId, String after) throws Exception
	{
		Element all = first(byId(load("match_details.xml"), "match", matchId), "events");
		List<Element> out = new ArrayList<Element>();
		if (all != null)
		{
			Element kept = all.getOwnerDocument().createElement("events");
			List<Element> list = children(all, "event");
			list.sort(Comparator.comparingInt((Element e) -> number(text(e, "id"))).reversed());
			for (Element e : list)
			{
				if (number(text(e, "id")) > number(after))
				{
					kept.appendChild(e);
				}
			}
			out.add(kept);
		}
		return out;
	}

	/** All categories, and the items published after startDate (all without it), newest first. */
	private Document news(String startDate) throws Exception
	{
		Document doc = load("news.xml");
		// A "+" sent unencoded in the zone arrives as a space.
		Date after = startDate == null ? null : parseDate(startDate.trim().replaceAll("\\s+(\\d{4})$", " +$1"));
		List<Element> items = all(doc, "item");
		items.sort(Comparator.comparing((Element e) -> parseDate(text(e, "date_published"))).reversed());
		for (Element item : items)
		{
			Node parent = item.getParentNode();
			parent.removeChild(item);
			if (after == null || parseDate(text(item, "date_published")).after(after))
			{
				parent.appendChild(item);
			}
		}
		return doc;
	}

	/** The first limit categories (all without it), each without its items but with their count. */
	private Document mediaCategories(String limit) throws Exception
	{
		Document doc = load("media.xml");
		int n = 0;
		for (Element c : all(doc, "category"))
		{
			if (limit != null && ++n > number(limit))
			{
				c.getParentNode().removeChild(c);
				continue;
			}
			List<Element> items = mediaItems(c);
			items.forEach(c::removeChild);
			c.appendChild(doc.createElement("items")).setTextContent(Integer.toString(items.size()));
		}
		return doc;
	}

	/** The category's photos or videos, each told its gallery's id and title. */
	private Document gallery(String id) throws Exception
	{
		List<Element> out = new ArrayList<Element>();
		for (Element c : all(load("media.xml"), "category"))
		{
			if (id != null && id.trim().equals(text(c, "id")))
			{
				for (Element item : mediaItems(c))
				{
					item.appendChild(c.getOwnerDocument().createElement("parent_gal_id")).setTextContent(text(c, "id"));
					item.appendChild(c.getOwnerDocument().createElement("parent_gal_title")).setTextContent(text(c, "title"));
					out.add(item);
				}
			}
		}
		return response(out);
	}

	private static List<Element> mediaItems(Element category)
	{
		List<Element> out = children(category, "photo");
		out.addAll(children(category, "video"));
		return out;
	}

	/** Reads a data file, fills in defines, {BASE} and dates, and parses it. */
	private Document load(String file) throws Exception
	{
		String s = new String(Files.readAllBytes(new File(dataDir, file).toPath()), StandardCharsets.UTF_8);
		Map<String, String> defines = new HashMap<String, String>();
		Matcher d = DEFINE.matcher(s);
		while (d.find())
		{
			defines.put(d.group(1), d.group(2));
		}
		s = USE.matcher(DEFINE.matcher(s).replaceAll("")).replaceAll(m ->
		{
			if (!defines.containsKey(m.group(1)))
			{
				throw new IllegalArgumentException("No define " + m.group(1) + " in " + file);
			}
			return Matcher.quoteReplacement(defines.get(m.group(1)));
		});
		s = s.replace("{BASE}", getBaseUrl());
		s = DATE.matcher(s).replaceAll(m -> date(m.group(1), m.group(2))).replaceAll(">\\s+<", "><");
		DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
		f.setIgnoringComments(true);
		return f.newDocumentBuilder().parse(new InputSource(new StringReader(s)));
	}

	private String date(String spec, String pattern)
	{
		Matcher m = SPEC.matcher(spec);
		if (!m.matches())
		{
			throw new IllegalArgumentException("Bad date in data: " + spec);
		}
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(startTime);
		Matcher o = OFFSET.matcher(m.group(1));
		while (o.find())
		{
			String unit = o.group(2);
			c.add(unit.equals("d") ? Calendar.DAY_OF_MONTH : unit.equals("h") ? Calendar.HOUR_OF_DAY : Calendar.MINUTE, Integer.parseInt(o.group(1)));
		}
		if (m.group(2) != null)
		{
			c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(m.group(2)));
			c.set(Calendar.MINUTE, Integer.parseInt(m.group(3)));
			c.set(Calendar.SECOND, 0);
		}
		return new SimpleDateFormat(pattern == null ? DATE_FORMAT : pattern, RU).format(c.getTime());
	}

	/** A date in DATE_FORMAT, or null when it does not parse. */
	private static Date parseDate(String s)
	{
		try
		{
			return new SimpleDateFormat(DATE_FORMAT, RU).parse(s);
		}
		catch (Exception e)
		{
			return null;
		}
	}

	private static int number(String s)
	{
		try
		{
			return Integer.parseInt(s.trim());
		}
		catch (Exception e)
		{
			return 0;
		}
	}

	/** A new document <response> holding copies of the given elements. */
	private static Document response(List<Element> items) throws Exception
	{
		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
		Element root = (Element) doc.appendChild(doc.createElement("response"));
		for (Element e : items)
		{
			root.appendChild(doc.importNode(e, true));
		}
		return doc;
	}

	/** The child of the root named tag whose id attribute is id, or null. */
	private static Element byId(Document doc, String tag, String id)
	{
		for (Element e : children(doc.getDocumentElement(), tag))
		{
			if (id != null && id.trim().equals(e.getAttribute("id")))
			{
				return e;
			}
		}
		return null;
	}

	/** Child elements named tag (all of them for null); none for a null parent. */
	private static List<Element> children(Element parent, String tag)
	{
		List<Element> out = new ArrayList<Element>();
		for (Node n = parent == null ? null : parent.getFirstChild(); n != null; n = n.getNextSibling())
		{
			if (n instanceof Element && (tag == null || ((Element) n).getTagName().equals(tag)))
			{
				out.add((Element) n);
			}
		}
		return out;
	}

	private static Element first(Element parent, String tag)
	{
		List<Element> c = children(parent, tag);
		return c.isEmpty() ? null : c.get(0);
	}

	private static String text(Element parent, String tag)
	{
		Element e = first(parent, tag);
		return e == null ? null : e.getTextContent().trim();
	}

	private static List<Element> all(Document doc, String tag)
	{
		List<Element> out = new ArrayList<Element>();
		NodeList list = doc.getElementsByTagName(tag);
		for (int i = 0; i < list.getLength(); i++)
		{
			out.add((Element) list.item(i));
		}
		return out;
	}

	/** Query and form body parameters, decoded as UTF-8. */
	private static Map<String, String> params(HttpExchange ex) throws IOException
	{
		String query = ex.getRequestURI().getRawQuery();
		String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		Map<String, String> out = new HashMap<String, String>();
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&"))
		{
			int eq = pair.indexOf('=');
			if (eq > 0)
			{
				out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
			}
		}
		return out;
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException
	{
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream os = ex.getResponseBody())
		{
			os.write(body);
		}
	}
}
