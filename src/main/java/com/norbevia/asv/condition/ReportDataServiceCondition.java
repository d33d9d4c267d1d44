package com.norbevia.asv.condition;

import com.norbevia.asv.ASVCategory;
import com.norbevia.asv.AgentConditionException;
import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.ReportDataServiceSelection;
import com.norbevia.asv.agent.BaseAgent;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.asv.resultset.MetadataItem;
import com.norbevia.asv.resultset.ResultSetDataValue;
import com.norbevia.asv.resultset.ResultSetProcessed;
import com.norbevia.asv.resultset.ResultSetXML;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BiBusHeader;
import com.norbevia.developer.schemas.bibus._3.SubscriptionOptionEnum;
import com.norbevia.developer.schemas.bibus._3.SubscriptionOptionSearchPathSingleObject;
import com.norbevia.developer.schemas.rds.bibus.ReportDataServiceLocator;
import com.norbevia.developer.schemas.rds.bibus.ReportDataServicePort;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.property.CRNProperties;
import com.norbevia.jsmcommon.property.PropertiesException;
import com.norbevia.jsmcommon.soap.util.AxisUtils;
import com.norbevia.jsmcommon.util.BiBusUtilities;
import com.norbevia.jsmcommon.util.OptionUtils;
import com.norbevia.jsmcommon.util.ValidationResultHandler;
import com.ibm.www.xmlns.prod.cognos.layoutData._201310.Cell;
import com.ibm.www.xmlns.prod.cognos.layoutData._201310.FilterResult;
import com.ibm.www.xmlns.prod.cognos.layoutData._201310.FilterResultSet;
import com.ibm.www.xmlns.prod.cognos.layoutData._201310.FilterTypeEnum;
import com.ibm.www.xmlns.prod.cognos.layoutData._201310.ReportElement;
import com.ibm.www.xmlns.prod.cognos.layoutData._201310.TFValueTypeEnum;
import com.ibm.www.xmlns.prod.cognos.layoutData._201310.TextFrame;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.CCSAuthenticationFault;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.CCSGeneralFault;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.CCSPromptFault;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.Filter;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.GetOutputRequest;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.GetOutputResponse;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.GetReportDataRequest;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.LDXOutputType;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.OutputType;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.SessionTypeStatus;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.SourceTypeEnum;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.VersionSelection;
import com.ibm.www.xmlns.prod.cognos.rds.types._201310.VersionTypeEnum;

import java.net.MalformedURLException;
import java.net.URL;
import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Stub;

/**
 * ReportDataService condition determines whether or not a report has a measure between
 * some value, less than some value, etc.
 */
public class ReportDataServiceCondition extends AgentCondition
{
    /**
     * BiBus class that contains the searchPath to the report. 
     */
    private BaseClass m_periodicalProducer;

    /**
     * Object containing the selection made for this condition type
     */
    private ReportDataServiceSelection m_selection;
    
    // measure operator values
    /** Operator means greater than */
    private static final String M_GREATER_THAN = "greater_than";
    /** Operator means greater than or equal */
    private static final String M_GREATER_THAN_EQUAL = "greater_than_equal";
    /** Operator means less than */
    private static final String M_LESS_THAN = "less_than";
    /** Operator means less than or equal */
    private static final String M_LESS_THAN_EQUAL = "less_than_equal";
    /** Operator means equal */
    private static final String M_EQUAL = "equal";
    /** Operator means not equal */
    private static final String M_NOT_EQUAL = "not_equal";
    /** Operator means between */
    private static final String M_BETWEEN = "between";

    /** check for substring contained */
    private static final String M_CONTAINS = "contains";
    /** check for substring begins with */
    private static final String M_BEGINS = "begins";
    /** check for substring ends with */
    private static final String M_ENDS = "ends";
    /** check for substring match */
    private static final String M_MATCH = "match";
    /** check for no substring contained */
    private static final String M_NOT_CONTAINS = "not_contains";
    /** check for no substring begins with */
    private static final String M_NOT_BEGIN = "not_begin";
    /** check for no substring ends with */
    private static final String M_NOT_END = "not_end";
    /** check for no substring match */
    private static final String M_NOT_MATCH = "not_match";
    
    /**
     * The tolerance level to be used when evaluating the returned values.
     */
    private static final double eps = 1.e-10;
    
    /** Shared locator used to get the report data service binding. */
    private static ReportDataServiceLocator loc = new ReportDataServiceLocator();

