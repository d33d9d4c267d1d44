/*
 * Turns a human-task XML definition, carried as text on the task run's parameter named "hts", into
 * a preview email. It parses the document, collects localised preview parameters, subject, bodies,
 * recipients, attachments and links into instance fields, then writes them back to the TaskRunInfo
 * as parameters and delivery options. process drives everything: first the common parameters, then
 * either the notification or the approval branch, then links and attachments, and last the update
 * of the run info. User recipients are resolved to display names through the content manager
 * service, using the headers given at construction.
 */
package com.norbevia.asv.util;

import com.norbevia.asv.ASVCategory;
import com.norbevia.asv.TaskRunInfo;
import com.norbevia.asv.i18n.AgsI18NCode;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.ClassEnum;
import com.norbevia.developer.schemas.bibus._3.DeliveryOption;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionEnum;
import com.norbevia.developer.schemas.bibus._3.MemoPartAgentObject;
import com.norbevia.developer.schemas.bibus._3.ObjectLink;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.SimpleParmValueItem;
import com.norbevia.developer.schemas.bibus._3.SmtpContentDispositionEnum;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.MemoOptionsBuilder;
import com.norbevia.jsmcommon.util.ObjectModelUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.xml.datatype.DatatypeFactory;
import javax.xml.datatype.Duration;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Node;

public class HumanTaskPreviewHelper
{
    /**
     * Created on the first duration conversion in getTimeFor and reused for later ones.
     */
    private DatatypeFactory m_dataTypeFactory;
    private String m_subject;
    private String m_htmlBodyText;
    /**
     * The recipient lists stay null unless the notification or approval branch ran.
     */
    private List<String> m_to;
    private List<String> m_cc;
    private String m_plainBodyText;
    /**
     * Preview parameters in the order they were added; each name is a localised label, not the
     * property name. The collecting lists are never cleared, so a second process call on the same
     * instance appends to them.
     */
    private List<ParameterValue> m_parameters = new ArrayList<ParameterValue>();
    /**
     * Parsed human-task definition; null when the hts parameter is missing, empty or not
     * well-formed XML, and then nothing else is collected.
     */
    private Document m_document;
    private List<MemoPartAgentObject> m_attachments = new ArrayList<MemoPartAgentObject>();
    private List<ObjectLink> m_links = new ArrayList<ObjectLink>();
    private Locale m_productLocale;
    /**
     * Passed to the content manager client when user search paths are resolved to names.
     */
    private JobBiBusHeaders m_headers;
    
	public HumanTaskPreviewHelper(Locale productLocale,JobBiBusHeaders headers)
	{ 
		m_productLocale = productLocale;
		m_headers = headers;
	}
	
	/**
	 * updateTaskRunInfo runs even without a document, but then it changes nothing on the run info.
	 */
	public void process(TaskRunInfo taskRunInfo)
	{
		Element humanTaskElement = null;
		m_document = getHumanTaskDocument(taskRunInfo);
		if(m_document != null)
		{
		    
		    //some common parameters
            addParameterValue( "startFor", getMessage( AgsI18NCode.MSG_AGS_PREVIEW_START_DEADLINE ), Date.class );
            addParameterValue( "completeFor", getMessage( AgsI18NCode.MSG_AGS_PREVIEW_COMPLETE_DEADLINE ), Date.class );
            // Running after the two deadlines puts the parameters in the order start, complete,
            // priority.
            processPriority();
            
            //work out whether the BEPL has a notification or approval
    		
            humanTaskElement = (Element)m_document.selectSingleNode( "//*[local-name()='beplNotification']" ); 
    		if(humanTaskElement != null)
    		{
    			previewNotification(humanTaskElement);
    		}
    		else
    		{
    			humanTaskElement = (Element)m_document.selectSingleNode( "//*[local-name()='beplTask']" ); 
    			if(humanTaskElement != null)
    			{
    				previewApproval(humanTaskElement);
    			}
    		}
			// Links and attachments are read whichever branch ran, and also when neither did.
			processLinksAndattachments();

		}
		
		updateTaskRunInfo(taskRunInfo);
		
	}
	
