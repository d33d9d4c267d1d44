package com.norbevia.asv.resultset;

import com.norbevia.asv.formatters.Formatter;
import com.norbevia.asv.formatters.IdentityFormatter;
import com.norbevia.asv.resultset.linepieces.NCText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

/**
 * Used to generate pieces of strings and topics from a template.
 */
public class ResultSetLinePieces {

	/**
	 * An ordered list of either Strings or ResultSetTopic objects.
	 */
	private ArrayList m_pieces = new ArrayList();

	/**
	 * Constructor for the class with a single argument.
	 * @param template
	 */
	public ResultSetLinePieces(String template) {

		// The identity decoder leaves the template text as written.
		m_pieces = makePieces(template, new IdentityFormatter());
	}

	/**
	 * @param template
	 *            the template to split into pieces.
	 * @param decoder
	 *            the formatter used to decode the template.
	 */
	public ResultSetLinePieces(String template, Formatter decoder) {
		m_pieces = makePieces(template, decoder);
	}

	
	/**
	 * Whether the template is constant, that is, it consists of a single piece
	 * that is a string.
	 * @return true if the template contains no topics, false otherwise
	 */
	public boolean isConstant() {
		// True only for exactly one string piece. The empty template qualifies, since it becomes
		// one empty piece.
		return m_pieces.size() == 1 && m_pieces.get(0) instanceof String;
	}

	/** Gets size of m_pieces.
	 * @return the number of pieces.
	 */
	public int size() {
		return m_pieces.size();
	}

	/**
	 * @param i
	 * @return the ith piece.
	 */
	public Object get(int i) {
		return m_pieces.get(i);
	}
	
	
	/** Gets all the topics for this piece.
	 *
	 * @return A Set containing all the topics for the piece. 
	 */
	public Set getTopics() {

		// The TreeSet drops duplicate topics and orders them by their natural ordering, so topics
		// must be Comparable.
		Set ret_value = new TreeSet();
		if (! isConstant()) {
			for (int i = 0; i != m_pieces.size(); i++) {
				if (m_pieces.get(i) instanceof ResultSetTopic) {
					ret_value.add(m_pieces.get(i));
				}
			}
		}
		return ret_value;
	}

	/**
	 * Gets all the topics for this piece of text, if it is not constant.
	 *
	 * @return the String representation of each topic in the piece of text. 
	 *         null if the piece of text is constant.
	 */
	public String getTopicString() {

		String ret_value = null;
		if (! isConstant()) {
			Set topics = getTopics();
			// Topic strings are joined with no separator, one entry per distinct topic.
			StringBuffer topicString = new StringBuffer("");
			for (Iterator it = topics.iterator(); it.hasNext();) {
				ResultSetTopic topic = (ResultSetTopic) it.next();
				topicString.append(topic.toString());
			}
			ret_value = topicString.toString();
		}
		return ret_value;
	}


	/**
	 * @return the string representation of this instance.
	 */
	public String toString() {

		StringBuffer ret_value = new StringBuffer("");
		for (Iterator it = m_pieces.iterator(); it.hasNext();) {
			Object piece  = it.next();
			// String pieces are already decoded, so the result can differ from the original
			// template.
			ret_value.append(piece.toString());
		}
		return ret_value.toString();
	}

	/**
	 * Create pieces for a given template string. Handels encoded text.
	 * The template string consists of topics enclosed in square braces.
	 * 
	 * @param value
	 *            The string parsed.
	 * @param decoder
	 *            the formatter used to decode the string.
	 * 
	 * @return a list of objects. Some objects are strings for the literal
	 *         objects and other objects are <code>ResultSetTopic <code>
	 */
	private ArrayList makePieces(String value, Formatter decoder) {
		ArrayList result = new ArrayList();

		// The empty template skips the helper and becomes a single empty string piece. A null
		// template throws NullPointerException here.
		if (value.length() == 0) {
			result.add(value);
		} else {
			NCText helper = new NCText();
			result = helper.makePieces(result, value, decoder);
		}

		return result;
	}

}
