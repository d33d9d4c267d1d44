/*
 * Builds an XML preview of an agent's task runs. buildAgentPreviewXml wraps each TaskRun in a
 * TaskRunDescriptor, turns it into a task preview, and marshals the whole tree with Castor as a
 * fragment. For each run info, getTaskRunPreview converts options and parameters to XML through
 * Axis and reads them back as Castor objects. It then fills a memo, news item or report-output
 * section depending on the type of the task's target. The headers and locale set in the
 * constructor are shared by every later call.
 */
package com.norbevia.asv;

import com.norbevia.asv.agent.BaseAgent;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.asv.xhtml.descriptors.AttachmentDescriptor;
import com.norbevia.asv.xhtml.descriptors.DeliveryOptionDescriptor;
import com.norbevia.asv.xhtml.descriptors.RssOptionDescriptor;
import com.norbevia.asv.xhtml.descriptors.TaskRunDescriptor;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseClassArrayProp;
import com.norbevia.developer.schemas.bibus._3.BaseHistoryDetail;
import com.norbevia.developer.schemas.bibus._3.BaseRSSTask;
import com.norbevia.developer.schemas.bibus._3.HistoryDetailReportService;
import com.norbevia.developer.schemas.bibus._3.Memo;
import com.norbevia.developer.schemas.bibus._3.MemoPartAgentObject;
import com.norbevia.developer.schemas.bibus._3.MultilingualToken;
import com.norbevia.developer.schemas.bibus._3.MultilingualTokenProp;
import com.norbevia.developer.schemas.bibus._3.ObjectLink;
import com.norbevia.developer.schemas.bibus._3.Output;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.Report;
import com.norbevia.developer.schemas.bibus._3.ReportVersion;
import com.norbevia.developer.schemas.bibus._3.ReportView;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.AxisUtils;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tse.TaskHistoryDetailRecord;
import com.norbevia.jsmcommon.tse.TaskID;
import com.norbevia.jsmcommon.tse.TaskPersistLayerException;
import com.norbevia.jsmcommon.util.LocaleUtil;
import com.norbevia.spec.previewAgent.castor.AgentPreview;
import com.norbevia.spec.previewAgent.castor.AgentTaskPreview;
import com.norbevia.spec.previewAgent.castor.Attachment;
import com.norbevia.spec.previewAgent.castor.Attachments;
import com.norbevia.spec.previewAgent.castor.Link;
import com.norbevia.spec.previewAgent.castor.Links;
import com.norbevia.spec.previewAgent.castor.MemoPreview;
import com.norbevia.spec.previewAgent.castor.NewsitemPreview;
import com.norbevia.spec.previewAgent.castor.OutputInfo;
import com.norbevia.spec.previewAgent.castor.OutputInfos;
import com.norbevia.spec.previewAgent.castor.TaskOptions;
import com.norbevia.spec.previewAgent.castor.TaskParameters;
import com.norbevia.spec.previewAgent.castor.TaskRunPreview;
import com.norbevia.spec.previewAgent.castor.TaskRunPreviewChoice;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.xml.namespace.QName;

import org.exolab.castor.xml.MarshalException;
import org.exolab.castor.xml.Marshaller;
import org.exolab.castor.xml.Unmarshaller;
import org.exolab.castor.xml.ValidationException;

public class InactiveAgentPreview
{

	/**
	 * Request headers; they are passed to the content manager client and the delivery descriptor,
	 * and supply the UI locale when choosing localized output names.
	 */
	private JobBiBusHeaders m_headers;
	/**
	 * Product locale from the bibus header; it is used only when building attachment descriptors,
	 * not for output names.
	 */
	private Locale m_locale;

	/**
	 * These element names serve twice: as the QName given to Axis serialization, and as the outer
	 * tag wrapped around that text so Castor can unmarshal it into TaskOptions or TaskParameters.
	 */
	private static final String PARAMETERS = "parameters";
	private static final String OPTIONS = "options";

	/**
	 * Constructor for InactiveAgentPreview.
	 */
	public InactiveAgentPreview( JobBiBusHeaders headers )
	{
		m_headers = headers;
		// The locale is resolved once here, so makeAttachments does not resolve it again for each
		// attachment.
		m_locale = LocaleUtil.getProductLocale(headers.getBiBusHeader());
	}