	/**
	 * Maps the numeric priority of the notification or task to a localised label: 1 gives high, 3
	 * normal and 5 low. Any other number, such as 2, leaves value empty, so no parameter is added,
	 * and a missing priority element adds nothing either.
	 */
	private void processPriority()
	{
		Element priority = (Element)m_document.selectSingleNode( "//*[local-name()='beplNotification' or local-name()='beplTask']/*[local-name()='priority']" );         
        String value = "";
        if ( priority != null )
        {
	        // The text is trimmed before parsing, so " 3 " becomes 3.
	        int priorityInt = Integer.valueOf( priority.getStringValue().trim() );
	        switch ( priorityInt )
	        {
	            case 1 :
	                value = getMessage( AgsI18NCode.MSG_AGS_PREVIEW_PRIORITY_HIGH );
	                break;
	            case 3 :
	                value = getMessage( AgsI18NCode.MSG_AGS_PREVIEW_PRIORITY_NORMAL );
	                break;
	            case 5 :
	                value = getMessage( AgsI18NCode.MSG_AGS_PREVIEW_PRIORITY_LOW );
	                break;
	        }
        
	        if ( value.length() > 0 )
	        {
	            SimpleParmValueItem parmValueItem = new SimpleParmValueItem( true, null, value );
	            // Unlike addParameterValue, the label comes straight from the message catalogue,
	            // with no matching manualTask property to look up.
	            String localisedName = getMessage( AgsI18NCode.MSG_AGS_PREVIEW_PRIORITY );
	            ParameterValue paramValue = new ParameterValue( localisedName, new ParmValueItem[] { parmValueItem } );
	            m_parameters.add( paramValue );
	        }
        }
	}
	
	/**
	 * Builds delivery options in this order: to addresses, cc addresses, the body, then
	 * attachments and links. The parameters are stored on the run info before the options are
	 * built.
	 */
	private void updateTaskRunInfo(TaskRunInfo taskRunInfo)
	{
		if(m_document != null)
		{
			MemoOptionsBuilder mb = new MemoOptionsBuilder();
			try
			{		
				// Each entry, whether a user display name or a group search path, is added as an
				// external address.
				for(String toAddr : m_to)
				{
					mb.addExternalAddress(toAddr, DeliveryOptionEnum.toAddress);
				}
				for(String ccAddr : m_cc)
				{
					mb.addExternalAddress(ccAddr, DeliveryOptionEnum.ccAddress);
				}
				mb.addBody(m_subject, m_plainBodyText, m_htmlBodyText );   
				taskRunInfo.setParameters(getParameters(), false);
				for(MemoPartAgentObject attachment : m_attachments)
				{
					mb.addAttachment(attachment);
				}
				
				for(ObjectLink link : m_links)
				{					
					mb.addLink(link);
				}
				
			    DeliveryOption [] options = mb.getOptionsArray();
			    
			    taskRunInfo.setOptions(options, false);
			}
			catch(Exception e)
			{
			}
		}
	}
	
	private ParameterValue[] getParameters() 
	{
	    // Copies the list into a new array of matching size, so later additions to the list do not
	    // show up in the returned array.
	    return m_parameters.toArray( new ParameterValue[m_parameters.size()] );
    }

    private void previewNotification(Element notificationTask)
	{	
		// Each path begins with //, so it is evaluated from the document root; the first matching
		// manualTask anywhere in the document supplies the value.
		m_subject = getValueFromNode(notificationTask.selectSingleNode("//*[local-name()='manualTask']/*[local-name()='subject']"));
		// The HTML body keeps its markup by serialising the description's first child element,
		// while the plain body takes only the text content.
		m_htmlBodyText = getHTMLValueFromNode(notificationTask.selectSingleNode("//*[local-name()='manualTask']/*[local-name()='description' and @contentType='text/html']"));
		m_plainBodyText = getValueFromNode(notificationTask.selectSingleNode("//*[local-name()='manualTask']/*[local-name()='description' and @contentType='text/plain']"));
		// The recipients list becomes the to list and the task stakeholders become the cc list.
		m_to = getGroupsOrUsers(notificationTask,  "//*[local-name()='recipients']/*[local-name()='from']//*[local-name()='%PARAM1%']/*[local-name()='%PARAM2%']");
		m_cc = getGroupsOrUsers(notificationTask, "//*[local-name()='taskStakeholders']/*[local-name()='from']//*[local-name()='%PARAM1%']/*[local-name()='%PARAM2%']");

		// Boolean parameters are added only when their value is true.
		addParameterValue("recordReadReceipt",getMessage( AgsI18NCode.MSG_AGS_PREVIEW_RECORD_READ_RECEIPT ), Boolean.class);
		addParameterValue("notifyOnCreation",getMessage(AgsI18NCode.MSG_AGS_PREVIEW_NOTIFY_ON_CREATION ), Boolean.class);
	}

