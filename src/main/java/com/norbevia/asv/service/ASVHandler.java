/*
 * Pogo handler that runs the agent service. initialize uses the engine stored by compose_impl to
 * look up the request reporter and obtain the resource lock manager, and configure loads system
 * and user properties. invokeImpl refuses each request with a fault while the service is
 * suspended. Otherwise it sets per-request thread properties, hands off to an AxisServiceHandler
 * built from ASVConfiguration and clears the properties afterwards. start and resume create and
 * start the housekeeper, stop and suspend stop it and set the suspended flag, and getAsyncRequest
 * decides which operations run asynchronously.
 */
package com.norbevia.asv.service;

import com.norbevia.asv.ASVCategory;
import com.norbevia.asv.AgentHouseKeeper;
import com.norbevia.jsmcommon.lock.ResourceLockManager;
import com.norbevia.jsmcommon.lock.database.SdsInstanceAwareResourceLockManager;
import com.norbevia.jsmcommon.logging.PerfLog;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CMProperties;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.soap.service.AxisServiceHandler;
import com.norbevia.jsmcommon.soap.service.IHandler;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.jsmcommon.util.Controller;
import com.norbevia.jsmcommon.util.ThreadProperties;
import com.norbevia.pogo.async.AsyncService;
import com.norbevia.pogo.async.Asyncable;
import com.norbevia.pogo.monitoring.SimpleRequestReportingHandler;
import com.norbevia.pogo.pdk.BIBusEnvelope;
import com.norbevia.pogo.pdk.BasicHandler;
import com.norbevia.pogo.pdk.Configuration;
import com.norbevia.pogo.pdk.Fault;
import com.norbevia.pogo.pdk.Handler;
import com.norbevia.pogo.pdk.MessageContext;
import com.norbevia.pogo.pdk.PogoEngine;
import com.norbevia.pogo.pdk.PogoException;
import com.ibm.cognos.jsmcommon.dbschemavalidator.DBSchemaValidator;
import com.ibm.cognos.jsmcommon.dbschemavalidator.DBSchemaValidatorAtIntervals;

import java.util.Iterator;

import org.dom4j.Element;

public class ASVHandler extends BasicHandler implements Asyncable
{
   private PogoEngine m_engine = null;
	/**
	 * Operation names that isAsynch treats as synchronous.
	 */
	private static final String DELETE_HOT_LIST = "deleteHotList";
	private static final String GET_TRANSLATED_HISTORY_TOPIC = "getTranslatedHistoryTopic";
	private static final String PREVIEW_RUNNING_AGENT = "previewRunningAgent";
   /**
    * Volatile because invokeImpl reads it without the lock that resumeNow and suspendNow hold when
    * writing it.
    */
   private volatile boolean m_suspended = false;
   /**
    * Non-null only while the service runs; resumeNow creates it and suspendNow stops and clears
    * it.
    */
   private Controller m_housekeeper = null;
   private ResourceLockManager resourceLockManager;

   public ASVHandler()
   {
      // No parent handler
      super(null);
   }

   public void compose_impl(PogoEngine engine) throws PogoException
   {
      m_engine = engine;
   }

   public AsyncService getAsyncRequest(MessageContext context)
   {
      BIBusEnvelope biBusEnv = (BIBusEnvelope) context
            .getProperty("request.envelope");
      ASVAsyncService service = null;
      if (isAsynch(biBusEnv)){
          service = new ASVAsyncService(this, context);
      }
      // Null for the operations that isAsynch marks synchronous.
      return service;
   }

   public void configure(Configuration configuration)
   {
      PerfLog perf = SDSLogger.getLogger(ASVCategory.PERF).start(getClass(), SDSLevel.WARN, "ENTER");

      // Initialize System Configuration Parameters
      CRNProperties cclConfig = CRNProperties.getInstance();
      // System properties are initialized with this handler's name.
      cclConfig.init(configuration.getICCLConfiguration(), getName());

      // Initialize User Configuration Parameters
      CMProperties cmConfig = CMProperties.getInstance();
      cmConfig.init(configuration.getICCLConfiguration());

      perf.stop();
   }

   public void dispose()
   {
      // empty
   }

   public void initialize()
   {   	
	    try{
			// m_engine comes from compose_impl, so that call must come first; any exception here,
			// including a missing engine, is only logged at debug level and leaves
			// resourceLockManager null.
			Handler h = m_engine.getHandlerPool().find("agentService.jsmReporter");
			if ( h != null && ( h instanceof SimpleRequestReportingHandler ) ) {
				SimpleRequestReportingHandler srrh = (SimpleRequestReportingHandler) h;
				srrh.getRequestReporter();
			}
			resourceLockManager = SdsInstanceAwareResourceLockManager.instance();
	    }catch(Exception x){
	       SDSLogger.getLogger(ASVCategory.TRACE).debug(x);
		}
   }

