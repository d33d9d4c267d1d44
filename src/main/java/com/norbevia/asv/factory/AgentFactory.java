/*
 * Turns the content objects cached in an AgentObjects into a runnable BaseAgent whose steps are
 * ready to execute. getRunnableObject first picks the agent class from the type of the cached
 * runnable. It then pairs each agent task definition with the target object at the same index and
 * wraps each target in a step class chosen by its object type. Finally it copies the agent state,
 * submit options and submit parameters onto the agent. Damaged task definitions, with no task
 * object or no usable target search path, are kept as faulted or unknown steps rather than
 * dropped, and all fields are set once in the constructor and only read afterwards.
 */
package com.norbevia.asv.factory;

import com.norbevia.asv.ASVCategory;
import com.norbevia.asv.AgentTask;
import com.norbevia.asv.BaseStepObject;
import com.norbevia.asv.FaultedAgentTask;
import com.norbevia.asv.agent.Agent;
import com.norbevia.asv.agent.AgentView;
import com.norbevia.asv.agent.BaseAgent;
import com.norbevia.asv.agent.ReportDataServiceAgent;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.asv.taskTargets.AgentBaseRssTarget;
import com.norbevia.asv.taskTargets.AgentContentTaskTarget;
import com.norbevia.asv.taskTargets.AgentDataIntegrationTask;
import com.norbevia.asv.taskTargets.AgentExportDeploymentTarget;
import com.norbevia.asv.taskTargets.AgentHumanTaskTarget;
import com.norbevia.asv.taskTargets.AgentImportDeploymentTarget;
import com.norbevia.asv.taskTargets.AgentIndexUpdateTask;
import com.norbevia.asv.taskTargets.AgentJobDefinitionTarget;
import com.norbevia.asv.taskTargets.AgentMemoTarget;
import com.norbevia.asv.taskTargets.AgentMigrationTarget;
import com.norbevia.asv.taskTargets.AgentPlanningMacroTarget;
import com.norbevia.asv.taskTargets.AgentPowerplayTarget;
import com.norbevia.asv.taskTargets.AgentReportTarget;
import com.norbevia.asv.taskTargets.AgentSQLTarget;
import com.norbevia.asv.taskTargets.AgentTaskTarget;
import com.norbevia.asv.taskTargets.AgentWebServiceTarget;
import com.norbevia.asv.taskTargets.UnknownTarget;
import com.norbevia.developer.schemas.bibus._3.AgentDefinition;
import com.norbevia.developer.schemas.bibus._3.AgentDefinitionView;
import com.norbevia.developer.schemas.bibus._3.AgentState;
import com.norbevia.developer.schemas.bibus._3.AgentTaskDefinition;
import com.norbevia.developer.schemas.bibus._3.Analysis;
import com.norbevia.developer.schemas.bibus._3.AuthoredReport;
import com.norbevia.developer.schemas.bibus._3.BaseAgentDefinition;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseClassArrayProp;
import com.norbevia.developer.schemas.bibus._3.BaseDataIntegrationTask;
import com.norbevia.developer.schemas.bibus._3.BasePowerPlay8Report;
import com.norbevia.developer.schemas.bibus._3.BaseRSSTask;
import com.norbevia.developer.schemas.bibus._3.BaseReport;
import com.norbevia.developer.schemas.bibus._3.ContentTask;
import com.norbevia.developer.schemas.bibus._3.ExportDeployment;
import com.norbevia.developer.schemas.bibus._3.HumanTask;
import com.norbevia.developer.schemas.bibus._3.ImportDeployment;
import com.norbevia.developer.schemas.bibus._3.IndexUpdateTask;
import com.norbevia.developer.schemas.bibus._3.InteractiveReport;
import com.norbevia.developer.schemas.bibus._3.JobDefinition;
import com.norbevia.developer.schemas.bibus._3.Memo;
import com.norbevia.developer.schemas.bibus._3.MigrationTask;
import com.norbevia.developer.schemas.bibus._3.Option;
import com.norbevia.developer.schemas.bibus._3.ParameterValue;
import com.norbevia.developer.schemas.bibus._3.PlanningMacroTask;
import com.norbevia.developer.schemas.bibus._3.PowerPlay8Report;
import com.norbevia.developer.schemas.bibus._3.PowerPlay8ReportView;
import com.norbevia.developer.schemas.bibus._3.Query;
import com.norbevia.developer.schemas.bibus._3.Report;
import com.norbevia.developer.schemas.bibus._3.ReportDataServiceAgentDefinition;
import com.norbevia.developer.schemas.bibus._3.ReportView;
import com.norbevia.developer.schemas.bibus._3.Schedule;
import com.norbevia.developer.schemas.bibus._3.StoredProcedureTask;
import com.norbevia.developer.schemas.bibus._3.WebServiceTask;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.ObjectModelUtil;