    /**
     * Call the super class constructor, then save the information passed in.
     * @param agent the rule agent for the parent
     * @param selection the selection object containing the details of the condition
     * @param periodicalProducer the object whose search path identifies the report.
     */
    public ReportDataServiceCondition(BaseAgent agent, ReportDataServiceSelection selection, BaseClass periodicalProducer)
    {
        super(agent);
        m_selection = selection;
        m_periodicalProducer = periodicalProducer;
    }

    /**
     * nothing to clean up for this condition type.
     */
    @Override
    public void cancel()
    {
    }

    /**
     * Run the data source specified when the condition was created. The results are compared
     * with the input values. The results are sorted into the current ResultSetXML. The
     * previous ResultSetXML for this rule is left blank.
     * @throws AgentConditionException an error occurred while running the condition
     */
    @Override
    public void run()
    throws AgentConditionException
    {
        // ************************************************************************
        //                                  call RDS
        // ************************************************************************
        GetOutputResponse getOutputResponseRDS = executeRDS();
        
        // ************************************************************************
        //                            pull measure from xml
        // ************************************************************************
        
        ArrayList unfilteredResults = getUnfilteredResults(getOutputResponseRDS);
        
        // ************************************************************************
        //                         filter values for qualifying measures
        // ************************************************************************
        if (m_selection.isMetricWatchRule())
        {
            // Metric rules sort a single value into a performance band; the other rules keep every
            // value that passes the operator test.
            runMetric(unfilteredResults);
        }
        else
        {
            runNonMetric(unfilteredResults);
        }
    }
    
    /**
     * 
     * This is where the metric watch rules are run and the agent result set created.
     *       
     * @param unfilteredResults the measure values read from the report
     * 
     * @throws AgentConditionException a threshold or threshold include switch could not be parsed
     */
    private void runMetric(ArrayList unfilteredResults) throws AgentConditionException
    {
        // Get thresholds 
        ArrayList thresholdValues = m_selection.getPerformancePatternThresholds();
        // Thresholds are expected in ascending order, and the list must hold at least one entry,
        // because the first and last elements are read below. If thresholds are not ascending,
        // several bands can match one value, and the last band tested wins.
        int numberOfthresholds = thresholdValues.size();
        double[] thresholdDoubles = new double[numberOfthresholds];
        String thresholdValue = "";
        try
        {
            for (int i = 0; i < numberOfthresholds; i++)
            {
                thresholdValue = (String)thresholdValues.get(i);
                thresholdDoubles[i] = Double.parseDouble(thresholdValue);
            }
        }
        catch (NumberFormatException e)
        {
            // log that the threshold could not be parsed. 
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, AsvI18NCode.MSG_ASV_CANNOT_PARSE_THRESHOLD, new Object[] {thresholdValue, e.getLocalizedMessage()});
            throw new AgentConditionException(AsvI18NCode.MSG_ASV_CANNOT_PARSE_THRESHOLD, new Object[] {thresholdValue, e.getLocalizedMessage()});
        }
        
