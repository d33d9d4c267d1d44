/*
 * Runs a human task step by sending an XML task definition, taken from the "hts" parameter, as a
 * SOAP request and checking the reply for a fault. The same entry point validates when given a
 * result handler, and sends when given none. Before sending, the request gets a WS-Addressing
 * reply header built from the run context ids. It also gets an agent preview that is built from
 * the "taskStatus" parameter and from output objects queried in the content store. Preview,
 * options and parameters all come from the submit data held by the base step object.
 */
package com.norbevia.asv.taskTargets.humanTask;

import com.norbevia.asv.ASVCategory;
import com.norbevia.asv.AgentPreviewBuilder;
import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.asv.IAGSWSDLConstants;
import com.norbevia.asv.PreviewResultHandler;
import com.norbevia.asv.ResolveOptionsUtil;
import com.norbevia.asv.TaskRun;
import com.norbevia.asv.TaskRunInfo;
import com.norbevia.asv.actions.AgentAction;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionStringArray;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.EnvironmentVar;
import com.norbevia.developer.schemas.bibus._3.HdrSession;
import com.norbevia.developer.schemas.bibus._3.HumanTask;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.Output;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.developer.schemas.bibus._3.SimpleParmValueItem;
import com.norbevia.developer.schemas.bibus._3.UserPreferenceVar;
import com.norbevia.jsmcommon.http.HTTPRequest;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tse.TaskStatus;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.jsmcommon.util.ObjectModelUtil;
import com.norbevia.jsmcommon.util.OptionUtils;
import com.norbevia.jsmcommon.util.ValidationResultHandler;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.SOAPException;
import com.norbevia.spec.previewAgent.castor.AgentPreview;
import com.norbevia.spec.previewAgent.castor.AgentTaskPreview;
import com.norbevia.spec.previewAgent.castor.OutputInfo;
import com.norbevia.spec.previewAgent.castor.OutputInfos;
import com.norbevia.spec.previewAgent.castor.TaskRunPreview;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Hashtable;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.QName;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.ValidationException;
import org.xml.sax.SAXException;

public class HumanTaskRunnable extends BaseStepObject implements IAGSWSDLConstants {

	public static String WS_ADDRESSING_HEADER_NAME = "US-ADDRESSING";

	/**
	 * Wraps the given human task in the base step object together with its parent step and job
	 * headers; the other methods read their parameters, options and headers from there.
	 */
	public HumanTaskRunnable(HumanTask webTask, BaseStepObject parent,
			JobBiBusHeaders headers) {
		super(webTask, parent, headers);
	}

	@Override
	public ParameterValue[] getParameters() {
		return getSubmitParameters();
	}

	@Override
	public Option[] getOptions() {
		return getSubmitOptions();
	}

	/**
	 * Reports a single task run whose options are resolved through ResolveOptionsUtil and whose
	 * parameters are the submit parameters.
	 */
	@Override
	public void preview(PreviewResultHandler previewResult)
			throws AgentServiceException {
		TaskRunInfo taskRunInfo = new TaskRunInfo(ResolveOptionsUtil.resolveOptions(this),
				getParameters());
		previewResult.addTaskRun(new TaskRun(this,
				new TaskRunInfo[] { taskRunInfo }));

	}

	/**
	 * Turns any AgentServiceException from validation into one warning-level message, using the
	 * exception's code and params. If validation passes, an empty message array is still added, so
	 * the handler is always called exactly once.
	 */
	@Override
	public void validate(ValidationResultHandler validateResult)
			throws AgentServiceException {
		I18NMessage[] errors = new I18NMessage[0];
		try {
			validateAndRun(validateResult);
		} catch (AgentServiceException ase) {
			errors = new I18NMessage[] { new I18NMessage(ase.getI18NCode(),
					ase.getParams(), SeverityEnum.warn) };
		}
		validateResult.addValidationMessages(errors);
	}

