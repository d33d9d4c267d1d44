/*
 * Turns an XHTML layout template into an agent preview by wrapping copies of named template nodes
 * in XHTMLReplicationNode instances, each driven by a small result set built here. acceptNode runs
 * during traversal and records six layout nodes by their "name" attribute. end() runs afterwards
 * and builds the table of contents, the event list and one header and body per task run. Each body
 * is shaped by the task's base class into a parameter list, an email body, a news item or just a
 * description. Result sets use the content locale and messages use the product locale. The
 * recorded templates serve as insertion points until end() removes them as its last step.
 */
package com.norbevia.asv.xhtml;

import com.norbevia.asv.AgentTask;
import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.TaskRun;
import com.norbevia.asv.TaskRunInfo;
import com.norbevia.asv.agent.Agent;
import com.norbevia.asv.formatters.XMLDecodeFormatter;
import com.norbevia.asv.i18n.AgsI18NCode;
import com.norbevia.asv.resultset.MetadataItem;
import com.norbevia.asv.resultset.ResultSet;
import com.norbevia.asv.resultset.ResultSetFilterEnum;
import com.norbevia.asv.resultset.ResultSetTypeEnum;
import com.norbevia.asv.resultset.ResultSetXML;
import com.norbevia.asv.util.HumanTaskPreviewHelper;
import com.norbevia.asv.xhtml.descriptors.AttachmentDescriptor;
import com.norbevia.asv.xhtml.descriptors.DeliveryOptionDescriptor;
import com.norbevia.asv.xhtml.descriptors.RssOptionDescriptor;
import com.norbevia.asv.xhtml.descriptors.TaskRunDescriptor;
import com.norbevia.developer.schemas.bibus._3.Analysis;
import com.norbevia.developer.schemas.bibus._3.BaseAgentDefinition;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseDataIntegrationTask;
import com.norbevia.developer.schemas.bibus._3.BaseRSSTask;
import com.norbevia.developer.schemas.bibus._3.BoundRangeParmValueItem;
import com.norbevia.developer.schemas.bibus._3.ContentTask;
import com.norbevia.developer.schemas.bibus._3.EventTypeEnum;
import com.norbevia.developer.schemas.bibus._3.EventTypeEnumArrayProp;
import com.norbevia.developer.schemas.bibus._3.ExportDeployment;
import com.norbevia.developer.schemas.bibus._3.HierarchicalParmValueItem;
import com.norbevia.developer.schemas.bibus._3.HumanTask;
import com.norbevia.developer.schemas.bibus._3.ImportDeployment;
import com.norbevia.developer.schemas.bibus._3.IndexUpdateTask;
import com.norbevia.developer.schemas.bibus._3.InteractiveReport;
import com.norbevia.developer.schemas.bibus._3.JobDefinition;
import com.norbevia.developer.schemas.bibus._3.Memo;
import com.norbevia.developer.schemas.bibus._3.MemoPartAgentObject;
import com.norbevia.developer.schemas.bibus._3.MigrationTask;
import com.norbevia.developer.schemas.bibus._3.ObjectLink;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;
import com.norbevia.developer.schemas.bibus._3.PlanningMacroTask;
import com.norbevia.developer.schemas.bibus._3.PowerPlay8Report;
import com.norbevia.developer.schemas.bibus._3.PowerPlay8ReportView;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.Query;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.Report;
import com.norbevia.developer.schemas.bibus._3.ReportView;
import com.norbevia.developer.schemas.bibus._3.SimpleParmValueItem;
import com.norbevia.developer.schemas.bibus._3.StoredProcedureTask;
import com.norbevia.developer.schemas.bibus._3.UnboundedEndRangeParmValueItem;
import com.norbevia.developer.schemas.bibus._3.UnboundedStartRangeParmValueItem;
import com.norbevia.developer.schemas.bibus._3.WebServiceTask;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.LocaleUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Visitor that collects the layout nodes of an XHTMLNode tree and
 * restructures them into the agent preview.
 */
public class XHTML_PreviewVisitor implements IXHTML_Visitor
{
   // 4 XHTML_TaskRunVisitor block/inline nodes
   private XHTMLNode m_tocNode=null;
   /**
    * Like m_tocNode above, these are template nodes recorded by acceptNode from their name
    * attribute. end() dereferences every one of them, so each must have been seen during
    * traversal, or end() throws a NullPointerException.
    */
   private XHTMLNode m_tocLabelNode=null;
   private XHTMLNode m_tocContentNode=null;
   private XHTMLNode m_tocSequenceNode=null;   
   private XHTMLNode m_taskHeaderNode=null;
   private XHTMLNode m_taskBodyNode=null; 
   /**
    * Gives the agent result set read in the constructor and the sequencing mode that decides
    * whether sequence separators go between TOC entries.
    */
   private Agent m_agent;
   /**
    * Raw list whose elements end() casts to TaskRun. An empty list suppresses the task label in
    * the TOC and produces no task headers or bodies.
    */
   private List m_taskRunList;
   /**
    * Passed to every ResultSetXML built here, while m_productLocale drives message lookup and the
    * attachment and human task helpers.
    */
   private Locale m_contentLocale;
   private Locale m_productLocale;
   private JobBiBusHeaders m_headers;

   /**
    * Captured once at construction. The event list in end() is replicated over its rows, and
    * isNoEvents tests it for emptiness.
    */
   private ResultSet m_rs;
   
   //format source node names
   private static final String M_ATTRIBUTE_NAME = "name";
   /**
    * Apart from M_ATTRIBUTE_NAME, constants ending in NAME or BODY are matched against the name
    * attribute of template nodes. The others name result set columns that the template refers to.
    */
   private static final String M_TOC_NAME   = "toc";  
   private static final String M_TOC_TITLE = "tocTitle";
   private static final String M_TOC_LABEL_NAME = "tocLabel";  
   /**
    * Has the same value as M_TOC_LABEL_NAME, so the label partition's only column is named like
    * the label template node itself.
    */
   private static final String M_TOC_LABEL_TOPIC = "tocLabel";  
   private static final String M_TOC_CONTENT_NAME = "taskContent";
   private static final String M_TASK_TASKIMAGE = "taskImage";
   private static final String M_TASK_TASKBOOKMARK = "taskBookmark";
   private static final String M_TASK_TASKNAME = "taskName";   
   private static final String M_TOC_SEQUENCE_NAME ="tocSequence";   
   private static final String M_TASK_HEADER_NAME = "taskHeader";   
  private static final String M_TASK_BODY_NAME = "taskBody";
  /**
   * Not used for pruning in the task loop, only when building the event list body, where the
   * description section is removed.
   */
  private static final String M_DESCRIPTION_BODY_NODE = "taskDescription";
  private static final String M_EMAIL_BODY_NAME = "emailBody";
  private static final String M_NEWSITEM_BODY_NAME = "newitemContentBody";
  private static final String M_LIST_BODY_NAME = "ListBody";


