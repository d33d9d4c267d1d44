/*
 * Builds an HTML preview of an agent run, stores it in the content store and returns the stored
 * object's search path. generatePreview caps the agent's result set at a configured row count,
 * builds the preview template and swaps its English email labels for localized ones. It then
 * parses the template into an XHTML tree, lets a preview visitor fill it from the agent, the
 * collected task runs and the truncation counts, and transforms the tree's text. savePreview gzips
 * that content into a MIME attachment, points an HTML Output at it and adds the Output under "~~".
 * Task runs must be added before generatePreview, because the visitor receives the list when it
 * runs.
 */
package com.norbevia.asv;

import com.norbevia.asv.agent.Agent;
import com.norbevia.asv.formatters.XMLDecodeFormatter;
import com.norbevia.asv.formatters.XMLEncodeFormatter;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.asv.reportTemplates.TemplateBuilder;
import com.norbevia.asv.reportTemplates.TemplateTransformer;
import com.norbevia.asv.resultset.ResultSetPartition;
import com.norbevia.asv.xhtml.XHTML;
import com.norbevia.asv.xhtml.XHTMLGetTextResult;
import com.norbevia.asv.xhtml.XHTMLNode;
import com.norbevia.asv.xhtml.XHTMLSAXHandler;
import com.norbevia.asv.xhtml.XHTML_PreviewVisitor;
import com.norbevia.developer.schemas.bibus._3.AddOptions;
import com.norbevia.developer.schemas.bibus._3.Base64BinaryMIMEProp;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.EncodingEnum;
import com.norbevia.developer.schemas.bibus._3.LanguageProp;
import com.norbevia.developer.schemas.bibus._3.NmtokenProp;
import com.norbevia.developer.schemas.bibus._3.Output;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.UpdateActionEnum;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.LocaleUtil;
import com.norbevia.jsmcommon.util.ZipUtils;
import com.norbevia.jsmcommon.util.datasource.DataSourceFactory;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Locale;

import javax.activation.DataHandler;
import javax.activation.DataSource;

import org.apache.axis.attachments.AttachmentPart;

public class PreviewResultHandler
{
    /**
     * Supplies the result set that may be replaced by a truncated partition, and is passed to the
     * preview visitor.
     */
    private Agent m_agent;
    /**
     * Filled by addTaskRun and handed to the preview visitor as is; it is never cleared here.
     */
    private ArrayList m_taskRuns = new ArrayList();
    private int m_maxRows;

    public PreviewResultHandler(Agent agent)
    {
        m_agent = agent;
        // Falls back to 500 rows when the property is not set.
        m_maxRows = CRNProperties.getInstance().getIntProperty(
            "asv.preview.maxRows", 500);
    }

    public void addTaskRun(TaskRun taskRun)
    {
        m_taskRuns.add(taskRun);
    }

