/*
 * Provides static string encoding, decoding and replacement helpers, each forwarding its arguments
 * to the same-named method of XTSExt and returning that result unchanged.
 */
package com.norbevia.reportserver.ext;

import com.norbevia.xts.ext.XTSExt;

import java.io.UnsupportedEncodingException;

public class RSExt
{
	public static String javascriptencode(String str) throws UnsupportedEncodingException
	{
		return XTSExt.javascriptencode(str);
	}
	
	public static String urlencode(String str) throws UnsupportedEncodingException
	{
		return XTSExt.urlencode(str);
	}

	public static String xmlencode(String str) throws UnsupportedEncodingException
	{
		return XTSExt.xmlencode(str);
	}

	public static String xmldecode(String str) throws UnsupportedEncodingException
	{
		return XTSExt.xmldecode(str);
	}

	public static String htmlencode(String str) throws UnsupportedEncodingException
	{
		return XTSExt.htmlencode(str);
	}

	public static String htmldecode(String str) throws UnsupportedEncodingException
	{
		return XTSExt.htmldecode(str);
	}

	public static String replace(String src, String target, String repl)
	{
		// Calls the four-argument XTSExt.replace with a fixed false, so callers of this
		// three-argument form cannot choose that option.
		return XTSExt.replace(src, target, repl, false);
	}
}