	/**
	 * A non-null handler selects validation only; null, as passed by run, selects the full send
	 * path. On the send path the option ids, the addressing header, the preview XML and the "hts"
	 * body are each prepared before anything is sent. A failure in any of these steps throws
	 * before the request goes out.
	 */
	private void validateAndRun(ValidationResultHandler validationResult)
			throws AgentServiceException {

		if (validationResult != null) {
			doHumanTaskValidation(validationResult);
		} else {
			// Both ids come from the same runContext option. For the id list {a, b, c},
			// agentEventId is b and eventId is c.
			String agentEventId = extractParentEventIDfromOptions(getSubmitOptions());
			String eventId = extractEventIDfromOptions(getSubmitOptions());

			// generate the Web Services addresing header
			String wsAddressingHeader = null;

			try {
				wsAddressingHeader = generateWSAddressingHeader(eventId,
						agentEventId);
			} catch (PropertiesException e) {
				throw new AgentServiceException(
						AsvI18NCode.MSG_ASV_GENERAL_ERROR, e);
			}
			 BiBusHeader header = getHeaders().getBiBusHeader();
			String previewFromParameters = getPreviewFromParameters(agentEventId);
			BIBusEnvelope SOAP = BiBusUtilities.getHeadedEnvelope(header);
			// create SOAP header element
			Element soapHeaderElement = SOAP.getHeader();
			// create SOAP body element
			Element soapBody = SOAP.getBody();
			Document WSAddressingDoc = null;
			Document previewXMLDoc = null;
			Document bodyDoc = null;

			// Without a simple "hts" value there is no body to send, so the step fails with "hts"
			// as the message parameter.
			SimpleParmValueItem paramValue = getHTSParameter();
			if (paramValue == null) {
				throw new AgentServiceException(
						AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[] { "hts" });
			}
			String bodyDocText = paramValue.getUse();

			try {
				WSAddressingDoc = DocumentHelper.parseText(wsAddressingHeader);
				previewXMLDoc = DocumentHelper.parseText(previewFromParameters);
				// Only the hts body goes through the restricted parser; the header and preview
				// text are built by this class itself.
				bodyDoc = parseWithoutExternalEntities(bodyDocText);
			} catch (DocumentException e) {
				throw new AgentServiceException(
						AsvI18NCode.MSG_ASV_GENERAL_ERROR, e);
			}

			// The match is by local name only, so a manualTask element in any namespace qualifies.
			// If none is found, the preview is not inserted and the body is sent as it was given.
			Element manualTaskElement = (Element) bodyDoc
					.selectSingleNode("//*[local-name()='manualTask']");

			if (manualTaskElement != null) {
				QName previewQName = new QName("preview", HumanTaskHelper.NS_HTS);
				Element previewElement = manualTaskElement.element(previewQName);

				// Reuses an existing preview child or creates one in the HTS namespace, then
				// appends the preview root under it.
				if (previewElement == null) {
					previewElement = manualTaskElement
							.addElement(previewQName);
				}
				// Detaching is required because a dom4j node that still has a parent cannot be
				// added to another element.
				previewElement.add(previewXMLDoc.getRootElement().detach());
			}

			soapHeaderElement.add(WSAddressingDoc.getRootElement().detach());
			soapBody.add(bodyDoc.getRootElement().detach());

			// execute cmd
			HTTPRequest request = new HTTPRequest(
					"http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1");
			String response = null;
			BIBusEnvelope responseEnvelope;
			try {
				StringWriter aWriter = new StringWriter();
				OutputFormat format = new OutputFormat();
				format.setNewLineAfterDeclaration(false);
				// The whole envelope is serialized as one string, with no line break after the XML
				// declaration, and posted as the request body.
				XMLWriter xmlWriter = new XMLWriter(aWriter, format);
				xmlWriter.write(SOAP.getAsDocument());
				xmlWriter.flush();
				request.setRequestBody(aWriter.toString());
				response = request.retrieveContent();
				responseEnvelope = null;
			} catch (IOException e) {
				throw new AgentServiceException(
						AsvI18NCode.MSG_ASV_GENERAL_ERROR, e);
			} catch (LocalizableException e) {
				throw new AgentServiceException(e);
			}

			// The reply is parsed as an envelope, and a SOAP fault string turns into an
			// AgentServiceException that carries the fault text. The full envelope is logged at
			// debug level first. A reply without a fault ends the run with no further processing.
			try {
				responseEnvelope = new BIBusEnvelope(new StringReader(response));
				if (responseEnvelope.getFaultString() != null) {
					SDSLogger.getLogger(ASVCategory.RUNTIME).debug(
							responseEnvelope.toString());
					throw new AgentServiceException(
							AsvI18NCode.MSG_ASV_GENERAL_ERROR,
							new Object[] { responseEnvelope.getFaultString() });
				}

			} catch (SOAPException e) {
				throw new AgentServiceException(
						AsvI18NCode.MSG_ASV_GENERAL_ERROR, e);
			}
		}

	}

