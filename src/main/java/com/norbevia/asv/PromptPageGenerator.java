package com.norbevia.asv;

import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.asv.reportTemplates.TemplateTransformer;
import com.norbevia.asv.resultset.ResultSet;
import com.norbevia.asv.resultset.ResultSetTaskParameters;
import com.norbevia.asv.resultset.ResultSetToRawRS;
import com.norbevia.asv.streams.StringEncodedDataSource;
import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.BaseParameter;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.util.ObjectModelUtil;
import com.norbevia.pogo.pdk.MessageContext;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.PipedReader;
import java.io.PipedWriter;
import java.io.Reader;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.MessagingException;
import javax.mail.internet.MimeBodyPart;
import javax.xml.transform.stream.StreamSource;

import org.apache.axis.attachments.SourceDataSource;
import org.apache.soap.util.mime.MimeUtils;

/**
 * Provides prompt page generation services.  It contains the mechanics
 * of creating a prompt reply structure and attaching the prompt page
 * data to the outgoing SOAP message.
 */
public class PromptPageGenerator 
{
    private BaseParameter[] m_unresolvedParameters;
    private ResultSetTaskParameters m_param_rs;
    private String  m_agentPath;
    private Option[] m_options;
    private ParameterValue[] m_pvs;
    
    private String m_output = null;
    
    /** Constructs a new instance of the PromptPageGenerator class
     * 
     * @param unresolvedParameters An array of parameters to be resolved
     * @param rs Supporting result set
     * @param agentPath agent path to be displayed on the prompt page
     * @param options Array of specified options
     * @param pvs Array of specified parameter values
     */
    public PromptPageGenerator(
                BaseParameter[] unresolvedParameters, 
                ResultSet rs,
                String agentPath, 
                Option[]  options, 
                ParameterValue[] pvs)
    {
        m_unresolvedParameters = unresolvedParameters;
        // The parameter result set is built once here, from the same unresolved parameters that
        // getPropmptReply checks.
        m_param_rs = new ResultSetTaskParameters(rs, unresolvedParameters);
        m_agentPath = agentPath;
        m_options = options;
        m_pvs = pvs;
    }


    /**
     * @return An AsynchReply for the agent with its request options and
     * parameters, or null if there are no unresolved parameters
     * 
     * @throws AgentServiceException if the asynchreply is flawed
     */
    public AsynchReply getPropmptReply() throws AgentServiceException 
    {
        // A null or empty parameter array means nothing needs prompting, and the caller gets null.
        if(    m_unresolvedParameters != null
            && m_unresolvedParameters.length != 0)
        {
            AsynchReply reply;
            reply = new AsynchReply();
            AsynchRequest request = new AsynchRequest();
            request.setObjectPath(
                    ObjectModelUtil.makeSearPathSingleObject(m_agentPath));
            request.setOptions(m_options);
            request.setParameters(m_pvs);
            reply.setPrimaryRequest(request);
            // The reply is marked complete with an empty details array. The prompt page itself is
            // sent as an attachment, not in the reply.
            reply.setStatus(AsynchReplyStatusEnum.complete);
            AsynchDetail[] details = new AsynchDetail[0];
            reply.setDetails(details);
            return reply;
        }
        else
        {
            return null;
        }
    }
    
    
    /**
     *  Method to attach promptPage to the outgoing response. This method
     *  buffers the promptPage content, by design. This is required 
     *  to get content type for MIME information right before attaching
     *  it to the outgoing SOAP message. It attaches RFC_822 formatted input 
     *  stream to the SOAP message.
     * @param mc MessageContext of response to be sent. 
     */
    public void addPromptPageAttachment(MessageContext mc)
    {
     
        try
        {
            
           // Any failure, including one from getContent, is logged and swallowed. In that case
           // neither property is set, and the response goes out with no attachment.
           mc.setProperty("response.attachments", 
                     Arrays.asList(new InputStream[]{getRFC_822InputStream(getContent())}));
           // A fresh boundary for each response keeps it from colliding with the attachment
           // content.
           mc.setProperty("response.boundary", 
                     MimeUtils.getUniqueValue());                          
        
        }
        catch(Throwable e)
        {
            if( e instanceof LocalizableException)
            {   
                SDSLogger.getLogger(ASVCategory.RUNTIME).log(
                    SDSLevel.ERROR,(LocalizableException)e);
            }
            else
            {
                SDSLogger.getLogger(ASVCategory.RUNTIME).log(
                    SDSLevel.ERROR,AsvI18NCode.MSG_ASV_PROMPT_PAGE_GENERATION_ERROR, new Object[]{e.getMessage()});
            }
    
        }
       
    }    
  
