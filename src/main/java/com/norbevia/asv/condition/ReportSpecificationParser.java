package com.norbevia.asv.condition;

import com.norbevia.asv.ASVCategory;
import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.asv.resultset.MetadataItem;
import com.norbevia.asv.resultset.ResultSetSortTopic;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.util.XMLParser;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.DOMReader;
import org.dom4j.io.SAXReader;
import org.dom4j.util.NodeComparator;
import org.xml.sax.SAXException;

/**
 * Encapsulates a dom4j document for the purpose of examining report level
 * information contained within a report specification.
 */
public class ReportSpecificationParser
{
  // class instance variables

  private Document m_specDoc;
  /**
   * Starts null; getUpgrader creates the reflective SpecUpgrader on first use unless setUpgrader
   * supplied another implementation first.
   */
  private ISpecUpgrader m_upgrader;

  private static final String TOPIC_NAME = "@refDataItem";
  private static final String SORT_ORDER = "@sortOrder";
  /**
   * Every step matches by local-name() so the query finds sort items whatever namespace the
   * specification declares. A default namespace would otherwise stop plain element names from
   * matching.
   */
  private static final String SORT_ITEMS =
     "//*[local-name()='list']/*[local-name()='sortList']/*[local-name()='sortItem']";
  private static final String ASCENDING = "ascending";


  /**
   * Constructs an instance of this class with the provided specification to
   * parse. A null or empty specification is replaced by an empty report.
   * 
   * @param specs
   *          the report specification to parse
   * @throws AgentServiceException
   *           if the report specification cannot be parsed
   */
  public ReportSpecificationParser(String specs) throws AgentServiceException
  {
    try
    {
      // A null or empty specification is replaced by a minimal report with one empty layout, so
      // later queries find nothing and getSortTopics returns an empty array.
      if (specs == null || specs.length() == 0)
      {
        specs = "<report xmlns=\"http://developer.norbevia.com/schemas/report/5.0/\" expressionLocale=\"en-CA\"><layouts><layout/></layouts></report>";
      }
      SAXReader reader = new SAXReader();
      // do not resolve external entities from the specification
      reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
      reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
      m_specDoc = reader.read(new StringReader(specs));
      // Normalizing merges adjacent text nodes, so getText and NodeComparator see one text node
      // where the parser might have produced several.
      m_specDoc.normalize();
    }
    catch (DocumentException e)
    {
      throw new AgentServiceException(
         AsvI18NCode.MSG_ASV_CANNOT_PARSE_REPORT_SPEC,
         new Object[]{e.getLocalizedMessage()});
    }
    catch (SAXException e)
    {
      throw new AgentServiceException(
         AsvI18NCode.MSG_ASV_CANNOT_PARSE_REPORT_SPEC,
         new Object[]{e.getLocalizedMessage()});
    }
  }

  /**
   * Gets an array of sort topics comprising the report's sort metadata.
   * @return an array of ResultSetSortTopic objects
   * @throws AgentServiceException if a problem occurs reading the report sort options
   */
  public ResultSetSortTopic[] getSortTopics() throws AgentServiceException
  {
    List result = new ArrayList();
    try
    {
      List sortListElements = m_specDoc.selectNodes(SORT_ITEMS);
      Iterator iter = sortListElements.iterator();
      while (iter.hasNext())
      {
        Element element = (Element)iter.next();
        // selectSingleNode returns null for a missing attribute. A sort item without refDataItem
        // then fails at getText and is reported as a sort failure.
        Node topicValueNode = element.selectSingleNode(TOPIC_NAME);
        Node sortOrderNode = element.selectSingleNode(SORT_ORDER);

        String topicValue = topicValueNode.getText();
        // A sort item with no sortOrder attribute is treated as ascending.
        String sortOrder = ASCENDING;
        if (sortOrderNode != null)
        {
          sortOrder = sortOrderNode.getText();
        }
        
        // The same reference name is passed for each MetadataItem argument.
        MetadataItem item = new MetadataItem(topicValue, topicValue, topicValue);        
        ResultSetSortTopic topic = new ResultSetSortTopic(item.makeTopic(), sortOrder);
        result.add(topic);
        
      }
    }
    catch (Exception e)
    {
      // Any failure in any sort item discards the whole list; no partial result is returned.
      throw new AgentServiceException(
         AsvI18NCode.MSG_ASV_UNABLE_TO_SORT_RESULTSET, e);
    }
        
    return (ResultSetSortTopic[])result.toArray(new ResultSetSortTopic[0]);
  }
  
