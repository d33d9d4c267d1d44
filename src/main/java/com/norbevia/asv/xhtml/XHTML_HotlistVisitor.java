package com.norbevia.asv.xhtml;

import com.norbevia.asv.i18n.AgsI18NCode;
import com.norbevia.asv.resultset.MetadataItem;
import com.norbevia.asv.resultset.ResultSet;
import com.norbevia.asv.resultset.ResultSetFilterEnum;
import com.norbevia.asv.resultset.ResultSetFiltered;
import com.norbevia.asv.resultset.ResultSetTypeEnum;
import com.norbevia.asv.resultset.ResultSetXML;
import com.norbevia.asv.resultset.SuppressionFilters;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.util.LocaleUtil;

import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/*
 * This class parses the postprocessed XHTML template and handles sections.
 * <p>
 * Sections: <li>Gets the result set filtered by delete. <li>Gets the result set filtered by unchanged. <li>Gets the result set filtered by changed. <li>Gets
 * the result set filtered by new. <li>Finds the section header replicate based on the name. <li>Finds the TOC header replicate based on the name. <li>For
 * each section, creates a replicator based on the result set above: <li>Creates a result set for the section. <li>Creates a result set for the TOC. <li>For
 * each section, builds the section body by finding the replicator and the row in the template by layout class. <li>Adds the section result set to this
 * section replicator. <li>Adds the result title replicator to the template. <li>Create a "cascading replicator" from the metadata in the hotlist.
 * 
 * @see XHTMLNode
 */
public class XHTML_HotlistVisitor implements IXHTML_Visitor
{
	/**
	 * Constructor for XHTML_HotlistVisitor, with a result set and a Locale.
	 * 
	 * @param rs
	 *            The result set to use for replication in building the document.
	 * @param locale
	 *            The locale to use to localize text in the ResultSet.
	 */
	public XHTML_HotlistVisitor(ResultSet rs, Locale locale)
	{
		// The result set and locale are kept as given; filtering and localization happen only in
		// end().
		m_rs = rs;
		m_locale = locale;
	}

	/**
	 * Called before starting the visitor on the document.
	 */
	public void start()
	{
		// nothing to do
	}

	/**
	 * Called at the end of the Visitor on the node. At this point, we know that we have visited all of the XHTMLNodes in a tree and during the accept()
	 * methods, each one has been categorized by the visitor. The nodes that we wanted to touch have been collected in aggregated to give us the state of the
	 * document.
	 */
	public void end()
	{
		// Every anchor node has been collected by now, so sections can be built only after the
		// whole tree is visited.
		buildTOCAndSections();
	}

	/**
	 * Called when accepting each node in the tree.
	 * 
	 * @param nodeToAccept
	 *            The node from the tree to process.
	 */
	public void acceptNode(XHTMLNode nodeToAccept)
	{
		// Nodes without a name attribute are ignored. If the template repeats a name, the last
		// node visited wins.
		if (nodeToAccept.attributes().hasAttribute(M_ATTRIBUTE_NAME))
		{
			if (nodeToAccept.attributes().getAttribute(M_ATTRIBUTE_NAME).equals(M_TOC_NAME))
			{
				m_tocNode = nodeToAccept;
			}
			else if (nodeToAccept.attributes().getAttribute(M_ATTRIBUTE_NAME).equals(M_TOC_HEADER_NAME))
			{
				m_tocHeaderNode = nodeToAccept;
			}
			else if (nodeToAccept.attributes().getAttribute(M_ATTRIBUTE_NAME).equals(M_SECTION_HEADER_NAME))
			{
				m_sectionHeaderNode = nodeToAccept;
			}
		}
	}