   public void invokeImpl(MessageContext mc) throws PogoException
   {
      // Checked before any thread properties are set, so a refused request leaves nothing to
      // clear.
      if (isSuspended())
      {
         mc.setFault(new Fault("AbortIfSuspendedHandler.serviceStopped"));
         return;
      }

      PerfLog perf = SDSLogger.getLogger(ASVCategory.PERF).start(getClass(), SDSLevel.FATAL, "ENTER");

      try
      {

         BIBusEnvelope biBusEnv = (BIBusEnvelope) mc
               .getProperty("request.envelope");
         
         // Setup component ID
         ThreadProperties.setProperty("componentID", "ASV");

         // add the current operation
         String requestOp = BiBusUtilities.getOperation(biBusEnv);
         if (requestOp != null)
         {
            ThreadProperties
                  .setProperty("requestOperation", requestOp);
         }
        
         // Puts the lock manager obtained in initialize on the thread properties for the service
         // code.
         ThreadProperties.setObject("resource.lock.manager", resourceLockManager);

         // Call service
         IHandler handler = AxisServiceHandler.getHandler(ASVConfiguration
               .getInstance(), mc);
         ((AxisServiceHandler) handler).setAsAsync(true);
         handler.prepare();
         handler.execute();
      } 
      finally
      {
         // Runs even when the handler throws, so the values set above do not remain for the next
         // request.
         ThreadProperties.clear();
         perf.stop();
      }
   }

   public void reconfigure(Configuration configuration)
   {
      PerfLog perf = SDSLogger.getLogger(ASVCategory.PERF).start(getClass(), SDSLevel.WARN, "ENTER");
      // Reruns configure inside its own timing entry.
      configure(configuration);
      perf.stop();
   }

   public void resume()
   {
      resumeNow();
   }

   public void start()
   {
      // Unlike resume, start also begins periodic database schema validation after the housekeeper
      // is started.
      resumeNow();
      
      //DO DB schema validation + interval
      DBSchemaValidatorAtIntervals.getInstance().startDBSchemaValidationAtIntervals(DBSchemaValidator.ComponentName.NC);
   }

   private synchronized void resumeNow()
   {
      PerfLog perf = SDSLogger.getLogger(ASVCategory.PERF).start(getClass(), SDSLevel.FATAL, "ENTER");

      SDSLogger.getLogger(ASVCategory.AUDIT).startService("AgentService",
            "Success");

      // A second start or resume without a stop finds the existing housekeeper, logs a debug
      // message and leaves both it and the suspended flag as they are; the audit start entry above
      // is written in both cases.
      if (null == m_housekeeper)
      {
         m_housekeeper = new AgentHouseKeeper();
         m_housekeeper.start();
         setSuspended(false);
      }
      else
      {
         SDSLogger.getLogger(ASVCategory.TRACE).debug(
               "Error in resume/starting the agent service house keeper");
      }

      perf.stop();
   }

   public void stop()
   {
      suspendNow();
   }

   public void suspend(boolean immediately)
   {
      suspendNow();
   }

   private synchronized void suspendNow()
   {
      PerfLog perf = SDSLogger.getLogger(ASVCategory.PERF).start(getClass(), SDSLevel.FATAL, "ENTER");
      // The flag is set before the housekeeper stops, so invokeImpl refuses new requests from this
      // point.
      setSuspended(true);

      if (null != m_housekeeper)
      {
         m_housekeeper.stop();
         // Clearing the field lets a later resumeNow create a fresh housekeeper.
         m_housekeeper = null;
      }

      SDSLogger.getLogger(ASVCategory.AUDIT).stopService("AgentService",
            "Success");
      perf.stop();
   }

   private void setSuspended(boolean suspended)
   {
      m_suspended = suspended;
   }

   private boolean isSuspended()
   {
      return m_suspended;
   }
   
   private boolean isAsynch(BIBusEnvelope biBusEnv){
	   // Defaults to asynchronous, so a request whose body has no child element counts as
	   // asynchronous.
	   boolean asynch=true;
	 
	   Element body = biBusEnv.getBody();
	   Iterator children = body.elementIterator();
	   if (children.hasNext()){
		   Element child = (Element) children.next();
		   String method = child.getName();
		   // Only the first child of the body is checked; a name matching one of the three
		   // operation constants makes the request synchronous.
		   if (method != null && method.equals(PREVIEW_RUNNING_AGENT) || method.equals(DELETE_HOT_LIST)|| method.equals(GET_TRANSLATED_HISTORY_TOPIC)){
			   asynch=false;  
		   }
	   }
	   return asynch;
   }
}
