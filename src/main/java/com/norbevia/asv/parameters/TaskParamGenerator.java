/*
 * Builds the parameter values an agent task sends to its target, from the task definition's
 * parameter assignments and defaults and from the rows of the agent's result set.
 * makeParameterInfo is the entry point: it reads the target's parameters, has makeParameters
 * resolve values, then hands both to MissingParameterHandler to find the target parameters still
 * unfilled. makeParameters turns each assigned result-set column into a source
 * Parameter/ParameterValue pair collected in a SourceParametersHolder and folds history-topic
 * values into the defaults. It then maps source values onto target parameters, either directly by
 * data item name or by running a drill-through specification on the batch report service, with
 * model paths looked up in Content Manager. Before each of those service calls the task headers'
 * tracking conversation context is set to null.
 */
package com.norbevia.asv.parameters;

import com.norbevia.asv.ASVCategory;
import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.AgentTask;
import com.norbevia.asv.BaseAgentTaskTarget;
import com.norbevia.asv.ResolveParametersUtil;
import com.norbevia.asv.agent.Agent;
import com.norbevia.asv.agent.AgentView;
import com.norbevia.asv.agent.BaseAgent;
import com.norbevia.asv.formatters.IdentityFormatter;
import com.norbevia.asv.formatters.XMLEncodeFormatter;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.asv.resultset.MetadataItem;
import com.norbevia.asv.resultset.ResultSet;
import com.norbevia.asv.resultset.ResultSetDataValue;
import com.norbevia.asv.resultset.ResultSetDistinctTopicFiltered;
import com.norbevia.asv.resultset.ResultSetKey;
import com.norbevia.asv.resultset.ResultSetLinePieces;
import com.norbevia.asv.resultset.ResultSetTopic;
import com.norbevia.developer.schemas.bibus._3.AgentDefinition;
import com.norbevia.developer.schemas.bibus._3.AgentDefinitionView;
import com.norbevia.developer.schemas.bibus._3.AsynchDetail;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailDrillThroughRequest;
import com.norbevia.developer.schemas.bibus._3.AsynchDetailParameterValues;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchOptionInt;
import com.norbevia.developer.schemas.bibus._3.AsynchReply;
import com.norbevia.developer.schemas.bibus._3.AsynchReplyStatusEnum;
import com.norbevia.developer.schemas.bibus._3.AsynchSpecification;
import com.norbevia.developer.schemas.bibus._3.AuthoredReport;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseClassArrayProp;
import com.norbevia.developer.schemas.bibus._3.BaseParameter;
import com.norbevia.developer.schemas.bibus._3.BaseParameterAssignment;
import com.norbevia.developer.schemas.bibus._3.BaseParameterAssignmentArrayProp;
import com.norbevia.developer.schemas.bibus._3.BaseReport;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.MultilingualString;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.Parameter;
import com.norbevia.developer.schemas.bibus._3.ParameterAssignmentDataItem;
import com.norbevia.developer.schemas.bibus._3.ParameterCapabilityEnum;
import com.norbevia.developer.schemas.bibus._3.ParameterDataTypeEnum;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.ParameterValueArrayProp;
import com.norbevia.developer.schemas.bibus._3.ParmValueItem;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.RefProp;
import com.norbevia.developer.schemas.bibus._3.Report;
import com.norbevia.developer.schemas.bibus._3.ReportServiceDrillThroughSpecification;
import com.norbevia.developer.schemas.bibus._3.ReportView;
import com.norbevia.developer.schemas.bibus._3.SearchPathSingleObject;
import com.norbevia.developer.schemas.bibus._3.SimpleParmValueItem;
import com.norbevia.developer.schemas.bibus._3.Specification;
import com.norbevia.developer.schemas.bibus._3.Tracking;
import com.norbevia.jsmcommon.i18n.I18NCode;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.BatchReportServiceClientPort;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.tse.HistoryTopicsEnum;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.LocaleUtil;
import com.norbevia.jsmcommon.util.ObjectModelUtil;
import com.norbevia.jsmcommon.util.ValidationResultHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Declares no fields; every map, holder and array used while resolving lives in local variables of
 * a single makeParameterInfo call, and the only shared state touched is the calling task's headers
 * and target.
 */
public final class TaskParamGenerator {

    /**
     * Fills a TaskParameterInfo in three ordered steps: target parameters, resolved values,
     * missing parameters. callingTask must not be null here, because getTargetParameters
     * dereferences it before makeParameters' own null check is reached.
     */
    public TaskParameterInfo makeParameterInfo(AgentTask callingTask, ResultSet agentResultSet, String targetSearchPath)
            throws AgentServiceException {

        TaskParameterInfo tpi = new TaskParameterInfo();

        // This must come first: makeParameters reads the target parameters back from tpi to decide
        // whether the target is OLAP.
        tpi.setTargetParameters(getTargetParameters(callingTask, agentResultSet));

        ParameterValue[] parameterValues = makeParameters(callingTask, tpi, agentResultSet, targetSearchPath);
        tpi.setParameterValues(parameterValues);

        // The handler gets the target parameters both here and in the call below; the resolved
        // values it is compared against come from tpi, so it must run after setParameterValues.
        MissingParameterHandler mph = new MissingParameterHandler(new ValidationResultHandler(null), tpi.getTargetParameters());

        mph.getMissingParameters(callingTask, tpi.getTargetParameters(), tpi.getParameterValues(), agentResultSet);

        // The handler's m_missingParams list is read directly after getMissingParameters runs and
        // copied into a typed array.
        tpi.setMissingParameters((BaseParameter[]) mph.m_missingParams.toArray(new BaseParameter[0]));

        return tpi;
    }

