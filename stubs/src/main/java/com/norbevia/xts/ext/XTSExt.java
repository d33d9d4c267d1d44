// Stand-in for the platform's string functions offered to XSLT and formatters (xts ext).
package com.norbevia.xts.ext;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * Encoding and decoding of text for HTML, XML, URLs and JavaScript, and literal replacement.
 * Every function returns null for a null text.
 */
public class XTSExt {

	private XTSExt() {
	}

	/** Escapes the characters that are markup in HTML: &amp; &lt; &gt; &quot; and '. */
	public static String htmlencode(String text) {
		return escape(text, "&#39;");
	}

	/** Replaces HTML character references (the common named ones and numeric ones) by their characters. */
	public static String htmldecode(String text) {
		return decodeReferences(text, true);
	}

	/** Escapes the five characters that XML reserves: &amp; &lt; &gt; &quot; &apos;. */
	public static String xmlencode(String text) {
		return escape(text, "&apos;");
	}

	/** Escapes &amp; &lt; &gt; &quot;, and the apostrophe as given. */
	private static String escape(String text, String apostrophe) {
		if (text == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '&': out.append("&amp;"); break;
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append(apostrophe); break;
			default: out.append(c);
			}
		}
		return out.toString();
	}

	/** Replaces the five predefined XML entities and numeric character references by their characters. */
	public static String xmldecode(String text) {
		return decodeReferences(text, false);
	}

	/** URL-encodes the text as UTF-8 (form encoding: a space becomes '+'). */
	public static String urlencode(String text) throws UnsupportedEncodingException {
		return text == null ? null : URLEncoder.encode(text, "UTF-8");
	}

	/** Decodes URL-encoded UTF-8 text. */
	public static String urldecode(String text) throws UnsupportedEncodingException {
		return text == null ? null : URLDecoder.decode(text, "UTF-8");
	}

	/**
	 * Escapes the text for use inside a JavaScript string literal: quotes, backslash and control
	 * characters, and &lt; &gt; &amp; so that the literal is safe inside an HTML script block.
	 */
	public static String javascriptencode(String text) {
		if (text == null) {
			return null;
		}
		StringBuilder out = new StringBuilder(text.length() + 16);
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			switch (c) {
			case '\\': out.append("\\\\"); break;
			case '\'': out.append("\\'"); break;
			case '"': out.append("\\\""); break;
			case '\n': out.append("\\n"); break;
			case '\r': out.append("\\r"); break;
			case '\t': out.append("\\t"); break;
			case '\b': out.append("\\b"); break;
			case '\f': out.append("\\f"); break;
			default:
				if (c < 0x20 || c == '<' || c == '>' || c == '&' || c == '\u2028' || c == '\u2029') {
					out.append(String.format("\\u%04X", Integer.valueOf(c)));
				} else {
					out.append(c);
				}
			}
		}
		return out.toString();
	}

	/**
	 * Replaces every occurrence of target in text by replacement, literally (no patterns).
	 *
	 * @param ignoreCase whether occurrences are matched without regard to case
	 */
	public static String replace(String text, String target, String replacement, boolean ignoreCase) {
		if (text == null || target == null || target.length() == 0) {
			return text;
		}
		String with = replacement == null ? "" : replacement;
		StringBuilder out = new StringBuilder(text.length());
		int from = 0;
		int at = indexOf(text, target, from, ignoreCase);
		while (at >= 0) {
			out.append(text, from, at).append(with);
			from = at + target.length();
			at = indexOf(text, target, from, ignoreCase);
		}
		out.append(text, from, text.length());
		return out.toString();
	}

	private static int indexOf(String text, String target, int from, boolean ignoreCase) {
		if (!ignoreCase) {
			return text.indexOf(target, from);
		}
		for (int i = from; i + target.length() <= text.length(); i++) {
			if (text.regionMatches(true, i, target, 0, target.length())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Replaces character references: numeric ones (&amp;#65; &amp;#x41;), the XML entities, and for
	 * HTML also the common named entities. An unknown or malformed reference is kept as it is.
	 */
	private static String decodeReferences(String text, boolean html) {
		if (text == null || text.indexOf('&') < 0) {
			return text;
		}
		StringBuilder out = new StringBuilder(text.length());
		int i = 0;
		while (i < text.length()) {
			char c = text.charAt(i);
			int semi = (c == '&') ? text.indexOf(';', i + 1) : -1;
			String decoded = (semi > i + 1 && semi - i <= 12) ? decodeReference(text.substring(i + 1, semi), html) : null;
			if (decoded != null) {
				out.append(decoded);
				i = semi + 1;
			} else {
				out.append(c);
				i++;
			}
		}
		return out.toString();
	}

	private static String decodeReference(String name, boolean html) {
		if (name.charAt(0) == '#') {
			try {
				int code = (name.length() > 1 && (name.charAt(1) == 'x' || name.charAt(1) == 'X'))
						? Integer.parseInt(name.substring(2), 16)
						: Integer.parseInt(name.substring(1), 10);
				return Character.isValidCodePoint(code) ? new String(Character.toChars(code)) : null;
			} catch (NumberFormatException e) {
				return null;
			}
		}
		if ("amp".equals(name)) return "&";
		if ("lt".equals(name)) return "<";
		if ("gt".equals(name)) return ">";
		if ("quot".equals(name)) return "\"";
		if ("apos".equals(name)) return "'";
		if (html) {
			if ("nbsp".equals(name)) return "\u00A0";
			if ("copy".equals(name)) return "\u00A9";
			if ("reg".equals(name)) return "\u00AE";
			if ("trade".equals(name)) return "\u2122";
			if ("euro".equals(name)) return "\u20AC";
			if ("pound".equals(name)) return "\u00A3";
			if ("yen".equals(name)) return "\u00A5";
			if ("cent".equals(name)) return "\u00A2";
			if ("sect".equals(name)) return "\u00A7";
			if ("deg".equals(name)) return "\u00B0";
			if ("laquo".equals(name)) return "\u00AB";
			if ("raquo".equals(name)) return "\u00BB";
			if ("ndash".equals(name)) return "\u2013";
			if ("mdash".equals(name)) return "\u2014";
			if ("hellip".equals(name)) return "\u2026";
		}
		return null;
	}
}
