package com.norbevia.asv;

import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * Utility class for parsing a Report Data Service selection specification. This
 * class will parse the selection specification and store the values in an
 * object for future use
 */
public class ReportDataServiceSelection
{
	private String m_searchPath; // You should set this at the creation time
	private String m_original_selectionSpec; // This is the original specifications
	private boolean m_metricWatchRule; // classify whether the watch rule
										// is a metric watch rule
	private ArrayList performancePatternThresholds = new ArrayList(); // store the performance pattern
	/**
	 * Entry i of this list is the include flag for threshold i, kept as raw text. The values list
	 * holds one more entry than the thresholds. All three lists are only appended to and never
	 * cleared, so each process() call adds another set.
	 */
	private ArrayList performancePatternThresholdsIncludes = new ArrayList();
	private ArrayList performancePatternValues = new ArrayList();
	private String m_measure_value; // for non-metric watch rule
	private boolean m_measure_value_inclusive = false; // for non-metric watch rule
	private String m_measure_value1;// for non-metric watch rule
	private boolean m_measure_value_inclusive1 = false; // for non-metric watch rule
	private String m_measure_operator; // for non-metric watch rule
	private String m_selectionXML;
	private String m_contentLocale;
	private String m_burstID;
	private boolean m_case_insensitive = false;
	private final static String M_MEASURE_VALUE_XPATH      = "/selection/measure_value";
	private final static String M_MEASURE_VALUE1_XPATH      = "/selection/measure_value1";
	private final static String M_MEASURE_VALUE_INCLUSIVE_XPATH      = "/selection/measure_value_inclusive";
	private final static String M_MEASURE_VALUE_INCLUSIVE1_XPATH      = "/selection/measure_value_inclusive1";
	private final static String M_OPERATION_XPATH          = "/selection/operation";
	private final static String M_SELECTION_XPATH          = "/selection/selections";
	private final static String M_LOCALE_XPATH              = M_SELECTION_XPATH + "/@contentLocale";
	private final static String M_BURST_KEY_XPATH          = M_SELECTION_XPATH + "/burst-context";
	private final static String M_CASE_INSENSITIVE_XPATH    = "/selection/case_insensitive";
	private final static String M_VERSION_TYPE                  = "/selection/version";
	private final static String M_SUB_TYPE_XPATH                = "/selection/type";
	private final static String M_SUB_PERFPATTERN_XPATH         = "/selection/perfPattern";
	private final static String M_SUB_PERFPATTERN_XPATH_STUB  = "/selection/";
	public final static String M_PERFPATTERN_GOOD				= "good";
	public final static String M_PERFPATTERN_AVERAGE			= "average";
	public final static String M_PERFPATTERN_POOR				= "poor";

	/**
	 * Creates a new instance.
	 */
	public ReportDataServiceSelection(String selectionsXML, String searchPath)
	{
		// Only stores the inputs. Nothing is parsed or checked until process() runs, so before
		// then every getter returns null, false or an empty list.
		m_original_selectionSpec = selectionsXML;
		m_searchPath = searchPath;

	}