  /**
   * Same value as M_DESCRIPTION_BODY_NODE, but used here as the column name of the one-row
   * description partition.
   */
  private static final String M_TASK_DESCRIPTION = "taskDescription";   
  private static final String M_LIST_DATA_ITEM_NAME ="dataItemName";
  private static final String M_LIST_DATA_ITEM_VALUE ="dataItemValue";
  /**
   * The five email columns are declared in this order in fillEmailBody, and the values there must
   * be added in the same order.
   */
  private static final String M_EMAIL_BODY_TO = "to";
  private static final String M_EMAIL_BODY_CC = "cc";
  private static final String M_EMAIL_BODY_BCC = "bcc";
  private static final String M_EMAIL_BODY_SUBJECT = "subject";
  private static final String M_EMAIL_BODY_BODY = "body";
  private static final String M_LINK_BODY_NAME = "linkBody";
  private static final String M_LINK_BODY_LINK = "link";
  private static final String M_ATTACHMENT_BODY_NAME = "attachmentBody";
  private static final String M_ATTACHMENT_BODY_IMAGE = "attachImage";
  private static final String M_ATTACHMENT_BODY_DESCRIPTION = "attachDescription";
  private static final String M_NEWSITEM_BODY_HEADLINE = "newsItemHeadline";
  private static final String M_NEWSITEM_BODY_DESCRIPTION = "newsItemDescription";
  
  /**
   * The event list header shows the truncation message only when both bounds are non-null, with
   * m_truncatedFrom given as the first message argument.
   */
  private Integer m_truncatedTo;
  private Integer m_truncatedFrom;

   /**
    * Create a new visitor. The supplied data elements will be used by the visitor
    * to evaluate query nodes in the tree and restructure the tree based on the
    * result of the evaluation
    * @param agent
    * @param taskRunList
    * @param headers
    * @param truncatedTo
    * @param truncatedFrom
    */
   public XHTML_PreviewVisitor(Agent agent, List taskRunList, JobBiBusHeaders headers, Integer truncatedTo, Integer truncatedFrom)
   {
      // headers is dereferenced immediately to read both locale preferences, so it must not be
      // null.
      m_agent = agent;
      m_taskRunList = taskRunList;
      m_headers = headers;
      
      // retrieve the locale settings from the passed in headers
      m_productLocale = LocaleUtil.getLocale(m_headers.getUserPreferenceProductLocale());
      m_contentLocale = LocaleUtil.getLocale(m_headers.getUserPreferenceContentLocale());
      
      // Read once here. Later code reuses this reference rather than asking the agent again.
      m_rs = m_agent.getResultSet();
      
      m_truncatedTo = truncatedTo;
      m_truncatedFrom = truncatedFrom;
   }

   /**
    * The IXHTML_Visitor start method. Nothing needs to be done before the traversal.
    */
   public void start()
   {
   }

   /**
    * The IXHTML_Visitor acceptNode method. Called for each node in the XHTMLNode tree 
    * @param node the delegation overrides handle nodes of interest
    */
   public void acceptNode(XHTMLNode node)
   {
      // Nodes without a name attribute are ignored. A later node with the same name overwrites the
      // earlier field, so the last such node in traversal order is the one used.
      if (node.attributes().hasAttribute(M_ATTRIBUTE_NAME)) 
      {
         // The comparisons run in a fixed order and are mutually exclusive, so each node sets at
         // most one field.
         if (node.attributes().getAttribute(M_ATTRIBUTE_NAME).equals(M_TOC_NAME))
         {
            m_tocNode=node;
         }
         else if (node.attributes().getAttribute(M_ATTRIBUTE_NAME).equals(M_TOC_LABEL_NAME))
         {
            m_tocLabelNode = node;
         }
         else if (node.attributes().getAttribute(M_ATTRIBUTE_NAME).equals(M_TOC_CONTENT_NAME))
         {
            m_tocContentNode = node;
         }
         else if (node.attributes().getAttribute(M_ATTRIBUTE_NAME).equals(M_TOC_SEQUENCE_NAME))
         {
            m_tocSequenceNode = node;
         }
         else if (node.attributes().getAttribute(M_ATTRIBUTE_NAME).equals(M_TASK_HEADER_NAME))
         {
            m_taskHeaderNode = node;
         }
        else if (node.attributes().getAttribute(M_ATTRIBUTE_NAME).equals(M_TASK_BODY_NAME))
         {
            m_taskBodyNode = node;
         }

      }
   }