    // truncate results to the configured maximum number of rows
    // build report template
    // get report template output formatted via preview xml config
    public String generatePreview(JobBiBusHeaders headers) 
                                  throws AgentServiceException
    {
        // The row count is read before any truncation, so it becomes the "truncated from" figure
        // shown in the preview.
        int numRows = m_agent.getResultSet().numDataItems();
        Integer truncatedTo = null;
        Integer truncatedFrom = null;
        // For example, with 800 rows and a cap of 500, rows 500 to 799 are cleared, leaving 500;
        // truncatedFrom becomes 800 and truncatedTo becomes 500. When there is no truncation, both
        // stay null for the visitor.
        if (numRows > m_maxRows)
        {
            ArrayList truncated = (ArrayList) m_agent.getResultSet()
                                             .asCollection(new ArrayList());
            // Clearing a subList view removes that range from the backing list itself.
            truncated.subList(m_maxRows, truncated.size()).clear();
            truncated.trimToSize();
            ResultSetPartition partition = 
                new ResultSetPartition(m_agent.getResultSet(), "", truncated);
            // The agent's result set is replaced, not copied, so the visitor and any later user of
            // the agent see only the capped rows.
            m_agent.setResultSet(partition);
            truncatedFrom = new Integer(numRows);
            truncatedTo = new Integer(m_maxRows);
        }
        
        // build template
        String intermediateXMLTemplate = TemplateBuilder.instance().build(
            "/com/norbevia/asv/reportTemplates/previewReport.xml",
            headers);
        
        // localize template
        Locale userPrefLocale = headers.getProductLocale();
        // The template is converted to a StringBuffer only so it can be passed to localizePreview,
        // which turns it straight back into a String.
        intermediateXMLTemplate = localizePreview(
            new StringBuffer(intermediateXMLTemplate),
            userPrefLocale);
        
        XHTMLNode previewRootNode = null;
        String previewPath = null;
        
        if (intermediateXMLTemplate != null)
        {
                        
            XHTMLSAXHandler handler = new XHTMLSAXHandler();
            XHTML XHTML_processor = new XHTML(
                new StringReader(intermediateXMLTemplate), 
                handler);
            // Parsing fills the handler, so the root node is only available after parse returns.
            XHTML_processor.parse();
            previewRootNode = handler.getRoot();
        
            // The visitor fills the tree in place; the same root is read again below.
            previewRootNode.visit(
                new XHTML_PreviewVisitor(
                    m_agent,
                    m_taskRuns,
                    headers,
                    truncatedTo,
                    truncatedFrom));
        }
        
        if (previewRootNode != null)
        {
            // The encode and decode formatters control how node text is escaped when the tree is
            // written out as a reader.
            XHTMLGetTextResult previewGetTextResult = previewRootNode.getText(
                new XMLEncodeFormatter(),
                new XMLDecodeFormatter());

            TemplateTransformer templateTransformer = 
                new TemplateTransformer();
            String previewContent = 
                templateTransformer.transformData(
                    previewGetTextResult.getReader());

            // Only reached when a tree was built; otherwise the method returns null.
            previewPath = savePreview(headers, previewContent);
        }

        return previewPath;
    }
    
    /**
     * Uses regular expressions to replace default email 
     * strings in template
     */
    private String localizePreview(
                    StringBuffer convertStrBfr, 
                    Locale userPrefLocale)
    {
        String convertStr = convertStrBfr.toString();
        
        // The product locale is rebuilt from the locale's string form for each of the four labels.
        String toStr = I18NUtil.getMessage(
                    I18NCode.MSG_PREVIEW_EMAIL_TO, 
                    null, 
                    LocaleUtil.createProductLocale(userPrefLocale.toString()));
        String ccStr = I18NUtil.getMessage(
                    I18NCode.MSG_PREVIEW_EMAIL_CC, 
                    null, 
                    LocaleUtil.createProductLocale(userPrefLocale.toString()));
        String bccStr = I18NUtil.getMessage(
                    I18NCode.MSG_PREVIEW_EMAIL_BCC, 
                    null, 
                    LocaleUtil.createProductLocale(userPrefLocale.toString()));
        String subjStr = I18NUtil.getMessage(
                    I18NCode.MSG_PREVIEW_EMAIL_SUBJECT, 
                    null, 
                    LocaleUtil.createProductLocale(userPrefLocale.toString()));
        
        try 
        {
            // replaceAll treats its arguments as regular expressions and as replacement patterns,
            // and replaces every match. A localized label containing "$" or "\" can therefore
            // throw. The catch then logs the error and returns the string with only the earlier
            // replacements applied.
            convertStr = convertStr.replaceAll("To:", toStr);
            convertStr = convertStr.replaceAll("Cc:", ccStr);
            convertStr = convertStr.replaceAll("Bcc:", bccStr);
            convertStr = convertStr.replaceAll("Subject:", subjStr);
        } 
        catch (Exception e) 
        {
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(
                    SDSLevel.ERROR, 
                    AsvI18NCode.MSG_ASV_STORE_PREVIEW_ERROR, 
                    new Object[]{e.getMessage()});
        }
        
        return convertStr;
    }
    