	// Parses XML text with external entities and external DTDs disabled
	private static Document parseWithoutExternalEntities(String text)
			throws DocumentException {
		// If the parser rejects any of these features, the SAXException is wrapped as a
		// DocumentException, so callers handle it like a parse error.
		SAXReader reader = new SAXReader();
		try {
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
		} catch (SAXException e) {
			throw new DocumentException(e);
		}
		return reader.read(new StringReader(text));
	}

	/**
	 * Returns the first value of the "hts" parameter only when it is a SimpleParmValueItem. An
	 * empty value array, or a first item of another type, gives null.
	 */
	private SimpleParmValueItem getHTSParameter() {
		SimpleParmValueItem valueItem = null;
		ParameterValue[] paramValueArr = getParameters();
		ParameterValue paramValue = ObjectModelUtil.findParameter(paramValueArr,
				"hts");
		ParmValueItem[] valueItemArr = paramValue.getValue();
		if (valueItemArr.length > 0 && valueItemArr[0] instanceof SimpleParmValueItem) {
			valueItem = (SimpleParmValueItem) valueItemArr[0];
		}

		return valueItem;
	}

	private void doHumanTaskValidation(ValidationResultHandler validationResult)
			throws AgentServiceException {
		// Get the reference to the underlying web service task or notification
		getBaseClass();

		// When there is no simple "hts" value, nothing is validated and no message is added here.
		SimpleParmValueItem paramValue = getHTSParameter();

		if (paramValue != null) {
			String htsValue = paramValue.getUse();

			Document humanTaskXMLDoc;
			try {
				humanTaskXMLDoc = parseWithoutExternalEntities(htsValue);
			} catch (DocumentException ex) {
				throw new AgentServiceException(
						AsvI18NCode.MSG_ASV_GENERAL_ERROR, ex);
			}

			// A beplNotification selects the notification validator and a beplTask selects the
			// task validator. If both are present, the task check runs second and its validator
			// replaces the notification one. If neither is present, nothing is validated.
			HTSValidator validator = null;

			// Check for a notification
			Element notificationTask = (Element) humanTaskXMLDoc
					.selectSingleNode("//*[local-name()='beplNotification']");
			if (notificationTask != null) {
				validator = new HTSNotificationValidator(humanTaskXMLDoc,
						validationResult, getHeaders());
			}

			// Check for a task
			Element beplTask = (Element) humanTaskXMLDoc
					.selectSingleNode("//*[local-name()='beplTask']");
			if (beplTask != null) {
				validator = new HTSTaskValidator(humanTaskXMLDoc,
						validationResult, getHeaders());
			}

			if (validator != null) {
				validator.validate();
			}
		}
	}

	/**
	 * Builds a wsa:ReplyTo element as plain text. Its address is the "internalDispatcher"
	 * property, and its reference parameters carry both event ids. Values are concatenated without
	 * escaping, and a null id appears as the text "null". A missing properties setup surfaces as
	 * PropertiesException, which the caller wraps.
	 */
	private String generateWSAddressingHeader(String eventId,
			String agentEventId) throws PropertiesException {

		String urlString = CRNProperties.getInstance().getProperty(
				"internalDispatcher");
		String responseAction = "http://www.ibm.com/xmlns/prod/norbevia/internal/hts/_1";
		String addressingHeader = "<wsa:ReplyTo xmlns:ext='http://www.ibm.com/xmlns/prod/norbevia/WS-HT/ext' xmlns:wsa='http://www.w3.org/2005/08/addressing' xmlns:ns1='"
				+ responseAction
				+ "'>"
				+ "<wsa:Address>"
				+ urlString
				+ "</wsa:Address>"
				+ "<wsa:ReferenceParameters>"
				+

				"<ns1:eventId>" + eventId + "</ns1:eventId>"
				+ "<ns1:parentEventId>" + agentEventId
				+ "</ns1:parentEventId>" +

				"</wsa:ReferenceParameters>"
				+ "<wsa:Metadata>"
				+ " <ext:responseAction>"
				+ responseAction
				+ "</ext:responseAction>"
				+ "</wsa:Metadata>" + "</wsa:ReplyTo>";

		return addressingHeader;
	}

