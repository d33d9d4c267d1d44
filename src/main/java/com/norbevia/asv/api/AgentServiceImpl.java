/*
 * Implements the agent SOAP operations: cancelling, validating, previewing and running agents, and
 * deleting an agent's saved state outputs. Most operations follow the same sequence. They read the
 * BiBus header of the current request, set thread tracking properties from it, authenticate the
 * caller, do their work, and then clear ThreadProperties and stop the perf timer in a finally
 * block. Validate, preview and run store their runnable with setContextObject, and cancel later
 * reads that context object to stop the work. Failures are sent through asvThrowAxisFault, which
 * logs them and converts them to an AxisFault.
 */
package com.norbevia.asv.api;

import com.norbevia.asv.ASVCategory;
import com.norbevia.asv.AgentPreviewBuilder;
import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.asv.PreviewResultHandler;
import com.norbevia.asv.agent.Agent;
import com.norbevia.asv.agent.BaseAgent;
import com.norbevia.asv.factory.AgentFactory;
import com.norbevia.asv.factory.AgentObjects;
import com.norbevia.asv.factory.AsvRunnableAbstractFactory;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.developer.schemas.bibus._3.AgentDefinition;
import com.norbevia.developer.schemas.bibus._3.AgentDefinitionView;
import com.norbevia.developer.schemas.bibus._3.AgentService_PortType;
import com.norbevia.developer.schemas.bibus._3.AgentTaskDefinition;
import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailReportOutput;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailUnstructuredData;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.AsynchSpecification;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.CAM;
import com.norbevia.developer.schemas.bibus._3.DeleteOptions;
import com.norbevia.developer.schemas.bibus._3.MonitorServiceEventID;
import com.norbevia.developer.schemas.bibus._3.Nil;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.Report;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.developer.schemas.bibus._3.XmlEncodedXML;
import com.norbevia.jsmcommon.api.APIException;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.PerfLog;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Attachment;
import com.norbevia.jsmcommon.soap.client.AttachmentFactory;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.service.ServiceImplBase;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tse.HistoryTopicsEnum;
import com.norbevia.jsmcommon.util.LocaleUtil;
import com.norbevia.jsmcommon.util.RunOptionsInformation;
import com.norbevia.jsmcommon.util.ThreadProperties;
import com.norbevia.jsmcommon.util.TrackingThreadProperties;
import com.norbevia.jsmcommon.util.ValidationResultHandler;
import com.norbevia.jsmcommon.util.ZipUtils;

import java.io.InputStream;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.apache.axis.AxisFault;
import org.apache.axis.Message;
import org.apache.axis.MessageContext;

/**
 * The agent SOAP API
 */
