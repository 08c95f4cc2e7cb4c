// Stands in for the campus server (university list, login, lists, saves, deletes, pages, resource
// and DB downloads), the waiting-room server (/ts.wseq) and the crash-report receiver, as
// /work/shared/PROTOCOL.md specifies them. Listens on 127.0.0.1:80; data from stubs/campus-data.txt.
package stub;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.MessageDigest;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;
import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Test API: start()/stop() (each start reloads the data: call the setters after start()), setPeriod,
 * setUser, setList, setUniv, setCatalog, setRoom, setResourceConfig, fail/clearFailures; read crashReports,
 * basket, registrations, requests, room, loginTemp. Users: student1/pass1234, student2/pass5678.
 */
public class CampusServer {
	public static final String CODE = "SWITTESTUNIV001";
	public static final int PORT = 80;
	static final String DEAD = "Please log in again";
	static final String LOGO = "iVBORw0KGgoAAAANSUhEUgAAADAAAAAYCAIAAAAzn+mLAAAAKklEQVR42u3OAQkAAAgDsHcynPVfQ3CwAEtmbxESEhISEhISEhISEvoVKsKq/R99KxMEAAAAAElFTkSuQmCC";
	static final String[] ENTRY = { "univCode", "univNm", "univNm_en", "filler", "serviceProtocol", "serviceURL",
			"servicePort", "contextRoot", "contextRootStatic", "logo", "univColor", "openYN", "openMsg", "engYN", "fastYN",
			"appImage", "nfYN", "nfURL", "nfCnt", "nfPage", "nfSid", "nfAid" };

	/** One data record; missing fields read as "". */
	static final class Rec extends LinkedHashMap<String, String> {
		String v(String k) { String s = get(k); return s == null ? "" : s; }
	}

	static final class Session {
		Rec user; String filler, lang, ticket; boolean passed;
	}

	static final class Ticket {
		String room; boolean active; long touched = System.currentTimeMillis();
	}

	static final class Req {
		String method, target, path, raw = "";
		Map<String, String> q = new HashMap<>();
		byte[] body = new byte[0];
		/** Value of a query parameter; absent, empty and "null" all give "". */
		String get(String k) { String s = q.get(k); return s == null || s.equals("null") ? "" : pct(s, false); }
	}

	static final class Reply {
		int status; String type; byte[] body;
		Reply(int status, String type, byte[] body) { this.status = status; this.type = type; this.body = body; }
	}

	private final String dataFile;
	private final String assetsDir;
	private ServerSocket socket;
	private Thread acceptor;
	Rec list, univ;
	final Map<String, Rec> periods = new LinkedHashMap<>();
	final List<Rec> notices = new ArrayList<>(), depts = new ArrayList<>(), profs = new ArrayList<>(),
			sbjts = new ArrayList<>(), lects = new ArrayList<>(), users = new ArrayList<>(), rooms = new ArrayList<>();
	final Map<String, Session> sessions = new HashMap<>();
	final Map<String, Set<String>> basket = new HashMap<>(), regs = new HashMap<>();
	final Map<String, String> configOverrides = new LinkedHashMap<>();
	final Map<String, Integer> failures = new LinkedHashMap<>();
	final List<Map<String, String>> crashes = new ArrayList<>();
	final List<String> requests = new ArrayList<>();
	final Map<String, Ticket> tickets = new LinkedHashMap<>();
	private byte[] dbZip;
	private String loginTemp;

	public CampusServer() { this("stubs/campus-data.txt", "src/main/assets"); }

	/** Paths are relative to the working directory (the project root). */
	public CampusServer(String dataFile, String assetsDir) { this.dataFile = dataFile; this.assetsDir = assetsDir; }

	// ---------------------------------------------------------------- lifecycle and test API

