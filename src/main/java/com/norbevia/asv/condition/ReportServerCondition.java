/*
 * Runs an agent's condition against the report services, in one of two ways. run executes the
 * report at a search path through AgentMonitorUtil and has its output saved. runSpecification runs
 * an inline specification through the batch report service, waits on the shared conversation and
 * returns the output attachment as a stream, without saving it. Both first pass the stored header
 * through addRawXMLFormfieldToHeader and rewrite the options so that output comes back as rawXML.
 * The AsyncConversation comes from the creator, so a cancel issued on it there reaches the wait in
 * either path.
 */
package com.norbevia.asv.condition;

import com.norbevia.asv.ASVCategory;
import com.norbevia.asv.AgentMonitorUtil;
import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.agent.BaseAgent;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.asv.util.ManagedAttachmentPart;
import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailReportStatus;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailReportStatusEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchRequest;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.DataEnum;
import com.norbevia.developer.schemas.bibus._3.EncodingEnum;
import com.norbevia.developer.schemas.bibus._3.FormFieldVar;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ReportServiceReportSpecification;
import com.norbevia.developer.schemas.bibus._3.RunOption;
import com.norbevia.developer.schemas.bibus._3.RunOptionBoolean;
import com.norbevia.developer.schemas.bibus._3.RunOptionData;
import com.norbevia.developer.schemas.bibus._3.RunOptionEncoding;
import com.norbevia.developer.schemas.bibus._3.RunOptionEnum;
import com.norbevia.developer.schemas.bibus._3.RunOptionInt;
import com.norbevia.developer.schemas.bibus._3.RunOptionStringArray;
import com.norbevia.developer.schemas.bibus._3.Specification;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.ports.BatchReportServiceClientPort;
import com.norbevia.jsmcommon.soap.util.AsyncConversation;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.jsmcommon.util.OptionUtils;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import org.apache.axis.attachments.AttachmentPart;

public class ReportServerCondition 
{
	/**
	 * Shared with the creating CMAgentCondition, which cancels it. It is handed to
	 * AgentMonitorUtil.run and to doWaitConversation.
	 */
	private AsyncConversation m_conversation;
	private Option[] m_options;
	private ParameterValue[] m_parameters;
	private BaseAgent m_agent;
	/**
	 * Taken from the agent's headers at construction. Each run passes it through
	 * addRawXMLFormfieldToHeader before use instead of sending it as is.
	 */
	private BiBusHeader m_header;	

	/**
	 * Options and parameters are kept as the given arrays; the option rewrites below work on new
	 * arrays built from them.
	 */
	ReportServerCondition(AsyncConversation conversation, BaseAgent agent, Option[] options, ParameterValue[] parameters)
	{
		m_conversation = conversation;
		m_agent = agent;
		m_header = agent.getHeaders().getBiBusHeader();
		m_options = options;
		m_parameters = parameters;
	}

	/**
	 * The options force rawXML output with saveOutput true, so the result lands in content
	 * manager. CMAgentCondition later reads it back from reportVersion[last()]/output rather than
	 * from this reply.
	 */
	AsynchReply run(String searchPath) throws LocalizableException 
	{
		BiBusHeader header = addRawXMLFormfieldToHeader(m_header);
		Option[] options = getConditionOptionsForReport(m_options);		
		
		return AgentMonitorUtil.run(m_conversation, Client.ServiceEnum.MONITOR_SERVICE, 
				searchPath, new JobBiBusHeaders(header), m_agent.getBaseClass(), 
				m_parameters, options);
	}