   /**
    * The IXHTML_Visitor end method. Restructures the collected nodes into the preview.
    */
   public void end()
   {
      // The toc node itself is wrapped in place rather than copied, so it stays in the tree while
      // the other templates are removed at the end.
      replicateReplace(m_tocNode, buildTOCTitlePartition(), ResultSetTypeEnum.XML);
      
      // We are generating a combined list of "Events" and "runs".
      // First obtain the combined listing of "event" names.
      
      // Generate the EVENT part of the TOC
      
      copyReplicateAdd(m_tocLabelNode, buildTocLabelPartition(getMessage(AgsI18NCode.MSG_AGS_EVENT_HEADER)),ResultSetTypeEnum.XML,m_tocLabelNode);
      // Every TOC insertion uses m_tocLabelNode as its reference, so entries build up in call
      // order just ahead of the label template: event label, event entry, task label, then the
      // task entries from the loop.
      copyReplicateAdd(m_tocContentNode,buildEventListHeaderPartition(),ResultSetTypeEnum.XML,m_tocLabelNode);
      // Generate the TASK part of the TOC
      if (m_taskRunList.size() > 0)
        copyReplicateAdd(m_tocLabelNode, buildTocLabelPartition(getMessage(AgsI18NCode.MSG_AGS_TASK_HEADER)),ResultSetTypeEnum.XML,m_tocLabelNode);

      // Generate the Event List (Always generate the branded image)
      copyReplicateAdd(m_taskHeaderNode, buildEventListHeaderPartition(), ResultSetTypeEnum.XML, m_taskBodyNode);
      // The event list reuses the task body template: a deep copy is inserted ahead of the
      // template and stripped below so that only its list section remains.
      XHTMLNode eventListBody = m_taskBodyNode.deepCopy();
      m_taskBodyNode.getParent().addChildNode(eventListBody, m_taskBodyNode);

      // Filter the attributes and mutate the event list body layout node accordingly.
      pruneAttributeValuePairs(eventListBody, M_ATTRIBUTE_NAME, M_DESCRIPTION_BODY_NODE);
      // After these three prunes only the list section is left for buildListBodyReplicators to
      // find its two table rows in.
      pruneAttributeValuePairs(eventListBody, M_ATTRIBUTE_NAME, M_EMAIL_BODY_NAME);
      pruneAttributeValuePairs(eventListBody, M_ATTRIBUTE_NAME, M_NEWSITEM_BODY_NAME);
      
      // Generate the replication partitions for the Event List.
      buildListBodyReplicators(m_rs, ResultSetTypeEnum.HTML, eventListBody);
   
      // Generate Task Header
      Iterator it = m_taskRunList.iterator();
      // Numbers each run's bookmark, so the first run gets "taskBookmark0", the second
      // "taskBookmark1", and so on.
      int taskNum=0;
      
      while (it.hasNext())
      {
         TaskRun taskRun = (TaskRun) it.next();
         TaskRunDescriptor taskRunDescriptor = new TaskRunDescriptor(taskRun);
         
         // One partition feeds both the TOC entry and the body header, so the two share the same
         // bookmark value and task name.
         ResultSet taskHeaderRS = buildTaskHeaderPartition(taskRunDescriptor,taskNum);
         copyReplicateAdd(m_tocContentNode,taskHeaderRS,ResultSetTypeEnum.XML,m_tocLabelNode);
         // A separator goes only between entries, never after the last one, so three sequential
         // runs get two separators. equals is called on getSequencing(), so it must return
         // non-null.
         if (m_agent.getSequencing().equals("sequential") && it.hasNext())
            m_tocLabelNode.getParent().addChildNode(m_tocSequenceNode.deepCopy(), m_tocLabelNode); // conditionally
         copyReplicateAdd(m_taskHeaderNode,taskHeaderRS,ResultSetTypeEnum.XML,m_taskBodyNode);
         
         // Generate Task Body
         XHTMLNode copy = m_taskBodyNode.deepCopy();
         // Each body copy goes ahead of the template, so bodies appear in the same order as the
         // runs.
         m_taskBodyNode.getParent().addChildNode(copy, m_taskBodyNode);
         // Get whether the task ran successfully or not
         // If the tasks did not run successfully don't build the task body node
         ResultSet rs = ((BaseAgentTaskTarget)taskRun.task()).getResultSet();
         // The run's task must be a BaseAgentTaskTarget, and its parent must be an AgentTask, for
         // these casts to succeed.
         AgentTask task = (AgentTask) taskRun.task().getParent();
         EventTypeEnumArrayProp events = task.getAgentTaskDefinition().getEventTypes();
         
         // These tasks should contain rows in resulset todo: make truth table.
         if (taskRun.failed() || 
            (rs.isEmpty() && !containsFilter(events.getValue(),ResultSetFilterEnum.NIL)))
         {
        	// todo: we need to clear the ListBody data here and display the error instead.
            pruneAttributeValuePairs(copy, M_ATTRIBUTE_NAME, M_EMAIL_BODY_NAME);
            // Reached when the run failed, or when its own result set is empty and the event types
            // include no NIL filter. All three data sections are then removed and only the
            // description is filled below. An empty result set with a NIL event type still builds
            // the body.
            pruneAttributeValuePairs(copy, M_ATTRIBUTE_NAME, M_NEWSITEM_BODY_NAME);
            pruneAttributeValuePairs(copy, M_ATTRIBUTE_NAME, M_LIST_BODY_NAME);
         }
         else
         {
            buildTaskBodyNode(copy, taskRunDescriptor);
         }
         // Applied to every copy whatever branch ran: the whole body copy is wrapped in a
         // replicator over the one-row description partition.
         replicateReplace(copy,buildTaskDescriptionPartition(taskRunDescriptor),ResultSetTypeEnum.XML);
         taskNum++;
      }
      
      // Remove the top level layout container nodes leaving nothing but data.
      m_tocLabelNode.getParent().removeChildNode(m_tocLabelNode);
      // These removals must come after the loop, because every copy above was inserted using these
      // templates as reference positions. The toc node is not removed here.
      m_tocContentNode.getParent().removeChildNode(m_tocContentNode);
      m_tocSequenceNode.getParent().removeChildNode(m_tocSequenceNode);
      m_taskHeaderNode.getParent().removeChildNode(m_taskHeaderNode);
      m_taskBodyNode.getParent().removeChildNode(m_taskBodyNode);
   }

   /**
    * Builds a table from a template in which the first "tableRow" node holds the header cell
    * definition and the second the body cell definition. The template needs at least two such
    * rows, each with a child, or get and next throw. Header and body cells are replicated over one
    * metadata row per column. The body row is replicated over the rows of listRS.
    */
   private void buildListBodyReplicators(ResultSet listRS, ResultSetTypeEnum type, XHTMLNode listBodyNode)
   {
      ResultSet listMetadataRS = buildMetadataRS(listRS);

      // The first table row holds the header template, the second the body template.
      List listBodyRows = listBodyNode.findAttributeValuePair("layoutClass", "tableRow");
      XHTMLNode rowHeaderDefNode=(XHTMLNode)((XHTMLNode)listBodyRows.get(0)).childIterator().next();
      XHTMLNode rowBodyDefNode=(XHTMLNode)((XHTMLNode)listBodyRows.get(1)).childIterator().next();
      XHTMLNode rowBodyRowNode=(XHTMLNode)listBodyRows.get(1);
      // The cell definitions are wrapped before the row, so the row replicator ends up containing
      // the body cell replicator: each replicated row then repeats its cells once per column.
      replicateReplace(rowHeaderDefNode,listMetadataRS,ResultSetTypeEnum.XML);
      replicateReplace(rowBodyDefNode,listMetadataRS,ResultSetTypeEnum.XML).setComplete(false);
      replicateReplace(rowBodyRowNode,listRS,type);
   }