    /**
     * Returns the task's stored defaults unchanged when there are no assignments or the result set
     * is empty; otherwise returns values resolved from the result set merged with the defaults,
     * where the merged part may be built by name matching or by a drill-through run depending on
     * whether targetSearchPath is null.
     */
    private ParameterValue[] makeParameters(AgentTask callingTask, TaskParameterInfo tpi, ResultSet agentResultSet, String targetSearchPath)
            throws AgentServiceException {
        BaseParameter[] targetParameters = tpi.getTargetParameters();
        BaseParameterAssignment[] assignments = null;
        ParameterValue[] defaults = null;
        ParameterValue[] parameterValues = null;
        SearchPathSingleObject[] modelPaths = null;

        // resolve parameters
        if (callingTask != null) {
            BaseParameterAssignmentArrayProp assignmentsProp = callingTask.getAgentTaskDefinition().getParameterAssignments();
            if (assignmentsProp != null) {
                assignments = assignmentsProp.getValue();
            }
            ParameterValueArrayProp defaultsProp = callingTask.getAgentTaskDefinition().getParameters();
            if (defaultsProp != null) {
                defaults = defaultsProp.getValue();
            }
        }
        // resolve assignments
        if (assignments == null || assignments.length == 0) {
            // The flag records only whether the definition has any assignment entries, independent
            // of whether the result set has rows.
            tpi.setAssignments(false);
        } else {
            tpi.setAssignments(true);
        }

        //Get all ResultSetTopic's that are assignments
        // Check that there are assignments and if not, return the defaults
        if (assignments != null && assignments.length != 0 && !agentResultSet.isEmpty()) {
            Map functionTopicsByName = new HashMap();
            Map historyTopicsByName = new HashMap();
            String topic_string = "";
            for (int i = 0; assignments != null && i < assignments.length; i++) {
                // Only data-item assignments feed topics or history values; assignments of any
                // other type are skipped in this loop.
                if (assignments[i] instanceof ParameterAssignmentDataItem) {
                    ParameterAssignmentDataItem pidi = (ParameterAssignmentDataItem) assignments[i];
                    String data_item_name = pidi.getDataItemName().get_value();
                    ResultSetLinePieces rslp = new ResultSetLinePieces(data_item_name, new IdentityFormatter());

                    Set topicSet = rslp.getTopics();
                    // Only the first topic of each expression is used. Topic strings from all
                    // assignments are concatenated with no separator, so topics A and B give
                    // A.toString()+B.toString() as the filter string.
                    if (topicSet.iterator().hasNext()) {
                        ResultSetTopic rsTopic = (ResultSetTopic) topicSet.iterator().next();
                        topic_string += rsTopic.toString();
                        // Non-normal (function) topics are remembered by reference so the metadata
                        // loop can add a second parameter for them.
                        if (!rsTopic.normal()) {
                            functionTopicsByName.put(rsTopic.reference(), rsTopic);
                        }
                    } else if (rslp.isConstant()) {
                        String historyTopic = (String) rslp.get(0);
                        historyTopicsByName.put(pidi.getParameterName(), historyTopic);
                    }
                }
            } // end for

            // The result set is wrapped in a distinct-topic filter only when at least one topic
            // was found; otherwise the unfiltered set is used.
            if (topic_string.length() > 0) {
                agentResultSet = new ResultSetDistinctTopicFiltered(agentResultSet, topic_string);
            }

            Iterator topicNameIt = agentResultSet.getMetadata();
            // One query item is excluded from the count; with one or fewer query items the
            // metadata loop below does not run and no source parameters are created.
            int totalColumnsUsedAsParameters = agentResultSet.numQueryItems() - 1;

            // Collecting the keys into a TreeSet gives a sorted set of rows; its size is how many
            // value items each source parameter gets, and getParameterValues walks it in that
            // order.
            Set keyset = (Set) agentResultSet.asCollection(new TreeSet());
            int numRowsReturned = keyset.size();

            // True when any target parameter has memberUniqueName type; this steers both the
            // source parameter type and which cell value becomes the 'use' value.
            boolean olapTarget = isOlapTarget(targetParameters);
            SourceParametersHolder holder = new SourceParametersHolder();

            // make sure there ARE parameter values (via topics) before querying the source
            while (topicNameIt.hasNext() && totalColumnsUsedAsParameters > 0 && topic_string.length() > 0) {
                MetadataItem metadataItem = (MetadataItem) topicNameIt.next();
                // The status topic is skipped with a case-insensitive name comparison, so it never
                // becomes a parameter.
                if (metadataItem.name().compareToIgnoreCase(ResultSet.STATUS_TOPIC.name()) != 0) {
                    ResultSetTopic currentTopic = metadataItem.makeTopic();
                    String caption = metadataItem.caption();
                    // The type is worked out once per column and reused for the function-topic
                    // parameter below.
                    ParameterDataTypeEnum typeEnum = getSourceContextType(olapTarget, metadataItem);
                    createSourceParams(currentTopic, metadataItem.expression(), caption, typeEnum, numRowsReturned, keyset,
                        agentResultSet, callingTask, holder, false, olapTarget);
                    // For a column whose reference matches a function topic, a second source
                    // parameter is added named by the function topic's string, so both the plain
                    // column and its function form can be matched against data item names.
                    if (functionTopicsByName.containsKey(currentTopic.reference())) {
                        currentTopic = (ResultSetTopic) functionTopicsByName.get(currentTopic.reference());
                        createSourceParams(currentTopic, currentTopic.toString(), caption, typeEnum, numRowsReturned, keyset,
                            agentResultSet, callingTask, holder, false, olapTarget);
                    }
                }
            }

            // callingTask is non-null here because assignments can only be non-empty when a task
            // was supplied. The locale comes from the user's content locale preference in the task
            // headers.
            Iterator iter = historyTopicsByName.keySet().iterator();
            while (iter.hasNext()) {
                String parameterName = (String) iter.next();
                String historyTopic = (String) historyTopicsByName.get(parameterName);
                Locale locale = LocaleUtil.getLocale(callingTask.getHeaders().getUserPreferenceContentLocale());
                HistoryTopicsEnum topicType = HistoryTopicsEnum.getTypeEnum(historyTopic, locale);
                // The parameter data type is taken from the history topic's own type rather than
                // from any result-set column.
                ParameterDataTypeEnum typeEnum = ObjectModelUtil.getParameterType(topicType.getType());

                // Create the parameter value for the requested history parameter by calling createSourceParams with a
                // null topic and the history flag set; numRowsReturned determines how many rows the value gets.

                SourceParametersHolder historyHolder = createSourceParams(null, parameterName, topicType.getTopic(locale),
                    typeEnum, numRowsReturned, null, null, callingTask, new SourceParametersHolder(), true, olapTarget);
                // The history value is named after the target parameter itself, not a data item,
                // so it is merged into the defaults rather than going through assignment matching.
                defaults = ResolveParametersUtil.mergeParameters(defaults, historyHolder.getParametersValue());
            }

            ParameterValue[] merged = null;
            // Target values and model paths are fetched only when the metadata loop produced at
            // least one source parameter; otherwise merged stays null and only defaults are
            // returned.
            if (holder.getParametersValue().length > 0) {
                parameterValues = getParameterValues(callingTask);
                // remove assignments from target parameters
                parameterValues = trimParameterValues(parameterValues, assignments);

                // Model paths are looked up once, before the loop, and reused for every
                // drill-through run.
                modelPaths = getModelPaths(callingTask);
                while (holder.hasNext()) {
                    ParameterValue[] m_param = holder.getNext();
                    ParameterValue[] assignedParameters = new ParameterValue[0];
                    // With a target search path each batch from the holder is resolved by a
                    // drill-through run; without one, the holder's full source values are mapped
                    // to target names by data item name. Results of every iteration are appended
                    // into merged.
                    if (targetSearchPath != null) {
                        assignedParameters = getParameterValuesByDrillThroughCall(callingTask, modelPaths, holder.getParameters(),
                            m_param, assignments, targetParameters, parameterValues, targetSearchPath);
                    } else {
                        assignedParameters = getMatchingParameterAssignmentValue(assignments, holder.getParametersValue());
                    }
                    merged = ResolveParametersUtil.appendParameters(merged, assignedParameters);
                } // end while
            }
            // merged is null when the holder yielded no batches, in which case the result comes
            // from the defaults alone.
            ParameterValue[] resolvedParameters = ResolveParametersUtil.mergeParameters(merged, defaults);
            return resolvedParameters;
        } else { // no assignments or empty result
            return defaults;
        }
    }

