package com.norbevia.asv.resultset;

import com.norbevia.jsmcommon.util.XMLUtils;

import java.io.IOException;
import java.io.Writer;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * This class is used to convert a ResultSet to a raw recordset document.
 */
public class ResultSetToRawRS {

	private ResultSet m_rs;
	private boolean m_do_prompting;
	private HashMap m_userData;

	/**
	 * Create an Instance of the ResultSetToRawRS class
	 * @param rs ResultSet to be converterted
	 */
	public ResultSetToRawRS(ResultSet rs) {
		// Same as no prompting and no user data.
		this(rs, false);
	}
	
	/**
	 * Create an Instance of the ResultSetToRawRS class
	 * @param rs ResultSet to be converterted
	 * @param prompt if true, any cells that have prompting enabled will be prompted
	 * @param userData Map containing user data to be added to the xml directly
	 */
	public ResultSetToRawRS(ResultSet rs, boolean prompt, HashMap userData) {
		m_rs = rs;
		m_do_prompting = prompt;
		m_userData = userData;
	}
	
	/**
	 * Create an Instance of the ResultSetToRawRS class
	 * @param rs ResultSet to be converterted
	 * @param prompt if true, any cells that have prompting enabled will be prompted
	 */
	public ResultSetToRawRS(ResultSet rs, boolean prompt) {
		// Null user data means no optionList element is written.
		this(rs, prompt, null);
	}