   /**
    * Dispatches on the task's base class. Each branch removes the sections the type does not use
    * and fills the one it keeps. A class matching no branch keeps every section unfilled. When
    * called from end(), failed runs never reach here, so the first branch applies only to other
    * callers.
    */
   private void buildTaskBodyNode(XHTMLNode bodyNode, TaskRunDescriptor taskRunDescriptor)
   {
      BaseClass baseClass = taskRunDescriptor.getTaskRun().task().getBaseClass();
      if (taskRunDescriptor.getTaskRun().failed())
     {
        // todo: we need to clear the ListBody data here and display the error instead.
        pruneAttributeValuePairs(bodyNode, M_ATTRIBUTE_NAME, M_LIST_BODY_NAME);
        pruneAttributeValuePairs(bodyNode, M_ATTRIBUTE_NAME, M_EMAIL_BODY_NAME);
        pruneAttributeValuePairs(bodyNode, M_ATTRIBUTE_NAME, M_NEWSITEM_BODY_NAME);
     }
      else if (baseClass instanceof BaseAgentDefinition ||
          baseClass instanceof Report ||
          baseClass instanceof ReportView ||
          baseClass instanceof Query ||
          baseClass instanceof Analysis || 
          baseClass instanceof InteractiveReport ||
          baseClass instanceof StoredProcedureTask ||
          baseClass instanceof WebServiceTask ||
          baseClass instanceof IndexUpdateTask || 
          baseClass instanceof PowerPlay8Report || baseClass instanceof PowerPlay8ReportView)
      {
         pruneAttributeValuePairs(bodyNode, M_ATTRIBUTE_NAME, M_EMAIL_BODY_NAME);
         pruneAttributeValuePairs(bodyNode, M_ATTRIBUTE_NAME, M_NEWSITEM_BODY_NAME);

         // Check if the task has prompts or not.
         if (taskRunDescriptor.taskRunHasPrompts())
         {
            // Only the first ListBody node is filled, and one must exist or get(0) throws. Without
            // prompts the list section is removed instead.
            List listBodyNodes = bodyNode.findAttributeValuePair(M_ATTRIBUTE_NAME, M_LIST_BODY_NAME);
            buildListBody((XHTMLNode)listBodyNodes.get(0), taskRunDescriptor);
         }
         else
         {
            pruneAttributeValuePairs(bodyNode, M_ATTRIBUTE_NAME, M_LIST_BODY_NAME);
         }
      }
      else if (baseClass instanceof Memo)
      {
         // Memo tasks keep only the email section, which buildEmailBody repeats once per run info.
         pruneAttributeValuePairs(bodyNode, M_ATTRIBUTE_NAME, M_LIST_BODY_NAME);
         pruneAttributeValuePairs(bodyNode, M_ATTRIBUTE_NAME, M_NEWSITEM_BODY_NAME);
         List memoBodyNodes = bodyNode.findAttributeValuePair(M_ATTRIBUTE_NAME, M_EMAIL_BODY_NAME);
         buildEmailBody((XHTMLNode)memoBodyNodes.get(0), taskRunDescriptor);
      }
      else if (baseClass instanceof HumanTask)
      {
         // Human tasks keep both the email and the list section. Both must be present, because
         // get(0) is called on each result.
         pruneAttributeValuePairs(bodyNode, M_ATTRIBUTE_NAME, M_NEWSITEM_BODY_NAME);
         List memoBodyNodes = bodyNode.findAttributeValuePair(M_ATTRIBUTE_NAME, M_EMAIL_BODY_NAME);
         List listBodyNodes = bodyNode.findAttributeValuePair(M_ATTRIBUTE_NAME, M_LIST_BODY_NAME);
         
         // Localize any parameters present on the TaskRunInfo object
         TaskRun taskRun = taskRunDescriptor.getTaskRun();
         TaskRunInfo[] taskRunInfos = taskRun.runInfo();
         
         for (int i = 0; i < taskRunInfos.length; i++)
         {
        	// A new helper is made for each run info, and every run info is processed before
        	// buildHumanTaskBody reads the options and parameters.
        	HumanTaskPreviewHelper taskPreviewHelper = new HumanTaskPreviewHelper(this.m_productLocale,this.m_headers);
        	taskPreviewHelper.process(taskRunInfos[i]);
         }
         
         buildHumanTaskBody((XHTMLNode)memoBodyNodes.get(0), (XHTMLNode)listBodyNodes.get(0), taskRunDescriptor);
            
      }
      else if (baseClass  instanceof BaseRSSTask )
      {
         // RSS tasks keep only the news item section, filled from each run info's options.
         pruneAttributeValuePairs(bodyNode, M_ATTRIBUTE_NAME, M_EMAIL_BODY_NAME);
         pruneAttributeValuePairs(bodyNode, M_ATTRIBUTE_NAME, M_LIST_BODY_NAME);
         List newitemContentBodyNodes = bodyNode.findAttributeValuePair(M_ATTRIBUTE_NAME, M_NEWSITEM_BODY_NAME);
         buildNewsItemContentBody((XHTMLNode)newitemContentBodyNodes.get(0), taskRunDescriptor);
      }
      else if (baseClass instanceof JobDefinition ||
               baseClass instanceof ImportDeployment ||
               baseClass instanceof ExportDeployment ||
               baseClass instanceof ContentTask ||
               baseClass instanceof BaseDataIntegrationTask ||
               baseClass instanceof PlanningMacroTask || 
               baseClass instanceof MigrationTask)
      {
         // These task types show no data section, only the description added in end().
         pruneAttributeValuePairs(bodyNode, M_ATTRIBUTE_NAME, M_LIST_BODY_NAME);
         pruneAttributeValuePairs(bodyNode, M_ATTRIBUTE_NAME, M_EMAIL_BODY_NAME);
         pruneAttributeValuePairs(bodyNode, M_ATTRIBUTE_NAME, M_NEWSITEM_BODY_NAME);
      }
 }

   /**
    * For each run info, an email copy is filled, and a list copy is filled when the run has
    * parameters. Both are inserted ahead of the memo template, so each run's list directly follows
    * its email. Both templates are then removed, so with zero run infos both sections simply
    * vanish.
    */
   private void buildHumanTaskBody(XHTMLNode memoBodyNode, XHTMLNode listBodyNode,
         TaskRunDescriptor taskRunDescriptor)
   {
      
      TaskRunInfo[] taskRunInfoArray = taskRunDescriptor.getTaskRun().runInfo();
      int isz = taskRunInfoArray.length;

      for (int i = 0; i < isz; i++) {
         XHTMLNode memoCopy=memoBodyNode.deepCopy();
         
         Option[] options = taskRunInfoArray[i].options();
         
         fillEmailBody(memoCopy,options,memoBodyNode);
         
         XHTMLNode listCopy = listBodyNode.deepCopy();
         ParameterValue[] parameters = taskRunInfoArray[i].parameters();
         // A run without parameters gets no list. Its unused copy is never attached to the tree.
         if (parameters.length > 0)
         {
            fillListBody(listCopy,parameters,memoBodyNode);
         }
         
        
      }
      listBodyNode.getParent().removeChildNode(listBodyNode);
      memoBodyNode.getParent().removeChildNode(memoBodyNode);

   }

