// Stand-in for Apache WSIF's WSIFMessage (WSIF is not served by Maven Central).
package org.apache.wsif;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The named parts of a web service message (the inputs or outputs of an operation). The typed
 * getters convert a part's value: a number, or text holding one, for the numeric types; a
 * Boolean or the text "true"/"false" for boolean.
 */
public class WSIFMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	private final Map<String, Object> parts = new LinkedHashMap<String, Object>();

	public WSIFMessage() {
	}

	public void setObjectPart(String name, Object value) {
		parts.put(name, value);
	}

	/**
	 * @throws WSIFException if the message has no part of that name
	 */
	public Object getObjectPart(String name) throws WSIFException {
		if (!parts.containsKey(name)) {
			throw new WSIFException("The message has no part named " + name);
		}
		return parts.get(name);
	}

	public double getDoublePart(String name) throws WSIFException {
		return number(name, "double").doubleValue();
	}

	public float getFloatPart(String name) throws WSIFException {
		return number(name, "float").floatValue();
	}

	public long getLongPart(String name) throws WSIFException {
		return number(name, "long").longValue();
	}

	public int getIntPart(String name) throws WSIFException {
		return number(name, "int").intValue();
	}

	public byte getBytePart(String name) throws WSIFException {
		return number(name, "byte").byteValue();
	}

	/** The part as a number: a Number as it is, a text parsed as a decimal. */
	private Number number(String name, String type) throws WSIFException {
		Object value = getObjectPart(name);
		if (value instanceof Number) {
			return (Number) value;
		}
		try {
			return new BigDecimal(text(name, value));
		} catch (NumberFormatException e) {
			throw notConvertible(name, value, type, e);
		}
	}

	public boolean getBooleanPart(String name) throws WSIFException {
		Object value = getObjectPart(name);
		if (value instanceof Boolean) {
			return ((Boolean) value).booleanValue();
		}
		String text = text(name, value);
		if ("true".equalsIgnoreCase(text)) {
			return true;
		}
		if ("false".equalsIgnoreCase(text)) {
			return false;
		}
		throw notConvertible(name, value, "boolean", null);
	}

	private static String text(String name, Object value) throws WSIFException {
		if (!(value instanceof String)) {
			throw notConvertible(name, value, "a simple value", null);
		}
		return ((String) value).trim();
	}

	private static WSIFException notConvertible(String name, Object value, String type, Throwable cause) {
		return new WSIFException("The part " + name + " (" + value + ") is not " + type, cause);
	}
}