	/**
	 * Parses the specification and fills the fields read by the getters. A document that does not
	 * parse, or a missing required element, is logged and thrown as AgentServiceException naming
	 * the search path. Fields set before the throw keep their values.
	 */
	public void process() throws com.norbevia.asv.AgentServiceException
	{
		final SAXReader xmlReader = new SAXReader();
		// Do not resolve external entities or DTDs in the selection specification
		try
		{
			// These features must be set before read() is called, since they only affect the parse
			// that follows.
			xmlReader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			xmlReader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			xmlReader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		}
		catch (SAXException se)
		{
			// The parser does not support these features; continue with its defaults.
		}
		StringReader stringReader = new StringReader(m_original_selectionSpec);
		Document doc = null;

		try
		{
			doc = xmlReader.read(stringReader);
		}
		catch(DocumentException e)
		{
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR,
					AsvI18NCode.MSG_ASV_CANNOT_PARSE_SELECTION_SPEC,  new Object[] { m_searchPath, e.getLocalizedMessage()});
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_CANNOT_PARSE_SELECTION_SPEC,
					new Object[] { m_searchPath, e.getLocalizedMessage()});
		}

		// 1. Check watch rule version
		String versionString  = getStringValue(doc, M_VERSION_TYPE, AsvI18NCode.MSG_ASV_MISSING_VERSION);
		int version  = 0;
		
		// The version number is the first character of the version string
		try
		{
			// Only the first character counts, so "2.1" and "25" both give 2. A missing version
			// element has already thrown inside getStringValue.
			version = Integer.parseInt(versionString.length() > 0 ? versionString.substring(0, 1) : versionString);			
		}
		catch(NumberFormatException e)
		{
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR,
					AsvI18NCode.MSG_ASV_INVALID_VERSION,  new Object[] {m_searchPath});
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_INVALID_VERSION, new Object[] {m_searchPath});
		}
	
		// Any version other than 2 never reads a type and is always treated as non-metric.
		String sub_type = "nonMetric"; // Default to the non-metric processing
		
		// Only version "2" carries a type
		if (version == 2)
		{
			// 2. Check type.  If it can be found, then continue
			sub_type  = getStringValue(doc, M_SUB_TYPE_XPATH, AsvI18NCode.MSG_ASV_MISSING_METRIC_TYPE);
		}

		// The match ignores case, so "Metric" or "METRIC" select the metric branch. Any other type
		// value falls to non-metric.
		m_metricWatchRule = sub_type.equalsIgnoreCase("metric");
		
		if ( m_metricWatchRule )
		{			
			// If the sub type is "metric"
			// then, parse the metric specific tags
			processMetricSelection(doc);
		}
		else
		{
			// For nonMetric watch rules, just get the measure tags
			processNonMetricSelection(doc);
		}


		// This is read after the rule-specific tags, so a missing measure or pattern element is
		// reported before a missing selections element.
		Node selectionsNode = doc.selectSingleNode(M_SELECTION_XPATH);
		if (selectionsNode == null)
		{
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR,
					AsvI18NCode.MSG_ASV_MISSING_SELECTION,  new Object[] {m_searchPath});
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_MISSING_SELECTION, new Object[] {m_searchPath});
		}

		StringWriter stringWriter = new StringWriter();
		XMLWriter writer = new XMLWriter(stringWriter);

		try
		{
			// The written text includes the selections element itself with its attributes, not
			// only its children.
			writer.write(selectionsNode);
		}
		catch (IOException ioe )
		{
			// Ignore this, we've got an in-memory buffer here.
		}

		m_selectionXML = stringWriter.getBuffer().toString();

		// contentLocale is an attribute of the selections element and burst-context is a child of
		// it. Both are required.
		m_contentLocale = getStringValue(doc, M_LOCALE_XPATH, AsvI18NCode.MSG_ASV_MISSING_LOCALE);
		m_burstID = getStringValue(doc, M_BURST_KEY_XPATH, AsvI18NCode.MSG_ASV_MISSING_BURST_KEY);
	}

	/**
	 * Fills the three pattern lists from the perfPattern element. Each pattern reads N thresholds
	 * and N include flags and adds N+1 values. For example, perfPattern_high gives 2 thresholds
	 * and the values poor, average, good. The pattern name is matched case-sensitively. An
	 * unrecognised name adds nothing and raises no error, leaving all lists empty.
	 */
	private void processMetricSelection(Document doc) throws AgentServiceException
	{
		String performancePattern = getStringValue(doc, M_SUB_PERFPATTERN_XPATH, AsvI18NCode.MSG_ASV_MISSING_PERFORMANCE_PATTERN);
		

		if (performancePattern.equals("perfPattern_high"))
		{
			performancePatternThresholds.add(getStringValue(doc, M_SUB_PERFPATTERN_XPATH_STUB+"perfPattern_high_0", AsvI18NCode.MSG_ASV_MISSING_PERFORMANCE_PATTERN_VALUE));
			performancePatternThresholds.add(getStringValue(doc, M_SUB_PERFPATTERN_XPATH_STUB+"perfPattern_high_1", AsvI18NCode.MSG_ASV_MISSING_PERFORMANCE_PATTERN_VALUE));
						
			performancePatternThresholdsIncludes.add(getStringValue(doc, M_SUB_PERFPATTERN_XPATH_STUB+"perfPattern_high_0_include", AsvI18NCode.MSG_ASV_MISSING_PERFORMANCE_PATTERN_VALUE_INCLUDE));
			performancePatternThresholdsIncludes.add(getStringValue(doc, M_SUB_PERFPATTERN_XPATH_STUB+"perfPattern_high_1_include", AsvI18NCode.MSG_ASV_MISSING_PERFORMANCE_PATTERN_VALUE_INCLUDE));
						
			performancePatternValues.add(M_PERFPATTERN_POOR);
			performancePatternValues.add(M_PERFPATTERN_AVERAGE);
			performancePatternValues.add(M_PERFPATTERN_GOOD);
			
		}
		else if (performancePattern.equals("perfPattern_medium"))
		{
			performancePatternThresholds.add(getStringValue(doc, M_SUB_PERFPATTERN_XPATH_STUB+"perfPattern_medium_0", AsvI18NCode.MSG_ASV_MISSING_PERFORMANCE_PATTERN_VALUE));
			performancePatternThresholds.add(getStringValue(doc, M_SUB_PERFPATTERN_XPATH_STUB+"perfPattern_medium_1", AsvI18NCode.MSG_ASV_MISSING_PERFORMANCE_PATTERN_VALUE));
			performancePatternThresholds.add(getStringValue(doc, M_SUB_PERFPATTERN_XPATH_STUB+"perfPattern_medium_2", AsvI18NCode.MSG_ASV_MISSING_PERFORMANCE_PATTERN_VALUE));
			performancePatternThresholds.add(getStringValue(doc, M_SUB_PERFPATTERN_XPATH_STUB+"perfPattern_medium_3", AsvI18NCode.MSG_ASV_MISSING_PERFORMANCE_PATTERN_VALUE));
			
			performancePatternThresholdsIncludes.add(getStringValue(doc, M_SUB_PERFPATTERN_XPATH_STUB+"perfPattern_medium_0_include", AsvI18NCode.MSG_ASV_MISSING_PERFORMANCE_PATTERN_VALUE_INCLUDE));
			performancePatternThresholdsIncludes.add(getStringValue(doc, M_SUB_PERFPATTERN_XPATH_STUB+"perfPattern_medium_1_include", AsvI18NCode.MSG_ASV_MISSING_PERFORMANCE_PATTERN_VALUE_INCLUDE));
			performancePatternThresholdsIncludes.add(getStringValue(doc, M_SUB_PERFPATTERN_XPATH_STUB+"perfPattern_medium_2_include", AsvI18NCode.MSG_ASV_MISSING_PERFORMANCE_PATTERN_VALUE_INCLUDE));
			performancePatternThresholdsIncludes.add(getStringValue(doc, M_SUB_PERFPATTERN_XPATH_STUB+"perfPattern_medium_3_include", AsvI18NCode.MSG_ASV_MISSING_PERFORMANCE_PATTERN_VALUE_INCLUDE));
						
			performancePatternValues.add(M_PERFPATTERN_POOR);
			performancePatternValues.add(M_PERFPATTERN_AVERAGE);
			performancePatternValues.add(M_PERFPATTERN_GOOD);
			// Medium peaks in the middle: four thresholds split the range into five bands that
			// rise to good and fall back to poor.
			performancePatternValues.add(M_PERFPATTERN_AVERAGE);
			performancePatternValues.add(M_PERFPATTERN_POOR);
			
			
		}
		else if(performancePattern.equals("perfPattern_low"))
		{
			performancePatternThresholds.add(getStringValue(doc, M_SUB_PERFPATTERN_XPATH_STUB+"perfPattern_low_0", AsvI18NCode.MSG_ASV_MISSING_PERFORMANCE_PATTERN_VALUE));
			performancePatternThresholds.add(getStringValue(doc, M_SUB_PERFPATTERN_XPATH_STUB+"perfPattern_low_1", AsvI18NCode.MSG_ASV_MISSING_PERFORMANCE_PATTERN_VALUE));
			
			performancePatternThresholdsIncludes.add(getStringValue(doc, M_SUB_PERFPATTERN_XPATH_STUB+"perfPattern_low_0_include", AsvI18NCode.MSG_ASV_MISSING_PERFORMANCE_PATTERN_VALUE_INCLUDE));
			performancePatternThresholdsIncludes.add(getStringValue(doc, M_SUB_PERFPATTERN_XPATH_STUB+"perfPattern_low_1_include", AsvI18NCode.MSG_ASV_MISSING_PERFORMANCE_PATTERN_VALUE_INCLUDE));
			
			// Low is the reverse of high, so the lowest band is good.
			performancePatternValues.add(M_PERFPATTERN_GOOD);
			performancePatternValues.add(M_PERFPATTERN_AVERAGE);
			performancePatternValues.add(M_PERFPATTERN_POOR);
		}
		
	}
	
	/**
	 * measure_value1 and operation are required for every operator, not only for "between", and a
	 * missing one throws.
	 */
	private void processNonMetricSelection(Document doc) throws AgentServiceException
	{
		m_measure_value = getStringValue(doc, M_MEASURE_VALUE_XPATH, AsvI18NCode.MSG_ASV_MISSING_MEASURE_VALUE);
		m_measure_value1 = getStringValue(doc, M_MEASURE_VALUE1_XPATH, AsvI18NCode.MSG_ASV_MISSING_MEASURE_VALUE1);
		m_measure_operator = getStringValue(doc, M_OPERATION_XPATH, AsvI18NCode.MSG_ASV_MISSING_OPERATION);
		
		
		// The inclusive flags are read only for "between". For other operators they stay false.
		if (m_measure_operator.equals("between"))
		{
			m_measure_value_inclusive = getBooleanValue(doc, M_MEASURE_VALUE_INCLUSIVE_XPATH, AsvI18NCode.MSG_ASV_MISSING_MEASURE_VALUE_INCLUSIVE);
			m_measure_value_inclusive1 = getBooleanValue(doc, M_MEASURE_VALUE_INCLUSIVE1_XPATH, AsvI18NCode.MSG_ASV_MISSING_MEASURE_VALUE_INCLUSIVE);	
		}
		
		
		// Unlike the string reads, a missing case_insensitive element is logged but does not stop
		// processing.
		m_case_insensitive = getBooleanValue(doc, M_CASE_INSENSITIVE_XPATH, AsvI18NCode.MSG_ASV_MISSING_CASE_INSENSITIVE);

	}

	

	/**
	 * @return the current burst key
	 */
	public String getBurstID()
	{
		return m_burstID;
	}

	/**
	 * @return the current content locale to use for reading the report
	 */
	public String getContentLocale()
	{
		return m_contentLocale;
	}

	// Getter methods start here
	/**
	 * Gets the measure operator for the report to compare with.
	 * 
	 * @return the measure operator for the report to compare with.
	 */
	public String getMeasureOperator()
	{
		return m_measure_operator;
	}

	/**
	 * Gets the measure value for the report.
	 * 
	 * @return the measure value for the report.
	 */
	public String getMeasureValue()
	{
		return m_measure_value;
	}

	/**
	 * Gets the measure_value1 for the report.
	 * 
	 * @return the measure_value1 for the report.
	 */
	public String getMeasureValue1()
	{
		return m_measure_value1;
	}

	/**
	 * Gets the measure value inclusive for the report.
	 * 
	 * @return the measure value inclusive for the report.
	 */
	public boolean getMeasureValueInclusive()
	{
		return m_measure_value_inclusive;
	}

	/**
	 * Gets the measure value inclusive 1 for the report.
	 * 
	 * @return the measure value inclusive 1 for the report.
	 */
	public boolean getMeasureValueInclusive1()
	{
		return m_measure_value_inclusive1;
	}

	/**
	 * @return the selections XML sub-tree.
	 */
	public String getSelectionXML()
	{
		return m_selectionXML;
	}

	/**
	 * @return whether the comparison is case insensitive.
	 */
	public boolean getCaseInsensitive()
	{
		return m_case_insensitive;
	}

	
	/**
	 * @return if the watch rule is metric watch rule
	 */
	public Boolean isMetricWatchRule()
	{
		return m_metricWatchRule;
	}

	/**
	 * @return the thresholds of performance pattern, especially for metric watch rules
	 */
	public ArrayList getPerformancePatternThresholds()
	{
		return performancePatternThresholds;
	}
	
	/**
	 * @return the thresholds' includes of performance pattern, especially for metric watch rules
	 */
	public ArrayList getPerformancePatternThresholdsIncludes()
	{
		return performancePatternThresholdsIncludes;
	}
	
	/**
	 * @return the values of performance pattern, especially for metric watch rules
	 */
	public ArrayList getPerformancePatternValues()
	{
		return performancePatternValues;
	}
	
	
	
	/**
	 * Throws when the node is absent. A node that is present but empty returns its text unchanged
	 * and is not treated as missing.
	 */
	private String getStringValue(Document doc, String xPath, I18NCode errorCode)
			throws com.norbevia.asv.AgentServiceException
	{
		String str;
		Node node = doc.selectSingleNode(xPath);

		if (node == null)
		{
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR,
					errorCode, new Object[] {m_searchPath});
			throw new AgentServiceException(errorCode, new Object[] {m_searchPath});
		}

		str = node.getText();

		return str;
	}

	/**
	 * Never throws. A missing node is logged at error level and yields false. Boolean.valueOf
	 * gives true only for "true" in any case, so "yes" or "1" give false.
	 */
	private boolean getBooleanValue(Document doc, String xPath, I18NCode errorCode)
	{
		boolean ret_value = false;
		Node node = doc.selectSingleNode(xPath);

		if (node == null)
		{
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR,
					errorCode,  new Object[] {m_searchPath});
		}
		else
		{
			ret_value = Boolean.valueOf(node.getText()).booleanValue();
		}

		return ret_value;
	}

	
}