	/**
	 * Returns the marshalled preview: agent store ID and default name, then one task preview per
	 * entry of taskRuns, in list order. Every entry must be a TaskRun. Marshalling failures become
	 * AgentServiceException with the general error code and the original cause.
	 */
	public String buildAgentPreviewXml( BaseAgent agent, List taskRuns )
		throws AgentServiceException
	{

		if ( agent == null )
		{
			// This returns before taskRuns is read, so a null list is harmless when the agent is
			// null.
			return "<agentPreview/>";
		}

		AgentPreview agentPreview = new AgentPreview();

		agentPreview.setAgentStoreId(
			( agent == null ) ? null : agent.getBaseClass().getStoreID().getValue().get_value() );
		agentPreview.setName(
			( agent == null ) ? null : agent.getBaseClass().getDefaultName().getValue() );

		for ( int i = 0; i < taskRuns.size(); i++ )
		{
			TaskRunDescriptor taskRunDescriptor = new TaskRunDescriptor( (TaskRun) taskRuns.get( i ) );
			agentPreview.addAgentTaskPreview( buildAgentTaskPreview( taskRunDescriptor ) );
		}

		StringWriter writer = new StringWriter();

		try
		{
			Marshaller marsh = new Marshaller( writer );
			// With document mode off, no XML declaration is written, so the returned string can be
			// embedded inside another XML document.
			marsh.setMarshalAsDocument( false );
			marsh.marshal( agentPreview );
		}
		catch ( IOException e )
		{
			// All three marshalling failures map to the same general error code, so callers cannot
			// tell them apart by code.
			throw ( new AgentServiceException( AsvI18NCode.MSG_ASV_GENERAL_ERROR, e ) );
		}
		catch ( MarshalException e )
		{
			throw ( new AgentServiceException( AsvI18NCode.MSG_ASV_GENERAL_ERROR, e ) );
		}
		catch ( ValidationException e )
		{
			throw ( new AgentServiceException( AsvI18NCode.MSG_ASV_GENERAL_ERROR, e ) );
		}

		return writer.toString();

	}

	/**
	 * Takes the name from the descriptor and the store ID and failed flag from the task run. It
	 * then adds one run preview per run info. A null runInfo array gives a task with no run
	 * previews.
	 */
	private AgentTaskPreview buildAgentTaskPreview( TaskRunDescriptor taskRunDescriptor )
		throws AgentServiceException
	{

		BaseClass baseClass = taskRunDescriptor.getTaskRun().task().getBaseClass();

		AgentTaskPreview task = new AgentTaskPreview();

		task.setName( taskRunDescriptor.buildTaskName() );
		task.setTargetStoreId( baseClass.getStoreID().getValue().get_value() );
		task.setFailed( taskRunDescriptor.getTaskRun().failed() );

		TaskRunInfo[] taskRunInfos = taskRunDescriptor.getTaskRun().runInfo();

		for ( int i = 0; ( taskRunInfos != null && i < taskRunInfos.length ); i++ )
		{
			task.addTaskRunPreview( getTaskRunPreview( baseClass, taskRunInfos[i] ) );
		}

		return task;
	}

