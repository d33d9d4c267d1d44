/*
 * Async wrapper for the agent service handler that supplies default wait thresholds. It also fills
 * the async result element with a status, details and prompt attachments taken from the agent held
 * in the async context.
 */
package com.norbevia.asv.service;

import com.norbevia.asv.ASVCategory;
import com.norbevia.asv.PromptPageGenerator;
import com.norbevia.asv.agent.BaseAgent;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.jsmcommon.soap.service.AsyncServiceImpl;
import com.norbevia.jsmcommon.soap.util.AxisUtils;
import com.norbevia.pogo.async.AsyncContext;
import com.norbevia.pogo.pdk.MessageContext;

import org.dom4j.Element;

public class ASVAsyncService extends AsyncServiceImpl
{
   public ASVAsyncService(ASVHandler handler, MessageContext context)
   {
      super(handler, ASVCategory.TRACE, context);
   }

   protected int getDefaultPrimaryThreshold()
   {
      // Passes a default of 7 with its property key; the secondary threshold uses 120.
      return calculateThreshold(7, "primary.wait.asv");
   }

   protected int getDefaultSecondaryThreshold()
   {
      return calculateThreshold(120, "secondary.wait.asv");
   }

   protected Element addAsynchDetail(Element resultElement, AsyncContext ac, String status)
   {
      Element detailsEle=null;
      if(resultElement == null)
          return null;

      // Only a BaseAgent context object supplies a reply and a prompt page generator; any other
      // object leaves both null.
      Object cntx = ac.getContextObj();
      AsynchReply reply=null;
      PromptPageGenerator ppg=null;
      if(cntx instanceof BaseAgent){
          BaseAgent ba=(BaseAgent)cntx;
          reply = (ba == null)? null:ba.getReply();
          ppg = (ba==null)? null: ba.getPromptPageGenerator();
      }

      // A reply from the agent overrides the given status with complete and copies the reply's
      // details into the result element.
      if(reply!=null){
				  addStatusElement(resultElement, AsynchReplyStatusEnum.complete.getValue());
          AxisUtils.getInstance().addElements(resultElement, reply.getDetails());
      }else{
				addStatusElement(resultElement, status);
      }


      //add the attachments for the prompts
      if (ppg != null)
          ppg.addPromptPageAttachment(ac.getMessageContext());

      // The result element is changed in place; the value returned is null on every path.
      return detailsEle;
   }

}
