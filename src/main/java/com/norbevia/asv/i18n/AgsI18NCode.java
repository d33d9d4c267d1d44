/*
 * Gathers the message codes behind the agent's display texts into one holder class. Each public
 * static final field is an I18NCode created once when the class is initialised and then shared by
 * every caller, and its first argument is the same text as the field name. The fields are kept in
 * character order of their keys, with the underscore sorting after letters, so a new code belongs
 * at its sorted place.
 */
package com.norbevia.asv.i18n;

import com.norbevia.jsmcommon.i18n.I18NCode;

/**
 * Holds the message codes of the agent texts (preview, hotlist, event list and task descriptions)
 * as shared constants, each built once when the class loads. Like {@link AsvI18NCode}, every code
 * takes its key string and a fault code; these texts are display texts, all marked "Server".
 */
public class AgsI18NCode
{
    /**
     * The private constructor stops the class from being instantiated, so the codes are only
     * reached through the static fields.
     */
    private AgsI18NCode()
    {
    }

    /**
     * The agent, report, SQL and web service groups each hold four fields: a PROMPTS and a
     * NO_PROMPTS description, and an _EXECUTION_RULES twin of each whose key adds that suffix.
     * Each group therefore has one field for every combination of those two choices.
     */
    public static final I18NCode MSG_AGS_AGENT_NO_PROMPTS_DESCRIPTION                      = new I18NCode("MSG_AGS_AGENT_NO_PROMPTS_DESCRIPTION", "Server");
    public static final I18NCode MSG_AGS_AGENT_NO_PROMPTS_DESCRIPTION_EXECUTION_RULES      = new I18NCode("MSG_AGS_AGENT_NO_PROMPTS_DESCRIPTION_EXECUTION_RULES", "Server");
    public static final I18NCode MSG_AGS_AGENT_PROMPTS_DESCRIPTION                         = new I18NCode("MSG_AGS_AGENT_PROMPTS_DESCRIPTION", "Server");
    public static final I18NCode MSG_AGS_AGENT_PROMPTS_DESCRIPTION_EXECUTION_RULES         = new I18NCode("MSG_AGS_AGENT_PROMPTS_DESCRIPTION_EXECUTION_RULES", "Server");
    /**
     * The new, changed, deleted and unchanged event kinds each pair a short text with a
     * _DESCRIPTION text. In the deleted pair the description field and its key are both spelled
     * DETELED, and callers must refer to it by that field name.
     */
    public static final I18NCode MSG_AGS_CHANGED_EVENTS                                    = new I18NCode("MSG_AGS_CHANGED_EVENTS", "Server");
    public static final I18NCode MSG_AGS_CHANGED_EVENTS_DESCRIPTION                        = new I18NCode("MSG_AGS_CHANGED_EVENTS_DESCRIPTION", "Server");
    public static final I18NCode MSG_AGS_CONTENT_DESCRIPTION                               = new I18NCode("MSG_AGS_CONTENT_DESCRIPTION", "Server");
    public static final I18NCode MSG_AGS_CONTENT_DESCRIPTION_EXECUTION_RULES               = new I18NCode("MSG_AGS_CONTENT_DESCRIPTION_EXECUTION_RULES", "Server");
    public static final I18NCode MSG_AGS_DELETED_EVENTS                                    = new I18NCode("MSG_AGS_DELETED_EVENTS", "Server");
    public static final I18NCode MSG_AGS_DETELED_EVENTS_DESCRIPTION                        = new I18NCode("MSG_AGS_DETELED_EVENTS_DESCRIPTION", "Server");
    /**
     * These four fields share the EVENT_ prefix (header, list, list title and truncation text),
     * unlike the per-kind event texts, which put the kind first.
     */
    public static final I18NCode MSG_AGS_EVENT_HEADER                                      = new I18NCode("MSG_AGS_EVENT_HEADER", "Server");
    public static final I18NCode MSG_AGS_EVENT_LIST                                        = new I18NCode("MSG_AGS_EVENT_LIST", "Server");
    public static final I18NCode MSG_AGS_EVENT_LIST_TITLE                                  = new I18NCode("MSG_AGS_EVENT_LIST_TITLE", "Server");
    public static final I18NCode MSG_AGS_EVENT_LIST_TRUNC                                  = new I18NCode("MSG_AGS_EVENT_LIST_TRUNC", "Server");
    /**
     * Most task kinds from EXPORT to PLANNING_MACRO pair a _DESCRIPTION with an _EXECUTION_RULES
     * twin. FAILED_DESCRIPTION, FAILED_TASK_DESCRIPTION and the two NEWSITEM no-events texts have
     * no twin.
     */
    public static final I18NCode MSG_AGS_EXPORT_DESCRIPTION                                = new I18NCode("MSG_AGS_EXPORT_DESCRIPTION", "Server");
    public static final I18NCode MSG_AGS_EXPORT_DESCRIPTION_EXECUTION_RULES                = new I18NCode("MSG_AGS_EXPORT_DESCRIPTION_EXECUTION_RULES", "Server");
    public static final I18NCode MSG_AGS_FAILED_DESCRIPTION                                = new I18NCode("MSG_AGS_FAILED_DESCRIPTION", "Server");
    public static final I18NCode MSG_AGS_FAILED_TASK_DESCRIPTION                           = new I18NCode("MSG_AGS_FAILED_TASK_DESCRIPTION", "Server");
    public static final I18NCode MSG_AGS_IMPORT_DESCRIPTION                                = new I18NCode("MSG_AGS_IMPORT_DESCRIPTION", "Server");
    public static final I18NCode MSG_AGS_IMPORT_DESCRIPTION_EXECUTION_RULES                = new I18NCode("MSG_AGS_IMPORT_DESCRIPTION_EXECUTION_RULES", "Server");
    public static final I18NCode MSG_AGS_INDEX_DESCRIPTION                                 = new I18NCode("MSG_AGS_INDEX_DESCRIPTION", "Server");
    public static final I18NCode MSG_AGS_INDEX_DESCRIPTION_EXECUTION_RULES                 = new I18NCode("MSG_AGS_INDEX_DESCRIPTION_EXECUTION_RULES", "Server");
    public static final I18NCode MSG_AGS_JOB_DESCRIPTION                                   = new I18NCode("MSG_AGS_JOB_DESCRIPTION", "Server");
    public static final I18NCode MSG_AGS_JOB_DESCRIPTION_EXECUTION_RULES                   = new I18NCode("MSG_AGS_JOB_DESCRIPTION_EXECUTION_RULES", "Server");
    public static final I18NCode MSG_AGS_MEMO_DESCRIPTION                                  = new I18NCode("MSG_AGS_MEMO_DESCRIPTION", "Server");
    public static final I18NCode MSG_AGS_MEMO_DESCRIPTION_EXECUTION_RULES                  = new I18NCode("MSG_AGS_MEMO_DESCRIPTION_EXECUTION_RULES", "Server");
    public static final I18NCode MSG_AGS_METRIC_DESCRIPTION                                = new I18NCode("MSG_AGS_METRIC_DESCRIPTION", "Server");
    public static final I18NCode MSG_AGS_METRIC_DESCRIPTION_EXECUTION_RULES                = new I18NCode("MSG_AGS_METRIC_DESCRIPTION_EXECUTION_RULES", "Server");
    public static final I18NCode MSG_AGS_MIGRATION_DESCRIPTION                             = new I18NCode("MSG_AGS_MIGRATION_DESCRIPTION", "Server");
    public static final I18NCode MSG_AGS_MIGRATION_DESCRIPTION_EXECUTION_RULES             = new I18NCode("MSG_AGS_MIGRATION_DESCRIPTION_EXECUTION_RULES", "Server");
    /**
     * NEWSITEM has a plain and an EXISTS form, each with an execution-rules twin, plus a no-events
     * form of each that has no twin.
     */
    public static final I18NCode MSG_AGS_NEWSITEM_DESCRIPTION                              = new I18NCode("MSG_AGS_NEWSITEM_DESCRIPTION", "Server");
    public static final I18NCode MSG_AGS_NEWSITEM_DESCRIPTION_EXECUTION_RULES              = new I18NCode("MSG_AGS_NEWSITEM_DESCRIPTION_EXECUTION_RULES", "Server");
    public static final I18NCode MSG_AGS_NEWSITEM_EXISTS_DESCRIPTION                       = new I18NCode("MSG_AGS_NEWSITEM_EXISTS_DESCRIPTION", "Server");
    public static final I18NCode MSG_AGS_NEWSITEM_EXISTS_DESCRIPTION_EXECUTION_RULES       = new I18NCode("MSG_AGS_NEWSITEM_EXISTS_DESCRIPTION_EXECUTION_RULES", "Server");
    public static final I18NCode MSG_AGS_NEWSITEM_EXISTS_NO_EVENTS_DESCRIPTION             = new I18NCode("MSG_AGS_NEWSITEM_EXISTS_NO_EVENTS_DESCRIPTION", "Server");
    public static final I18NCode MSG_AGS_NEWSITEM_NO_EVENTS_DESCRIPTION                    = new I18NCode("MSG_AGS_NEWSITEM_NO_EVENTS_DESCRIPTION", "Server");
    public static final I18NCode MSG_AGS_NEW_EVENTS                                        = new I18NCode("MSG_AGS_NEW_EVENTS", "Server");
    public static final I18NCode MSG_AGS_NEW_EVENTS_DESCRIPTION                            = new I18NCode("MSG_AGS_NEW_EVENTS_DESCRIPTION", "Server");
    /**
     * NO_DATA stands alone and belongs to none of the prefixed groups around it.
     */
    public static final I18NCode MSG_AGS_NO_DATA                                           = new I18NCode("MSG_AGS_NO_DATA", "Server");
    public static final I18NCode MSG_AGS_PLANNING_MACRO_DESCRIPTION                        = new I18NCode("MSG_AGS_PLANNING_MACRO_DESCRIPTION", "Server");
    public static final I18NCode MSG_AGS_PLANNING_MACRO_DESCRIPTION_EXECUTION_RULES        = new I18NCode("MSG_AGS_PLANNING_MACRO_DESCRIPTION_EXECUTION_RULES", "Server");
    /**
     * Every field from here to TASK_LEVEL_FILTER carries the PREVIEW_ prefix. Inside it, the
     * NOTIFY_ fields form one run of eight state texts and PRIORITY has a label plus HIGH, LOW and
     * NORMAL levels.
     */
    public static final I18NCode MSG_AGS_PREVIEW_APPROVE_TEXT                              = new I18NCode("MSG_AGS_PREVIEW_APPROVE_TEXT", "Server");
    public static final I18NCode MSG_AGS_PREVIEW_BOUNDED_RANGE_VALUE                       = new I18NCode("MSG_AGS_PREVIEW_BOUNDED_RANGE_VALUE", "Server");
    public static final I18NCode MSG_AGS_PREVIEW_CEASED_EVENTS                             = new I18NCode("MSG_AGS_PREVIEW_CEASED_EVENTS", "Server");
    public static final I18NCode MSG_AGS_PREVIEW_COMPLETE_DEADLINE                         = new I18NCode("MSG_AGS_PREVIEW_COMPLETE_DEADLINE", "Server");
    public static final I18NCode MSG_AGS_PREVIEW_CONNECTION_NO_SIGNON                      = new I18NCode("MSG_AGS_PREVIEW_CONNECTION_NO_SIGNON", "Server");
    public static final I18NCode MSG_AGS_PREVIEW_CONNECTION_SIGNON                         = new I18NCode("MSG_AGS_PREVIEW_CONNECTION_SIGNON", "Server");
    public static final I18NCode MSG_AGS_PREVIEW_HIERARCHICAL_PARAM_VALUE                  = new I18NCode("MSG_AGS_PREVIEW_HIERARCHICAL_PARAM_VALUE", "Server");
    public static final I18NCode MSG_AGS_PREVIEW_LIST_SEPARATOR                            = new I18NCode("MSG_AGS_PREVIEW_LIST_SEPARATOR", "Server");
    public static final I18NCode MSG_AGS_PREVIEW_NEW_EVENTS                                = new I18NCode("MSG_AGS_PREVIEW_NEW_EVENTS", "Server");
    public static final I18NCode MSG_AGS_PREVIEW_NOTIFY_COMPLETED                          = new I18NCode("MSG_AGS_PREVIEW_NOTIFY_COMPLETED", "Server");
    public static final I18NCode MSG_AGS_PREVIEW_NOTIFY_FAILED                             = new I18NCode("MSG_AGS_PREVIEW_NOTIFY_FAILED", "Server");
    public static final I18NCode MSG_AGS_PREVIEW_NOTIFY_NOT_COMPLETED                      = new I18NCode("MSG_AGS_PREVIEW_NOTIFY_NOT_COMPLETED", "Server");
    public static final I18NCode MSG_AGS_PREVIEW_NOTIFY_NOT_STARTED                        = new I18NCode("MSG_AGS_PREVIEW_NOTIFY_NOT_STARTED", "Server");
    public static final I18NCode MSG_AGS_PREVIEW_NOTIFY_ON_CREATION                        = new I18NCode("MSG_AGS_PREVIEW_NOTIFY_ON_CREATION", "Server");
    public static final I18NCode MSG_AGS_PREVIEW_NOTIFY_OWNER_CHANGED                      = new I18NCode("MSG_AGS_PREVIEW_NOTIFY_OWNER_CHANGED", "Server");
    public static final I18NCode MSG_AGS_PREVIEW_NOTIFY_STARTED                            = new I18NCode("MSG_AGS_PREVIEW_NOTIFY_STARTED", "Server");
    public static final I18NCode MSG_AGS_PREVIEW_NOTIFY_SUSPENDED                          = new I18NCode("MSG_AGS_PREVIEW_NOTIFY_SUSPENDED", "Server");
    public static final I18NCode MSG_AGS_PREVIEW_NO_EVENTS                                 = new I18NCode("MSG_AGS_PREVIEW_NO_EVENTS", "Server");
    public static final I18NCode MSG_AGS_PREVIEW_ONGOING_EVENTS                            = new I18NCode("MSG_AGS_PREVIEW_ONGOING_EVENTS", "Server");
    public static final I18NCode MSG_AGS_PREVIEW_PRIORITY                                  = new I18NCode("MSG_AGS_PREVIEW_PRIORITY", "Server");
    public static final I18NCode MSG_AGS_PREVIEW_PRIORITY_HIGH                             = new I18NCode("MSG_AGS_PREVIEW_PRIORITY_HIGH", "Server");
    public static final I18NCode MSG_AGS_PREVIEW_PRIORITY_LOW                              = new I18NCode("MSG_AGS_PREVIEW_PRIORITY_LOW", "Server");
    public static final I18NCode MSG_AGS_PREVIEW_PRIORITY_NORMAL                           = new I18NCode("MSG_AGS_PREVIEW_PRIORITY_NORMAL", "Server");
    /**
     * The ranged start and end texts sit next to BOUNDED_RANGE_VALUE and HIERARCHICAL_PARAM_VALUE
     * only because of sort order. All four are PARAM or RANGE value texts of the preview group.
     */
    public static final I18NCode MSG_AGS_PREVIEW_RANGED_END_PARAM_VALUE                    = new I18NCode("MSG_AGS_PREVIEW_RANGED_END_PARAM_VALUE", "Server");
    public static final I18NCode MSG_AGS_PREVIEW_RANGED_START_PARAM_VALUE                  = new I18NCode("MSG_AGS_PREVIEW_RANGED_START_PARAM_VALUE", "Server");
    public static final I18NCode MSG_AGS_PREVIEW_RECORD_READ_RECEIPT                       = new I18NCode("MSG_AGS_PREVIEW_RECORD_READ_RECEIPT", "Server");
    public static final I18NCode MSG_AGS_PREVIEW_REJECT_TEXT                               = new I18NCode("MSG_AGS_PREVIEW_REJECT_TEXT", "Server");
    public static final I18NCode MSG_AGS_PREVIEW_START_DEADLINE                            = new I18NCode("MSG_AGS_PREVIEW_START_DEADLINE", "Server");
    public static final I18NCode MSG_AGS_PREVIEW_TASK_LEVEL_FILTER                         = new I18NCode("MSG_AGS_PREVIEW_TASK_LEVEL_FILTER", "Server");
    public static final I18NCode MSG_AGS_REPORT_NO_PROMPTS_DESCRIPTION                     = new I18NCode("MSG_AGS_REPORT_NO_PROMPTS_DESCRIPTION", "Server");
    public static final I18NCode MSG_AGS_REPORT_NO_PROMPTS_DESCRIPTION_EXECUTION_RULES     = new I18NCode("MSG_AGS_REPORT_NO_PROMPTS_DESCRIPTION_EXECUTION_RULES", "Server");
    public static final I18NCode MSG_AGS_REPORT_PROMPTS_DESCRIPTION                        = new I18NCode("MSG_AGS_REPORT_PROMPTS_DESCRIPTION", "Server");
    public static final I18NCode MSG_AGS_REPORT_PROMPTS_DESCRIPTION_EXECUTION_RULES        = new I18NCode("MSG_AGS_REPORT_PROMPTS_DESCRIPTION_EXECUTION_RULES", "Server");
    public static final I18NCode MSG_AGS_REPORT_TASK_MISSING                               = new I18NCode("MSG_AGS_REPORT_TASK_MISSING", "Server");
    public static final I18NCode MSG_AGS_SQL_NO_PROMPTS_DESCRIPTION                        = new I18NCode("MSG_AGS_SQL_NO_PROMPTS_DESCRIPTION", "Server");
    public static final I18NCode MSG_AGS_SQL_NO_PROMPTS_DESCRIPTION_EXECUTION_RULES        = new I18NCode("MSG_AGS_SQL_NO_PROMPTS_DESCRIPTION_EXECUTION_RULES", "Server");
    public static final I18NCode MSG_AGS_SQL_PROMPTS_DESCRIPTION                           = new I18NCode("MSG_AGS_SQL_PROMPTS_DESCRIPTION", "Server");
    public static final I18NCode MSG_AGS_SQL_PROMPTS_DESCRIPTION_EXECUTION_RULES           = new I18NCode("MSG_AGS_SQL_PROMPTS_DESCRIPTION_EXECUTION_RULES", "Server");
    /**
     * TABLE_OF_CONTENTS, TASK_HEADER and TASK_NO_EVENTS_DESCRIPTION follow the SQL group purely by
     * sort order and share no prefix beyond MSG_AGS_.
     */
    public static final I18NCode MSG_AGS_TABLE_OF_CONTENTS                                 = new I18NCode("MSG_AGS_TABLE_OF_CONTENTS", "Server");
    public static final I18NCode MSG_AGS_TASK_HEADER                                       = new I18NCode("MSG_AGS_TASK_HEADER", "Server");
    public static final I18NCode MSG_AGS_TASK_NO_EVENTS_DESCRIPTION                        = new I18NCode("MSG_AGS_TASK_NO_EVENTS_DESCRIPTION", "Server");
    public static final I18NCode MSG_AGS_UNCHANGED_EVENTS                                  = new I18NCode("MSG_AGS_UNCHANGED_EVENTS", "Server");
    public static final I18NCode MSG_AGS_UNCHANGED_EVENTS_DESCRIPTION                      = new I18NCode("MSG_AGS_UNCHANGED_EVENTS_DESCRIPTION", "Server");
    public static final I18NCode MSG_AGS_WEBSERVICE_NO_PROMPTS_DESCRIPTION                 = new I18NCode("MSG_AGS_WEBSERVICE_NO_PROMPTS_DESCRIPTION", "Server");
    public static final I18NCode MSG_AGS_WEBSERVICE_NO_PROMPTS_DESCRIPTION_EXECUTION_RULES = new I18NCode("MSG_AGS_WEBSERVICE_NO_PROMPTS_DESCRIPTION_EXECUTION_RULES", "Server");
    public static final I18NCode MSG_AGS_WEBSERVICE_PROMPTS_DESCRIPTION                    = new I18NCode("MSG_AGS_WEBSERVICE_PROMPTS_DESCRIPTION", "Server");
    public static final I18NCode MSG_AGS_WEBSERVICE_PROMPTS_DESCRIPTION_EXECUTION_RULES    = new I18NCode("MSG_AGS_WEBSERVICE_PROMPTS_DESCRIPTION_EXECUTION_RULES", "Server");
}