public class AgentServiceImpl extends ServiceImplBase implements
		AgentService_PortType {

	/**
	 * Returns null whatever the input; conversation stepping is not implemented here.
	 */
	public AsynchReply back(AsynchRequest conversation,
			ParameterValue[] recordSet, Option[] options)
			throws RemoteException {
		return null;
	}

	public AsynchReply forward(AsynchRequest asynchRequest,
			ParameterValue[] recordSet, Option[] options)
			throws RemoteException {
		return null;
	}

	/**
	 * Cancel the Execution of the Agent
	 */
	public void cancel(AsynchRequest conversation) throws RemoteException {

		// The timer is started before any work so that the finally block can always stop it, even
		// when authentication fails.
		PerfLog perf = SDSLogger.getLogger(ASVCategory.PERF).start(getClass(),
				SDSLevel.ERROR, "ENTER");

		try {

			// Tracking properties and authentication must come before touching the context object,
			// so an unauthenticated caller cannot cancel a running agent.
			BiBusHeader biBusHeader = this.extractBiBusHeader();
			TrackingThreadProperties.setThreadTrackingProperties(biBusHeader);
			JobBiBusHeaders jobBiBusHeaders = new JobBiBusHeaders(biBusHeader);
			authenticate(jobBiBusHeaders);

			// The context object is whatever validateAgent, previewAgent or run last stored with
			// setContextObject. If there is none, or it is not a BaseStepObject, the call does
			// nothing.
			Object ctxObj = this.getContextObject();
			if (ctxObj != null && ctxObj instanceof BaseStepObject) {
				BaseStepObject bso = (BaseStepObject) ctxObj;
				bso.cancel();
			}

		} finally {
			// Clearing the thread properties keeps this request's tracking data from carrying over
			// to the next request served by the same thread.
			ThreadProperties.clear();
			perf.stop();
		}

	}

	/**
	 * Does not authenticate. Returns one localized name per topic, in the order
	 * HistoryTopicsEnum.getTopics() yields them, for the locale parsed by LocaleUtil.
	 */
	@Override
	public String[] getTranslatedHistoryTopic(String locale)
			throws RemoteException {
		List<String> result = new ArrayList<String>();

		// A null or empty locale is logged at WARN and handed to asvThrowAxisFault to report a
		// missing-locale fault.
		if (locale == null || locale.length() == 0) {
			AgentServiceException e = new AgentServiceException(
					AsvI18NCode.MSG_ASV_MISSING_LOCALE_PARAMETER);
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, e);
			asvThrowAxisFault(e);
		}

		Locale localeObject = LocaleUtil.getLocale(locale);

		Iterator<HistoryTopicsEnum> enums = HistoryTopicsEnum.getTopics()
				.iterator();
		while (enums.hasNext()) {
			HistoryTopicsEnum enumTopic = enums.next();
			result.add(enumTopic.getTopicName(localeObject));
		}

		return result.toArray(new String[0]);
	}

	/**
	 * Deletes the report versions and hot-list entries held in the transient agent state that
	 * refers to the given agent. A null path returns silently, but only after authentication has
	 * run.
	 */
	public void deleteHotList(SearchPathSingleObject objectPath)
			throws RemoteException {

		PerfLog perf = SDSLogger.getLogger(ASVCategory.PERF).start(getClass(),
				SDSLevel.WARN, "ENTER");

		try {

			BiBusHeader biBusHeader = this.extractBiBusHeader();
			TrackingThreadProperties.setThreadTrackingProperties(biBusHeader);
			JobBiBusHeaders jobBiBusHeaders = new JobBiBusHeaders(biBusHeader);
			authenticate(jobBiBusHeaders);

			if (null == objectPath) {
				return;
			}

			String objectPathStr = objectPath.get_value();

			ContentManagerServiceClientPort contentManager = null;

			try {

				// The content manager client is opened before any checks so that the inner finally
				// block can close it on every exit path.
				contentManager = Client.instance()
						.getContentManagerServiceClient(jobBiBusHeaders);

				AgentObjects agentObjects = new AgentObjects();
				agentObjects.cacheObjectsfromCM(objectPathStr, jobBiBusHeaders);

				// A runnable is built only to obtain the resolved BaseClass of the object at the
				// path. Empty options and parameters are enough for that.
				BaseStepObject runnable = AsvRunnableAbstractFactory
						.getRunnable(agentObjects, jobBiBusHeaders,
								new Option[0], new ParameterValue[0]);

				BaseClass theAgent = runnable.getBaseClass();
				// Only agent definitions and agent definition views are accepted. Any other object
				// type at the path is reported as an invalid agent.
				if (!(theAgent instanceof AgentDefinition)
						&& !(theAgent instanceof AgentDefinitionView)) {
					throw new AgentServiceException(
							I18NCode.AGENT_INVALID_ERROR,
							new String[] { objectPathStr });
				}

				// The caller needs write permission on the agent itself before its state outputs
				// may be deleted.
				if (!AuthenticatorFactory.getInstance().hasPermission(theAgent,
						"write")) {
					throw new AgentServiceException(
							I18NCode.SEC_NO_PRIVELEDGES);
				}

				StringProp theAgentSearchPath = theAgent.getSearchPath();
				if (theAgentSearchPath == null) {
					throw new AgentServiceException(
							I18NCode.AGENT_INVALID_ERROR,
							new String[] { objectPathStr });
				}
				// For example, if the agent search path is P, the query becomes
				// /transientStateFolder/agentState[containsReferences(@definition, P)], matching
				// every agent state that references that definition.
				String agentStateSP = "/transientStateFolder/agentState[containsReferences(@definition, "
						+ theAgentSearchPath.getValue() + ")]";

				deleteAgentStateOutputs(agentStateSP, contentManager);

			} catch (AgentServiceException ase) {
				asvThrowAxisFault(ase);
			} catch (SDKClientException sdke) {
				asvThrowAxisFault(sdke);
			} catch (EMFSecurityException emfse) {
				asvThrowAxisFault(emfse);
			} finally {
				if (null != contentManager) {
					contentManager.close();
				}
			}
		} finally {
			ThreadProperties.clear();
			perf.stop();
		}

	}

	/**
	 * Validates the input agent and tasks
	 */
	public AsynchReply validateAgent(AgentDefinition agent, Report report,
			AgentTaskDefinition[] agent_tasks, ParameterValue[] values,
			Option[] options) throws java.rmi.RemoteException {

		// Stays null until validation completes; it is set only after validateResult.validate()
		// returns.
		AsynchReply asyncReply = null;

		PerfLog perf = SDSLogger.getLogger(ASVCategory.PERF).start(getClass(),
				SDSLevel.WARN, "ENTER");

		try {

			BiBusHeader biBusHeader = this.extractBiBusHeader();
			// Set client tracking context
			TrackingThreadProperties.setThreadTrackingProperties(biBusHeader);

			// Parse the option argument
			RunOptionsInformation roi = new RunOptionsInformation(options);

			JobBiBusHeaders jobBiBusHeaders = new JobBiBusHeaders(biBusHeader);
			// authenticate the caller
			authenticate(jobBiBusHeaders);

			// Item to be validated

			AgentObjects agent_objects = new AgentObjects(agent, report,
					agent_tasks, null);
			// Objects must be cached from the content manager before target store IDs can be
			// filled in for validation; the factory then builds the runnable from both.
			agent_objects.cacheObjectsfromCM(jobBiBusHeaders);
			agent_objects.populateTargetStoreIdsForValidate();

			AgentFactory factory = new AgentFactory(jobBiBusHeaders,
					agent_objects, new Option[0], new ParameterValue[0]);
			BaseAgent runnable = factory.getRunnableObject();

			// Storing the runnable lets a concurrent cancel call on this service reach it while
			// validation runs.
			this.setContextObject(runnable);

			// The severity taken from the run options decides how validateResult treats the
			// problems it collected.
			ValidationResultHandler validateResult = new ValidationResultHandler(
					jobBiBusHeaders, roi.getValidationSeverity());

			// validate our agent
			runnable.validate(validateResult);

			this.debugWait("primary.wait.asv");

			// Process our validation results
			validateResult.validate();

			asyncReply = new AsynchReply();
			asyncReply.setStatus(AsynchReplyStatusEnum.conversationComplete);

		} catch (AgentServiceException e) {
			asvThrowAxisFault(e);
		}

		finally {
			ThreadProperties.clear();
			perf.stop();
		}
		return asyncReply;
	}

	/**
	 * Builds an XML preview for the monitored event and returns it as unstructured data in a
	 * completed reply. eventId must not be null, because its ID is read without a check.
	 */
	public AsynchReply previewRunningAgent(MonitorServiceEventID eventId)
			throws RemoteException {

		PerfLog perf = SDSLogger.getLogger(ASVCategory.PERF).start(getClass(),
				SDSLevel.WARN, "ENTER");

		AsynchReply asynch_reply = null;

		try {

			BiBusHeader biBusHeader = this.extractBiBusHeader();
			TrackingThreadProperties.setThreadTrackingProperties(biBusHeader);
			JobBiBusHeaders jobBiBusHeaders = new JobBiBusHeaders(biBusHeader);
			authenticate(jobBiBusHeaders);

			AgentPreviewBuilder builder = new AgentPreviewBuilder(
					jobBiBusHeaders);

			String previewXml = builder.getAgentPreview(eventId.getEventID());

			// The preview XML travels as XmlEncodedXML inside a single
			// AsynchDetailUnstructuredData detail.
			AsynchDetailUnstructuredData adud = new AsynchDetailUnstructuredData();
			XmlEncodedXML xmlData = new XmlEncodedXML();
			xmlData.set_value(previewXml);
			adud.setData(xmlData);

			asynch_reply = new AsynchReply();
			asynch_reply.setStatus(AsynchReplyStatusEnum.conversationComplete);
			asynch_reply.setDetails(new AsynchDetail[] { adud });

		} catch (AgentServiceException ase) {
			asvThrowAxisFault(ase);
			return asynch_reply;
		}

		finally {
			ThreadProperties.clear();
			perf.stop();
		}
		return asynch_reply;

	}

	/**
	 * Previews an agent that has not been saved. The preview is generated, persisted, and returned
	 * as a Report that carries only its search path.
	 */
	public AsynchReply previewAgent(AgentDefinition agent,
			Report owner_report, AgentTaskDefinition[] agent_tasks)
			throws RemoteException {

		PerfLog perf = SDSLogger.getLogger(ASVCategory.PERF).start(getClass(),
				SDSLevel.WARN, "ENTER");

		AsynchReply asynch_reply = null;
		AsynchDetailReportOutput asynch_report_output = null;
		SearchPathSingleObject ret_value = null;

		try {

			BiBusHeader biBusHeader = this.extractBiBusHeader();
			TrackingThreadProperties.setThreadTrackingProperties(biBusHeader);
			JobBiBusHeaders jobBiBusHeaders = new JobBiBusHeaders(biBusHeader);
			authenticate(jobBiBusHeaders);

			// Cache the minimum CM Objects required for successful execution
			AgentObjects agent_objects = new AgentObjects(agent, owner_report,
					agent_tasks, null);
			agent_objects.cacheObjectsfromCM(jobBiBusHeaders);

			AgentFactory factory = new AgentFactory(jobBiBusHeaders,
					agent_objects, new Option[0], new ParameterValue[0]);
			// The factory result is cast to Agent, so this operation only works when the
			// definitions produce an Agent runnable.
			Agent baseAgent = (Agent) factory.getRunnableObject();
			this.setContextObject(baseAgent);

			// The handler collects what baseAgent.preview reports. generatePreview then writes the
			// preview and returns its search path.
			PreviewResultHandler previewResult = new PreviewResultHandler(
					baseAgent);
			baseAgent.preview(previewResult);

			// Generate and persist a preview report

			String preview_search_path = previewResult
					.generatePreview(jobBiBusHeaders);
			ret_value = new SearchPathSingleObject();
			ret_value.set_value(preview_search_path);
			asynch_report_output = new AsynchDetailReportOutput();

			// Generate the output object
			Report preview_report = new Report();
			// The returned Report is a reference object: only its search path is set, pointing at
			// the persisted preview.
			StringProp preview_report_searchpath = new StringProp();
			preview_report_searchpath.setValue(preview_search_path);
			preview_report.setSearchPath(preview_report_searchpath);

			asynch_report_output.setOutputObjects(new BaseClass[] { preview_report });

			asynch_reply = new AsynchReply();
			asynch_reply.setStatus(AsynchReplyStatusEnum.conversationComplete);
			asynch_reply.setDetails(new AsynchDetail[] { asynch_report_output });

			this.debugWait("primary.wait.asv");

		}

		catch (AgentServiceException e) {
			asvThrowAxisFault(e);
		}

		finally {
			ThreadProperties.clear();
			perf.stop();
		}
		return asynch_reply;
	}

	public void release(AsynchRequest conversation) throws RemoteException {
		// The back/forward/wait operations are not supported, so there is
		// nothing to release.
	}

	/**
	 * Runs the agent or step object at the given path. Parameters come from the argument or, when
	 * that is null, from a gzipped attachment on the request.
	 */
	public AsynchReply run(SearchPathSingleObject objectPath,
			ParameterValue[] parameterValues, Option[] options)
			throws RemoteException {

		PerfLog perf = SDSLogger.getLogger(ASVCategory.PERF).start(getClass(),
				SDSLevel.ERROR, "ENTER");

		AsynchReply reply = null;

		try {

			BiBusHeader biBusHeader = this.extractBiBusHeader();
			JobBiBusHeaders jobBiBusHeaders = new JobBiBusHeaders(biBusHeader);

			// When a session user is present, a CAM logonAs action for that credential path is put
			// into the header before logon, so the job runs as that user. Otherwise the caller is
			// authenticated normally.
			String sessionUser = this.getSessionUser();
			if (sessionUser != null) {
				CAM cam = new CAM();
				cam.setCAMCredentialPath(sessionUser);
				cam.setAction("logonAs");
				biBusHeader.setCAM(cam);

				try {
					// Logon errors become AxisFaults directly through makeFault, so they skip the
					// logging done in asvThrowAxisFault.
					getAuthenticator().logon(jobBiBusHeaders);
					// Tracking is set from the header after logon so it reflects the logged-on
					// state.
					TrackingThreadProperties.setThreadTrackingProperties(jobBiBusHeaders
							.getBiBusHeader());
				} catch (EMFSecurityException e) {
					throw AxisFault.makeFault(e);
				} catch (SDKClientException e) {
					throw AxisFault.makeFault(e);
				}

			} else {
				try {
					authenticate(jobBiBusHeaders);
					TrackingThreadProperties.setThreadTrackingProperties(jobBiBusHeaders
							.getBiBusHeader());
				} catch (AxisFault e) {
					throw e;
				}
			}

			// objectPath must not be null; its value is read without a check.
			String objectPathStr = objectPath.get_value();

			// Create and Execute a new agent

			// Cache the minimum CM Objects required for successful execution
			AgentObjects agentObjects = new AgentObjects();
			agentObjects.cacheObjectsfromCM(objectPathStr, jobBiBusHeaders);

			// Retrieve Parameter values from attachments if present
			if (null == parameterValues) {
				Message currentMessage = MessageContext.getCurrentContext()
						.getRequestMessage();
				Attachment[] attachments = new Attachment[0];

				try {
					attachments = AttachmentFactory
							.getAttachments(currentMessage);
					if (null != attachments && attachments.length > 0) {
						InputStream is = attachments[0].getDataHandler()
								.getInputStream();
						parameterValues = (ParameterValue[]) ZipUtils
								.gunzip(is);
					}
				} catch (Exception e) {
					// The failure is logged here and then logged again by logException inside
					// asvThrowAxisFault.
					SDSLogger.getLogger(ASVCategory.RUNTIME).log(
							SDSLevel.ERROR, e);
					asvThrowAxisFault(e);
				}
			}

			BaseStepObject runnable = AsvRunnableAbstractFactory.getRunnable(
					agentObjects, jobBiBusHeaders, options, parameterValues);

			// Recursion is checked before the runnable is stored or run, so a recursive agent
			// never starts.
			if (runnable instanceof BaseAgent) {
				((BaseAgent) runnable).checkForRecursion();
			}

			setContextObject(runnable);
			// run is called synchronously. Only a BaseAgent supplies a reply; other step objects
			// leave reply null.
			runnable.run(null);
			if (runnable instanceof BaseAgent) {
				reply = ((BaseAgent) runnable).getReply();
			}

			setContextObject(runnable);

			this.debugWait("primary.wait.asv");

		}

		catch (AgentServiceException e) {
			asvThrowAxisFault(e);
		}

		finally {
			ThreadProperties.clear();
			perf.stop();
		}

		// When no reply was produced, for example by a non-agent step, a plain
		// conversationComplete reply is returned instead.
		return (reply == null) ? getDefaultAsynchReply(objectPath,
				parameterValues, options) : reply;
	}

	public AsynchReply runSpecification(
			AsynchSpecification objectPathSpecification,
			ParameterValue[] parameterValues, Option[] options)
			throws RemoteException {
		// Every call reports an unsupported-operation fault.
		throwUnsupportedOperation();
		return null;
	}

	/**
	 * Returns null without doing anything.
	 */
	public AsynchReply wait(AsynchRequest conversation,
			ParameterValue[] parameters, Option[] options)
			throws RemoteException {

		return null;

	}

	/**
	 * Helper to return a default response when no information is returned from
	 * the job manager. This is suitable for operations that do not return
	 * output data.
	 */
	public AsynchReply getDefaultAsynchReply(SearchPathSingleObject objectPath,
			ParameterValue[] parameterValues, Option[] options)
			throws RemoteException {
		AsynchReply reply = new AsynchReply();
		reply.setStatus(AsynchReplyStatusEnum.conversationComplete);
		return reply;
	}

	/**
	 * Deletes two sets of children under the matched agent state in one request: the report
	 * versions under reportView, and the entries under agentOutputHotList.
	 */
	private void deleteAgentStateOutputs(String agentStateSP,
			ContentManagerServiceClientPort cm) throws SDKClientException,
			EMFSecurityException {

		String reportVersionSP = agentStateSP
				+ "/reportView/reportVersion/*";

		String agentOutputHotListSP = agentStateSP + "/agentOutputHotList/*";

		String paths[] = { reportVersionSP, agentOutputHotListSP };

		BaseClass[] tobeDeleted = new BaseClass[paths.length];

		for (int i = 0; i < paths.length; i++) {
			String path = paths[i];

			// A Nil object with only a search path is enough to identify what the delete should
			// target.
			Nil nilObject = new Nil();
			StringProp searchPath = new StringProp();
			searchPath.setValue(path);
			nilObject.setSearchPath(searchPath);

			tobeDeleted[i] = nilObject;
		}

		// Sign the next request before deleting these objects
		cm.signNextRequest("ASV");

		// Force and recursive deletion remove the matched objects together with anything beneath
		// them.
		DeleteOptions options = new DeleteOptions();
		options.setForce(true);
		options.setRecursive(true);

		// Delete these objects;
		cm.delete(tobeDeleted, options);
	}

	/**
	 * Localizable exceptions are logged with their own message. Other exceptions are logged under
	 * the general error code, with their localized message as the argument. Every exception is
	 * also logged at debug level.
	 */
	private void logException(Exception e) {

		if (e instanceof LocalizableException) {
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR,
					(LocalizableException) e);
		} else {
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(
					SDSLevel.ERROR,
					AsvI18NCode.MSG_ASV_GENERAL_ERROR,
					new Object[] { e.getLocalizedMessage() });
		}
		SDSLogger.getLogger(ASVCategory.RUNTIME).debug(e);
	}

	/**
	 * Logs the exception first, then converts it. An APIException or LocalizableException is
	 * passed to the base class as is; any other exception is wrapped in an AgentServiceException
	 * with the general error code inside an APIException.
	 */
	public void asvThrowAxisFault(Exception e) throws AxisFault {

		logException(e);

		if ((Object) e instanceof APIException) {
			super.throwAxisFault((APIException) (Object) e);
		} else if (e instanceof LocalizableException) {
			super.throwAxisFault((LocalizableException) e);
		} else {
			AgentServiceException ase = new AgentServiceException(
					AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[] { e });
			super.throwAxisFault(new APIException(ase));
		}
	}

}