import java.util.ArrayList;

public class AgentFactory
{
    /**
     * Source of every object the agent is built from: the runnable and its base, the reports, the
     * schedule, the parallel task and target arrays, and the agent state.
     */
    private AgentObjects m_agentObjects;

    /**
     * Headers passed to the agent constructors in getBaseAgent; tasks and targets take their
     * headers from the agent and task they belong to.
     */
    private JobBiBusHeaders m_jobBusHeaders;

    /**
     * Submit options handed unchanged to the built agent at the end of getRunnableObject;
     * AgentLocator supplies an empty array here.
     */
    private Option[] m_submit_options;

    /**
     * Submit parameter values, handled the same way as m_submit_options.
     */
    private ParameterValue[] m_submit_parameters;

    /**
     * Only stores its arguments and does no content lookup, so each later call of
     * getRunnableObject builds a new agent and new steps from the same cached objects.
     */
    public AgentFactory( JobBiBusHeaders jobBusHeaders, AgentObjects ao,
                         Option[] submit_options, ParameterValue[] submit_params )
    {
        setAgentObjects( ao );
        setHeaders( jobBusHeaders );
        setSubmitOptions( submit_options );
        setSubmitParameters( submit_params );
    }

    /**
     * The cached runnable must be an agent view, an agent definition or a report data service
     * agent definition with its needed parts present, because getBaseAgent returns null otherwise
     * and every following line calls into the returned agent. The cast of the agent state assumes
     * the cache holds an AgentState object there.
     */
    public BaseAgent getRunnableObject()
    {

        BaseAgent baseAgent = getBaseAgent();
        // Tasks are built before the state and submit values are set, and each AgentTask is
        // created holding a reference to this agent.
        buildAgentTaskDefinitions( baseAgent );
        baseAgent.setAgentState( ( AgentState )m_agentObjects.getAgentState() );

        baseAgent.setSubmitOptions( getSubmitOptions() );
        baseAgent.setSubmitParameters( getSubmitParameters() );

        return baseAgent;
    }