	private void previewApproval(Element approvalTask)
	{
		m_subject = getValueFromNode(approvalTask.selectSingleNode("//*[local-name()='manualTask']/*[local-name()='subject']"));
		m_htmlBodyText = getValueFromNode(approvalTask.selectSingleNode("//*[local-name()='manualTask']/*[local-name()='description' and @contentType='text/html']"));
		m_plainBodyText = getValueFromNode(approvalTask.selectSingleNode("//*[local-name()='manualTask']/*[local-name()='description' and @contentType='text/plain']"));
		// For approvals, the to list comes from potentialOwners instead of recipients.
		m_to= getGroupsOrUsers(approvalTask, "//*[local-name()='potentialOwners']/*[local-name()='from']//*[local-name()='%PARAM1%']/*[local-name()='%PARAM2%']");
		m_cc = getGroupsOrUsers(approvalTask, "//*[local-name()='taskStakeholders']/*[local-name()='from']//*[local-name()='%PARAM1%']/*[local-name()='%PARAM2%']");

		// String parameters are added with their raw text, even when that text is empty.
		addParameterValue("approveText",getMessage( AgsI18NCode.MSG_AGS_PREVIEW_APPROVE_TEXT ), String.class);
		addParameterValue("rejectText",getMessage(  AgsI18NCode.MSG_AGS_PREVIEW_REJECT_TEXT ), String.class);
		addParameterValue("notifyOnCreation", getMessage(AgsI18NCode.MSG_AGS_PREVIEW_NOTIFY_ON_CREATION ), Boolean.class);
		addParameterValue("notifyNotCompleted", getMessage(AgsI18NCode.MSG_AGS_PREVIEW_NOTIFY_NOT_COMPLETED), Boolean.class);
		addParameterValue("notifyNotStarted",getMessage(  AgsI18NCode.MSG_AGS_PREVIEW_NOTIFY_NOT_STARTED), Boolean.class);
		addParameterValue("stateChangeStarted", getMessage(AgsI18NCode.MSG_AGS_PREVIEW_NOTIFY_STARTED), Boolean.class);
		addParameterValue("stateChangeOwner",getMessage(  AgsI18NCode.MSG_AGS_PREVIEW_NOTIFY_OWNER_CHANGED), Boolean.class);
		addParameterValue("stateChangeSuspended", getMessage(AgsI18NCode.MSG_AGS_PREVIEW_NOTIFY_SUSPENDED), Boolean.class);
		addParameterValue("stateChangeCompleted",getMessage(  AgsI18NCode.MSG_AGS_PREVIEW_NOTIFY_COMPLETED), Boolean.class);
		addParameterValue("stateChangeFailed", getMessage(AgsI18NCode.MSG_AGS_PREVIEW_NOTIFY_FAILED), Boolean.class);

	}
	