	/**
	 * Convert the ResultSet to XML
	 * @param writer Writer to write the information to
	 * @throws IOException when the writer throws an IO exception
	 */
	public void convert(Writer writer) throws IOException {
		writer.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		writer.write("<Document>");
		writer.write("<META-DATA>");

		// Metadata is iterated three times: for META-DATA, for the column titles and for each row.
		// Titles and cells only line up if getMetadata returns the items in the same order on
		// every call.
		Iterator metadataIt = m_rs.getMetadata();
		while (metadataIt.hasNext()) {
			MetadataItem metadataItem = (MetadataItem) metadataIt.next();

			writer.write("<DA");
			// The type and idGroup attributes are always written empty.
			writer.write(" refItem=\"" + XMLUtils.escapeOnce(metadataItem.name()) + "\" type=\"\" idGroup=\"\"");
			writer.write("/>\n");
		}

		writer.write("</META-DATA>");

		writer.write("<DATA>");

		// The reprompt button is generated exactly when prompting is enabled.
		writer.write("<PAGE name=\"Page1\" resetPageCount=\"false\" resetPageNumber=\"false\" layoutClass=\"page\" generateRepromptButton=\""+String.valueOf(m_do_prompting)+"\">");

		writer.write("<FORM resetPageCount=\"false\" resetPageNumber=\"false\" layoutClass=\"pageHeader\"/>");
		writer.write("<FORM resetPageCount=\"false\" resetPageNumber=\"false\" layoutClass=\"pageBody\" defaultPromptControl=\"true\">");
		writer
				.write("<LIST cellHeightBehavior=\"minimal\" keepWithFooter=\"false\" keepWithHeader=\"false\" keepWithNext=\"false\" keepWithPrevious=\"false\" pageBreak=\"false\" refQuery=\"Query1\" repeatEveryPage=\"false\" resetPageCount=\"false\" resetPageNumber=\"false\" showColumnTitles=\"startOfList\" style=\"border-collapse:collapse\" layoutClass=\"list\">");
		writer.write("<MR>");
		writer.write("<MRI/>");
		writer.write("</MR>");
		writer.write("<DR layoutClass=\"listColumnTitles\">");

		metadataIt = m_rs.getMetadata();
		while (metadataIt.hasNext()) {
			MetadataItem metadataItem = (MetadataItem) metadataIt.next();

			writer
					.write("<DRI _areaType=\"detail\" keepTogether=\"false\" showContinuation=\"false\" layoutClass=\"listColumnTitle\">");
			writer
					.write("<OTI _areaType=\"detail\" content=\"label\" keepTogether=\"false\" keepWithNext=\"false\" keepWithPrevious=\"false\" pageBreak=\"false\" queryItemRef=\"true\" refItem=\""
							+ XMLUtils.escapeOnce(metadataItem.name())
							+ "\" repeatEveryPage=\"false\" resetPageCount=\"false\" resetPageNumber=\"false\" showContinuation=\"false\" layoutClass=\"textItem\">"
							+ XMLUtils.escapeOnce(metadataItem.name()) + "</OTI>");
			writer.write("</DRI>");
		}

		writer.write("</DR>");

		// Each key produces one listColumns row, with one cell per metadata item.
		Iterator keysetIt = m_rs.getData();
		while (keysetIt.hasNext()) {
			ResultSetKey key = (ResultSetKey) keysetIt.next();

			writer.write("<DR layoutClass=\"listColumns\">\n");

			Iterator topicNameIt = m_rs.getMetadata();
			while (topicNameIt.hasNext()) {
				MetadataItem metadataItem = (MetadataItem) topicNameIt.next();
				// The value is dereferenced below, so getDataValue must not return null for any
				// listed item.
				ResultSetDataValue value = m_rs.getDataValue(key, metadataItem.makeTopic());

				writer
						.write("<DRI _areaType=\"detail\" keepTogether=\"false\" showContinuation=\"false\" layoutClass=\"listColumnBody\">");

				// A cell is rendered as a prompt only when this converter prompts and the cell
				// itself is marked prompting. The two branches differ only in layoutClass: block
				// versus textItem.
				if (m_do_prompting && value.isPrompting()) {
					writer
							.write("<OTI _areaType=\"detail\" content=\"value\" idUsage=\"true\" keepTogether=\"false\" keepWithNext=\"false\" keepWithPrevious=\"false\" pageBreak=\"false\" queryItemRef=\"true\" refItem=\""
									+ XMLUtils.escapeOnce(metadataItem.name())
									+ "\" repeatEveryPage=\"false\" resetPageCount=\"false\" resetPageNumber=\"false\" showContinuation=\"false\" layoutClass=\"block\">"
									+ XMLUtils.escapeOnce(value.getPresentationValue()) + "</OTI>");
				} else {
					writer
							.write("<OTI _areaType=\"detail\" content=\"value\" idUsage=\"true\" keepTogether=\"false\" keepWithNext=\"false\" keepWithPrevious=\"false\" pageBreak=\"false\" queryItemRef=\"true\" refItem=\""
									+ XMLUtils.escapeOnce(metadataItem.name())
									+ "\" repeatEveryPage=\"false\" resetPageCount=\"false\" resetPageNumber=\"false\" showContinuation=\"false\" layoutClass=\"textItem\">"
									+ XMLUtils.escapeOnce(value.getPresentationValue()) + "</OTI>");
				}
				writer.write("</DRI>");
			}
			writer.write("</DR>\n");
		}

		// The prompt footer appears only with prompting, matching the reprompt button flag above.
		if (m_do_prompting) {
			writer.write("<OTD defaultPromptFooter=\"true\" layoutClass=\"pageFooter\" />");
		}

		writer.write("</LIST>");
		writer.write("</FORM>");
		writer.write("<FORM resetPageCount=\"false\" resetPageNumber=\"false\" layoutClass=\"pageFooter\" defaultPromptControl=\"true\"/>");
		writer.write("</PAGE>");
		writer.write("</DATA>");

		// add in user defined data if there is any
		if (m_userData != null && m_userData.size() > 0) {
			writer.write("<optionList>");
			// The entries come from a HashMap, so the order of userData elements is not defined. A
			// null key is written as "null", but a null value fails on toString().
			Map.Entry[] entries = (Map.Entry[]) m_userData.entrySet().toArray(new Map.Entry[0]);
			for (int i = 0; i < entries.length; i++) {
				writer.write("<userData name=\"" + XMLUtils.escapeOnce(String.valueOf(entries[i].getKey())) + "\" value=\"" + XMLUtils.escapeOnce(entries[i].getValue().toString()) + "\"/>");
			}
			writer.write("</optionList>");
		}
		

		// style and locale options
		writer.write("<styleOptions>");
		// The stylesheet and both locales are fixed and do not follow the result set's locale.
		writer.write("<cssUrl>../cr1/default_layout.css</cssUrl>");
		writer.write("</styleOptions>");
		writer.write("<productLocale>en</productLocale>");
		writer.write("<runLocale>en-gb</runLocale>");
		writer.write("</Document>");
	}
}