    /**
     * returns a BaseAgent, based upon the type of agent that we are dealing
     * with.
     */
    private BaseAgent getBaseAgent()
    {
        // Stays null when the runnable matches none of the three branches or when a view has no
        // runnable base.
        BaseAgent agentRunnable = null;
        BaseClass runnable = m_agentObjects.getRunnable();
        // For a view, an inner Agent is built from the runnable base definition and the base
        // report, and the AgentView then wraps that Agent together with the view and the view's
        // own report.
        if ( runnable instanceof AgentDefinitionView )
        {
            AgentDefinitionView view = ( AgentDefinitionView )runnable;
            AgentDefinition runnableBase = ( AgentDefinition )m_agentObjects
                    .getRunnableBase();
            if ( runnableBase != null && view != null )
            {
                ReportView reportView = ( ReportView )m_agentObjects
                        .getRunnableReport();
                AuthoredReport report = ( AuthoredReport )m_agentObjects
                        .getRunnableBaseReport();
                Agent agent = new Agent( runnableBase, report, getHeaders() );
                agentRunnable = new AgentView( view, reportView, agent,
                        getHeaders() );
            }
        }
        else if ( runnable instanceof AgentDefinition )
        {
            // A plain definition takes the cached runnable report directly, cast to
            // AuthoredReport.
            AgentDefinition agent = ( AgentDefinition )m_agentObjects
                    .getRunnable();
            AuthoredReport report = ( AuthoredReport )m_agentObjects
                    .getRunnableReport();
            agentRunnable = new Agent( agent, report, getHeaders() );
        }
        else if ( runnable instanceof ReportDataServiceAgentDefinition )
        {
            ReportDataServiceAgentDefinition agentDefinition = ( ReportDataServiceAgentDefinition )m_agentObjects
                    .getRunnable();
            // A periodical producer is taken only when a schedule exists and its producer array
            // has exactly one entry; with none, or with two or more, the agent is built with null.
            // For example, a schedule whose producer array holds two objects yields null here.
            BaseClass periodicalProducer = null;
            if ( m_agentObjects.getSchedule() != null )
            {
                BaseClassArrayProp baseClassArrayProp = ( ( Schedule )m_agentObjects
                        .getSchedule() ).getPeriodicalProducer();
                if ( baseClassArrayProp != null )
                {
                    BaseClass[] baseClassArray = baseClassArrayProp.getValue();
                    if ( baseClassArray != null && baseClassArray.length == 1 )
                    {
                        periodicalProducer = baseClassArray[0];
                    }
                }
            }
            agentRunnable = new ReportDataServiceAgent( agentDefinition,
                    getHeaders(), periodicalProducer );
        }
        return agentRunnable;
    }

    /**
     * Task definitions and targets are parallel arrays: the target for task j sits at index j of
     * the targets array, so that array must be at least as long as the tasks array whenever tasks
     * are present. A null tasks array gives the agent an empty step list.
     */
    private void buildAgentTaskDefinitions( BaseAgent agent )
    {
        BaseClass[] baseClassesTasks = getAgentObjects().getAgentTasks();
        BaseClass[] baseClassesTargets = getAgentObjects().getAgentTargets();
        ArrayList agentStepsList = new ArrayList();

        if ( baseClassesTasks != null )
        {
            for ( int j = 0; j < baseClassesTasks.length; j++ )
            {
                AgentTaskDefinition agentTaskDefinition = ( AgentTaskDefinition )baseClassesTasks[j];
                BaseClass agentTaskDefinitionTarget = baseClassesTargets[j];
                // The task is added to the list before its target is resolved, so a task whose
                // target fails to build still appears among the agent's steps, only without a
                // target step.
                AgentTask agentStep = new AgentTask( agentTaskDefinition, agent,
                        agent.getHeaders() );
                agentStepsList.add( agentStep );

                // handle a corrupted agent, with a null target
                BaseClass[] taskObjects = agentTaskDefinition.getTaskObject() != null ? agentTaskDefinition
                        .getTaskObject().getValue()
                        : null;
                // The default name, or an empty string when there is none, labels both the faulted
                // step message and the debug log line below.
                String agentTaskDefnPath = agentTaskDefinition.getDefaultName() != null ? agentTaskDefinition
                        .getDefaultName().getValue()
                        : "";

                try
                {
                    // The task object list only decides between a faulted step and a real target;
                    // in the else branch the target always comes from the parallel targets array.
                    // For example, a task whose task object property is absent gets one
                    // FaultedAgentTask step carrying MSG_ASV_MISSING_TASK_OBJECT and the task's
                    // name.
                    if ( taskObjects == null || taskObjects.length == 0 )
                    {
                        FaultedAgentTask fat = new FaultedAgentTask(
                                AsvI18NCode.MSG_ASV_MISSING_TASK_OBJECT,
                                new Object[] {agentTaskDefnPath} );
                        agentStep.addStep( fat );
                    }
                    else
                    {
                        buildAgentTaskDefinitionsTarget( agentStep,
                                agentTaskDefinitionTarget );
                    }

                }
                catch ( NullPointerException e )
                {
                    // A NullPointerException raised inside the try is logged at debug level under
                    // the trace category and swallowed, so one broken task does not stop the
                    // remaining tasks from being built.
                    SDSLogger.getLogger( ASVCategory.TRACE ).debug(
                            agentTaskDefnPath + ":" + e.getMessage() );
                }
            }
        }
        // Steps reach the agent in the same order as the task definitions.
        agent.addSteps( agentStepsList );
    }