    private String savePreview(
                    JobBiBusHeaders headers, 
                    String previewContent)
                    throws AgentServiceException
    {
        BaseClass addedOutput = null;
        // Opened before the try block so the finally clause can close it on every path, including
        // when an exception is thrown.
        ContentManagerServiceClientPort cmsp = 
            Client.instance().getContentManagerServiceClient(headers);
        
        try 
        {
            AddOptions addOptions = new AddOptions();
            addOptions.setDataEncoding(EncodingEnum.MIME);
            // The search path is requested here because it is the only property the method reads
            // back from the added object.
            addOptions.setReturnProperties(
                new PropEnum[] {
                PropEnum.searchPath });
            addOptions.setUpdateAction(UpdateActionEnum.fail);
                        
            Output previewOutput = new Output();
            NmtokenProp format = new NmtokenProp();
            format.setValue("HTML");
            previewOutput.setFormat(format);
            LanguageProp language = new LanguageProp();
            // For example, the locale en_US becomes "en-us".
            String languageString = headers.getLocale().toString();
            languageString = languageString.replace('_', '-').toLowerCase();
            language.setValue(languageString);
            previewOutput.setLocale(language);

            // The content is gzip-compressed before it is attached.
            AttachmentPart ap = getZippedAttachmentPart(previewContent);

            Base64BinaryMIMEProp data = new Base64BinaryMIMEProp();
            try 
            {
                // The data value carries the attachment's content-id reference instead of the HTML
                // itself, which links the Output to the attachment registered just below.
                String content = "[attribute]" + ap.getContentIdRef();
                data.setValue(content.getBytes("UTF-8"));
            } 
            catch (UnsupportedEncodingException uee) 
            {
                // UTF-8 is guaranteed valid by the JDK specification...
                // Can never get here...
            }
            previewOutput.setData(data);
    
            // attach the preview content.
            cmsp.addAttachment(ap);

            // The attachment has to be registered on the port before this add call, so that the
            // add request carries it.
            addedOutput = cmsp.add("~~", previewOutput, addOptions);
        } 
        catch (SDKClientException e) 
        {
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(
                SDSLevel.ERROR, 
                AsvI18NCode.MSG_ASV_STORE_PREVIEW_ERROR, 
                new Object[] { e.getMessage()});
            throw new AgentServiceException(
                AsvI18NCode.MSG_ASV_STORE_PREVIEW_ERROR, 
                new Object[] { e.getMessage()});
        } 
        catch (EMFSecurityException e) 
        {
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(
                SDSLevel.ERROR,
                AsvI18NCode.MSG_ASV_STORE_PREVIEW_ERROR, 
                new Object[] { e.getMessage()});
            throw new AgentServiceException(
                AsvI18NCode.MSG_ASV_STORE_PREVIEW_ERROR, 
                new Object[] { e.getMessage()});
        } 
        catch (java.io.UnsupportedEncodingException e) 
        {
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(
                SDSLevel.ERROR,
                AsvI18NCode.MSG_ASV_STORE_PREVIEW_ERROR, 
                new Object[] { e.getMessage()});
            throw new AgentServiceException(
                AsvI18NCode.MSG_ASV_STORE_PREVIEW_ERROR, 
                new Object[] { e.getMessage()});
        } 
        catch (java.io.IOException e) 
        {
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(
                SDSLevel.ERROR, 
                AsvI18NCode.MSG_ASV_STORE_PREVIEW_ERROR, 
                new Object[] { e.getMessage()});
            throw new AgentServiceException(
                AsvI18NCode.MSG_ASV_STORE_PREVIEW_ERROR, 
                new Object[] { e.getMessage()});
        } 
        finally 
        {
              cmsp.close();
        }
        
        // Relies on the search path requested in the add options. It is only reached when add
        // returned without throwing, because every caught failure is rethrown.
        return addedOutput.getSearchPath().getValue();
    }
    
    private AttachmentPart getZippedAttachmentPart( String content )
                                  throws UnsupportedEncodingException, IOException
    {
        // The gzipped bytes are labelled as UTF-8 HTML with gzip encoding.
        DataSource ds = DataSourceFactory.getGZippedDataSource( ZipUtils.gzip(content),
                                                                "text/html; charset=utf-8", 
                                                                "gzip");
        DataHandler dh = new DataHandler(ds);
        AttachmentPart ap = new AttachmentPart(dh);
        // The gzip Content-Encoding header is also set on the part itself, not only on the data
        // source.
        ap.setMimeHeader("Content-Encoding", "gzip");

        return ap;
    }
}