	/**
	 * Returns null for report views named "Condition" or runs without an event ID. Otherwise it
	 * returns a possibly empty array, and every entry carries the same localized name.
	 */
	private OutputInfo[] buildAgentTaskOutput( BaseClass baseClass, TaskRunInfo info )
		throws AgentServiceException
	{

		//  Condition report views yield no output info, so return null
		if ( baseClass instanceof ReportView && baseClass.getDefaultName() != null)
        {    
            // The match is exact and case-sensitive on the default name, so "condition" would
            // still go on to the output lookup.
            if ( baseClass.getDefaultName().getValue().equals("Condition"))
            {
		        return null;
            }
        }

		String eventId = info.getEventId();

		// Without an event ID there is no task history to read, so no outputs can be found.
		if ( eventId == null )
			return null;

        //Find the localized name for this object for the UI's locale (if available)
        String name = null;
        // This is the request locale from the headers, not the product locale in m_locale.
        Locale locale = m_headers.getLocale();
        MultilingualTokenProp mltp = baseClass.getName();
        if (mltp != null && mltp.getValue() != null)
        {
            MultilingualToken [] mltArray = mltp.getValue();
            for (int i=0; i<mltArray.length; i ++)
            {
                // Case-insensitive but whole-string comparison: with a UI locale of en_US, a token
                // tagged "en" does not match and "en_US" does. The first matching token wins.
                if (mltArray[i].getLocale().equalsIgnoreCase(locale.toString()))
                {
                    name = mltArray[i].getValue();
                    break;
                }
            }
        }
        
        //if we didn't find a suitable localized name then just use the default name
        if (name == null)
            name = baseClass.getDefaultName().getValue();
		
        List outputInfoList = new ArrayList();
        TaskID taskId = TaskID.create( eventId );
		TaskHistoryDetailRecord thdr = new TaskHistoryDetailRecord( taskId );

		try
		{

			// readAll returns every history detail for this task ID. Only report service details
			// add outputs, so other detail kinds are skipped silently.
			BaseHistoryDetail[] details = thdr.readAll();

			for ( int i = 0; i < details.length; i++ )
			{
				if ( details[i] instanceof HistoryDetailReportService )
				{
					HistoryDetailReportService hdrs = (HistoryDetailReportService) details[i];
					BaseClassArrayProp bcap = hdrs.getOutput();
					BaseClass[] value = ( bcap == null ) ? null : bcap.getValue();
					// Only the first element of the output property is examined, and only when it
					// is a ReportVersion.
					if ( value != null && value.length > 0 && value[0] instanceof ReportVersion )
					{
						ReportVersion reportVersion = (ReportVersion) value[0];
						Output[] outputs = getOutputs( reportVersion );

						// Outputs from several report service details all go into one list, so one
						// run can list outputs of more than one report version.
						for ( int j = 0; j < outputs.length; j++ )
						{
							OutputInfo outputInfo = new OutputInfo();
							outputInfo.setId( outputs[j].getStoreID().getValue().get_value() );
							outputInfo.setFormat( outputs[j].getFormat().getValue() );
							outputInfo.setLocale( outputs[j].getLocale().getValue() );
							
							// Use name of object found above
                            outputInfo.setName( name );

							outputInfoList.add( outputInfo );
						}
					}
				}
			}
		}
		catch ( TaskPersistLayerException e )
		{
			// Persistence failures are wrapped without the general error code, unlike the
			// marshalling errors above.
			throw new AgentServiceException(e);

		}
		return (OutputInfo[]) outputInfoList.toArray( new OutputInfo[0] );

	}

	/**
	 * Queries the children under the report version's search path plus "/output", fetching six
	 * properties, and casts each result to Output. The port is closed in the finally block whether
	 * the query succeeds or throws. When nothing is found, the result is an empty array.
	 */
	private Output[] getOutputs( ReportVersion reportVersion )
		throws AgentServiceException
	{

		List outputsList = new ArrayList();

		ContentManagerServiceClientPort cmPort =
			Client.instance().getContentManagerServiceClient( m_headers );
		cmPort.setLogCategory( ASVCategory.RUNTIME );

		try
		{
			String outputStoreIdPath = reportVersion.getSearchPath().getValue() + "/output";
			PropEnum[] options =
				new PropEnum[] { PropEnum.storeID, PropEnum.defaultName, PropEnum.name,
					PropEnum.defaultOutputFormat, PropEnum.format,PropEnum.locale };
			QueryOptions queryOptions = new QueryOptions();
			BaseClass[] bases = cmPort.query( outputStoreIdPath, options, null, queryOptions );

			if ( bases != null && bases.length > 0 )
			{
				for ( int i = 0; i < bases.length; i++ )
				{
					outputsList.add( (Output) bases[i] );
				}
			}
		}
		catch ( SDKClientException e )
		{
            throw new AgentServiceException(e);
		}
		catch ( EMFSecurityException e )
		{
            // Only the localized message is passed on as a message argument; the security
            // exception itself is not attached as the cause.
            throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[]{e.getLocalizedMessage()});
		}
		finally
		{
			cmPort.close();
		}