    /**
     * Wraps one target object in a step class chosen by its runtime type and adds it as a step of
     * the task. Branches are tested in order and the first match wins.
     */
    private void buildAgentTaskDefinitionsTarget( AgentTask agentStep,
                                                  BaseClass baseClass )
    {
        BaseStepObject target = null;
        ObjectModelUtil.getSearchPath( baseClass );
        // A null target, or one whose search path is missing, null or only whitespace, becomes an
        // UnknownTarget before any type test, so even an object of a known class without a usable
        // path is treated as unknown, and UnknownTarget may receive a null object here.
        if ( baseClass == null || baseClass.getSearchPath() == null
                || baseClass.getSearchPath().getValue() == null
                || baseClass.getSearchPath().getValue().trim().length() == 0 )
        {
            // search path is null for a corrupted agent
            // return an unknown target
            target = new UnknownTarget( baseClass, agentStep,
                    agentStep.getHeaders() );
        }
        else if ( baseClass instanceof BaseAgentDefinition )
        {
            target = new AgentTaskTarget( ( BaseAgentDefinition )baseClass,
                    agentStep, agentStep.getHeaders() );
        }
        else if ( baseClass instanceof Report )
        {
            // Report, ReportView, Query, Analysis and InteractiveReport all share
            // AgentReportTarget through the BaseReport cast, so each of these classes has to be a
            // BaseReport for the cast to succeed.
            target = new AgentReportTarget( ( BaseReport )baseClass, agentStep,
                    agentStep.getHeaders() );
        }
        else if ( baseClass instanceof ReportView )
        {
            target = new AgentReportTarget( ( BaseReport )baseClass, agentStep,
                    agentStep.getHeaders() );
        }
        else if ( baseClass instanceof Query )
        {
            target = new AgentReportTarget( ( BaseReport )baseClass, agentStep,
                    agentStep.getHeaders() );
        }
        else if ( baseClass instanceof Analysis )
        {
            target = new AgentReportTarget( ( BaseReport )baseClass, agentStep,
                    agentStep.getHeaders() );
        }
        else if ( baseClass instanceof InteractiveReport )
        {
            target = new AgentReportTarget( ( BaseReport )baseClass, agentStep,
                    agentStep.getHeaders() );
        }
        else if ( baseClass instanceof PowerPlay8Report )
        {
            // Both the PowerPlay report and its view go to AgentPowerplayTarget through the
            // BasePowerPlay8Report cast.
            target = new AgentPowerplayTarget( ( BasePowerPlay8Report )baseClass,
                    agentStep, agentStep.getHeaders() );
        }
        else if ( baseClass instanceof PowerPlay8ReportView )
        {
            target = new AgentPowerplayTarget( ( BasePowerPlay8Report )baseClass,
                    agentStep, agentStep.getHeaders() );
        }
        else if ( baseClass instanceof JobDefinition )
        {
            target = new AgentJobDefinitionTarget( ( JobDefinition )baseClass,
                    agentStep, agentStep.getHeaders() );
        }
        else if ( baseClass instanceof ImportDeployment )
        {
            target = new AgentImportDeploymentTarget( ( ImportDeployment )baseClass,
                    agentStep, agentStep.getHeaders() );
        }
        else if ( baseClass instanceof ExportDeployment )
        {
            target = new AgentExportDeploymentTarget( ( ExportDeployment )baseClass,
                    agentStep, agentStep.getHeaders() );
        }
        else if ( baseClass instanceof ContentTask )
        {
            target = new AgentContentTaskTarget( ( ContentTask )baseClass,
                    agentStep, agentStep.getHeaders() );
        }
        else if ( baseClass instanceof StoredProcedureTask )
        {
            target = new AgentSQLTarget( ( StoredProcedureTask )baseClass,
                    agentStep, agentStep.getHeaders() );
        }
        else if ( baseClass instanceof WebServiceTask )
        {
            target = new AgentWebServiceTarget( ( WebServiceTask )baseClass,
                    agentStep, agentStep.getHeaders() );
        }
        else if ( baseClass instanceof HumanTask )
        {
            target = new AgentHumanTaskTarget( ( HumanTask )baseClass,
                    agentStep, agentStep.getHeaders() );
        }
        else if ( baseClass instanceof Memo )
        {
            target = new AgentMemoTarget( ( Memo )baseClass, agentStep,
                    agentStep.getHeaders() );
        }
        else if ( baseClass instanceof BaseRSSTask )
        {
            target = new AgentBaseRssTarget( ( BaseRSSTask )baseClass,
                    agentStep, agentStep.getHeaders() );
        }
        else if ( baseClass instanceof BaseDataIntegrationTask )
        {
            target = new AgentDataIntegrationTask(
                    ( BaseDataIntegrationTask )baseClass, agentStep,
                    agentStep.getHeaders() );
        }
        else if ( baseClass instanceof IndexUpdateTask )
        {
            target = new AgentIndexUpdateTask( ( IndexUpdateTask )baseClass,
                    agentStep, agentStep.getHeaders() );
        }
        else if ( baseClass instanceof PlanningMacroTask )
        {
            target = new AgentPlanningMacroTarget( ( PlanningMacroTask )baseClass,
                    agentStep, agentStep.getHeaders() );
        }
        else if ( baseClass instanceof MigrationTask )
        {
            target = new AgentMigrationTarget( ( MigrationTask )baseClass,
                    agentStep, agentStep.getHeaders() );
        }
        // When no branch matches, target is still null and that null is what gets added to the
        // task.
        agentStep.addStep( target );
    }