   /**
    * Inserts one filled copy per run info that has parameters, ahead of the template, then removes
    * the template. Runs without parameters add nothing.
    */
   private void buildListBody(XHTMLNode bodyNode, TaskRunDescriptor taskRunDescriptor)
   {
      TaskRunInfo[] taskRunInfoArray = taskRunDescriptor.getTaskRun().runInfo();
      int isz = taskRunInfoArray.length;
      for (int i = 0; i < isz; i++) 
      {
         XHTMLNode copy = bodyNode.deepCopy();

         ParameterValue[] parameters = taskRunInfoArray[i].parameters();
         if (parameters.length > 0)
         {
            fillListBody(copy,parameters,bodyNode);
         }
      }
      bodyNode.getParent().removeChildNode(bodyNode);
   }

   /**
    * The partition has one column per parameter and one row per value position. The copy is
    * attached ahead of ref only after its replicators are built.
    */
   private void fillListBody(XHTMLNode copy, ParameterValue[] parameters,XHTMLNode ref)
   {
      ResultSet parameterRS = buildParameterPartition(parameters);
      buildListBodyReplicators(parameterRS, ResultSetTypeEnum.XML, copy);
      ref.getParent().addChildNode(copy,ref);
   }

   /**
    * Each run info yields one email copy from its delivery options. The template is removed once
    * all copies are placed.
    */
   private void buildEmailBody(XHTMLNode bodyNode, TaskRunDescriptor taskRunDescriptor)
   {
      TaskRunInfo[] taskRunInfoArray = taskRunDescriptor.getTaskRun().runInfo();
      int isz = taskRunInfoArray.length;
      for (int i = 0; i < isz; i++) 
      {
         XHTMLNode copy = bodyNode.deepCopy();
 
         Option[] options = taskRunInfoArray[i].options();
         fillEmailBody(copy,options,bodyNode);
      }
      bodyNode.getParent().removeChildNode(bodyNode);
    }

   /**
    * Builds a one-row, five-column partition from the delivery options and fills the copy's link
    * and attachment sections before wrapping it. The copy must contain a linkBody and an
    * attachmentBody node, since get(0) is called on each.
    */
   private void fillEmailBody(XHTMLNode copy, Option[] options, XHTMLNode ref)
   {
      DeliveryOptionDescriptor wibble = new DeliveryOptionDescriptor(m_headers,options);
      ResultSetXML rs = new ResultSetXML(m_contentLocale);
      // Setup metadata
      rs.addMetadataItem(M_EMAIL_BODY_TO, "xs:string", "100");
      // Column order here fixes the order of the addValue calls below: to, cc, bcc, subject, body.
      rs.addMetadataItem(M_EMAIL_BODY_CC, "xs:string", "100");
      rs.addMetadataItem(M_EMAIL_BODY_BCC, "xs:string", "100");
      rs.addMetadataItem(M_EMAIL_BODY_SUBJECT, "xs:string", "100");
      rs.addMetadataItem(M_EMAIL_BODY_BODY, "xs:string", "100");
      rs.addRow();
      // add data. todo: get a handle on truncations where appropriate.
      rs.addValue(wibble.getEmailTo());
      // One value per column, added in metadata order.
      rs.addValue(wibble.getEmailCC());
      rs.addValue(wibble.getEmailBCC());
      rs.addValue(wibble.getEmailSubject());
      // use the HTML body, falling back to the text body.
      if (wibble.getHTMLBody()!=null && wibble.getHTMLBody().length()>0)
      {
         // The HTML body wins only when non-empty. For example, an empty HTML body with the text
         // body "Hi" yields "Hi", and both null yields "".
         rs.addValue(wibble.getHTMLBody());
      } else if (wibble.getEmailTxtBody()!=null) {
         rs.addValue(wibble.getEmailTxtBody());
         
      } else {
          rs.addValue("");
      }
      
      // Create the linkBody and attachmentBody
      List linkCopyNodes = copy.findAttributeValuePair(M_ATTRIBUTE_NAME, M_LINK_BODY_NAME);
      // Both sections are built inside the copy, before the copy is wrapped, so each email copy
      // carries its own links and attachments.
      buildLinkBody((XHTMLNode)linkCopyNodes.get(0), wibble);
      List attachmentCopyNodes = copy.findAttributeValuePair(M_ATTRIBUTE_NAME, M_ATTACHMENT_BODY_NAME);
      buildAttachmentBody((XHTMLNode)attachmentCopyNodes.get(0), wibble);
      
      // Add The replicator to the template (copy is a deep copy of bodyNode so it contains any existing children of bodyNode.
      replicateAdd(copy, rs, ResultSetTypeEnum.XML, ref);
   }

   /**
    * Inserts one replicated copy per link, each over a one-row partition holding the link label,
    * then removes the template. With no links the section disappears. List elements must be
    * ObjectLink.
    */
   private void buildLinkBody(XHTMLNode bodyNode,DeliveryOptionDescriptor wibble)
   {
      ArrayList linkList = wibble.getLinks();
      int isz = linkList.size();
      for (int i = 0; i < isz; i++) 
      {
         ObjectLink link = (ObjectLink) linkList.get(i);
         ResultSetXML rs = new ResultSetXML(m_contentLocale);
         rs.addMetadataItem(M_LINK_BODY_LINK, "xs:string", "100");
         rs.addRow();
         rs.addValue(link.getLabel());
         // bodyNode serves as both source and reference: the template is copied, and the copy is
         // placed ahead of the still-present template.
         copyReplicateAdd(bodyNode, rs, ResultSetTypeEnum.XML, bodyNode);
      }
      // prune the template
      bodyNode.getParent().removeChildNode(bodyNode);
   }
   
   /**
    * Same pattern as buildLinkBody, with a two-column row per attachment. List elements must be
    * MemoPartAgentObject.
    */
   private void buildAttachmentBody(XHTMLNode bodyNode, DeliveryOptionDescriptor wibble)
   {
      ArrayList attachmentList = wibble.getAttachments();
      int isz = attachmentList.size();
      for (int i = 0; i < isz; i++) 
      {
         ResultSetXML rs = new ResultSetXML(m_contentLocale);
         rs.addMetadataItem(M_ATTACHMENT_BODY_IMAGE, "xs:string", "100");
         rs.addMetadataItem(M_ATTACHMENT_BODY_DESCRIPTION, "xs:string", "100");
         rs.addRow();
         MemoPartAgentObject temp = (MemoPartAgentObject)attachmentList.get(i);
         AttachmentDescriptor desc = null;
         // The descriptor gets the product locale and the bibus header from the job headers to
         // produce the image and the name.
         desc = new AttachmentDescriptor(temp,m_productLocale,m_headers.getBiBusHeader());
         rs.addValue(desc.getAttachmentImage());
         rs.addValue(desc.getAttachmentName());
         copyReplicateAdd(bodyNode, rs, ResultSetTypeEnum.XML, bodyNode);
      }
      // prune the template
      bodyNode.getParent().removeChildNode(bodyNode);
   }
   
