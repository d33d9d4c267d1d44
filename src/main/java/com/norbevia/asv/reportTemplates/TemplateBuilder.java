/*
 * Loads a report specification from a classpath resource, optionally protects it with a lazily
 * created crypto factory, and runs it through the batch report service to return the first output
 * page. build drives the steps in order: getTemplateSpec reads the text, canSign checks the secure
 * state and passport in the request headers, signSpecification swaps in the protected form, and
 * runTemplateSpec submits it, waits for the asynchronous reply, fetches output and releases the
 * request. The single instance and its factory are shared by all callers. Crypto, I/O and service
 * failures are all rethrown as AgentServiceException with the template build error code.
 */
package com.norbevia.asv.reportTemplates;

import com.norbevia.accman.jcam.crypto.CAMCryptoException;
import com.norbevia.accman.jcam.crypto.CAMFactory;
import com.norbevia.accman.jcam.crypto.ReportSpecProtectionSession;
import com.norbevia.accman.jcam.crypto.SecureStateSession;
import com.norbevia.asv.ASVCategory;
import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailReportOutput;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailReportStatus;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailReportStatusEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAF;
import com.norbevia.developer.schemas.bibus._3.CAM;
import com.norbevia.developer.schemas.bibus._3.CAMPassport;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ReportServiceReportSpecification;
import com.norbevia.developer.schemas.bibus._3.ReportServiceSpecification;
import com.norbevia.developer.schemas.bibus._3.RunOptionAnyURI;
import com.norbevia.developer.schemas.bibus._3.RunOptionBoolean;
import com.norbevia.developer.schemas.bibus._3.RunOptionEnum;
import com.norbevia.developer.schemas.bibus._3.RunOptionInt;
import com.norbevia.developer.schemas.bibus._3.RunOptionStringArray;
import com.norbevia.developer.schemas.bibus._3.Specification;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.BatchReportServiceClientPort;
import com.norbevia.jsmcommon.soap.util.AsyncConversation;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.jsmcommon.util.OptionUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

public class TemplateBuilder {

	/**
	 * Message code that build and signSpecification use to wrap crypto, I/O and encoding failures;
	 * runTemplateSpec names the same constant directly.
	 */
	final I18NCode errCode = AsvI18NCode.MSG_ASV_TEMPLATE_BUILD_ERROR;
	
	//one factory is shared between everyone
	private CAMFactory m_camf = null;

	/**
	 * Created eagerly when the class loads; with the private constructor below, instance() is the
	 * only way to reach it, so the cached factory is shared process-wide.
	 */
	private static TemplateBuilder m_builder = new TemplateBuilder();
	
	public static TemplateBuilder instance() {
		return m_builder;
	}
	
	private TemplateBuilder() {}

	/**
	 * The spec is signed only when canSign returns true; otherwise the plain text is run as is.
	 * The returned string is the first output page only.
	 */
	public String build(String templatePath, JobBiBusHeaders headers) throws AgentServiceException {
		String report = null;
		
		try {
			CAMFactory camFactory = getCamFactory();
			String templateSpec = getTemplateSpec(templatePath);
			
			//sign the spec
			if (canSign(camFactory, headers)) {
				templateSpec = signSpecification(camFactory, templateSpec);
			}
	
			//Run template spec
			report = runTemplateSpec(templateSpec, headers);
			
		} catch (CAMCryptoException ex) {
			throw new AgentServiceException(errCode, new Object[]{ex.getMessage()});
		} catch (IOException ex) {
			throw new AgentServiceException(errCode, new Object[]{ex.getMessage()});
		}
		return report;
	}


	/**
	 * The resource path is resolved by Class.getResourceAsStream, so it is relative to this
	 * class's package unless it starts with a slash. Lines are appended without separators, so the
	 * result is the file text with line breaks removed. A read or encoding error ends reading
	 * silently and returns whatever was collected so far.
	 */
	private String getTemplateSpec(String templatePath) {
		InputStream is = null;
		InputStreamReader ir = null;
		BufferedReader br = null;
		StringBuffer buff = new StringBuffer();

		try {
			is = getClass().getResourceAsStream(templatePath);

			ir = new InputStreamReader(is, "UTF-8");
			br = new BufferedReader(ir);
			String line = null;
			try {
				while ((line = br.readLine()) != null) { buff.append(line); }
			} catch (IOException e) {}
		} catch (UnsupportedEncodingException e) {
		} finally {
			// Each close has its own try, so a failure closing one stream does not skip closing
			// the others.
			if (is != null) { try { is.close(); } catch (IOException e) {} }
			if (ir != null) { try { ir.close(); } catch (IOException e) {} }
			if (br != null) { try { br.close(); } catch (IOException e) {} }
		}
		return buff.toString();
	}

