package com.norbevia.asv;

import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.DeleteOptions;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tasks.thread.CommonTimerTasks;
import com.norbevia.jsmcommon.util.Controller;

import java.util.TimerTask;

/**
 * This is a recurring timer task that deletes agentState objects which have no definition. Once
 * stopped, a TimerTask cannot be scheduled again.
 */
public class AgentHouseKeeper extends TimerTask implements Controller
{
	/**
	 * Default interval to execute house keeping: 8 hours
	 */
	public static final long DEFAULT_INTERVAL = 8;

	/**
	 * By default the house-keeping should NOT be performed at start-up.
	 */
	public static final boolean DEFAULT_RUN_STARTUP = false;

	/**
	 * Starts all the scheduled timer tasks for house keeping
	 */
	public synchronized void start() {
		// read the values from the properties
		long interval = DEFAULT_INTERVAL;
		boolean atStartup = DEFAULT_RUN_STARTUP;

		String sInt = getProperty("housekeeping.run.interval");
		String sStart = getProperty("housekeeping.run.startup");

		// check the conditions and set the new values
		// use the default values if no values are set in the properties
		try {
			// The property is in hours. Non-numeric text, or anything outside int range, falls
			// back to 8. Zero and negative values are replaced by the default below. For example,
			// "12" gives 43,200,000 ms.
			interval = (sInt != null)  ? Integer.valueOf(sInt).intValue() : interval;
		}
		catch (NumberFormatException nfe) {
			// oops; use the default value
			interval = DEFAULT_INTERVAL;
		}
		// Only "true", in any case, enables a start-up run. Any other text disables it.
		atStartup = (sStart != null) ? "TRUE".equalsIgnoreCase(sStart) : atStartup;

		// convert hours to milliseconds
		interval = (interval > 0) ? (interval * 3600000L) : (DEFAULT_INTERVAL * 3600000L);
		
		// schedule the thread with all the properties
		schedule(interval, atStartup);

	}

	/**
	 * Method to schedule the tasks with the given properties
	 * @param interval
	 * @param atStartup
	 */
	protected void schedule(long interval, boolean atStartup) {
		// A delay of 0 runs the first pass at once. Otherwise the first pass waits one full
		// interval. The default is 28,800,000 ms.
		CommonTimerTasks.getInstance().schedule(this, ((atStartup) ? 0 : interval), interval);
	}
	
	/**
	 * This returns null when the key is absent or cannot be read, and the caller then keeps its
	 * defaults.
	 */
	protected String getProperty(String key) {
		String property = null;
		
		try {
			property = CRNProperties.getInstance().getProperty(key);
		}
		catch (PropertiesException pe) {
			SDSLogger.getLogger(ASVCategory.AUDIT).log(SDSLevel.ERROR, pe);
			SDSLogger.getLogger(ASVCategory.AUDIT).debug("Error when retrieving the property [" + key +
					"] for the agentState housekeeping thread. Default value will be used.");
		}

		return property;		
	}
	
	/**
     * Stops all timer tasks involved with housekeeping
     */
    public synchronized void stop()
    {
        // This only prevents future runs. A pass already in progress continues.
        cancel();
    }
    
	public void run() {

		ContentManagerServiceClientPort cm = null;
		
		// Each pass opens its own port, and the finally block closes it even when the query or a
		// delete fails.
		try {
			// create a closeable ContentManager client port
			cm = Client.instance().getContentManagerServiceClient(new JobBiBusHeaders(new BiBusHeader()));
			
			// run the house keeping
			cleanupAgentState(cm);
		}
		catch (Exception e) {
			// Catching everything keeps the exception inside run(). The pass is only logged.
			SDSLogger.getLogger(ASVCategory.TRACE).debug("Error running the agent house keeping thread.");
			SDSLogger.getLogger(ASVCategory.TRACE).debug(e);
			SDSLogger.getLogger(ASVCategory.AUDIT).log(SDSLevel.ERROR, AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[] {e.getLocalizedMessage()});
		}
		finally {
			if (cm != null) cm.close();
		}
	}

	public void cleanupAgentState(ContentManagerServiceClientPort cm) {

		try {
			// query for the agentState objects without a definition
			String path = "/transientStateFolder/agentState[not(@definition)]";
			PropEnum[] props = {PropEnum.storeID, PropEnum.searchPath};
			// Each request is signed separately, so this is repeated before every delete.
			cm.signNextRequest("ASV");
			BaseClass[] objects = cm.query(path, props, new Sort[0], new QueryOptions());

			if (objects != null) {
				debugLog(objects.length + " agentState objects found for deletion.");
				// now for all the objects which need to be deleted, call delete
				DeleteOptions opts = new DeleteOptions();
				opts.setRecursive(true);
				opts.setForce(true);
				int deleteCount = 0;		// for just the information to the agent writer (debug message)
				for (int i=0; i<objects.length; i++) {

					cm.signNextRequest("ASV");
					// Objects are deleted one at a time. A count above zero marks one success, so
					// deleteCount counts objects, not the nested items a recursive delete removes.
					Integer count = cm.delete(new BaseClass[] {objects[i]}, opts);
					if (count.intValue() > 0) deleteCount++;
					// The pause throttles the deletes. For example, 500 objects add about 50
					// seconds. An interrupt ends the loop silently.
					Thread.sleep(100);
				}

				debugLog("Total number of agentState objects deleted :" + deleteCount);
			}
			else debugLog("No agentState objects found for deletion.");
		}
		catch (SDKClientException sc) {
			// An SDK or security error aborts the remaining deletions and is logged only at debug
			// level.
			debugLog(sc.getMessage());
		}
		catch (EMFSecurityException se) {
			debugLog(se.getMessage());
		}
		catch (InterruptedException ie) {
			// stop the clean-up when interrupted
		}
	}

	private static void debugLog(String msg) {
		SDSLogger.getLogger(ASVCategory.RUNTIME).debug(AgentHouseKeeper.class + " " + msg);
	}
}
