package com.norbevia.asv.factory;

import com.norbevia.asv.ASVCategory;
import com.norbevia.asv.AgentServiceException;
import com.norbevia.asv.i18n.AsvI18NCode;
import com.norbevia.developer.schemas.bibus._3.AccessEnum;
import com.norbevia.developer.schemas.bibus._3.AddOptions;
import com.norbevia.developer.schemas.bibus._3.AgentDefinition;
import com.norbevia.developer.schemas.bibus._3.AgentDefinitionView;
import com.norbevia.developer.schemas.bibus._3.AgentState;
import com.norbevia.developer.schemas.bibus._3.AgentTaskDefinition;
import com.norbevia.developer.schemas.bibus._3.AuthoredAgentDefinition;
import com.norbevia.developer.schemas.bibus._3.AuthoredReport;
import com.norbevia.developer.schemas.bibus._3.BaseAgentDefinition;
import com.norbevia.developer.schemas.bibus._3.BaseClass;
import com.norbevia.developer.schemas.bibus._3.BaseClassArrayProp;
import com.norbevia.developer.schemas.bibus._3.BaseRSSTask;
import com.norbevia.developer.schemas.bibus._3.BaseReport;
import com.norbevia.developer.schemas.bibus._3.ClassEnum;
import com.norbevia.developer.schemas.bibus._3.Guid;
import com.norbevia.developer.schemas.bibus._3.GuidProp;
import com.norbevia.developer.schemas.bibus._3.HumanTask;
import com.norbevia.developer.schemas.bibus._3.Memo;
import com.norbevia.developer.schemas.bibus._3.MultilingualString;
import com.norbevia.developer.schemas.bibus._3.MultilingualStringProp;
import com.norbevia.developer.schemas.bibus._3.MultilingualToken;
import com.norbevia.developer.schemas.bibus._3.MultilingualTokenProp;
import com.norbevia.developer.schemas.bibus._3.NmtokenArrayProp;
import com.norbevia.developer.schemas.bibus._3.OrderEnum;
import com.norbevia.developer.schemas.bibus._3.ParameterValueArrayProp;
import com.norbevia.developer.schemas.bibus._3.Permission;
import com.norbevia.developer.schemas.bibus._3.Policy;
import com.norbevia.developer.schemas.bibus._3.PolicyArrayProp;
import com.norbevia.developer.schemas.bibus._3.PropEnum;
import com.norbevia.developer.schemas.bibus._3.QueryOptions;
import com.norbevia.developer.schemas.bibus._3.QueryReply;
import com.norbevia.developer.schemas.bibus._3.QueryRequest;
import com.norbevia.developer.schemas.bibus._3.RefProp;
import com.norbevia.developer.schemas.bibus._3.Report;
import com.norbevia.developer.schemas.bibus._3.ReportDataServiceAgentDefinition;
import com.norbevia.developer.schemas.bibus._3.ReportView;
import com.norbevia.developer.schemas.bibus._3.RetentionRule;
import com.norbevia.developer.schemas.bibus._3.RetentionRuleArrayProp;
import com.norbevia.developer.schemas.bibus._3.Schedule;
import com.norbevia.developer.schemas.bibus._3.Sort;
import com.norbevia.developer.schemas.bibus._3.StoredProcedureTask;
import com.norbevia.developer.schemas.bibus._3.StringProp;
import com.norbevia.developer.schemas.bibus._3.TokenProp;
import com.norbevia.developer.schemas.bibus._3.UiClass;
import com.norbevia.developer.schemas.bibus._3.UpdateActionEnum;
import com.norbevia.developer.schemas.bibus._3.UpdateOptions;
import com.norbevia.developer.schemas.bibus._3.WebServiceTask;
import com.norbevia.jsmcommon.logging.SDSLevel;
import com.norbevia.jsmcommon.logging.SDSLogger;
import com.norbevia.jsmcommon.security.AuthenticatorFactory;
import com.norbevia.jsmcommon.security.EMFSecurityException;
import com.norbevia.jsmcommon.soap.client.Client;
import com.norbevia.jsmcommon.soap.client.SDKClientException;
import com.norbevia.jsmcommon.soap.client.ports.ContentManagerServiceClientPort;
import com.norbevia.jsmcommon.soap.util.JobBiBusHeaders;
import com.norbevia.jsmcommon.util.AuditProperties;
import com.norbevia.jsmcommon.util.LocaleUtil;
import com.norbevia.jsmcommon.util.ObjectModelUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class AgentObjects
{
	private final static String GET_RETENTIONS_METHOD = "getRetentions";

	private final static String SET_RETENTIONS_METHOD = "setRetentions";

	private BaseClass m_runnable, m_runnableReport, m_runnableBase, m_runnableBaseReport, m_stateReportView, m_agentTasks[], m_agentTargets[], m_schedule, m_agentState;
	private String m_search_path;
	
	public AgentObjects()
	{
	}
	
	public AgentObjects( AgentDefinition agent, AuthoredReport report, AgentTaskDefinition[] agentTasks, Schedule schedule )
	{
		setAgent( agent );
		setSchedule( schedule );
		setReport( report );
		setAgentTasks( agentTasks );
		setAgentTargets();
	}

	public void cacheObjectsfromCM(JobBiBusHeaders jobBusHeaders)
	{
		ContentManagerServiceClientPort contentManager = null;

		try
		{
			contentManager = Client.instance().getContentManagerServiceClient(jobBusHeaders);
			
			if ( m_agentTargets != null && m_agentTargets.length > 0 )
			{
				buildNonAgentTaskDefinitionTargets( contentManager );
			}
			
			calculateCMProperties(LocaleUtil.getLocale(jobBusHeaders.getUserPreferenceContentLocale()));
		}	
		finally
		{
			if ( contentManager != null )
			{
				contentManager.close();
			}
		}
	}
	
	/**
	 * Add target StoreID's
	 */
	public void populateTargetStoreIdsForValidate()
	{
		if (m_agentTargets == null)
		{
			return;
		}
		
		for ( int i=0; i < m_agentTargets.length; i++)
		{
			BaseClass target = m_agentTargets[i];
			if (target != null && (target.getStoreID() == null || target.getStoreID().getValue() == null || "".equals(target.getStoreID().getValue() )))
			{
				GuidProp gp = new GuidProp();
				Guid guid = new Guid(target.getSearchPath().getValue());
				gp.setValue(guid);
				target.setStoreID(gp);
			}
		}
	}
	
	public void cacheObjectsfromCM(String searchPath, JobBiBusHeaders jobBusHeaders) throws AgentServiceException
	{
		m_search_path = searchPath;
		ContentManagerServiceClientPort contentManager = null;
		try
		{	
			contentManager = Client.instance().getContentManagerServiceClient(jobBusHeaders);
			getBaseRunnable(searchPath, contentManager);
		}
		catch (SDKClientException e)
		{
            throw new AgentServiceException(e);
		}
		catch (EMFSecurityException e)
		{
			throw new AgentServiceException(AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[] {e});
		}
		finally
		{
			if ( contentManager != null )
			{
				contentManager.close();
			}
		}
	}
	
	public BaseClass getAgentState()
	{
		return m_agentState;
	}
	
	public BaseClass[] getAgentTargets()
	{
		return m_agentTargets;
	}
	
	public BaseClass[] getAgentTasks()
	{
		return m_agentTasks;
	}
	
	public BaseClass getRunnableReport()
	{
		return m_runnableReport;
	}
	
	public BaseClass getRunnable()
	{
		 return m_runnable;
	}
	
	public BaseClass getRunnableBase()
	{
		return m_runnableBase;
	}
	
	public BaseClass getRunnableBaseReport()
	{
		return m_runnableBaseReport;
	}
	
	public BaseClass getSchedule()
	{
		return m_schedule;
	}
	
	private void setAgentTasks( AgentTaskDefinition[] agentTasks )
	{
		m_agentTasks = agentTasks;
	}
	
	private void setReport( AuthoredReport report )
	{
		m_runnableReport = report;
	}
	
	private void setSchedule( Schedule schedule )
	{
		m_schedule = schedule;
	}
	
	private void setAgent( BaseAgentDefinition agent )
	{
		m_runnable = agent;
	}
	
	private void setAgentTargets()
	{

		if ( m_agentTasks != null && m_agentTasks.length > 0 )
		{
			m_agentTargets = new BaseClass[m_agentTasks.length];
			
			for ( int i=0; i < m_agentTasks.length; ++i )
			{
				BaseClassArrayProp taskObject = ((AgentTaskDefinition)m_agentTasks[i]).getTaskObject();
                if ( taskObject != null )
                {
                	BaseClass[] baseClassArr = taskObject.getValue();
                    if ( baseClassArr != null && baseClassArr.length > 0 )
                    {
                    	m_agentTargets[i] = baseClassArr[0];
					}
				}
			}
		}
	}

	/*
	 * Uncalulated properties, such as the multilingual description, name and screen tip,
	 * need to be set so that the User Interface can use the properties
	 */
	private void calculateCMProperties(Locale locale)
	{
		calculateUIClassProps(new BaseClass[]{m_runnable}, locale);
		calculateUIClassProps(new BaseClass[]{m_runnableBase}, locale);
		calculateUIClassProps(m_agentTasks, locale);
		calculateUIClassProps(m_agentTargets, locale);
	}

	private void calculateUIClassProps(BaseClass[] objects, Locale locale)
	{
		if (objects != null)
		{
			for ( int i=0; i < objects.length; i++)
			{
				if (objects[i] != null && objects[i] instanceof UiClass)
				{
					UiClass uiClass = (UiClass)(objects[i]);
				
					StringProp description = uiClass.getDefaultDescription();
					if (description != null && (uiClass.getDescription() == null || uiClass.getDescription().getValue() == null || uiClass.getDescription().getValue().length == 0))
					{
						MultilingualStringProp multilingualStringProp = new MultilingualStringProp();
						
						MultilingualString multilingualString = new MultilingualString();
						multilingualString.setLocale(locale.toString());
						multilingualString.setValue(description.getValue());
						multilingualStringProp.setValue(new MultilingualString[]{multilingualString});
		
						uiClass.setDescription(multilingualStringProp);					
					}
	
					TokenProp name = uiClass.getDefaultName();
					if (name != null && (uiClass.getName() == null || uiClass.getName().getValue() == null || uiClass.getName().getValue().length == 0))
					{
						MultilingualTokenProp multilingualTokenProp = new MultilingualTokenProp();
						
						MultilingualToken multilingualToken = new MultilingualToken();
						multilingualToken.setLocale(locale.toString());
						multilingualToken.setValue(name.getValue());
						multilingualTokenProp.setValue(new MultilingualToken[]{multilingualToken});
		
						uiClass.setName(multilingualTokenProp);					
					}

					StringProp screenTip = uiClass.getDefaultScreenTip();
					if (screenTip != null && (uiClass.getScreenTip() == null || uiClass.getScreenTip().getValue() == null || uiClass.getScreenTip().getValue().length == 0))
					{
						MultilingualStringProp multilingualStringProp = new MultilingualStringProp();
						
						MultilingualString multilingualString = new MultilingualString();
						multilingualString.setLocale(locale.toString());
						multilingualString.setValue(screenTip.getValue());
						multilingualStringProp.setValue(new MultilingualString[]{multilingualString});
		
						uiClass.setScreenTip(multilingualStringProp);					
					}
				}
			}
		}
	}
    
	private static final Sort[]	ASV_SORT = new Sort[] {new Sort()};
	static 
	{
		ASV_SORT[0].setPropName(PropEnum.displaySequence);
		ASV_SORT[0].setOrder(OrderEnum.ascending);
	}

	/**
	 * Loads the runnable at the search path together with its agent state, report,
	 * tasks, schedule and state report view.
	 **/	
	private void getBaseRunnable(String searchPath, ContentManagerServiceClientPort contentManager ) throws SDKClientException, EMFSecurityException
	{
		// First check to see if we are running trusted
		boolean shouldUseTrusted = getPermissionsForRunnableUsingClassPath( searchPath, contentManager );

		if (shouldUseTrusted == true)
		{
			contentManager.signNextRequest("ASV");
		}
		BaseClass baseRunnable = getObjectFromCM( searchPath, contentManager );		
		if ( baseRunnable != null )
		{
			if ( baseRunnable instanceof BaseAgentDefinition )
			{
				getPermissionsForRunnable( baseRunnable, contentManager );
				
				String statePath = "/transientStateFolder/agentState[containsReferences(@definition, " + searchPath + ")]";
				QueryRequest request = newRequest( statePath, ASV_PERMISSION_PROPS, null );
				if (shouldUseTrusted == true)
				{
					contentManager.signNextRequest("ASV");
				}
				m_agentState = contentManager.query(request);
				if ( m_agentState == null )
				{
					m_agentState = createAgentState( baseRunnable, contentManager );
				}
				// Updating permissions
				NmtokenArrayProp baseAgentPermissions = baseRunnable.getPermissions();
				NmtokenArrayProp agentStatePermissions = m_agentState.getPermissions();
				if (baseAgentPermissions != null && !baseAgentPermissions.equals(agentStatePermissions))
				{
					updatePoliciesAndOwner( m_agentState, baseRunnable, contentManager );
				}
			}


			QueryRequest[] requests = null;
			
			// New a tailored query
			if ( baseRunnable instanceof AgentDefinitionView )
			{
				AgentDefinitionView view = (AgentDefinitionView)baseRunnable;
				BaseClass baseAgentDef = ObjectModelUtil.getBaseClass(view.getBase(), 0);
				if ( baseAgentDef != null )
				{
					m_runnable = view;
				
					String agentDefinitionPath = ObjectModelUtil.getSearchPath(baseAgentDef.getStoreID().getValue()).get_value();

					requests = new QueryRequest[6];
					requests[0] = newRequest( ObjectModelUtil.getSearchPath(view.getStoreID().getValue()).get_value() +"/reportView", ASV_PROPS, null ); 
					requests[1] = newRequest( agentDefinitionPath, ASV_PROPS, null );
					requests[2] = newRequest( agentDefinitionPath + "/report", ASV_PROPS, null );
					requests[3] = newRequest( agentDefinitionPath + "/agentTaskDefinition", ASV_TASK_PROPS, ASV_SORT );
					// We need to pull back the dependent objects of the tasks
					RefProp taskObjectRefs = new RefProp();
			    	taskObjectRefs.setRefPropName(PropEnum.taskObject);
			    	taskObjectRefs.setProperties(ASV_PROPS);
		    		QueryOptions taskDefOpt = new QueryOptions();
		    		taskDefOpt.setRefProps(new RefProp[] {taskObjectRefs});
		    		requests[3].setOptions(taskDefOpt);					
					requests[4] = newRequest( agentDefinitionPath + "/schedule", ASV_PROPS, null );
					// The state Report view is accessed via the state searchpath
					requests[5] = newRequest( ObjectModelUtil.getSearchPath(m_agentState.getStoreID().getValue()) + "/reportView", ASV_PERMISSION_PROPS, null );
				}
				else
				{
					AuditProperties ap = new AuditProperties("Execute", searchPath, "AgentService", "Warning");
	                SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, AsvI18NCode.MSG_ASV_UNKNOWN_OBJECT, ap);
				}
			}
			else if ( baseRunnable instanceof AgentDefinition )
			{
				// Use classical Query
				m_runnable = baseRunnable;
				
				requests = new QueryRequest[4];
				requests[0] = newRequest( ObjectModelUtil.getSearchPath(m_runnable.getStoreID().getValue()).get_value() +"/report", ASV_PROPS, null ); 
				requests[1] = newRequest( ObjectModelUtil.getSearchPath(m_runnable.getStoreID().getValue()).get_value() +"/agentTaskDefinition", ASV_TASK_PROPS, ASV_SORT );
				// We need to pull back the dependent objects of the tasks
				RefProp taskObjectRefs = new RefProp();
		    	taskObjectRefs.setRefPropName(PropEnum.taskObject);
		    	taskObjectRefs.setProperties(ASV_PROPS);
	    		QueryOptions taskDefOpt = new QueryOptions();
	    		taskDefOpt.setRefProps(new RefProp[] {taskObjectRefs});
	    		requests[1].setOptions(taskDefOpt);					
				requests[2] = newRequest( ObjectModelUtil.getSearchPath(m_runnable.getStoreID().getValue()).get_value() + "/schedule", ASV_PROPS, null );
				// The state Report view is accessed via the state searchpath
				requests[3] = newRequest( ObjectModelUtil.getSearchPath(m_agentState.getStoreID().getValue()).get_value() + "/reportView", ASV_PERMISSION_PROPS, null );
			}
            else if ( baseRunnable instanceof ReportDataServiceAgentDefinition )
            {
                // Use classical Query
                m_runnable = baseRunnable;
                
                requests = new QueryRequest[2];
                requests[0] = newRequest( ObjectModelUtil.getSearchPath(m_runnable.getStoreID().getValue()).get_value() + "/agentTaskDefinition", ASV_TASK_PROPS, ASV_SORT );
                // We need to pull back the dependent objects of the tasks
                RefProp taskObjectRefs = new RefProp();
                taskObjectRefs.setRefPropName(PropEnum.taskObject);
                taskObjectRefs.setProperties(ASV_PROPS);
                QueryOptions taskDefOpt = new QueryOptions();
                taskDefOpt.setRefProps(new RefProp[] {taskObjectRefs});
                requests[0].setOptions(taskDefOpt);
                
                requests[1] = newRequest( ObjectModelUtil.getSearchPath(m_runnable.getStoreID().getValue()).get_value() + "/schedule", ASV_PROPS, null );
                
       
                RefProp periodicalObjectRefs = new RefProp();
                periodicalObjectRefs.setRefPropName(PropEnum.periodicalProducer);
                periodicalObjectRefs.setProperties(ASV_PROPS);
                QueryOptions periodicalObjectOpt = new QueryOptions();
                periodicalObjectOpt.setRefProps(new RefProp[] {periodicalObjectRefs});
                requests[1].setOptions(periodicalObjectOpt);
            }

			else
			{
				m_runnable = baseRunnable;
			}

			// Now submit the query
			if ( requests != null )
			{
				if (shouldUseTrusted == true)
				{
					contentManager.signNextRequest("ASV");
				}
				QueryReply[] reply = contentManager.queryMultiple(requests);
				// Parse the replies correctly
				if ( baseRunnable instanceof AgentDefinitionView )
				{
					m_runnableReport = getReply( reply[0] );
					m_runnableBase = getReply( reply[1] );
					m_runnableBaseReport = getReply( reply[2]);					
					m_agentTasks = getReplies( reply[3] );
					m_schedule = getReply( reply[4] );
					m_stateReportView = getReply( reply[5] );
				}
				else if ( baseRunnable instanceof AgentDefinition )
				{
					m_runnableReport = getReply( reply[0] ); 
					m_agentTasks = getReplies( reply[1] );
					m_schedule = getReply( reply[2] );
					m_stateReportView = getReply( reply[3] );
				}
                else if (baseRunnable instanceof ReportDataServiceAgentDefinition)
                {
                    m_agentTasks = getReplies(reply[0]);
                    m_schedule = getReply(reply[1]);
                }

				if ( m_agentTasks != null )
                {               
                    buildAgentTaskDefinitionTargets( contentManager );
                }
				
				// Now, check the task retention rules to see if they should be updated
				checkTaskRetentionRules(contentManager);

				// update the policyArrayProp and Owner field for the m_stateReportView
				if (m_runnable instanceof BaseAgentDefinition)
				{
					// No state report view is kept for report data service agents
					if (m_runnable instanceof ReportDataServiceAgentDefinition)
					{
					 // nothing to do here
					    return;
					}
					BaseClass basis_runnable = null;
					// If the m_stateReportView is null, we need to create it
					if (m_stateReportView == null)
					{
						// Check to see what type of runnable we have...
						if (m_runnable instanceof AgentDefinition)
						{
							basis_runnable = m_runnable;											
						}
						else if (m_runnable instanceof AgentDefinitionView)
						{
							basis_runnable = m_runnableBase;
						}
						// now update the policies for the runnable
						updatePoliciesForWrite( m_runnable );
						// Create the State report view
						m_stateReportView = createAgentStateReportView( m_runnable, basis_runnable, (AgentState)m_agentState, contentManager );
					}
					else
					{
						updatePoliciesAndOwner(m_stateReportView, m_runnable, contentManager);
					}					
				}
			}
		}
		else
		{
			AuditProperties ap = new AuditProperties("Execute", searchPath, "AgentService", "Warning");
            SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.WARN, AsvI18NCode.MSG_ASV_UNKNOWN_OBJECT, ap);
		}
	}
	
	/**
	 * Change the policies and owner field of the targetObj to match those in the sourceObj and then updates
	 * the target obj in the CM.
	 * @param targetObj
	 * @param sourceObj
	 * @param contentManager 
	 * @throws EMFSecurityException 
	 * @throws SDKClientException 
	 */
	private void updatePoliciesAndOwner( BaseClass targetObj, BaseClass sourceObj, ContentManagerServiceClientPort contentManager ) throws SDKClientException, EMFSecurityException
	{
		targetObj.setPolicies(sourceObj.getPolicies());
		targetObj.setOwner(sourceObj.getOwner());

		// Update the object
		StringProp targetObjSearchPath = targetObj.getSearchPath();
		try
		{
			// Update the search path to the guid string
			StringProp targetObjStoreIDSearchPath = new StringProp();
			targetObjStoreIDSearchPath.setValue(ObjectModelUtil.getSearchPath(targetObj.getStoreID().getValue()).get_value());
			targetObj.setSearchPath(targetObjStoreIDSearchPath);

			contentManager.signNextRequest("ASV");
			contentManager.update(new BaseClass[] {targetObj}, null);
		}
		finally
		{
			// Reset the search path
			targetObj.setSearchPath(targetObjSearchPath);
		}
	}

	/**
	 * Update the policies of an object so that each policy grants the 'write' permission
	 * @param baseClass
	 */
	private void updatePoliciesForWrite( BaseClass baseClass )
	{
		PolicyArrayProp policyArrayProp = baseClass.getPolicies();
		if ( policyArrayProp != null )
		{
			Policy[] policies = policyArrayProp.getValue();
			if ( policies != null )
			{
				for ( int i=0; i < policies.length; i++ )
				{
					Policy policy = policies[i];
					if ( policy != null )
					{
						Permission[] permissions = policy.getPermissions();
						if ( permissions != null )
						{
							boolean addWritePermission = true;
							for ( int j=0; j < permissions.length && addWritePermission; j++ )
							{
								Permission permission = permissions[j];
								// If there is not a write Permission, then add one
								if (permission.getName().equals("write"))
								{
									addWritePermission = false;
									// If it is denied, grant it
									if (permission.getAccess().equals(AccessEnum.deny))
									{
										permission.setAccess(AccessEnum.grant);
									}
								}
							}
							if ( addWritePermission )
							{
								int size = permissions.length;
								Permission[] newPermissions = new Permission[size + 1];								
								System.arraycopy(permissions, 0, newPermissions, 0, size);
								newPermissions[size] = new Permission();
								newPermissions[size].setName("write");
								newPermissions[size].setAccess(AccessEnum.grant);
								policy.setPermissions(newPermissions);
							}
						}
					}
				}
			}
		}
	}

	/**
	 * Updates retention rule for the baseClass instance, from the agentDefinitionRetentions
	 * using reflection to access the getRetentions and setRetentions operations present within
	 * the AgentTaskDefinition objects, AgentState object, AgentView etc thus avoiding type
	 * cast syntax errors.
	 * @param agentDefinitionRetentions
	 * @param baseClass, the class that has a getRetentions and setRetentions method
	 * @throws EMFSecurityException 
	 * @throws SDKClientException 
	 * @throws InvocationTargetException 
	 * @throws IllegalAccessException 
	 * @throws IllegalArgumentException 
	 * @throws NoSuchMethodException 
	 * @throws SecurityException 
	 * @throws InstantiationException 
	 */
	@SuppressWarnings({"rawtypes", "unchecked"})
	private void updateRetention( RetentionRuleArrayProp agentDefinitionRetentions, BaseClass baseClass, ContentManagerServiceClientPort contentManager ) throws SecurityException, NoSuchMethodException, IllegalArgumentException, IllegalAccessException, InvocationTargetException, InstantiationException, SDKClientException, EMFSecurityException
	{
		if (baseClass == null)
		{
			return;
		}
		Class taskClass = baseClass.getClass();
		Method getRetentionsMethod = taskClass.getMethod(GET_RETENTIONS_METHOD, null);
		if(getRetentionsMethod!=null)
		{
			RetentionRuleArrayProp taskDefinitionRetentions = (RetentionRuleArrayProp)getRetentionsMethod.invoke(baseClass, null);
			
			RetentionRule taskDefinitionHistoryRetention = getHistoryRetention( taskDefinitionRetentions );
			RetentionRule agentDefinitionHistoryRetention = getHistoryRetention( agentDefinitionRetentions );

			// Only update when the "history" rule differs between the taskDefinitionRetention and the agentDefinitionRetention.
			if ( taskDefinitionHistoryRetention != null && !taskDefinitionHistoryRetention.equals(agentDefinitionHistoryRetention) )
			{
				// Update the retentions, so that the 'taskDefinitionRetentions' have the right agent history retention rule.
				updateHistoryRetention( taskDefinitionRetentions, agentDefinitionHistoryRetention );
				
				BaseClass tmpTask = (BaseClass)taskClass.newInstance();
				Class[] parameterTypes = {RetentionRuleArrayProp.class};
				Method setRetentionsMethod = taskClass.getMethod(SET_RETENTIONS_METHOD, parameterTypes);
				if (setRetentionsMethod != null)
				{
					setRetentionsMethod.invoke(tmpTask, taskDefinitionRetentions );
					
					StringProp taskStoreIDSearchPath = new StringProp();
					taskStoreIDSearchPath.setValue(ObjectModelUtil.getSearchPath(baseClass.getStoreID().getValue()).get_value());
					tmpTask.setSearchPath(taskStoreIDSearchPath);
					UpdateOptions options = new UpdateOptions();
			        options.setReturnProperties(new PropEnum[]{PropEnum.retentions});
			        SDSLogger.getLogger(ASVCategory.RUNTIME).debug("Agent RetentionRules have changed - Updating task RetentionRules [" + tmpTask.getSearchPath().getValue() + "]");
					contentManager.signNextRequest("ASV");
					BaseClass[] reply = contentManager.update(new BaseClass[] {tmpTask}, options);
					if ( reply != null && reply.length > 0 && reply[0] != null )
					{
						BaseClass updatedTask = reply[0];
						// Copy the retentions returned by CM for the updated task back into the baseClass object.
						RetentionRuleArrayProp updatedRetentions = (RetentionRuleArrayProp)getRetentionsMethod.invoke(updatedTask, null);
						setRetentionsMethod.invoke(baseClass, updatedRetentions);
					}
		        }
			}
		}
	}
	
	/**
	 * Get the one retention rule that is a history type
	 * @param retentionRules
	 * @return
	 */
	private RetentionRule getHistoryRetention( RetentionRuleArrayProp retentionRules )
	{
		RetentionRule historyRule = null;
		
		if ( retentionRules != null )
		{
			RetentionRule[] retentionRuleArray = retentionRules.getValue();
			if ( retentionRuleArray != null )
			{
				for ( int i=0; i < retentionRuleArray.length; i++ )
				{
					RetentionRule retentionRule = retentionRuleArray[i];
					if ( retentionRule != null && retentionRule.getObjectClass().equals(ClassEnum.fromString("history")) )
					{
						historyRule = retentionRule;
						break;
					}
				}
			}
		}
		
		return historyRule;
	}

	/**
	 * Update the one retention rule that is a history type with values from the new History Rule
	 * @param retentionRules
	 * @param newHistoryRule
	 */
	private void updateHistoryRetention( RetentionRuleArrayProp retentionRules, RetentionRule newHistoryRule )
	{
		if ( retentionRules != null)
		{
			RetentionRule[] retentionRuleArray = retentionRules.getValue();
			if ( retentionRuleArray != null )
			{
				for ( int i=0; i < retentionRuleArray.length; i++ )
				{
					RetentionRule retentionRule = retentionRuleArray[i];
					if ( retentionRule != null && retentionRule.getObjectClass().equals(ClassEnum.fromString("history")) )
					{
						retentionRuleArray[i] = newHistoryRule;
						break;
					}
				}
			}
		}		
	}
	
	/**
	 * Make sure that the AgentDefinition/RSAgentDefinition and its tasks have the same
	 * retention rule for the history class
	 * @throws EMFSecurityException 
	 * @throws SDKClientException 
	 */
	private void checkTaskRetentionRules(ContentManagerServiceClientPort contentManager) throws SDKClientException, EMFSecurityException
	{
		RetentionRuleArrayProp agentDefinitionRetentions = null;
		BaseClass agent = null;
		
		// Tasks have already been processed.
		// Retrieve the agent definition entity retention.
		
		if ( m_runnable instanceof AgentDefinition )
		{
			agent = m_runnable;
			agentDefinitionRetentions = ((AgentDefinition)m_runnable).getRetentions();
		}
		else if ( m_runnable instanceof AgentDefinitionView ) 
		{
			agent = m_runnableBase;
			agentDefinitionRetentions = ((AgentDefinitionView)m_runnable).getRetentions();
        }
        else if (m_runnable instanceof ReportDataServiceAgentDefinition)
        {
            agent = m_runnable;
            agentDefinitionRetentions = ((ReportDataServiceAgentDefinition)m_runnable).getRetentions();
        }        
		
		if (agentDefinitionRetentions == null)
		{
			// Nothing to update...
			return;
		}
		try
		{
			// Update the agent state report view, then every target whose parent is this agent
			updateRetention( agentDefinitionRetentions, m_stateReportView, contentManager );
			
			if ( m_agentTargets == null )
			{
				return;
			}
			for (int i=0; i<m_agentTargets.length; i++)
			{	
				if(isAgentParentOfTask(agent, m_agentTargets[i]))
				{
					updateRetention( agentDefinitionRetentions, m_agentTargets[i], contentManager );	
				}
			}
		}
		catch(InstantiationException e)
		{
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[]{e.getLocalizedMessage()});
		}
		catch (SecurityException e)
		{
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[]{e.getLocalizedMessage()});
		}
		catch (IllegalArgumentException e)
		{
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[]{e.getLocalizedMessage()});
		}
		catch (NoSuchMethodException e)
		{
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[]{e.getLocalizedMessage()});
		}
		catch (IllegalAccessException e)
		{
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[]{e.getLocalizedMessage()});
		}
		catch (InvocationTargetException e)
		{
			SDSLogger.getLogger(ASVCategory.RUNTIME).log(SDSLevel.ERROR, AsvI18NCode.MSG_ASV_GENERAL_ERROR, new Object[]{e.getLocalizedMessage()});
		}
	}
	
	private boolean isAgentParentOfTask(BaseClass agent, BaseClass task)
	{
		boolean isParent = false;
		if(task.getParent() != null)
		{
			BaseClass[] value = task.getParent().getValue();
			if (value != null && value.length > 0 && value[0] != null
				&& value[0] instanceof AuthoredAgentDefinition)
			{
				isParent = agent.getSearchPath().equals(value[0].getSearchPath()); 
			}
		}
		return isParent;
	}

	private QueryRequest newRequest( String path, PropEnum[] props, Sort[] sort )
	{
		QueryRequest qr = new QueryRequest();

		qr.setSearch( path ); 
		qr.setOptions(null);   
		qr.setSortBy(sort);   
		qr.setProperties(props);
		return qr;
	}
	
	/**
	 * Copies the AgentTask Targets from the AgentTask Definitions into an AgentTaskTarget array
	 * @throws EMFSecurityException 
	 * @throws SDKClientException 
	 * 
	 **/
	private void buildAgentTaskDefinitionTargets(ContentManagerServiceClientPort contentManager) throws SDKClientException, EMFSecurityException
	{
		ArrayList targets = new ArrayList();
		
		if ( m_agentTasks != null )
		{
			for ( int i=0; i < m_agentTasks.length; i++ )
			{
				AgentTaskDefinition agentTaskDefinition = ((AgentTaskDefinition)m_agentTasks[i]);
				BaseClass[] taskObjects = agentTaskDefinition.getTaskObject() != null ? agentTaskDefinition.getTaskObject().getValue() : null;
				
				if ( taskObjects != null && taskObjects.length > 0 )
                {
                	retrieveDefaultParameterValues(contentManager, taskObjects);
					targets.addAll(Arrays.asList(taskObjects));
				}
				else
				{
					targets.add(new BrokenTarget());
				}
			}
			m_agentTargets = (BaseClass[])targets.toArray((Object[])new BaseClass[targets.size()]);
		}
	}
	
    /**
     * Replaces the preloaded agent targets with their current versions from CM,
     * keeping the original object where it cannot be retrieved
     */
	private void buildNonAgentTaskDefinitionTargets(ContentManagerServiceClientPort contentManager)
	{
		ArrayList targets = new ArrayList();
		
		for ( int i=0; i < m_agentTargets.length; i++)
		{
			BaseClass baseClass = m_agentTargets[i];
			// Ignore a memo, or an archived just reference it
			if ( baseClass instanceof Memo || 
				 baseClass instanceof StoredProcedureTask ||
				 baseClass instanceof WebServiceTask ||
				 baseClass instanceof BaseRSSTask ||
                 baseClass instanceof HumanTask )
			{
				targets.add(baseClass);
			}
			else
			{
				// Check if the searchpath has a Guid representing a deleted/archived object
				String sp = ObjectModelUtil.getSearchPath(baseClass);
				if (sp != null && !"".equals(sp))
				{
					BaseClass target = null; 
					try
					{
						target = getObjectFromCM(sp, contentManager);
						
						if( target != null )
						{
							BaseClass[] taskBaseClasses = new BaseClass[1];
							taskBaseClasses[0] = target;
							retrieveDefaultParameterValues(contentManager, taskBaseClasses);
						}
					}
					// A target that cannot be retrieved falls back to the original object
					catch (Exception e)
					{
					}
					// BaseClass will be null if a GUID search path doesn't exist
					if (target == null)
					{
						target = baseClass;
					}
					targets.add(target);	
				}
				else
				{
					targets.add(baseClass);
				}
			}
		}
		m_agentTargets = (BaseClass[])targets.toArray(new BaseClass[targets.size()]);		
	}

	
	/**
	 * Placeholder target for an agent task definition that has no task object
	 */
	@SuppressWarnings("serial")
	private static class BrokenTarget extends BaseClass
	{
		public BrokenTarget()
		{
		}		
	}	
	
	/**
	 * Get the Permissions(security info) and owner for the run argument.
	 * @param runnable
	 * @throws EMFSecurityException 
	 * @throws SDKClientException 
	 */
	private void getPermissionsForRunnable( BaseClass runnable, ContentManagerServiceClientPort contentManager ) throws SDKClientException, EMFSecurityException
	{
		QueryRequest req = new QueryRequest();
		req.setSearch(ObjectModelUtil.getSearchPath(runnable.getStoreID().getValue()).get_value());
		req.setProperties(ASV_PERMISSION_PROPS);

		contentManager.signNextRequest("ASV");
		BaseClass baseClass = contentManager.query(req);
		
		if (baseClass != null)
		{
			runnable.setPolicies(baseClass.getPolicies());
			runnable.setOwner(baseClass.getOwner());
		}
	}
	
	/**
	 * Queries the permissions on the object without signing the request; if execute or
	 * traverse is missing, the following requests have to be signed (trusted).
	 * @param searchPath
	 * @param contentManager 
	 * @throws SDKClientException 
	 * @throws EMFSecurityException 
	 */
	private boolean getPermissionsForRunnableUsingClassPath( String searchPath, ContentManagerServiceClientPort contentManager ) throws SDKClientException, EMFSecurityException
	{
		boolean shouldUseTrusted = false;
		QueryRequest req = new QueryRequest();
		req.setSearch(searchPath);
		req.setProperties(ASV_PERMISSION_PROPS);

		BaseClass baseClass = contentManager.query(req);
		if (baseClass != null)
		{
			NmtokenArrayProp ppp = baseClass.getPermissions();
			boolean hasExecutePermission = AuthenticatorFactory.getInstance().hasPermission(ppp, "execute");
			boolean hasTraversePermission = AuthenticatorFactory.getInstance().hasPermission(ppp, "traverse");
			if (hasExecutePermission == false || hasTraversePermission == false)
			{
				shouldUseTrusted = true;
			}
		}
		
		return shouldUseTrusted;
	}
	

	/**
	 * Create an agentState for the runnable argument. When creating the agentState
	 * ASV uses the policy, owner and tenant information from the runnable, references
	 * the runnable as its "definition" and adds a retention rule.
	 * @param runnable
	 * @throws EMFSecurityException 
	 * @throws SDKClientException 
	 */
	private BaseClass createAgentState( BaseClass runnable, ContentManagerServiceClientPort contentManager ) throws SDKClientException, EMFSecurityException
	{
		AgentState state = new AgentState();

		AgentDefinition definition = new AgentDefinition();
		definition.setSearchPath(runnable.getSearchPath());

		BaseClassArrayProp stateArray = new BaseClassArrayProp();
		stateArray.setValue( new BaseClass[]{ definition } );
		state.setDefinition( stateArray );
		state.setPolicies(runnable.getPolicies());		
		state.setOwner(runnable.getOwner());
		state.setTenantID(runnable.getTenantID());

		AddOptions options = new AddOptions();
		options.setUpdateAction(UpdateActionEnum.fail );
        options.setReturnProperties(ASV_PERMISSION_PROPS);

        // Add retention rules to limit the number of stale outputLocation entries 
        RetentionRule  rule1 = new RetentionRule();
        
        rule1.setObjectClass(ClassEnum.fromString("agentOutputHotList"));
        rule1.setProp(PropEnum.creationTime);
        rule1.setMaxObjects(BigInteger.valueOf(2));
        RetentionRuleArrayProp ruleProp = new RetentionRuleArrayProp();
        
        ruleProp.setValue(new RetentionRule[]{rule1});
        
        state.setRetentions(ruleProp);
        contentManager.signNextRequest("ASV");

		return (AgentState)contentManager.add("/transientStateFolder", state, options);
	}

	/**
	 * Create the State Report View object based on the properties of the runnable argument.
	 * The state report view is a reportview object whose base is the report of the
	 * runnable_base argument. It is saved below the agent state object.
	 * @param runnable - The influencer object
	 * @param runnable_base - The core base class
	 * @param agentState - The agent state report view's parent
	 * @throws EMFSecurityException 
	 * @throws SDKClientException 
	 */
	private ReportView createAgentStateReportView( BaseClass runnable, BaseClass runnable_base, AgentState agentState, ContentManagerServiceClientPort contentManager ) throws SDKClientException, EMFSecurityException
	{
		Report report = new Report();

		StringProp searchPathProp = new StringProp();
		searchPathProp.setValue(runnable_base.getSearchPath().getValue() + "/report");
		report.setSearchPath(searchPathProp);
		
		ReportView view = new ReportView();
		
		TokenProp tp = new TokenProp();
		tp.setValue(runnable.getDefaultName().getValue());
		view.setDefaultName(tp);
		
		BaseClassArrayProp array = new BaseClassArrayProp();
		array.setValue( new BaseClass[]{report} );
		view.setBase(array);		
		// Copy the policies and owner of the runnable to the state report view
		view.setPolicies(runnable.getPolicies());		
		view.setOwner(runnable.getOwner());
		// Copy the agent definition retentions to the state report view
		if (runnable instanceof AgentDefinition || runnable instanceof AgentDefinitionView)
		{
			RetentionRuleArrayProp agentDefinitionRetentions = ((BaseAgentDefinition)runnable).getRetentions();
			view.setRetentions(agentDefinitionRetentions);
		}

		AddOptions options = new AddOptions();
		options.setUpdateAction(UpdateActionEnum.fail );
		options.setReturnProperties(new PropEnum[]{PropEnum.searchPath});
		
		// Get the state path
		String path = ObjectModelUtil.getSearchPath(agentState.getStoreID().getValue()).get_value();
		contentManager.signNextRequest("ASV");
		return (ReportView)contentManager.add(path, view, options);
	}

	/**
	 * Extract the first baseClass from a query reply
	 * @param reply
	 * @return
	 */
	private BaseClass getReply( QueryReply reply )
	{
		BaseClass ret_value = null;
		BaseClass[] classes = reply.getQueryResult();
		if ( classes != null && classes.length != 0 )
		{
			if(classes[0] != null)
			{
				ret_value = classes[0];
			}
		}
		return ret_value;
	}
    
    /**
     * Queries the norbevia content store for default parameter values of all agent tasks, and adds them to the agent definition
     * @param cm - content manager client
     * @param taskBaseClasses - tasks within the agent
     * @throws SDKClientException 
     * @throws EMFSecurityException 
     */
    private void retrieveDefaultParameterValues(ContentManagerServiceClientPort cm, BaseClass[] taskBaseClasses) throws SDKClientException, EMFSecurityException
    {
		for (int i=0; i<taskBaseClasses.length; i++)
		{
			BaseClass taskBaseClass = taskBaseClasses[i];
			if(taskBaseClass instanceof BaseAgentDefinition)
			{
				BaseAgentDefinition agentDefinition = (BaseAgentDefinition) taskBaseClass;
				String searchPath = ObjectModelUtil.getSearchPath(agentDefinition.getStoreID().getValue()).get_value();
				if(taskBaseClass instanceof AgentDefinition)
				{
					searchPath = searchPath + "/report";
				}
				else if (taskBaseClass instanceof AgentDefinitionView)
				{
					searchPath = searchPath + "/reportView";
				}
				
				QueryRequest request = new QueryRequest();
				request.setSearch(searchPath);
				request.setOptions(null);
				request.setSortBy(null);
				request.setProperties(new PropEnum[] {PropEnum.parameters});
		        
				// Submit the query
				BaseReport taskReport = null;
				taskReport = (BaseReport)cm.query(request);
				
				if(taskReport != null)
				{
					ParameterValueArrayProp parameters = taskReport.getParameters();
					if(parameters != null && parameters.getValue()!=null)
					{
						agentDefinition.setParameters(parameters);
					}
				}
			}
		}
    }
	
	/**
	 * extract multiple from a query reply
	 * @param reply
	 * @return
	 */
	private BaseClass[] getReplies( QueryReply reply )
	{
		BaseClass[] ret_value = new BaseClass[0];
		BaseClass[] classes = reply.getQueryResult();
		if ( classes != null && classes.length != 0 )
		{
			ret_value = classes;
		}
		return ret_value;
	}
	
    public String getSearchPath()
    {
    	String searchPath = "";
    	if (m_runnable != null && m_runnable.getSearchPath() != null)
		{
    		searchPath = m_runnable.getSearchPath().getValue();
		}
		else if (searchPath != null) //For transient state
		{
			searchPath =  m_search_path;
		}
		else if (m_runnableBase != null)
		{
			searchPath = m_runnableBase.getSearchPath().getValue();
		}
    	return searchPath;
    }
    
    public BaseClass getObjectFromCM(String searchPath, ContentManagerServiceClientPort contentManager) throws SDKClientException, EMFSecurityException{
    	BaseClass[] baseClasses = contentManager.query(searchPath, ASV_PROPS, null, null);
    	return (baseClasses != null && baseClasses.length > 0) ? baseClasses[0] : null;
    }
    
    public ReportView getStateReportView()
    {
    	return (ReportView) m_stateReportView;
    }
    
	private static final PropEnum[]	ASV_SP_PROPS = new PropEnum[] {PropEnum.searchPath, 
			PropEnum.storeID};
	private static final PropEnum[]	ASV_PERMISSION_PROPS = new PropEnum[] {PropEnum.searchPath,
			PropEnum.storeID, PropEnum.owner, PropEnum.policies, PropEnum.permissions, PropEnum.retentions};
	private static final PropEnum[]	ASV_TASK_PROPS = new PropEnum[] {PropEnum.defaultName, PropEnum.eventTypes, 
		PropEnum.eventKey, PropEnum.searchPath, PropEnum.storeID, PropEnum.parameters, 
		PropEnum.parameterAssignments, PropEnum.runOptions, PropEnum.options, PropEnum.taskObject,
		PropEnum.packageBase, PropEnum.parent, PropEnum.permissions, PropEnum.allowNotification,
		PropEnum.notificationListIsEmpty, PropEnum.filterDataItemName, PropEnum.runCondition, PropEnum.screenTip,
		PropEnum.objectClass};
	private static final PropEnum[] ASV_PROPS = new PropEnum[] {PropEnum.ancestors,
		PropEnum.base, PropEnum.bindingName, PropEnum.defaultName, PropEnum.description,
		PropEnum.eventKey, PropEnum.inputMessageName, PropEnum.metadataModel, 
		PropEnum.metadataModelPackage, PropEnum.operationName, PropEnum.options, 
		PropEnum.outputMessageName, PropEnum.packageBase, PropEnum.parameters, 
		PropEnum.parent, 
		PropEnum.periodicalProducer, 
		PropEnum.permissions, PropEnum.policies, PropEnum.report, PropEnum.retentions,
		PropEnum.screenTip, PropEnum.searchPath, PropEnum.storeID, PropEnum.sequencing, 
		PropEnum.serviceName, PropEnum.storedProcedureName, 
		PropEnum.title, PropEnum.uri, 
		PropEnum.allowNotification, PropEnum.notificationListIsEmpty, 
		PropEnum.mostRecentEventList, PropEnum.link, PropEnum.channel, PropEnum.objectClass};		
}