	/**
	 * Synchronized so that concurrent first calls create and initialize only one factory. m_camf
	 * is set only after initialize succeeds, so a failed initialize leaves it null and the next
	 * call tries again.
	 */
	private synchronized CAMFactory getCamFactory() throws CAMCryptoException {
		if (m_camf == null) {
			CAMFactory camf = new CAMFactory();

			// getBytes() with no argument uses the platform default charset.
			byte[] initString = "<initializeDocument><serviceID>ASV</serviceID></initializeDocument>".getBytes(); 
			camf.initialize(initString);
			m_camf = camf;
		}
		return m_camf;
	}


	private String runTemplateSpec(String templateSpec, JobBiBusHeaders headers) throws AgentServiceException {
		// The copied header is wrapped in a new JobBiBusHeaders for the service client below.
		BiBusHeader header = BiBusUtilities.getDeepCopy(headers.getBiBusHeader());

		// Run Options
		Option[] options = new Option[4];
		RunOptionStringArray formatRunOption =new RunOptionStringArray();
		formatRunOption.setName(RunOptionEnum.outputFormat);
		String[] formats =new String[] {"XHTML"};// Output format type is StringArray
		formatRunOption.setValue(formats);
		// The array holds exactly the four fixed options; the temporary object location helper
		// below may return a different array that replaces it.
		options[0]=formatRunOption;

		// Set the value for 'XSLT URI' run-option
		RunOptionAnyURI xslOption = new RunOptionAnyURI();
		xslOption.setName(RunOptionEnum.xslURL);
		xslOption.setValue("null.xsl");
		options[1]=xslOption;

		// Set the maximum number of vertical elements to return.
		RunOptionInt verticalElementsValue =new RunOptionInt();
		verticalElementsValue.setName(RunOptionEnum.verticalElements);
		// Integer.MAX_VALUE sets no practical cap on the number of vertical elements returned.
		verticalElementsValue.setValue(Integer.MAX_VALUE);
		options[2]=verticalElementsValue;
		
		// Turn off prompting
		RunOptionBoolean promptElementsValue =new RunOptionBoolean();
		promptElementsValue.setName(RunOptionEnum.prompt);
		// Prompting is off and parameters stay null, so the run is expected to proceed without
		// asking for parameter values.
		promptElementsValue.setValue(false);
		options[3]=promptElementsValue;
		try {
			// If the property cannot be read, the failure is logged at INFO and the run goes ahead
			// with only the four fixed options.
			String tempObjectLocation=CRNProperties.getInstance().getProperty("temporaryObjectLocation");
			options=OptionUtils.addTemporaryObjectLocationRunOption(options,tempObjectLocation);
		} catch (PropertiesException e) {
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.INFO, e);
		}
		ParameterValue[] parameters = null;
		AsyncConversation conversation = new AsyncConversation();
		BatchReportServiceClientPort servicePort = null;
		AsynchReply reply = null;
		ReportServiceSpecification reportSpec =new ReportServiceReportSpecification();
		Specification spec =new Specification();
		spec.set_value(templateSpec);
		reportSpec.setValue(spec);

		String[] reportPages = null;