	/**
	 * Builds the document by filling in the sections and table of contents with information.
	 */
	private void buildTOCAndSections()
	{
		// This stays false only when all four filtered sets are empty. In that case the whole TOC
		// is dropped further down.
		boolean sectionCreated = false;
		//
		// HTML CONTENT NODE - DELETED
		//
		ResultSetFiltered deletedRS = new ResultSetFiltered(m_rs, new SuppressionFilters(ResultSetFilterEnum.DELETED));
		// Each category gets a section only when it has rows. Sections are added in a fixed order:
		// deleted, unchanged, changed, new. The deleted section uses the stopped image and
		// bookmark.
		if (!deletedRS.isEmpty())
		{
			sectionCreated = true;

			// Create a replicate to contain the section and build the the section specific info:
			ResultSet deletedSectionRS = buildSectionRS(M_STOPPED_IMAGE, getMessage(AgsI18NCode.MSG_AGS_DELETED_EVENTS), M_STOPPED_BOOKMARK,
					getMessage(AgsI18NCode.MSG_AGS_DETELED_EVENTS_DESCRIPTION));

			// Now hook up the data results to the section:
			buildSectionReplicators(deletedSectionRS, deletedRS, m_sectionHeaderNode.deepCopy());

			// Now hook up TOC
			buildTocReplicator(deletedSectionRS, m_tocHeaderNode.deepCopy());
		}

		//
		// HTML CONTENT NODE - UNCHANGED
		//
		ResultSetFiltered unchangedRS = new ResultSetFiltered(m_rs, new SuppressionFilters(ResultSetFilterEnum.UNCHANGED));
		if (!unchangedRS.isEmpty())
		{
			sectionCreated = true;

			// Create a replicate to contain the section and build the the section specific info:
			ResultSet unchangedSectionRS = buildSectionRS(M_UNCHANGED_IMAGE, getMessage(AgsI18NCode.MSG_AGS_UNCHANGED_EVENTS), M_UNCHANGED_BOOKMARK,
					getMessage(AgsI18NCode.MSG_AGS_UNCHANGED_EVENTS_DESCRIPTION));

			// Now hook up the data results to the section:
			buildSectionReplicators(unchangedSectionRS, unchangedRS, m_sectionHeaderNode.deepCopy());

			// Now hook up TOC
			buildTocReplicator(unchangedSectionRS, m_tocHeaderNode.deepCopy());
		}

		//
		// HTML CONTENT NODE - CHANGED
		//
		ResultSetFiltered changedRS = new ResultSetFiltered(m_rs, new SuppressionFilters(ResultSetFilterEnum.CHANGED));
		if (!changedRS.isEmpty())
		{
			sectionCreated = true;

			// Create a replicate to contain the section and build the the section specific info:
			ResultSet changedSectionRS = buildSectionRS(M_CHANGED_IMAGE, getMessage(AgsI18NCode.MSG_AGS_CHANGED_EVENTS), M_CHANGED_BOOKMARK,
					getMessage(AgsI18NCode.MSG_AGS_CHANGED_EVENTS_DESCRIPTION));

			// Now hook up the data results to the section:
			buildSectionReplicators(changedSectionRS, changedRS, m_sectionHeaderNode.deepCopy());

			// Now hook up TOC
			buildTocReplicator(changedSectionRS, m_tocHeaderNode.deepCopy());
		}

		//
		// NEW CONTENT NODE - NEW
		//
		ResultSetFiltered newRS = new ResultSetFiltered(m_rs, new SuppressionFilters(ResultSetFilterEnum.NEW));
		if (!newRS.isEmpty())
		{
			sectionCreated = true;

			// Create a replicate to contain the section and build the the section specific info:
			ResultSet newSectionRS = buildSectionRS(M_NEW_IMAGE, getMessage(AgsI18NCode.MSG_AGS_NEW_EVENTS), M_NEW_BOOKMARK, getMessage(AgsI18NCode.MSG_AGS_NEW_EVENTS_DESCRIPTION));

			// Now hook up the data results to the section:
			buildSectionReplicators(newSectionRS, newRS, m_sectionHeaderNode.deepCopy());

			// Now hook up TOC
			buildTocReplicator(newSectionRS, m_tocHeaderNode.deepCopy());
		}

		// since we have consumed the section bodies and TOC headers.. we need to ditch the original... this will cause no replicates to be left in the tree (i.e.
		// nulled elements) on output
		m_sectionHeaderNode.getParent().removeChildNode(m_sectionHeaderNode);
		m_tocHeaderNode.getParent().removeChildNode(m_tocHeaderNode);

		if (sectionCreated)
		{
			// Build the table of contents RS and then replicate the node for the table of contents.. this also holds the TOC title
			ResultSet tocTitleRS = buildTOCTitleRS();
			XHTMLReplicationNode replicatorNode = new XHTMLReplicationNode(tocTitleRS, ResultSetTypeEnum.XML);

			// The parent is looked up before the TOC node is moved under the replicator. The
			// replicator takes the TOC node's place, so the TOC title repeats once per row of
			// tocTitleRS.
			m_tocNode.getParent().replaceNode(m_tocNode, replicatorNode);
			replicatorNode.addChildNode(m_tocNode);
		}
		else
		{
			m_tocNode.getParent().removeChildNode(m_tocNode);
		}
	}

