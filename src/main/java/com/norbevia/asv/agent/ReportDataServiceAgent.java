package com.norbevia.asv.agent;

import com.norbevia.asv.ASVCategory;
import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.AgentTask;
import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.PreviewResultHandler;
import com.norbevia.asv.ReportDataServiceSelection;
import com.norbevia.asv.actions.AgentAction;
import com.norbevia.asv.condition.ReportDataServiceCondition;
import com.norbevia.asv.history.AgentHistoryDetail;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.asv.resultset.ResultSet;
import com.norbevia.asv.resultset.ResultSetDataValue;
import com.norbevia.asv.resultset.ResultSetKey;
import com.norbevia.asv.resultset.ResultSetTopic;
import com.norbevia.asv.taskTargets.AgentBaseRssTarget;
import com.norbevia.asv.taskTargets.AgentHumanTaskTarget;
import com.norbevia.asv.taskTargets.AgentMemoTarget;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseClassArrayProp;
import com.norbevia.developer.schemas.bibus._3.ClassEnum;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionEnum;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionMemoPart;
import com.norbevia.developer.schemas.bibus._3.DocumentContent;
import com.norbevia.developer.schemas.bibus._3.HumanTask;
import com.norbevia.developer.schemas.bibus._3.Memo;
import com.norbevia.developer.schemas.bibus._3.MemoPart;
import com.norbevia.developer.schemas.bibus._3.MemoPartComposite;
import com.norbevia.developer.schemas.bibus._3.MemoPartObject;
import com.norbevia.developer.schemas.bibus._3.MemoPartObjectLinks;
import com.norbevia.developer.schemas.bibus._3.ObjectLink;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.OptionArrayProp;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParameterValueArrayProp;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.ReportDataServiceAgentDefinition;
import com.norbevia.developer.schemas.bibus._3.RunOptionBoolean;
import com.norbevia.developer.schemas.bibus._3.RunOptionEnum;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.developer.schemas.bibus._3.ShortcutRSSTask;
import com.norbevia.developer.schemas.bibus._3.SimpleParmValueItem;
import com.norbevia.developer.schemas.bibus._3.SmtpContentDispositionEnum;
import com.norbevia.developer.schemas.bibus._3.SmtpContentTypeEnum;
import com.norbevia.developer.schemas.bibus._3.SubscriptionOptionEnum;
import com.norbevia.developer.schemas.bibus._3.SubscriptionOptionSearchPathSingleObject;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.OptionUtils;
import com.norbevia.jsmcommon.util.ValidationResultHandler;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Node;
import org.dom4j.io.SAXReader;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;

public class ReportDataServiceAgent extends AuthoredAgent 
{
	private BaseClass m_periodicalProducer;
	private ReportDataServiceSelection m_selection;
	
	private static final String DEFAULT_ATTACH_FORMAT = "MHT"; //$NON-NLS-N$
	private static final String DEFAULT_LINK_FORMAT = "HTML"; //$NON-NLS-N$
	
    /**
     * Construct a reportData agent object
     * 
     * @param agentDefinition The definition of the agent
     */
    public ReportDataServiceAgent(ReportDataServiceAgentDefinition agentDefinition, JobBiBusHeaders headers, BaseClass periodicalProducer) 
    {
        super(agentDefinition, headers);
        m_periodicalProducer = periodicalProducer;
        // The selection XML is read from the report property of the definition. The constructor
        // expects both report and searchPath to be set on the definition.
        String selectionXML = getReportDataServiceAgentDefinition().getReport().getValue().getValue().get_value();
        m_selection = new ReportDataServiceSelection(selectionXML, getReportDataServiceAgentDefinition().getSearchPath().getValue());
    }

    
    //
    // Implemented methods
    //
    
    /*
     * @see com.norbevia.asv.Agent#getParameters()
     */
    public ParameterValue[] getParameters() throws AgentServiceException
    {
    	// This agent supplies no parameters, so callers receive null rather than an empty array.
    	return null;
    }
    
    /*
     * @see com.norbevia.asv.Agent#getOptions()
     */
    public Option[] getOptions() 
    {
    	// This agent supplies no options, so callers receive null rather than an empty array.
    	return null;
    }
    
    //
    // Helper methods
    //
    