        // Get include switches for thresholds 
        ArrayList thresholdTolerances = m_selection.getPerformancePatternThresholdsIncludes();
        // The include list is indexed by threshold position in the adjustment loop below, so it
        // needs at least as many entries as there are thresholds.
        int numberOfTolerances = thresholdTolerances.size();
        boolean[] toleranceBooleans = new boolean[numberOfTolerances];
        String includeTolerance = "";
        try
        {
            for (int i = 0; i < numberOfTolerances; i++)
            {
                includeTolerance = (String)thresholdTolerances.get(i);
                // Boolean.parseBoolean returns true only for "true", ignoring case; any other
                // text, including null, gives false.
                toleranceBooleans[i] = Boolean.parseBoolean(includeTolerance);
            }
        }
        catch (NumberFormatException e)
        {
            // log that the include switch could not be parsed. 
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, AsvI18NCode.MSG_ASV_CANNOT_PARSE_THRESHOLD_TOLERANCE, new Object[] {includeTolerance, e.getLocalizedMessage()});
            throw new AgentConditionException(AsvI18NCode.MSG_ASV_CANNOT_PARSE_THRESHOLD_TOLERANCE, new Object[] {includeTolerance, e.getLocalizedMessage()});
        }
        
        // Adjust thresholds as per include switches
        for (int i = 0; i < numberOfthresholds; i++)
        {
            // Shifting each threshold by eps settles a value that lies exactly on a threshold.
            // Take threshold 50: with include true it becomes 50.0000000001, so a value of 50
            // falls below it and stays in the lower band. With include false it becomes
            // 49.9999999999, so 50 reaches the upper band.
            if (toleranceBooleans[i])
            {
                thresholdDoubles[i] += ReportDataServiceCondition.eps ;
            }
            else
            {
                thresholdDoubles[i] -= ReportDataServiceCondition.eps ;
            }
        }
        
        // The previous result set only declares the same columns and is given no rows. It is
        // passed alongside the current set when the processed result is built.
        ResultSetXML previousResultSet = new ResultSetXML(getAgent().getHeaders().getLocale());
        previousResultSet.addMetadataItem("measure_value", "xs:double", "100");
        previousResultSet.addMetadataItem("average", "xs:boolean", "100");
        previousResultSet.addMetadataItem("good", "xs:boolean", "100");
        previousResultSet.addMetadataItem("poor", "xs:boolean", "100");
        previousResultSet.addMetadataItem("averageORgood", "xs:boolean", "100");
        previousResultSet.addMetadataItem("averageORpoor", "xs:boolean", "100");
        previousResultSet.addMetadataItem("goodORpoor", "xs:boolean", "100");
        previousResultSet.addMetadataItem("averageORgoodORpoor", "xs:boolean", "100");
        
        ResultSetXML currentResultSet = new ResultSetXML(getAgent().getHeaders().getLocale());
        currentResultSet.addMetadataItem("measure_value", "xs:double", "100");
        currentResultSet.addMetadataItem("average", "xs:boolean", "100");
        currentResultSet.addMetadataItem("good", "xs:boolean", "100");
        currentResultSet.addMetadataItem("poor", "xs:boolean", "100");
        currentResultSet.addMetadataItem("averageORgood", "xs:boolean", "100");
        currentResultSet.addMetadataItem("averageORpoor", "xs:boolean", "100");
        currentResultSet.addMetadataItem("goodORpoor", "xs:boolean", "100");
        currentResultSet.addMetadataItem("averageORgoodORpoor", "xs:boolean", "100");
        
        Iterator unfilteredResultsIt = unfilteredResults.iterator();
        
        // Only the first value read from the report is classified; any further values are ignored.
        // With no values at all, the current result set keeps its columns but gets no rows.
        if (unfilteredResultsIt.hasNext())
        {
            ResultSetDataValue potentialValue = (ResultSetDataValue)unfilteredResultsIt.next();
            double potentialDouble = 0;
            // Convert the result to a double.
            try
            {
                // A value that cannot be parsed is only logged, so it is classified as 0 rather
                // than skipped.
                potentialDouble = Double.parseDouble(potentialValue.getRawValue());
            }
            catch(NumberFormatException e)
            {
                SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.DEBUG, AsvI18NCode.MSG_ASV_CANNOT_PARSE_RETURNED_MEASURE, new Object[] {potentialValue.getRawValue(), e.getLocalizedMessage()});
            }
            
            // n thresholds split the range into n+1 bands. Index 0 of the pattern values is the
            // band below the first threshold, index i+1 is the band between thresholds i and i+1,
            // and the last entry is the band at or above the last threshold. For example,
            // thresholds 10 and 20 with values poor, average, good give: 5 is poor, 15 is average,
            // 25 is good.
            String metricResult = null;
            
            // Get Metrics 
            ArrayList metricValues = m_selection.getPerformancePatternValues();
            
            // Range for the calculated metric result should be between:
            //   threshold 0 =<  value < threshold n
            
            if (potentialDouble < thresholdDoubles[0])
            {
                //  Result is below the lower bound,
                //            Range for the calculated metric MUST be:
                //            potentialDouble < thresholdDoubles[0] 
                metricResult = (String)metricValues.get(0);
            }
            
            // The bands do not overlap when the thresholds are ascending, so this loop sets the
            // result at most once. It can also overwrite the result set by the test above.
            for (int i = 0; i < thresholdDoubles.length - 1; i++)
            {
                //    Result is a value in the middle,
                //            Range for the calculated metric MUST be:
                //            thresholdDoubles[i] <= potentialDouble < thresholdDoubles[i+1]
                if (   thresholdDoubles[i] <= potentialDouble 
                    && potentialDouble < thresholdDoubles[i+1])
                {
                    metricResult = (String)metricValues.get(i+1);
                }
            }
            
            // This test runs last, so a value at or above the last threshold always ends up in the
            // top band.
            if (potentialDouble >= thresholdDoubles[thresholdDoubles.length - 1])
            {
                // At or above the last threshold, so the result is the top level.
                metricResult = (String)metricValues.get(metricValues.size() - 1);
            }
            
            // Add the results to the result set
            currentResultSet.addRow();
                // Values are added in metadata order, one per column, so each value lands under
                // the column declared in the same position above.
                Iterator it = currentResultSet.getMetadata();
                while (it.hasNext())
                {
                    MetadataItem metadataItem = (MetadataItem)it.next(); 
                    // The measure column gets the value object itself, which keeps both its raw
                    // and formatted text.
                    if (metadataItem.name().equals("measure_value"))
                    {
                        currentResultSet.addValue(potentialValue);
                    }
                    else if (metadataItem.name().indexOf(metricResult) != -1)
                    {
                        // A column is set to true when its name contains the band name. For a band
                        // named good, that sets good, averageORgood, goodORpoor and
                        // averageORgoodORpoor to true, and the rest to false.
                        currentResultSet.addValue("true");
                    }
                    else
                    {
                        currentResultSet.addValue("false");
                    }
                }
        }
        // Create result new ResultSetXML
        ResultSetProcessed resultSetProcessed = new ResultSetProcessed(previousResultSet, currentResultSet, null); 
        // Place the result into the agent
        getAgent().setResultSet(resultSetProcessed);
    }
    
    /**
     * This is where the non metric watch rules are run and the agent result set created.
     * 
     * @param unfilteredResults the measure values read from the report
     * 
     * @throws AgentConditionException an error occurred while filtering the results
     */
    private void runNonMetric(ArrayList unfilteredResults) throws AgentConditionException
    {
        // filter values for qualifying measures
        ArrayList filteredResults = null;
        
        // The operator name alone decides between numeric and string comparison. Anything that is
        // not a numeric operator is handed to the string filter.
        if (numericOperator())
        {
            filteredResults = filterResultsNumeric(unfilteredResults);
        }
        else
        {
            filteredResults = filterResultsString(unfilteredResults);
        }
        
        //***************************************************************************
        //                      pull in values of selected objects
        //***************************************************************************
        // Create new ResultSetXML
        ResultSetXML previousResultSet = new ResultSetXML(getAgent().getHeaders().getLocale());
        // As with metric rules, the previous set is left with only its column declared.
        previousResultSet.addMetadataItem("measure_value", "xs:double", "100");
        
        ResultSetXML currentResultSet = new ResultSetXML(getAgent().getHeaders().getLocale());
        currentResultSet.addMetadataItem("measure_value", "xs:double", "100");
        
        Iterator it = filteredResults.iterator();

        while (it.hasNext())
        {
            // One row is added per qualifying value, in the order the values were read from the
            // report.
            currentResultSet.addRow();
            currentResultSet.addValue((ResultSetDataValue)it.next());
        }
        
        // Create result new ResultSetXML
        ResultSetProcessed resultSetProcessed = new ResultSetProcessed(previousResultSet, currentResultSet, null); 
        // Place the result into the agent
        getAgent().setResultSet(resultSetProcessed);
    }

    /**
     * No validation is done for this condition type.
     * @param validateResult contains the validation results.
     * @throws AgentServiceException error occurred during validation.
     */
    @Override
    public void validate(ValidationResultHandler validateResult)
    throws AgentServiceException
    {
    }

    /**
     * executeRDS sets up and fetches the LDXML from the reportDataService.
     * @return the response from RDS
     * @throws AgentConditionException an error occurred when running the condition
     */
    private GetOutputResponse executeRDS() throws AgentConditionException
    {
        SubscriptionOptionSearchPathSingleObject documentVersionOption = (SubscriptionOptionSearchPathSingleObject) OptionUtils
                        .findFirstOptionWithNameEnum(getAgent().getSubmitOptions(), SubscriptionOptionEnum.documentVersion);
        // The submit options must carry a documentVersion option of the single-search-path type.
        // Its value names the report version that the request below asks for.
        String documentVersionStoreID = documentVersionOption.getValue().get_value();
        
        String urlString = null;
        try
        {
            urlString = CRNProperties.getInstance().getProperty("internalDispatcher");
        }
        catch (PropertiesException e)
        {
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.DEBUG, AsvI18NCode.MSG_ASV_CANNOT_DETERMINE_INTERNAL_DISPATCHER, new Object[] {e.getLocalizedMessage()});
            throw new AgentConditionException(AsvI18NCode.MSG_ASV_CANNOT_DETERMINE_INTERNAL_DISPATCHER, e);
        }
        GetOutputResponse getOuputResponse = null;
        ReportDataServicePort svc = null;
        
        try
        {
            URL norbevia8 = new URL(urlString);
                
            svc = loc.getReportDataServiceBinding(norbevia8);
                
            ((Stub)svc).setTimeout(0);

                    // The header is changed on a deep copy, so the agent's own header is left as
                    // it is.
                    BiBusHeader rdsHeader = BiBusUtilities.getDeepCopy(getAgent().getHeaders().getBiBusHeader());

                    // remove the conversation context from the copied header

                    if (rdsHeader.getTracking() != null)
                    {
                        rdsHeader.getTracking().setConversationContext(null);
                    }

                    // The copied header goes on the stub, so it travels with the getReportData
                    // call.
                    AxisUtils.setHeader((Stub)svc, rdsHeader);

                    GetReportDataRequest req = new GetReportDataRequest();
                    
                    // The report is addressed by the search path of the object passed to the
                    // constructor.
                    req.setSourceID(m_periodicalProducer.getSearchPath().getValue());
                    req.setSourceType(SourceTypeEnum.searchPath);
                    req.setVersion(new VersionSelection());
                    req.getVersion().setSearchPath(documentVersionStoreID);
                    req.getVersion().setVersionType(VersionTypeEnum.VERSION_NAME);
                    
                    // A single context-spec filter is sent, carrying the selection XML. The reader
                    // below accepts a response only when it holds exactly one filter result.
                    Filter[] filters = new Filter[1];
                    filters[0] = new Filter();
                    filters[0].setFilterType(FilterTypeEnum.CONTEXT_SPEC);
                    filters[0].setFilterValue(m_selection.getSelectionXML());
                    
                    req.setFilters(filters);
                
                    getOuputResponse = svc.getReportData(req);
                    
                    // getReportData can come back while the session is still working, so polling
                    // continues until it finishes.
                    getOuputResponse = waitForOutput(getOuputResponse, svc);
        }
        catch (MalformedURLException e)
        {
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(
                            SDSLevel.ERROR,
                            AsvI18NCode.MSG_ASV_RDS_CALL_ERROR,
                            new Object[] { e.getLocalizedMessage() });
            throw new AgentConditionException(AsvI18NCode.MSG_ASV_RDS_CALL_ERROR, new Object[] {e.getLocalizedMessage()});
        }
        catch (RemoteException e)
        {
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(
                            SDSLevel.ERROR,
                            AsvI18NCode.MSG_ASV_RDS_CALL_ERROR,
                            new Object[] { e.getLocalizedMessage() });
            throw new AgentConditionException(AsvI18NCode.MSG_ASV_RDS_CALL_ERROR, new Object[] {e.getLocalizedMessage()});
        }
        catch (ServiceException e)
        {
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(
                            SDSLevel.ERROR,
                            AsvI18NCode.MSG_ASV_RDS_CALL_ERROR,
                            new Object[] { e.getLocalizedMessage() });
            throw new AgentConditionException(AsvI18NCode.MSG_ASV_RDS_CALL_ERROR, new Object[] {e.getLocalizedMessage()});
        } 
        catch (Throwable t)
        {
            // This catch is placed last and also covers the CCS faults raised while polling, plus
            // any runtime error. Those are all reported as an RDS error, while the three catches
            // above report a call error.
            String responseMessage = t.getLocalizedMessage();
                
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(
                            SDSLevel.ERROR,
                            AsvI18NCode.MSG_ASV_RDS_ERROR,
                            new Object[] { responseMessage });
            throw new AgentConditionException(AsvI18NCode.MSG_ASV_RDS_ERROR, new Object[] {responseMessage});
        }
        
        return getOuputResponse;
    }
    
    /**
     * waitForOutput waits for the processing on a report to finish 
     * @param resp the response that's waiting for processing to finish
     * @param svc the reportDataService port
     * @return the response after it has finished processing.
     */
    private GetOutputResponse waitForOutput(GetOutputResponse resp, ReportDataServicePort svc) 
    throws RemoteException, CCSAuthenticationFault, CCSPromptFault, CCSGeneralFault
    {
        boolean first = true;
        // Polling repeats with no delay between calls. Any session status other than working ends
        // the loop, and that response is returned as it is.
        while (resp.getSession().getStatus() == SessionTypeStatus.working)
        {
            // before the first poll, reuse the response header of the getReportData call
            // as the request header of the following calls.
            if (first)
            {
                // This is done only once, before the first poll, because a header set on the stub
                // stays in place for every later call.
                copyHeaders(svc);
                first = false;
            }
            // Each poll passes the session from the latest response.
            resp = svc.getOutput(new GetOutputRequest(resp.getSession(), null));
        }
        return resp;
    }
    
    /**
     * copyHeaders sets the first response header of the axis stub as its request header. 
     * @param svc the reportDataService port.
     */
    private void copyHeaders(ReportDataServicePort svc)
    {
        Stub stub = (Stub)svc;
        // Only the first response header is used, so the previous call must have returned at least
        // one.
        stub.setHeader( stub.getResponseHeaders()[0]);
    }
    
    /**
     * getUnfilteredResults extracts the measure values from the LDXML returned from RDS.
     * @param getOutputResponseRDS the response containing the LDXML.
     * @return an array of Result values, one for each numeric text value found.
     */
    private ArrayList getUnfilteredResults(GetOutputResponse getOutputResponseRDS)
    {
        ArrayList unfilteredResults = new ArrayList();
        // Any missing level of the response yields an empty list rather than an error.
        if (getOutputResponseRDS != null)
        {
            OutputType output = getOutputResponseRDS.getOutput();
            
            if (output != null)
            {
                LDXOutputType contentOutput = output.getLDXOutput();
                
                if (contentOutput != null)
                {
                    FilterResultSet filterResultSet = contentOutput.getFilterResultSet();
                    
                    if (filterResultSet != null)
                    {
                        FilterResult[] filterResultArray = filterResultSet.getFilterResult();
                        
                        // Exactly one filter result is expected, matching the single filter sent.
                        // With none, or with several, the result is an empty list.
                        if (filterResultArray != null && filterResultArray.length == 1)
                        {
                            FilterResult filterResult = filterResultSet.getFilterResult(0);
                            
                            if (filterResult != null)
                            {
                                ReportElement[] selected = filterResult.getReportElement();
                                if (selected != null)
                                {
                                    for (int j = 0; j < selected.length; j++)
                                    {
                                        Cell selCell = selected[j].getCell();
                                        if (null != selCell)
                                        {
                                            ReportElement[] items = selCell.getItem();
                                            for (int i = 0; items != null && i < items.length; i++)
                                            {
                                                TextFrame txt = items[i].getTxt();
                                                if (txt != null)
                                                {
                                                    String unformatted = txt.getVal();
                                                    String formatted = txt.getFmtVal();
                                                    // When there is no formatted text, the raw value is
                                                    // used as its display form.
                                                    if (formatted == null)
                                                    {
                                                        formatted = unformatted;
                                                    }
                                                    TFValueTypeEnum valtype = txt.getValTyp();
                                                    // Only text frames typed as numbers are collected.
                                                    // Labels and other text in the cells are skipped,
                                                    // which means the string operators are also applied
                                                    // only to these numeric values.
                                                    if (valtype == TFValueTypeEnum.number)
                                                    {
                                                        ResultSetDataValue dataValue = new ResultSetDataValue(unformatted, formatted);
                                                        unfilteredResults.add(dataValue);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return unfilteredResults;
    }
    
    /**
     * filterResultsNumeric tests the measure values to see if they meet the selection's criteria.
     * @param unfilteredResults the array of parsed LDXML values
     * @return the array of results that met the selection's criteria.
     * @throws AgentConditionException an error occurred while filtering the results
     */
    private ArrayList filterResultsNumeric(ArrayList unfilteredResults) throws AgentConditionException
    {
        ArrayList filteredResults = new ArrayList();
        String operator = m_selection.getMeasureOperator();
        double threshold = 0;
        double threshold1 = 0;
        
        try
        {
            threshold = Double.parseDouble(m_selection.getMeasureValue());
            // The second bound is parsed only for between. For every other operator, threshold1
            // stays 0 and is not used.
            if (operator.equals(ReportDataServiceCondition.M_BETWEEN))
            {
                threshold1 = Double.parseDouble(m_selection.getMeasureValue1());
            }
        }
        catch (NumberFormatException e)
        {
             // log that the measure could not be parsed. 
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, AsvI18NCode.MSG_ASV_CANNOT_PARSE_MEASURE, new Object[] {m_selection.getMeasureValue(), e.getLocalizedMessage()});
            throw new AgentConditionException(AsvI18NCode.MSG_ASV_CANNOT_PARSE_MEASURE, new Object[] {m_selection.getMeasureValue(), e.getLocalizedMessage()});
        }
        
        Iterator it = unfilteredResults.iterator();
        while (it.hasNext())
        {
            ResultSetDataValue potentialValue = (ResultSetDataValue)it.next();
            
            double potentialDouble = 0;
            
            // Convert the result to a double.
            try
            {
                potentialDouble = Double.parseDouble(potentialValue.getRawValue());
            }
            catch (NumberFormatException e)
            {
                SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.DEBUG, AsvI18NCode.MSG_ASV_CANNOT_PARSE_RETURNED_MEASURE, new Object[] {potentialValue.getRawValue(), e.getLocalizedMessage()});
                // For plain conditions, unparsable values are dropped, whereas a metric rule
                // classifies them as 0.
                continue;
            }
            if (operator.equals(ReportDataServiceCondition.M_GREATER_THAN))
            {
            	// Strictly greater by more than eps. With threshold 5, a value of 5.00000000005
            	// does not qualify.
            	if (potentialDouble > threshold + ReportDataServiceCondition.eps)
                    filteredResults.add(potentialValue);
            }
            else if (operator.equals(ReportDataServiceCondition.M_GREATER_THAN_EQUAL))
            {
            	// With threshold 5, a value of 4.99999999995 still counts as greater than or
            	// equal.
            	if (potentialDouble >= threshold - ReportDataServiceCondition.eps)
                    filteredResults.add(potentialValue);
            }
            else if (operator.equals(ReportDataServiceCondition.M_LESS_THAN))
            {
                // The value must be below the threshold by more than eps.
                if (potentialDouble + ReportDataServiceCondition.eps < threshold)
                    filteredResults.add(potentialValue);
            }
            else if (operator.equals(ReportDataServiceCondition.M_LESS_THAN_EQUAL))
            {
                // A value up to eps above the threshold still counts as less than or equal.
                if (potentialDouble - ReportDataServiceCondition.eps <= threshold)
                    filteredResults.add(potentialValue);
            }
            else if (operator.equals(ReportDataServiceCondition.M_EQUAL))
            {
                // Equality within eps: with threshold 3, a value of 3.00000000001 is equal, while
                // 3.000000001 is not.
                if (Math.abs(potentialDouble - threshold) <= ReportDataServiceCondition.eps)
                    filteredResults.add(potentialValue);
            }
            else if (operator.equals(ReportDataServiceCondition.M_NOT_EQUAL))
            {
            	// This test is the exact opposite of the equal test, so each value passes exactly
            	// one of the two.
            	if (Math.abs(potentialDouble - threshold) > ReportDataServiceCondition.eps)
            		filteredResults.add(potentialValue);
            }
            else if (operator.equals(ReportDataServiceCondition.M_BETWEEN))
            {
            	// The inclusive flags widen the bounds by eps, and exclusive flags narrow them.
            	// For 10 to 20 with both bounds inclusive, the limits become 9.9999999999 and
            	// 20.0000000001, so 10 and 20 pass. With both exclusive, 10 and 20 fail.
            	double lower = threshold  + (m_selection.getMeasureValueInclusive()  ? -ReportDataServiceCondition.eps : ReportDataServiceCondition.eps);
            	double upper = threshold1 + (m_selection.getMeasureValueInclusive1() ? ReportDataServiceCondition.eps : -ReportDataServiceCondition.eps);
                if (lower < potentialDouble && potentialDouble < upper)
                    filteredResults.add(potentialValue);
            }
            else
            {
                // The operator is checked only while values are being tested, so an empty list
                // returns empty without any check.
                SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, AsvI18NCode.MSG_ASV_UNRECOGNIZED_OPERATOR, new Object[] {operator} );
                throw new AgentConditionException(AsvI18NCode.MSG_ASV_UNRECOGNIZED_OPERATOR, new Object[] {operator});
            }
            
        }
        return filteredResults;
    }
    
    private ArrayList filterResultsString(ArrayList unfilteredResults) throws AgentConditionException
    {
        ArrayList filteredResults = new ArrayList();
        // For string operators, the measure is used as text and is not parsed.
        String measure = m_selection.getMeasureValue(); 
        String operator = m_selection.getMeasureOperator(); 
        boolean ignoreCase = m_selection.getCaseInsensitive();
        
        Iterator it = unfilteredResults.iterator();
        while (it.hasNext())
        {
            ResultSetDataValue potentialValue = (ResultSetDataValue)it.next();
            // Comparisons use the raw value, not the formatted one.
            String potentialValueString = potentialValue.getRawValue();
            if (operator.equals(ReportDataServiceCondition.M_CONTAINS))
            {
                if (contains (ignoreCase, potentialValueString, measure))
                	filteredResults.add(potentialValue);
            }
            else if (operator.equals(ReportDataServiceCondition.M_BEGINS))
            {
                if (begins (ignoreCase, potentialValueString, measure))
                    filteredResults.add(potentialValue);
            }
            else if (operator.equals(ReportDataServiceCondition.M_ENDS))
            {
                if (ends (ignoreCase, potentialValueString, measure))
                    filteredResults.add(potentialValue);
            }
            else if (operator.equals(ReportDataServiceCondition.M_MATCH))
            {
                if (match (ignoreCase, potentialValueString, measure))
                    filteredResults.add(potentialValue);
            }
            else if (operator.equals(ReportDataServiceCondition.M_NOT_CONTAINS))
            {
                if (!contains (ignoreCase, potentialValueString, measure))
                    filteredResults.add(potentialValue);
            }
            else if (operator.equals(ReportDataServiceCondition.M_NOT_BEGIN))
            {
                if (!begins (ignoreCase, potentialValueString, measure))
                    filteredResults.add(potentialValue);
            }
            else if (operator.equals(ReportDataServiceCondition.M_NOT_END))
            {
                if (!ends (ignoreCase, potentialValueString, measure))
                    filteredResults.add(potentialValue);
            }
            else if (operator.equals(ReportDataServiceCondition.M_NOT_MATCH))
            {
                if (!match (ignoreCase, potentialValueString, measure))
                    filteredResults.add(potentialValue);
            }
            else
            {
                SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, AsvI18NCode.MSG_ASV_UNRECOGNIZED_OPERATOR, new Object[] {operator} );
                // As with the numeric filter, an unknown operator is reported only when there is
                // at least one value to test.
                throw new AgentConditionException(AsvI18NCode.MSG_ASV_UNRECOGNIZED_OPERATOR, new Object[] {operator});
            }
        }
        return filteredResults;
    }
    
    private boolean numericOperator()
    {
        boolean ret_value = false;
        String operator = m_selection.getMeasureOperator();
        // These seven operators compare numbers; any other operator name is treated as a string
        // operator.
        if (operator.equals(ReportDataServiceCondition.M_GREATER_THAN) ||
            operator.equals(ReportDataServiceCondition.M_GREATER_THAN_EQUAL) ||
            operator.equals(ReportDataServiceCondition.M_LESS_THAN) ||
            operator.equals(ReportDataServiceCondition.M_LESS_THAN_EQUAL) ||
            operator.equals(ReportDataServiceCondition.M_EQUAL) ||
            operator.equals(ReportDataServiceCondition.M_NOT_EQUAL) ||
            operator.equals(ReportDataServiceCondition.M_BETWEEN))
            ret_value = true;
        return ret_value;
    }
    
    //  is string b contained in string a
    private static boolean contains (boolean ignoreCase, String a, String b)
    {
        // A pattern longer than the text can never be found. An empty pattern is found in every
        // string.
        if (a.length() < b.length())
            return false;
        int isz = (a.length() - b.length());
        // Every start position from 0 to isz is tried. For example, a of length 5 and b of length
        // 2 give positions 0 through 3.
        for (int i=0; i <= isz; i++)
        {
            if (a.substring (i,b.length()+i).regionMatches (ignoreCase, 0, b, 0, b.length()))
                return true;
        }
    	return false;
    }

    //  is string b the beginning substring of a
    private static boolean begins (boolean ignoreCase, String a, String b)
    {
        if (a.length() < b.length())
            return false;
        // After the length check, the prefix of a has exactly the length of b, so the comparison
        // covers all of b.
        return a.substring(0,b.length()).regionMatches (ignoreCase, 0, b, 0, b.length());
    }
    
    //  is string b the ending substring of a
    private static boolean ends (boolean ignoreCase, String a, String b)
    {
        if (a.length() < b.length())
            return false;
        // The last b.length() characters of a are compared with b.
        return a.substring((a.length() - b.length()), a.length()).regionMatches (ignoreCase, 0, b, 0, b.length());
    }
    
    private static boolean match (boolean ignoreCase, String a, String b)
    {
        // This is true when a and b have the same length and the characters of a equal b. It is
        // false when a is shorter or longer than b.
        return a.length() == b.length() && a.regionMatches (ignoreCase, 0, b, 0, b.length());
    }
    /**
     * Empty entry point.
     * @param argv unused
     */
    public static void main (String[] argv)
    {
    }
}
