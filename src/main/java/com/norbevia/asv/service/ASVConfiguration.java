package com.norbevia.asv.service;

import com.norbevia.jsmcommon.soap.service.IServiceConfiguration;

import java.util.HashMap;
import java.util.Map;

/**
 * Singleton holding the WSDD locations and service name that ASVHandler passes to
 * AxisServiceHandler.
 */
public class ASVConfiguration implements IServiceConfiguration
{

   /** Key value for specifying the WSDD filename */
   public static final String WSDD_FILE = "wsdd.file";
   
   /** Key value for specifying the WSDD file for the Axis client */
   public static final String WSDD_CLIENT_FILE = "wsdd.client.file";

   private static final String serviceName = "agentService";
   private static final String wsddfile = "/com/norbevia/asv/service/asvdeploy.wsdd";
   private static final String wsddClientFile = "/com/norbevia/asv/service/asvClientDeploy.wsdd";
   /**
    * Static initializers run in textual order. This null assignment runs before m_instance is
    * built, and the constructor then fills the map. Moving m_instance above this line would let
    * this assignment wipe the filled map.
    */
   private static Map properties = null;
   
   private static final ASVConfiguration m_instance = new ASVConfiguration();

   /**
    * Returns the singleton Configuration instance
    * 
    * @return ASVConfiguration
    */
   public static ASVConfiguration getInstance()
   {
      return m_instance;
   }

   private ASVConfiguration()
   {
      // build up the properties for this service
      properties = new HashMap();
      // location of the deployment WSDD
      properties.put(WSDD_FILE, wsddfile);
      // location of the deployment WSDD for the client
      properties.put(WSDD_CLIENT_FILE, wsddClientFile);
      // service name
      properties.put("service.name", serviceName);
   }

   public Object getProperty(Object key)
   {
      return properties.get(key);
   }

   /**
    * This writes to the one shared map, so every caller of getInstance sees the change.
    */
   public void setProperty(Object key, Object value)
   {
      properties.put(key, value);
   }

}
