// Stands in for the campus server's web pages (PROTOCOL.md §3.15-3.16): plain HTML whose scripts act
// through the XML endpoints and report to the app through the `swit` bridge. Used by CampusServer.
package stub;

import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.function.Function;
import stub.CampusServer.Rec;
import stub.CampusServer.Reply;
import stub.CampusServer.Req;
import stub.CampusServer.Session;

final class Pages {
	static final String CSS = "body{font-family:sans-serif;margin:8px;font-size:14px}table{border-collapse:collapse;width:100%}"
			+ "td,th{border:1px solid #bbb;padding:3px;font-size:13px}";

	/** Bridge, XML calls, the save flow (118 ticket, 300/301 confirm and resend), delete and modify. */
	static final String JS = "function sw(c,m){if(window.swit)swit.onSwitCall(''+c,m);else alert(m);}\n"
			+ "function x(a,t,q,f){var r=new XMLHttpRequest();r.open('GET',A+'/'+a+'?attribute='+t+'&'+S+q);"
			+ "r.onload=function(){var e=r.responseXML&&r.responseXML.getElementsByTagName('return')[0];"
			+ "if(!e)return sw('0','Server error');f(+e.getAttribute('code'),(e.getAttribute('message')||'').replace(/\\\\n/g,'\\n'));};"
			+ "r.onerror=function(){sw('0','Network error');};r.send();}\n"
			+ "var P,T;\n"
			+ "function F(c,m){sw(c,m);if(c!=999)setTimeout(function(){location.reload();},300);}\n"
			+ "function save(a,q){P=[a,q];go('');}\n"
			+ "function go(t){x(P[0],'sugangSave',P[1]+t,function(c,m){var i=m.indexOf('@');"
			+ "if(c==118){T=m;sw('118','');}"
			+ "else if((c==300||c==301)&&i>=0){if(i==0||confirm(m.substring(0,i))){P[1]+=m.substring(i+1);go('');}}"
			+ "else F(c,m);});}\n"
			+ "function callBackSaveFunction(){go('&ticket='+T);}\n"
			+ "function callBackCancelFunction(){}\n"
			+ "function del(a,c,b){if(confirm('Delete this entry?'))x(a,'sugangDelete','&lectCd='+c+'&bunban='+b,F);}\n"
			+ "function mod(a,c,b,n){x(a,'sugangModify','&lectCd='+c+'&bunban='+b+'&newBan='+n,function(c,m){sw(c==200?'100':c,m);});}\n"
			+ "function nav(a,t,q){location.href=A+'/'+a+'?attribute='+t+'&'+S+q;}\n";

	static String h(String s) { return CampusServer.esc(s).replace("\\n", "<br>"); }

