/*
 * Applies an XSLT stylesheet found under the installation's bin directory to XML read from a
 * Reader, writing to a Writer or returning the result as a string. Compiled stylesheets are cached
 * in a static map keyed by relative path and shared by all instances, while each call makes a
 * fresh Transformer and sets the instance's properties as stylesheet parameters. Configuration and
 * transform errors are logged as warnings and rethrown as AgentServiceException.
 */
package com.norbevia.asv.reportTemplates;

import com.norbevia.asv.ASVCategory;
import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;

import java.io.File;
import java.io.Reader;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;

import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class TemplateTransformer {


    /**
     * Maps a stylesheet path to its compiled Templates; access is synchronized on the map itself
     * and entries are never removed.
     */
    private static HashMap m_templateMap = new HashMap();

    /**
     * Starts with a separator and "..", so appended to the bin directory it points to a sibling
     * folder, for example bin + "/../templates/rsvp/xsl/V5html.xsl" on Unix.
     */
    private static final String PATH = File.separator+".."+ File.separator+"templates"+ File.separator+"rsvp"+ File.separator+"xsl"+File.separator;
    public static final String V5HTML_PATH =PATH+"V5html.xsl";
    public static final String ASVPROMPT_PATH =PATH+"asvPromptPage.xsl";

    private String m_templateFile;

    private Transformer m_transformer = null;
    private Properties m_props;


    public TemplateTransformer() {
        m_templateFile= V5HTML_PATH;
    }


    /**
     * template is a path relative to the bin directory, such as V5HTML_PATH or ASVPROMPT_PATH;
     * props may be null, which means no stylesheet parameters.
     */
    public TemplateTransformer(String template, Properties props) {
        m_templateFile= template;
        m_props = props;
    }


    public String transformData(Reader reader)throws AgentServiceException{
        StringWriter htmlWriter=new StringWriter();
        transformData(reader,htmlWriter);

        return htmlWriter.toString();
    }

    /**
     * Only the two transformer exception types are caught; the error is logged and rethrown from
     * the finally block.
     */
    public void transformData(Reader reader,Writer htmlWriter) throws AgentServiceException {
        String errorMsg = null;
        try {
            Transformer transformer = getTransformer();
            transformer.transform(new StreamSource(reader), new StreamResult(htmlWriter));
        } catch (TransformerConfigurationException e) {
            errorMsg = e.getMessage();
        } catch (TransformerException e) {
            errorMsg = e.getMessage();
        } finally {
            if (errorMsg != null) {
                SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, AsvI18NCode.MSG_ASV_XSL_TRANSFORM_ERROR, new Object[] { errorMsg });
                throw new AgentServiceException(AsvI18NCode.MSG_ASV_XSL_TRANSFORM_ERROR, new Object[] { errorMsg });
            }
        }

    }

    private Transformer getTransformer() throws TransformerConfigurationException {
        Templates template;
        synchronized (m_templateMap) {
            // Checked under the lock so only one thread compiles a given stylesheet.
            if (!m_templateMap.containsKey(m_templateFile)) {
                TransformerFactory tFactory = TransformerFactory.newInstance();
                // If compiling fails, nothing is cached, so the next call compiles again.
                template = tFactory.newTemplates(new StreamSource(new File(CRNProperties.getInstance()
                        .getBinDir() + m_templateFile)));
                m_templateMap.put(m_templateFile, template);
            }
            template = (Templates) m_templateMap.get(m_templateFile);
        }
        // A Templates object may be shared between threads, but a Transformer may not, so a new
        // one is made for each call.
        return setProps(template.newTransformer());
    }

    private Transformer setProps(Transformer transformer) {
        if (m_props == null) {
            return transformer;
        }
        // propertyNames includes names from the Properties defaults, so default values are passed
        // as parameters too, each as a string.
        for (Enumeration enumeration = m_props.propertyNames(); enumeration.hasMoreElements();) {
            String name = (String) enumeration.nextElement();
            transformer.setParameter(name, m_props.getProperty(name));
        }
        return transformer;
    }
}
