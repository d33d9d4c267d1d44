// Stand-in for the platform's service that tells the state of a task's output (jsmcommon tasks).
package com.norbevia.jsmcommon.tasks;

import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

/**
 * Answers questions about the output an agent task has left in the content store.
 */
public class AgentTaskOutputStateService {

	private AgentTaskOutputStateService() {
	}

	/**
	 * Whether the news item published by a news item (RSS) task exists: the content manager is
	 * asked for the task's newsItem children ({@code <task path>/newsItem}).
	 *
	 * @return false also for a task that has neither a search path nor a store id
	 */
	public static boolean newsItemExists(BaseClass task, JobBiBusHeaders headers)
			throws EMFSecurityException, SDKClientException {
		String taskPath = null;
		if (task.getSearchPath() != null && task.getSearchPath().getValue() != null) {
			taskPath = task.getSearchPath().getValue();
		} else if (task.getStoreID() != null && task.getStoreID().getValue() != null) {
			taskPath = "storeID('" + task.getStoreID().getValue().get_value() + "')";
		}
		if (taskPath == null) {
			return false;
		}

		ContentManagerServiceClientPort cm = Client.instance().getContentManagerServiceClient(headers);
		try {
			BaseClass[] items = cm.query(taskPath + "/newsItem", new PropEnum[] {PropEnum.searchPath},
					new Sort[0], new QueryOptions());
			return items != null && items.length > 0;
		} finally {
			cm.close();
		}
	}
}
