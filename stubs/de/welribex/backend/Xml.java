// Stand-in for the backend middleware: writes reply XML and reads request bodies leniently.
package de.welribex.backend;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A small XML writer for the replies and a lenient reader for the request bodies, which the app
 * does not always escape (so no strict parser is used on them).
 */
final class Xml {

	private final StringBuilder sb = new StringBuilder();

	/** Starts a reply with the vju root and the res/resp envelope of the given code. */
	static Xml reply(String code) {
		Xml x = new Xml();
		x.sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><vju><res>");
		x.resp(code, (String[]) null);
		return x;
	}

	/** An error reply: the code with popup_id and German texts the app's dialogs show. */
	static Xml error(String code, String header, String text) {
		Xml x = new Xml();
		x.sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><vju><res>");
		x.open("resp").leaf("code", code).leaf("popup_id", "mp_gen_notif");
		x.open("notification_msg").leaf("lang", "de").open("text_list");
		x.text("mp_gen_notif/header_01", header).text("mp_gen_notif/text_01", text)
				.text("mp_gen_notif/m_button_ok", "OK").close("text_list").close("notification_msg");
		x.close("resp").close("res");
		return x;
	}

	/** An error reply with the popup id and its texts, given as id/value pairs (ids without the popup prefix). */
	static Xml popup(String code, String popupId, String... texts) {
		Xml x = new Xml();
		x.sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><vju><res>");
		x.open("resp").leaf("code", code).leaf("popup_id", popupId);
		x.open("notification_msg").leaf("lang", "de").open("text_list");
		for (int i = 0; i + 1 < texts.length; i += 2)
			x.text(popupId + "/" + texts[i], texts[i + 1]);
		x.close("text_list").close("notification_msg").close("resp").close("res");
		return x;
	}

	private Xml text(String id, String value) {
		return open("text", "id", id).esc(value).close("text");
	}

	/** Adds a resp block; params are name/value pairs (unit empty). Closes res when called first. */
	Xml resp(String code, String... params) {
		open("resp").leaf("code", code);
		if (params != null && params.length > 0) {
			open("params");
			for (int i = 0; i + 1 < params.length; i += 2) {
				open("param").leaf("pname", params[i]).leaf("punit", params[i].equals("heartbeatFrequency") ? "s" : "")
						.leaf("pval", params[i + 1]).close("param");
			}
			close("params");
		}
		close("resp");
		if (sb.indexOf("</res>") < 0)
			close("res");
		return this;
	}

	/** Reply with params on its one resp block. */
	static Xml replyWithParams(String code, String... params) {
		Xml x = new Xml();
		x.sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?><vju><res>");
		x.resp(code, params);
		return x;
	}

	static Xml bare() {
		Xml x = new Xml();
		x.sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		return x;
	}

	Xml open(String name, String... attrs) {
		sb.append('<').append(name);
		for (int i = 0; i + 1 < attrs.length; i += 2) {
			if (attrs[i + 1] != null)
				sb.append(' ').append(attrs[i]).append("=\"").append(escape(attrs[i + 1])).append('"');
		}
		sb.append('>');
		return this;
	}

	Xml close(String name) {
		sb.append("</").append(name).append('>');
		return this;
	}

	/** A leaf element; null values are left out. */
	Xml leaf(String name, Object value) {
		if (value == null)
			return this;
		return open(name).esc(String.valueOf(value)).close(name);
	}

	Xml leafAttr(String name, Object value, String... attrs) {
		return open(name, attrs).esc(value == null ? "" : String.valueOf(value)).close(name);
	}

	Xml esc(String value) {
		sb.append(escape(value));
		return this;
	}

	String end() {
		return sb.append("</vju>").toString();
	}

	@Override
	public String toString() {
		return sb.toString();
	}

	static String escape(String s) {
		if (s == null)
			return "";
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	// ---- lenient reading of request bodies ----

	/** Text of the first element with that name (entities and CDATA resolved), or null. */
	static String get(String body, String name) {
		List<String> all = all(body, name);
		return all.isEmpty() ? null : all.get(0);
	}

	/** Texts of every element with that name, in document order. */
	static List<String> all(String body, String name) {
		List<String> out = new ArrayList<String>();
		for (String inner : blocks(body, name))
			out.add(unescape(inner).trim());
		return out;
	}

	/** Raw inner content of every element with that name (empty elements give ""). */
	static List<String> blocks(String body, String name) {
		List<String> out = new ArrayList<String>();
		if (body == null)
			return out;
		Matcher m = Pattern.compile("<" + Pattern.quote(name) + "(\\s[^>]*)?(/>|>(.*?)</" + Pattern.quote(name) + ">)", Pattern.DOTALL).matcher(body);
		while (m.find())
			out.add(m.group(3) == null ? "" : m.group(3));
		return out;
	}

	/** Value of an attribute on the first element with that name, or null. */
	static String attr(String body, String name, String attr) {
		if (body == null)
			return null;
		Matcher m = Pattern.compile("<" + Pattern.quote(name) + "\\s[^>]*?" + Pattern.quote(attr) + "\\s*=\\s*[\"']([^\"']*)[\"']").matcher(body);
		return m.find() ? unescape(m.group(1)) : null;
	}

	static String unescape(String s) {
		Matcher c = Pattern.compile("<!\\[CDATA\\[(.*?)]]>", Pattern.DOTALL).matcher(s);
		if (c.find())
			return c.group(1);
		return s.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&apos;", "'").replace("&amp;", "&");
	}
}