    /**
     * Drops target parameter values whose names are assigned, so assigned parameters are supplied
     * only from the result set. Example: values P1, P2, P3 with an assignment for P2 return P1 and
     * P3. A null input gives an empty array, never null.
     */
    private ParameterValue[] trimParameterValues(ParameterValue[] targetParameterValues, BaseParameterAssignment[] assignments) {
        // remove assignments from targetParameterValues
        HashSet assignmentHashSet = new HashSet();

        if (assignments != null) {
            for (int i = 0; i < assignments.length; i++) {
                // Every assignment is cast without a type check; any other assignment type raises
                // ClassCastException.
                assignmentHashSet.add(((ParameterAssignmentDataItem) assignments[i]).getParameterName());
            }
        }

        ArrayList trimmedTargetParameterValues = new ArrayList();
        if (targetParameterValues != null) {
            for (int j = 0; j < targetParameterValues.length; j++) {
                if (!assignmentHashSet.contains(targetParameterValues[j].getName())) {
                    trimmedTargetParameterValues.add(targetParameterValues[j]);
                }
            }
        }

        return (ParameterValue[]) trimmedTargetParameterValues.toArray(new ParameterValue[0]);
    }

    /**
     * Starts from the metadata item's own type and switches to memberUniqueName only when the
     * column is flagged as a MUN and either the target is OLAP or the olap.rel.drill property
     * allows it.
     */
    private ParameterDataTypeEnum getSourceContextType(boolean isOlapTarget, MetadataItem mdi) {
        ParameterDataTypeEnum type = ObjectModelUtil.getParameterType(mdi.type());
        // Boolean.valueOf yields true only for the string "true" in any case; null or any other
        // text gives false. The property is read only when the MUN flag is true and the target is
        // not OLAP.
        if (Boolean.valueOf(mdi.getMun()) && (isOlapTarget || useOlapSourceForRelational_573062())) {
            type = ParameterDataTypeEnum.memberUniqueName;
        }
        return type;
    }

