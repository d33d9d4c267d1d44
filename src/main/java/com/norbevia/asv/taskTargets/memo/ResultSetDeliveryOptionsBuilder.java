/*
 * Turns the options of a memo (email) task into delivery options for one result-set partition,
 * filling recipients, subject and body from the partition's data. The constructor runs process,
 * which reads the subject, the Content Manager and SMTP recipient arrays and a deep copy of the
 * body into fields. The build methods then append DeliveryOption objects to one shared list, and
 * any empty partition is replaced by a localized "no data" partition first. getDeliveryOptions
 * joins Content Manager recipient arrays that share a name. Body parts that name sibling agent
 * tasks are tied to those tasks' targets, and the report-path parameter commands are collected for
 * getReportVariables. setPartition clears the per-partition output so the same builder can serve
 * the next partition.
 */
package com.norbevia.asv.taskTargets.memo;

import com.norbevia.asv.ASVCategory;
import com.norbevia.asv.AgentTask;
import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.asv.BaseStepObjectContainer;
import com.norbevia.asv.agent.BaseAgent;
import com.norbevia.asv.formatters.HTMLDecodeFormatter;
import com.norbevia.asv.formatters.HTMLEncodeFormatter;
import com.norbevia.asv.i18n.AgsI18NCode;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.asv.resultset.ResultSetKey;
import com.norbevia.asv.resultset.ResultSetLineBuilder;
import com.norbevia.asv.resultset.ResultSetMessageBuilder;
import com.norbevia.asv.resultset.ResultSetNoEvents;
import com.norbevia.asv.resultset.ResultSetPartition;
import com.norbevia.asv.resultset.ResultSetTypeEnum;
import com.norbevia.asv.xhtml.XHTML;
import com.norbevia.asv.xhtml.XHTMLNode;
import com.norbevia.asv.xhtml.XHTMLSAXHandler;
import com.norbevia.asv.xhtml.XHTML_HTMLVisitor;
import com.norbevia.developer.schemas.bibus._3.AddressSMTP;
import com.norbevia.developer.schemas.bibus._3.AnyURIProp;
import com.norbevia.developer.schemas.bibus._3.BaseAgentDefinition;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BasePowerPlay8Report;
import com.norbevia.developer.schemas.bibus._3.BooleanProp;
import com.norbevia.developer.schemas.bibus._3.DeliveryOption;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionAddressSMTPArray;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionEnum;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionMemoPart;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionSearchPathMultipleObjectArray;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionSearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionString;
import com.norbevia.developer.schemas.bibus._3.Guid;
import com.norbevia.developer.schemas.bibus._3.MemoPart;
import com.norbevia.developer.schemas.bibus._3.MemoPartAgentObject;
import com.norbevia.developer.schemas.bibus._3.MemoPartAgentObjectLinks;
import com.norbevia.developer.schemas.bibus._3.MemoPartComposite;
import com.norbevia.developer.schemas.bibus._3.MemoPartMIMEAttachment;
import com.norbevia.developer.schemas.bibus._3.MemoPartObject;
import com.norbevia.developer.schemas.bibus._3.MemoPartObjectLinks;
import com.norbevia.developer.schemas.bibus._3.MemoPartString;
import com.norbevia.developer.schemas.bibus._3.ObjectLink;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.SearchPathMultipleObject;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.developer.schemas.bibus._3.SmtpContentDispositionEnum;
import com.norbevia.developer.schemas.bibus._3.URL;
import com.norbevia.dls.DeliveryOptionsBuilder;
import com.norbevia.dls.DeliveryOptionsBuilderException;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.i18n.I18NUtil;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tse.run.commands.CmdSpec;
import com.norbevia.jsmcommon.tse.run.commands.SaveReportPathCmdSpec;
import com.norbevia.jsmcommon.tse.run.commands.SetParameterCmdSpec;
import com.norbevia.jsmcommon.util.CafUtilities;
import com.norbevia.jsmcommon.util.DataSizeChecker;
import com.norbevia.jsmcommon.util.LocaleUtil;
import com.norbevia.jsmcommon.util.ObjectCopyUtil;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

import org.apache.commons.io.IOUtils;

/**
 * Holds the parsed task options across calls, so one instance can build options for several
 * partitions in turn; each partition needs setPartition before the build methods run.
 */
public class ResultSetDeliveryOptionsBuilder extends DeliveryOptionsBuilder
{
	/**
	 * Search-path value that marks a memo part as the agent's event output rather than a task
	 * target; usesEventOutput and buildMemoPartObject compare parts against it.
	 */
	public static String EVENT_OUTPUT_ID = "eventOutput";

	/**
	 * DOTALL lets the leading ".*" span line breaks, and the bracket classes make the tag name
	 * case-insensitive, so "<Body" on any line of the HTML matches.
	 */
	private static java.util.regex.Pattern htmlBodyTagstart = java.util.regex.Pattern.compile(".*<[bB][oO][dD][yY].*", java.util.regex.Pattern.DOTALL);
	private static java.util.regex.Pattern htmlBodyTagstop = java.util.regex.Pattern.compile(".*</[bB][oO][dD][yY].*", java.util.regex.Pattern.DOTALL);

	/**
	 * Output list the build methods append to; getDeliveryOptions reads it and setPartition clears
	 * it.
	 */
	private List m_deliveryOptions;
	/**
	 * Cleared by setPartition and returned by getAttachments; no method shown here adds to it.
	 */
	private List m_attachments = new ArrayList();
	private ResultSetPartition m_partition;
	
	/**
	 * Maps each report variable name to one SetParameterCmdSpec, so a report attached several
	 * times yields a single command.
	 */
	private HashMap reportVariables = new HashMap();
	private BaseStepObject m_parent = null;
	JobBiBusHeaders m_headers = null;
	/**
	 * Raw subject option as read by process; buildSubject builds its text from the partition
	 * descriptor instead.
	 */
	private String m_subject = "";
	/**
	 * Every recipient value from the options, appended without separators, for getRecipients.
	 */
	private StringBuffer m_recipients = new StringBuffer();
	private SearchPathMultipleObject[] m_to_cm_paths = null;
	private SearchPathMultipleObject[] m_cc_cm_paths = null;
	private SearchPathMultipleObject[] m_bcc_cm_paths = null;
	private AddressSMTP[] m_to_address_smtps = null;
	private AddressSMTP[] m_cc_address_smtps = null;
	private AddressSMTP[] m_bcc_address_smtps = null;
	/**
	 * Step id registered as a dependent of each attached task target.
	 */
	private Guid m_memoStoreId;
	