    /**
     * @return Returns the Headers.
     */
    private JobBiBusHeaders getHeaders()
    {
        return m_jobBusHeaders;
    }

    /**
     * @param jobBusHeaders
     *            The Headers to set.
     */
    private void setHeaders( JobBiBusHeaders jobBusHeaders )
    {
        m_jobBusHeaders = jobBusHeaders;
    }

    /**
     * @return Returns the AgentObjects.
     */
    private AgentObjects getAgentObjects()
    {
        return m_agentObjects;
    }

    /**
     * @param agentObjects
     *            The AgentObjects to set.
     */
    private void setAgentObjects( AgentObjects agentObjects )
    {
        m_agentObjects = agentObjects;
    }
    
    /**
     * @return Returns the Submit Options
     */
    private Option[] getSubmitOptions()
    {
        return m_submit_options;
    }

    /**
     * @param submit_options
     *            The Submit Options to set.
     */
    private void setSubmitOptions( Option[] submit_options )
    {
        m_submit_options = submit_options;
    }
    
    /**
     * @return Returns the Submit Parameters
     */
    private ParameterValue[] getSubmitParameters()
    {
        return m_submit_parameters;
    }

    /**
     * @param submit_parameters
     *            The Submit Parameters to set.
     */
    private void setSubmitParameters( ParameterValue[] submit_parameters )
    {
        m_submit_parameters = submit_parameters;
    }


}
