/*
 * Collects the history detail records of every run whose owner event matches a given event ID. The
 * constructor does all the work. It queries child histories through getHistories, which needs
 * m_headers already set, then loads each child's details. Report-service, agent-service and
 * request-argument details are kept in one list, ordered by child and then by detail; details of
 * other types are skipped. getData hands back that list.
 */
package com.norbevia.asv;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseHistoryDetail;
import com.norbevia.developer.schemas.bibus._3.History;
import com.norbevia.developer.schemas.bibus._3.HistoryDetailAgentService;
import com.norbevia.developer.schemas.bibus._3.HistoryDetailReportService;
import com.norbevia.developer.schemas.bibus._3.HistoryDetailRequestArguments;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.Output;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.CommonHistoryHelper;
import com.norbevia.jsmcommon.util.ObjectModelUtil;

import java.util.ArrayList;

public class RunHistoryExtractor {
	
	/**
	 * Raw list filled only by the constructor, holding HistoryDetailReportService,
	 * HistoryDetailAgentService and HistoryDetailRequestArguments objects.
	 */
	ArrayList list = new ArrayList();
	private JobBiBusHeaders m_headers;

	public RunHistoryExtractor(String eventId, JobBiBusHeaders jobHeaders) throws EMFSecurityException, SDKClientException {
		// Assigned before any query, because getHistories opens its content manager port with
		// these headers.
		m_headers = jobHeaders;
		CommonHistoryHelper.getHistoryFromCM("//history[@eventID='" + eventId + "']", jobHeaders.getBiBusHeader());
		// The event ID is inserted into the search path as is, so the query matches histories
		// whose ownerEventID equals it.
		History[] child_histories = getHistories("//history[@ownerEventID='" + eventId + "']");
		for(int i = 0; i < child_histories.length; i++)
		{
			ParameterValue[] params = null;
			Option[] options = null;
			Output output = null;		
			BaseClass parent = ObjectModelUtil.getBaseClass(child_histories[i].getParent().getValue(), 0);
			// Details are fetched for each child through its own search path, using the same BiBus
			// header.
			BaseHistoryDetail[] details = CommonHistoryHelper.getHistoryDetailsFromCM(child_histories[i].getSearchPath().getValue(), m_headers.getBiBusHeader());
			for(int j = 0; j < details.length; j++)
			{
				// Only these three detail types are kept; any other detail is passed over.
				if(details[j] instanceof HistoryDetailReportService )
				{		
				
					HistoryDetailReportService hdrs = (HistoryDetailReportService)details[j];
					output = (Output)ObjectModelUtil.getBaseClass(hdrs.getOutput(),0);
					list.add(hdrs);		
				} else if (details[j] instanceof HistoryDetailAgentService) {
					HistoryDetailAgentService hdas = (HistoryDetailAgentService)details[j];
					list.add(hdas);	
				} else if (details[j] instanceof HistoryDetailRequestArguments) {
					HistoryDetailRequestArguments hdra = (HistoryDetailRequestArguments)details[j];
					options = hdra.getOptions().getValue();
					params = hdra.getParameters().getValue();
					list.add(hdra);
				}
			}
		}
	}

	/**
	 * Returns the field itself rather than a copy, so callers see and can change the collected
	 * list.
	 */
	public Object getData()
	{
		return list;
	}

	/**
	 * Returns an empty array for a null path; otherwise queries the content manager for the six
	 * listed properties and keeps only results that are History objects.
	 */
	private History[] getHistories(String path) throws EMFSecurityException, SDKClientException
	{
		ArrayList histories = new ArrayList();
		PropEnum[] props = {PropEnum.searchPath,PropEnum.storeID, PropEnum.status, PropEnum.eventID,
				            PropEnum.ownerEventID, PropEnum.parent};

		// Validate that we have a path
		if(path == null)
		{
			return new History[0];
		}

		ContentManagerServiceClientPort cmPort = null;
		try
		{
			cmPort = Client.instance().getContentManagerServiceClient(m_headers);
			cmPort.setLogCategory(ASVCategory.RUNTIME);
			// No sort is given, so histories arrive in whatever order the service returns them.
			BaseClass[] replys = cmPort.query(path, props, new Sort[0], new QueryOptions());
			for(int i = 0; (replys != null && i < replys.length); i++)
			{
				if(replys[i] instanceof History)
				{
					histories.add((History)replys[i]);				
				}
			}
		} catch (com.norbevia.jsmcommon.security.EMFSecurityException ex) {
			SDSLogger.getLogger(ASVCategory.RUNTIME).debug("CamSecurityException when retrieving history with path [" + path + "].");
			SDSLogger.getLogger(ASVCategory.RUNTIME).debug(ex.getMessage());
			// Both exception types are logged at debug level and rethrown, so a failed query
			// aborts the constructor.
			throw ex;
		} catch(SDKClientException ex) {
			SDSLogger.getLogger(ASVCategory.RUNTIME).debug("SDKClientException when retrieving history with path [" + path + "].");
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.INFO, ex);
			throw ex;
		} finally {
		   // The port is closed whether the query succeeds or throws.
		   if (cmPort!=null) {
		      cmPort.close();
		   }
		}
		return (History[])histories.toArray(new History[0]);
	}



}