	/**
	 * Body template; stays an empty string part unless process finds a memoPart option, and that
	 * option is deep-copied so rendering never alters the caller's option.
	 */
	private DeliveryOptionMemoPart m_bodyMemoPart;
	/**
	 * False in preview mode, where event output and report search paths are left as placeholders
	 * instead of being resolved.
	 */
	private boolean m_notPreview;
	
	/**
	 * Prefix that marks an address as a Content Manager identity rather than an SMTP address.
	 */
	private static final String CAM_IDENTIFIER = "CAMID(";
	
	/**
	 * The fields are set before process runs, so a memoPart option in the options replaces the
	 * empty default body built here.
	 */
	public ResultSetDeliveryOptionsBuilder(Option[] options, ResultSetPartition partition, JobBiBusHeaders headers, BaseStepObject parent, Guid memoStoreId, boolean notPreview) {
		m_memoStoreId = memoStoreId;
		m_notPreview = notPreview;
		m_deliveryOptions = new ArrayList();
		// Default body: buildBody then renders an empty string when the options carry no memoPart.
		MemoPartString mps = new MemoPartString();
		mps.setName(DeliveryOptionEnum.memoPart.toString());
		mps.setText("");
		m_bodyMemoPart = new DeliveryOptionMemoPart();
		m_bodyMemoPart.setName(DeliveryOptionEnum.memoPart);
		m_bodyMemoPart.setValue(mps);
		m_parent = parent;
		m_partition = partition;
		m_headers = headers;
		process(options);
	}

	/**
	 * Build the Content Manager recipient options (to, cc, bcc) from the
	 * current partition, followed by the subscription recipients.
	 * 
	 * @throws DeliveryOptionsBuilderException if no partition is set
	 */
	protected void buildCMRecipients() throws DeliveryOptionsBuilderException {
		// Checked before anything is built, so a builder used without a partition fails with a
		// logged error instead of a null dereference further on.
		if (m_partition == null) { // If no current partition passed error
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.MSG_CREATE_ERROR);
            throw new DeliveryOptionsBuilderException(I18NCode.MSG_CREATE_ERROR);
		}
		SDSLogger.getLogger(ASVCategory.TRACE).debug("Building Content Manager recipients");

		// Each list is built only when its array was given and non-empty; every address is first
		// resolved against the partition by getActualEmail.
		if (m_to_cm_paths != null && m_to_cm_paths.length > 0) buildCMRecipientList(m_to_cm_paths, DeliveryOptionEnum.to);
		if (m_cc_cm_paths != null && m_cc_cm_paths.length > 0) buildCMRecipientList(m_cc_cm_paths, DeliveryOptionEnum.cc);
		if (m_bcc_cm_paths != null && m_bcc_cm_paths.length > 0) buildCMRecipientList(m_bcc_cm_paths, DeliveryOptionEnum.bcc);

		// The notification list option, when present, is added after the to, cc and bcc options.
		buildSubscriptionRecipients();
		