    /**
     * @return ReportDataServiceAgentDefinition The definition of the agent
     */
    public ReportDataServiceAgentDefinition getReportDataServiceAgentDefinition() 
    {
        return (ReportDataServiceAgentDefinition)getBaseClass();
    }
 
    //
    // Overridden methods
    //
    
    /**
     * @see com.norbevia.asv.Agent#preview(PreviewResultHandler)
     */
    public void preview(PreviewResultHandler previewResult) throws AgentServiceException
    {
        throw new IllegalStateException("not implemented"); //$NON-NLS-N$
    }
    
    /**
     * @see com.norbevia.asv.Agent#validate(ValidationResultHandler)
     */
    public void validate(ValidationResultHandler validateResult) throws AgentServiceException 
    {
    	throw new IllegalStateException("not implemented"); //$NON-NLS-N$
    }

    
    /**
     * @see com.norbevia.asv.Agent#run(AgentAction)
     */
    public void run(AgentAction action) throws AgentServiceException 
    {
		// Process the selection, (watch rule criteria, locale, etc.)
		m_selection.process();
		
		// Find document content that matches the rule locale and that the user 
		// can read.  If matching document content can't be found then there's 
		// nothing left to do.
		BaseClass[] matchingDocumentContent = findMatchingDocumentContent();
	
		// A missing periodical producer is logged and rethrown before any task or target is
		// changed. The selection has already been processed by this point.
		if( m_periodicalProducer != null){
			if(matchingDocumentContent != null && matchingDocumentContent.length > 0)
			{
			
		
				// Customize each task and targets to use the matching document content
				preProcessTasks(matchingDocumentContent);
			
				// The condition needs both the processed selection and the producer. It has to be
				// installed before super.run evaluates it.
				setDataSource(new ReportDataServiceCondition(this, m_selection, m_periodicalProducer));
		      	super.run(action);
		      	
			}
			else
			{
				// Produce informative message in the run history
				AgentHistoryDetail agentRunHistoryRecord = new AgentHistoryDetail(this);
				agentRunHistoryRecord.addMessage(AsvI18NCode.MSG_ASV_NO_MATCHING_DOCUMENT_CONTENT_DETAIL, null, SeverityEnum.info);
				
				try 
				{
					// With no matching content, the steps are still queued but no condition is
					// installed. They run in parallel only when sequencing equals exactly
					// "parallel"; any other value queues them sequentially.
					queueStepsForExecution(getSequencing().equals("parallel"));
				} catch (Exception e) 
				{
					throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR,new Object[]{e});
				} 
			}
		}else{
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, AsvI18NCode.MSG_ASV_NULL_PERIODICAL_PRODUCER);
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_NULL_PERIODICAL_PRODUCER);
		}
    }
    

    //
    // Private Methods
    //
    private BaseClass [] findMatchingDocumentContent() throws AgentServiceException
    {
    	// Get the document content of periodical producer version.
    	BaseClass[] matchingDocumentContent = null;
		BaseClass[] documentContentObjs = findDocumentContent();
		if (documentContentObjs != null && documentContentObjs.length > 0) 
		{
			// Remove all of the document content objects that the user does
			// not have read access to
			BaseClass[] permissableDocumentContent = findPermissableDocumentContents(documentContentObjs);
			if(permissableDocumentContent != null || permissableDocumentContent.length > 0){
				// Remove all of the document content objects that do not match 
				// the content locale.
				matchingDocumentContent  = findDocumentContentMatchingLocale(permissableDocumentContent);
			}
		}
		
		return matchingDocumentContent;
		
    }
    
    private void preProcessTasks(BaseClass[] documentContentObjs)
    {
		// Only memo, RSS and human task targets are rewritten. Targets of any other type keep
		// their authored settings.
		Iterator taskDefIt = getSubSteps().iterator();
		
		while( taskDefIt.hasNext()){
			AgentTask taskDefinition = (AgentTask)taskDefIt.next();
			
			Iterator targetIt = taskDefinition.getSubSteps().iterator();
			
			while( targetIt.hasNext()){
				BaseAgentTaskTarget taskTarget = (BaseAgentTaskTarget)targetIt.next();
				
				if(taskTarget instanceof AgentMemoTarget){
					// Process the memo target
					processMemoTarget(taskTarget, documentContentObjs);
				}
				else if( taskTarget instanceof AgentBaseRssTarget)
				{
					// Process the rss target
					processRSSTarget(taskTarget, documentContentObjs);
				}	
				else if( taskTarget instanceof AgentHumanTaskTarget)
				{
					//	Process the human task target (viewReport)
					processHumanTask(taskTarget, documentContentObjs);
				}	
			}
		}
    }
    
    /**
     * Parse xml text without resolving external entities or DTDs
     */
    private static Document parseXml(String text) throws DocumentException
    {
    	SAXReader reader = new SAXReader();
    	// Every external lookup gets an empty stream, so a DOCTYPE or entity reference reads no
    	// file or network resource. Both human-task handlers parse through here.
    	reader.setEntityResolver(new EntityResolver() {
    		public InputSource resolveEntity(String publicId, String systemId) {
    			return new InputSource(new StringReader(""));
    		}
    	});
    	return reader.read(new StringReader(text));
    }
    
    /**
     * Update the viewReport hyperlink of the human task to point to the 
     * matching document content.
     * 
     */
    private void processHumanTask(BaseAgentTaskTarget humanTarget,
			BaseClass[] documentContentObjs) {
		HumanTask humanTask = (HumanTask) humanTarget.getBaseClass();
		String format = getHeaders().getUserPreferenceOutputFormat();
		
		DocumentContent linkContent = findMatchingDocumentContent(
				documentContentObjs, format, m_selection.getContentLocale());
		// Fallback order is the preferred format, then HTML, then any usable content. A null
		// preference matches no format by name, skips the HTML retry and goes straight to the
		// first usable content.
		if (linkContent == null && format != null && !format.equals("HTML")) 
			linkContent = findMatchingDocumentContent(documentContentObjs, "HTML", m_selection.getContentLocale());
		
		if (linkContent == null) 
			linkContent = findFirstUsableDocumentContent(
					documentContentObjs, m_selection.getContentLocale());

		if (linkContent == null) 
		{
			String searchPath = getSearchPath();
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR,AsvI18NCode.MSG_ASV_NO_MATCHING_DOCUMENT_CONTENT_TASK,new Object[] { searchPath });
		} 
		else 
		{
			ParameterValueArrayProp parameterValueArrayProp = humanTask
					.getParameters();
			if (parameterValueArrayProp != null) {
				ParameterValue[] parameterValueArray = parameterValueArrayProp
						.getValue();
				if (parameterValueArray != null
						&& parameterValueArray.length == 1) {
					ParameterValue humanTaskCall = parameterValueArray[0];

					// Dig through the parameter value to find the parameter
					// value item
					// that contains the xml describing the viewReport hyperlink
					if (humanTaskCall != null) {
						ParmValueItem[] parmValueItemArray = humanTaskCall
								.getValue();
						if (parmValueItemArray != null
								&& parmValueItemArray.length == 1) {
							ParmValueItem humanTaskParmValue = parmValueItemArray[0];
							if (humanTaskParmValue != null
									&& humanTaskParmValue instanceof SimpleParmValueItem) {
								SimpleParmValueItem simpleParmValueItem = (SimpleParmValueItem) humanTaskParmValue;

								// Dig through the xml to find the element that
								// contains the searchpath
								String useValue = simpleParmValueItem.getUse();
								Document doc = null;

								try {
									doc = parseXml(useValue);

									// local-name() matches elements whatever their namespace or
									// prefix, so the task XML may be namespace-qualified.
									Node linkItem = doc
											.selectSingleNode("/*[local-name()='createNotificationManualTask']/*[local-name()='manualTask']/*[local-name()='linksList']/*[local-name()='link']");
									// When no link element exists, the XML is still re-serialized
									// unchanged.
									if (linkItem != null) {
										// Point the link at the store id of
										// the matching document content
										Node linkID = linkItem
												.selectSingleNode("./*[local-name()='id']");
										// The link targets the exact object through its store id,
										// in the form storeID('<id>'), rather than its path.
										String searchPath = "storeID('"
												+ linkContent.getStoreID()
														.getValue().get_value()
												+ "')";
										linkID.setText(searchPath);

										Node linkDisplay = linkItem
												.selectSingleNode("./*[local-name()='display']");
										// The link label becomes the periodical producer's default
										// name.
										linkDisplay
												.setText(m_periodicalProducer.getDefaultName()
														.getValue());
									}
									simpleParmValueItem.setUse(doc.asXML());
								} catch (DocumentException e) {
									// Leave the parameter unchanged if it is
									// not valid xml
								}
							}
						}
					}
				}
			}
		}
	}


	/**
     * Update an rss target with matching document content
     * 
     */
    private void processRSSTarget(BaseAgentTaskTarget rssTarget, BaseClass[]documentContentObjs)
    {
    	ShortcutRSSTask rssTask = (ShortcutRSSTask)(Object)rssTarget.getBaseClass();
    	String format = getHeaders().getUserPreferenceOutputFormat();
    	
    	DocumentContent linkContent = findMatchingDocumentContent(documentContentObjs, format, m_selection.getContentLocale());
		// The fallback order here is the same as for the human task link: the preferred format,
		// then HTML, then any usable content.
		if( linkContent == null && format!=null && !format.equals("HTML")) //$NON-NLS-1$
			linkContent = findMatchingDocumentContent(documentContentObjs, "HTML", m_selection.getContentLocale()); //$NON-NLS-1$
			
		if( linkContent == null )
			linkContent = findFirstUsableDocumentContent(documentContentObjs, m_selection.getContentLocale());
			
		if (linkContent == null) {
			String searchPath = getSearchPath();
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, AsvI18NCode.MSG_ASV_NO_MATCHING_DOCUMENT_CONTENT_NEWSITEM, new Object[] {
                    searchPath });
            return;
        }
        
        
		BaseClassArrayProp baseClassArrayProp = new BaseClassArrayProp();
        baseClassArrayProp.setValue(new BaseClass[] { linkContent });
        rssTask.setLink(baseClassArrayProp);
        
    	
    }
    
    /**
     * Update a memo target with matching document content
     * 
     */
    private void processMemoTarget(BaseAgentTaskTarget memoTarget, BaseClass[]documentContentObjs)
    {
    	Memo memo = (Memo)memoTarget.getBaseClass();
		OptionArrayProp memoOptionArrayProp = memo.getOptions();
		Option [] memoOptionArray = memoOptionArrayProp.getValue();  
	
		DocumentContent attachmentContent = null;
		DocumentContent linkContent = null;
		
		// All three options are looked up before any removal, so the flags are read from the
		// authored array.
		RunOptionBoolean emailAsAttachment = (RunOptionBoolean)OptionUtils.findFirstOptionWithNameEnum(memoOptionArray, RunOptionEnum.emailAsAttachment);
		RunOptionBoolean emailAsURL = (RunOptionBoolean)OptionUtils.findFirstOptionWithNameEnum(memoOptionArray, RunOptionEnum.emailAsURL);
		DeliveryOptionMemoPart deliveryOptionMemoPart = (DeliveryOptionMemoPart)OptionUtils.findFirstOptionWithNameEnum(memoOptionArray, DeliveryOptionEnum.memoPart);
		
		// The attachment flag is removed from the options and replaced by an explicit memo part
		// built below.
		if( emailAsAttachment != null && emailAsAttachment.isValue()){
			
			//Remove the emailAsAttachment option
			memoOptionArray = OptionUtils.removeOptionsWithNameEnum(memoOptionArray, RunOptionEnum.emailAsAttachment);
			
			String format = getHeaders().getUserPreferenceOutputFormat();
			// An HTML preference is swapped for the attachment default, so an attachment is never
			// searched as HTML first. A "PDF" preference tries PDF, then MHT, then any content
			// that is not layoutDataXML.
			format = "HTML".equals(format) ? DEFAULT_ATTACH_FORMAT : format;
			attachmentContent = findMatchingDocumentContent(documentContentObjs, format, m_selection.getContentLocale());
			if( attachmentContent == null && format!=null && !format.equals(DEFAULT_ATTACH_FORMAT))
				attachmentContent = findMatchingDocumentContent(documentContentObjs, DEFAULT_ATTACH_FORMAT, m_selection.getContentLocale());
						
			if( attachmentContent == null )
				attachmentContent = findFirstUsableDocumentContent(documentContentObjs, m_selection.getContentLocale());
			
			if (attachmentContent == null) {
				String searchPath = getSearchPath();
                SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, AsvI18NCode.MSG_ASV_NO_MATCHING_DOCUMENT_CONTENT_ATTACHMENT, new Object[] {
                        searchPath });
            }
        }
        
        // The URL flag is likewise removed and replaced by a link memo part.
        if( emailAsURL != null && emailAsURL.isValue()){

            //Remove the emailAsURL option
            memoOptionArray = OptionUtils.removeOptionsWithNameEnum(memoOptionArray, RunOptionEnum.emailAsURL);
            
            String format = getHeaders().getUserPreferenceOutputFormat();
            // The link fallback order is the preferred format, then the default link format, then
            // any content that is not layoutDataXML.
            linkContent = findMatchingDocumentContent(documentContentObjs, format, m_selection.getContentLocale());
			if( linkContent == null && format != DEFAULT_LINK_FORMAT)
				linkContent = findMatchingDocumentContent(documentContentObjs, DEFAULT_LINK_FORMAT, m_selection.getContentLocale());
						
			if( linkContent == null )
				linkContent = findFirstUsableDocumentContent(documentContentObjs, m_selection.getContentLocale());
			
			if (linkContent == null) {
				String searchPath = getSearchPath();
                SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, AsvI18NCode.MSG_ASV_NO_MATCHING_DOCUMENT_CONTENT_LINK, new Object[] {
                        searchPath });
            }
    		        
        }
	
		// Update the memo options array property
		memo.getOptions().setValue(memoOptionArray);
		
    	// Add the documentContent as a mime part
		if( linkContent != null || attachmentContent != null)
		{
			// Add user document content
			if( deliveryOptionMemoPart == null){
				// Create a new user content object and append to the end of 
				// the memoOptionArray
				deliveryOptionMemoPart = new DeliveryOptionMemoPart();
				deliveryOptionMemoPart.setName(DeliveryOptionEnum.memoPart);
					
				// Always make the parts inline
				MemoPartComposite memoPartComposite = new MemoPartComposite();
				memoPartComposite.setContentDisposition(SmtpContentDispositionEnum.inline);
				memoPartComposite.setContentType(SmtpContentTypeEnum.mixed);
				
				ArrayList parts = new ArrayList();
				
				if( linkContent != null){
					MemoPartObjectLinks memoPartObjectLinks = buildMemoPartObjectLink(linkContent);
					parts.add(memoPartObjectLinks);
				}
				if( attachmentContent != null){
					MemoPartObject memoPartObject = buildMemoPartObject(attachmentContent);
					parts.add(memoPartObject);
				}
					
				memoPartComposite.setParts((MemoPart[])parts.toArray(new MemoPart[parts.size()]));   
				deliveryOptionMemoPart.setValue(memoPartComposite);
				
				// The new memo part is merged into the array that already lacks the removed flags.
				memoOptionArrayProp.setValue(OptionUtils.mergeOptions(memoOptionArray, new Option[]{deliveryOptionMemoPart}));
			     
			}
			else{
				// Wrap the existing composite part in a new composite and 
				// append the matching content parts after it

				MemoPart memoPart = deliveryOptionMemoPart.getValue();
				
				// An existing memo part that is not a composite is left as it is, and no matching
				// content is added to it.
				if(memoPart instanceof MemoPartComposite){
					MemoPartComposite memoPartComposite = (MemoPartComposite)memoPart;
					
					// Always make the parts inline
					MemoPartComposite email = new MemoPartComposite();
					email.setContentDisposition(SmtpContentDispositionEnum.inline);
					email.setContentType(SmtpContentTypeEnum.mixed);
					
					ArrayList parts= new ArrayList();
					// The authored composite comes first, followed by the attachment and then the
					// link.
					parts.add(memoPartComposite);
					
					if( attachmentContent != null){
						MemoPartObject memoPartObject = buildMemoPartObject(attachmentContent);
						parts.add(memoPartObject);
					}
					if( linkContent != null){
						MemoPartObjectLinks memoPartObjectLinks = buildMemoPartObjectLink(linkContent);						
						parts.add(memoPartObjectLinks);
					}
					email.setParts((MemoPart[])parts.toArray(new MemoPart[parts.size()]));
					deliveryOptionMemoPart.setValue(email);

				}
			}
		}
    }
    
    private MemoPartObjectLinks buildMemoPartObjectLink( DocumentContent HTMLContent)
    {
    	// Links are inline parts, while buildMemoPartObject makes attachment parts.
    	MemoPartObjectLinks memoPartObjectLinks = new MemoPartObjectLinks();	
		memoPartObjectLinks.setContentDisposition(SmtpContentDispositionEnum.inline);
		ObjectLink objectLink = new ObjectLink();
        // The link's object class is documentContent.
        objectLink.setObjectClass(ClassEnum.fromString("documentContent")); //$NON-NLS-N$

		SearchPathSingleObject searchPathSingleObject = new SearchPathSingleObject();
		searchPathSingleObject.set_value(HTMLContent.getSearchPath().getValue());
		objectLink.setSearchPath(searchPathSingleObject);
		memoPartObjectLinks.setLinks(new ObjectLink[]{objectLink});
		return memoPartObjectLinks;
    }
    
    private MemoPartObject buildMemoPartObject( DocumentContent MHTContent)
    {
    	MemoPartObject memoPartObject = new MemoPartObject();	
		// The content is sent as an attachment and is referenced by its search path.
		memoPartObject.setContentDisposition(SmtpContentDispositionEnum.attachment);
		SearchPathSingleObject searchPathSingleObject = new SearchPathSingleObject();
		searchPathSingleObject.set_value(MHTContent.getSearchPath().getValue());
		memoPartObject.setSearchPath(searchPathSingleObject);
		return memoPartObject;
    }
    
    /**
     * Select the permissable document content objects from the complete list 
     * 
     * @param documentContentObjs
     * @return BaseClass []
     */
    private BaseClass[] findPermissableDocumentContents(BaseClass[] documentContentObjs)
	{
		ArrayList permissableDocumentContents = new ArrayList();
		for( int i = 0; i<documentContentObjs.length; i++){
			DocumentContent documentContent = (DocumentContent) documentContentObjs[i];
			
			// Keep only the document content the user can read
			if(documentContent != null && AuthenticatorFactory.getInstance().hasPermission(documentContent, "read")){ //$NON-NLS-N$
				permissableDocumentContents.add(documentContent);
			}
		}
	
		return (BaseClass[])permissableDocumentContents.toArray(new BaseClass[permissableDocumentContents.size()]);
	}

    
    /**
     * Reduce the array of document content objects to those that are available
     * in each output format and match the locale.  This method does not store 
     * information about it's caller, it just takes the documentContentObjs and 
     * returns an intersection of the document content object formats with the 
     * documentContentObjs content locale requirements. 
     * 
     * @param documentContentObjs
     * @return BaseClass []
     */
    private BaseClass[] findDocumentContentMatchingLocale(BaseClass[] documentContentObjs)
	{
    	ArrayList documentContentMatchingLocale= new ArrayList();
		DocumentContent documentContent;
		
		TreeSet availableFormats = new TreeSet();
		
		// The TreeSet holds distinct format names in sorted order. The result has at most one
		// document content per format, the one with the best locale for that format. With locale
		// "en-us" and PDF/en-us, PDF/fr-fr, HTML/en-gb, the result is [HTML/en-gb, PDF/en-us].
		for( int i = 0; i<documentContentObjs.length; i++){
			documentContent = (DocumentContent) documentContentObjs[i];
			if(documentContent != null)
				availableFormats.add(documentContent.getFormat().getValue());
		}

		// iterate format list and find doc closest to wanted locale for each
		Iterator fits = availableFormats.iterator();
		while( fits.hasNext() ) {
			String fstr = (String)fits.next();
			DocumentContent choice = findMatchingDocumentContent( documentContentObjs, fstr, m_selection.getContentLocale() );
			if( choice != null )
				documentContentMatchingLocale.add(choice);
		}

		return (BaseClass[])documentContentMatchingLocale.toArray(new BaseClass[documentContentMatchingLocale.size()]);
	}
	
    /**
     * Find the most suitable DocumentContent, ie format matches, and locale is best match
     */
	private DocumentContent findMatchingDocumentContent(BaseClass[] documentContentObjs, String format, String locale)
	{
		ArrayList matchingFormatDocuments= new ArrayList();
		
		DocumentContent documentContent;
		for( int i = 0; i<documentContentObjs.length; i++){
			documentContent = (DocumentContent) documentContentObjs[i];
			if ( documentContent != null && documentContent.getFormat().getValue().equalsIgnoreCase(format)) {
				matchingFormatDocuments.add(documentContent);
			}
		}
		return findBestMatchingLocale( matchingFormatDocuments, locale );
	}


    /**
     * Find any usable DocumentContent (ie not layoutDataXML), and locale is best match
     */
	private DocumentContent findFirstUsableDocumentContent(BaseClass[] documentContentObjs, String locale)
	{
		ArrayList matchingFormatDocuments= new ArrayList();
		
		DocumentContent documentContent;
		for( int i = 0; i<documentContentObjs.length; i++){
			documentContent = (DocumentContent) documentContentObjs[i];
			if ( documentContent != null && !documentContent.getFormat().getValue().equalsIgnoreCase("layoutDataXML")) { //$NON-NLS-N$
				matchingFormatDocuments.add(documentContent);
			}
		}
		return findBestMatchingLocale( matchingFormatDocuments, locale );
	}


    /**
     * Find best locale match for a list of DocumentContent objects
     */
	private DocumentContent findBestMatchingLocale( List documentContentObjects, String searchLocale)
	{
		DocumentContent sChoice2Match = null;
		String sLangPart;
		
		// Everything before the first '-' is the language part, so "en-us" gives "en" and "fr"
		// stays "fr". A null searchLocale throws here, so callers must pass a content locale.
		int iDivLoc = searchLocale.indexOf( '-' ); // separator for Java locale
		
		if( iDivLoc == -1 ) {  // no region code, must be just 2 chars for language
			// ie. "en" or "fr"
			sLangPart = searchLocale;
		}
		else {
			sLangPart = searchLocale.substring( 0, iDivLoc );
		}
		Iterator it = documentContentObjects.iterator();
		while( it.hasNext() ) {
			DocumentContent cDoc = (DocumentContent)it.next();
			String sTestLoc = cDoc.getLocale().getValue();
			// An exact match is case-sensitive and wins at once, even when a language-only match
			// appeared earlier. With "en-us" and candidates [en-gb, en-us], this returns en-us.
			if( searchLocale.equals( sTestLoc ) ) {
				return cDoc;  // exact match
			}
			// Only the first prefix match is kept. With "en-us" and candidates [fr-fr, en-gb,
			// en-au] and no exact match, this returns en-gb. It returns null when nothing shares
			// the language part.
			if( sChoice2Match == null && sTestLoc.startsWith( sLangPart ) ) {
				sChoice2Match = cDoc;  // first match
			}
		}
		return sChoice2Match;  // may be null if no match
	}


	private BaseClass[] findDocumentContent() throws AgentServiceException
	{
		BaseClass[] documentContentObjects = null;
		
		// get the version id option
		SubscriptionOptionSearchPathSingleObject documentVersionId = (SubscriptionOptionSearchPathSingleObject)(Object)OptionUtils.findFirstOptionWithNameEnum(getSubmitOptions(),SubscriptionOptionEnum.documentVersion);
		
		// Search the documentVersionId for a matching document content objects
		StringBuffer searchPath = new StringBuffer(documentVersionId.getValue().get_value());
		searchPath.append("/documentContent"); //$NON-NLS-1$
		if( m_selection.getBurstID() != null && m_selection.getBurstID().length() > 0){
			searchPath.append("[@burstID='" + m_selection.getBurstID() + "']"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		ContentManagerServiceClientPort contentManager = null;
		try {
			contentManager = Client.instance().getContentManagerServiceClient(getHeaders());
			// Each requested property is used later: permissions for the read check, format and
			// locale for matching, storeID for the human task link, and searchPath for memo parts.
			// Dropping one breaks that step.
			documentContentObjects = contentManager.query(searchPath.toString(),
					new PropEnum[] {PropEnum.searchPath, PropEnum.storeID, PropEnum.format, PropEnum.locale, PropEnum.permissions}, null, null);
		} catch (SDKClientException e) {
			throw new AgentServiceException(e);
		} catch (EMFSecurityException e) {
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR,
					new Object[]{e});
		} finally {
			// The client port is closed on both success and failure. It is only closed if it was
			// obtained.
			if (contentManager != null) {
				contentManager.close();  
			}
		}
		return documentContentObjects;
	}
	/**	
	 * Scan the tasks looking for human task targets to update
 	 *
 	 */
	protected void postProcessTasks() 
	{
		
		// Only human task targets are revisited after the run. Memo and RSS targets were already
		// set up before it.
		Iterator taskDefIt = getSubSteps().iterator();
		
		while( taskDefIt.hasNext())
		{
			AgentTask taskDefinition = (AgentTask)taskDefIt.next();
			
			Iterator targetIt = taskDefinition.getSubSteps().iterator();
			
			while( targetIt.hasNext())
			{
				BaseAgentTaskTarget taskTarget = (BaseAgentTaskTarget)targetIt.next();
				
				if( taskTarget instanceof AgentHumanTaskTarget) {
					postProcessHumanTask(taskTarget);
				}	
			}	
		}
	}
    /**
     * Update the human task icon with the metric status of the result
     * 
     */
    private void postProcessHumanTask(BaseAgentTaskTarget humanTarget) 
    {
    	HumanTask humanTask = (HumanTask)humanTarget.getBaseClass();
		ParameterValueArrayProp parameterValueArrayProp = humanTask.getParameters();
		if( parameterValueArrayProp != null){
			ParameterValue[] parameterValueArray = parameterValueArrayProp.getValue();
			if( parameterValueArray != null && parameterValueArray.length == 1){
				ParameterValue humanTaskCall = parameterValueArray[0];
		
				// Dig through the parameter value to find the parameter value item that (should)
				// contains the xml describing the viewReport hyperlink	
				if( humanTaskCall != null){
					ParmValueItem[] parmValueItemArray = humanTaskCall.getValue();
					if( parmValueItemArray != null && parmValueItemArray.length == 1){
						ParmValueItem humanTaskParmValue = parmValueItemArray[0];
				
						if( humanTaskParmValue != null && humanTaskParmValue instanceof SimpleParmValueItem){
							SimpleParmValueItem simpleParmValueItem = (SimpleParmValueItem)humanTaskParmValue;
						
							
							// Dig through the xml to find the element that contains the task icon path
							String useValue = simpleParmValueItem.getUse();
							Document doc=null;
							
							try {
								doc = parseXml(useValue);
						
							
								Node iconNode = doc.selectSingleNode("/*[local-name()='createNotificationManualTask']/*[local-name()='manualTask']/*[local-name()='taskIconPath']");
								// The icon is changed only for metric watch rules. The XML is
								// re-serialized either way.
								if( iconNode != null && m_selection.isMetricWatchRule())
								{
									// Get the row associated  information to display for the result.
									ResultSet rs = getResultSet();
									
									Iterator resultSetIterator = rs.getData();
									
									// Only the first row is used
									if(resultSetIterator.hasNext()) {
										// Only the first result row decides the icon; any further
										// rows are ignored.
										ResultSetKey rsKey = (ResultSetKey)resultSetIterator.next();
										
										// Get the measures to include in the result.
										ResultSetDataValue poorDataValue = rs.getDataValue(rsKey, new ResultSetTopic("poor", "[poor]")); //$NON-NLS-1$ //$NON-NLS-2$
										ResultSetDataValue averageDataValue = rs.getDataValue(rsKey, new ResultSetTopic("average", "[average]")); //$NON-NLS-1$ //$NON-NLS-2$
										ResultSetDataValue goodDataValue = rs.getDataValue(rsKey, new ResultSetTopic("good", "[good]")); //$NON-NLS-1$ //$NON-NLS-2$
										
										// Pick the traffic light icon matching the metric status
										String iconImagePath = null; 
										
										// The statuses are checked in the order poor, average,
										// good, and the first raw value equal to "true" picks the
										// icon.
										if( poorDataValue.getRawValue().equals("true")){ //$NON-NLS-1$
											iconImagePath = "ps/portal/images/watchwiz/traffic_3_sm.gif"; //$NON-NLS-1$
										}
										else if( averageDataValue.getRawValue().equals("true")){ //$NON-NLS-1$
											iconImagePath = "ps/portal/images/watchwiz/traffic_5_sm.gif"; //$NON-NLS-1$
										}
										else if( goodDataValue.getRawValue().equals("true")){ //$NON-NLS-1$
											iconImagePath = "ps/portal/images/watchwiz/traffic_7_sm.gif"; //$NON-NLS-1$
										}	
										
										iconNode.setText(iconImagePath);   
									}
									
								}
								simpleParmValueItem.setUse(doc.asXML());
							} catch (DocumentException e) {
								// Leave the parameter unchanged if it is not valid xml
							}	
						}
					}
				}
			}
		}	
    }
}
