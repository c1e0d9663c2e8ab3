// A local stand-in for the library's search (xmlinterface.do), OPAC (X) and new-book (newbook_xml.cgi) servers,
// for runs and tests here. It listens on 127.0.0.1 as an http proxy (point http.proxyHost/http.proxyPort at it),
// so every URL the app names arrives here whatever its host, and it answers from stubs/libraryserver/library-data.txt.
package libraryserver;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class LibraryServer {
	static final String DATA_FILE = "stubs/libraryserver/library-data.txt";
	static final int RENEW_LIMIT = 2;
	static final int LOAN_DAYS = 30;
	static final DateTimeFormatter DAY = DateTimeFormatter.BASIC_ISO_DATE;
	static final List<String> EXACT = Arrays.asList("class", "year", "subject_facet", "caslc-name", "carrier type", "has-e-version");
	static final String[] TEXT = { "title", "author", "keyword", "abstract", "publisher", "publication-name", "isn", "subject_facet" };

	static class Rec {
		String cls;
		List<String[]> fields = new ArrayList<String[]>();
		List<Item> items = new ArrayList<Item>();
		byte[] cover;
		LocalDate shelved;

		String get(String key) {
			for (String[] f : fields)
				if (f[0].equals(key))
					return f[1];
			return null;
		}

		String opt(String key) {
			String v = get(key);
			return v == null ? "" : v;
		}
	}

	static class Item {
		Rec rec;
		String[] parts;
	}

	static class Loan {
		Rec reader;
		Item item;
		LocalDate loaned, due;
		int renewals;
	}

	static class Hold {
		Rec reader;
		Item item;
		LocalDate requested;
	}

	final ServerSocket socket;
	final List<Rec> recs = new ArrayList<Rec>();
	final Map<String, Item> items = new HashMap<String, Item>();
	final Map<String, Rec> readers = new HashMap<String, Rec>();
	final List<Loan> loans = new ArrayList<Loan>();
	final List<Hold> holds = new ArrayList<Hold>();
	final Map<String, List<Rec>> sets = new HashMap<String, List<Rec>>();
	int lastSet;

	LibraryServer(ServerSocket socket) {
		this.socket = socket;
	}

	/** Starts the server on 127.0.0.1:port (0 = a free port) with the data loaded. */
	public static LibraryServer start(int port) throws IOException {
		LibraryServer server = new LibraryServer(new ServerSocket(port, 50, InetAddress.getLoopbackAddress()));
		server.load();
		Thread accept = new Thread(server::acceptLoop, "LibraryServer");
		accept.setDaemon(true);
		accept.start();
		return server;
	}

	public int getPort() {
		return socket.getLocalPort();
	}

	public void stop() {
		try {
			socket.close();
		} catch (IOException e) {
		}
	}

	public static void main(String[] args) throws Exception {
		LibraryServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8089);
		System.out.println("LibraryServer listening on 127.0.0.1:" + server.getPort());
		Thread.currentThread().join();
	}

	// ---- data ----

	void load() throws IOException {
		LocalDate today = LocalDate.now();
		List<Rec> blocks = new ArrayList<Rec>();
		for (String line : Files.readAllLines(Paths.get(DATA_FILE), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#"))
				continue;
			if (line.startsWith("[")) {
				Rec r = new Rec();
				r.cls = line.substring(1, line.length() - 1);
				blocks.add(r);
			} else {
				int eq = line.indexOf('=');
				blocks.get(blocks.size() - 1).fields.add(new String[] { line.substring(0, eq).trim(), line.substring(eq + 1).trim() });
			}
		}
		for (Rec r : blocks) {
			if (r.cls.equals("读者")) {
				readers.put(r.get("card"), r);
				continue;
			}
			recs.add(r);
			for (String[] f : r.fields) {
				if (f[0].equals("item")) {
					Item item = new Item();
					item.rec = r;
					item.parts = Arrays.copyOf(f[1].split("\\|", -1), 5);
					r.items.add(item);
					items.put(item.parts[0], item);
				}
			}
			if (r.get("shelved") != null)
				r.shelved = today.minusDays(Integer.parseInt(r.get("shelved")));
			if (r.get("cover") != null)
				r.cover = png(Integer.parseInt(r.get("cover"), 16));
		}
		for (Rec reader : readers.values()) {
			for (String[] f : reader.fields) {
				String[] p = f[1].split("\\|");
				if (f[0].equals("loan")) {
					Loan loan = new Loan();
					loan.reader = reader;
					loan.item = items.get(p[0]);
					loan.loaned = today.minusDays(Integer.parseInt(p[1]));
					loan.due = today.plusDays(Integer.parseInt(p[2]));
					loan.renewals = Integer.parseInt(p[3]);
					loans.add(loan);
				} else if (f[0].equals("hold")) {
					Hold hold = new Hold();
					hold.reader = reader;
					hold.item = items.get(p[0]);
					hold.requested = today.minusDays(Integer.parseInt(p[1]));
					holds.add(hold);
				}
			}
		}
	}

	static byte[] png(int rgb) throws IOException {
		BufferedImage img = new BufferedImage(120, 160, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++)
				img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	static List<String> split(String s) {
		List<String> list = new ArrayList<String>();
		if (s != null)
			for (String v : s.split(";"))
				if (!v.trim().isEmpty())
					list.add(v.trim());
		return list;
	}

	static String digits(String isn) {
		return isn == null ? "" : isn.replaceAll("[^0-9Xx]", "").toUpperCase();
	}

	Rec byKey(String key, String value) {
		for (Rec r : recs)
			if (value != null && value.equals(r.get(key)))
				return r;
		return null;
	}

	Loan loanOf(Item item) {
		for (Loan loan : loans)
			if (loan.item == item)
				return loan;
		return null;
	}

	List<Hold> holdsOf(Item item) {
		List<Hold> list = new ArrayList<Hold>();
		for (Hold hold : holds)
			if (hold.item == item)
				list.add(hold);
		return list;
	}

	// ---- http ----

	void acceptLoop() {
		while (!socket.isClosed()) {
			try {
				final Socket s = socket.accept();
				// A connection can still come in while stop() closes the socket; it is dropped.
				if (socket.isClosed()) {
					s.close();
					break;
				}
				Thread t = new Thread(() -> serve(s));
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
			}
		}
	}

	// A plain socket reader rather than com.sun.net.httpserver: the app sends raw '"' in some
	// URLs (cal="..."), which that server refuses with 400 before any handler runs.
	void serve(Socket s) {
		try (Socket c = s) {
			InputStream in = new BufferedInputStream(c.getInputStream());
			String line = readLine(in);
			if (line == null)
				return;
			// Request headers are read and dropped and the method is never looked at, so a POST
			// body is ignored. Each connection serves one request and is then closed, unlike an
			// HTTP server, which acts on the method and body.
			for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in))
				;
			int a = line.indexOf(' '), b = line.lastIndexOf(' ');
			String target = b > a ? line.substring(a + 1, b) : line.substring(a + 1);
			Object[] reply;
			synchronized (this) {
				reply = handle(target);
			}
			byte[] body = (byte[]) reply[2];
			OutputStream out = c.getOutputStream();
			out.write(("HTTP/1.1 " + reply[0] + "\r\nContent-Type: " + reply[1] + "\r\nContent-Length: " + body.length
					+ "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
			out.write(body);
			out.flush();
		} catch (IOException e) {
		}
	}

	static String readLine(InputStream in) throws IOException {
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int c;
		while ((c = in.read()) != -1 && c != '\n')
			if (c != '\r')
				buf.write(c);
		return c == -1 && buf.size() == 0 ? null : new String(buf.toByteArray(), StandardCharsets.UTF_8);
	}

	static Map<String, String> params(String query) {
		Map<String, String> map = new HashMap<String, String>();
		for (String pair : query.split("&")) {
			int eq = pair.indexOf('=');
			if (pair.isEmpty() || eq == 0)
				continue;
			map.putIfAbsent(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
		}
		return map;
	}

	static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	Object[] handle(String target) throws IOException {
		String path = target, query = "";
		if (path.startsWith("http://") || path.startsWith("https://")) {
			int slash = path.indexOf('/', path.indexOf("//") + 2);
			path = slash < 0 ? "/" : path.substring(slash);
		}
		int qm = path.indexOf('?');
		if (qm >= 0) {
			query = path.substring(qm + 1);
			path = path.substring(0, qm);
		}
		Map<String, String> q = params(query);
		String body = null;
		if (path.endsWith("/xmlinterface.do")) {
			String action = q.getOrDefault("action", "");
			if (action.equals("detail"))
				body = detail(q.get("id"));
			else if (action.equals("expertSearch") || action.equals("ebook_expertsearch")
					|| action.equals("ejournal_expertsearch") || action.equals("database_navigation"))
				body = search(action, q);
		} else if (path.endsWith("/X")) {
			String op = q.getOrDefault("op", "");
			if (op.equals("find"))
				body = find(q);
			else if (op.equals("sort-set"))
				body = sortSet(q);
			else if (op.equals("present"))
				body = present(q);
			else if (op.equals("item-data-nlc"))
				body = itemData(q);
			else if (op.equals("bor-auth"))
				body = borAuth(q);
			else if (op.equals("bor-info"))
				body = borInfo(q);
			else if (op.equals("renew"))
				body = renew(q);
			else if (op.equals("hold-req-nlc"))
				body = hold(q);
		} else if (path.endsWith("/newbook_xml.cgi")) {
			body = newBooks(q);
		} else if (path.endsWith("/index.php") && q.containsKey("isbn")) {
			String isbn = digits(q.get("isbn").replaceFirst("/cover$", ""));
			for (Rec r : recs)
				if (r.cover != null && !isbn.isEmpty() && isbn.equals(digits(r.get("isn"))))
					return new Object[] { "200 OK", "image/png", r.cover };
		}
		if (body == null)
			return new Object[] { "404 Not Found", "text/plain; charset=UTF-8", "not found".getBytes(StandardCharsets.UTF_8) };
		body = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n" + body;
		return new Object[] { "200 OK", "text/xml; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8) };
	}

	static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static void el(StringBuilder sb, String name, Object text) {
		sb.append('<').append(name).append('>').append(esc(text == null ? null : text.toString())).append("</").append(name).append('>');
	}

	static int num(String s, int def) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return def;
		}
	}

	// ---- xmlinterface.do ----

	static List<String> values(Rec r, String field) {
		List<String> v = new ArrayList<String>();
		switch (field) {
		case "title":
		case "abstract":
		case "keyword":
		case "publisher":
		case "year":
			if (r.get(field) != null)
				v.add(r.get(field));
			break;
		case "author":
			v.addAll(split(r.get("author")));
			break;
		case "publication-name":
			if (r.get("journal") != null)
				v.add(r.get("journal"));
			if (r.cls.equals("期刊"))
				v.add(r.opt("title"));
			break;
		case "isn":
			if (r.get("isn") != null) {
				v.add(r.get("isn"));
				v.add(digits(r.get("isn")));
				String d = digits(r.get("isn"));
				if (d.length() == 13 && d.startsWith("978")) { // the same book's ISBN-10
					int sum = 0;
					for (int i = 0; i < 9; i++)
						sum += (10 - i) * (d.charAt(3 + i) - '0');
					v.add(d.substring(3, 12) + "0123456789X".charAt((11 - sum % 11) % 11));
				}
			}
			break;
		case "collect-institute-name":
			if (r.get("institute") != null)
				v.add(r.get("institute"));
			break;
		case "caslc-name":
		case "subject_facet":
			v.addAll(split(r.get("subject")));
			break;
		case "class":
			v.add(r.cls);
			break;
		case "carrier type":
			if (!r.cls.equals("数据库"))
				v.add(r.get("doc") != null ? "纸本" : "电子");
			break;
		case "has-e-version":
			if (r.get("online") != null)
				v.add("电子资源");
			break;
		case "default":
			for (String f : TEXT)
				v.addAll(values(r, f));
			v.add(r.cls);
			break;
		}
		return v;
	}

	static String unquote(String value) {
		value = value.trim();
		if (value.length() > 1 && value.startsWith("\"") && value.endsWith("\""))
			return value.substring(1, value.length() - 1);
		return value;
	}

	static boolean match(Rec r, String field, String value) {
		boolean phrase = value.trim().startsWith("\"");
		value = unquote(value);
		if (value.isEmpty())
			return false;
		List<String> vals = values(r, field);
		if (value.contains("*")) {
			List<String> parts = new ArrayList<String>();
			for (String part : value.split("\\*", -1))
				parts.add(Pattern.quote(part));
			Pattern p = Pattern.compile(String.join(".*", parts), Pattern.CASE_INSENSITIVE | Pattern.UNICODE_CASE | Pattern.DOTALL);
			for (String v : vals) {
				if (p.matcher(v).matches())
					return true;
				for (String word : v.split("[\\s;,:，；：]+"))
					if (p.matcher(word).matches())
						return true;
			}
			return false;
		}
		if (EXACT.contains(field)) {
			for (String v : vals)
				if (v.equalsIgnoreCase(value))
					return true;
			return false;
		}
		String text = String.join(" ", vals).toLowerCase();
		if (phrase)
			return text.contains(value.toLowerCase());
		for (String word : value.toLowerCase().split("\\s+"))
			if (!text.contains(word))
				return false;
		return true;
	}

	/** An expression of field:value terms joined by &&, || and brackets; a term without a field searches all fields. */
	static class Query {
		final List<String> toks = new ArrayList<String>();
		final List<String> words = new ArrayList<String>();
		int p;

		Query(String s) {
			int i = 0;
			while (i < s.length()) {
				char c = s.charAt(i);
				if (Character.isWhitespace(c))
					i++;
				else if (s.startsWith("&&", i) || s.startsWith("||", i)) {
					toks.add(s.substring(i, i + 2));
					i += 2;
				} else if (c == '(' || c == ')') {
					toks.add(String.valueOf(c));
					i++;
				} else {
					int j = i;
					boolean quoted = false;
					while (j < s.length() && (quoted || !(s.startsWith("&&", j) || s.startsWith("||", j) || s.charAt(j) == ')'))) {
						if (s.charAt(j) == '"')
							quoted = !quoted;
						j++;
					}
					toks.add("T" + s.substring(i, j).trim());
					i = j;
				}
			}
		}

		Predicate<Rec> or() {
			Predicate<Rec> a = and();
			while (p < toks.size() && toks.get(p).equals("||")) {
				p++;
				a = a.or(and());
			}
			return a;
		}

		Predicate<Rec> and() {
			Predicate<Rec> a = unary();
			while (p < toks.size() && toks.get(p).equals("&&")) {
				p++;
				a = a.and(unary());
			}
			return a;
		}

		Predicate<Rec> unary() {
			if (p >= toks.size())
				return r -> false;
			String t = toks.get(p++);
			if (t.equals("(")) {
				Predicate<Rec> a = or();
				if (p < toks.size() && toks.get(p).equals(")"))
					p++;
				return a;
			}
			if (!t.startsWith("T"))
				return r -> false;
			t = t.substring(1);
			int colon = t.indexOf(':');
			final String field = colon < 0 ? "default" : t.substring(0, colon).trim().toLowerCase();
			final String value = colon < 0 ? t : t.substring(colon + 1);
			if (!EXACT.contains(field))
				for (String w : unquote(value).replace("*", " ").toLowerCase().split("\\s+"))
					if (!w.isEmpty())
						words.add(w);
			return r -> match(r, field, value);
		}

		int score(Rec r) {
			int score = 0;
			String title = r.opt("title").toLowerCase(), all = String.join(" ", values(r, "default")).toLowerCase();
			for (String w : words)
				score += (title.contains(w) ? 3 : 0) + (all.contains(w) ? 1 : 0);
			return score;
		}
	}

	String search(String action, Map<String, String> q) {
		Predicate<Rec> filter;
		Query query;
		if (action.equals("database_navigation")) {
			query = new Query(q.getOrDefault("nav", ""));
			filter = q.containsKey("nav") ? query.or() : r -> true;
			final String field = q.get("field"), value = q.get("query");
			if (field != null && value != null) {
				query.words.add(value.replace("*", "").toLowerCase());
				filter = filter.and(r -> match(r, field, value));
			}
		} else {
			query = new Query(q.getOrDefault("expression", ""));
			filter = query.or();
		}
		List<Rec> hits = new ArrayList<Rec>();
		for (Rec r : recs) {
			boolean inDomain = action.equals("expertSearch") ? !r.cls.equals("数据库")
					: action.equals("ebook_expertsearch") ? r.cls.equals("图书")
					: action.equals("ejournal_expertsearch") ? r.cls.equals("期刊") : r.cls.equals("数据库");
			if (inDomain && filter.test(r))
				hits.add(r);
		}
		String sortField = q.getOrDefault("sortField", "score");
		Comparator<Rec> byYear = Comparator.comparing((Rec r) -> r.opt("year")).reversed();
		Comparator<Rec> order = sortField.equals("year") ? byYear
				: sortField.equals("flufactor_f") ? Comparator.comparingDouble((Rec r) -> Double.parseDouble(r.get("impact") == null ? "0" : r.get("impact"))).reversed().thenComparing(byYear)
				: Comparator.comparingInt(query::score).reversed().thenComparing(byYear);
		hits.sort(order.thenComparing(r -> r.opt("id")));
		int start = Math.max(0, num(q.get("start"), 0)), size = Math.max(0, num(q.get("size"), 10));
		StringBuilder sb = new StringBuilder("<Result>");
		el(sb, "SearchText", q.containsKey("expression") ? q.get("expression") : q.getOrDefault("query", q.get("nav")));
		el(sb, "SortField", sortField);
		el(sb, "Hits", hits.size());
		el(sb, "Start", start);
		facets(sb, hits);
		sb.append("<RecordList>");
		for (int i = start; i < Math.min(hits.size(), start + size); i++)
			record(sb, hits.get(i), i + 1);
		return sb.append("</RecordList></Result>").toString();
	}

	static void facets(StringBuilder sb, List<Rec> hits) {
		sb.append("<Facet_List>");
		for (String facet : new String[] { "carrier type", "class", "year", "subject_facet" }) {
			final Map<String, Integer> counts = new HashMap<String, Integer>();
			for (Rec r : hits)
				for (String v : new LinkedHashSet<String>(values(r, facet)))
					counts.merge(v, 1, Integer::sum);
			if (counts.isEmpty())
				continue;
			List<String> names = new ArrayList<String>(counts.keySet());
			names.sort(facet.equals("year") ? Comparator.<String>reverseOrder()
					: Comparator.comparing((String n) -> -counts.get(n)).thenComparing(n -> n));
			sb.append("<facet name=\"").append(facet).append("\">");
			for (String name : names) {
				sb.append("<count>");
				el(sb, "name", name);
				el(sb, "value", counts.get(name));
				el(sb, "nav", facet + ":" + (name.matches(".*[\\s()&|].*") ? "\"" + name + "\"" : name));
				sb.append("</count>");
			}
			sb.append("</facet>");
		}
		sb.append("</Facet_List>");
	}

	static void record(StringBuilder sb, Rec r, int no) {
		sb.append("<Record>");
		el(sb, "No", no);
		el(sb, "ID", r.get("id"));
		el(sb, "Type", r.cls);
		el(sb, "Title", r.get("title"));
		sb.append("<AuthorList>");
		for (String author : split(r.get("author")))
			el(sb, "Author", author);
		sb.append("</AuthorList>");
		for (String[] f : new String[][] { { "JournalTitle", "journal" }, { "Volume", "volume" }, { "Issue", "issue" } })
			if (r.get(f[1]) != null)
				el(sb, f[0], r.get(f[1]));
		el(sb, "ISSN", r.get("isn"));
		el(sb, "Year", r.get("year"));
		for (String[] f : new String[][] { { "Publisher", "publisher" }, { "Period", "period" } })
			if (r.get(f[1]) != null)
				el(sb, f[0], r.get(f[1]));
		if (r.get("subject") != null)
			el(sb, "Subject", String.join(";", split(r.get("subject"))));
		if (!r.cls.equals("数据库"))
			el(sb, "detail", "xmlinterface.do?action=detail&id=" + r.get("id"));
		if (r.get("online") != null)
			el(sb, "online_access", r.get("online"));
		if (r.get("doc") != null)
			el(sb, "online_shelf", r.get("base"));
		if (r.cls.endsWith("论文"))
			el(sb, "transmit_access", "http://www.library.example/transmit?id=" + r.get("id"));
		sb.append("</Record>");
	}

	static String detailKey(String cls, String field) {
		switch (field) {
		case "author":
			return cls.equals("图书") ? "责任者" : "作者";
		case "publisher":
			return cls.equals("图书") ? "出版社" : cls.equals("期刊") ? "出版商" : cls.equals("学位论文") ? "学位授予单位" : "出版者";
		case "year":
			return cls.equals("期刊") ? "发行时间" : "出版时间";
		case "isn":
			return cls.equals("图书") ? "ISBN_ISSN" : "ISSN";
		case "journal":
			return cls.equals("会议论文") ? "会议名称" : "发表期刊";
		case "keyword":
			return cls.equals("学位论文") ? "中文关键词" : "关键词";
		case "abstract":
			return cls.equals("学位论文") ? "中文摘要" : cls.equals("会议论文") ? "文摘" : "摘要";
		case "callno":
			return "索书号";
		case "subject":
			return "主题";
		case "clc":
			return "中图分类号";
		case "pages":
			return "载体形态";
		case "period":
			return "出版周期";
		case "online":
			return "URL";
		}
		return field.matches("[\\x00-\\x7f]*") ? null : field;
	}

	String detail(String id) {
		Rec r = byKey("id", id);
		if (r == null)
			return "<Record/>";
		StringBuilder sb = new StringBuilder("<Record>");
		el(sb, "ID", r.get("id"));
		el(sb, "标题", r.get("title"));
		el(sb, "文献类型", r.cls);
		for (String[] f : r.fields) {
			String key = detailKey(r.cls, f[0]);
			if (key != null)
				el(sb, key, f[1]);
		}
		return sb.append("</Record>").toString();
	}

	// ---- OPAC X ----

	static boolean opacMatch(Rec r, String code, String term) {
		if (term.isEmpty())
			return false;
		if (code.equals("isb") || code.equals("iss"))
			return !digits(term).isEmpty() && digits(term).equals(digits(r.get("isn")));
		if (code.equals("cal"))
			return r.opt("callno").replaceAll("[^0-9A-Za-z]", "").toUpperCase().startsWith(term.replaceAll("[^0-9A-Za-z]", "").toUpperCase());
		String text = code.equals("wti") ? r.opt("title")
				: String.join(" ", values(r, "default")) + " " + r.opt("callno");
		text = text.toLowerCase();
		for (String word : term.toLowerCase().split("\\s+"))
			if (!text.contains(word))
				return false;
		return true;
	}

	String find(Map<String, String> q) {
		String request = q.getOrDefault("request", "");
		int eq = request.indexOf('=');
		String code = eq < 0 ? "wrd" : request.substring(0, eq).trim().toLowerCase();
		String term = (eq < 0 ? request : request.substring(eq + 1)).replace("\"", "").trim();
		List<Rec> hits = new ArrayList<Rec>();
		for (Rec r : recs)
			if (q.getOrDefault("base", "CAS01").equalsIgnoreCase(r.get("base")) && opacMatch(r, code, term))
				hits.add(r);
		if (hits.isEmpty())
			return "<find><error>empty set</error><session-id>LOCAL</session-id></find>";
		// In this stub, set numbers are a plain counter from 1, the session-id is always LOCAL,
		// and stored sets are never removed. An X server gives six-digit zero-padded set numbers
		// and a per-session id, and ties its result sets to that session.
		String set = String.valueOf(++lastSet);
		sets.put(set, hits);
		return "<find><set_number>" + set + "</set_number><no_records>" + hits.size() + "</no_records><no_entries>" + hits.size()
				+ "</no_entries><session-id>LOCAL</session-id></find>";
	}

	String sortSet(Map<String, String> q) {
		List<Rec> set = sets.get(q.get("set_number"));
		if (set == null)
			return "<sort-set><error>Invalid set number</error></sort-set>";
		Comparator<Rec> order = null;
		for (int i = 1; q.containsKey("sort_code_" + i); i++) {
			final String key = q.get("sort_code_" + i).equals("01") ? "year" : q.get("sort_code_" + i).equals("03") ? "author" : "title";
			Comparator<Rec> c = Comparator.comparing((Rec r) -> r.opt(key));
			if ("D".equalsIgnoreCase(q.get("sort_order_" + i)))
				c = c.reversed();
			order = order == null ? c : order.thenComparing(c);
		}
		if (order != null)
			set.sort(order);
		return "<sort-set><session-id>LOCAL</session-id></sort-set>";
	}

	String present(Map<String, String> q) {
		List<Rec> set = sets.get(q.get("set_number"));
		String[] range = q.getOrDefault("set_entry", "1").split("-");
		int from = Math.max(1, num(range[0], 1)), to = range.length > 1 ? num(range[1], from) : from;
		StringBuilder sb = new StringBuilder("<present>");
		if (set == null || from > set.size())
			return sb.append("<error>There is no record in the set for the requested entries</error></present>").toString();
		for (int i = from; i <= Math.min(to, set.size()); i++)
			marc(sb, set.get(i - 1), i);
		return sb.append("</present>").toString();
	}

	static void marc(StringBuilder sb, Rec r, int entry) {
		sb.append("<record><record_header><set_entry>").append(entry).append("</set_entry></record_header>");
		el(sb, "doc_number", r.get("doc"));
		sb.append("<metadata><oai_marc>");
		List<String> authors = split(r.get("author"));
		String authorText = authors.isEmpty() ? null : String.join(", ", authors);
		if ("CAS09".equals(r.get("base"))) {
			varfield(sb, "020", "a", r.get("isn"));
			varfield(sb, "100", "a", authors.isEmpty() ? null : authors.get(0));
			varfield(sb, "245", "a", r.get("title"), "c", authorText);
			varfield(sb, "260", "b", r.get("publisher"), "c", r.get("year"));
			varfield(sb, "300", "a", r.get("pages"));
			varfield(sb, "520", "a", r.get("abstract"));
		} else {
			varfield(sb, r.cls.equals("期刊") ? "011" : "010", "a", r.get("isn"));
			varfield(sb, "200", "a", r.get("title"), "f", authorText);
			varfield(sb, "210", "c", r.get("publisher"), "d", r.get("year"));
			varfield(sb, "215", "a", r.get("pages"));
			varfield(sb, "330", "a", r.get("abstract"));
			varfield(sb, "690", "a", r.get("clc"));
		}
		sb.append("</oai_marc></metadata></record>");
	}

	static void varfield(StringBuilder sb, String id, String... labelsAndValues) {
		StringBuilder subfields = new StringBuilder();
		for (int i = 0; i < labelsAndValues.length; i += 2)
			if (labelsAndValues[i + 1] != null)
				subfields.append("<subfield label=\"").append(labelsAndValues[i]).append("\">").append(esc(labelsAndValues[i + 1])).append("</subfield>");
		if (subfields.length() > 0)
			sb.append("<varfield id=\"").append(id).append("\" i1=\" \" i2=\" \">").append(subfields).append("</varfield>");
	}

	String itemData(Map<String, String> q) {
		Rec r = byKey("doc", q.get("doc_number"));
		if (r == null || !r.opt("base").equals(q.getOrDefault("base", "CAS01")))
			return "<item-data-nlc><error>Doc number not found</error></item-data-nlc>";
		StringBuilder sb = new StringBuilder("<item-data-nlc><item-data>");
		String[] call = r.opt("callno").split("/", 2);
		for (int i = 0; i < r.items.size(); i++) {
			Item item = r.items.get(i);
			boolean held = !holdsOf(item).isEmpty();
			sb.append("<item>");
			el(sb, "rec-key", r.get("doc") + String.format("%06d", (i + 1) * 10));
			el(sb, "barcode", item.parts[0]);
			el(sb, "sub-library", item.parts[1]);
			el(sb, "collection", item.parts[2]);
			// item-status, note, library and expected are the same fixed values for every item,
			// whatever the data file holds. An X server reports each item's own values, whereas
			// here only the barcode, sub-library, collection, description, process status, hold
			// and loan fields vary.
			el(sb, "item-status", "01");
			el(sb, "note", "");
			el(sb, "call-no-1", "$$h" + call[0] + (call.length > 1 ? "$$i" + call[1] : ""));
			el(sb, "call-no-2", "");
			el(sb, "description", item.parts[4]);
			el(sb, "library", "CAS50");
			el(sb, "on-hold", held ? "Y" : "N");
			el(sb, "requested", held ? "Y" : "N");
			el(sb, "expected", "");
			el(sb, "item-process-status", item.parts[3]);
			el(sb, "loan-status", loanOf(item) != null ? "A" : "");
			sb.append("</item>");
		}
		return sb.append("</item-data></item-data-nlc>").toString();
	}

	Rec reader(Map<String, String> q) {
		Rec reader = readers.get(q.get("bor-id"));
		return reader != null && reader.get("password").equals(q.get("verification")) ? reader : null;
	}

	String borAuth(Map<String, String> q) {
		Rec rd = reader(q);
		if (rd == null)
			return "<bor-auth><error>Error in Verification</error></bor-auth>";
		StringBuilder sb = new StringBuilder("<bor-auth><z303>");
		el(sb, "z303-id", rd.get("card"));
		el(sb, "z303-name", rd.get("name"));
		el(sb, "z303-home-library", rd.get("home"));
		sb.append("</z303><z304>");
		el(sb, "z304-id", rd.get("card"));
		el(sb, "z304-email-address", rd.get("email"));
		el(sb, "z304-telephone", rd.get("phone"));
		sb.append("</z304><z305>");
		el(sb, "z305-sub-library", rd.get("home"));
		el(sb, "z305-bor-status", rd.get("status"));
		el(sb, "z305-registration-date", rd.get("from"));
		el(sb, "z305-expiry-date", rd.get("to"));
		return sb.append("</z305></bor-auth>").toString();
	}

	String borInfo(Map<String, String> q) {
		Rec rd = reader(q);
		if (rd == null)
			return "<bor-info><error>Error in Verification</error></bor-info>";
		StringBuilder sb = new StringBuilder("<bor-info><z303>");
		el(sb, "z303-id", rd.get("card"));
		el(sb, "z303-user-library", rd.get("home"));
		sb.append("</z303>");
		for (Loan loan : loans) {
			if (loan.reader != rd)
				continue;
			Rec r = loan.item.rec;
			sb.append("<item-l><z36>");
			el(sb, "z36-loan-date", loan.loaned.format(DAY));
			el(sb, "z36-due-date", loan.due.format(DAY));
			el(sb, "z36-sub-library", loan.item.parts[1]);
			el(sb, "z36-no-renewal", loan.renewals);
			sb.append("</z36><z30>");
			el(sb, "z30-barcode", loan.item.parts[0]);
			sb.append("</z30><z13>");
			el(sb, "z13-doc-number", r.get("doc"));
			el(sb, "z13-year", r.get("year"));
			el(sb, "z13-call-no", r.get("callno"));
			el(sb, "z13-author", String.join(", ", split(r.get("author"))));
			el(sb, "z13-title", r.get("title"));
			el(sb, "z13-imprint", r.get("publisher"));
			el(sb, "z13-isbn-issn", r.get("isn"));
			sb.append("</z13></item-l>");
		}
		for (Hold hold : holds) {
			if (hold.reader != rd)
				continue;
			Rec r = hold.item.rec;
			sb.append("<item-h><z37>");
			el(sb, "z37-doc-number", r.get("doc"));
			el(sb, "z37-pickup-location", hold.item.parts[1]);
			el(sb, "z37-request-date", hold.requested.format(DAY));
			el(sb, "z37-end-request-date", hold.requested.plusDays(LOAN_DAYS).format(DAY));
			sb.append("</z37><z13>");
			el(sb, "z13-title", r.get("title"));
			el(sb, "z13-author", String.join(", ", split(r.get("author"))));
			el(sb, "z13-year", r.get("year"));
			sb.append("</z13></item-h>");
		}
		return sb.append("</bor-info>").toString();
	}

	String renew(Map<String, String> q) {
		Loan loan = null;
		for (Loan l : loans)
			if (l.reader.get("card").equals(q.get("bor-id")) && l.item.parts[0].equals(q.get("item_barcode")))
				loan = l;
		String error = loan == null ? "没有找到该册的借阅记录"
				: loan.renewals >= RENEW_LIMIT ? "已超过续借次数"
				: !holdsOf(loan.item).isEmpty() ? "该册已被其他读者预约，不能续借" : null;
		if (error != null)
			return "<renew><reply>error</reply><error-text-1>" + esc(error) + "</error-text-1></renew>";
		loan.due = loan.due.plusDays(LOAN_DAYS);
		loan.renewals++;
		// The due hour is always 2400 in this stub, whatever the loan.
		return "<renew><reply>ok</reply><due-date>" + loan.due.format(DAY) + "</due-date><due-hour>2400</due-hour></renew>";
	}

	String hold(Map<String, String> q) {
		Rec rd = readers.get(q.get("bor_id"));
		Item item = items.get(q.get("item-barcode"));
		Loan loan = item == null ? null : loanOf(item);
		boolean already = false;
		if (item != null)
			for (Hold h : holdsOf(item))
				already |= h.reader == rd;
		String error = rd == null ? "读者证号无效"
				: item == null ? "没有该条码的馆藏"
				: loan == null ? "该册在架，请直接到馆借阅"
				: !rd.get("home").equals(item.parts[1]) ? "只能预约本馆的馆藏"
				: loan.reader == rd ? "该册已由您借阅"
				: already ? "您已预约该册" : null;
		if (error != null)
			return "<hold-req-nlc><reply>error</reply><error-text-1>" + esc(error) + "</error-text-1></hold-req-nlc>";
		Hold hold = new Hold();
		hold.reader = rd;
		hold.item = item;
		hold.requested = LocalDate.now();
		holds.add(hold);
		return "<hold-req-nlc><reply>ok</reply></hold-req-nlc>";
	}

	// ---- newbook_xml.cgi ----

	String newBooks(Map<String, String> q) {
		LocalDate since = LocalDate.now().minusDays(num(q.get("shelf_date_from"), 180));
		List<Rec> books = new ArrayList<Rec>();
		for (Rec r : recs)
			if (r.shelved != null && !r.shelved.isBefore(since))
				books.add(r);
		books.sort(Comparator.comparing((Rec r) -> r.shelved).reversed().thenComparing(r -> r.opt("doc")));
		StringBuilder sb = new StringBuilder("<newbooks>");
		for (int i = 0; i < Math.min(books.size(), num(q.get("max_entry"), 100)); i++) {
			Rec r = books.get(i);
			sb.append("<x12>");
			el(sb, "rn", i + 1);
			el(sb, "x12-bib-library", r.get("base"));
			el(sb, "x12-bib-number", r.get("doc"));
			el(sb, "x12-rec-key", r.get("doc") + "000010");
			el(sb, "x12-title", r.get("title"));
			el(sb, "x12-author", String.join(", ", split(r.get("author"))));
			el(sb, "x12-imprint", r.get("publisher"));
			el(sb, "x12-year", r.get("year"));
			el(sb, "x12-isbn-issn", r.get("isn"));
			el(sb, "x12-clc", r.get("clc"));
			el(sb, "x12-call-no", r.get("callno"));
			el(sb, "x12-shelf-date", r.shelved.format(DAY));
			sb.append("</x12>");
		}
		return sb.append("</newbooks>").toString();
	}
}