  /**
   * Returns the XML source of the report specification held by this instance.
   * 
   * @return the report specification source.
   * @throws IOException
   */
  public String asXML() throws IOException
  {
    return m_specDoc.asXML();
  }

  /**
   * Compares report specifications owned by this object and another object.
   * 
   * @param obj
   *          the object to compare with this object
   * @return true if report specs are equal, false otherwise.
   */
  public boolean specEqualTo(Object obj)
  {
    // Starts true, so an argument that is not a ReportSpecificationParser, including null,
    // compares as equal.
    boolean result = true;
    if (obj instanceof ReportSpecificationParser)
    {
      final ReportSpecificationParser parser = (ReportSpecificationParser) obj;
      result = compareSelectionAndFilters(parser);
      String nameSpace1 = parser.m_specDoc.getRootElement().getNamespaceURI();
      String nameSpace2 = m_specDoc.getRootElement().getNamespaceURI();
      // An upgrade is tried only when the comparison failed and both root namespaces are present
      // and differ.
      if (!result && nameSpace1 != null && nameSpace2 != null
        && !nameSpace1.equals(nameSpace2))
      {
        // report spec version mismatched. so upgrade the specs and see if it passes
        String debugMsg = "ReportSpecificationParser SpecUpgrader: Previous event run's report specification version does not match"
           + " with current report specification. \n found: " + nameSpace1
           + ", expected: " + nameSpace2
           + ", so will proceed with upgrade for event runs's report spcification";
        SDSLogger.getLogger(ASVCategory.RUNTIME).debug(debugMsg);
        try
        {
          final ISpecUpgrader upgrader = getUpgrader();
          // Both documents are replaced in place, so this instance and the argument keep the
          // upgraded specifications after the call.
          parser.m_specDoc = upgrader.upgrade(parser.m_specDoc);
          m_specDoc = upgrader.upgrade(m_specDoc);
          // Repeats the full comparison on the upgraded documents.
          result = compareSelectionAndFilters(parser);
        }
        catch (AgentServiceException e)
        {
          // A failed upgrade is logged, and the result stays false.
          SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, e);
        }
      }
    }
    return result;
  }

  /**
   * Only the first selection that has dataItem children, the first detailFilters and the first
   * summaryFilters are compared. Everything else in the specification is ignored.
   */
  private boolean compareSelectionAndFilters(ReportSpecificationParser parser)
  {
    return compareNodes(parser.m_specDoc, m_specDoc,
        "//*[local-name()='selection'][./*[local-name()='dataItem']]") // selection does not compare when empty
      && compareNodes(parser.m_specDoc, m_specDoc,
        "//*[local-name()='detailFilters']")
      && compareNodes(parser.m_specDoc, m_specDoc,
        "//*[local-name()='summaryFilters']");
  }

  private boolean compareNodes(Document doc1, Document doc2, String xPath)
  {
    Node node1 = doc1.selectSingleNode(xPath);
    Node node2 = doc2.selectSingleNode(xPath);
    NodeComparator comp = new NodeComparator();
    boolean result = false;
    // Absent in both documents counts as equal; absent in only one counts as unequal.
    if (node1 != null && node2 != null)
      result = comp.compare(node1, node2) == 0;
    else
      result = (node1 == null && node2 == null);
    return result;
  }

  /**
   * @see java.lang.Object#hashCode()
   */
  public int hashCode()
  {
    // Follows the held document, which changes when specEqualTo upgrades it.
    return m_specDoc.hashCode();
  }

  /**
   * Sets upgrader instance
   * 
   * @param upgrader
   */
  public void setUpgrader(ISpecUpgrader upgrader)
  {
    this.m_upgrader = upgrader;
  }

  /**
   * Retrieves upgrader instance
   * 
   * @return if upgrader is set it will return, otherwise default upgrader
   *         instance will be provided
   */
  public ISpecUpgrader getUpgrader()
  {
    if (this.m_upgrader == null)
    {
      this.m_upgrader = new SpecUpgrader();
    }
    return this.m_upgrader;
  }

  /**
   * Use this interface to replace report specification actual upgrade logic.
   * Normally its implementer is {@link SpecUpgrader}
   */
  interface ISpecUpgrader
  {
    /**
     * Upgrades received report specification
     * 
     * @param document
     *          specification to be upgraded
     * @return upgraded report specification
     * @throws AgentServiceException
     *           if the upgrade fails
     */
    Document upgrade(Document document) throws AgentServiceException;
  }

  /**
   * Reflection dependent code is encapsulated here. This implementation is
   * the default ISpecUpgrader implementation. The RSpecUpgrade classes are
   * called via reflection and must be available at execution time.
   */
  class SpecUpgrader implements ISpecUpgrader
  {

    /**
     * The reflective helpers are created on first use and reused for the life of this
     * SpecUpgrader.
     */
    private Object messages = null;

    private Object config = null;

    private Object upgrader = null;

    /**
     * Upgrades the given report specification
     * 
     * @param document
     *          for upgrade
     * @return newly created report specification
     * @throws AgentServiceException
     *            if the upgrade fails
     */
    @Override
    public Document upgrade(Document document) throws AgentServiceException
    {
      // Conversion happens outside the try, so its AgentServiceException propagates unchanged.
      Object doc = dom4jToW3c(document);
      try
      {
        String debugMsg = "ReportSpecificationParser SpecUpgrader: report specification upgrade started";
        SDSLogger.getLogger(ASVCategory.RUNTIME).debug(debugMsg);
        // getUpgradeMethod also calls getUpgrader, so the engine and its messages and
        // configuration are built on the first upgrade.
        doc = this.getUpgradeMethod().invoke(this.getUpgrader(), doc);
        debugMsg = "ReportSpecificationParser SpecUpgrader: report specification upgraded with success.";
        SDSLogger.getLogger(ASVCategory.RUNTIME).debug(debugMsg);
      }
      catch (ClassNotFoundException e)
      {
        throw new AgentServiceException(AsvI18NCode.MSG_ASV_UNABLE_TO_UPGRADE_REPORT_SPEC, e);
      }
      catch (IllegalArgumentException e)
      {
        throw new AgentServiceException(AsvI18NCode.MSG_ASV_UNABLE_TO_UPGRADE_REPORT_SPEC, e);
      }
      catch (SecurityException e)
      {
        throw new AgentServiceException(AsvI18NCode.MSG_ASV_UNABLE_TO_UPGRADE_REPORT_SPEC, e);
      }
      catch (IllegalAccessException e)
      {
        throw new AgentServiceException(AsvI18NCode.MSG_ASV_UNABLE_TO_UPGRADE_REPORT_SPEC, e);
      }
      catch (InvocationTargetException e)
      {
        throw new AgentServiceException(AsvI18NCode.MSG_ASV_UNABLE_TO_UPGRADE_REPORT_SPEC, e);
      }
      catch (NoSuchMethodException e)
      {
        throw new AgentServiceException(AsvI18NCode.MSG_ASV_UNABLE_TO_UPGRADE_REPORT_SPEC, e);
      }
      catch (InstantiationException e)
      {
        throw new AgentServiceException(AsvI18NCode.MSG_ASV_UNABLE_TO_UPGRADE_REPORT_SPEC, e);
      }
      // The reflective upgrade must return an org.w3c.dom.Document, otherwise this cast throws
      // ClassCastException.
      return w3cToDom4j((org.w3c.dom.Document) doc);
    }

    /**
     * w3c to dom4j converter
     * 
     * @param w3cDoc
     * @return <code>Document</code>
     */
    private Document w3cToDom4j(org.w3c.dom.Document w3cDoc)
    {
      DOMReader reader = new DOMReader();
      return reader.read(w3cDoc);
    }

    /**
     * dom4j to w3c converter
     * 
     * @param dom4jDoc
     * @return <code>org.w3c.dom.Document</code>
     * @throws AgentServiceException
     *           if the document cannot be parsed
     */
    private org.w3c.dom.Document dom4jToW3c(Document dom4jDoc) throws AgentServiceException
    {
      org.w3c.dom.Document doc = null;
      try
      {
        // Converts by serializing to text and parsing it again rather than copying nodes.
        StringReader reader = new StringReader(dom4jDoc.asXML());
        XMLParser parser = new XMLParser(reader);
        doc = parser.parse();
        return doc;
      }
      catch (ParserConfigurationException e)
      {
        throw new AgentServiceException(
          AsvI18NCode.MSG_ASV_UNABLE_TO_UPGRADE_REPORT_SPEC,
          new Object[]{e.getLocalizedMessage()});
      }
      catch (IOException e)
      {
        throw new AgentServiceException(
          AsvI18NCode.MSG_ASV_UNABLE_TO_UPGRADE_REPORT_SPEC,
          new Object[]{e.getLocalizedMessage()});
      }
      catch (SAXException e)
      {
        throw new AgentServiceException(
          AsvI18NCode.MSG_ASV_UNABLE_TO_UPGRADE_REPORT_SPEC,
          new Object[]{e.getLocalizedMessage()});
      }
    }

    private Object getUpgrader() throws ClassNotFoundException,
      SecurityException, NoSuchMethodException, IllegalArgumentException,
      InstantiationException, IllegalAccessException,
      InvocationTargetException
    {
      if (this.upgrader == null)
      {
        // The upgrade classes are loaded by name at run time. If they are absent, upgrade fails
        // with ClassNotFoundException wrapped in AgentServiceException.
        Class upgradeReportSpecClass = Class
          .forName("com.norbevia.rspecupgrade.rsupgrade.internal.engine.UpgradeReportSpecification");
        Class messagesClass = Class
          .forName("com.norbevia.rspecupgrade.rsupgrade.internal.messages.Messages");
        Class configClass = Class
          .forName("com.norbevia.rspecupgrade.rsupgrade.internal.configuration.IConfiguration");
        Constructor constructor = upgradeReportSpecClass.getConstructor(
          messagesClass, configClass);
        this.upgrader = constructor.newInstance(
          this.getMessages(), this.getConfig());
      }
      return this.upgrader;
    }

    private Method getUpgradeMethod() throws SecurityException,
      IllegalArgumentException, NoSuchMethodException, ClassNotFoundException,
      InstantiationException, IllegalAccessException,
      InvocationTargetException
    {
      // The method is looked up again on each upgrade; only the engine instance is cached.
      return this.getUpgrader().getClass()
        .getMethod("upgrade", new Class[]{org.w3c.dom.Document.class});
    }

    private Object getMessages() throws ClassNotFoundException,
      InstantiationException, IllegalAccessException
    {
      if (this.messages == null)
      {
        Class messagesClass = Class
          .forName("com.norbevia.rspecupgrade.rsupgrade.internal.messages.MessagesImpl");
        // MessagesImpl must have an accessible no-argument constructor.
        this.messages = messagesClass.newInstance();
      }
      return this.messages;
    }

    private Object getConfig() throws ClassNotFoundException,
      SecurityException, NoSuchMethodException, InstantiationException,
      IllegalAccessException, IllegalArgumentException,
      InvocationTargetException
    {
      if (null == this.config)
      {
        Class configClass = Class
          .forName("com.norbevia.rspecupgrade.rsupgrade.internal.configuration.Configuration");
        Class messagesClass = Class
          .forName("com.norbevia.rspecupgrade.rsupgrade.internal.messages.Messages");
        Constructor configConst = configClass.getConstructor(messagesClass,
          File.class, Properties.class);
        // Passes null for both the File and the Properties arguments.
        this.config = configConst.newInstance(this.getMessages(), null, null);
      }
      return this.config;
    }
  }
  
}
