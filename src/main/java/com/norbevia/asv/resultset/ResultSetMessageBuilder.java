package com.norbevia.asv.resultset;

import com.norbevia.asv.formatters.EllipsisFormatter;
import com.norbevia.asv.formatters.FormatterPair;
import com.norbevia.asv.formatters.IdentityFormatter;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;

/**
 * A message builder performs the work of parsing a message definition string
 * and actually generating the message.
 */
public class ResultSetMessageBuilder {

	/**
	 * The result set used to generate message contents.
	 */
	private ResultSet m_rs = null;

	/**
	 * Data Type to use in generating topic values.
	 */
	private ResultSetTypeEnum m_type = null;

	/**
	 * String to parse.
	 */
	private String m_message;

	/**
	 * The formatters to use.
	 */
	private FormatterPair m_transforms;

	/**
	 * Create message builder. The message contents are based on the
	 * passed <em>rs</em>.
	 * 
	 * @param rs
	 *            the result set to use in generating message contents.
	 * @param type
	 *            the type of topic data value for message contents.
	 * @param message
	 *            the message contents. Contains topics in square brackets.
	 */
	public ResultSetMessageBuilder(ResultSet rs, ResultSetTypeEnum type, String message) {
		this(rs, type, message, new FormatterPair(new IdentityFormatter(), new IdentityFormatter()));
	}

	/**
	 * Create message builder.
	 * 
	 * @param rs
	 *            the result set to use in generating message contents.
	 * @param type
	 *            the type of topic data value for message contents.
	 * @param message
	 *            String passed to ResultSetLineBuilder.
	 * @param transforms
	 *            a formatter pair with which to encode and decode special
	 *            characters.
	 */
	public ResultSetMessageBuilder(ResultSet rs, ResultSetTypeEnum type, String message, FormatterPair transforms) {
		m_rs = rs;
		m_type = type;
		m_message = message;
		m_transforms = transforms;
	}

	/**
	 * Build the message over all lines of the result set.
	 * 
	 * @return the message.
	 */
	public String getMessage() {
		return getMessage(false);
	}

	/**
	 * Build the message.
	 * 
	 * @param singleLine
	 *            true to join the message lines without line breaks and to
	 *            abbreviate lines that have several values.
	 * @return the message.
	 */
	public String getMessage(boolean singleLine) {
		// The message length is only an initial capacity.
		StringBuffer buffer = new StringBuffer(m_message.length());
		StringReader string_reader = new StringReader(m_message);
		BufferedReader line_reader = new BufferedReader(string_reader);
		String line = null;
		boolean first = true;
		// Each pass handles one logical line, which may span several physical lines joined by
		// getNextLine.
		while ((line = getNextLine(line_reader)) != null) {

			// A line break separates logical lines only in multi-line mode.
			if (!first && !singleLine) {
				buffer.append("\n");
			}
			first = false;

			// Each logical line is parsed on its own, so a constant line never touches the result
			// set.
			ResultSetLinePieces linePieces = new ResultSetLinePieces(line, m_transforms.decoder());
			if (linePieces.isConstant()) {

				// Don't bother with the result set.
				buffer.append(linePieces.get(0));
			} else {

				// Need to get topic values from the result set.
				ResultSet lineRS = new ResultSetDistinctTopicFiltered(m_rs, linePieces.getTopicString());
				ResultSetLineBuilder lineBuilder = new ResultSetLineBuilder(lineRS, m_type, line, m_transforms);
				// One output line is built per key of the distinct-filtered set, in collection
				// order.
				ResultSetKey[] keys = (ResultSetKey[]) lineRS.asCollection(new ArrayList()).toArray(new ResultSetKey[0]);

				for (int i = 0; i < keys.length; i++) {
					// In single-line mode with several keys, only the first key's line is built,
					// with values wrapped by EllipsisFormatter. The loop then stops. This replaces
					// the formatter only on this line's builder.
					if (singleLine && keys.length > 1) {
						lineBuilder.setFormatterPair(new FormatterPair(new EllipsisFormatter(m_transforms.encoder()), m_transforms.decoder()));
						buffer.append(lineBuilder.buildLine(keys[i]));
						break;
					}
					// Line breaks go between keys, not after the last one. In single-line mode
					// this point is reached only with one key, so no break is added there.
					if (i < keys.length - 1) {
						buffer.append(lineBuilder.buildLine(keys[i]));
						buffer.append("\n");
					} else {
						buffer.append(lineBuilder.buildLine(keys[i]));
					}
				}
			}
		}

		return buffer.toString();
	}

	/**
	 * Whether the message is constant.
	 * @return boolean true if the message is constant
	 */
	public boolean isConstant() {
		// The whole message, including its line breaks, is parsed as one template with the
		// identity decoder, not m_transforms.
		ResultSetLinePieces pieces = new ResultSetLinePieces(m_message);
		return pieces.isConstant();
	}

	private String getNextLine(BufferedReader line_reader) {

		final String CONT_MARKER = "\\";
		final String DOUBLE_SLASH = "\\\\";

		boolean more = true;
		String ret_value = null;

		while (more) {
			String line = null;
			try {
				line = line_reader.readLine();
				if (line != null) {
					// A trailing double backslash ends the logical line and keeps one backslash.
					// For example, c\\ yields c\.
					if (line.endsWith(DOUBLE_SLASH)) {

						// No more lines. Need to strip one of the slashes off.
						line = line.substring(0, line.length() - 1);
						more = false;
					} else if (line.endsWith(CONT_MARKER)) {

						// More lines. Replace the slash with a line feed.
						line = line.substring(0, line.length() - 1) + "\n";
					} else {
						more = false;
					}
				} else {

					more = false;
				}
			}
			catch (IOException ie) {
				// Ignored
			}
			// At end of input a pending continuation is returned as read so far. The result is
			// null only when nothing at all was read.
			ret_value = (ret_value == null ? line : ret_value + (line == null ? "" : line));
		}
		return ret_value;
	}
}
