/*
 * Derives the display details for one agent-produced memo attachment: a name, a format and a
 * portal icon path. The constructor takes the name and format either from a localized event-list
 * title or from the memo part itself. When the format is blank it falls back to the user's format
 * preference from the header, then computes the icon once. The getters only return these stored
 * values.
 */
package com.norbevia.asv.xhtml.descriptors;

import com.norbevia.asv.i18n.AgsI18NCode;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.MemoPartAgentObject;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.util.LocaleUtil;

import java.util.Locale;

public class AttachmentDescriptor {

	/**
	 * Search path value that marks event list output; it is compared exactly, including case.
	 */
	private static final String M_EVENT_OUTPUT_SEARCHPATH = "eventOutput";

	private String m_attachmentImage;
	private String m_attachmentName;
	private String m_attachmentFormat;

	public AttachmentDescriptor(MemoPartAgentObject memoPartAgentObject, Locale locale, BiBusHeader header) {
		
		// An event list output gets its name from the localized event-list message and a fixed
		// html format, so it never reaches the preference fallback below.
		if (memoPartAgentObject.getSearchPath().get_value().equals(M_EVENT_OUTPUT_SEARCHPATH)) {
			m_attachmentName = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_EVENT_LIST_TITLE, locale);
			m_attachmentFormat = "html";
		}
		else {
			m_attachmentName = memoPartAgentObject.getName();
			m_attachmentFormat = memoPartAgentObject.getFormat();
		}
		// The fallback runs only for a null or empty format. Any exception from the preference
		// lookup is swallowed and leaves the format as it was, so buildAttachmentImage then gets
		// null or "" and yields "icon_result__32.gif".
		if (m_attachmentFormat == null || m_attachmentFormat.length() == 0) {
			try {
				m_attachmentFormat = LocaleUtil.getUserPreference("format", header);
			} catch (Exception e) {/*ignored*/}
		}
		m_attachmentImage = buildAttachmentImage(m_attachmentFormat);
	}

	/***
	 * @return the m_attachmentImage
	 */
	
	public String getAttachmentImage() {
		return m_attachmentImage;
	}
	
	/***
	 * @return the m_attachmentName
	 */
	
	public String getAttachmentName() {
		return m_attachmentName;
	}
	
	/***
	 * @return the m_attachmentFormat
	 */
	
	public String getAttachmentFormat() {
		return m_attachmentFormat;
	}

	/**
	 * Maps a format to a relative icon path. The format is lowercased with the English locale so
	 * matching does not depend on the default locale. A few spreadsheet formats have named icons;
	 * any other value becomes icon_result_<format>_32.gif, so "PDF" gives
	 * ../ps/portal/images/icon_result_pdf_32.gif.
	 */
	private String buildAttachmentImage(String attachment_format) {
		String ret_value = "";
		String lowerCaseFormat = attachment_format == null ? "" : attachment_format.toLowerCase(Locale.ENGLISH);
		String imageLocation = "../ps/portal/images/";
		if (lowerCaseFormat.equals("singlexls"))
			ret_value = "icon_result_excel_single_32.gif"; //$NON-NLS-1$
		else if (lowerCaseFormat.equals("xls"))
			ret_value = "icon_result_excel_32.gif"; //$NON-NLS-1$
		else if (lowerCaseFormat.equals("xlwa"))
			ret_value = "icon_result_excel_web_arch_32.gif"; //$NON-NLS-1$
		else if (lowerCaseFormat.equals("spreadsheetml"))
			ret_value = "icon_result_excel_2007_32.gif"; //$NON-NLS-1$
		else if (lowerCaseFormat.equals("xlsxData"))
			ret_value = "icon_result_xlsxdata_32.gif"; //$NON-NLS-1$			
		else
			ret_value = "icon_result_" + lowerCaseFormat + "_32.gif"; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		return imageLocation + ret_value;
	}
	
}