	/**
	 * Asks AgentPreviewBuilder for the preview of the given event and wraps it in tsePreview. On
	 * failure it logs the error and returns an empty string instead of throwing.
	 */
	private String getPreviewXML(String eventId) {
		String previewXml = "";
		try {
			AgentPreviewBuilder builder = new AgentPreviewBuilder(getHeaders());
			previewXml = builder.getAgentPreview(eventId);
			previewXml = "<tsePreview>" + previewXml + "</tsePreview>";
		} catch (AgentServiceException e) {
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR,
					AsvI18NCode.MSG_ASV_GENERAL_ERROR,
					new Object[] { e.getLocalizedMessage() });
		}
		return previewXml;
	}

	/**
	 * Builds an AgentPreview in memory, marshals it with Castor, and wraps the result in a
	 * tsePreview element. Any AgentServiceException raised while building it is logged and then
	 * rethrown, so the run path stops.
	 */
	private String getPreviewFromParameters(String agentEventId)
			throws AgentServiceException {
		String previewXML = "";

		boolean eventOutputAttached = false;
		try {
			// Construct the agent preview object
			AgentPreview agentPreview = new AgentPreview();
			agentPreview.setAgentStoreId(agentEventId);
			agentPreview.setName("preview");

			ParameterValue[] parameters = getParameters();
			ArrayList<ParameterValue> versionParameters = new ArrayList<ParameterValue>();
			ParameterValue taskStatusParameter = null;
			// Sorts the parameters into three groups. "taskStatus" is kept aside, with the last
			// one winning if it repeats. "hts" is dropped. Every other parameter, including
			// "eventOutput", becomes a version parameter used for the output lookup.
			if (parameters != null && parameters.length > 0) {
				for (int i = 0; i < parameters.length; i++) {
					if (parameters[i].getName().equals("taskStatus")) {
						taskStatusParameter = parameters[i];
					} else {
						if (parameters[i].getName().equals("eventOutput")) {
							eventOutputAttached = true;
						}
						if (!parameters[i].getName().equals("hts"))
							versionParameters.add(parameters[i]);
					}
				}
			}

			Hashtable<String, AgentTaskPreview> agentTaskPreviewMap = new Hashtable<String, AgentTaskPreview>();
			int numAgentTaskPreview = taskStatusParameter.getValue().length;

			ArrayList<AgentTaskPreview> agentTaskPreviewArray = new ArrayList<AgentTaskPreview>();
			// handle eventOutput case
			if (eventOutputAttached) {
				AgentTaskPreview agentTaskPreview = new AgentTaskPreview();
				String EVENT_OUTPUT = "eventOutput";
				agentTaskPreview.setName("?" + EVENT_OUTPUT + "?");
				agentTaskPreview.setTargetStoreId(EVENT_OUTPUT);
				agentTaskPreview.setFailed(false);
				TaskRunPreview taskRunPreview = new TaskRunPreview();
				taskRunPreview.setEventId(EVENT_OUTPUT);
				taskRunPreview.setStatus("COMPLETED");
				agentTaskPreview
						.setTaskRunPreview(new TaskRunPreview[] { taskRunPreview });
				agentTaskPreviewMap.put(EVENT_OUTPUT, agentTaskPreview);
				agentTaskPreviewArray.add(agentTaskPreview);
			}

			// parsing taskStatus
			for (int i = 0; i < taskStatusParameter.getValue().length; i++) {
				SimpleParmValueItem simpleParmValue = (SimpleParmValueItem) taskStatusParameter
						.getValue()[i];
				String value = simpleParmValue.getUse();
				String[] splitValues = value.split(":");
				String eventID = splitValues[0];
				String targetStoreID = splitValues[1];
				String status = splitValues[2];
				AgentTaskPreview agentTaskPreview = new AgentTaskPreview();
				agentTaskPreview.setName("?" + targetStoreID + "?");
				agentTaskPreview.setTargetStoreId(targetStoreID);
				agentTaskPreview
						.setFailed(TaskStatus.FAILED.toString().equals(status));
				TaskRunPreview taskRunPreview = new TaskRunPreview();
				taskRunPreview.setEventId(eventID);
				taskRunPreview.setStatus(status);
				agentTaskPreview
						.setTaskRunPreview(new TaskRunPreview[] { taskRunPreview });

				agentTaskPreviewMap.put(eventID, agentTaskPreview);
				agentTaskPreviewArray.add(agentTaskPreview);
			}

			agentPreview.setAgentTaskPreview(agentTaskPreviewArray
					.toArray(new AgentTaskPreview[0]));

			ArrayList<QueryRequest> requests = new ArrayList<QueryRequest>(
					versionParameters.size());
			// Each version value is split the same way, but its third field is a search path. For
			// "e1:s1:path" the query searches "path/output" and asks for class, search path, store
			// id, format and locale.
			for (int i = 0; i < versionParameters.size(); i++) {
				QueryRequest linkRequest = new QueryRequest();

				String[] splitValues = ((SimpleParmValueItem) versionParameters
						.get(i).getValue()[0]).getUse().split(":");
				// Version searchPath
				String versionStoreIDSearchPath = splitValues[2];
				linkRequest.setSearch(versionStoreIDSearchPath + "/output");
				linkRequest
						.setProperties(new PropEnum[] { PropEnum.objectClass,
								PropEnum.searchPath, PropEnum.storeID,
								PropEnum.format, PropEnum.locale });
				requests.add(linkRequest);
			}
			// Replies are matched to version parameters by position. They are merged only when
			// there is exactly one reply per request. With no requests, queryCMObjects returns
			// null and no outputs are attached.
			QueryReply[] replies = queryCMObjects(requests
					.toArray(new QueryRequest[0]));
			// reassemble the output Traverse
			if (replies != null && replies.length == requests.size()) {
				for (int i = 0; i < replies.length; i++) {
					String parameterName = versionParameters.get(i).getName();

					String[] splitValues = ((SimpleParmValueItem) versionParameters
							.get(i).getValue()[0]).getUse().split(":");
					String eventID = splitValues[0];
					String targetStoreID = splitValues[1];

					if (replies[i] != null) {
						BaseClass[] baseClasses = replies[i].getQueryResult();
						// Only replies with results touch the preview. For those, the entry found
						// by event id gets an OutputInfos list, with one item per non-null output.
						// Each item is named by the event id and carries the output's format,
						// locale and store id.
						if (baseClasses != null && baseClasses.length > 0) {
							AgentTaskPreview agentTaskPreview = agentTaskPreviewMap
									.get(eventID);
							TaskRunPreview taskRunPreview = agentTaskPreview
									.getTaskRunPreview()[0];

							agentTaskPreview.setName("?" + targetStoreID + "?");

							OutputInfos outputInfos = new OutputInfos();
							ArrayList<OutputInfo> outputInfoArray = new ArrayList<OutputInfo>();
							taskRunPreview.setOutputInfos(outputInfos);
							for (int j = 0; j < baseClasses.length; j++) {
								if (baseClasses[j] != null) {
									Output output = (Output) baseClasses[j];
									OutputInfo outputInfo = new OutputInfo();
									outputInfo.setName(eventID);
									outputInfo.setFormat(output.getFormat()
											.getValue());
									outputInfo.setLocale(output.getLocale()
											.getValue());
									outputInfo.setId(output.getStoreID()
											.getValue().get_value());
									outputInfoArray.add(outputInfo);
								}
							}

							outputInfos.setOutputInfo(outputInfoArray
									.toArray(new OutputInfo[0]));

						}
					}
				}
			}

			// marshal to XML

			StringWriter writer = new StringWriter();
			try
			{
				Marshaller marsh = new Marshaller(writer);
				// Marshalling as a fragment leaves out the XML declaration, so the text can be
				// nested inside tsePreview and later parsed as a single document.
				marsh.setMarshalAsDocument(false);
				marsh.marshal(agentPreview);
			}
			catch (IOException e)
			{
				throw new AgentServiceException(
					AsvI18NCode.MSG_ASV_GENERAL_ERROR, e);
			}
			catch (MarshalException e)
			{
				throw new AgentServiceException(
					AsvI18NCode.MSG_ASV_GENERAL_ERROR, e);
			}
			catch (ValidationException e)
			{
				throw new AgentServiceException(
					AsvI18NCode.MSG_ASV_GENERAL_ERROR, e);
			}
			previewXML = "<tsePreview>" + writer.toString() + "</tsePreview>";
		} catch (AgentServiceException e) {
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR,
					AsvI18NCode.MSG_ASV_GENERAL_ERROR,
					new Object[] { e.getLocalizedMessage() });
			throw e;
		}
		return previewXML;
	}

	/**
	 * Returns the last id of the runContext string array. It returns null when the option is
	 * missing or of another type, or when the array has fewer than two ids.
	 */
	private String extractEventIDfromOptions(Option[] options) {
		String eventID = null;

		Option o = OptionUtils.findFirstOptionWithNameEnum(options,
				AsynchOptionEnum.runContext);
		if ((o != null) && (o instanceof AsynchOptionStringArray)) {
			AsynchOptionStringArray aosa = (AsynchOptionStringArray) o;
			String[] ids = aosa.getValue();

			if (ids != null) {
				if (ids.length > 1) {
					eventID = ids[ids.length - 1];
				}
			}
		}
		return eventID;
	}

	/**
	 * Returns the second-to-last runContext id. The length check already guarantees an index of at
	 * least zero, and a list of one id yields null.
	 */
	private String extractParentEventIDfromOptions(Option[] options) {
		String eventID = null;

		Option o = OptionUtils.findFirstOptionWithNameEnum(options,
				AsynchOptionEnum.runContext);
		if ((o != null) && (o instanceof AsynchOptionStringArray)) {
			AsynchOptionStringArray aosa = (AsynchOptionStringArray) o;
			String[] ids = aosa.getValue();

			if (ids != null) {
				if (ids.length > 1) {
					int index = ids.length - 2 < 0 ? 0 : ids.length - 2;
					eventID = ids[index];
				}
			}
		}
		return eventID;
	}

	/**
	 * An empty request array returns null without opening a port. Otherwise a port is obtained,
	 * all requests are sent in one queryMultiple call, and the port is closed in every case.
	 * Client and security failures are both rethrown as AgentServiceException.
	 */
	protected QueryReply[] queryCMObjects(QueryRequest[] requests)
			throws AgentServiceException {
		QueryReply[] replies = null;
		if (requests.length > 0) {
			ContentManagerServiceClientPort cm_port = getCMPort();
			try {
				replies = cm_port.queryMultiple(requests);
			} catch (SDKClientException e) {
				throw new AgentServiceException(
						AsvI18NCode.MSG_ASV_GENERAL_ERROR, e);
			} catch (EMFSecurityException ese) {
				throw new AgentServiceException(
						AsvI18NCode.MSG_ASV_GENERAL_ERROR, ese);
			} finally {
				if (cm_port != null)
					cm_port.close();
			}
		}
		return replies;
	}

	/**
	 * Returns the value of the first session environment variable whose name matches. It returns
	 * an empty string when the header has no session or no name matches.
	 */
	public static String getEnvVar(BiBusHeader header, String name) {

		String value = "";

		HdrSession hdrSession = header.getHdrSession();
		if (hdrSession != null) {
			EnvironmentVar[] envVars = hdrSession.getEnvironmentVars();

			for (int i = 0; i < envVars.length; i++) {
				if (envVars[i].getName().equals(name)) {
					value = envVars[i].getValue();
					break;
				}
			}
		}

		return value;
	}

	/**
	 * Prepends a new user preference variable at index 0 and shifts the existing ones back by one.
	 * For [x, y] the result is [new, x, y]. An existing variable with the same name is not
	 * removed.
	 */
	public static void setUserPrefVar(BiBusHeader header, String name,
			String value) {

		UserPreferenceVar[] userPrefVars = header.getUserPreferenceVars();
		UserPreferenceVar[] userPrefVars2 = new UserPreferenceVar[userPrefVars.length + 1];
		System.arraycopy(userPrefVars, 0, userPrefVars2, 1, userPrefVars.length);

		userPrefVars2[0] = new UserPreferenceVar();
		userPrefVars2[0].setName(name);
		userPrefVars2[0].setValue(value);

		header.setUserPreferenceVars(userPrefVars2);
	}

	/**
	 * Obtains a fresh content manager client for this step's headers; queryCMObjects closes it
	 * after use.
	 */
	ContentManagerServiceClientPort getCMPort() {
		return (Client.instance().getContentManagerServiceClient(getHeaders()));
	}

	/**
	 * Running always takes the send path of validateAndRun; validation is not repeated here.
	 */
	@Override
	public void run(AgentAction action) throws AgentServiceException {
		validateAndRun(null);
	}

}