		SDSLogger.getLogger(ASVCategory.TRACE).debug("Finished building Content Manager recipients");
	}
	
	/**
	 * Adds nothing when getNotificationListOption returns null.
	 */
	protected void buildSubscriptionRecipients(){
		DeliveryOptionSearchPathSingleObject notificationListOption = getNotificationListOption();
		if (notificationListOption  != null){
			SDSLogger.getLogger(ASVCategory.TRACE).debug("Building subscription recipients");
			m_deliveryOptions.add(notificationListOption);
			SDSLogger.getLogger(ASVCategory.TRACE).debug("Finished building subscription recipients");
		}
	}
	
	// Builds a notification list option when the agent definition allows notification and has a non-empty list
	private DeliveryOptionSearchPathSingleObject getNotificationListOption(){
		DeliveryOptionSearchPathSingleObject notificationListOption = null;
		// The grandparent container's base class is read; only an agent definition can yield an
		// option.
		BaseClass bc = getParentTasksContainer(m_parent).getBaseClass();
		if ( bc instanceof BaseAgentDefinition) {
			BaseAgentDefinition agentDefinition = (BaseAgentDefinition) bc;			
			BooleanProp doNotification = agentDefinition.getAllowNotification();
			// Both flags must be present: allowNotification true and notificationListIsEmpty
			// false; a missing flag means no option.
			if ( doNotification != null && doNotification.isValue() && agentDefinition.getNotificationListIsEmpty() != null &&
								!agentDefinition.getNotificationListIsEmpty().isValue() ) {
				notificationListOption = new DeliveryOptionSearchPathSingleObject();
				notificationListOption.setName(DeliveryOptionEnum.notificationList);
				SearchPathSingleObject spso = new SearchPathSingleObject();
				// The option points at the agent definition's own search path.
				spso.set_value(agentDefinition.getSearchPath().getValue());
				notificationListOption.setValue(spso);				
			}
		}
		return notificationListOption;
	
	}
	
	/**
	 * Build the external recipient options (toAddress, ccAddress, bccAddress)
	 * from the current partition.
	 * 
	 * @throws DeliveryOptionsBuilderException if no partition is set
	 */
	protected void buildExternalRecipients() throws DeliveryOptionsBuilderException {
		if (m_partition == null) { // If no current partition passed error
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.MSG_CREATE_ERROR);
            throw new DeliveryOptionsBuilderException(I18NCode.MSG_CREATE_ERROR);
		}			
		SDSLogger.getLogger(ASVCategory.TRACE).debug("Building external recipients");

		// Same pattern as the Content Manager lists; buildExternalRecipientList may also split
		// CAMID entries off into to, cc or bcc options.
		if (m_to_address_smtps != null && m_to_address_smtps.length > 0) buildExternalRecipientList(m_to_address_smtps, DeliveryOptionEnum.toAddress);
		if (m_cc_address_smtps != null && m_cc_address_smtps.length > 0) buildExternalRecipientList(m_cc_address_smtps, DeliveryOptionEnum.ccAddress);
		if (m_bcc_address_smtps != null && m_bcc_address_smtps.length > 0) buildExternalRecipientList(m_bcc_address_smtps, DeliveryOptionEnum.bccAddress);

		SDSLogger.getLogger(ASVCategory.TRACE).debug("Finished building external recipients");
	}
	
	/**
	 * Set and create the Content Manager subject according to the partition
	 * rows. 
	 * @throws DeliveryOptionsBuilderException 
	 */
	protected void buildSubject() throws DeliveryOptionsBuilderException {
		if (m_partition == null) { // If no current partition passed error
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.MSG_CREATE_ERROR);
            throw new DeliveryOptionsBuilderException(I18NCode.MSG_CREATE_ERROR);
		}
		SDSLogger.getLogger(ASVCategory.TRACE).debug("Building subject");

		// The partition descriptor is the subject template, so a constant descriptor is used as it
		// stands.
		String generated_subject = m_partition.descriptor();

		// an empty partition is replaced by a "no data" partition
		ResultSetPartition partition = m_partition;
		// The no-data partition carries the localized no-data message, so a data-driven subject
		// shows that message instead of failing on an empty iterator.
		if(partition.isEmpty()) {
			Locale locale = LocaleUtil.getLocale(m_headers.getUserPreferenceContentLocale());
			String defaultValue = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_NO_DATA, null, LocaleUtil.createContentLocale(locale.toString()));
			partition = ResultSetNoEvents.getResultSetPartition(m_partition, locale, defaultValue);
		}		
		ResultSetLineBuilder lineBuilder = new ResultSetLineBuilder(partition, ResultSetTypeEnum.HTML, generated_subject);			
		// Only a template with data references needs a row; the subject is built from the first
		// key only, so later rows never affect it.
		if (!lineBuilder.isConstant()) {
			Iterator it = partition.getData();
			generated_subject = lineBuilder.buildLine((ResultSetKey)it.next());			
		}
		
		DeliveryOptionString subject = new DeliveryOptionString();
		subject.setName(DeliveryOptionEnum.subject);
		subject.setValue(generated_subject);
		m_deliveryOptions.add(subject);
		SDSLogger.getLogger(ASVCategory.TRACE).debug("Finished building subject");		
	}

	/**
	 * Set and create the content manager body by using the static content
	 * provided and interleaving data from the partition. 
	 * @throws DeliveryOptionsBuilderException 
	 */
	protected void buildBody() throws DeliveryOptionsBuilderException {
		if (m_partition == null) {
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.MSG_CREATE_ERROR);
            throw new DeliveryOptionsBuilderException(I18NCode.MSG_CREATE_ERROR);
		}
		SDSLogger.getLogger(ASVCategory.TRACE).debug("Building body");
		
		// Renders the template; a null result happens only when a non-composite body is of a part
		// type that extractParts does not handle.
		MemoPart result = buildBodyParts(m_bodyMemoPart.getValue());		
		// A null body is treated as a build failure and raised as an exception rather than sending
		// a memo without a body.
		if (result != null) {
			DeliveryOptionMemoPart body = new DeliveryOptionMemoPart();			
			body.setName(DeliveryOptionEnum.memoPart);
			body.setValue(result);			
			m_deliveryOptions.add(body);
			SDSLogger.getLogger(ASVCategory.TRACE).debug("Finished building body");
		} else {
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.MSG_CREATE_ERROR);
	        throw new DeliveryOptionsBuilderException(I18NCode.MSG_CREATE_ERROR);
		}
	}

	/**
	 * Get the attachments generated by the builder.
	 * 
	 * @return  An array containing the attachments generated
	 */
	public Object[] getAttachments() {
		// Returns a snapshot array, so later setPartition calls do not change what an earlier
		// caller got.
		return m_attachments.toArray();
	}
	
	/**
	 * Get the delivery options generated by the builder.
	 * 
	 * @return  The delivery options
	 */
	public DeliveryOption[] getDeliveryOptions() {
		// Non-recipient options keep their order; recipient arrays with the same name (for example
		// a "to" from buildCMRecipients and a "to" split off from toAddress) are joined into one
		// entry per name.
		HashMap delivOptionsMap = new HashMap();
		List delivOptionsList = new ArrayList();
		Iterator optionIter = m_deliveryOptions.iterator();
		while (optionIter.hasNext()) {
			DeliveryOption option = (DeliveryOption) optionIter.next();
			if (!(option instanceof DeliveryOptionSearchPathMultipleObjectArray)) {
				delivOptionsList.add(option);
			} else {
				if (delivOptionsMap.containsKey(option.getName())) {
					delivOptionsMap.put(option.getName(), mergeCmOptions((DeliveryOptionSearchPathMultipleObjectArray)option, 
																		 (DeliveryOptionSearchPathMultipleObjectArray)delivOptionsMap.get(option.getName())));
				} else {
					delivOptionsMap.put(option.getName(), option);
				}
			}
		}
		// The merged recipient options follow all other options, in HashMap order, which is not
		// fixed among them.
		delivOptionsList.addAll(delivOptionsMap.values());
		return (DeliveryOption[]) delivOptionsList.toArray(new DeliveryOption[delivOptionsList.size()]);
	}
	
	/**
	 * Appends two's paths after one's and returns one, which is changed in place; with lengths 2
	 * and 3 the result holds 5 paths, one's first.
	 */
	private DeliveryOptionSearchPathMultipleObjectArray mergeCmOptions(DeliveryOptionSearchPathMultipleObjectArray one,
																	   DeliveryOptionSearchPathMultipleObjectArray two) {
		DeliveryOptionSearchPathMultipleObjectArray merged = one;
		// The merge is skipped when either side is null or the names differ, and one is then
		// returned unchanged.
		if (one != null && two != null && one.getName().equals(two.getName())) {
			SearchPathMultipleObject[] sps1 = one.getValue();
			SearchPathMultipleObject[] sps2 = two.getValue();
			SearchPathMultipleObject[] spsMerged = new SearchPathMultipleObject[sps1.length + sps2.length];
			System.arraycopy(sps1, 0, spsMerged, 0, sps1.length);
			System.arraycopy(sps2, 0, spsMerged, sps1.length, sps2.length);
			one.setValue(spsMerged);
		}
		return merged;
		
	}

	/**
	 * Set the result set data partition. The delivery options and
	 * attachments built so far are cleared.
	 */
	public void setPartition(ResultSetPartition partition) {
		// Clearing first keeps options from the previous partition out of this partition's memo.
		m_deliveryOptions.clear();
		m_attachments.clear();
		m_partition = partition;
	}

	/**
	 * A subject option with a null value still yields an empty string.
	 */
	public String getSubject() {
		return m_subject == null ? "" : m_subject;
	}
	
	/**
	 * Values are joined with no separator, so "a@x" and "b@y" read back as "a@xb@y".
	 */
	public String getRecipients() {
		return m_recipients.toString();
	}
	
	/**
	 * Parse the task options and determine if event output is used in the task
	 * @param options Task options for a task
	 * @return whether the task body attaches the event output
	 */
	public static boolean usesEventOutput(Option[] options) {
		// A null options array is logged and answered with false.
		boolean uses = false;
		if (options == null) { // No task options given
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.MSG_TASK_OPTIONS_NULL);
		}
		// The loop stops at the first memoPart that reports event output.
		for (int i=0; options != null && !uses && i<options.length; i++) {
			if (options[i] instanceof DeliveryOption) {
				DeliveryOption deliveryOption = (DeliveryOption)options[i];
				// Get the message body
				if (deliveryOption.getName().equals(DeliveryOptionEnum.memoPart)) {
					DeliveryOptionMemoPart dom = (DeliveryOptionMemoPart)options[i];
					// Only composite bodies are searched; a memoPart that is a single part yields
					// false, even if that part is an event-output agent object.
					if (dom.getValue() instanceof MemoPartComposite) {						
						uses = hasEventOutputAttachment((MemoPartComposite)dom.getValue());
					}
				}				
			}
		}
		return uses;
	}

	/**
	 * Depth-first search of the composite tree; it returns true once any nested agent object's
	 * search path equals EVENT_OUTPUT_ID.
	 */
	private static boolean hasEventOutputAttachment(MemoPartComposite composite) {
		boolean has = false;
		MemoPart parts[] = composite.getParts();
		for (int i=0; i<parts.length; i++) {
			// Recurse MemoParts
			if (parts[i] instanceof MemoPartComposite) {
				has = hasEventOutputAttachment((MemoPartComposite)parts[i]);
				if (has) {
					break;
				}
			} else if (parts[i] instanceof MemoPartAgentObject) {
				MemoPartAgentObject mpao = (MemoPartAgentObject)parts[i];
				if (EVENT_OUTPUT_ID.equals(mpao.getSearchPath().get_value())) {
					has = true;
					break;
				}
			}
		}
		return has;
	}

	/**
	 * Read the subject, recipients and message body from the task options.
	 * @param option
	 */
	@SuppressWarnings("deprecation")
	private void process(Option[] option) {
		// Null options are only logged; the fields then keep their defaults and the builder still
		// works with an empty body.
		if (option == null) { // No task options given
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, I18NCode.MSG_TASK_OPTIONS_NULL);
		}
		// A later option of the same name replaces the field set by an earlier one, but its values
		// are still added to m_recipients.
		for (int i=0; null != option && i<option.length; i++) {
			if (option[i] instanceof DeliveryOption) {
				DeliveryOption deliveryOption = (DeliveryOption)option[i];
				// Get the subject
				if (deliveryOption.getName().equals(DeliveryOptionEnum.subject)) {
					DeliveryOptionString subject = (DeliveryOptionString)option[i];
					// Stored for getSubject only.
					m_subject = subject.getValue();
				}
				else if (deliveryOption.getName().equals(DeliveryOptionEnum.toAddress)) {
					DeliveryOptionAddressSMTPArray external_recipients = (DeliveryOptionAddressSMTPArray)option[i];
					m_to_address_smtps = external_recipients.getValue();
                    // Records the raw values for getRecipients; the array itself is resolved
                    // against partition data later, in the build methods.
                    buildRecipients(m_to_address_smtps);
				}
				else if (deliveryOption.getName().equals(DeliveryOptionEnum.to)) {
					DeliveryOptionSearchPathMultipleObjectArray cm_recipients = (DeliveryOptionSearchPathMultipleObjectArray)option[i];
					m_to_cm_paths = cm_recipients.getValue();
					buildRecipients(m_to_cm_paths);
				}
				else if (deliveryOption.getName().equals(DeliveryOptionEnum.ccAddress)) {
					DeliveryOptionAddressSMTPArray external_recipients = (DeliveryOptionAddressSMTPArray)option[i];
					m_cc_address_smtps = external_recipients.getValue();
                    buildRecipients(m_cc_address_smtps);
				}
				else if (deliveryOption.getName().equals(DeliveryOptionEnum.cc)) {
					DeliveryOptionSearchPathMultipleObjectArray cm_recipients = (DeliveryOptionSearchPathMultipleObjectArray)option[i];
					m_cc_cm_paths = cm_recipients.getValue();
                    buildRecipients(m_cc_cm_paths);
				}
				else if (deliveryOption.getName().equals(DeliveryOptionEnum.bccAddress)) {
					DeliveryOptionAddressSMTPArray external_recipients = (DeliveryOptionAddressSMTPArray)option[i];
					m_bcc_address_smtps = external_recipients.getValue();
                    buildRecipients(m_bcc_address_smtps);
				}
				else if (deliveryOption.getName().equals(DeliveryOptionEnum.bcc)) {
					DeliveryOptionSearchPathMultipleObjectArray cm_recipients = (DeliveryOptionSearchPathMultipleObjectArray)option[i];
					m_bcc_cm_paths = cm_recipients.getValue();
                    buildRecipients(m_bcc_cm_paths);
				}
				// Get the message body
				else if (deliveryOption.getName().equals(DeliveryOptionEnum.memoPart)) {
					DeliveryOptionMemoPart dom = (DeliveryOptionMemoPart)option[i];
					// copy the original option so that building the body doesn't modify it
					try {
						// On a copy failure the exception is only logged at debug level and the
						// previous body (the empty default) stays in place.
						m_bodyMemoPart = (DeliveryOptionMemoPart)ObjectCopyUtil.deepCopy(dom);
					} catch (Exception ex) {
						SDSLogger.getLogger(ASVCategory.RUNTIME).debug(ex);
					}
				}
			}
		}
	}

	/**
	 * A composite is rebuilt part by part with its disposition and content type kept, and parts
	 * that render to null are dropped; any other part goes straight to extractParts.
	 */
	private MemoPart buildBodyParts(MemoPart mpc) throws DeliveryOptionsBuilderException {
		MemoPart generatedResult = null;
		if (mpc instanceof MemoPartComposite) {
			MemoPartComposite composite = (MemoPartComposite) mpc ;
			MemoPart mps[] = composite.getParts();
			List resultList = new ArrayList( mps.length );
			for ( int j = 0; j < mps.length; j++ ) {
				MemoPart result = extractParts( mps[ j ] );
				// Skipping nulls keeps the rebuilt parts array free of holes.
				if (result != null) {					
					resultList.add(result);
				}
			}
			// A new composite is created so the template copy in m_bodyMemoPart stays reusable for
			// the next partition.
			MemoPartComposite processedComposite = new MemoPartComposite();
			processedComposite.setContentDisposition(composite.getContentDisposition());
			processedComposite.setContentType(composite.getContentType());
			processedComposite.setParts((MemoPart[])resultList.toArray( new MemoPart[0] ));
			generatedResult = processedComposite;
		} else {
			generatedResult = extractParts(mpc);
		}
		return generatedResult;
	}
	
	/**
	 * Renders one template part for the current partition; part types it does not recognise pass
	 * through unchanged.
	 */
	private MemoPart extractParts(MemoPart mps) throws DeliveryOptionsBuilderException
	{		
		// By default return the part	
		MemoPart returnPart = mps;	
		
		// an empty partition is replaced by a "no data" partition
		ResultSetPartition partition = m_partition;
		// The no-data partition is built for every part so that templates render the localized
		// no-data text when there are no rows.
		if(partition.isEmpty()) {
			Locale locale = LocaleUtil.getLocale(m_headers.getUserPreferenceContentLocale());
			String defaultValue = I18NUtil.getMessage(AgsI18NCode.MSG_AGS_NO_DATA, null, LocaleUtil.createContentLocale(locale.toString()));
			partition = ResultSetNoEvents.getResultSetPartition(m_partition, locale, defaultValue);
		}
	
		if( mps instanceof MemoPartMIMEAttachment ) {
			MemoPartMIMEAttachment mpma = (MemoPartMIMEAttachment)mps;
			
			// Only inline HTML attachments are rendered; other MIME attachments pass through as
			// given.
			if (mpma.getDataType().equals("text/html") && mpma.getContentDisposition().equals(SmtpContentDispositionEnum.inline)) {
				try {
					String htmlBody = "";
					if (mpma.getData() != null) {
						int dataSize = mpma.getData().length;
						// For an oversized part the data is emptied and the original byte count is
						// kept in dataSize, so the memo still records how large it was.
						if (DataSizeChecker.isAttachmentSizeOKASV(dataSize)) {
							htmlBody = new String(mpma.getData(), "UTF-8");	
						} else {
							mpma.setData(new byte[0]);
							mpma.setDataSize(BigInteger.valueOf(dataSize));
						}
					}
					// Only a body that has both tags is rewritten; an oversized part reaches this
					// point as "" and is kept as it is.
					if( htmlBodyTagstart.matcher(htmlBody).matches() == false || htmlBodyTagstop.matcher(htmlBody).matches() == false) {
						// no body tags: keep the inline part as it is
					} else {
						XHTMLSAXHandler handler = new XHTMLSAXHandler();
						XHTML XHTML_processor = new XHTML(new StringReader(htmlBody), handler);			
						
						// The body is parsed into a node tree so that the visitor can replace the
						// data references in it with values from the partition.
						XHTML_processor.parse();
						
						XHTMLNode messageRootNode = handler.getRoot();
						// The visitor fills the tree from the effective partition, which may be
						// the no-data one.
						messageRootNode.visit(new XHTML_HTMLVisitor(partition,ResultSetTypeEnum.HTML));			
						String generated_body = messageRootNode.getText(new HTMLEncodeFormatter(), new HTMLDecodeFormatter()).getText();

						MemoPartMIMEAttachment mimeAttachment = new com.norbevia.developer.schemas.bibus._3.MemoPartMIMEAttachment();
						mimeAttachment.setContentDisposition(mpma.getContentDisposition());
						mimeAttachment.setDataType(mpma.getDataType());
						// A new attachment is returned carrying only disposition, type and the
						// rendered UTF-8 bytes; the template part is left as it was.
						mimeAttachment.setData(generated_body.getBytes ("UTF-8"));
						returnPart = mimeAttachment;
					}
				} catch ( UnsupportedEncodingException e ) {
					SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.INFO, e);
				}				
			}				
		} else if (mps instanceof MemoPartString) {  
			String messageBody = ((MemoPartString)mps).getText();
			// Plain-text templates are rendered by the message builder in HTML result mode.
			ResultSetMessageBuilder message_builder = new ResultSetMessageBuilder(partition, ResultSetTypeEnum.HTML, messageBody);		
			String generated_body = message_builder.getMessage();
			
			returnPart = new MemoPartString();
			try {
				// The size check counts UTF-8 bytes of the rendered text; a 6000000-byte result
				// that fails the check becomes "?oversizemarker?6000000".
				int size = generated_body.getBytes ("UTF-8").length; 
				if (!DataSizeChecker.isAttachmentSizeOKASV(size)) {
					generated_body = "?oversizemarker?" + size;
				}
			} catch ( UnsupportedEncodingException e ) {
				SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.INFO, e);
			}
			
			((MemoPartString)returnPart).setText(generated_body);
			// The template's disposition is copied onto the new part; its other properties are
			// not.
			returnPart.setContentDisposition(mps.getContentDisposition());
			
		} else if (mps instanceof MemoPartObject) {
			// Static Content Manager objects need no rendering.
			returnPart = mps;
		} else if (mps instanceof MemoPartComposite){
			// Nested composites recurse through buildBodyParts, so the whole tree is rendered.
			returnPart = buildBodyParts(mps);
		} else if (mps instanceof MemoPartAgentObject) {
			// Agent objects become the event-output attachment or a report reference tied to a
			// task target.
			returnPart = buildMemoPartObject((MemoPartAgentObject)mps);
		} else if (mps instanceof MemoPartObjectLinks) {	
			returnPart = mps;
			// Link parts pass through after their URLs are checked; a bad URL aborts building with
			// an exception.
			validateLinks(((MemoPartObjectLinks)mps).getLinks());
		} else if (mps instanceof MemoPartAgentObjectLinks) {	
			returnPart = mps;
			validateLinks(((MemoPartAgentObjectLinks)mps).getLinks());
		}
		return returnPart;
	}
	
	/**
	 * For each link with a search path, the Content Manager is queried for the object's uri; only
	 * URL objects are checked, and a uri that fails CafUtilities.isValidURL raises a builder
	 * exception naming it.
	 */
	private void validateLinks(ObjectLink[] links) throws DeliveryOptionsBuilderException {
		for( int i = 0; i < links.length; i++){	
			// Null links and links without a search path are skipped.
			if (links[i] != null && links[i].getSearchPath() != null) {
				SearchPathSingleObject linkPath = links[i].getSearchPath();
				PropEnum[] queryProps = {PropEnum.searchPath,PropEnum.uri}; 
				ContentManagerServiceClientPort cmPort = null;
				
				try{
					cmPort = Client
					.instance()
					.getContentManagerServiceClient(m_headers);
					QueryRequest theRequest = new QueryRequest();

					theRequest.setSearch(linkPath.get_value());
					theRequest.setProperties(queryProps);

					
					// A security or SDK client error during the query is caught without action, so
					// that link is left unchecked and the loop moves on.
					BaseClass reply = cmPort.query(theRequest);
					
					// Replies of any other class, or a URL with no uri property, pass the check.
					if (reply instanceof URL) {
						URL url = (URL)reply;
						AnyURIProp uriProp = url.getUri();
						if (null != uriProp) {
							String uri = uriProp.getValue();
							if (!CafUtilities.isValidURL(uri)) {
								throw new DeliveryOptionsBuilderException(AsvI18NCode.MSG_ASV_URL_LINK_NOT_VALID, new Object[] { uri }, null, SeverityEnum.error);
							} 
						}
					}
				}		
				catch (EMFSecurityException e) {
				}
				catch (SDKClientException e)
				{
				}
				finally
				{
					// A new port is opened per link and closed here on every path, including when
					// the invalid-URL exception is thrown.
					if (cmPort != null) cmPort.close();
				}
			}
		}
	}
	
	/**
	 * Event-output parts become a MIME attachment of the agent's output when not previewing; other
	 * parts are matched to a sibling task's target and given a format, locale and file name, and,
	 * when not previewing, a variable search path.
	 */
	private MemoPart buildMemoPartObject(MemoPartAgentObject mpao) {

		MemoPart returnPart = null;
		SearchPathSingleObject searchPath = mpao.getSearchPath();
		BaseStepObjectContainer container = this.getParentTasksContainer(m_parent);
		BaseAgent baseAgent = null;
		if (container instanceof BaseAgent)
		{
			baseAgent = (BaseAgent) container;
		}
		
		// The event-output branch needs both an agent container and existing event output;
		// otherwise the part is handled as a task reference.
		if( EVENT_OUTPUT_ID.equals(searchPath.get_value()) && baseAgent != null && baseAgent.getEventOutput() != null) {
			try {
				// In preview the agent object itself is returned and no output is read.
				if ((baseAgent != null) && (m_notPreview)) {
					MemoPartMIMEAttachment mpma = new MemoPartMIMEAttachment();
					String filename = baseAgent.getEventOutput().getName();
					mpma.setName(filename);
						
					if (baseAgent.getEventOutput() != null && baseAgent.getEventOutput() != null) {
						// The whole event output stream is read into memory before its size is
						// checked.
						byte[] agentEventOutputData = IOUtils .toByteArray(baseAgent.getEventOutput().getInputStream());
						if (agentEventOutputData != null) {
							int dataSizeInt = agentEventOutputData.length;						
							// An oversized output is sent with empty data but its real size, the
							// same handling as oversized inline HTML.
							if (!DataSizeChecker.isAttachmentSizeOKASV(dataSizeInt)) {
								mpma.setData(new byte[0]);
								mpma.setDataSize(BigInteger.valueOf(dataSizeInt));
							} else {
								mpma.setData(agentEventOutputData);
								mpma.setDataSize(BigInteger.valueOf(dataSizeInt));
							}
						} 
					}				
					// Event output always goes out as an attachment with the output's own content
					// type.
					mpma.setContentDisposition(SmtpContentDispositionEnum.attachment);
					mpma.setDataType(baseAgent.getEventOutput().getContentType());
					returnPart = mpma;
				} else {
					returnPart = mpao;
				}
			} catch (IOException e) {
				SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, e);
			}			
		} else {
			// A part that matches no task is returned unchanged, with no defaults filled in.
			BaseAgentTaskTarget attachedTarget = getAttachedTarget(searchPath);
			
			if (null != attachedTarget) {
				String reportSPVarName = null;
				if (m_notPreview) {
					reportSPVarName = replaceSearchPathForTSE(mpao, attachedTarget);
				}
				//memo check format, name and locale if they are null the put in a default value.
				String format = mpao.getFormat();

				// Missing format: PowerPlay 8 reports get "PDF", others the user's "format"
				// preference; if reading the preference fails, format stays null or empty.
				if (format == null || format.length()==0) {
					BaseClass targetBaseClass = attachedTarget.getBaseClass();
					if (targetBaseClass instanceof BasePowerPlay8Report) {
						format = "PDF";
						mpao.setFormat(format);
					} else {
						try {
							format = LocaleUtil.getUserPreference ("format",m_headers.getBiBusHeader());
							mpao.setFormat(format);
						} catch (Exception ex) {
						}
					}
				} 
				// HTML is sent as MHT; in preview the part keeps "HTML" but the generated name
				// still ends in ".MHT".
				if (format!=null && format.equalsIgnoreCase("HTML")) {
					//change the format name to be MHT in the Agent Object.
					format="MHT";
					if (m_notPreview)
						mpao.setFormat(format);
				}
				// Missing locale is taken from the user's content locale preference and written
				// back onto the part.
				String locale = mpao.getLocale();
				if (locale==null || locale.length()==0) {
					try {
						locale = m_headers.getUserPreferenceContentLocale();
						mpao.setLocale(locale);
					} catch (Exception ex) {
					}
				}
				// Example: target name "Sales", locale "en" and format "HTML" give the name
				// "Sales_en.MHT".
				if (mpao.getName() == null || mpao.getName().equals("")) {
					String reportName = attachedTarget.getTargetName(mpao.getLocale());
				    reportName = reportName + "_" + locale;
				    reportName = reportName + "." + format;					
					mpao.setName(reportName);	
				} 
				// One parameter command per variable name, sent to the agent's parent task; in
				// preview reportSPVarName is null, so none is added.
				if (reportSPVarName != null && !reportVariables.containsKey(reportSPVarName)) {
					SetParameterCmdSpec setSPParameterCmd= new SetParameterCmdSpec(baseAgent.getParentTaskID(),reportSPVarName,reportSPVarName, null);
					reportVariables.put(reportSPVarName, setSPParameterCmd);
				}
				// Registering the memo store step as dependent on the target is done for every
				// matched part, preview included.
				attachedTarget.addDependentStepId(m_memoStoreId); 
			}
			 returnPart = mpao;
		}
		return (returnPart);
	}
	
	
	/**
	 * Reuses the target's existing save-report-path variable if it has one, else has the target
	 * create one, so several memo parts attaching the same target share a variable.
	 */
	private String replaceSearchPathForTSE(MemoPartAgentObject mpao, BaseAgentTaskTarget attachedTarget) {
		String reportSPVarName = null;
			if (!attachedTarget.SaveReportPathCmdExistsForTaskID())
			{
				reportSPVarName = attachedTarget.saveOutputToVariable();
			
			} else
			{
				SaveReportPathCmdSpec savedSpec = attachedTarget.getSaveReportPathCmdForTaskID();
				reportSPVarName = savedSpec.reportVar;
				
			}
		SearchPathSingleObject spso = new SearchPathSingleObject();
		// The search path becomes a placeholder wrapped in question marks; variable "rpt1" gives
		// "?rpt1?".
		spso.set_value("?" + reportSPVarName + "?");
		mpao.setSearchPath(spso);

		return reportSPVarName;
	}
	
	/**
	 * Holds one command per distinct variable collected from attached parts; setPartition does not
	 * clear it, so commands build up across partitions.
	 */
	public CmdSpec[] getReportVariables()
	{
		return (CmdSpec[])reportVariables.values().toArray(new CmdSpec[0]);
	}

	
	/**
	 * Scans the agent tasks among the parent container's sub-steps and returns the first target of
	 * the first task whose store id, search path or default name equals the part's search path, or
	 * null if none matches.
	 */
	private BaseAgentTaskTarget getAttachedTarget(SearchPathSingleObject searchPath) {	
		BaseAgentTaskTarget agentTaskTarget = null;
		//this is created from Agent task targets.
		
		// by this stage it's safe to assume the searchPath is not EventOutput.
		
		if (null != m_parent) {							
			
			List steps = this.getParentTasksContainer(m_parent).getSubSteps();
			Iterator it = steps.iterator();			
			while(it.hasNext()){				
				BaseStepObject step = (BaseStepObject)it.next();				
				if (step instanceof AgentTask) {
					AgentTask taskStep = (AgentTask)step;
					// The three comparisons let a template name the task by store id, by search
					// path or by default name.
					if (searchPath.get_value().equals(taskStep.getSearchPathStoreID())
							|| searchPath.get_value().equals(taskStep.getSearchPath())
							|| searchPath.get_value().equals(taskStep.getBaseClass().getDefaultName().getValue())
						) {
						List targets = taskStep.getSubSteps();
						// The matching task must have at least one sub-step, and its first one
						// must be a BaseAgentTaskTarget for the cast to succeed.
						Object obj = targets.get(0);
						agentTaskTarget = (BaseAgentTaskTarget)obj;
						break;
					}				
				}
			}	
		}	
		return agentTaskTarget;
	}

	/**
	 * The parent step's parent is expected to be a container; both notification and target lookups
	 * go through it.
	 */
	private BaseStepObjectContainer getParentTasksContainer(BaseStepObject parent) {

		return( (BaseStepObjectContainer) parent.getParent() );
	}
	

	/**
	 * Array type picks the cast; null values are skipped and the rest are appended back to back to
	 * m_recipients.
	 */
	private void buildRecipients(Object[] addresses) {
		
		if (addresses instanceof SearchPathMultipleObject[]) {
			for (int i=0; i<addresses.length; i++) {
				SearchPathMultipleObject searchPath = (SearchPathMultipleObject) addresses[i];
				String value = searchPath.get_value();
				if (value != null) m_recipients.append(value);
			}
		} else if (addresses instanceof AddressSMTP[]) {
			for (int i=0; i<addresses.length; i++) {
				AddressSMTP address = (AddressSMTP) addresses[i];
				String value = address.get_value();
				if (null != value ) m_recipients.append(value);
			}
		}
	}
	
	/**
	 * Each path is resolved by getActualEmail before being copied, so a data-driven entry becomes
	 * the value from the partition's first row, or an empty string.
	 */
	private DeliveryOptionSearchPathMultipleObjectArray buildCMRecipientList(SearchPathMultipleObject[] cm_paths, DeliveryOptionEnum name)
	{
		DeliveryOptionSearchPathMultipleObjectArray cm_recipients = new DeliveryOptionSearchPathMultipleObjectArray();
		cm_recipients.setName(name);
		SearchPathMultipleObject paths[] = new SearchPathMultipleObject[cm_paths.length];
		cm_recipients.setValue(paths);
		for (int i=0; i<cm_paths.length; i++) 
		{
			// Unlike the SMTP lists, empty resolved values are kept here as empty paths.
			String actualEmail = getActualEmail(cm_paths[i].get_value());
			paths[i] = new SearchPathMultipleObject();
			paths[i].set_value(actualEmail);
		}
		SDSLogger.getLogger(ASVCategory.TRACE).debug("Building Content Manager recipients: " + name.getValue());
		m_deliveryOptions.add(cm_recipients);
		return(cm_recipients);
	}
	
	/**
	 * Resolves each address against the partition and splits the results: values starting with
	 * CAMID( go into a Content Manager option under the matching to, cc or bcc name, the rest into
	 * an SMTP option under the given name.
	 */
	private void buildExternalRecipientList(AddressSMTP[] addresses, DeliveryOptionEnum name)
	{
		ArrayList ext_addresses = new ArrayList();
		ArrayList searchPathAddresses = new ArrayList();
		for ( int i = 0; i < addresses.length; i++ ) 
		{
			String email = getActualEmail(addresses[i].get_value());
			// Addresses that resolve to null or empty, such as data-driven ones on an empty
			// partition, are dropped.
			if ((email != null) && (email.length() > 0)) {			
				if (isCamAddress(email)) {
					SearchPathMultipleObject spmo = new  SearchPathMultipleObject();
					spmo.set_value(email);
					searchPathAddresses.add(spmo);
				} else {
					AddressSMTP smtpAdd = new AddressSMTP();
					smtpAdd.set_value(email);
					ext_addresses.add(smtpAdd);
				}
			}
		}
		// Each of the two options is added only when non-empty; getDeliveryOptions later joins
		// this "to" with any "to" from buildCMRecipients.
		if (!searchPathAddresses.isEmpty()) {
			DeliveryOptionSearchPathMultipleObjectArray cm_recipients = new DeliveryOptionSearchPathMultipleObjectArray();
			cm_recipients.setName(convertExternalToInternalName(name));
			cm_recipients.setValue((SearchPathMultipleObject[])searchPathAddresses.toArray(new SearchPathMultipleObject[searchPathAddresses.size()]));
		    SDSLogger.getLogger(ASVCategory.TRACE).debug("Building dynamic internal recipients: " + name.getValue());
		    m_deliveryOptions.add(cm_recipients);
		}
		
		// An address list with no usable entries adds no option at all.
		if (!ext_addresses.isEmpty()) {
			DeliveryOptionAddressSMTPArray external_recipients = new DeliveryOptionAddressSMTPArray();
			external_recipients.setName(name);
			external_recipients.setValue((AddressSMTP[])ext_addresses.toArray(new AddressSMTP[ext_addresses.size()]));
		    SDSLogger.getLogger(ASVCategory.TRACE).debug("Building external recipients: " + name.getValue());
			m_deliveryOptions.add(external_recipients);
		}		
	}
	
	/**
	 * Maps toAddress to to, ccAddress to cc and bccAddress to bcc; any other name gives null.
	 */
	private DeliveryOptionEnum convertExternalToInternalName(DeliveryOptionEnum external) {
		DeliveryOptionEnum internal = null;
		if (DeliveryOptionEnum.toAddress.equals(external)) {
			internal = DeliveryOptionEnum.to;
		} else if (DeliveryOptionEnum.ccAddress.equals(external)) {
			internal = DeliveryOptionEnum.cc;
		}
		if (DeliveryOptionEnum.bccAddress.equals(external)) {
			internal = DeliveryOptionEnum.bcc;
		}
		
		return internal;
	}

	/**
	 * Leading whitespace is ignored; null is not a CAMID address.
	 */
	private boolean isCamAddress(String address) {
		boolean isCam = false;
		if (address != null) {
			isCam = address.trim().startsWith(CAM_IDENTIFIER);
		}
		return isCam;
	}
	
	/**
	 * Constant addresses are returned as given; data-driven ones are built from the partition's
	 * first row, and an empty string is returned when there is no row or the line equals the
	 * localized no-data message.
	 */
	private String getActualEmail(String emailAddress)
	{
		String email = "";
		ResultSetPartition partition = m_partition;		
		Locale locale = LocaleUtil.getLocale(m_headers.getUserPreferenceContentLocale());
		// Here the no-data partition gets an empty default value, so an empty partition never
		// yields a placeholder address.
		if(m_partition.isEmpty()) {				
			String defaultValue = "";
			partition = ResultSetNoEvents.getResultSetPartition(m_partition, locale, defaultValue);
		}				
		
		ResultSetLineBuilder lineBuilder = new ResultSetLineBuilder(partition,ResultSetTypeEnum.HTML, emailAddress);
		
		// The constant test decides whether the address has any data reference to fill.
		if (lineBuilder.isConstant()) {
			email = emailAddress;
		} else {
			// Rows are read from the real partition, so an empty partition leaves the address
			// empty.
			Iterator it = m_partition.getData();
			if (it.hasNext()) {
				ResultSetKey rsk = (ResultSetKey)it.next();
				String rsLine = lineBuilder.buildLine(rsk);
				// A line equal to the localized no-data message is treated as no address.
				if (!rsLine.equals(I18NUtil.getMessage(AgsI18NCode.MSG_AGS_NO_DATA, null, LocaleUtil.createContentLocale(locale.toString())))) {
					email = rsLine;
				}
			}
		}
		return email;
	}
	
}