	/**
	 * Attachments come from the taskLinksList entries and object links from the linksList entries;
	 * each list entry yields exactly one object.
	 */
	private void processLinksAndattachments( )
	{
	    String attId = null;
	    String attName = null;
	    String attLocale = null;
	    String attFormat = null;
	    
	    ObjectLink link = null;
	    String linkId = null;
	    String linkName = null;
	    String linkClass = null;
	    
	    MemoPartAgentObject attachment = null;

	    //attachments
		List<Node> attachmentNodes = m_document.selectNodes("//*[local-name()='manualTask']/*[local-name()='taskLinksList']/*[local-name()='taskLink']");
		
		  for(Node node : attachmentNodes)
		  {
			  attId = getValueFromNode(node.selectSingleNode("./*[local-name()='id']"));
			  attName = getValueFromNode(node.selectSingleNode("./*[local-name()='display']"));
			  // An empty or missing display element makes the attachment name fall back to its id.
			  attName = attName.length() == 0 ? attId : attName; 
			  attFormat = getValueFromNode(node.selectSingleNode("./*[local-name()='format']"));
			  attLocale = getValueFromNode(node.selectSingleNode("./*[local-name()='locale']"));
			  
			  
			  attachment = new MemoPartAgentObject();
			  // Each attachment is sent as a disposition-attachment part that points at the object
			  // whose search path is the id.
			  attachment.setContentDisposition(SmtpContentDispositionEnum.attachment);
			  attachment.setFormat(attFormat);
			  attachment.setLocale(attLocale);
			  attachment.setName(attName);
			  attachment.setSearchPath(new SearchPathSingleObject(attId));
			  
			  m_attachments.add(attachment);
		  }

		  List<Node> linkNodes = m_document.selectNodes("//*[local-name()='manualTask']/*[local-name()='linksList']/*[local-name()='link']");
		  for(Node node : linkNodes)
		  {
			  linkId = getValueFromNode(node.selectSingleNode("./*[local-name()='id']"));
			  linkName = getValueFromNode(node.selectSingleNode("./*[local-name()='display']"));
			  linkClass= getValueFromNode(node.selectSingleNode("./*[local-name()='objectClass']"));

			  link = new ObjectLink();
			  link.setLabel(linkName);
			  link.setObjectClass(ClassEnum.fromString(linkClass));
			  link.setSearchPath(new SearchPathSingleObject(linkId));
			  m_links.add(link);

		  }	    		
	}

	/**
	 * Looks up the manualTask child named propName; if that element is missing, nothing is added.
	 * Otherwise a parameter labelled localisedName is added, and how its value is handled depends
	 * on theClass.
	 */
	private void addParameterValue(String propName,String localisedName, Class theClass)
	{
		boolean addIt = true;
		ParameterValue paramValue = null;
		// The leading dot makes the path relative to the document node, and the // still matches a
		// manualTask at any depth.
		String xpath = ".//*[local-name()='manualTask']/*[local-name()='%PARAM1%']";
		xpath = xpath.replaceFirst("%PARAM1%", propName);
		Node propNode = m_document.selectSingleNode(xpath);
		if(propNode != null)
		{
			String value = propNode.getStringValue();
			if(theClass.equals(Boolean.class))
			{
				// Boolean.valueOf accepts only "true" in any letter case, so "TRUE" adds "true",
				// while "yes" or "false" adds nothing.
				addIt = Boolean.valueOf(value).booleanValue();
				value = Boolean.valueOf(value).toString();
			}
			else if(theClass.equals(Date.class))
			{
				// The element holds an xsd duration that becomes an absolute time; an unparsable
				// duration returns "" and the parameter is skipped.
				value = getTimeFor(value);
				addIt = (value.length() > 0);
			}
			SimpleParmValueItem parmValueItem = new SimpleParmValueItem(true, null, value);
		    paramValue = new ParameterValue(localisedName,new ParmValueItem[] {parmValueItem});
		    if(addIt)
		    {
		    	m_parameters.add(paramValue);
		    }
		}
	}
	
	/**
	 * Fills the %PARAM1% and %PARAM2% placeholders twice: first with users/user, and only when
	 * that matches no nodes, with groups/group.
	 */
	private List<String> getGroupsOrUsers(Node task, String xpathTemplate)
	{
		//BPEL only supports users or groups, not both
		List<String> accounts = new ArrayList<String>();
		String userXpath = xpathTemplate.replaceAll("%PARAM1%", "users");
		userXpath = userXpath.replaceAll("%PARAM2%", "user");
		List<Node> groupsOrUsers = task.selectNodes(userXpath);
		if(!groupsOrUsers.isEmpty())
		{
			for(Node userOrGroup : groupsOrUsers)
			{
				String searchPath = userOrGroup.getStringValue();
				// Each user entry holds a search path that is replaced by the account's default
				// name; a user whose name comes back empty is left out.
				String defaultName = getAccountDetails(searchPath);
				if(defaultName.length() > 0)
				{
					accounts.add(defaultName);					
				}
			}
		}
		else
		{
			String groupXpath = xpathTemplate.replaceAll("%PARAM1%", "groups");
			groupXpath = groupXpath.replaceAll("%PARAM2%", "group");
			groupsOrUsers = task.selectNodes(groupXpath);
			for(Node groupOrUser : groupsOrUsers)
			{
				String searchPath = groupOrUser.getStringValue();
				// Group entries are kept as raw search paths, with no name lookup.
				accounts.add(searchPath);
			}
		}
		return accounts;
		
	}
	   