		return (Output[]) outputsList.toArray( new Output[0] );
	}

	/**
	 * Builds one run preview. Every exception in the body, including an AgentServiceException from
	 * the report output lookup, is caught and wrapped again with the general error code.
	 */
	private TaskRunPreview getTaskRunPreview( BaseClass baseClass, TaskRunInfo info )
		throws AgentServiceException
	{
		try
		{

			TaskRunPreview taskRunPreview = new TaskRunPreview();
			taskRunPreview.setEventId( info.getEventId() );

			// Axis turns the option and parameter objects into XML text. Below, each text is
			// wrapped in an outer element of the same name, giving Castor a single root to
			// unmarshal.
			String options =
				AxisUtils.getInstance().serialize( info.options(), new QName( OPTIONS ) );
			String parameters =
				AxisUtils.getInstance().serialize( info.parameters(), new QName( PARAMETERS ) );

			TaskOptions optionsAny =
				(TaskOptions) Unmarshaller.unmarshal( TaskOptions.class,
					new StringReader( "<" + OPTIONS + ">" + options + "</" + OPTIONS + ">" ) );

			TaskParameters parametersAny =
				(TaskParameters) Unmarshaller.unmarshal(
					TaskParameters.class,
					new StringReader( "<" + PARAMETERS + ">" + parameters + "</" + PARAMETERS + ">" ) );

			taskRunPreview.setTaskParameters( parametersAny );
			taskRunPreview.setTaskOptions( optionsAny );

			// The choice is attached only in the memo and RSS branches. Reports use outputInfos
			// instead, and any other target type gets neither.
			TaskRunPreviewChoice previewChoice = new TaskRunPreviewChoice();

			if ( baseClass instanceof Memo )
			{
				// The descriptor reads recipients, bodies, subject, links and attachments from the
				// run's delivery options.
				DeliveryOptionDescriptor delDesc =
					new DeliveryOptionDescriptor( m_headers, info.options() );

				MemoPreview memo = new MemoPreview();

				memo.setEmail_bcc( delDesc.getEmailBCC() );
				memo.setEmail_cc( delDesc.getEmailCC() );
				memo.setEmail_to( delDesc.getEmailTo() );
				memo.setHtml_body( delDesc.getHTMLBody() );
				memo.setTxt_body( delDesc.getEmailTxtBody() );
				memo.setSubject( delDesc.getEmailSubject() );
				// Links and attachments are converted from the descriptor's lists by makeLinks and
				// makeAttachments.
				memo.addLinks( makeLinks( delDesc.getLinks() ) );
				memo.addAttachments( makeAttachments( delDesc.getAttachments() ) );

				previewChoice.setMemoPreview( memo );
				taskRunPreview.setTaskRunPreviewChoice( previewChoice );
			}
			else if ( baseClass instanceof BaseRSSTask )
			{
				RssOptionDescriptor rssdesc = new RssOptionDescriptor( info.options() );

				NewsitemPreview rssPreview = new NewsitemPreview();
				rssPreview.setCreate( rssdesc.isCreate() );
				rssPreview.setDelete( rssdesc.isDelete() );
				rssPreview.setDescription( rssdesc.getDescription() );
				rssPreview.setHeadline( rssdesc.getHeadline() );
				rssPreview.setScreenTip( rssdesc.getScreenTip() );
				rssPreview.setTarget( rssdesc.getTarget() );
				rssPreview.setURI( rssdesc.getURI() );

				previewChoice.setNewsitemPreview( rssPreview );
				taskRunPreview.setTaskRunPreviewChoice( previewChoice );
			}
			else if ( baseClass instanceof Report || baseClass instanceof ReportView )
			{
				OutputInfo[] outputInfoArray = buildAgentTaskOutput( baseClass, info );
				// Both null (a Condition view or no event ID) and an empty array skip this block.
				if ( outputInfoArray != null && outputInfoArray.length > 0 )
				{
					OutputInfos outputInfos = new OutputInfos();
					outputInfos.setOutputInfo( outputInfoArray );

					taskRunPreview.setOutputInfos( outputInfos );

					// COMPLETED is set only when at least one output was found; otherwise the
					// status stays unset.
					taskRunPreview.setStatus( "COMPLETED" );
				}
			}

			return taskRunPreview;

		}
		catch ( Exception e )
		{
			throw new AgentServiceException( AsvI18NCode.MSG_ASV_GENERAL_ERROR, e );
		}

	}

	/**
	 * Copies label and search path from each ObjectLink into a Link, keeping list order. Every
	 * element must be an ObjectLink, and an empty list yields an empty Links.
	 */
	private Links makeLinks( List linksObjects )
	{
		Links links = new Links();

		for ( int i = 0; i < linksObjects.size(); i++ )
		{
			Link link = new Link();
			ObjectLink objectLink = (ObjectLink) linksObjects.get( i );
			link.setLabel( objectLink.getLabel() );
			link.setSearchPath( objectLink.getSearchPath().get_value() );
            links.addLink( link );
		}
		return links;
	}

	/**
	 * Wraps each MemoPartAgentObject in an AttachmentDescriptor, using the product locale and the
	 * bibus header. Only the image and name are copied into the preview attachment.
	 */
	private Attachments makeAttachments( List memoPartObjects )
	{
		Attachments attachments = new Attachments();

		for ( int i = 0; i < memoPartObjects.size(); i++ )
		{

			AttachmentDescriptor attachmentDescriptor =
				new AttachmentDescriptor( (MemoPartAgentObject) memoPartObjects.get( i ),
					m_locale,
					m_headers.getBiBusHeader() );
			Attachment attach = new Attachment();

			attach.setImage( attachmentDescriptor.getAttachmentImage() );
			attach.setName( attachmentDescriptor.getAttachmentName() );
			attachments.addAttachment( attach );

		}

		return attachments;

	}



}
