/*
 * Base class for agents backed by an authored agent definition; it reads the sequencing mode and
 * event key from that definition for its subclasses and for views that delegate to them.
 */
package com.norbevia.asv.agent;

import com.norbevia.asv.ASVCategory;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.developer.schemas.bibus._3.AuthoredAgentDefinition;
import com.norbevia.developer.schemas.bibus._3.StringArrayProp;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;

public abstract class AuthoredAgent extends BaseAgent
{
    public AuthoredAgent (AuthoredAgentDefinition authoredAgent, 
                          JobBiBusHeaders headers)
    {
        super(authoredAgent, headers); 
    }

    public AuthoredAgentDefinition getAuthoredAgentDefinition()
    {
        return (AuthoredAgentDefinition) getBaseClass();
    }

    public String getSequencing()
    {
        String sequencing = getAuthoredAgentDefinition().getSequencing().getValue();
        // A definition with no sequencing value is logged at INFO under the runtime category and
        // treated as "sequential", so the tasks run in series.
        if (sequencing == null)
        {
            String msg = "Sequencing is null for agent [" + getAuthoredAgentDefinition().getDefaultName() 
                          + "], this agent's tasks will be run in series";
            SDSLogger logger = SDSLogger.getLogger(ASVCategory.RUNTIME);
            logger.log(SDSLevel.INFO, AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[] { msg });
            sequencing="sequential";
        }
        return sequencing;
    }
  
    public String getEventKey()
    {
        // Appends a semicolon after every element, so ["a", "b"] becomes "a;b;"; a missing
        // property or array gives the empty string.
        StringBuffer ret_value = new StringBuffer("");
        AuthoredAgentDefinition agentDefinition = getAuthoredAgentDefinition();
        StringArrayProp eventKeyStringArrayProp = agentDefinition.getEventKey();
        if (eventKeyStringArrayProp != null)
        {
            String[] eventKeyStringArray =  eventKeyStringArrayProp.getValue();
            if (eventKeyStringArray != null)
            {
                for (int i=0; i < eventKeyStringArray.length; i++)
                {
                    ret_value.append(eventKeyStringArray[i]);
                    ret_value.append(";");
                }
            } 
        }
        return ret_value.toString();
    }
    
}
