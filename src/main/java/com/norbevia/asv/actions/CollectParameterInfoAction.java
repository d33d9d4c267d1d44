package com.norbevia.asv.actions;

import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.asv.parameters.TaskParameterInfo;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.BaseParameter;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.jsmcommon.i18n.LocalizableException;
import com.norbevia.jsmcommon.soap.client.Client;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * An action that collects the parameter information of the steps it runs. The
 * accumulated information is available as a TaskParameterInfo[] through
 * getParameterInfo().
 */
public class CollectParameterInfoAction extends AgentAction {

    /**
     * Accumulates TaskParameterInfo entries across doActions calls until reset() clears them.
     */
    private ArrayList m_parameterInfo = new ArrayList();
    private ParameterValue[] m_submitParams;

    /**
     * constructor
     */
    public CollectParameterInfoAction() {

    }

    /**
     * constructor
     * 
     * @param pvs parameter values
     */
    public CollectParameterInfoAction(ParameterValue[] pvs) {
        m_submitParams = pvs;
    }

    /**
     * Returns parameter info.
     * 
     * @return parameter info
     */
    public TaskParameterInfo[] getParameterInfo() {
        return (TaskParameterInfo[]) m_parameterInfo.toArray(new TaskParameterInfo[0]);
    }

    /**
     * Returns unresolved parameters from all AgentTasks.
     * 
     * @return unresolved parameters
     */
    public BaseParameter[] getMissingParameters() {
        ArrayList unresolvedtaskParams = new ArrayList();
        // Null entries and tasks without missing parameters are skipped. The rest are flattened in
        // collection order, and duplicates are kept.
        for (Iterator iter = m_parameterInfo.iterator(); iter.hasNext();) {
            TaskParameterInfo tpi = (TaskParameterInfo) iter.next();
            if ((tpi != null) && (tpi.getMissingParameters() != null)) {
                unresolvedtaskParams.addAll(Arrays.asList(tpi.getMissingParameters()));
            }
        }
        return (BaseParameter[]) unresolvedtaskParams.toArray(new BaseParameter[0]);
    }

    @Override
    public void reset() {
        m_parameterInfo.clear();
        super.reset();
    }

    /**
     * Runs the step and adds its parameter information to m_parameterInfo.
     *
     */
    @Override
    public void doActions(BaseStepObject step) throws AgentServiceException {

        // The step runs before its parameter info is read, and a null result is not stored.
        step.run(this);
        TaskParameterInfo pInfo = step.getParameterInfo();
        if (pInfo != null) {
            m_parameterInfo.add(pInfo);
        }
    }

    @Override
    public AsynchReply runAgentTaskTarget(
            Client.ServiceEnum service,
            String searchPath,
            ParameterValue[] parametervalues,
            Option[] optionValues)
            throws LocalizableException {
        // Returns null instead of failing like the base version, so steps run under this action
        // yield parameter info without their targets being run here.
        return null;
    }

}