    /**
     * Scans the target parameters and stops at the first memberUniqueName one. An empty array
     * gives false; a null array is not accepted.
     */
    private boolean isOlapTarget(BaseParameter[] targetParameters) {
        // assume isOLAP is false
        boolean isOlapTarget = false;
        for (int i = 0; i < targetParameters.length; i++) {
            ParameterDataTypeEnum type = targetParameters[i].getType();
            // First instance of a memberUniqueName and we assume its OLAP then break out of the loop.
            if (isOlapTarget = (type.equals(ParameterDataTypeEnum.memberUniqueName))) {
                break;
            }
        }
        return isOlapTarget;
    }

    // returns the value of the property "olap.rel.drill", or true if reading the property throws
    private boolean useOlapSourceForRelational_573062() {
        // The lookup happens on every call; getParameterValues may call this once per result row
        // when the topic is not a caption and the target is not OLAP.
        boolean useOlap = true;
        try {
            String val = CRNProperties.getInstance().getProperty("olap.rel.drill");
            // A property returned as null parses to false, so only an exception keeps the default
            // of true.
            useOlap = Boolean.valueOf(val);
        } catch (PropertiesException e) {
            // Ignore. Assume useOlap is true.
        }
        return useOlap;
    }

    /**
     * Builds one source Parameter and ParameterValue, both named by expression, and adds the pair
     * to the given holder, which is returned. Normal columns get one value item per row; history
     * parameters get copies of the caption.
     */
    private SourceParametersHolder createSourceParams(ResultSetTopic topic, String expression, String name,
            ParameterDataTypeEnum typeEnum, int numRowsReturned, Set keyset, ResultSet agentResultSet, AgentTask task,
            SourceParametersHolder holder, boolean isHistory, boolean olapTarget) {

        Parameter param = new Parameter();
        ParameterValue paramValue = new ParameterValue();

        initialiseParameterValues(param, paramValue, expression, name, typeEnum);
        ParmValueItem[] spvi = null;

        // For a normal column with zero rows spvi stays null, so the value is added with a null
        // item array.
        if (numRowsReturned > 0 && !isHistory) {
            spvi = getParameterValues(keyset, agentResultSet, topic, task, olapTarget);
        } else if (isHistory) {
            // History values get one item per row and at least one: 3 rows give three identical
            // items, 0 rows give one.
            int rows = (numRowsReturned > 0) ? numRowsReturned : 1;
            List historyValuesList = new ArrayList(rows);
            for (int i = 0; i < rows; i++) {
                SimpleParmValueItem pvi = new SimpleParmValueItem();
                // Both display and use carry the history topic caption passed in as name.
                pvi.setDisplay(name);
                pvi.setInclusive(true);
                pvi.setUse(name);
                historyValuesList.add(pvi);
            }
            spvi = (ParmValueItem[]) historyValuesList.toArray(new ParmValueItem[historyValuesList.size()]);
        }
        paramValue.setValue(spvi);
        holder.addParameters(param, paramValue);

        return holder;
    }

    /**
     * Produces one inclusive value item per row key, in the key set's iteration order. Display
     * always carries the presentation value; the use value depends on the topic and target kind.
     */
    private ParmValueItem[] getParameterValues(Set rsKeyset, ResultSet agentResultSet, ResultSetTopic currentTopic, AgentTask task,
            boolean olapTarget) {
        Iterator keysetIt = rsKeyset.iterator();
        ArrayList spvis = new ArrayList();

        while (keysetIt.hasNext()) {
            ResultSetKey key = (ResultSetKey) keysetIt.next();
            // Each cell is read by row key and topic from the result set passed in, which in
            // makeParameters is the filtered one.
            ResultSetDataValue rsdv = agentResultSet.getDataValue(key, currentTopic);
            String use = "";

            // for caption topics, just take the display value of the topic
            if (currentTopic.caption()) {
                use = rsdv.getPresentationValue();
            }

            // if not, and we are drilling into OLAP or into relational with a MUN,
            // prefer the drill-through value, then the raw value, then the presentation value
            else if (olapTarget || useOlapSourceForRelational_573062()) {
                // Fallback chain for OLAP or MUN drilling: a non-empty drill-through value wins,
                // then the raw value, then the presentation value. Example: drill-through value
                // null and raw value "" give the presentation value.
                String drillThroughValue = task.getDrillThroughValue(rsdv, currentTopic);
                if (drillThroughValue != null && !"".equals(drillThroughValue)) {
                    use = drillThroughValue;
                } else {
                    use = rsdv.getRawValue();
                }
                if (use == null || use.equals("")) {
                    use = rsdv.getPresentationValue();
                }
            } else {
                // Relational targets without MUN drilling use the raw value as is, even when it is
                // null or empty.
                use = rsdv.getRawValue();
            }

            SimpleParmValueItem pvi = new SimpleParmValueItem();
            pvi.setDisplay(rsdv.getPresentationValue());
            pvi.setInclusive(true);
            pvi.setUse(use);
            spvis.add(pvi);
        }

        return (ParmValueItem[]) spvis.toArray(new ParmValueItem[spvis.size()]);
    }