	static String jsq(String s) { return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'"; }

	static Reply html(String title, String body) { return html(title, body, "", ""); }

	static Reply html(String title, String body, String session, String script) {
		String d = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
				+ "<title>" + h(title) + "</title><style>" + CSS + "</style><script>var A='/" + CampusServer.CODE + "',S=" + jsq(session)
				+ ";\n" + JS + script + "</script></head><body><h3>" + h(title) + "</h3>" + body + "</body></html>";
		return new Reply(200, "text/html; charset=UTF-8", d.getBytes(StandardCharsets.UTF_8));
	}

	/** The page's own session block, copied into its calls. */
	static String session(Req r) {
		StringBuilder b = new StringBuilder();
		for (String k : r.q.containsKey("param") ? new String[] { "param" } : new String[] { "year", "term", "id", "key", "pid" })
			b.append(k).append('=').append(enc(r.get(k))).append('&');
		return b.append("lang=").append(enc(r.get("lang"))).append("&device=").append(enc(r.get("device"))).toString();
	}

	static String enc(String s) { return java.net.URLEncoder.encode(s, StandardCharsets.UTF_8); }

	static String btn(String label, String js) { return "<button onclick=\"" + CampusServer.esc(js) + "\">" + h(label) + "</button> "; }

	static String q(Rec l) { return "&lectCd=" + l.v("sbjt") + "&bunban=" + l.v("ban"); }

	static Function<Rec, String> saver(String label, String area, String extra) {
		return l -> {
			String js = "save('" + area + "','" + q(l) + extra + "')";
			return btn(label, l.v("confirm").isEmpty() ? js : "if(confirm(" + jsq(l.v("confirm")) + "))" + js);
		};
	}

	static Function<Rec, String> editor(String area) {
		return l -> btn("Delete", "del('" + area + "','" + l.v("sbjt") + "','" + l.v("ban") + "')")
				+ btn("Change section", "nav('" + area + "','jsp_modifySugang','" + q(l) + "')");
	}

	static final Function<Rec, String> PLAN = l -> l.v("plan").isEmpty() ? "" : btn("Plan", "nav('core','lectPlan','" + q(l) + "')");

	static String table(CampusServer c, List<Rec> ls, Function<Rec, String> act) {
		if (ls.isEmpty()) return "<p>No entries.</p>";
		StringBuilder b = new StringBuilder("<table><tr><th>Subject</th><th>Credits</th><th>Professor</th><th>Time / room</th><th>Seats</th>"
				+ (act == null ? "" : "<th></th>") + "</tr>");
		for (Rec l : ls) {
			Rec s = c.sbjt(l);
			b.append("<tr><td>").append(h(s.v("disp") + "-" + l.v("ban") + " " + s.v("name"))).append("</td><td>").append(h(s.v("credit")))
					.append("</td><td>").append(h(c.profName(l))).append("</td><td>").append(h(c.times(l) + " " + l.v("room")))
					.append("</td><td>").append(c.enrolled(l)).append('/').append(h(l.v("capacity"))).append("</td>")
					.append(act == null ? "" : "<td>" + act.apply(l) + "</td>").append("</tr>");
		}
		return b.append("</table>").toString();
	}

	static String notices(CampusServer c) {
		StringBuilder b = new StringBuilder();
		for (Rec n : c.notices)
			b.append("<h4>").append(h(n.v("date") + " " + n.v("title"))).append("</h4><p>").append(h(n.v("body"))).append("</p>")
					.append(n.v("file").isEmpty() ? "" : "<p><a href=\"" + CampusServer.esc(n.v("file")) + "\">Attachment</a></p>");
		return b.toString();
	}

	static String form(String area, String label) {
		return "<p>Code <input id=\"c\" size=\"8\"> Section <input id=\"b\" size=\"3\"> " + btn(label, "save('" + area
				+ "','&lectCd='+encodeURIComponent(document.getElementById('c').value)+'&bunban='+encodeURIComponent(document.getElementById('b').value))")
				+ "</p>";
	}

	static String grid(CampusServer c, Collection<Rec> ls) {
		int days = Integer.parseInt(c.univ.v("days")), times = Integer.parseInt(c.univ.v("times"));
		String[] labels = c.univ.v("timeLabels").split(","), cells = new String[(days + 1) * (times + 1)];
		for (Rec l : ls)
			for (String sl : l.v("slots").split(",")) {
				String[] dp = sl.split("-");
				cells[Integer.parseInt(dp[1]) * (days + 1) + Integer.parseInt(dp[0])] = c.sbjt(l).v("name") + " " + l.v("room");
			}
		StringBuilder b = new StringBuilder("<table><tr><th></th>");
		for (int d = 1; d <= days; d++) b.append("<th>").append(CampusServer.DAYS[d]).append("</th>");
		for (int t = 1; t <= times; t++) {
			b.append("</tr><tr><th>").append(t <= labels.length ? h(labels[t - 1]) : t).append("</th>");
			for (int d = 1; d <= days; d++) b.append("<td>").append(cells[t * (days + 1) + d] == null ? "" : h(cells[t * (days + 1) + d])).append("</td>");
		}
		return b.append("</tr></table>").toString();
	}

	static Reply page(CampusServer c, String area, String at, Req r, Session s) {
		String id = area + "." + at, S = session(r);
		if (s == null)
			return id.equals("core.lectPlan") ? html("Plan", "<p>" + CampusServer.DEAD + "</p>")
					: html("", "", S, "onload=function(){sw('999'," + jsq(CampusServer.DEAD) + ");};");
		List<Rec> basket = c.lectsOf(c.mine(c.basket, s.user)), regs = c.lectsOf(c.mine(c.regs, s.user));
		List<Rec> spare = new ArrayList<>();
		for (Rec l : c.lects) if (!c.full(l)) spare.add(l);
		String title, body;
		switch (id) {
			case "core.notice": title = "Notices"; body = notices(c); break;
			case "core.jsp_mainList":
				switch (r.get("search_idx")) {
					case "1": title = "Notices"; body = notices(c); break;
					case "2": title = "Courses"; body = table(c, c.lects, PLAN); break;
					case "3": title = "Basket"; body = table(c, c.lects, saver("Add", "basket", "")) + "<h4>My basket</h4>" + table(c, basket, editor("basket")); break;
					case "4": title = "Registration"; body = table(c, basket, saver("Register", "sugang", "")) + "<h4>Registered</h4>" + table(c, regs, editor("sugang")); break;
					default: title = "Vacancies"; body = table(c, spare, saver("Register", "sugang", ""));
				}
				break;
			case "core.jsp_spareList": title = "Vacancies"; body = table(c, spare, saver("Register", "sugang", "")); break;
			case "core.jsp_lectureDetail": title = "Sections"; body = table(c, c.sections(r), PLAN); break;
			case "basket.jsp_lectureDetail": title = "Sections"; body = table(c, c.sections(r), saver("Add", "basket", "")); break;
			case "sugang.jsp_lectureDetail": title = "Sections"; body = table(c, c.sections(r), saver("Register", "sugang", "")); break;
			case "core.jsp_basketList": title = "Basket"; body = table(c, basket, null); break;
			case "core.jsp_sugangList": title = "Registered"; body = table(c, regs, null); break;
			case "core.jsp_tempList":
				title = "Not yet registered";
				basket.removeAll(regs);
				body = table(c, basket, null);
				break;
			case "core.lectPlan": {
				Rec l = c.pick(r.get("lectCd"), r.get("bunban"), Collections.emptySet());
				if (l == null) return html("Plan", "<p>No such subject or section.</p>");
				return html(c.sbjt(l).v("name"), table(c, List.of(l), null) + "<p>" + h(l.v("plan")) + "</p>");
			}
			case "core.retake": {
				List<Rec> taken = new ArrayList<>();
				for (Rec l : c.lects) if (Arrays.asList(s.user.v("taken").split(",")).contains(l.v("sbjt"))) taken.add(l);
				String p = r.get("page");
				title = "Retake";
				body = table(c, taken, p.equals("2") ? saver("Retake", "sugang", "&retake=Y") : p.equals("1") ? saver("Retake", "basket", "&retake=Y") : null);
				break;
			}
			case "sugang.jsp_basketList": title = "Basket"; body = table(c, basket, saver("Register", "sugang", "")); break;
			case "sugang.jsp_fastInput": title = "Quick registration"; body = form("sugang", "Register"); break;
			case "basket.jsp_fastInput": title = "Quick input"; body = form("basket", "Add"); break;
			case "sugang.jsp_sugangList": title = "Registered"; body = table(c, regs, editor("sugang")); break;
			case "basket.jsp_sugangList": title = "Basket"; body = table(c, basket, editor("basket")); break;
			case "sugang.jsp_modifySugang":
			case "basket.jsp_modifySugang": {
				String old = c.entry(c.mine(area.equals("sugang") ? c.regs : c.basket, s.user), r);
				title = "Change section";
				if (old == null) { body = "<p>This entry no longer exists.</p>"; break; }
				List<Rec> other = new ArrayList<>();
				for (Rec l : c.lects)
					if (l.v("sbjt").equals(r.get("lectCd")) && !CampusServer.key(l).equals(old) && !(area.equals("sugang") && c.full(l))) other.add(l);
				String ob = old.split(":")[1];
				body = "<p>Now: section " + h(ob) + "</p>" + table(c, other, l -> btn("Choose", "mod('" + area + "','" + l.v("sbjt") + "','" + ob + "','" + l.v("ban") + "')"));
				break;
			}
			case "sugang.jsp_reSugang":
			case "basket.jsp_reSugang": {
				Rec l = c.pick(r.get("lectCd"), r.get("bunban"), c.mine(c.basket, s.user));
				title = "Re-registration";
				if (l == null) { body = "<p>No such subject or section.</p>"; break; }
				body = "<p>You took " + h(c.sbjt(l).v("name")) + " before. Registering again replaces the earlier course.</p>"
						+ table(c, List.of(l), null) + "<p>" + saver("Confirm", area, "&retake=Y").apply(l) + "</p>";
				break;
			}
			case "sugang.jsp_timeTable": title = "Timetable"; body = grid(c, regs); break;
			case "basket.jsp_timeTable": title = "Timetable"; body = grid(c, basket); break;
			default: return CampusServer.text(404, "Not found");
		}
		return html(title, body, S, "");
	}

	static Reply pwdFindPage(CampusServer c, Req r) {
		String script = "function find(){var r=new XMLHttpRequest();r.open('GET','/univxml/pwdFind?attribute=pwdFind&univ='+" + jsq(enc(r.get("univ")))
				+ "+'&filler='+" + jsq(enc(r.get("filler"))) + "+'&id='+encodeURIComponent(document.getElementById('i').value)"
				+ "+'&email='+encodeURIComponent(document.getElementById('e').value));"
				+ "r.onload=function(){var e=r.responseXML.getElementsByTagName('return')[0];sw(e.getAttribute('code'),e.getAttribute('message'));};"
				+ "r.onerror=function(){sw('0','Network error');};r.send();}";
		return html("Find password", "<p>ID <input id=\"i\"></p><p>E-mail <input id=\"e\"></p><p>" + btn("Find", "find()") + "</p>", "", script);
	}
}
