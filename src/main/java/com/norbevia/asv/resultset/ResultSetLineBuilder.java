package com.norbevia.asv.resultset;

import com.norbevia.asv.formatters.FormatterPair;
import com.norbevia.asv.formatters.IdentityFormatter;

/**
 * A line builder performs the work of parsing a line definition, caching the
 * parsed information, and actually generating the lines. We expect that a line
 * builder will be used over and over again to take advantage of the cached
 * information.
 */
public class ResultSetLineBuilder {

	/**
	 * An ordered list of either Strings or ResultSetTopic objects.
	 */
	private ResultSetLinePieces m_pieces = null;

	/**
	 * The result set used to generate line contents.
	 */
	private ResultSet m_rs = null;

	/**
	 * Data Type to use in generating topic values.
	 */
	private ResultSetTypeEnum m_type = null;

	/**
	 * String to parse.
	 */
	private String m_template;

	/**
	 * The formatters to use.
	 */
	private FormatterPair m_transforms;

	/**
	 * Create line builder. The builder will extract topics from the string and
	 * cache relevent information. The line contents are based on the passed
	 * <em>rs</em>. Only <code>getDataValue<code> methods are called to
	 * generate line contents.
	 * 
	 * @param rs
	 *            the result set to use in generating line contents.
	 * @param type
	 *            the type of topic data value for line contents.
	 * @param template
	 *            the line contents. Contains topics in square brackets.
	 */
	public ResultSetLineBuilder(ResultSet rs, ResultSetTypeEnum type, String template) {
		// The identity pair leaves both the template and the topic values unchanged.
		this(rs, type, template, new FormatterPair(new IdentityFormatter(), new IdentityFormatter()));
	}

	/**
	 * Create line builder.
	 * 
	 * @param rs
	 *            the result set to use in generating line contents.
	 * @param type
	 *            the type of topic data value for line contents.
	 * @param template
	 *            String passed to ResultSetLinePieces.
	 * @param transforms
	 *            a formatter pair with which to encode and decode special
	 *            characters.
	 */
	public ResultSetLineBuilder(ResultSet rs, ResultSetTypeEnum type, String template, FormatterPair transforms) {
		m_rs = rs;
		// The template is parsed once with the decoder given here. Replacing the formatter pair
		// later changes only how topic values are encoded.
		m_pieces = new ResultSetLinePieces(template, transforms.decoder());
		m_type = type;
		m_template = template;
		m_transforms = transforms;
	}

	/**
	 * Compute the size of the line for a given row in the result set.
	 * 
	 * @param key
	 *            the result set key that defines the row to index.
	 * 
	 * @return the length in characters of the line for the given row.
	 */
	public int sizeLine(ResultSetKey key) {
		// Must follow buildLine piece for piece, with the same values and encoder, so the size
		// equals the built line's length. For example, a literal "Id: " plus a topic value "42"
		// gives 4 + 2 = 6.
		int size = 0;

		for (int k = 0; k < m_pieces.size(); k++) {
			Object piece = m_pieces.get(k);
			// Literal pieces are counted as stored, without encoding. Pieces that are neither
			// strings nor topics add nothing.
			if (piece instanceof String) {
				size += ((String) piece).length();
			} else if (piece instanceof ResultSetTopic) {
				ResultSetTopic topic = (ResultSetTopic) piece;
				String topic_value = m_rs.getDataValue(key, topic).getTopicValue(m_type);
				topic_value = m_transforms.encode(topic_value);
				size += topic_value.length();
			}
		}
		return size;
	}

	/**
	 * Write out a line for a given row in the result set.
	 * 
	 * @param key
	 *            the result set key that identifies the row to index.
	 * @param buffer
	 *            the stringbuffer where the line will be written.
	 */
	public void buildLine(ResultSetKey key, StringBuffer buffer) {
		for (int k = 0; k < m_pieces.size(); k++) {
			Object piece = m_pieces.get(k);
			if (piece instanceof String) {
				// Literal pieces are appended as parsed and are not passed through the encoder.
				buffer.append(piece);
			} else if (piece instanceof ResultSetTopic) {
				ResultSetTopic topic = (ResultSetTopic) piece;
				String topic_value = m_rs.getDataValue(key, topic).getTopicValue(m_type);
				topic_value = m_transforms.encode(topic_value);
				buffer.append(topic_value);
			}
		}
	}

	/**
	 * Compute a line for a given row in the result set.
	 * 
	 * @param key
	 *            the result set key that defines the row to index.
	 * @return the line for the given key.
	 */
	public String buildLine(ResultSetKey key) {
		// The template length is only an initial capacity; the buffer grows as needed.
		StringBuffer buffer = new StringBuffer(m_template.length());
		buildLine(key, buffer);
		return buffer.toString();
	}

	/**
	 * For efficiency, return true to indicate that the built lines are always
	 * the same. In that case there is no point in getting the data value from
	 * the resultset. It is better to get the line from <code>buildLine<code>.
	 * This function is equivalent to the function in <code>ResultSetLinePieces<code> where the template has been passed through.
	 * @return boolean true if the template is constant
	 */
	public boolean isConstant() {
		return m_pieces.isConstant();
	}

	/**
	 * Replace the formatters used to encode topic values.
	 * 
	 * @param formatter
	 *            the new formatter pair.
	 */
	public void setFormatterPair(FormatterPair formatter) {
		// The template is not parsed again; only later encoding of topic values changes.
		m_transforms = formatter;
	}

	/**
	 * @return the parsed pieces of the template.
	 */
	public ResultSetLinePieces getLinePieces() {
		return m_pieces;
	}
}