   private void buildNewsItemContentBody(XHTMLNode bodyNode, TaskRunDescriptor taskRunDescriptor)
   {
      TaskRunInfo[] taskRunInfoArray = taskRunDescriptor.getTaskRun().runInfo();
      int isz = taskRunInfoArray.length;
      for (int i = 0; i < isz; i++) 
      {
         XHTMLNode copy = bodyNode.deepCopy();
         // Headline and description come from each run info's own options, giving one news item
         // per run info.
         RssOptionDescriptor rssOptionDescriptor = new RssOptionDescriptor(taskRunInfoArray[i].options());
         ResultSetXML rs = new ResultSetXML(m_contentLocale);
         rs.addMetadataItem(M_NEWSITEM_BODY_HEADLINE, "xs:string", "100");
         rs.addMetadataItem(M_NEWSITEM_BODY_DESCRIPTION, "xs:string", "100");
         rs.addRow();
         rs.addValue(rssOptionDescriptor.getHeadline());
         rs.addValue(rssOptionDescriptor.getDescription());
         replicateAdd(copy, rs, ResultSetTypeEnum.XML,bodyNode);
      }
      bodyNode.getParent().removeChildNode(bodyNode);   
   }
   
   private void pruneAttributeValuePairs(XHTMLNode source, String attributeName, String attributeValue)
   {
      // All matches are gathered first and then each is detached from its own parent. No match
      // leaves the tree unchanged.
      List matchingNodes = source.findAttributeValuePair(attributeName, attributeValue);
      Iterator it = matchingNodes.iterator();
      while (it.hasNext())
      {
         XHTMLNode matchNode = (XHTMLNode)it.next();
         matchNode.getParent().removeChildNode(matchNode);
      }
   }
   
   /**
    * Wraps the source node in a replication node driven by the supplied
    * result set partition; the replicator takes the source's place in the tree.
    * @param source the XHTML source node that must be replicated based on the replication partition provided in {@code partition}
    * @param partition the result set used for the replication
    * @param type the replication partition type {@see ResultSetTypeEnum}
    */
   private XHTMLReplicationNode replicateReplace(XHTMLNode source, ResultSet partition, ResultSetTypeEnum type)
   {
      // Replacing first puts the replicator at the source's former position; the source then
      // becomes its only child. The returned node lets callers adjust it, as
      // buildListBodyReplicators does.
      XHTMLReplicationNode replicatorNode = new XHTMLReplicationNode(partition,type);
      source.getParent().replaceNode(source, replicatorNode);
      replicatorNode.addChildNode(source);
      return replicatorNode;
   }

   // Wrap the source node in a replicator and add it to the parent of ref, before ref.

   private XHTMLReplicationNode replicateAdd(XHTMLNode source,ResultSet rs, ResultSetTypeEnum type, XHTMLNode ref)
   {
      // Uses source itself rather than a copy. The callers here pass fresh deep copies not yet
      // attached to the tree.
      XHTMLReplicationNode replicator = new XHTMLReplicationNode (rs,type);
      replicator.addChildNode(source);
      ref.getParent().addChildNode(replicator,ref);
      return replicator;
   }
   
