/*
 * Checks that each attachment named in an agent memo's delivery options can be produced by a
 * report task of the same agent, and turns every mismatch into a warning. validate climbs from the
 * memo target to the topmost step, gathers every report target below it, and registers each
 * report's search path, formats, locales and name in one ReportAttachmentChecker. It then flattens
 * the memo parts of the options into that checker and asks which attachments have no matching
 * output.
 */
package com.norbevia.asv.taskTargets;

import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.asv.BaseStepObjectContainer;
import com.norbevia.asv.agent.Agent;
import com.norbevia.developer.schemas.bibus._3.AgentTaskDefinition;
import com.norbevia.developer.schemas.bibus._3.DeliveryOptionMemoPart;
import com.norbevia.developer.schemas.bibus._3.MemoPart;
import com.norbevia.developer.schemas.bibus._3.MemoPartComposite;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.OptionArrayProp;
import com.norbevia.developer.schemas.bibus._3.RunOptionEnum;
import com.norbevia.developer.schemas.bibus._3.RunOptionLanguageArray;
import com.norbevia.developer.schemas.bibus._3.RunOptionStringArray;
import com.norbevia.developer.schemas.bibus._3.SeverityEnum;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.developer.schemas.bibus._3.TokenProp;
import com.norbevia.dls.i18n.DlsI18NCode;
import com.norbevia.jsmcommon.i18n.I18NMessage;
import com.norbevia.jsmcommon.util.LocaleUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class AttachmentValidator {

    private Option[] m_options;
    private BaseAgentTaskTarget m_batt;
    private ReportAttachmentChecker m_reportAttachmentChecker;

    public AttachmentValidator(AgentMemoTarget amt, Option[] options) {
        m_options = options;
        m_batt = amt;
        final String contentLocale = amt.getHeaders().getUserPreferenceContentLocale();
        String format = "HTML"; // If there is a problem, then just set
        // to HTML
        try {
            format = LocaleUtil.getUserPreference("format", amt.getHeaders().getBiBusHeader());
        } catch (Exception e) {
        }
        // The content locale and format become the defaults an attachment falls back to when its
        // memo part names none of its own.
        m_reportAttachmentChecker = new ReportAttachmentChecker(contentLocale, format);
    }

    // Returns a warning for each attachment whose output is not available
    public I18NMessage[] validate() {
        // The empty array stands for no warnings and also serves as the typed template for
        // toArray.
        I18NMessage[] result = new I18NMessage[0];
        extractReports();
        // This must follow extractReports so the agent's report paths are known when attachments
        // are compared. The checker is never cleared, so a second validate call adds the parts
        // again and reports each faulty one again.
        parseMemoPartObjects(m_options);
        // Each entry has the form "attachmentName:reportName", and that whole string is the only
        // parameter of one warning; for example, two faulty attachments give two warnings.
        String[] faultyAttachmentNames = m_reportAttachmentChecker.doValidation();
        if (faultyAttachmentNames.length > 0) {
            ArrayList messages = new ArrayList();
            I18NMessage oneMessage = null;
            for (int counter = 0; counter < faultyAttachmentNames.length; counter++) {
                oneMessage = new I18NMessage(DlsI18NCode.MSG_DS_OUTPUT_NOT_AVALABLE,
                        new Object[]{faultyAttachmentNames[counter]},
                        SeverityEnum.warn);
                messages.add(oneMessage);
            }
            result = (I18NMessage[]) messages.toArray(result);
        }
        return result;
    }


    private void parseMemoPartObjects(Option[] options) {
        DeliveryOptionMemoPart doMemoPart = null;
        for (int counter = 0; counter < options.length; counter++) {
            // Options of other types are ignored, and each memo option contributes only its single
            // root part.
            if (options[counter] instanceof DeliveryOptionMemoPart) {
                doMemoPart = (DeliveryOptionMemoPart) options[counter];
                MemoPart memoPart = doMemoPart.getValue();
                parseMemo(new MemoPart[]{memoPart});
            }
        }
    }

    private void parseMemo(MemoPart[] memos) {
        for (int i = 0; i < memos.length; i++) {
            MemoPart memoPart = memos[i];
            // Composites are descended into recursively, so only leaf parts reach the checker; an
            // empty composite adds nothing.
            if (memoPart instanceof com.norbevia.developer.schemas.bibus._3.MemoPartComposite) {
                MemoPartComposite theComposite = ((MemoPartComposite) memoPart);
                MemoPart[] theMemos = theComposite.getParts();
                parseMemo(theMemos);
            } else {
                m_reportAttachmentChecker.addMemoPart(memoPart);
            }
        }
    }

    private void populateReportList(List subSteps, ArrayList reportList) {
        Object oneObj = null;
        for (Iterator steps = subSteps.iterator(); steps.hasNext(); ) {
            oneObj = steps.next();
            // The container test comes first, so an object matching both types is searched rather
            // than added; any other step type is skipped.
            if (oneObj instanceof BaseStepObjectContainer) {
                List lowerSteps = ((BaseStepObjectContainer) oneObj).getSubSteps();
                populateReportList(lowerSteps, reportList);
            } else if (oneObj instanceof AgentReportTarget) {
                reportList.add(oneObj);
            }
        }
    }

    private void extractReports() {
        ArrayList reportList = new ArrayList();
        BaseStepObject bso = m_batt.getParent();
        boolean parentIsFound = false;
        // Climbs until it reaches a step whose parent is null, which is the root of the step tree.
        while (!parentIsFound) {
            if (bso.getParent() == null)
                parentIsFound = true;
            else
                bso = bso.getParent();

        }
        // Reports are gathered only when that root is an Agent. Otherwise no paths are registered,
        // and every attachment whose path is not eventOutput is flagged.
        if (bso instanceof Agent) {
            Agent theAgent = (Agent) bso;
            List subSteps = theAgent.getSubSteps();
            populateReportList(subSteps, reportList);
            extractAttachableParts(reportList);
        }
    }

    private void extractParts(AgentReportTarget art) {
        if (art == null) return;
        BaseStepObject bso = art.getParent();
        // The cast requires the report target's parent step to hold an AgentTaskDefinition as its
        // base class.
        AgentTaskDefinition reportTaskDefinition = (AgentTaskDefinition) bso.getBaseClass();
        OptionArrayProp oap = reportTaskDefinition.getOptions();
        if (oap == null || oap.getValue() == null) return;
        RunOptionStringArray aosa = null;
        RunOptionLanguageArray rola = null;
        String defaultFormat = "";
        String locale = "";
        // If reading the preferences throws, the defaults stay empty strings.
        try {
            defaultFormat = LocaleUtil.getUserPreference("format", m_batt.getHeaders().getBiBusHeader());
            locale = m_batt.getHeaders().getUserPreferenceContentLocale();
        } catch (Exception e) {
        }

        // These single-element defaults, the user's format and content locale, apply unless the
        // report's run options give outputFormat or outputLocale arrays.
        String[] supportedFormats = new String[]{defaultFormat};
        String[] supportedLocales = new String[]{locale};
        Option[] reportOptions = oap.getValue();
        // A later matching option overrides an earlier one, while a null option value keeps the
        // current array.
        for (int counter = 0; counter < reportOptions.length; counter++) {
            if (reportOptions[counter] instanceof RunOptionStringArray) {
                aosa = (RunOptionStringArray) reportOptions[counter];
                if (RunOptionEnum.outputFormat.equals(aosa.getName()))
                    supportedFormats = aosa.getValue() == null ? supportedFormats : aosa.getValue();
            } else if (reportOptions[counter] instanceof RunOptionLanguageArray) {
                rola = (RunOptionLanguageArray) reportOptions[counter];
                if (RunOptionEnum.outputLocale.equals(rola.getName()))
                    supportedLocales = rola.getValue() == null ? supportedLocales : rola.getValue();
            }
        }
        StringProp sp = reportTaskDefinition.getSearchPath();
        if (sp != null) {
            String reportName = null;
            TokenProp tp = reportTaskDefinition.getDefaultName();
            if (tp != null)
                reportName = tp.getValue();
            String searchPath = sp.getValue();
            // Reports with no search path are not registered; a null default name is stored as it
            // is.
            if (searchPath != null)
                m_reportAttachmentChecker.addPathMap(searchPath, supportedLocales, supportedFormats, reportName);
        }
    }

    private void extractAttachableParts(ArrayList reportList) {
        if (reportList.size() < 1) return;
        AgentReportTarget[] artArray = (AgentReportTarget[]) reportList.toArray(new AgentReportTarget[0]);
        for (int counter = 0; counter < artArray.length; counter++) {
            extractParts(artArray[counter]);
        }
    }


}