	/**
	 * Returns null unless the binding holds exactly one attachment after the last call. That
	 * includes the case where the status is not responseReady and getOutput is never called.
	 */
	InputStream runSpecification(String reportSpecification) throws LocalizableException
	{
		InputStream result = null;
		
		BiBusHeader header = addRawXMLFormfieldToHeader(m_header);
		Option[] options = getConditionOptionsForSpecification(m_options);
		
		ReportServiceReportSpecification reportServiceReportSpecification = new ReportServiceReportSpecification();
		Specification specification = new Specification();
		specification.set_value(reportSpecification);
		reportServiceReportSpecification.setValue(specification);
				
		BatchReportServiceClientPort servicePort = Client.instance().getBatchReportServiceClient(new JobBiBusHeaders(header));			
		try
		{
			//Call the run specification in a conversation loop
			AsynchReply reply = servicePort.runSpecification(reportServiceReportSpecification, m_parameters, options); 
			// The primary request is captured before waiting so the inner finally can release it
			// even when doWaitConversation throws.
			AsynchRequest request = reply.getPrimaryRequest();			
			try
			{
			reply = m_conversation.doWaitConversation(servicePort, reply);
			
			AsynchDetail[] details = reply.getDetails();
			AsynchDetailReportStatusEnum status = null;				
			if (details != null && details.length > 0)
			{
				// The loop stops at the first AsynchDetailReportStatus, because status is then
				// non-null; any later status details are ignored.
				for (int i = 0; i < details.length && status == null; ++i)
				{
					if (details[i] instanceof AsynchDetailReportStatus)
					{
						AsynchDetailReportStatus asyncDetailReportStatus = (AsynchDetailReportStatus)details[i];
						status = asyncDetailReportStatus.getStatus();
					}
				}
			}
		
			// Only a responseReady status triggers getOutput. Any other status, or no status
			// detail at all, goes straight to reading attachments.
			if (status != null && status == AsynchDetailReportStatusEnum.responseReady)
			{
				reply = servicePort.getOutput(reply.getPrimaryRequest(), m_parameters, m_options);		
			}
				
			// Attachments are read from the port's binding, so they belong to whichever call ran
			// last: getOutput if it ran, otherwise doWaitConversation.
			Object[] attachments = servicePort.getBinding().getAttachments();
			if (null != attachments && attachments.length == 1)
				result = new ManagedAttachmentPart((AttachmentPart)attachments[0]).getInputStream();
			
			}
			finally
			{
				// This call is made even when an exception is thrown above, and the port is still
				// closed in the outer finally block.
				servicePort.release(request);
			}
		}
		catch (EMFSecurityException e)
		{
			// Security and I/O failures are both wrapped under the same general-error code with
			// the cause as its parameter.
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[]{e});
		}
		catch (IOException e)
		{
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[]{e});			
		}
		finally
		{
			if(null != servicePort)
			{
				servicePort.close();
			}
		}
		
		return result;
	}	
	
	/* Return a deep copy of an object */
	private static Object deepCopy(Object object) {
		
		// Copies by a Java serialization round trip, so the object graph must be Serializable. On
		// any exception it logs and returns null instead of throwing.
		try 
		{
			ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
			ObjectOutputStream outputStrm = new ObjectOutputStream(outputStream);
			outputStrm.writeObject(object);
			ByteArrayInputStream inputStream = new ByteArrayInputStream(outputStream
					.toByteArray());
			ObjectInputStream objInputStream = new ObjectInputStream(inputStream);

			return objInputStream.readObject();
		} 
		catch (Exception e) 
		{
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, e);
			return null;
		}
	}	
	
	/**
	 * Each option is deep-copied first, so setting archive, outputFormat and saveOutput below
	 * leaves the objects in the caller's array unchanged.
	 */
	protected Option[] getConditionOptionsForReport(Option[] options)
	{
		ArrayList addedOptions = new ArrayList();
		Option[] condition_options = new Option[options.length];
		for (int i = 0; i < options.length; i++)
		{
			Option option = (Option)deepCopy(options[i]);
			condition_options[i] = option;
		}
		
		//Check if options contains advanced agent options otherwise add default values		
		RunOptionStringArray outputFormat = (RunOptionStringArray)OptionUtils.findFirstOptionWithNameEnum(condition_options, RunOptionEnum.outputFormat);
		RunOptionBoolean saveOutput = (RunOptionBoolean)OptionUtils.findFirstOptionWithNameEnum(condition_options, RunOptionEnum.saveOutput);
		RunOptionBoolean archive = (RunOptionBoolean)OptionUtils.findFirstOptionWithNameEnum(condition_options, RunOptionEnum.archive);
		
		//Disable archiving if the option is present
		if (archive != null) archive.setValue(false);
		
		//Add output format option or overwrite existing value
		if (outputFormat != null) 
		{
			// Replaces any requested formats with rawXML alone. For example, a value of
			// {"PDF","HTML"} becomes {"rawXML"}.
			outputFormat.setValue(new String[] { "rawXML" });
		}
		else
		{
			outputFormat = new RunOptionStringArray();
			outputFormat.setName(RunOptionEnum.outputFormat);
			outputFormat.setValue(new String[] { "rawXML" });
			addedOptions.add(outputFormat);		
		}
		
		//Add save output option or overwrite existing value
		if (saveOutput != null) 
		{
			saveOutput.setValue(true);
		}
		else
		{
			saveOutput = new RunOptionBoolean();
			saveOutput.setName(RunOptionEnum.saveOutput);
			saveOutput.setValue(true);
			addedOptions.add(saveOutput);
		}
		
		// Set to Integer.MAX_VALUE here, unlike the specification path, which caps this at
		// emf.preview.max.items.
		RunOptionInt verticalElements = new RunOptionInt();
		verticalElements.setName(RunOptionEnum.verticalElements);
		verticalElements.setValue(Integer.MAX_VALUE);		
		addedOptions.add(verticalElements);
		
		RunOptionBoolean promptElementsValue = new RunOptionBoolean();
		promptElementsValue.setName(RunOptionEnum.prompt);
		promptElementsValue.setValue(false);		
		addedOptions.add(promptElementsValue);
		
		RunOptionBoolean selectionBasedFeatures = new RunOptionBoolean();
		selectionBasedFeatures.setName(RunOptionEnum.selectionBasedFeatures);
		selectionBasedFeatures.setValue(false);		
		addedOptions.add(selectionBasedFeatures);				
		
		// verticalElements, prompt and selectionBasedFeatures are added without checking whether
		// condition_options already holds them. Which value wins is left to
		// OptionUtils.mergeOptions.
		return OptionUtils.mergeOptions(condition_options, (Option[])(RunOption[])addedOptions.toArray(new RunOption[addedOptions.size()]));		
	}		

	/**
	 * Builds options for a preview run: nothing saved, limited data, and output returned as a MIME
	 * attachment, which runSpecification reads from the binding.
	 */
	protected Option[] getConditionOptionsForSpecification(Option[] options)
	{
		ArrayList addedOptions = new ArrayList();
		Option[] condition_options = new Option[options.length];
		// Only the array is new here; the Option objects are shared with the argument, so the
		// setValue calls below also change the objects held in m_options.
		System.arraycopy(options, 0, condition_options, 0, options.length);
		
		//Check if options contains advanced agent options otherwise add default values		
		RunOptionStringArray outputFormat = (RunOptionStringArray)OptionUtils.findFirstOptionWithNameEnum(condition_options, RunOptionEnum.outputFormat);
		RunOptionBoolean saveOutput = (RunOptionBoolean)OptionUtils.findFirstOptionWithNameEnum(condition_options, RunOptionEnum.saveOutput);		
		
		//Add output format option or overwrite existing value
		if (outputFormat != null) 
		{
			outputFormat.setValue(new String[] { "rawXML" });
		}
		else
		{
			outputFormat = new RunOptionStringArray();
			outputFormat.setName(RunOptionEnum.outputFormat);
			outputFormat.setValue(new String[] { "rawXML" });
			addedOptions.add(outputFormat);		
		}
		
		//Add save output option or overwrite existing value
		if (saveOutput != null) 
		{
			// Forced false even when the agent asked to save, since runSpecification reads the
			// output from the attachment rather than from content manager.
			saveOutput.setValue(false);
		}
		else
		{
			saveOutput = new RunOptionBoolean();
			saveOutput.setName(RunOptionEnum.saveOutput);
			saveOutput.setValue(false);
			addedOptions.add(saveOutput);
		}
				
		RunOptionBoolean promptElementsValue = new RunOptionBoolean();
		promptElementsValue.setName(RunOptionEnum.prompt);
		promptElementsValue.setValue(false);		
		addedOptions.add(promptElementsValue);		
		
		RunOptionBoolean selectionBasedFeatures = new RunOptionBoolean();
		selectionBasedFeatures.setName(RunOptionEnum.selectionBasedFeatures);
		selectionBasedFeatures.setValue(false);		
		addedOptions.add(selectionBasedFeatures);		
		
		//Run the report in preview mode with limited data
		RunOptionData runOptionData = new RunOptionData();
		runOptionData.setName(RunOptionEnum.data);
		runOptionData.setValue(DataEnum.previewWithLimitedData);
		addedOptions.add(runOptionData);	
		
		//Return the output as a MIME attachment
		RunOptionEncoding encoding = new RunOptionEncoding();
		encoding.setName(RunOptionEnum.attachmentEncoding);
		encoding.setValue(EncodingEnum.MIME);		
		addedOptions.add(encoding);
			
		//ensures we get at most the maximum amount of items in a preview
		RunOptionInt runOptionInt = new RunOptionInt();
		runOptionInt.setName(RunOptionEnum.verticalElements);
		// Falls back to 50 when the property is absent, so an unset property yields
		// verticalElements = 50.
		int maxPreviewItems = CRNProperties.getInstance().getIntProperty("emf.preview.max.items", 50);
		runOptionInt.setValue(maxPreviewItems);
		addedOptions.add(runOptionInt);
				
		return OptionUtils.mergeOptions(condition_options, (Option[])(RunOption[])addedOptions.toArray(new RunOption[addedOptions.size()]));		
	}			
	
	/**
	 * Adds the xslRawXmlUrl form field to the header returned by BiBusUtilities.getDeepCopy, then
	 * returns that header.
	 */
	protected BiBusHeader addRawXMLFormfieldToHeader(BiBusHeader oldHeader) 
	{
		BiBusHeader header = BiBusUtilities.getDeepCopy(oldHeader);
		FormFieldVar[] vars = header.getHdrSession().getFormFieldVars();
        // A null array is treated as empty, so the result then holds just the new variable.
        if (vars == null) {
            vars = new FormFieldVar[0];
        }
 
        // The new variable goes at index 0 and existing ones shift up by one. For example, two
        // existing vars give three, with the old ones at 1 and 2. An existing xslRawXmlUrl entry
        // is not removed.
        FormFieldVar[] newVars = new FormFieldVar[vars.length + 1];
        newVars[0] = new FormFieldVar();
        newVars[0].setName( "xslRawXmlUrl" );
        newVars[0].setValue( "asvResultset.xslt" );
        System.arraycopy(vars, 0, newVars, 1, vars.length);
        header.getHdrSession().setFormFieldVars(newVars);
        return header;        
	}	
}