     /**
     * Obtains and buffers promptPage as a String
     * 
     * @return Content of prompt page as a string. 
     * 
     * @throws AgentServiceException Wrapping of other exception types that
     *   this method might have encountered.
     */
    private String getContent() throws AgentServiceException
    {
        TransformerThread tt = null;
        // The page is built at most once per instance. A failure leaves m_output null, so a later
        // call tries again.
        if(m_output == null)
        {
            try
            {
                final String RES_HACK = "ui.object";
                HashMap userOptions = new HashMap();
                userOptions.put(RES_HACK, m_agentPath);
                
                ResultSetToRawRS rsWriter 
                    = new ResultSetToRawRS(m_param_rs, true, userOptions);
                // The writer and reader of a pipe must run on different threads. Once the pipe
                // buffer fills, a single thread writing and reading would block forever.
                PipedWriter     pWriter = new PipedWriter();
                PipedReader     pReader = new PipedReader(pWriter);
                
               // the transformer reads the raw result set from the pipe on its own thread
               tt = new TransformerThread(pReader);
               Thread trans = new Thread(tt);
               trans.start();
               // This converts on the calling thread while the transformer consumes the pipe.
               try
               {
                   rsWriter.convert(pWriter);
                   pWriter.flush();
               }
               finally
               {
                   // Closing the writer gives the reader end of stream, which lets transformData
                   // finish.
                   pWriter.close();
               }
               // Joining before reading the transformer's fields makes its output and error
               // visible to this thread.
               trans.join();
               tt.getOutput();
               // Rethrows a transformer failure into the catch below.
               tt.throwError();
               
               m_output  = tt.getOutput();
    
            }            
            catch(Throwable e)
            {         
               
                // When the transformer failed, a pipe error seen by the writer is only a
                // consequence, so the transformer's error is reported instead. This branch throws
                // without logging.
                if(tt != null  && tt.err != null)
                {
                    
                    throw new AgentServiceException(
                       AsvI18NCode.MSG_ASV_PROMPT_PAGE_GENERATION_ERROR, 
                       new Object[]{tt.err.getMessage()});
                }
                else if(e instanceof LocalizableException)
                {   
                    SDSLogger.getLogger(ASVCategory.RUNTIME).log(
                        SDSLevel.ERROR,(LocalizableException)e);
                    throw new AgentServiceException((LocalizableException)e);
                   
                }
                else
                {
                   
                    SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR,
                        AsvI18NCode.MSG_ASV_PROMPT_PAGE_GENERATION_ERROR, 
                        new Object[]{e.getMessage()});
                    throw new AgentServiceException(
                        AsvI18NCode.MSG_ASV_PROMPT_PAGE_GENERATION_ERROR, 
                        new Object[]{e.getMessage()});
                }
        
            }   
        }
        
