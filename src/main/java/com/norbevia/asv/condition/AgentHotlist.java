/*
 * Turns a report agent's result set into a hotlist and stores it in the content manager.
 * buildHotlist first aligns the agent state's hotlist retention rule with the definition's history
 * rule. It then builds an XML document from the hotlist report template and the agent headers,
 * parses it into an XHTML node tree, and fills that tree from the result set through a hotlist
 * visitor. The filled tree is transformed twice, once to plain HTML and once with the mht property
 * set; the second result is packaged with cached resources into a multipart related MIME document.
 * Both results are gzipped and added as attachments under a new hotlist object beneath the agent
 * state, and the HTML output then becomes the definition's most recent event list.
 */
package com.norbevia.asv.condition;

import com.norbevia.asv.ASVCategory;
import com.norbevia.asv.AgentConditionException;
import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.agent.BaseAgent;
import com.norbevia.asv.formatters.XMLDecodeFormatter;
import com.norbevia.asv.formatters.XMLEncodeFormatter;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.asv.mht.MHTResourceCache;
import com.norbevia.asv.reportTemplates.TemplateBuilder;
import com.norbevia.asv.reportTemplates.TemplateTransformer;
import com.norbevia.asv.resultset.ResultSet;
import com.norbevia.asv.streams.StringEncodedDataSource;
import com.norbevia.asv.xhtml.XHTML;
import com.norbevia.asv.xhtml.XHTMLGetTextResult;
import com.norbevia.asv.xhtml.XHTMLNode;
import com.norbevia.asv.xhtml.XHTMLSAXHandler;
import com.norbevia.asv.xhtml.XHTML_HotlistVisitor;
import com.norbevia.asv.xhtml.XHTML_ResourceVisitor;
import com.norbevia.developer.schemas.bibus._3.AddOptions;
import com.norbevia.developer.schemas.bibus._3.AgentOptionBoolean;
import com.norbevia.developer.schemas.bibus._3.AgentOptionEnum;
import com.norbevia.developer.schemas.bibus._3.AgentOutputHotList;
import com.norbevia.developer.schemas.bibus._3.AgentState;
import com.norbevia.developer.schemas.bibus._3.Base64BinaryMIMEProp;
import com.norbevia.developer.schemas.bibus._3.BaseAgentDefinition;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseClassArrayProp;
import com.norbevia.developer.schemas.bibus._3.BooleanProp;
import com.norbevia.developer.schemas.bibus._3.EncodingEnum;
import com.norbevia.developer.schemas.bibus._3.LanguageProp;
import com.norbevia.developer.schemas.bibus._3.NmtokenProp;
import com.norbevia.developer.schemas.bibus._3.Output;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.RetentionRule;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.developer.schemas.bibus._3.UpdateActionEnum;
import com.norbevia.developer.schemas.bibus._3.UpdateOptions;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.util.IMimeHeaderConstants;
import com.norbevia.jsmcommon.util.LocaleUtil;
import com.norbevia.jsmcommon.util.ObjectModelUtil;
import com.norbevia.jsmcommon.util.OptionUtils;
import com.norbevia.jsmcommon.util.ZipUtils;
import com.norbevia.jsmcommon.util.datasource.DataSourceFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.Session;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

import org.apache.axis.attachments.AttachmentPart;

/**
 * This class is used to build the hotlist of report events.
 */