    /**
     * Names both the parameter and its value by the expression;
     * getMatchingParameterAssignmentValue later looks source values up by this name against each
     * assignment's data item name.
     */
    private void initialiseParameterValues(Parameter param, ParameterValue value, String expression, String caption,
            ParameterDataTypeEnum type) {
        value.setName(expression);
        // Every source parameter is declared as discrete and multi-valued, matching the
        // one-item-per-row values built for it.
        ParameterCapabilityEnum[] pce = new ParameterCapabilityEnum[2];
        pce[0] = ParameterCapabilityEnum.discreteValue;
        pce[1] = ParameterCapabilityEnum.multivalued;
        param.setCapabilities(pce);
        MultilingualString[] ml = new MultilingualString[1];
        ml[0] = new MultilingualString();
        // The caption is stored under the single locale en-us whatever the user's locale.
        ml[0].setLocale("en-us");
        ml[0].setValue(caption);
        param.setCaption(ml);
        param.setName(expression);
        param.setType(type);
    }

    /**
     * Renames source values to target parameter names. Example: a source value named by data item
     * X and an assignment of X to parameter Region yield a value named Region with X's items.
     * Assignments whose data item has no source value are dropped.
     */
    private ParameterValue[] getMatchingParameterAssignmentValue(BaseParameterAssignment[] assignments,
            ParameterValue[] sourceParameterValues) {

        List<ParameterValue> matchingParameterValues = new ArrayList<ParameterValue>();
        Map<String, ParameterValue> sourceParameterMap = new HashMap<String, ParameterValue>();

        for (int i = 0; i < sourceParameterValues.length; i++) {
            ParameterValue sourceParameterValue = sourceParameterValues[i];
            // Source values sharing a name collapse to the last one in the array.
            sourceParameterMap.put(sourceParameterValue.getName(), sourceParameterValue);
        }

        for (int i = 0; i < assignments.length; i++) {
            // Every assignment is cast without a type check, so all must be data-item assignments.
            ParameterAssignmentDataItem parameterAssignment = (ParameterAssignmentDataItem) assignments[i];
            String dataItemName = parameterAssignment.getDataItemName().get_value();
            if (sourceParameterMap.containsKey(dataItemName)) {
                ParameterValue pv = sourceParameterMap.get(dataItemName);
                ParameterValue newParameterValue = createParameterValue(parameterAssignment.getParameterName(), pv);
                matchingParameterValues.add(newParameterValue);

            }
        }
        return matchingParameterValues.toArray(new ParameterValue[matchingParameterValues.size()]);
    }

    /**
     * Builds a ParameterValue carrying pv's items under the target parameter name.
     */
    private ParameterValue createParameterValue(String parameterName, ParameterValue pv) {
        ParmValueItem[] value = pv.getValue();
        ParameterValue paramValue = new ParameterValue(parameterName, value);
        return paramValue;
    }