        return m_output;  
    }
    
    /**
     * Returns input stream of RFC_822 MIME type message containing the
     * specified string content(given) as the message body. 
     * @param content Body of the RFC_822 message
     * @return Inputsteam from which we can read the RFC_822 message.
     * @throws MessagingException Thrown if any of the creation steps of 
     *        the RFC_822 formatted entity fail. 
     * @throws IOException Thrown if any of the IO operations fail during the
     *   operation of this method
     */
    private InputStream getRFC_822InputStream(String content)
    throws MessagingException, IOException
    {
        // The data source encodes the string as UTF-8.
        DataSource ds = new StringEncodedDataSource(content,
                                                    "UTF-8", 
                                                    "text/html");                                 
            DataHandler dh = new DataHandler(ds);
            MimeBodyPart mp = new MimeBodyPart();
            mp.setDataHandler(dh);
            mp.setHeader("Content-Type", "text/html");
            return mp.getInputStream();         
    }
    
    /**
     * Returns input stream of RFC_822 MIME type message containing 
     * the content as the message body. 
     * @param content Body of the RFC_822 message. This is held in this instance
     *  in the form of a stream.
     * @return Inputsteam from which we can read the RFC_822 message.
     * @throws MessagingException Thrown if any of the creation steps of 
     *        the RFC_822 formatted entity fail. 
     * @throws IOException Thrown if any of the IO operations fail during the
     *   operation of this method
     */
    private InputStream getRFC_822InputStream(InputStream content)
    throws IOException, MessagingException
    {
         
        DataSource ds = new SourceDataSource("asvPromptPage",
                                             "text/html",
                                             new StreamSource(content));                                 
             
        DataHandler dh = new DataHandler(ds);
        MimeBodyPart mp = new MimeBodyPart();
        mp.setDataHandler(dh);
        mp.setHeader("Content-Type", "text/html");
        return mp.getInputStream();         
    }

    /**
     * Runs the prompt transform over the piped raw result set and keeps either the output or the
     * error for the caller to pick up after join.
     */
    private static class TransformerThread implements Runnable
    {
        private String output;
        private Throwable err;
        private Reader reader;
        /**
         * These transform properties are shared by every instance and are set once, when the class
         * loads.
         */
        private static Properties TRANS_PROPS = new Properties();
        /**
         * Static initializers run in textual order, so this field is assigned before the static
         * block calls getGateway.
         */
        private  static String m_gateway 
            = null;

        static
        {
           TRANS_PROPS.setProperty("firstPage", "true");
           TRANS_PROPS.setProperty("htmlFragment", "true"); 
           TRANS_PROPS.setProperty("promptSupport", "true"); 
           TRANS_PROPS.setProperty("gatewayPath", getGateway()); 
        }
        
        public TransformerThread(Reader reader)
        {
          this.reader = reader;
        }
      
        public void run()
        {
            try
            {
                TemplateTransformer tt = new TemplateTransformer(
                   TemplateTransformer.ASVPROMPT_PATH,
                   TRANS_PROPS);
               output = tt.transformData(reader);
               
             }catch(Throwable t)
             {
               err = t;
               // Closing the reader after a failure makes further writes on the pipe throw instead
               // of blocking on a full buffer, so the writing thread can end.
               try
               {
                   if(reader != null)
                   {
                    reader.close();
                   }
               }catch(IOException ioe)
               {
                err = t;
               }
             }
        }
      
        public String getOutput() throws Throwable
        {
            return output;
        }
        
        /**
         * This has effect only after run has finished, so call it after join.
         */
        public void throwError() throws Throwable
        {
            
           if(err != null)
           {
            throw err;
           }
            
            
        }
        
      private static String getGateway()
      {
        // The property is read only when the field is null. A failure to read it falls back to the
        // local default.
        if
          (m_gateway == null )
        {
            try
            {
                m_gateway = CRNProperties.getInstance().getProperty(
                    "gateway");
                if(m_gateway == null)
                {
                    m_gateway = "http://localhost:9300/p2pd/servlet/dispatch";
                }
            }
            catch(Throwable t)
            {
                m_gateway = "http://localhost:9300/p2pd/servlet/dispatch";
            }
        }
        
        return m_gateway;
      }
        
        
    }
    
    
    // Creates a prompt page from a test result set and writes it to
    // ..\webcontent\ags\promptPageSample.htm, for testing prompt page
    // generation on a small scale.
    public static void main(String[] args)
    {
        
        TransformerThread tt = null;
        try
        {
           HashMap userOptions = new HashMap();
           ResultSetToRawRS rsWriter = new ResultSetToRawRS(
               ResultSetTaskParameters.makeTestresultSet(), 
               true, 
               userOptions);
           PipedWriter     pWriter = new PipedWriter();
           PipedReader     pReader = new PipedReader(pWriter);
           
           tt = new TransformerThread(pReader);
           Thread trans = new Thread(tt);
           trans.start();
           // The sample uses the same pipe and thread arrangement as getContent, on a test result
           // set with no user options.
           rsWriter.convert(pWriter);
           pWriter.flush();
           pWriter.close();
           trans.join();
           String output = tt.getOutput();
           System.out.println(output);
           FileOutputStream fos = new FileOutputStream("..\\webcontent\\ags\\promptPageSample.htm");
           fos.write(tt.getOutput().getBytes("UTF-8"));
           fos.flush();
           fos.close();
           
        }            
        catch(Throwable e)
        {         
           
           if(tt != null  && tt.err != null)
           {
               tt.err.printStackTrace();
            
           }
              e.printStackTrace();
         }   
           
    }

}
