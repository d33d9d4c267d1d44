package com.norbevia.asv.resultset;

import com.norbevia.jsmcommon.util.XMLUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.Iterator;

/**
 * This class is used to convert a ResultSet into the
 * xmldata dataset format.
 */
public class ResultSetToXML {
	private ResultSet m_rs;

	/**
	 * Create an Instance of the ResultSetToXML class
	 * @param rs ResultSet to be converterted
	 */
	public ResultSetToXML(ResultSet rs) {
		m_rs = rs;
	}

	/**
	 * Convert the ResultSet to XML
	 * @param writer Writer to write the information to
	 * @throws IOException when the writer throws an IO exception
	 */
	public void convert(Writer writer) throws IOException {
		writer.write("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n");

		writer
				.write("<dataset xmlns=\"http://developer.norbevia.com/schemas/xmldata/1/\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\">\n");
		// A second dataset start tag carrying the schemaLocation sits inside an XML comment. Only
		// the first dataset element is a real root, so the document stays well formed.
		writer.write("<!-- \n"); // hide it from the parser
		writer.write("<dataset\n");
		writer.write("  xmlns=\"http://developer.norbevia.com/schemas/xmldata/1/\"\n");
		writer.write("\txmlns:xs=\"http://www.w3.org/2001/XMLSchema-instance\"\n");
		writer.write("\txs:schemaLocation=\"http://developer.norbevia.com/schemas/xmldata/1/ xmldata.xsd\">\n");
		writer.write("  -->\n");

		writer.write("<metadata>\n");
		Iterator metadataIt = m_rs.getMetadata();
		while (metadataIt.hasNext()) {
			MetadataItem metadataItem = (MetadataItem) metadataIt.next();

			writer.write("<item");
			writer.write(" name=\"" + XMLUtils.escapeOnce(metadataItem.name()) + "\"");
			writer.write(" type=\"" + XMLUtils.escapeOnce(metadataItem.type()) + "\"");

			// The length attribute is omitted when the item has no length.
			if (metadataItem.length() != null)
				writer.write(" length=\"" + XMLUtils.escapeOnce(metadataItem.length()) + "\"");
			writer.write("/>\n");
		}
		writer.write("</metadata>\n");

		writer.write("<data>\n");
		Iterator keysetIt = m_rs.getData();
		while (keysetIt.hasNext()) {
			ResultSetKey key = (ResultSetKey) keysetIt.next();
			writer.write("<row>\n");

			// Values are written without names, so they match columns only by position. This needs
			// the same metadata order as the metadata section above.
			Iterator topicNameIt = m_rs.getMetadata();
			while (topicNameIt.hasNext()) {
				MetadataItem metadataItem = (MetadataItem) topicNameIt.next();

				writer.write("<value>");
				// Writes the topic value rather than the presentation value.
				writer.write(XMLUtils.escapeOnce(m_rs.getDataValue(key, metadataItem.makeTopic()).getTopicValue()));
				writer.write("</value>\n");
			}

			writer.write("</row>\n");
		}
		writer.write("</data>\n");

		writer.write("</dataset>\n");
	}
}