	/**
	 * Returns "" for a missing node, so callers can test the length instead of checking for null.
	 */
	private String getValueFromNode(Node node)
	{
		String value = "";
		if(node != null)
		{
			value = node.getStringValue(); 	
		}
		return value;
	}
	
	/**
	 * Returns the serialised XML of the first child element. For example, a description wrapping
	 * <div><p>Hi</p></div> yields that div markup, while a description with only text and no child
	 * elements yields "".
	 */
	private String getHTMLValueFromNode(Node node)
	{
		String value = "";
		if(node != null)	
		{
			// The node must be an Element, or the cast throws.
			List nodesList = ((Element)node).elements();      		
			if(nodesList != null)
			{
				if(nodesList.size() > 0)
				{		
	   				value = ((Node)nodesList.get(0)).asXML();
				}
			}
		}
		return value;
	}

	private Document getHumanTaskDocument(TaskRunInfo taskRunInfo) 
	{
		Document beplXMLDoc = null;
		ParameterValue[] paramValueArr = taskRunInfo.parameters();
		// Only the first value item of the hts parameter is used.
		ParameterValue paramValue = ObjectModelUtil.findParameter(paramValueArr,"hts");
		ParmValueItem [] valueItem = (paramValue != null) ? paramValue.getValue() : null;
		if( valueItem != null && valueItem.length > 0 )
		{
			//the document is stored on the hts parameter
			String htsValue = ObjectModelUtil.getParameterValue(valueItem[0]);
	        if( htsValue != null && htsValue.length() > 0 )  
	        {
	        	try
	        	{
	        		beplXMLDoc = DocumentHelper.parseText(htsValue);
	        	}
	        	catch(DocumentException ex)
	        	{
					// A parse failure is logged at debug level in the audit category and yields
					// null, which makes process skip all collection.
					SDSLogger.getLogger( ASVCategory.AUDIT ).debug("cannot retrieve the human task document for preview: " + ex.getMessage());
	        	}
	        }
		}		
		return beplXMLDoc;
	}
	
	private String getMessage( I18NCode msgCode )
    {
        return I18NUtil.getMessage( msgCode, m_productLocale );
    }

    /**
     * Queries the content manager for the defaultName property of the object at searchPath. A null
     * or empty path returns "" without calling the service.
     */
    private String getAccountDetails(String searchPath)
	{		
		String result = "";
		ContentManagerServiceClientPort cmPort = null;
		QueryRequest request = null;
		
        if(null != searchPath && searchPath.length() > 0)
        {
	        request = new QueryRequest();
	        request.setSearch(searchPath);
	        request.setProperties(new PropEnum[]{PropEnum.defaultName});
        }
        if(null != request)
        {
	        try
	        {
	            // A port is obtained for each call and closed in the finally block, whether the
	            // query succeeds or fails.
	            cmPort = Client.instance().getContentManagerServiceClient(m_headers);
	            BaseClass reply = cmPort.query(  request );
	            if ( reply != null )
	                {
	                    String name = reply.getDefaultName().getValue();
	                    result = name;
	                }	        
	            }
	          catch (SDKClientException e)
	          {
	              // A client or security failure is printed and leaves the result empty, so that
	              // user is dropped from the recipient list.
	              e.printStackTrace();
		        }
		          catch (EMFSecurityException e)
		          {
		              e.printStackTrace();
	        }
		        finally
		        {
		            if(cmPort != null){cmPort.close(); }
	        }
        }

		return result;
	}
	
	/**
	 * Parses durationString as an xsd duration, adds it to the current time and returns
	 * Date.toString of the result. For example, "PT2H" at 10:00 gives a string for 12:00 the same
	 * day. Any failure, including a malformed duration, returns "".
	 */
	private String getTimeFor(String durationString)
	{

		Date date = null;
    	try
    	{
    		if(m_dataTypeFactory == null)
    		{
    			m_dataTypeFactory = DatatypeFactory.newInstance();
    		}
    		Duration duration = m_dataTypeFactory.newDuration(durationString);
    		Calendar cal = Calendar.getInstance();
    		duration.addTo(cal);
    		date = cal.getTime();
    	
    	}
    	catch (Throwable e)
    	{
    	}

		return (date == null)? "":date.toString();
	}
	

}