		try {
			servicePort= Client.instance().getBatchReportServiceClient(new JobBiBusHeaders(header));
			// runSpecification returns the first asynchronous reply; doWaitConversation takes it
			// and returns the reply that the rest of the method inspects.
			reply = servicePort.runSpecification(reportSpec, parameters, options);
			reply = conversation.doWaitConversation(servicePort,reply);

			//Find the returned status
			AsynchDetail[] details = reply.getDetails();
			AsynchDetailReportStatus detailReportStatus= null;
			AsynchDetailReportOutput detailReportOutput= null;
			if(details!=null){
				// The loop stops at the first AsynchDetailReportStatus it finds; later status
				// details are ignored.
				for(int i=0;i<details.length&&detailReportStatus==null;i++){
					if(details[i] instanceof AsynchDetailReportStatus){
						detailReportStatus= (AsynchDetailReportStatus)details[i];
					}
				}
			}

			//Only get the results if the returned status suggests that getOutput may be successful
			if(detailReportStatus!=null && detailReportStatus.getStatus().equals(AsynchDetailReportStatusEnum.responseReady)) {
				//get the generated report page

				reply = servicePort.getOutput(reply.getPrimaryRequest(), parameters, options);
				// After getOutput, the output search below uses the new reply's details; if the
				// status was not responseReady, it searches the waited reply's details instead.
				details = reply.getDetails();
			}


			//Find the details returned
			if(details!=null){
				// Only the first AsynchDetailReportOutput is taken.
				for(int i=0;i<details.length&&detailReportOutput==null;i++){
					if(details[i] instanceof AsynchDetailReportOutput){
						detailReportOutput= (AsynchDetailReportOutput)details[i];
					}
				}
			}

			//Get the array of report pages.
			if(detailReportOutput!=null){
				reportPages=detailReportOutput.getOutputPages();
			}
			// The request is released only when the final reply is complete; the port is closed in
			// the finally block whatever the outcome.
			if(reply.getStatus().equals(AsynchReplyStatusEnum.complete)) {
				servicePort.release(reply.getPrimaryRequest());
			}
		} catch (EMFSecurityException e) {
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_TEMPLATE_BUILD_ERROR, new Object[]{e.getMessage()});
		} catch (SDKClientException e) {
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_TEMPLATE_BUILD_ERROR, new Object[]{e.getMessage()});
		} catch (LocalizableException e) {
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_TEMPLATE_BUILD_ERROR, new Object[]{e.getMessage()});
		} finally {
			if(servicePort!=null) {
				servicePort.close();
			}
		}
		// A null or empty page array, for example when no output detail was found, becomes a build
		// error with the text "no report output". With three pages, only reportPages[0] is
		// returned.
		if (reportPages == null || reportPages.length == 0) {
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_TEMPLATE_BUILD_ERROR, new Object[]{"no report output"});
		}
		return reportPages[0];
	}


	/**
	 * Returns true only when the headers carry both a CAF secure state and a CAM passport id, the
	 * session made from them verifies its token, and getRequestExternal reports true. Any missing
	 * header, field or failed check yields false, and build then runs the spec unsigned.
	 */
	private boolean canSign(CAMFactory camFactory, JobBiBusHeaders headers) throws IOException, CAMCryptoException {
		final String encoding = "UTF-8";
		boolean canSign = false;
		String secureState = null;
		String passport = null;
		if (headers != null) {
			BiBusHeader busHeaders = headers.getBiBusHeader();

			if (busHeaders != null) {
				CAF caf = busHeaders.getCAF();
				if (caf != null) {
					secureState = caf.getSecureState();
				}
				CAM cam = busHeaders.getCAM();
				if (cam != null) {
					CAMPassport camPassport = cam.getCAMPassport();
					if (camPassport != null)
						passport = camPassport.getId();
				}
			}
		}
		if (passport != null && secureState != null) {
			SecureStateSession session = null;
			// getBytes(String) can throw UnsupportedEncodingException, an IOException, which build
			// wraps as a template build error.
			byte[]	secureStateBytes = secureState.getBytes(encoding);
			byte[]	passportBytes = passport.getBytes(encoding);
			
			session = camFactory.createSecureStateSession(passportBytes, secureStateBytes);

			if (session != null && session.verifySecureStateToken()) {
				canSign = session.getRequestExternal();
			}
		}
		return canSign;
	}
	
	/**
	 * The spec is encoded as UTF-8, passed to protectData, and the protected bytes are decoded
	 * back as UTF-8; build then runs that string in place of the original.
	 */
	private String signSpecification(CAMFactory camFactory, String specification) throws CAMCryptoException, AgentServiceException {
		String signedSpec = specification;
		ReportSpecProtectionSession rsps = null;
		
		rsps = camFactory.createReportSpecProtectionSession();
		
		try {
			rsps.setSpec(specification.getBytes("UTF-8"));
			
			byte protectedSpec[] = null;
			
			protectedSpec = rsps.protectData();
			signedSpec = new String(protectedSpec, "UTF-8");
		} catch (UnsupportedEncodingException ex) {
			throw new AgentServiceException(errCode, new Object[]{ex.getMessage()});
		}
		return signedSpec;
	}
}