	/** Loads fresh data and state, then listens on 127.0.0.1:80. */
	public synchronized void start() throws IOException {
		stop();
		load();
		socket = new ServerSocket();
		socket.setReuseAddress(true);
		socket.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), PORT));
		final ServerSocket ss = socket;
		acceptor = new Thread(() -> {
			while (!ss.isClosed()) {
				try {
					Socket s = ss.accept();
					Thread t = new Thread(() -> serve(s), "campus-conn");
					t.setDaemon(true);
					t.start();
				} catch (IOException e) { /* closed */ }
			}
		}, "campus-accept");
		acceptor.setDaemon(true);
		acceptor.start();
	}

	public void stop() {
		ServerSocket ss; Thread t;
		synchronized (this) { ss = socket; t = acceptor; socket = null; acceptor = null; }
		if (ss == null) return;
		try { ss.close(); } catch (IOException e) { }
		try { t.join(5000); } catch (InterruptedException e) { Thread.currentThread().interrupt(); }
	}

	/** menu: core, basket, sugang or spare; state: open, notice or closed; message may be "" (a default is used). */
	public synchronized void setPeriod(String menu, String state, String message) {
		Rec p = periods.computeIfAbsent(menu, k -> new Rec());
		p.put("state", state);
		p.put("message", message == null ? "" : message);
	}

	/** Sets a user field, e.g. macro=Y, blocked=Y, loginNotice=&lt;text&gt; (shown once with 201), pwd, taken (comma list). */
	public synchronized void setUser(String id, String field, String value) { user(id).put(field, value); }

	/** Sets a &lt;univList&gt; attribute, e.g. ReleaseVersion, ReleaseAppUpdate, ReleaseUnivSelectYN. */
	public synchronized void setList(String attr, String value) { list.put(attr, value); }

	/** Sets a university field, e.g. appImage, engYN, openYN, openMsg, logo (e.g. "logo.png"), maxCredits. */
	public synchronized void setUniv(String attr, String value) { univ.put(attr, value); }

	/** Sets a field of a catalogue record, e.g. ("dept", "D03", "skip", "Y"); kind dept, prof or sbjt. The DB zip is rebuilt. */
	public synchronized void setCatalog(String kind, String code, String field, String value) {
		find(kind.equals("dept") ? depts : kind.equals("prof") ? profs : sbjts, "code", code).put(field, value);
		dbZip = null;
	}

	/** Waiting room of (sid, aid): capacity of active tickets, blocked (5101 answers 302 with message). */
	public synchronized void setRoom(String sid, String aid, int capacity, boolean blocked, String message) {
		Rec r = new Rec();
		r.put("sid", sid); r.put("aid", aid); r.put("capacity", "" + capacity);
		r.put("blocked", blocked ? "Y" : "N"); r.put("message", message == null ? "" : message);
		rooms.add(0, r);
	}

	/** {active, waiting} tickets of (sid, aid). */
	public synchronized int[] room(String sid, String aid) {
		purge();
		int a = 0, w = 0;
		for (Ticket t : tickets.values()) if (t.room.equals(sid + "|" + aid)) { if (t.active) a++; else w++; }
		return new int[] { a, w };
	}

	/** Overrides (or adds) a &lt;config id=..&gt; value in the served resource zip (ko and en). */
	public synchronized void setResourceConfig(String id, String value) { configOverrides.put(id, value); }

	/** Requests whose target (path and query, decoded) contains fragment get HTTP status; status 0 drops the connection unanswered. */
	public synchronized void fail(String fragment, int status) { failures.put(fragment, status); }

	public synchronized void clearFailures() { failures.clear(); }

	public synchronized List<Map<String, String>> crashReports() { return new ArrayList<>(crashes); }

	/** Basket entries of a user (login id) as "CODE:BAN", in order of adding. */
	public synchronized List<String> basket(String id) { return new ArrayList<>(mine(basket, user(id))); }

	public synchronized List<String> registrations(String id) { return new ArrayList<>(mine(regs, user(id))); }

	public synchronized void addBasket(String id, String code, String ban) { mine(basket, user(id)).add(code + ":" + ban); }

	public synchronized void addRegistration(String id, String code, String ban) { mine(regs, user(id)).add(code + ":" + ban); }

	/** Every request line seen since start, as "METHOD target". */
	public synchronized List<String> requests() { return new ArrayList<>(requests); }

	/** The decrypted `temp` of the last login ("ms@fingerprint"), or null. */
	public synchronized String loginTemp() { return loginTemp; }

	/** AES/ECB/PKCS5 with key CODE + "_", hex, as the app's CryptoUtil.encryptWithSalt. */
	public static String encrypt(String plain) { return crypt(Cipher.ENCRYPT_MODE, plain.trim()); }

	public static String decrypt(String hex) { return crypt(Cipher.DECRYPT_MODE, hex); }

	static String crypt(int mode, String s) {
		try {
			Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
			c.init(mode, new SecretKeySpec((CODE + "_").getBytes(StandardCharsets.UTF_8), "AES"));
			if (mode == Cipher.ENCRYPT_MODE) {
				StringBuilder b = new StringBuilder();
				for (byte x : c.doFinal(s.getBytes(StandardCharsets.UTF_8))) b.append(String.format("%02x", x & 0xff));
				return b.toString();
			}
			byte[] in = new byte[s.length() / 2];
			for (int i = 0; i < in.length; i++) in[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
			return new String(c.doFinal(in), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalArgumentException(e);
		}
	}

	// ---------------------------------------------------------------- data

	private void load() throws IOException {
		list = null; univ = null;
		for (Collection<?> c : Arrays.asList(notices, depts, profs, sbjts, lects, users, rooms, crashes, requests)) c.clear();
		for (Map<?, ?> m : Arrays.asList(periods, sessions, basket, regs, configOverrides, failures, tickets)) m.clear();
		dbZip = null; loginTemp = null;
		for (String line : Files.readAllLines(Paths.get(dataFile), StandardCharsets.UTF_8)) {
			line = line.trim();
			if (line.isEmpty() || line.startsWith("#")) continue;
			int sp = line.indexOf(' ');
			Rec r = new Rec();
			for (String part : line.substring(sp + 1).split(" \\| ")) {
				int e = part.indexOf('=');
				r.put(part.substring(0, e).trim(), part.substring(e + 1).trim());
			}
			switch (line.substring(0, sp)) {
				case "list": list = r; break;
				case "univ": univ = r; break;
				case "period": periods.put(r.v("menu"), r); break;
				case "notice": notices.add(r); break;
				case "dept": depts.add(r); break;
				case "prof": profs.add(r); break;
				case "sbjt": sbjts.add(r); break;
				case "lect": lects.add(r); break;
				case "user": users.add(r); break;
				case "room": rooms.add(r); break;
				default: throw new IOException("unknown data line: " + line);
			}
		}
	}

	Rec user(String id) {
		for (Rec u : users) if (u.v("id").equals(id)) return u;
		throw new IllegalArgumentException("no user " + id);
	}

	static Rec find(List<Rec> l, String k, String v) {
		for (Rec r : l) if (r.v(k).equals(v)) return r;
		return null;
	}

	Rec sbjt(Rec l) { return find(sbjts, "code", l.v("sbjt")); }

	Rec lect(String key) {
		for (Rec l : lects) if (key(l).equals(key)) return l;
		return null;
	}

	static String key(Rec l) { return l.v("sbjt") + ":" + l.v("ban"); }

	Set<String> mine(Map<String, Set<String>> m, Rec u) { return m.computeIfAbsent(u.v("id"), k -> new LinkedHashSet<>()); }

	List<Rec> lectsOf(Collection<String> keys) { return keys.stream().map(this::lect).filter(Objects::nonNull).collect(Collectors.toList()); }

	int enrolled(Rec l) { int n = 0; for (Set<String> s : regs.values()) if (s.contains(key(l))) n++; return n; }

	boolean full(Rec l) { return enrolled(l) >= Integer.parseInt(l.v("capacity")); }

	/** The section named by lectCd and bunban; without bunban the one in the basket, else the first. */
	Rec pick(String code, String ban, Set<String> pref) {
		Rec first = null;
		for (Rec l : lects) {
			if (!l.v("sbjt").equals(code) || !(ban.isEmpty() || ban.equals(l.v("ban")))) continue;
			if (!ban.isEmpty() || pref.contains(key(l))) return l;
			if (first == null) first = l;
		}
		return first;
	}

	static boolean like(String value, String pattern) {
		StringBuilder re = new StringBuilder();
		for (char c : pattern.toCharArray())
			re.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
		return Pattern.compile(re.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL).matcher(value).matches();
	}

	String periodState(String menu) { Rec p = periods.get(menu); return p == null ? "open" : p.v("state"); }

	String periodMessage(String menu) {
		Rec p = periods.get(menu);
		String m = p == null ? "" : p.v("message");
		if (!m.isEmpty()) return m;
		return periodState(menu).equals("notice") ? "The " + menu + " period is open." : "The " + menu + " period is closed.";
	}

	static String token() { return Long.toString(new Random().nextLong() & Long.MAX_VALUE, 36) + Long.toString(System.nanoTime() & 0xffffff, 36); }

	// ---------------------------------------------------------------- HTTP

	void serve(Socket s) {
		try (Socket sock = s) {
			sock.setSoTimeout(30000);
			InputStream in = new BufferedInputStream(sock.getInputStream());
			ByteArrayOutputStream head = new ByteArrayOutputStream();
			int c, n = 0;
			while ((c = in.read()) >= 0) {
				head.write(c);
				if (c == '\n') { if (++n == 2) break; } else if (c != '\r') n = 0;
			}
			String[] lines = head.toString(StandardCharsets.UTF_8).split("\r?\n");
			String rl = lines[0];
			int a = rl.indexOf(' '), b = rl.lastIndexOf(' ');
			if (a < 0 || b <= a) return;
			Req r = new Req();
			r.method = rl.substring(0, a);
			r.target = rl.substring(a + 1, b);
			Map<String, String> h = new HashMap<>();
			for (int i = 1; i < lines.length; i++) {
				int k = lines[i].indexOf(':');
				if (k > 0) h.put(lines[i].substring(0, k).trim().toLowerCase(Locale.ROOT), lines[i].substring(k + 1).trim());
			}
			r.body = readBody(in, h);
			String t = r.target.replaceFirst("^https?://[^/]*", "");
			int qm = t.indexOf('?');
			r.path = pct(qm < 0 ? t : t.substring(0, qm), false);
			if (qm >= 0) {
				r.raw = t.substring(qm + 1);
				for (String p : r.raw.split("&")) {
					int e = p.indexOf('=');
					if (e > 0) r.q.put(p.substring(0, e), p.substring(e + 1));
					else if (!p.isEmpty()) r.q.put(p, "");
				}
			}
			Reply rep;
			synchronized (this) { rep = handle(r); }
			if (rep == null) return;
			OutputStream out = sock.getOutputStream();
			String reason = rep.status == 200 ? "OK" : rep.status == 404 ? "Not Found" : rep.status == 500 ? "Internal Server Error" : "Status";
			out.write(("HTTP/1.1 " + rep.status + " " + reason + "\r\nContent-Type: " + rep.type + "\r\nContent-Length: "
					+ rep.body.length + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
			out.write(rep.body);
			out.flush();
		} catch (Exception e) {
			// the client gets a closed connection
		}
	}

	static byte[] readBody(InputStream in, Map<String, String> h) throws IOException {
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		if ("chunked".equalsIgnoreCase(h.get("transfer-encoding"))) {
			while (true) {
				StringBuilder l = new StringBuilder();
				int c;
				while ((c = in.read()) >= 0 && c != '\n') if (c != '\r') l.append((char) c);
				int n = Integer.parseInt(l.toString().split(";")[0].trim(), 16);
				if (n == 0) break;
				b.write(in.readNBytes(n));
				in.read(); in.read();
			}
		} else if (h.containsKey("content-length")) {
			b.write(in.readNBytes(Integer.parseInt(h.get("content-length"))));
		}
		return b.toByteArray();
	}

	/** Decodes valid %XX sequences (as UTF-8 bytes) and keeps a bare %; '+' is a space only when plus. */
	static String pct(String s, boolean plus) {
		byte[] b = s.getBytes(StandardCharsets.UTF_8);
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		for (int i = 0; i < b.length; i++) {
			if (b[i] == '%' && i + 2 < b.length && hex(b[i + 1]) >= 0 && hex(b[i + 2]) >= 0) {
				o.write(hex(b[i + 1]) * 16 + hex(b[i + 2]));
				i += 2;
			} else o.write(plus && b[i] == '+' ? ' ' : b[i]);
		}
		return o.toString(StandardCharsets.UTF_8);
	}

	static int hex(byte c) { return Character.digit((char) c, 16); }

	static Reply xml(String body) { return new Reply(200, "text/xml; charset=UTF-8", ("<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + body).getBytes(StandardCharsets.UTF_8)); }

	static Reply text(int status, String body) { return new Reply(status, "text/plain; charset=UTF-8", body.getBytes(StandardCharsets.UTF_8)); }

	static Reply ret(int code, String message) { return xml("<return code=\"" + code + "\" message=\"" + esc(message) + "\"/>"); }

	static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;"); }

	static void attr(StringBuilder b, String k, String v) {
		if (v != null && !v.isEmpty()) b.append(' ').append(k).append("=\"").append(esc(v)).append('"');
	}

	// ---------------------------------------------------------------- routing

	Reply handle(Req r) throws Exception {
		requests.add(r.method + " " + r.target);
		String whole = r.path + "?" + pct(r.raw, false);
		for (Map.Entry<String, Integer> f : failures.entrySet())
			if (whole.contains(f.getKey())) return f.getValue() == 0 ? null : text(f.getValue(), "Error " + f.getValue());
		String p = r.path, at = r.get("attribute");
		switch (p) {
			case "/univxml/school/university_5.xml": return xml(univListXml());
			case "/univxml/crash": return crash(r);
			case "/univxml/pwdFind": return at.equals("pwdFind") ? pwdFind(r) : Pages.pwdFindPage(this, r);
			case "/univxml/release": return Pages.html("Update", "<p>Please install the newest version of the app.</p>");
		}
		String base = "/" + univ.v("contextRoot");
		if (!p.startsWith(base + "/")) return text(404, "Not found");
		String rest = p.substring(base.length());
		if (rest.equals("/nf/ts.wseq")) return text(200, wseq(r));
		if (!univ.v("logo").isEmpty() && rest.equals("/" + univ.v("logo")))
			return new Reply(200, "image/png", Base64.getDecoder().decode(LOGO));
		String[] seg = rest.split("/");
		if (seg.length == 4 && (seg[1].equals("res") || seg[1].equals("db"))) return files(seg[1], seg[2], seg[3]);
		String area = rest.substring(1);
		Session s = session(r);
		Rec u = s == null ? null : s.user;
		switch (area + "." + at) {
			case "login.loginCheck": return login(r);
			case "login.logout":
				if (s == null) return ret(999, DEAD);
				sessions.values().remove(s);
				return ret(200, "");
			case "core.sugangCheck": return check(s, "core");
			case "basket.sugangCheck": return check(s, "basket");
			case "sugang.sugangCheck": return check(s, "sugang");
			case "core.spareCheck": return check(s, "spare");
			case "basket.sugangList":
				if (s == null) return lectures(null, null);
				return lectures(lectsOf(mine(basket, u)), l -> {
					String g = r.get("sugangGbn");
					if (g.equals("B")) return row(l, "btn_first", "E", "btn_second", "E");
					if (!g.equals("S")) return row(l);
					String why = mine(regs, u).contains(key(l)) ? "Already registered." : full(l) ? "The section is full." : null;
					return row(l, "btn_first", why == null ? "E" : "D", "msg_first", why, "message", l.v("confirm"));
				});
			case "sugang.sugangList":
				if (s == null) return lectures(null, null);
				return lectures(lectsOf(mine(regs, u)), l -> {
					if (!r.get("sugangGbn").equals("S")) return row(l);
					boolean closed = periodState("sugang").equals("closed");
					return row(l, "btn_first", closed ? "D" : "E", "msg_first", closed ? periodMessage("sugang") : null, "btn_second", "E");
				});
			case "core.tempList":
				if (s == null) return lectures(null, null);
				List<String> temp = new ArrayList<>(mine(basket, u));
				temp.removeAll(mine(regs, u));
				return lectures(lectsOf(temp), l -> row(l));
			case "core.lectureDetail": return detail(r, s);
			case "sugang.sugangSave": return save(r, s, true);
			case "basket.sugangSave": return save(r, s, false);
			case "sugang.sugangDelete": return delete(r, s, true);
			case "basket.sugangDelete": return delete(r, s, false);
			case "sugang.sugangModify": return modify(r, s, true);
			case "basket.sugangModify": return modify(r, s, false);
			case "core.outerDBMSCall": return outer(r, s);
			case "basket.timeMatrix": return timeMatrix(s, false);
			case "sugang.timeMatrix": return timeMatrix(s, true);
		}
		return Pages.page(this, area, at, r, s);
	}

	/** The live session named by the request's param (or plain year..pid values), else null. */
	Session session(Req r) {
		String[] f;
		if (!r.get("param").isEmpty()) {
			try { f = decrypt(r.get("param")).split("@", -1); } catch (Exception e) { return null; }
			if (f.length < 5) return null;
		} else f = new String[] { r.get("year"), r.get("term"), r.get("id"), r.get("key"), r.get("pid") };
		Session s = sessions.get(f[4]);
		return s != null && s.user.v("no").equals(f[2]) ? s : null;
	}

	// ---------------------------------------------------------------- replies

	String univListXml() {
		StringBuilder b = new StringBuilder("<univList");
		list.forEach((k, v) -> b.append(' ').append(k).append("=\"").append(esc(v)).append('"'));
		b.append("><univ");
		for (String k : ENTRY) if (univ.containsKey(k)) b.append(' ').append(k).append("=\"").append(esc(univ.v(k))).append('"');
		return b.append("/></univList>").toString();
	}

	Reply crash(Req r) throws UnsupportedEncodingException {
		Map<String, String> m = new LinkedHashMap<>();
		String form = new String(r.body, StandardCharsets.UTF_8);
		for (String p : (form.isEmpty() ? r.raw : form).split("&")) {
			int e = p.indexOf('=');
			if (e > 0) m.put(URLDecoder.decode(p.substring(0, e), "UTF-8"), URLDecoder.decode(p.substring(e + 1), "UTF-8"));
		}
		crashes.add(m);
		return text(200, "OK");
	}

	Reply pwdFind(Req r) {
		for (Rec u : users)
			if (!r.get("id").isEmpty() && u.v("id").equals(r.get("id")) && u.v("email").equalsIgnoreCase(r.get("email"))
					&& r.get("univ").equals(univ.v("univCode")) && u.v("filler").equals(r.get("filler"))) {
				String pw = token().substring(0, 8);
				u.put("pwd", pw);
				return ret(200, "Your temporary password is " + pw);
			}
		return ret(404, "No user matches this ID and e-mail.");
	}

	Reply login(Req r) {
		Rec u = find(users, "id", pct(r.q.getOrDefault("id", ""), true));
		String pw = null;
		try { pw = decrypt(r.get("pwd")); } catch (Exception e) { }
		try { loginTemp = decrypt(r.get("temp")); } catch (Exception e) { loginTemp = null; }
		if (u == null || !u.v("pwd").equals(pw) || !u.v("filler").equals(r.get("filler"))) return ret(401, "Wrong ID or password.");
		if (u.v("blocked").equals("Y")) return ret(999, "This account is blocked. Please contact the office.");
		if (!univ.v("openYN").equals("Y")) return ret(403, univ.v("openMsg"));
		int code = 200;
		String msg = "";
		if (!u.v("loginNotice").isEmpty()) { code = 201; msg = u.v("loginNotice"); u.put("loginNotice", ""); }
		Session s = new Session();
		s.user = u; s.filler = r.get("filler"); s.lang = r.get("lang");
		String pid = token();
		sessions.put(pid, s);
		StringBuilder b = new StringBuilder("<return code=\"" + code + "\"");
		attr(b, "message", msg.isEmpty() ? "OK" : msg);
		attr(b, "id", u.v("no")); attr(b, "year", univ.v("year")); attr(b, "term", univ.v("term"));
		attr(b, "name", u.v("name")); attr(b, "key", u.v("key")); attr(b, "pid", pid);
		attr(b, "info", u.v("info")); attr(b, "stdInfo", u.v("stdInfo")); attr(b, "nid", "&nid=" + u.v("no"));
		for (String k : new String[] { "tryCnt", "sbjt_type", "hakgwa_type", "prof_type", "stud_hakgwa", "stud_prof", "main_type", "main_hybrid_type" })
			attr(b, k, u.v(k));
		attr(b, "app_image_info", "/res/" + pid + "/resource_info.xml"); attr(b, "app_image_url", "/res/" + pid + "/resource.zip");
		attr(b, "sqlite_info", "/db/" + pid + "/sqlite_info.xml"); attr(b, "sqlite_url", "/db/" + pid + "/sqlite.zip");
		attr(b, "menu_type", "0"); attr(b, "basketYN", "Y");
		return xml(b.append("/>").toString());
	}

	Reply check(Session s, String menu) {
		if (s == null) return ret(999, DEAD);
		switch (periodState(menu)) {
			case "open": return ret(200, "");
			case "notice": return ret(201, periodMessage(menu));
			default: return ret(403, periodMessage(menu));
		}
	}

	Reply files(String kind, String pid, String file) throws Exception {
		boolean live = sessions.containsKey(pid);
		if (kind.equals("res")) {
			Map<String, byte[]> res = resources();
			if (file.equals("resource_info.xml")) return ret(200, digest(res));
			if (file.equals("resource.zip")) return live ? new Reply(200, "application/zip", zip(res)) : text(404, "Not found");
		} else {
			if (file.equals("sqlite_info.xml")) return live ? ret(200, digest(catalog())) : ret(509, DEAD);
			if (file.equals("sqlite.zip")) return live ? new Reply(200, "application/zip", dbZip()) : text(404, "Not found");
		}
		return text(404, "Not found");
	}

	/** config.xml (with overrides), messages.xml, images.xml and image/* from the app's assets. */
	Map<String, byte[]> resources() throws IOException {
		Map<String, byte[]> m = new TreeMap<>();
		Path dir = Paths.get(assetsDir);
		for (String f : new String[] { "config.xml", "messages.xml", "images.xml" })
			if (Files.exists(dir.resolve(f))) m.put(f, Files.readAllBytes(dir.resolve(f)));
		if (Files.isDirectory(dir.resolve("image")))
			try (java.util.stream.Stream<Path> w = Files.walk(dir.resolve("image"))) {
				for (Path f : (Iterable<Path>) w.filter(Files::isRegularFile)::iterator)
					m.put(dir.relativize(f).toString().replace('\\', '/'), Files.readAllBytes(f));
			}
		if (!configOverrides.isEmpty()) {
			String cfg = m.containsKey("config.xml") ? new String(m.get("config.xml"), StandardCharsets.UTF_8) : "<configs>\n</configs>";
			for (Map.Entry<String, String> e : configOverrides.entrySet()) {
				String el = "<config id=\"" + esc(e.getKey()) + "\" ko=\"" + esc(e.getValue()) + "\" en=\"" + esc(e.getValue()) + "\"/>";
				Matcher mt = Pattern.compile("<config\\b[^>]*?\\bid=\"" + Pattern.quote(esc(e.getKey())) + "\"[^>]*?/>").matcher(cfg);
				if (mt.find()) cfg = cfg.substring(0, mt.start()) + el + cfg.substring(mt.end());
				else { int end = cfg.lastIndexOf("</"); cfg = cfg.substring(0, end) + el + "\n" + cfg.substring(end); }
			}
			m.put("config.xml", cfg.getBytes(StandardCharsets.UTF_8));
		}
		return m;
	}

	Map<String, byte[]> catalog() {
		Map<String, byte[]> m = new LinkedHashMap<>();
		m.put("catalog", (depts + "" + profs + sbjts + lects).getBytes(StandardCharsets.UTF_8));
		return m;
	}

	static String digest(Map<String, byte[]> m) throws Exception {
		MessageDigest d = MessageDigest.getInstance("SHA-1");
		for (Map.Entry<String, byte[]> e : m.entrySet()) { d.update(e.getKey().getBytes(StandardCharsets.UTF_8)); d.update(e.getValue()); }
		StringBuilder b = new StringBuilder();
		for (byte x : d.digest()) b.append(String.format("%02x", x & 0xff));
		return b.substring(0, 16);
	}

	static byte[] zip(Map<String, byte[]> m) throws IOException {
		ByteArrayOutputStream o = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(o)) {
			for (Map.Entry<String, byte[]> e : m.entrySet()) {
				ZipEntry ze = new ZipEntry(e.getKey());
				ze.setTime(0);
				z.putNextEntry(ze);
				z.write(e.getValue());
				z.closeEntry();
			}
		}
		return o.toByteArray();
	}

	/** sqlite.db with the PROTOCOL §5.3 schema, zipped; built once per start. */
	byte[] dbZip() throws Exception {
		if (dbZip != null) return dbZip;
		File f = File.createTempFile("campus", ".db");
		f.delete();
		org.sqlite.SQLiteDataSource ds = new org.sqlite.SQLiteDataSource();
		ds.setUrl("jdbc:sqlite:" + f.getAbsolutePath());
		try (Connection c = ds.getConnection()) {
			c.createStatement().executeUpdate("CREATE TABLE hakgwa (code TEXT PRIMARY KEY, code_disp TEXT NOT NULL, name TEXT NOT NULL, "
					+ "fgcolor TEXT, bgcolor TEXT, skip_subject TEXT NOT NULL DEFAULT 'N', hakgwa_type TEXT NOT NULL DEFAULT '')");
			c.createStatement().executeUpdate("CREATE TABLE prof (code TEXT PRIMARY KEY, code_disp TEXT NOT NULL, name TEXT NOT NULL, "
					+ "fgcolor TEXT, bgcolor TEXT, skip_subject TEXT NOT NULL DEFAULT 'N', prof_type TEXT NOT NULL DEFAULT '', hakgwa_code TEXT)");
			c.createStatement().executeUpdate("CREATE TABLE sbjt (code TEXT PRIMARY KEY, code_disp TEXT NOT NULL, name TEXT NOT NULL, "
					+ "fgcolor TEXT, bgcolor TEXT, sbjt_type TEXT NOT NULL DEFAULT '')");
			c.createStatement().executeUpdate("CREATE TABLE lect (sbjt_code TEXT NOT NULL, ban TEXT NOT NULL, prof_code TEXT, hakgwa_code TEXT, "
					+ "PRIMARY KEY (sbjt_code, ban))");
			insert(c, "INSERT INTO hakgwa VALUES (?,?,?,?,?,?,?)", depts, "code", "disp", "name", "fg", "bg", "skip", "type");
			insert(c, "INSERT INTO prof VALUES (?,?,?,?,?,?,?,?)", profs, "code", "disp", "name", "fg", "bg", "skip", "type", "dept");
			insert(c, "INSERT INTO sbjt VALUES (?,?,?,?,?,?)", sbjts, "code", "disp", "name", "fg", "bg", "type");
			insert(c, "INSERT INTO lect VALUES (?,?,?,?)", lects, "sbjt", "ban", "prof", "dept");
		}
		Map<String, byte[]> m = new LinkedHashMap<>();
		m.put("sqlite.db", Files.readAllBytes(f.toPath()));
		f.delete();
		return dbZip = zip(m);
	}

	static void insert(Connection c, String sql, List<Rec> rows, String... cols) throws Exception {
		try (PreparedStatement ps = c.prepareStatement(sql)) {
			for (Rec r : rows) {
				for (int i = 0; i < cols.length; i++) ps.setString(i + 1, r.v(cols[i]).isEmpty() && (cols[i].equals("fg") || cols[i].equals("bg")) ? null : r.v(cols[i]));
				ps.executeUpdate();
			}
		}
	}

	interface RowFn { String row(Rec l); }

	/** &lt;lectures&gt; with one row per section; rows == null gives the dead-session reply. */
	static Reply lectures(List<Rec> rows, RowFn fn) {
		if (rows == null) return xml("<lectures bunban=\"Y\" displayCount=\"0\"><return code=\"999\" message=\"" + DEAD + "\"/></lectures>");
		StringBuilder b = new StringBuilder("<lectures bunban=\"Y\" displayCount=\"" + rows.size() + "\">");
		for (Rec l : rows) b.append(fn.row(l));
		return xml(b.append("</lectures>").toString());
	}

	static final String[] DAYS = { "", "MON", "TUE", "WED", "THU", "FRI", "SAT", "SUN" };

	String times(Rec l) {
		List<String> t = new ArrayList<>();
		for (String sl : l.v("slots").split(",")) { String[] dp = sl.split("-"); t.add(DAYS[Integer.parseInt(dp[0])] + dp[1]); }
		return String.join(",", t);
	}

	String profName(Rec l) { Rec p = find(profs, "code", l.v("prof")); return p == null ? "" : p.v("name"); }

	String contents(Rec l) {
		return profName(l) + "\\n" + times(l) + " " + l.v("room") + "\\nSeats " + enrolled(l) + "/" + l.v("capacity");
	}

	/** A &lt;lecture&gt; row for a section; kv adds attributes (null or "" values are left out). */
	String row(Rec l, String... kv) {
		Rec s = sbjt(l);
		StringBuilder b = new StringBuilder("<lecture");
		attr(b, "lectCd", s.v("code")); attr(b, "lectCd_disp", s.v("disp") + "-" + l.v("ban")); attr(b, "lectName", s.v("name"));
		attr(b, "contents", contents(l)); attr(b, "lectBan", l.v("ban")); attr(b, "fgColor", s.v("fg")); attr(b, "bgColor", s.v("bg"));
		attr(b, "credit", s.v("credit")); attr(b, "unitCnt", "" + l.v("slots").split(",").length);
		attr(b, "lectPlanYN", l.v("plan").isEmpty() ? "N" : "Y");
		for (int i = 0; i < kv.length; i += 2) attr(b, kv[i], kv[i + 1]);
		return b.append("/>").toString();
	}

	/** Sections of lectCd, filtered by profCd and hakgwa when given. */
	List<Rec> sections(Req r) {
		List<Rec> out = new ArrayList<>();
		for (Rec l : lects)
			if (l.v("sbjt").equals(r.get("lectCd")) && (r.get("profCd").isEmpty() || r.get("profCd").equals(l.v("prof")))
					&& (r.get("hakgwa").isEmpty() || r.get("hakgwa").equals(l.v("dept")))) out.add(l);
		return out;
	}

	Reply detail(Req r, Session s) {
		if (s == null) return lectures(null, null);
		String g = r.get("sugangGbn");
		return lectures(sections(r), l -> {
			String why = null;
			if (g.equals("S")) why = mine(regs, s.user).contains(key(l)) ? "Already registered." : full(l) ? "The section is full."
					: periodState("sugang").equals("closed") ? periodMessage("sugang") : null;
			else if (g.equals("B")) why = mine(basket, s.user).contains(key(l)) ? "Already in the basket." : null;
			return row(l, "btn_first", why == null ? "E" : "D", "msg_first", why, "message", l.v("confirm"));
		});
	}

	int credits(Collection<String> keys) {
		int n = 0;
		for (Rec l : lectsOf(keys)) n += Integer.parseInt(sbjt(l).v("credit"));
		return n;
	}

	Reply save(Req r, Session s, boolean sugang) {
		if (s == null) return ret(999, DEAD);
		String menu = sugang ? "sugang" : "basket";
		if (periodState(menu).equals("closed")) return ret(403, periodMessage(menu));
		Rec u = s.user;
		if (sugang && u.v("macro").equals("Y") && !s.passed) {
			if (!r.get("ticket").isEmpty() && r.get("ticket").equals(s.ticket)) s.passed = true;
			else return ret(118, s.ticket = token());
		}
		Set<String> mine = mine(sugang ? regs : basket, u);
		Rec l = pick(r.get("lectCd"), r.get("bunban"), mine(basket, u));
		if (l == null) return ret(404, "No such subject or section.");
		Rec sb = sbjt(l);
		for (Rec o : lectsOf(mine))
			if (o.v("sbjt").equals(l.v("sbjt"))) return ret(409, (sugang ? "Already registered: " : "Already in the basket: ") + sb.v("name"));
		if (Arrays.asList(u.v("taken").split(",")).contains(l.v("sbjt")) && !r.get("retake").equals("Y"))
			return ret(300, "You took " + sb.v("name") + " before. Retake?@&retake=Y");
		if (sugang && full(l)) return ret(410, "The section is full: " + sb.v("name"));
		if (!r.get("force").equals("Y"))
			for (Rec o : lectsOf(mine))
				if (!Collections.disjoint(Arrays.asList(o.v("slots").split(",")), Arrays.asList(l.v("slots").split(","))))
					return ret(301, "Time overlaps " + sbjt(o).v("name") + ". Continue?@&force=Y");
		if (sugang && credits(mine) + Integer.parseInt(sb.v("credit")) > Integer.parseInt(univ.v("maxCredits")))
			return ret(411, "Credits would exceed the maximum of " + univ.v("maxCredits") + ".");
		mine.add(key(l));
		return ret(200, "Registered: " + sb.v("name") + " (" + sb.v("credit") + " credits)");
	}

	/** The user's entry for lectCd (and bunban when given), or null. */
	String entry(Set<String> mine, Req r) {
		for (String k : mine)
			if (k.startsWith(r.get("lectCd") + ":") && (r.get("bunban").isEmpty() || k.endsWith(":" + r.get("bunban")))) return k;
		return null;
	}

	Reply delete(Req r, Session s, boolean sugang) {
		if (s == null) return ret(999, DEAD);
		String menu = sugang ? "sugang" : "basket";
		if (periodState(menu).equals("closed")) return ret(403, periodMessage(menu));
		Set<String> mine = mine(sugang ? regs : basket, s.user);
		String k = entry(mine, r);
		if (k == null) return ret(100, "This entry no longer exists. The list will be reloaded.");
		mine.remove(k);
		return ret(200, "Deleted: " + sbjt(lect(k)).v("name"));
	}

	Reply modify(Req r, Session s, boolean sugang) {
		if (s == null) return ret(999, DEAD);
		String menu = sugang ? "sugang" : "basket";
		if (periodState(menu).equals("closed")) return ret(403, periodMessage(menu));
		Set<String> mine = mine(sugang ? regs : basket, s.user);
		String old = entry(mine, r);
		Rec nl = lect(r.get("lectCd") + ":" + r.get("newBan"));
		if (old == null || nl == null) return ret(404, "No such subject or section.");
		if (!old.equals(key(nl))) {
			if (sugang && full(nl)) return ret(410, "The section is full: " + sbjt(nl).v("name"));
			mine.remove(old);
			mine.add(key(nl));
		}
		return ret(200, "Changed: " + sbjt(nl).v("name") + " section " + old.split(":")[1] + " to " + nl.v("ban"));
	}

	Reply outer(Req r, Session s) {
		List<Rec> rows = new ArrayList<>();
		String eq = r.get("equals"), mode = r.get("mode");
		String st = r.get("sbjt_type").isEmpty() ? "%" : r.get("sbjt_type");
		if (s != null) {
			if (mode.equals("1") || mode.equals("2")) {
				String t = r.get(mode.equals("1") ? "hakgwa_type" : "prof_type");
				for (Rec d : mode.equals("1") ? depts : profs) if (like(d.v("type"), t.isEmpty() ? "%" : t) && like(d.v("name"), "%" + eq + "%")) rows.add(d);
			} else {
				for (Rec b : sbjts) {
					if (!like(b.v("type"), st)) continue;
					boolean ok = mode.equals("0") && like(b.v("name"), "%" + eq + "%");
					if (mode.equals("3") || mode.equals("4"))
						for (Rec l : lects)
							if (l.v("sbjt").equals(b.v("code")) && l.v(mode.equals("3") ? "dept" : "prof").equals(eq)) ok = true;
					if (ok) rows.add(b);
				}
			}
			rows.sort(Comparator.comparing(x -> x.v("name")));
		}
		StringBuilder b = new StringBuilder("<lectures bunban=\"Y\" displayCount=\"" + rows.size() + "\">");
		for (Rec x : rows) {
			b.append("<lecture");
			attr(b, "lectCd", x.v("code")); attr(b, "lectCd_disp", x.v("disp")); attr(b, "lectName", x.v("name"));
			attr(b, "fgColor", x.v("fg")); attr(b, "bgColor", x.v("bg")); attr(b, "skip_subject", x.containsKey("skip") ? x.v("skip") : null);
			b.append("/>");
		}
		return xml(b.append("</lectures>").toString());
	}

	static final String[] PALETTE = { "#ffd8a8", "#c0eb75", "#a5d8ff", "#eebefa", "#ffec99", "#96f2d7", "#fcc2d7" };

	Reply timeMatrix(Session s, boolean sugang) {
		StringBuilder b = new StringBuilder("<lectures day=\"" + univ.v("days") + "\" time=\"" + univ.v("times") + "\" timeDisplay=\"" + esc(univ.v("timeLabels")) + "\">");
		if (s == null) return xml(b.append("<return code=\"999\" message=\"" + DEAD + "\"/></lectures>").toString());
		int i = 0;
		for (Rec l : lectsOf(mine(sugang ? regs : basket, s.user))) {
			Rec sb = sbjt(l);
			String color = sb.v("bg").isEmpty() ? PALETTE[i++ % PALETTE.length] : sb.v("bg").startsWith("#") ? sb.v("bg") : "#" + sb.v("bg");
			for (String sl : l.v("slots").split(",")) {
				String[] dp = sl.split("-");
				b.append("<lecture day=\"" + dp[0] + "\" time=\"" + dp[1] + "\" color=\"" + color + "\" contents=\""
						+ esc(sb.v("name") + " (" + l.v("ban") + ") " + l.v("room")) + "\" lectCd=\"" + sb.v("code") + "\"/>");
			}
		}
		return xml(b.append("</lectures>").toString());
	}

	// ---------------------------------------------------------------- waiting room

	void purge() { tickets.values().removeIf(t -> System.currentTimeMillis() - t.touched > 60000); }

	String wseq(Req r) {
		purge();
		String key = r.get("key");
		switch (r.get("opcode")) {
			case "5101": {
				String room = r.get("sid") + "|" + r.get("aid");
				Rec rm = roomRec(r.get("sid"), r.get("aid"));
				if (rm.v("blocked").equals("Y")) return "302:message=" + rm.v("message").replaceAll("[:&=]", " ");
				Ticket t = new Ticket();
				t.room = room;
				tickets.put(key = token(), t);
				return turn(key, t);
			}
			case "5002": {
				Ticket t = tickets.get(key);
				if (t == null) return "500:unknown or expired key";
				t.touched = System.currentTimeMillis();
				return turn(key, t);
			}
			case "5004":
				tickets.remove(key);
				return "200:key=" + key;
		}
		return "500:unknown opcode";
	}

	Rec roomRec(String sid, String aid) {
		for (Rec rm : rooms)
			if ((rm.v("sid").equals("*") || rm.v("sid").equals(sid)) && (rm.v("aid").equals("*") || rm.v("aid").equals(aid))) return rm;
		Rec d = new Rec();
		d.put("capacity", "1000");
		return d;
	}

	/** 200 when the ticket's turn has come (fewer waiting ahead than free places), else 201 with its position. */
	String turn(String key, Ticket t) {
		if (!t.active) {
			String[] sa = t.room.split("\\|", -1);
			int cap = Integer.parseInt(roomRec(sa[0], sa[1]).v("capacity")), active = 0, ahead = 0;
			boolean seen = false;
			for (Ticket o : tickets.values()) {
				if (!o.room.equals(t.room)) continue;
				if (o.active) active++;
				else if (o == t) seen = true;
				else if (!seen) ahead++;
			}
			if (ahead >= cap - active) return "201:key=" + key + "&nwait=" + (ahead + 1) + "&ttl=1";
			t.active = true;
			t.touched = System.currentTimeMillis();
		}
		return "200:key=" + key;
	}
}