public class AgentHotlist implements IMimeHeaderConstants
    {
    /**
     * The agent whose options, headers, definition and state feed every step; it is set once in
     * the constructor and read through getAgent.
     */
    private BaseAgent m_agent;
    
    /**
     * Constructor.
     * 
     * @param agent Report agent
     */
    public AgentHotlist(BaseAgent agent)
        {
        m_agent = agent;
        }

    /**
     * Builds the hotlist
     * 
     * @param rs ResultSet object.
     * @throws AgentConditionException
     */
    public void buildHotlist(ResultSet rs) throws AgentConditionException
        {
        // Runs before any output is built, so a changed history rule on the definition reaches the
        // agent state's hotlist rule before the new hotlist object is added under that state.
        checkHotlistRetentionRules();
                
        // May be null when the agent has no allowAnnotations option; saveHotlistToCM then stores
        // false for the hotlist.
        AgentOptionBoolean agentOptionAllowAnnotation = (AgentOptionBoolean)
                OptionUtils.findFirstOptionWithNameEnum(
                        m_agent.getOptions(), AgentOptionEnum.allowAnnotations);
        String intermediateXMLTemplate = null;
        
        try
            {
            // gather all the information into one document as xml
            intermediateXMLTemplate = TemplateBuilder.instance().build("/com/norbevia/asv/reportTemplates/hotlistReport.xml", getAgent().getHeaders());               
            }
        catch(AgentServiceException e)
            {
            // A template failure aborts the whole hotlist and is rethrown with the template build
            // message code.
            throw new AgentConditionException(AsvI18NCode.MSG_ASV_TEMPLATE_BUILD_ERROR, e);
            }
        
        XHTMLNode hotlistRootNode = null;
        
        // A null template is logged rather than thrown, and it leaves the root node null, so no
        // transform and no save follow.
        if (intermediateXMLTemplate != null) {
                XHTMLSAXHandler handler = new XHTMLSAXHandler();
                
                // have XHTML parse the source using our filter
                XHTML XHTML_processor = new XHTML(new StringReader(intermediateXMLTemplate),handler);
                XHTML_processor.parse();            
                hotlistRootNode = handler.getRoot();
                
                // The visitor fills the parsed tree in place from the result set, using the locale
                // built from the user's preferred content locale header.
                hotlistRootNode.visit(new XHTML_HotlistVisitor(rs, LocaleUtil.getLocale(getAgent().getHeaders().getUserPreferenceContentLocale())));
            }
        else {
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, AsvI18NCode.MSG_ASV_HOTLIST_MHT_ERROR, 
                    new Object[] {"no report template produced for agent hotlist."});
        }
            
        String hotlistHTML = null;
        String hotlistMHTString = null;
        XHTMLGetTextResult hotlistGetTextResult = null;
            
        if(hotlistRootNode != null)
            {
            // The same text result feeds both transforms below and is read again by
            // buildHotlistMHT, so all three work from one filled tree.
            hotlistGetTextResult = hotlistRootNode.getText(new XMLEncodeFormatter(), new XMLDecodeFormatter());
            
            TemplateTransformer templateTransformer = new TemplateTransformer();
            // Transform data.
            try {
                // The default transformer gives the HTML that is later gzipped and stored as the
                // HTML output.
                hotlistHTML = templateTransformer.transformData(hotlistGetTextResult.getReader());
                }
            catch(AgentServiceException e)
                {
                throw new AgentConditionException(AsvI18NCode.MSG_ASV_XSL_TRANSFORM_ERROR, e);
                }
            
            Properties properties = new Properties();
            properties.setProperty("mht", "true");
            // Second pass through the V5HTML stylesheet with the mht property set; its result
            // becomes the HTML body of the multipart document.
            TemplateTransformer templateMHTTransformer = new TemplateTransformer(TemplateTransformer.V5HTML_PATH, properties);
        
            try {
                hotlistMHTString = templateMHTTransformer.transformData(hotlistGetTextResult.getReader());
                }
            catch(AgentServiceException e)
                {
                throw new AgentConditionException(AsvI18NCode.MSG_ASV_XSL_TRANSFORM_ERROR, e);
                }
            }
        
        // A save happens only when the MHT transform gave a result; the plain HTML from the first
        // transform is saved in the same call.
        if(hotlistMHTString != null) {
            try {
                // Build an MHT from
                // the unstripped XML
                // and the HTML with
                // cssUrl and OIMG tags.
                byte[] hotlistMHT = buildHotlistMHT(hotlistGetTextResult.getReader(), hotlistMHTString);
                // The MHT bytes are null if building the MIME document failed; saveHotlistToCM
                // then skips the MHT output but still adds the HTML output.
                BaseClass hotlistOutput = saveHotlistToCM(ZipUtils.gzip(hotlistHTML), hotlistMHT, agentOptionAllowAnnotation);

                // A null result means the hotlist object got no search path, a content manager
                // call failed and was logged, or there was no HTML to attach; in each case the
                // event list is left unchanged.
                if (hotlistOutput != null) {
                    updateMostRecentEventList(hotlistOutput);
                } else {
                    SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, AsvI18NCode.MSG_ASV_HOTLIST_MHT_ERROR,
                            new Object[] {"search path for output is null."});
                }
            } catch(IOException e) {
                SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, e);
                // An IOException here, such as from gzipping the HTML, is logged as a warning and
                // rethrown as a hotlist creation error without the original cause attached.
                throw new AgentConditionException(AsvI18NCode.MSG_ASV_HOTLIST_CREATE_ERROR);	
            }
        } else {
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, 
                    AsvI18NCode.MSG_ASV_HOTLIST_MHT_ERROR, 
                    new Object[] { "no agent hotlist saved." });
        }
    }
    
    /**
     * Builds a multipart MIME hotlist
     * 
     * @param sourceXML the content in XML with image tags
     * @param hotlistHTML the content in HTML with IMG tags
     * @return the multipart MIME document
     */
    private byte[] buildHotlistMHT(Reader sourceXML, String hotlistHTML) {
        // Stays null if any MIME step throws, so callers get null instead of an exception.
        byte[] hotlistMHT = null;
        
        TreeSet allowed_elements = new TreeSet();
        allowed_elements.add("cssUrl");
        allowed_elements.add("OIMG");
        // The handler is given only the cssUrl and OIMG element names, and the resource visitor
        // then walks the resulting tree for resource paths.
        XHTMLSAXHandler xhtmlSaxHandler = new XHTMLSAXHandler(allowed_elements);
        XHTML XHTML_processor = new XHTML(sourceXML, xhtmlSaxHandler);
        XHTML_processor.parse();
        XHTMLNode hotlistRootNode = xhtmlSaxHandler.getRoot();

        XHTML_ResourceVisitor resourceVisitor = new XHTML_ResourceVisitor();
        hotlistRootNode.visit(resourceVisitor);
        // Each path from the visitor becomes one extra body part, but only if the resource cache
        // can load it; paths it cannot load are left out without a log entry.
        Iterator it = resourceVisitor.resourceIterator();
        
        final String HOST = "mail.smtp.host";
        final String PORT = "mail.smtp.port";
        final String USER = "mail.smtp.user";
        final String PASSWORD = "mail.smtp.password";
        final String EMAIL_ENCODING = "email.encoding";
        final String DEFAULT_SENDER = "default.sender";	
        
        try {
            Properties props = new Properties();
            props.put(HOST, "dummyHost");
            props.put(PORT, "25");
            props.put(USER, "dummyDummy");
            props.put(PASSWORD, "dummyPassword");
            props.put(EMAIL_ENCODING, "utf-8");
            props.put(DEFAULT_SENDER, "dummy@dummy.com");
             
            // The session is only needed to construct the MimeMessage; the message is written to a
            // byte array below and is never sent.
            Session session = Session.getInstance(props);
             
            MimeMessage mimeMessage = new MimeMessage(session);
            // The related subtype groups the HTML page with the resource parts it refers to, the
            // layout an MHT document uses for a page plus its embedded files.
            MimeMultipart mimeMultiPart = new MimeMultipart("related");
         
            MimeBodyPart mimeBodyPart = new MimeBodyPart();
             
            // The HTML is encoded as UTF-8 to match the charset declared in this part's
            // Content-Type header.
            StringEncodedDataSource stringEncodedDataSource = 
                new StringEncodedDataSource(hotlistHTML, "UTF-8", "text/html");
            DataHandler dh = new DataHandler(stringEncodedDataSource);
            mimeBodyPart.setDataHandler(dh);
         
            mimeBodyPart.addHeader("Content-Type", "text/html; charset=utf-8");
            mimeBodyPart.addHeader("Content-Transfer-Encoding", "quoted-printable");
            // The root part is named hotlist.mht; each resource part below gets its own path as
            // Content-Location, which lets references in the HTML resolve to those parts.
            mimeBodyPart.addHeader("Content-Location", "hotlist.mht");

            mimeMultiPart.addBodyPart(mimeBodyPart);
             
            MHTResourceCache resourceCache = MHTResourceCache.getInstance();
            
            while(it.hasNext()) {
                String resourcePath = (String)it.next();
                
                // check if the resource is cached.
                if(resourceCache.loadResource(resourcePath)) {
                    // Data and the Content-Type header are read only after loadResource has
                    // returned true for this path.
                    byte[] resourceData = resourceCache.getResourceData(resourcePath);
                    String contentTypeHeader = resourceCache.getResourceHeader(resourcePath, "Content-Type");
                    
                    mimeBodyPart = new MimeBodyPart();
                    
                    // The data source is always built with an HTML content type; a cached
                    // Content-Type header, when present, is added to the part below.
                    DataSource ds = DataSourceFactory.getDataSource(resourceData, "text/html; charset=utf-8");
                    dh = new DataHandler(ds);
                    mimeBodyPart.setDataHandler(dh);
                 
                    if(contentTypeHeader  != null) {
                        // Any content type containing text/, such as text/css, gets
                        // quoted-printable; others, such as image/png, get base64. A part with no
                        // cached Content-Type is also sent as base64.
                        if(contentTypeHeader.indexOf("text/") != -1) {
                            mimeBodyPart.addHeader("Content-Transfer-Encoding",
                                    "quoted-printable");
                        } else {
                            mimeBodyPart.addHeader("Content-Transfer-Encoding",
                                    "base64");
                        }
                        mimeBodyPart.addHeader("Content-Type", contentTypeHeader);
                    } else {
                    	mimeBodyPart.addHeader("Content-Transfer-Encoding", "base64");
                    }
                    mimeBodyPart.addHeader("Content-Location", resourcePath);
                    
                    mimeMultiPart.addBodyPart(mimeBodyPart);
                }
            }
            
            mimeMessage.setContent(mimeMultiPart);
            // Updates the message headers from its multipart content so the serialised bytes carry
            // the right MIME headers.
            mimeMessage.saveChanges();
                 
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            mimeMessage.writeTo(byteArrayOutputStream);

            // The whole MIME message, top-level headers included, becomes the MHT byte array.
            hotlistMHT = byteArrayOutputStream.toByteArray();
         
            byteArrayOutputStream.close();              
        } catch (MessagingException e) {
            // Each failure is logged as a warning with its message, and the method returns null.
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, AsvI18NCode.MSG_ASV_HOTLIST_MHT_ERROR, new Object[] {e.getMessage()});
        } catch (UnsupportedEncodingException e) {
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, AsvI18NCode.MSG_ASV_HOTLIST_MHT_ERROR, new Object[] {e.getMessage()});
        } catch (IOException e) {
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, AsvI18NCode.MSG_ASV_HOTLIST_MHT_ERROR, new Object[] {e.getMessage()});
        }
        return hotlistMHT;
    }

    /**
     * Saves the hotlist to the content manager
     * 
     * @param compressedHotlistHTML the hotlist that is GZipped.
     * @param hotlistMHT the multipart MIME produced by buildHotlistMHT()
     * @param agentOptionAllowAnnotation allow annotation
     * @return hotlist output
     */
    private BaseClass saveHotlistToCM(byte[] compressedHotlistHTML, byte[] hotlistMHT, AgentOptionBoolean agentOptionAllowAnnotation) {
        // Only the result of adding the HTML output is returned; the result of adding the MHT
        // output is discarded.
        BaseClass HTMLOutput = null;
        
        AgentOutputHotList agentOutputHotlist = new AgentOutputHotList();
        
        // Save agent output info.
        AddOptions addOptions = new AddOptions();
        addOptions.setDataEncoding(EncodingEnum.MIME);
        // The search path and store ID are requested back so the new hotlist object can serve as a
        // parent for the outputs and both values can be copied onto the local object.
        addOptions.setReturnProperties(new PropEnum[] { PropEnum.searchPath, PropEnum.storeID});
        // The same options, with the fail update action, are used for all three adds in this
        // method.
        addOptions.setUpdateAction(UpdateActionEnum.fail);
        
        // Set the allowAnnotations property fetched from the agent options.
        BooleanProp annotationProp = new BooleanProp();
        // A missing option means annotations are not allowed, so a null here always stores false.
        if (null != agentOptionAllowAnnotation) {
            annotationProp.setValue(agentOptionAllowAnnotation.isValue());
        }
        else {
            // no allowAnnotations option, so annotations are not allowed
            annotationProp.setValue(false);
        }
        agentOutputHotlist.setAllowAnnotations(annotationProp);
        
        ContentManagerServiceClientPort cmsp = Client.instance().getContentManagerServiceClient(getAgent().getHeaders());
        
        try {
            // save the agentOutputHotlist
            cmsp.signNextRequest("ASV");
            // The hotlist object is created as a child of the agent state, located by store ID;
            // the search path it returns becomes the parent for both output objects.
            BaseClass addedBase = cmsp.add(getAgentStateSearchPath(), agentOutputHotlist, addOptions);
            
            // save the attachmentpart
            String agentOutputHotlistSearchPath = null;
            
            // Without a returned search path nothing else is saved, no event output is set and the
            // agent's hotlist object is not replaced.
            if(addedBase != null && addedBase.getSearchPath() != null) {
                agentOutputHotlistSearchPath = addedBase.getSearchPath().getValue();

                agentOutputHotlist.setSearchPath(addedBase.getSearchPath());
                agentOutputHotlist.setStoreID(addedBase.getStoreID());
                
                if(compressedHotlistHTML != null)
                    {
                    AttachmentPart ap = getAttachmentPartFromZippedContent(compressedHotlistHTML);
                    compressedHotlistHTML = null;   // allow space to be collected
                    
                    // buildOutput links the output to the attachment through the attachment's
                    // content ID reference.
                    Output htmlOutput = buildOutput("HTML", ap.getContentIdRef());

                    // add output part to agent output hotlist.
                    cmsp.addAttachment(ap);
                    // Each attachment is registered on the port just before the signed add of the
                    // output that refers to it; the MHT branch repeats this order.
                    cmsp.signNextRequest("ASV");
                    HTMLOutput = cmsp.add(agentOutputHotlistSearchPath, htmlOutput, addOptions);                
                    }

                if(hotlistMHT != null)
                    {
                    // The MHT arrives uncompressed, so it is gzipped here, while the HTML was
                    // already gzipped by the caller.
                    AttachmentPart ap = getAttachmentPartFromZippedContent(ZipUtils.gzip(hotlistMHT));

                    Output mhtOutput = buildOutput("MHT", ap.getContentIdRef());
                    
                    // add output part to agent output hotlist.
                    cmsp.addAttachment(ap);
                    cmsp.signNextRequest("ASV");
                    cmsp.add(agentOutputHotlistSearchPath, mhtOutput, addOptions);                
                    }
                
                // Pass the MHT on to agents that use event output
                if (getAgent().usesEventOutput())
                    {
                    // The event output is built from the raw MHT bytes and named after the agent's
                    // default name plus .mht, so an agent named Sales gives Sales.mht.
                    getAgent().setEventOutput(DataSourceFactory.getZippedDataSource(hotlistMHT, "text/html", "identity", getAgent().getBaseClass().getDefaultName().getValue() + ".mht"));
                    }
                
                // The local hotlist object, now holding the returned search path and store ID, is
                // handed to the agent.
                getAgent().setAgentOutputHotlist(agentOutputHotlist);
                }
            } catch (SDKClientException ex) {
                // Client, security and encoding failures are only logged, and the method returns
                // whatever HTML output was saved before the failure, possibly null.
                SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, AsvI18NCode.MSG_ASV_HOTLIST_CREATE_ERROR, 
                        new Object[] {ex.getMessage()});
            } catch (EMFSecurityException e) {
                SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, AsvI18NCode.MSG_ASV_HOTLIST_CREATE_ERROR, 
                        new Object[] {e.getMessage()});
            } catch (UnsupportedEncodingException e) {
                SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, AsvI18NCode.MSG_ASV_HOTLIST_CREATE_ERROR, 
                        new Object[] {e.getMessage()});
            } catch (IOException e) {
                SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, AsvI18NCode.MSG_ASV_HOTLIST_CREATE_ERROR, 
                        new Object[] {e.getMessage()});
            } finally {
                // The port is closed on every path, including after a logged failure.
                cmsp.close();
            }
        
            return HTMLOutput;    
    }
    
    /**
     * Updates the most recent event list in the agent.
     * 
     * @param hotlistOutput the hotlist output
     */
    private void updateMostRecentEventList(BaseClass hotlistOutput) {
        // Without an agent there is no definition to update, so the error is logged and the method
        // ends.
        if (getAgent() == null) {
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR,
                    AsvI18NCode.MSG_ASV_HOTLIST_MHT_ERROR, 
                    new Object[] {"no agent to save the most recent event list."});
            return;
        }

        BaseAgentDefinition agentDef = (BaseAgentDefinition)getAgent().getBaseClass();
        
        BaseAgentDefinition agentDefClone = null;
        try {
            // An empty instance of the definition's runtime class is sent instead of the full
            // definition, so the update carries only the two properties set below.
            agentDefClone = (BaseAgentDefinition)(agentDef.getClass().newInstance());
        } catch (Throwable e) {
            SDSLogger.getLogger(ASVCategory.RUNTIME).debug(e.getMessage());
        }
        
        StringProp agentDefCloneStoreIDSearchPath = new StringProp();
        // The clone is addressed by a search path derived from the definition's store ID.
        agentDefCloneStoreIDSearchPath.setValue(ObjectModelUtil.getSearchPath(agentDef.getStoreID().getValue()).get_value());
        agentDefClone.setSearchPath(agentDefCloneStoreIDSearchPath);
        
        BaseClassArrayProp newEventListId = new BaseClassArrayProp();
        // The most recent event list is replaced by a one-element array holding the new HTML
        // output, not appended to.
        newEventListId.setValue(new BaseClass[] {hotlistOutput});
        agentDefClone.setMostRecentEventList(newEventListId);
        ContentManagerServiceClientPort cmPort = Client.instance().getContentManagerServiceClient(getAgent().getHeaders());

        cmPort.signNextRequest("ASV");
        
        try {
            // Update failures are logged and end the method; the hotlist and its outputs stay
            // saved.
            cmPort.update(new BaseClass[] {agentDefClone}, new UpdateOptions());
        } catch (SDKClientException e) {
            String msg = "[SDKClientException] Unable to update the hotlist retention rules.";
            SDSLogger.getLogger(ASVCategory.RUNTIME).debug(msg);
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, e);
            
            return;
        } catch (EMFSecurityException e) {
            String msg = "[EMFSecurityException] Unable to update the hotlist retention rules.";
            SDSLogger.getLogger(ASVCategory.RUNTIME).debug("Security error: " + e.getMessage());
            SDSLogger.getLogger(ASVCategory.RUNTIME).debug(msg);
            return;
        } finally {
            if(cmPort != null)
                {
                // The port is closed whether the update succeeded or failed.
                cmPort.close();
                }
        }
    }
    
    /**
     * Returns the handler for the pre-compressed binary data source.
     * 
     * @param content the pre-compressed data to be send as an attachment.
     * @return the AttachmentPart containing the data.
     */
    private AttachmentPart getAttachmentPartFromZippedContent(byte[] content) throws UnsupportedEncodingException, IOException {
        // The content is already gzipped; the data source is typed text/html with gzip encoding,
        // the same for both the HTML and the MHT attachments.
        DataSource ds = DataSourceFactory.getGZippedDataSource(content, "text/html", "gzip");
        
        DataHandler dh = new DataHandler(ds);
        AttachmentPart ap = new AttachmentPart(dh);
        // The Content-Encoding header marks the attachment bytes as gzip-compressed for the
        // receiver.
        ap.setMimeHeader("Content-Encoding", "gzip");

        return ap;

    }
    
    /**
     * Returns the agent search path that will be used to add the AgentOutputHotList to CM. 
     * 
     * @return search path to the agent
     */
    private String getAgentStateSearchPath() {
        // The hotlist is added under the agent state object.
        return ObjectModelUtil.getSearchPath(getAgent().getAgentState().getStoreID().getValue()).get_value();
    }
    
    /**
     * Builds the output object to contain the content data.
     * 
     * @param format The output format type
     * @param contentId The Mime Content-Id
     * @return The output object.
     */
    private Output buildOutput(String format, String contentId) {
        // attach it as the link
        Output output = new Output();
        
        NmtokenProp formatTokenProp = new NmtokenProp();
        formatTokenProp.setValue(format);
        // The format token is either HTML or MHT in this class.
        output.setFormat(formatTokenProp);
        
        LanguageProp language = new LanguageProp();
        String languageString = getAgent().getHeaders().getLocale().toString();
        // Turns the header locale into a lower-case tag with hyphens, so en_US becomes en-us.
        languageString = languageString.replace('_', '-').toLowerCase();
        language.setValue(languageString);
        output.setLocale(language);

        Base64BinaryMIMEProp data = new Base64BinaryMIMEProp();
        try {
            // The data holds no content, only the text [attribute] followed by the attachment's
            // content ID, which points the output at the attachment part added with it.
            String content = "[attribute]" + contentId;
            // UTF-8 is a charset every Java platform must support, so the catch below does not run
            // in practice.
            data.setValue( content.getBytes("UTF-8") );
        }
        catch(UnsupportedEncodingException ex) {
        }
       
        output.setData(data);
        
        return output;
    }
    
    /**
     * Checks for hotlist retention rules in the agent.
     * 
     * Retention rules on the agent definition are treated as the primary.
     * If the retention rules on the agent state are different to any agent definition rules
     * then they are updated to match.
     */
    private void checkHotlistRetentionRules() {
        
        // Check for rules in the agent definition.
        RetentionRule agentDefHistoryRule = null;
        RetentionRule agentStateHotlistRule = null;
        
        // The definition is the primary source, and only its first rule whose object class is
        // history is used.
        BaseAgentDefinition agentDef = (BaseAgentDefinition)getAgent().getBaseClass();
        
        if ((agentDef.getRetentions() != null) && (agentDef.getRetentions().getValue() != null)) {
            RetentionRule[] agentDefRules = agentDef.getRetentions().getValue();
            
            for (int i = 0; i < agentDefRules.length; i++) {
                RetentionRule rr = agentDefRules[i];
                
                // The first match ends the loop; any later history rules are ignored.
                if (rr.getObjectClass().getValue().equals("history")) {
                    agentDefHistoryRule = rr;
                    break;
                }
            }
        }
        
        // Check for retention rules in the agent state.
        AgentState agentState = getAgent().getAgentState();
        
        // Without an agent state the check stops here, before the state's rules are read.
        if (agentState == null) {
            String debugMsg = "AgentState not found - hotlist retention rule check aborted";
            SDSLogger.getLogger(ASVCategory.RUNTIME).debug(debugMsg);
            return;
        }
        
        if ((agentState.getRetentions() != null) && (agentState.getRetentions().getValue() != null)) {
            RetentionRule[] agentStateRules = agentState.getRetentions().getValue();
            
            for (int i = 0; i < agentStateRules.length; i++) {
                RetentionRule rr = agentStateRules[i];
                
                // On the state side the matching rule is the one whose object class is
                // agentOutputHotList; again the first match wins.
                if (rr.getObjectClass().getValue().equals("agentOutputHotList")) {
                    agentStateHotlistRule = rr;
                    break;
                }
            }
        }
        
        // Check the values of the rule at both locations.
        boolean updateAgentStateRule = false;
        
        // Nothing is flagged when either rule is missing, so a missing state rule is not created
        // here.
        if ((agentDefHistoryRule != null) && (agentStateHotlistRule != null)) {
            // Check maxObjects first.
            if (agentDefHistoryRule.getMaxObjects() == null) {
                // Flagged when the definition has no maxObjects but the state has one, or when
                // both are set and differ, for example definition 10 and state 5. A set definition
                // value with a null state value does not flag.
                if (agentStateHotlistRule.getMaxObjects() != null) {
                    // Update the agent state to match the agent definition.
                    updateAgentStateRule = true;
                }
            }
            else if (agentStateHotlistRule.getMaxObjects() != null){
                if (!agentStateHotlistRule.getMaxObjects().equals(agentDefHistoryRule.getMaxObjects())) {
                    // Update the agent state to match the agent definition.
                    updateAgentStateRule = true;
                }
            } 
            
            // Check maxDuration next.
            if (agentDefHistoryRule.getMaxDuration() == null) {
                // maxDuration is compared by the same cases, so either field alone can set the
                // flag.
                if (agentStateHotlistRule.getMaxDuration() != null) {
                    // Update the agent state to match the agent definition.
                    updateAgentStateRule = true;
                }
            }
            else if (agentStateHotlistRule.getMaxDuration() != null){
                if (!agentStateHotlistRule.getMaxDuration().equals(agentDefHistoryRule.getMaxDuration())) {
                    // Update the agent state to match the agent definition.
                    updateAgentStateRule = true;
                }
            }
        }
         
        if (updateAgentStateRule) {
            // Passes the found state rule itself, which the update method changes in place.
            updateAgentStateHotlistRetentionRule(agentStateHotlistRule, agentDefHistoryRule);
        }
    }
    
    /**
     * Updates the agent state hotlist retention rule with the definition of the
     *  provided history rule.
     * @param existingStateRule The hotlist rule in the agent state.
     * @param historyRule The history rule to use as a template.
     */
    private  void updateAgentStateHotlistRetentionRule(RetentionRule existingStateRule, RetentionRule historyRule) {
        AgentState agentState = getAgent().getAgentState();
        // The rule is one of the agent state's own retention rules, so these setters change the
        // in-memory agent state that is sent below; the prop value is copied as well as the two
        // limits.
        existingStateRule.setMaxDuration(historyRule.getMaxDuration());
        existingStateRule.setMaxObjects(historyRule.getMaxObjects());
        existingStateRule.setProp(historyRule.getProp());
        
        ContentManagerServiceClientPort cmPort = Client.instance().getContentManagerServiceClient(getAgent().getHeaders());
        // The original search path is kept so the finally block can restore it after the update
        // has been addressed by store ID.
        StringProp agentStateSearchPath = agentState.getSearchPath();
        
        try {
            StringProp agentStateStoreIDSearchPath = new StringProp();
            agentStateStoreIDSearchPath.setValue(ObjectModelUtil.getSearchPath(agentState.getStoreID().getValue()).get_value());
            // The state is addressed by a search path derived from its store ID for the update
            // call.
            agentState.setSearchPath(agentStateStoreIDSearchPath);
            // The whole agent state is sent, including the rule changed above.
            cmPort.update(new BaseClass[] {agentState}, new UpdateOptions());
        } catch (SDKClientException e) {
            String msg = "[SDKClientException] Unable to update the hotlist retention rules.";
            SDSLogger.getLogger(ASVCategory.RUNTIME).debug(msg);
            // The error is logged and the method returns; the finally block still restores the
            // search path and closes the port.
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, e);
            
            return;
        } catch (EMFSecurityException e) {
            String msg = "[EMFSecurityException] Unable to update the hotlist retention rules.";
            SDSLogger.getLogger(ASVCategory.RUNTIME).debug("Security error: " + e.getMessage());
            SDSLogger.getLogger(ASVCategory.RUNTIME).debug(msg);
            return;
        } finally {
            // Reset agent state search path, just in case.
            agentState.setSearchPath(agentStateSearchPath);
            
            if(cmPort != null)
                {
                // The port is closed on every path, after the search path has been restored.
                cmPort.close();
                }
        }
    }
    
    /**
     * Returns the containing agent
     * 
     * @return The agent
     */
    private BaseAgent getAgent() {
        return m_agent;
    }	
}