   private XHTMLReplicationNode copyReplicateAdd(XHTMLNode source,ResultSet rs, ResultSetTypeEnum type, XHTMLNode ref)
   {
      // Copying leaves the template in place, so it can be copied again and still serve as a
      // reference.
      XHTMLNode copy = source.deepCopy();
      XHTMLReplicationNode replicator = new XHTMLReplicationNode (rs,type);
      replicator.addChildNode(copy);
      ref.getParent().addChildNode(replicator,ref);
      return replicator; 
   }

/**
 * One row whose text depends on isNoEvents and is built in the product locale.
 */
private ResultSet buildTaskDescriptionPartition(TaskRunDescriptor taskRunDescriptor)
{
   ResultSetXML taskDescriptionResultSet = new ResultSetXML(m_contentLocale);
   // buildResultSet
   taskDescriptionResultSet.addMetadataItem(M_TASK_DESCRIPTION,"xs:string","100");
   taskDescriptionResultSet.addRow();
   taskDescriptionResultSet.addValue(taskRunDescriptor.buildTaskHeaderDescription(isNoEvents(taskRunDescriptor),m_productLocale));
   return taskDescriptionResultSet;
}

/**
 * Tests the agent's result set from the constructor, not the task's own result set that end()
 * checks. The result is true only when it is empty and the task's event types contain no NIL
 * filter.
 */
private boolean isNoEvents(TaskRunDescriptor taskRunDescriptor)
{
  AgentTask task = (AgentTask) taskRunDescriptor.getTaskRun().task().getParent();
  EventTypeEnumArrayProp events = task.getAgentTaskDefinition().getEventTypes();

  return m_rs.isEmpty() && !(containsFilter(events.getValue(),ResultSetFilterEnum.NIL));
}

/**
 * Returns true at the first event type whose value maps to nil. A null or empty array yields
 * false.
 */
private static boolean containsFilter(EventTypeEnum[] events,ResultSetFilterEnum nil)
{
  if (events != null && events.length != 0)
  {
  
     for (int i = 0; i< events.length; i++)
     {
        ResultSetFilterEnum e = ResultSetFilterEnum.getFilterEnum(events[i].getValue());
              
        if (e.equals(nil))
           return true;
     }            
     return false;
  }
  return false;
}

/**
 * Creates one column per parameter and as many rows as the longest value array, padding shorter
 * ones with "". For example, A with two values and B with three gives three rows, with A's third
 * cell empty.
 */
private ResultSet buildParameterPartition(ParameterValue[] dataItems)
{
   ResultSetXML resultSetXML = new ResultSetXML(m_contentLocale);

   // Starting at -1 means an empty parameter array gives zero rows.
   int maxParameterLength = -1;
   
   // Add a resultset column for each of the parameters.
   for (int i = 0; i < dataItems.length; i++)
   {
      // Adjust field names with prefix credential to remove prefix. (used for character matching only)
      
      String name = dataItems[i].getName();
      
      // Strips the prefix from column names only, so "credential:db" becomes the column "db".
      if(null!=name && name.startsWith("credential:")){
      	name = name.substring("credential:".length(), name.length());
      }
      
      resultSetXML.addMetadataItem(name, "xs:string", "20"); //TOdo: OK to hardcode? i think therer is a restriction to the size of this.
      
      // Tracks the largest value count, which becomes the row count.
      if (dataItems[i].getValue().length > maxParameterLength)
         maxParameterLength = dataItems[i].getValue().length;
   }
   
   // Add each row of data into the result set
   for (int j = 0; j < maxParameterLength; j++)
   {
      resultSetXML.addRow();
      for (int i = 0; i < dataItems.length; i++)
      {
         String value = "";
         
         // Positions past this parameter's last value keep the "" padding.
         if (j < dataItems[i].getValue().length)
         {
            ParmValueItem parameterItem = dataItems[i].getValue()[j];
            
            value = convertParameterValueItemForDisplay(parameterItem);
         }
         
         resultSetXML.addValue(value);
      }
   }
   
   return resultSetXML;
}

/**
 * Converts the parameter value item into a string.
 * 
 * @param paramValueItem
 * @return
 */
private String convertParameterValueItemForDisplay(ParmValueItem paramValueItem)
{
   // Stays "" for item types that no branch below matches.
   String ret_value = "";
   
   if (paramValueItem instanceof SimpleParmValueItem)
   {
      SimpleParmValueItem simpleParameterValue = (SimpleParmValueItem)paramValueItem;
      
      ret_value = convertSimpleParameterValueForDisplay(simpleParameterValue);
   }
   else if (paramValueItem instanceof BoundRangeParmValueItem)
   {
      BoundRangeParmValueItem boundRangeParameterValue = 
         (BoundRangeParmValueItem) paramValueItem;
      
      String start = convertSimpleParameterValueForDisplay(boundRangeParameterValue.getStart());
      String end = convertSimpleParameterValueForDisplay(boundRangeParameterValue.getEnd());
      
      ret_value = getMessage(AgsI18NCode.MSG_AGS_PREVIEW_BOUNDED_RANGE_VALUE, new Object[]{start, end});
   }
   else if (paramValueItem instanceof HierarchicalParmValueItem)
   {
      HierarchicalParmValueItem hierarchicalParameterValue = 
         (HierarchicalParmValueItem) paramValueItem;
      
      String simpleDisplayItem = 
         convertSimpleParameterValueForDisplay(hierarchicalParameterValue.getValue());
      
      // Only the direct sub-nodes' own values are shown. For example, "Europe" with sub-nodes
      // "France" and "Spain" gives "France", the localized separator, then "Spain", passed with
      // "Europe" into the hierarchical message.
      HierarchicalParmValueItem[] subNodes = hierarchicalParameterValue.getSubNodes();
      StringBuffer subNodeValue = new StringBuffer("");
      
      int isz = subNodes.length;
      for(int i = 0; i < isz; i++)
      {
         subNodeValue.append(convertSimpleParameterValueForDisplay(subNodes[i].getValue()));
         // The separator goes only between items, never after the last one.
         if( i < isz - 1)
         {
            subNodeValue.append(getMessage(AgsI18NCode.MSG_AGS_PREVIEW_LIST_SEPARATOR));
         }
      }
      
      ret_value = getMessage(AgsI18NCode.MSG_AGS_PREVIEW_HIERARCHICAL_PARAM_VALUE, new Object[]{simpleDisplayItem, subNodeValue.toString()});
   }
   else if (paramValueItem instanceof UnboundedEndRangeParmValueItem)
   {
      UnboundedEndRangeParmValueItem unboundedEndRangeParameterValue = 
         (UnboundedEndRangeParmValueItem) paramValueItem;
      
      String start = convertSimpleParameterValueForDisplay(unboundedEndRangeParameterValue.getStart());
      
      ret_value = getMessage(AgsI18NCode.MSG_AGS_PREVIEW_RANGED_START_PARAM_VALUE, new Object[]{start});
   }
   else if (paramValueItem instanceof UnboundedStartRangeParmValueItem)
   {
      UnboundedStartRangeParmValueItem unboundedStartRangeParameterValue = 
         (UnboundedStartRangeParmValueItem) paramValueItem;
      
      String end = convertSimpleParameterValueForDisplay(unboundedStartRangeParameterValue.getEnd());
      
      ret_value = getMessage(AgsI18NCode.MSG_AGS_PREVIEW_RANGED_END_PARAM_VALUE, new Object[]{end});
   }
   
   // Every display string, including "", passes through connection resolution before it is
   // returned.
   ret_value = resolveConnectionDetails(ret_value);
   
   return ret_value;
}

/**
 * This method handles Connection parameters.
 * It will display the name of the connection to display 
 * @param ret_value
 * @return
 */
private String resolveConnectionDetails(String ret_value){
	// Only values holding a dataSourceConnection or dataSourceSignon element are resolved.
	if(null!=ret_value)
	{
		// Each path runs from a "CAMID" occurrence up to the closing tag. The connection uses the
		// first occurrence and the signon uses the last, so a value holding both elements yields
		// two separate search paths.
		String connectionPath="";
		String signonPath="";
		
		if(ret_value.indexOf("<dataSourceConnection>")!=-1){
			int start = ret_value.indexOf("CAMID");
			int end = ret_value.indexOf("</dataSourceConnection>");
			connectionPath = ret_value.substring(start,end);
		}
		
		if(ret_value.indexOf("<dataSourceSignon>")!=-1){
			int start = ret_value.lastIndexOf("CAMID");
			int end = ret_value.indexOf("</dataSourceSignon>");
			signonPath = ret_value.substring(start,end);
		}
		
		String connection=null;
		String signon=null;
		
		// Each non-empty path is XML-decoded and then resolved to a default name through the
		// content manager.
		if(null!=connectionPath && connectionPath.length()>0){
			XMLDecodeFormatter decoder = new XMLDecodeFormatter();
			connection = getAmbiguousConnectionDetails(decoder.format(connectionPath));
		}
		
		if(null!=signonPath && signonPath.length()>0){
			XMLDecodeFormatter decoder = new XMLDecodeFormatter();
			signon = getAmbiguousConnectionDetails(decoder.format(signonPath));
		}
		
	// Only display the signon if we need too...
		if(null!=connection && null == signon)
		{
			// if the signon is null and the connection is not null...
			ret_value = getMessage(AgsI18NCode.MSG_AGS_PREVIEW_CONNECTION_NO_SIGNON, new Object[]{connection});
		}
		else if(null!=connection && null != signon)
		{
			// if the connection and signon are not null...
			ret_value = getMessage(AgsI18NCode.MSG_AGS_PREVIEW_CONNECTION_SIGNON, new Object[]{connection, signon});
		}
	}
	// Unchanged unless a connection name was resolved. getAmbiguousConnectionDetails returns ""
	// rather than null on failure, so any found connection path produces a message, possibly with
	// an empty name.
	return ret_value;
}

/**
 * Queries the content manager for the defaultName at searchPath. It returns that name, or "" when
 * the path is empty, the reply is null, or an SDK or security exception occurs.
 */
private String getAmbiguousConnectionDetails(String searchPath){
	String result="";
	
	// The port is obtained before the path is checked.
	ContentManagerServiceClientPort cmPort = Client.instance().getContentManagerServiceClient(m_headers);
	
   QueryRequest request = null;
   
   if(null!=searchPath && searchPath.length()>0){
	   request = new QueryRequest();
	   request.setSearch(searchPath);
	   request.setProperties(new PropEnum[]{PropEnum.defaultName});
   }
   if(null!=request){
   try
   {
	   // Only the defaultName property is requested, so only it is read from the reply.
	   BaseClass reply = cmPort.query(request);
	   if(reply!=null){
		   String name = reply.getDefaultName().getValue();
		   result = name;
	   }
   }
   catch (SDKClientException sdkex)
   {
      // Exceptions are printed and then swallowed; the caller receives "" and carries on.
      sdkex.printStackTrace();
   }
   catch (EMFSecurityException emf)
   {
      emf.printStackTrace();
   }
   finally
   {
	   // Closing in finally releases the port whether the query returns or throws.
	   if (cmPort != null)
		   cmPort.close();
   }
   }
   // Swallow the error but stop further processing...
   return result;
}

/**
 * Converts a simple parameter value into a string.
 * Uses the display property to display the parameter, if there is no display it 
 * will use the use property.
 * 
 * @param simpleParameterValue
 * @return
 */
private String convertSimpleParameterValueForDisplay(SimpleParmValueItem simpleParameterValue)
{
   // The display string is preferred, and the use value is the fallback. With both null the result
   // is null.
   String ret_value = null;
   
   if (simpleParameterValue.getDisplay() != null)
   {
      ret_value = simpleParameterValue.getDisplay();
   }
   else if (simpleParameterValue.getUse() != null)
   {
      ret_value = simpleParameterValue.getUse();
   }
   
   return ret_value;
}

/**
 * Turns the column metadata of rs into rows of name and topic reference, skipping the status
 * column. For example, columns Status, Region and Sales give two rows.
 */
private ResultSet buildMetadataRS(ResultSet rs)
{
   ResultSetXML metadataResultSet = new ResultSetXML(m_contentLocale);
   
   metadataResultSet.addMetadataItem(M_LIST_DATA_ITEM_NAME, "xs:string", "100");
   metadataResultSet.addMetadataItem(M_LIST_DATA_ITEM_VALUE, "xs:string", "100");
   // One row per column, in the order the metadata iterator returns them.
   Iterator it = rs.getMetadata();
   while (it.hasNext())
   {
      MetadataItem item = (MetadataItem) it.next();
      // Columns are compared by name against the status topic, so only the status column is left
      // out of the table.
      if(!item.name().equals(ResultSet.STATUS_TOPIC.name())) {        	
         metadataResultSet.addRow();
         metadataResultSet.addValue(item.name());
         //Mutates each metadata<item> into a a <topic> until xhtml transformer can conditionally build replicators from type topic and item.
         //This is for icons. otherwise icons are identical across the entire dataset.
         metadataResultSet.addValue(item.makeTopic().reference());
      }
   }
   return metadataResultSet;
}


/**
 * One-row partition holding the localized table of contents title for the toc node.
 */
private ResultSet buildTOCTitlePartition()
{
   ResultSetXML resultSetXML = new ResultSetXML(m_contentLocale);
   resultSetXML.addMetadataItem(M_TOC_TITLE, "xs:string", "100");
   resultSetXML.addRow();
   resultSetXML.addValue(getMessage(AgsI18NCode.MSG_AGS_TABLE_OF_CONTENTS));
   return resultSetXML;
}

private ResultSet buildTocLabelPartition(String label)
{
   ResultSetXML resultSetXML = new ResultSetXML(m_contentLocale);
   resultSetXML.addMetadataItem(M_TOC_LABEL_TOPIC, "xs:string", "100");
   resultSetXML.addRow();
   resultSetXML.addValue(label);
   return resultSetXML;
}

/**
 * Used twice in end(), for the TOC entry and the event list header, so both share the
 * "EventBookmark" bookmark.
 */
private ResultSet buildEventListHeaderPartition()
{
   ResultSetXML resultSetXML = new ResultSetXML(m_contentLocale);
   resultSetXML.addMetadataItem(M_TASK_TASKIMAGE, "xs:string", "100");
   resultSetXML.addMetadataItem(M_TASK_TASKBOOKMARK, "xs:string", "100");
   resultSetXML.addMetadataItem(M_TASK_TASKNAME, "xs:string", "100");
   resultSetXML.addRow();
   resultSetXML.addValue("../ags/images/tasks/action_edit_condition.gif"); 
   resultSetXML.addValue("EventBookmark"); 
   // With bounds 1 and 50, the truncated message receives "1" then "50". If either bound is null,
   // the plain message is used.
   if (m_truncatedFrom != null && m_truncatedTo != null)
   {
      resultSetXML.addValue(
            getMessage(AgsI18NCode.MSG_AGS_EVENT_LIST_TRUNC, new Object[]{m_truncatedFrom.toString(), m_truncatedTo.toString()})
      );      
   }
   else
   {
      resultSetXML.addValue(
            getMessage(AgsI18NCode.MSG_AGS_EVENT_LIST)
      );
   }
   return resultSetXML;
}

/**
 * Image, bookmark and name come from the descriptor and taskNum. The bookmark is what links the
 * TOC entry to the body header.
 */
private ResultSet buildTaskHeaderPartition(TaskRunDescriptor taskRunDescriptor, int taskNum)
{
   ResultSetXML resultSetXML = new ResultSetXML(m_contentLocale);
   resultSetXML.addMetadataItem(M_TASK_TASKIMAGE, "xs:string", "100");
   resultSetXML.addMetadataItem(M_TASK_TASKBOOKMARK, "xs:string", "100");
   resultSetXML.addMetadataItem(M_TASK_TASKNAME, "xs:string", "100");
   resultSetXML.addRow();
   resultSetXML.addValue(taskRunDescriptor.buildTaskHeaderImage()); 
   // The string join makes bookmarks such as "taskBookmark2" for the third run.
   resultSetXML.addValue(M_TASK_TASKBOOKMARK+taskNum);
   resultSetXML.addValue(taskRunDescriptor.buildTaskName());
   return resultSetXML;
}

/**
 * Looks up the message in the product locale.
 */
private String getMessage(I18NCode msgCode)
{
   return I18NUtil.getMessage(msgCode, m_productLocale);
}

/**
 * Rebuilds a product locale from the string form of m_productLocale before formatting with the
 * parameters.
 */
private String getMessage(I18NCode msgCode, Object[] params)
{
   return I18NUtil.getMessage(msgCode,
                              params,
                              LocaleUtil.createProductLocale(m_productLocale.toString()));
}
}