	/**
	 * Adds a replicator to the TOC with the section header result set.
	 * 
	 * @param sectionHeaderRS
	 *            The result set of the section header to replicate with.
	 * @param tocHeaderNode
	 *            The node in the tree to replicate for the TOC.
	 */
	private void buildTocReplicator(ResultSet sectionHeaderRS, XHTMLNode tocHeaderNode)
	{
		// The header result set has one row, so this yields one TOC entry per section.
		XHTMLReplicationNode replicatorNode = new XHTMLReplicationNode(sectionHeaderRS, ResultSetTypeEnum.XML);
		replicatorNode.addChildNode(tocHeaderNode);
		m_tocHeaderNode.getParent().addChildNode(replicatorNode, m_tocHeaderNode);
	}

	/**
	 * Adds a replicator to the section with the result set.
	 * 
	 * @param sectionHeaderRS
	 *            The result set of the section header to replicate with.
	 * @param sectionDataRS
	 *            The result set of the section data to replicate with.
	 * @param sectionNode
	 *            The node in the tree to replicate for the section.
	 */
	private void buildSectionReplicators(ResultSet sectionHeaderRS, ResultSet sectionDataRS, XHTMLNode sectionNode)
	{
		// This metadata set drives both the column header cells and the per-row cells, so they
		// always line up.
		ResultSet sectionMetadataRS = buildMetadataRS(sectionDataRS);

		// Hook up the section header as a replicator:
		XHTMLReplicationNode replicatorNode = new XHTMLReplicationNode(sectionHeaderRS, ResultSetTypeEnum.XML);
		replicatorNode.addChildNode(sectionNode);
		m_sectionHeaderNode.getParent().addChildNode(replicatorNode, m_sectionHeaderNode);

		// Find the row def within the row for metadata:
		List listBodyNodes = sectionNode.findAttributeValuePair("name", "ListBody");

		// The section template must contain a ListBody node with at least two tableRow rows. The
		// first row is the header row and the second is the body row. Each row's first child is
		// the cell definition. Any other layout throws here.
		List listBodyRows = ((XHTMLNode) listBodyNodes.get(0)).findAttributeValuePair("layoutClass", "tableRow");
		XHTMLNode rowHeaderDefNode = (XHTMLNode) ((XHTMLNode) listBodyRows.get(0)).childIterator().next();
		XHTMLNode rowBodyDefNode = (XHTMLNode) ((XHTMLNode) listBodyRows.get(1)).childIterator().next();
		XHTMLNode rowBodyRowNode = (XHTMLNode) listBodyRows.get(1);

		XHTMLReplicationNode rowHeaderReplicator = new XHTMLReplicationNode(sectionMetadataRS, ResultSetTypeEnum.XML);
		// Inside the header row, the header cell definition repeats once per metadata column.
		rowHeaderDefNode.getParent().replaceNode(rowHeaderDefNode, rowHeaderReplicator);
		rowHeaderReplicator.addChildNode(rowHeaderDefNode);

		XHTMLReplicationNode rowBodyMetaReplicator = new XHTMLReplicationNode(sectionMetadataRS, ResultSetTypeEnum.XML);
		rowBodyDefNode.getParent().replaceNode(rowBodyDefNode, rowBodyMetaReplicator);
		rowBodyMetaReplicator.addChildNode(rowBodyDefNode);
		rowBodyMetaReplicator.setComplete(false); // This ensures that the metadata gets refreshed after all the "values" for a row are consumed

		// Hook up the data result set as a replicator:
		XHTMLReplicationNode rowBodyDataReplicator = new XHTMLReplicationNode(sectionDataRS, ResultSetTypeEnum.HTML);
		// The body row is wrapped last, after its cell was already wrapped. This nests per-column
		// cells inside a row that repeats for each data row of the section.
		rowBodyRowNode.getParent().replaceNode(rowBodyRowNode, rowBodyDataReplicator);
		rowBodyDataReplicator.addChildNode(rowBodyRowNode);
	}