    /**
     * Runs a drill-through from the task's source to targetSearchPath on the batch report service
     * and returns the parameter values the reply proposes, or null when the run does not end in
     * conversationComplete. Security and SDK client failures are logged as warnings and rethrown
     * as AgentServiceException; the client is closed in every case.
     */
    private ParameterValue[] getParameterValuesByDrillThroughCall(AgentTask task, SearchPathSingleObject[] modelPaths,
            BaseParameter[] sourceParameters, ParameterValue[] sourceParameterValues, BaseParameterAssignment[] pa,
            BaseParameter[] targetParameters, ParameterValue[] parameterValues, String targetSearchPath)
            throws AgentServiceException {
        ParameterValue[] params = null;

        // clear the conversation context on the task's headers
        JobBiBusHeaders headers = task.getHeaders();
        BiBusHeader header = headers.getBiBusHeader();
        Tracking tracking = header.getTracking();
        // The conversation context is nulled on the task's own header objects before the client is
        // created from them, so the run does not carry a previous conversation.
        tracking.setConversationContext(null);
        header.setTracking(tracking);
        headers.setBiBusHeader(header);

        BatchReportServiceClientPort reportService = Client.instance().getBatchReportServiceClient(headers);
        try {
            ParameterValue[] connectionParameterValues = ResolveParametersUtil.getConnectionParameters(task);
            // Connection parameters and the trimmed target values are merged first; the matched
            // source values are merged onto this set before the run.
            parameterValues = ResolveParametersUtil.mergeParameters(connectionParameterValues, parameterValues);
            AsynchOptionInt doNotWait = new AsynchOptionInt();
            // The primary wait threshold of zero is why the reply may still be working and the
            // loop below polls with wait.
            doNotWait.setName(AsynchOptionEnum.primaryWaitThreshold);
            doNotWait.setValue(0);
            Option[] options = new Option[1];
            options[0] = doNotWait;
            ParameterValue[] matchedParameterValues = getMatchingParameterAssignmentValue(pa, sourceParameterValues);
            AsynchSpecification drillSpecification = generateDrillThroughSpecification(task, modelPaths, pa, targetSearchPath);
            matchedParameterValues = ResolveParametersUtil.mergeParameters(parameterValues, matchedParameterValues);
            AsynchReply reply = reportService.runSpecification(drillSpecification, matchedParameterValues, options);
            // wait until the call completes
            do {
                // The loop exits on a null reply or any status other than working and
                // stillWorking. Example: working, then stillWorking, then conversationComplete
                // takes two wait calls before breaking.
                if (reply != null
                        && (reply.getStatus().equals(AsynchReplyStatusEnum.working) || reply.getStatus().equals(
                                AsynchReplyStatusEnum.stillWorking))) {
                    reply = reportService.wait(reply.getPrimaryRequest(), null, null);
                } else {
                    break;
                }
            } while (true);
            // once the call completes collect the parameters from the reply
            if (reply != null && reply.getStatus().equals(AsynchReplyStatusEnum.conversationComplete)) {
                params = getParamsFromDrillReply(reply, task);
            }
        } catch (EMFSecurityException cse) {
            AuditProperties ap = new AuditProperties("Report", "", "AgentService", "Warning");
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, I18NCode.AGENT_CONSTRUCTION_ERROR, ap);
            SDSLogger.getLogger(ASVCategory.RUNTIME).debug(cse);
            throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[] { cse.getLocalizedMessage() });
        } catch (SDKClientException sdke) {
            AuditProperties ap = new AuditProperties("Report", "", "AgentService", "Warning");
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, I18NCode.AGENT_CONSTRUCTION_ERROR, ap);
            SDSLogger.getLogger(ASVCategory.RUNTIME).debug(sdke);
            throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[] { sdke.getLocalizedMessage() });
        } finally {
            // Closing in finally releases the client whether the run returned normally or threw.
            reportService.close();
        }
        return params;
    }

    /**
     * Collects proposed parameter values from the reply details in two passes, drill-through
     * request details first and parameter-values details second. Because addParams keeps the first
     * value for a name, drill-through request values take precedence over parameter-values ones. A
     * reply with null details gives an empty array.
     */
    private ParameterValue[] getParamsFromDrillReply(AsynchReply reply, AgentTask task) {
        ParameterValue[] params = null;
        boolean noDrillParams = false;
        boolean noParamValues = false;
        Map<String, ParameterValue> results = new HashMap<String, ParameterValue>();

        // get the details for this reply
        AsynchDetail[] ad = reply.getDetails();
        if (ad != null) {

            // first check the detail drill through request
            for (int i = 0; i < ad.length; i++) {
                AsynchDetail asynchDetail = ad[i];
                if (asynchDetail instanceof AsynchDetailDrillThroughRequest) {
                    // get the parameters from the detail drill through request
                    params = ((AsynchDetailDrillThroughRequest) asynchDetail).getParameters();
                    // check that we have parameters
                    noDrillParams = addParams(task, params, results);
                }
            }

            // go through the details again
            for (int i = 0; i < ad.length; i++) {
                AsynchDetail asynchDetail = ad[i];
                // also collect the parameters of any parameter values detail
                if (asynchDetail instanceof AsynchDetailParameterValues) {
                    params = ((AsynchDetailParameterValues) ad[i]).getParameters();
                    // Each flag keeps only the outcome of the last detail of its kind, and stays
                    // false when no detail of that kind exists.
                    noParamValues = addParams(task, params, results);
                }
            }

            // determine whether we got useable values from the drillreply
            if (noDrillParams && noParamValues) {
                // The warning is logged only when both kinds of detail were seen and the last of
                // each had no values while the result set has data items.
                SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, AsvI18NCode.MSG_ASV_UNABLE_TO_DRILL,
                    new Object[] { task.getBaseClass().getDefaultName().getValue() });
            }
        }

        // transform the results and return the array of parameters
        ParameterValue[] values = results.values().toArray(new ParameterValue[results.values().size()]);
        return values;
    }

    /**
     * Adds values whose names are not yet in results and returns true when the detail had no
     * values while the task's result set has data items; in that case nothing is added. Example:
     * Region already taken from a drill-through request makes a later Region from a
     * parameter-values detail be ignored.
     */
    private boolean addParams(AgentTask task, ParameterValue[] params, Map<String, ParameterValue> results) {
        // The detail has no parameter values although the result set has data items; this is reported as invalid.
        boolean invalid = (params == null || params.length == 0) && task.getResultSet().numDataItems() > 0;

        for (int j = 0; !invalid && params != null && j < params.length; j++) {
            ParameterValue pValue = params[j];
            if (!results.containsKey(pValue.getName())) {
                results.put(pValue.getName(), pValue);
            }
        }
        return invalid;
    }

    /**
     * Builds the drill-through specification XML: one searchPath element per model path, one
     * parameterAssignment element per assignment, and a report target with the default action and
     * targetSearchPath. Every inserted value is passed through the XML-encode formatter first.
     */
    private AsynchSpecification generateDrillThroughSpecification(AgentTask task, SearchPathSingleObject[] modelPaths,
            BaseParameterAssignment[] pa, String targetSearchPath) {
        ReportServiceDrillThroughSpecification specification = new ReportServiceDrillThroughSpecification();
        Specification spec = new Specification();
        XMLEncodeFormatter xmlEncodeFormatter = new XMLEncodeFormatter();

        // build up the ModelSearchPath xml snippet from the target's model paths
        StringBuffer modelSearchPath = new StringBuffer();
        // An empty model path array yields an empty modelSearchPaths element rather than none.
        for (int i = 0; i < modelPaths.length; i++) {
            modelSearchPath.append("<dts:searchPath>");
            String modelPath = xmlEncodeFormatter.format(modelPaths[i].get_value());
            modelSearchPath.append(modelPath);
            modelSearchPath.append("</dts:searchPath>");
        }

        // build up the parameter assignments snippet for this target's assignments
        StringBuffer parameterAssignment = new StringBuffer();
        for (int i = 0; i < pa.length; i++) {
            // Each assignment is cast without a type check, as in the other assignment loops.
            ParameterAssignmentDataItem targetParameter = (ParameterAssignmentDataItem) pa[i];
            parameterAssignment.append("<dts:parameterAssignment>");
            // Example: parameter Region assigned data item X produces a parameterAssignment
            // element with parameterName Region and item X.
            parameterAssignment.append("<dts:parameterName>" + xmlEncodeFormatter.format(targetParameter.getParameterName())
                    + "</dts:parameterName>");
            String dataItemName = xmlEncodeFormatter.format(targetParameter.getDataItemName().get_value());
            parameterAssignment.append("<dts:item>" + dataItemName + "</dts:item>");
            parameterAssignment.append("</dts:parameterAssignment>");
        }

        String encodedReportTarget = xmlEncodeFormatter.format(targetSearchPath);
        String specXML = "<dts:drillThroughSpecification xmlns:dts=\"http://developer.norbevia.com/schemas/drillThroughSpecification/1/\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"><dts:modelSearchPaths>"
                + modelSearchPath.toString()
                + "</dts:modelSearchPaths><dts:parameterAssignments>"
                + parameterAssignment.toString()
                + "</dts:parameterAssignments>"
                + "<dts:reportTarget>"
                + "<dts:action>http://developer.norbevia.com/schemas/bibus/3/constants/drillThroughActionEnum#default</dts:action>"
                + "<dts:targetSearchPath>" + encodedReportTarget + "</dts:targetSearchPath></dts:reportTarget>"
                + "</dts:drillThroughSpecification>";
        spec.set_value(specXML);
        specification.setValue(spec);
        // The drill-through specification is returned as the AsynchSpecification that
        // runSpecification takes.
        return (AsynchSpecification) specification;
    }

    /**
     * Delegates to the task's target, which works out its parameters against the given result set.
     */
    private BaseParameter[] getTargetParameters(AgentTask callingTask, ResultSet agentResultSet) throws AgentServiceException {
        BaseParameter[] targetParameters = null;
        BaseAgentTaskTarget target = callingTask.getTarget();
        targetParameters = target.getTargetParameters(agentResultSet);
        return targetParameters;
    }

    /**
     * Returns the values already stored on the task's target, which makeParameters then trims of
     * assigned names.
     */
    private ParameterValue[] getParameterValues(AgentTask callingTask) throws AgentServiceException {
        ParameterValue[] targetParameterValues = null;
        BaseAgentTaskTarget target = callingTask.getTarget();
        targetParameterValues = target.getParameters();
        return targetParameterValues;
    }

    /**
     * Finds the metadata model search paths behind the agent's report. With a report path from the
     * agent's base class it queries Content Manager for the report's model and package (expanding
     * base for views); without one it reads the condition report of the agent directly. Client
     * failures become AgentServiceException with the MSG_ASV_MODEL code.
     */
    private SearchPathSingleObject[] getModelPaths(AgentTask callingTask) throws AgentServiceException {
        JobBiBusHeaders headers = callingTask.getHeaders();
        BiBusHeader header = headers.getBiBusHeader();
        Tracking tracking = header.getTracking();
        // As in the drill-through call, the conversation context is cleared on the task's headers
        // before a client is built from them.
        tracking.setConversationContext(null);
        header.setTracking(tracking);
        headers.setBiBusHeader(header);
        // The task's parent must be a BaseAgent; any other parent type fails the cast.
        BaseAgent agent = (BaseAgent) callingTask.getParent();

        // if link then look at base
        ArrayList paths = new ArrayList();
        // addReportSearchPath adds at most one entry, so at most one query request is sent below.
        addReportSearchPath(agent.getBaseClass(), paths);

        ArrayList modelPaths = new ArrayList();
        if (paths.size() > 0) {
            // generate a query request for each entry in the list of paths
            SearchPathSingleObject modelPath = null;
            ContentManagerServiceClientPort cm = Client.instance().getContentManagerServiceClient(headers);

            try {
                QueryRequest[] requests = new QueryRequest[paths.size()];
                for (int i = 0; i < paths.size(); i++) {
                    SearchPathSingleObject sp = (SearchPathSingleObject) paths.get(i);
                    // A null path would leave a null slot in the request array; entries are
                    // otherwise filled in the same order as paths.
                    if (sp != null) {
                        requests[i] = new QueryRequest();
                        requests[i].setProperties(new PropEnum[] { PropEnum.metadataModel, PropEnum.metadataModelPackage,
                                PropEnum.base });
                        RefProp taskObjectRefs = new RefProp();
                        taskObjectRefs.setRefPropName(PropEnum.base);
                        taskObjectRefs.setProperties(new PropEnum[] { PropEnum.metadataModel, PropEnum.metadataModelPackage });
                        QueryOptions taskDefOpt = new QueryOptions();
                        // The reference-property option asks for the model and package of the
                        // objects in base, so a report view's underlying report comes back with
                        // them for parseBases.
                        taskDefOpt.setRefProps(new RefProp[] { taskObjectRefs });
                        requests[i].setOptions(taskDefOpt);
                        requests[i].setSearch(sp.get_value());
                    }
                }
                QueryReply[] replies = cm.queryMultiple(requests);
                parseReplies(modelPaths, replies);
            } catch (EMFSecurityException cse) {
                AuditProperties ap = new AuditProperties("Report", "", "AgentService", "Warning");
                SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, I18NCode.AGENT_CONSTRUCTION_ERROR, ap);
                throw new AgentServiceException(AsvI18NCode.MSG_ASV_MODEL, new String[] { modelPath != null ? modelPath.get_value()
                        : "" });
            } catch (SDKClientException sdke) {
                AuditProperties ap = new AuditProperties("Report", "", "AgentService", "Warning");
                SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, I18NCode.AGENT_CONSTRUCTION_ERROR, ap);
                throw new AgentServiceException(AsvI18NCode.MSG_ASV_MODEL, new String[] { modelPath != null ? modelPath.get_value()
                        : "" });
            } finally {
                // The Content Manager client is closed on success and on both failure paths.
                cm.close();
            }
        } else {
            // neither link nor report are set, take the agent as the report
            if (agent instanceof Agent) {
                addModelPath(modelPaths, ((Agent) agent).getConditionReport());
            } else if (agent instanceof AgentView) {
                addModelPath(modelPaths, ((AgentView) agent).getBaseAgent().getConditionReport());
            }
        }

        return (SearchPathSingleObject[]) modelPaths.toArray(new SearchPathSingleObject[0]);
    }

    /**
     * Feeds each reply's query result to parseBases in reply order; a null reply array adds
     * nothing.
     */
    private void parseReplies(ArrayList modelPaths, QueryReply[] replies) {
        BaseClass[] bc = null;
        for (int i = 0; replies != null && i < replies.length; i++) {
            bc = replies[i].getQueryResult();
            parseBases(modelPaths, bc);
        }
    }

    /**
     * Looks only at the first object of a result. A Report adds its model path; a ReportView
     * recurses into its base objects, so a view of a view of a report resolves after two
     * recursions. Other types and empty results add nothing.
     */
    private void parseBases(ArrayList modelPaths, BaseClass[] bc) {
        if (bc != null && bc.length >= 1 && bc[0] != null) {
            if (bc[0] instanceof Report) {
                addModelPath(modelPaths, (AuthoredReport) bc[0]);
            } else if (bc[0] instanceof ReportView) {
                ReportView rv = (ReportView) bc[0];
                BaseClassArrayProp props = rv.getBase();
                if (props != null) {
                    BaseClass[] viewBases = props.getValue();
                    parseBases(modelPaths, viewBases);
                }
            }
        }
    }

    /**
     * Prefers the report's metadata model path; without a model it falls back to the package path
     * with "/model[last()]" appended, so package path P becomes P/model[last()]. Nothing is added
     * when neither yields a path.
     */
    private void addModelPath(ArrayList modelPaths, AuthoredReport report) {
        BaseClass model = ObjectModelUtil.getBaseClass(report.getMetadataModel(), 0);
        SearchPathSingleObject modelPath = null;
        if (model == null) {
            BaseClass modelPackage = ObjectModelUtil.getBaseClass(report.getMetadataModelPackage(), 0);
            if (modelPackage != null && modelPackage.getSearchPath().getValue() != null) {
                String searchPath = modelPackage.getSearchPath().getValue();
                String modelSearchPath = searchPath + "/model[last()]";
                modelPath = ObjectModelUtil.makeSearchPath(modelSearchPath);
            }
        } else if (model != null && model.getSearchPath() != null) {
            modelPath = ObjectModelUtil.makeSearchPath(model.getSearchPath().getValue());
        }

        if (modelPath != null) {
            modelPaths.add(modelPath);
        }
    }

    /**
     * Derives the report path from an agent base object: an AgentDefinition with non-empty path P
     * gives P/report, an AgentDefinitionView uses its first base's path plus /report, and a
     * BaseReport uses its own path. A null base or any other type adds nothing.
     */
    private SearchPathSingleObject addReportSearchPath(BaseClass base, List paths) {
        SearchPathSingleObject spso = null;
        if (base instanceof AgentDefinition && !"".equals(base.getSearchPath().getValue())) {
            spso = ObjectModelUtil.makeSearPathSingleObject(base.getSearchPath().getValue() + "/report");
        } else if (base instanceof AgentDefinitionView) {
            BaseClass viewBase = ObjectModelUtil.getBaseClass(((AgentDefinitionView) base).getBase(), 0);
            // A view with no base object gives an empty path, which the next check turns into no
            // entry.
            String viewPath = viewBase != null ? viewBase.getSearchPath().getValue() : "";
            if (!"".equals(viewPath)) {
                spso = ObjectModelUtil.makeSearPathSingleObject(viewPath + "/report");
            }
        } else if (base instanceof BaseReport && !"".equals(base.getSearchPath().getValue())) {
            spso = ObjectModelUtil.makeSearPathSingleObject(base.getSearchPath().getValue());
        }
        if (spso != null) {
            paths.add(spso);
        }
        return spso;
    }

    // Base array properties containing no values don't get added to the paths list.
    private SearchPathSingleObject addReportSearchPath(BaseClassArrayProp bcap, List paths) {
        // Only the first base object is used; it is passed to the overload above, so the same type
        // rules apply.
        BaseClass base = ObjectModelUtil.getBaseClass(bcap, 0);
        return addReportSearchPath(base, paths);
    }
}