	/**
	 * Builds up the section result set with predefined values from this class.
	 * 
	 * @param image
	 *            The image to use (e.g. stopped).
	 * @param name
	 *            The name of the section (in user language).
	 * @param bookmark
	 *            The bookmark to use in the segment.
	 * @param description
	 *            The description of the section (in user language).
	 * @return The built up resultset for the section.
	 */
	private ResultSet buildSectionRS(String image, String name, String bookmark, String description)
	{
		// Create a replicate to contain the section and build the the section specific info:
		ResultSetXML resultSetXML = new ResultSetXML(m_locale);
		// The four metadata columns must stay in the same order as the four addValue calls below.
		resultSetXML.addMetadataItem("sectionImage", "xs:string", "100");
		resultSetXML.addMetadataItem("sectionName", "xs:string", "100");
		resultSetXML.addMetadataItem("sectionBookmark", "xs:string", "100");
		resultSetXML.addMetadataItem("sectionDesc", "xs:string", "100");
		// There is one row, so the section header replicates exactly once.
		resultSetXML.addRow();
		resultSetXML.addValue(image);
		resultSetXML.addValue(name);
		resultSetXML.addValue(bookmark);
		resultSetXML.addValue(description);

		return resultSetXML;
	}

	/**
	 * Creates a default resultSet for the TOC title.
	 * 
	 * @return The ResultSetXML for the TOC title.
	 */
	private ResultSet buildTOCTitleRS()
	{
		// containing the title of the table of contents.
		ResultSetXML resultSetXML = new ResultSetXML(m_locale);
		// There is a single column and a single row, so the TOC title is emitted once.
		resultSetXML.addMetadataItem("tocTitle", "xs:string", "100");
		resultSetXML.addRow();
		resultSetXML.addValue(getMessage(AgsI18NCode.MSG_AGS_TABLE_OF_CONTENTS));
		return resultSetXML;
	}

	/**
	 * Builds up a metadata result set component and returns it from a "source result set". Allows the sections to find out what the metadata was for formatting
	 * the section header. Needs to be used in order to fill in the Section header and rows.
	 * 
	 * @param rs
	 *            The source resultset, filtered by the categories above.
	 * @return A XMLResultSet with the correct metadata contained.
	 */
	private ResultSet buildMetadataRS(ResultSet rs)
	{
		ResultSetXML metadataResultSet = new ResultSetXML(m_locale);
		// Each metadata column of the source becomes one row here, holding its name and topic
		// reference.
		metadataResultSet.addMetadataItem("dataItemName", "xs:string", "100");
		metadataResultSet.addMetadataItem("dataItemValue", "xs:string", "100");

		// For each iteration, build the metadata result set:
		for (Iterator it = rs.getMetadata(); it.hasNext();)
		{
			MetadataItem item = (MetadataItem) it.next();
			// The status column is skipped, so it gets neither a header cell nor a body cell. A
			// source with only the status column yields zero rows.
			if (!item.name().equals(ResultSet.STATUS_TOPIC.name()))
			{
				metadataResultSet.addRow();
				metadataResultSet.addValue(item.name());
				metadataResultSet.addValue(item.makeTopic().reference());
			}
		}

		return metadataResultSet;
	}

	/**
	 * Gets a local globalized message code for the locale.
	 * 
	 * @param msgCode
	 *            The message code to localize.
	 * @return A localized string.
	 */
	private String getMessage(I18NCode msgCode)
	{
		// The locale goes through its string form to get a content locale. The message is built
		// with no arguments.
		return I18NUtil.getMessage(msgCode, null, LocaleUtil.createContentLocale(m_locale.toString()));
	}

	private XHTMLNode m_tocNode;
	private XHTMLNode m_tocHeaderNode;
	private XHTMLNode m_sectionHeaderNode;
	private ResultSet m_rs;
	private Locale m_locale;

	private static final String M_ATTRIBUTE_NAME = "name";
	private static final String M_TOC_NAME = "toc";
	private static final String M_TOC_HEADER_NAME = "tocHeader";
	private static final String M_SECTION_HEADER_NAME = "sectionHeader";
	private static final String M_STOPPED_BOOKMARK = "stoppedEvents";
	private static final String M_UNCHANGED_BOOKMARK = "unchangedEvents";
	private static final String M_CHANGED_BOOKMARK = "changedEvents";
	private static final String M_NEW_BOOKMARK = "newEvents";
	private static final String M_STOPPED_IMAGE = "../ags/images/summary/icon_ceased.gif";
	private static final String M_UNCHANGED_IMAGE = "../ags/images/summary/icon_ongoing.gif";
	private static final String M_CHANGED_IMAGE = "../ags/images/summary/icon_ongoing.gif";
	private static final String M_NEW_IMAGE = "../ags/images/summary/icon_new.gif";
}
