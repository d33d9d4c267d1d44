/*
 * Defines a fixed catalogue of message codes as public static final I18NCode fields. Each field is
 * constructed once from a key string and a category string, and the category is always either
 * "Server" or "Client". Callers read the fields directly; the class keeps no other state and has
 * no methods. All fields are built by the class's static initializer in declaration order, so the
 * first read of any one of them constructs every one. The key is a separate string literal, so
 * renaming a field leaves the key it carries unchanged.
 */
package com.norbevia.asv.i18n;

import com.norbevia.jsmcommon.i18n.I18NCode;

/**
 * The only constructor is private, so no code outside this class body can extend or instantiate
 * it. The set of codes is therefore exactly the final fields declared below.
 */
public class AsvI18NCode
{
    /**
     * Blocks instantiation. Every member is static, so an instance would hold nothing, and callers
     * reach the codes through the class name, for example AsvI18NCode.MSG_ASV_TASK_FAILED.
     */
    private AsvI18NCode()
    {
    }

    /**
     * Each field passes its key first and its category second; here the category is "Server". The
     * category is set per field, not per block, so a new code must have its category chosen
     * explicitly rather than copied from the field next to it.
     */
    public static final I18NCode MSG_ASV_GENERAL_ERROR                            = new I18NCode("MSG_ASV_GENERAL_ERROR","Server");
    /**
     * Every MSG_ASV_WS_ field from here to the parameter error passes "Server". The separate
     * MSG_ASV_WS_URI_INVALID further down passes "Client", so the two URI codes are distinct keys
     * in different categories.
     */
    public static final I18NCode MSG_ASV_WS_URI_ERROR                              = new I18NCode("MSG_ASV_WS_URI_ERROR","Server");
    public static final I18NCode MSG_ASV_WS_MISSING_TARGET_ERROR                   = new I18NCode("MSG_ASV_WS_MISSING_TARGET_ERROR","Server");
    public static final I18NCode MSG_ASV_WS_SERVICE_ERROR                          = new I18NCode("MSG_ASV_WS_SERVICE_ERROR", "Server");
    public static final I18NCode MSG_ASV_WS_PORT_ERROR                             = new I18NCode("MSG_ASV_WS_PORT_ERROR", "Server");
    public static final I18NCode MSG_ASV_WS_OPR_ERROR                              = new I18NCode("MSG_ASV_WS_OPR_ERROR", "Server");
    /**
     * This key and the one on the next line differ only by the FAIL versus FAILED ending. They are
     * separate keys, and one cannot stand in for the other.
     */
    public static final I18NCode MSG_ASV_WS_OPR_FAIL_ERROR                         = new I18NCode("MSG_ASV_WS_OPR_FAIL_ERROR", "Server");
    public static final I18NCode MSG_ASV_WS_OPR_FAILED_ERROR                       = new I18NCode("MSG_ASV_WS_OPR_FAILED_ERROR", "Server");
    public static final I18NCode MSG_ASV_WS_PARAM_ERROR                            = new I18NCode("MSG_ASV_WS_PARAM_ERROR", "Server");
    public static final I18NCode MSG_ASV_MISSING_OBJECT                            = new I18NCode("MSG_ASV_MISSING_OBJECT", "Server");
    public static final I18NCode MSG_ASV_FAULTED_AGENT                             = new I18NCode("MSG_ASV_FAULTED_AGENT", "Server");
    public static final I18NCode MSG_ASV_UNKNOWN_OBJECT                            = new I18NCode("MSG_ASV_UNKNOWN_OBJECT", "Server");
    public static final I18NCode MSG_ASV_MISSING_AGENT_TASK                        = new I18NCode("MSG_ASV_MISSING_AGENT_TASK", "Server");
    public static final I18NCode MSG_ASV_FAULTED_AGENT_TASK                        = new I18NCode("MSG_ASV_FAULTED_AGENT_TASK", "Server");
    public static final I18NCode MSG_ASV_BAD_PARAMETER_VALUES_FOR_RSS              = new I18NCode("MSG_ASV_BAD_PARAMETER_VALUES_FOR_RSS", "Server");
    public static final I18NCode MSG_ASV_STATE_WITH_NULL_AGENTDEFINITION_SEARCHPATH= new I18NCode("MSG_ASV_STATE_WITH_NULL_AGENTDEFINITION_SEARCHPATH", "Server");
    public static final I18NCode MSG_ASV_NO_STATE_FOUND_ERROR                      = new I18NCode("MSG_ASV_NO_STATE_FOUND_ERROR", "Server");
    public static final I18NCode MSG_ASV_HOTLIST_XML_TRANSFORM_ERROR               = new I18NCode("MSG_ASV_HOTLIST_XML_TRANSFORM_ERROR", "Server");
    public static final I18NCode MSG_ASV_HOTLIST_CREATE_ERROR                      = new I18NCode("MSG_ASV_HOTLIST_CREATE_ERROR", "Server");
    public static final I18NCode MSG_ASV_OUTPUT_NOT_AVAILABLE_ERROR                = new I18NCode("MSG_ASV_OUTPUT_NOT_AVAILABLE_ERROR", "Server");
    /**
     * Uses the AGS prefix, unlike the ASV prefix of its neighbours. Its key matches the field name
     * exactly, so any lookup by this key must use the AGS spelling.
     */
    public static final I18NCode MSG_AGS_UNKNOWN_TOPIC                             = new I18NCode("MSG_AGS_UNKNOWN_TOPIC", "Server");
    public static final I18NCode MSG_ASV_MISSING_TASK_OBJECT                       = new I18NCode("MSG_ASV_MISSING_TASK_OBJECT", "Server");
    /**
     * Another web-service code, declared apart from the block above but in the same "Server"
     * category.
     */
    public static final I18NCode MSG_ASV_WS_PARSE_ERROR                            = new I18NCode("MSG_ASV_WS_PARSE_ERROR", "Server");
    public static final I18NCode MSG_ASV_VALIDATION_FAIL                           = new I18NCode("MSG_ASV_VALIDATION_FAIL", "Server");
    /**
     * First "Client" field. Every field from here through MSG_ASV_DS_VALIDATION_ERRORS passes
     * "Client" as its category.
     */
    public static final I18NCode MSG_ASV_CONDITION_INVALID                         = new I18NCode("MSG_ASV_CONDITION_INVALID", "Client");
    public static final I18NCode MSG_ASV_STORED_PROCEDURE_INVALID                  = new I18NCode("MSG_ASV_STORED_PROCEDURE_INVALID", "Client");
    public static final I18NCode MSG_ASV_WEBSERVICE_INVALID                        = new I18NCode("MSG_ASV_WEBSERVICE_INVALID", "Client");
    public static final I18NCode MSG_ASV_NEWSITEM_MISSING_TITLE                    = new I18NCode("MSG_ASV_NEWSITEM_MISSING_TITLE", "Client");
    public static final I18NCode MSG_ASV_NEWSITEM_MISSING_LOCATION                 = new I18NCode("MSG_ASV_NEWSITEM_MISSING_LOCATION", "Client");
    public static final I18NCode MSG_ASV_NEWSITEM_MISSING_LINK                     = new I18NCode("MSG_ASV_NEWSITEM_MISSING_LINK", "Client");
    public static final I18NCode MSG_ASV_NEWSITEM_BAD_LOCATION                     = new I18NCode("MSG_ASV_NEWSITEM_MISSING_LOCATION", "Client");
    public static final I18NCode MSG_ASV_UNRESOLVED_PARAMETER                      = new I18NCode("MSG_ASV_UNRESOLVED_PARAMETER", "Client");
    /**
     * The four memo fields each name one missing part of a memo and use separate keys, so each
     * absence has its own code.
     */
    public static final I18NCode MSG_ASV_MEMO_MISSING_RECIPIENT                    = new I18NCode("MSG_ASV_MEMO_MISSING_RECIPIENT", "Client");
    public static final I18NCode MSG_ASV_MEMO_MISSING_SUBJECT                      = new I18NCode("MSG_ASV_MEMO_MISSING_SUBJECT", "Client");
    public static final I18NCode MSG_ASV_MEMO_MISSING_REPORT_ATTACHMENT            = new I18NCode("MSG_ASV_MEMO_MISSING_REPORT_ATTACHMENT", "Client");
    public static final I18NCode MSG_ASV_MEMO_MISSING_ATTACHMENT                   = new I18NCode("MSG_ASV_MEMO_MISSING_ATTACHMENT", "Client");
    /**
     * One missing-target code per kind of target, seven in this run (agent, report, job, export,
     * import, metric, content), all passing "Client". MSG_ASV_MISSING_INDEX_TARGET, declared
     * later, adds an eighth of the same shape.
     */
    public static final I18NCode MSG_ASV_MISSING_AGENT_TARGET                      = new I18NCode("MSG_ASV_MISSING_AGENT_TARGET", "Client");
    public static final I18NCode MSG_ASV_MISSING_REPORT_TARGET                     = new I18NCode("MSG_ASV_MISSING_REPORT_TARGET", "Client");
    public static final I18NCode MSG_ASV_MISSING_JOB_TARGET                        = new I18NCode("MSG_ASV_MISSING_JOB_TARGET", "Client");
    public static final I18NCode MSG_ASV_MISSING_EXPORT_TARGET                     = new I18NCode("MSG_ASV_MISSING_EXPORT_TARGET", "Client");
    public static final I18NCode MSG_ASV_MISSING_IMPORT_TARGET                     = new I18NCode("MSG_ASV_MISSING_IMPORT_TARGET", "Client");
    public static final I18NCode MSG_ASV_MISSING_METRIC_TARGET                     = new I18NCode("MSG_ASV_MISSING_METRIC_TARGET", "Client");
    public static final I18NCode MSG_ASV_MISSING_CONTENT_TARGET                    = new I18NCode("MSG_ASV_MISSING_CONTENT_TARGET", "Client");
    /**
     * Distinct from MSG_ASV_MEMO_MISSING_REPORT_ATTACHMENT above. The two names differ by the MEMO
     * segment, and each carries its own key.
     */
    public static final I18NCode MSG_ASV_MISSING_REPORT_ATTACHMENT                 = new I18NCode("MSG_ASV_MISSING_REPORT_ATTACHMENT", "Client");
    public static final I18NCode MSG_ASV_DS_VALIDATION_ERRORS                      = new I18NCode("MSG_ASV_DS_VALIDATION_ERRORS", "Client");
    /**
     * Passes "Server", whereas MSG_ASV_DS_VALIDATION_ERRORS just above passes "Client". The two
     * validation codes sit side by side but fall in different categories.
     */
    public static final I18NCode MSG_ASV_EMS_VALIDATION_ERRORS                     = new I18NCode("MSG_ASV_EMS_VALIDATION_ERRORS", "Server");
    /**
     * Passes "Client" for this one field. The run after it, up to the MHT error, returns to
     * "Server".
     */
    public static final I18NCode MSG_ASV_CIRCULAR_JOB_DETECTED                     = new I18NCode("MSG_ASV_CIRCULAR_JOB_DETECTED", "Client");
    public static final I18NCode MSG_ASV_TEMPLATE_BUILD_ERROR                      = new I18NCode("MSG_ASV_TEMPLATE_BUILD_ERROR", "Server");
    public static final I18NCode MSG_ASV_TASK_FAILED                               = new I18NCode("MSG_ASV_TASK_FAILED", "Server");
    public static final I18NCode MSG_ASV_CONDITION_NOT_MET                         = new I18NCode("MSG_ASV_CONDITION_NOT_MET", "Server");
    public static final I18NCode MSG_ASV_CONDITION                                 = new I18NCode("MSG_ASV_CONDITION", "Server");
    public static final I18NCode MSG_ASV_STORE_PREVIEW_ERROR                       = new I18NCode("MSG_ASV_STORE_PREVIEW_ERROR", "Server");
    public static final I18NCode MSG_ASV_XSL_TRANSFORM_ERROR                       = new I18NCode("MSG_ASV_XSL_TRANSFORM_ERROR", "Server");
    public static final I18NCode MSG_ASV_MODEL                                     = new I18NCode("MSG_ASV_MODEL", "Server");
    public static final I18NCode MSG_ASV_MHT_RESOURCE_LOAD_FAILED                  = new I18NCode("MSG_ASV_MHT_RESOURCE_LOAD_FAILED", "Server");
    public static final I18NCode MSG_ASV_HOTLIST_MHT_ERROR                         = new I18NCode("MSG_ASV_HOTLIST_MHT_ERROR", "Server");
    /**
     * This code and the too-many-parameters code on the next line are the only "Client" fields
     * between MSG_ASV_CIRCULAR_JOB_DETECTED and the stored-procedure codes further down.
     */
    public static final I18NCode MSG_ASV_MISSING_INDEX_TARGET                      = new I18NCode("MSG_ASV_MISSING_INDEX_TARGET", "Client");
    public static final I18NCode MSG_ASV_TOO_MANY_PARAMETERS                       = new I18NCode("MSG_ASV_TOO_MANY_PARAMETERS", "Client");
    /**
     * From here through MSG_ASV_NO_DATA_CANT_VALIDATE_ARGUMENTS every field passes "Server".
     */
    public static final I18NCode MSG_ASV_NULL_PERIODICAL_PRODUCER                  = new I18NCode("MSG_ASV_NULL_PERIODICAL_PRODUCER", "Server");
    public static final I18NCode MSG_ASV_CANNOT_DETERMINE_INTERNAL_DISPATCHER      = new I18NCode("MSG_ASV_CANNOT_DETERMINE_INTERNAL_DISPATCHER", "Server");
    public static final I18NCode MSG_ASV_RDS_CALL_ERROR                            = new I18NCode("MSG_ASV_RDS_CALL_ERROR", "Server");
    public static final I18NCode MSG_ASV_CANNOT_PARSE_MEASURE                      = new I18NCode("MSG_ASV_CANNOT_PARSE_MEASURE", "Server");
    public static final I18NCode MSG_ASV_CANNOT_PARSE_RETURNED_MEASURE             = new I18NCode("MSG_ASV_CANNOT_PARSE_RETURNED_MEASURE", "Server");
    public static final I18NCode MSG_ASV_UNRECOGNIZED_OPERATOR                     = new I18NCode("MSG_ASV_UNRECOGNIZED_OPERATOR", "Server");
    public static final I18NCode MSG_ASV_CANNOT_PARSE_SELECTION_SPEC               = new I18NCode("MSG_ASV_CANNOT_PARSE_SELECTION_SPEC", "Server");
    /**
     * This key, MSG_ASV_MISSING_MEASURE_VALUE1, MSG_ASV_MISSING_MEASURE_VALUE_INCLUSIVE and
     * MSG_ASV_MISSING_MEASURE_VALUE_INCLUSIVE1 are four separate keys. All four pass "Server", and
     * they are declared in two places in the file.
     */
    public static final I18NCode MSG_ASV_MISSING_MEASURE_VALUE                     = new I18NCode("MSG_ASV_MISSING_MEASURE_VALUE", "Server");
    public static final I18NCode MSG_ASV_MISSING_OPERATION                         = new I18NCode("MSG_ASV_MISSING_OPERATION", "Server");
    public static final I18NCode MSG_ASV_MISSING_SELECTION                         = new I18NCode("MSG_ASV_MISSING_SELECTION", "Server");
    public static final I18NCode MSG_ASV_MISSING_LOCALE                            = new I18NCode("MSG_ASV_MISSING_LOCALE", "Server");
    public static final I18NCode MSG_ASV_MISSING_BURST_KEY                         = new I18NCode("MSG_ASV_MISSING_BURST_KEY", "Server");
    public static final I18NCode MSG_ASV_RDS_ERROR                                 = new I18NCode("MSG_ASV_RDS_ERROR", "Server");
    /**
     * First of the NO_MATCHING_DOCUMENT_CONTENT family. The plain, attachment, link, news-item and
     * detail variants pass "Server", but the task variant near the end of the file passes
     * "Client".
     */
    public static final I18NCode MSG_ASV_NO_MATCHING_DOCUMENT_CONTENT              = new I18NCode("MSG_ASV_NO_MATCHING_DOCUMENT_CONTENT", "Server");
    public static final I18NCode MSG_ASV_NO_MATCHING_DOCUMENT_CONTENT_ATTACHMENT   = new I18NCode("MSG_ASV_NO_MATCHING_DOCUMENT_CONTENT_ATTACHMENT", "Server");
    public static final I18NCode MSG_ASV_NO_MATCHING_DOCUMENT_CONTENT_LINK         = new I18NCode("MSG_ASV_NO_MATCHING_DOCUMENT_CONTENT_LINK", "Server");
    public static final I18NCode MSG_ASV_WS_PARAM_OBJ_NF_ERROR                     = new I18NCode("MSG_ASV_WS_PARAM_OBJ_NF_ERROR", "Server");
    public static final I18NCode MSG_ASV_PROMPT_PAGE_GENERATION_ERROR              = new I18NCode("MSG_ASV_PROMPT_PAGE_GENERATION_ERROR", "Server");
    public static final I18NCode MSG_ASV_NO_DATA_CANT_VALIDATE_ARGUMENTS           = new I18NCode("MSG_ASV_NO_DATA_CANT_VALIDATE_ARGUMENTS", "Server");
    /**
     * Four stored-procedure codes pass "Client": MSG_ASV_STORED_PROCEDURE_INVALID, this one, the
     * model code on the next line and the logon code further down.
     */
    public static final I18NCode MSG_ASV_STORED_PROCEDURE_NOTFOUND                 = new I18NCode("MSG_ASV_STORED_PROCEDURE_NOTFOUND", "Client");
    public static final I18NCode MSG_ASV_STORED_PROCEDURE_MODEL_INVALID            = new I18NCode("MSG_ASV_STORED_PROCEDURE_MODEL_INVALID", "Client");
    public static final I18NCode MSG_ASV_MISSING_MEASURE_VALUE1                    = new I18NCode("MSG_ASV_MISSING_MEASURE_VALUE1", "Server");
    public static final I18NCode MSG_ASV_MISSING_MEASURE_VALUE_INCLUSIVE           = new I18NCode("MSG_ASV_MISSING_MEASURE_VALUE_INCLUSIVE", "Server");
    public static final I18NCode MSG_ASV_MISSING_MEASURE_VALUE_INCLUSIVE1          = new I18NCode("MSG_ASV_MISSING_MEASURE_VALUE_INCLUSIVE1", "Server");
    public static final I18NCode MSG_ASV_NO_MATCHING_DOCUMENT_CONTENT_NEWSITEM     = new I18NCode("MSG_ASV_NO_MATCHING_DOCUMENT_CONTENT_NEWSITEM", "Server");
    public static final I18NCode MSG_ASV_CANNOT_PARSE_REPORT_SPEC                  = new I18NCode("MSG_ASV_CANNOT_PARSE_REPORT_SPEC", "Server");
    public static final I18NCode MSG_ASV_UNABLE_TO_SORT_RESULTSET                  = new I18NCode("MSG_ASV_UNABLE_TO_SORT_RESULTSET", "Server");
    /**
     * A "Client" field in the middle of a run of "Server" fields. Its category comes from this
     * line alone, not from its position.
     */
    public static final I18NCode MSG_ASV_STORED_PROCEDURE_LOGON_INVALID            = new I18NCode("MSG_ASV_STORED_PROCEDURE_LOGON_INVALID", "Client");
    public static final I18NCode MSG_ASV_NO_MATCHING_DOCUMENT_CONTENT_DETAIL       = new I18NCode("MSG_ASV_NO_MATCHING_DOCUMENT_CONTENT_DETAIL", "Server");
    public static final I18NCode MSG_ASV_MISSING_CASE_INSENSITIVE                  = new I18NCode("MSG_ASV_MISSING_CASE_INSENSITIVE", "Server");
    public static final I18NCode MSG_ASV_UNABLE_TO_DRILL                           = new I18NCode("MSG_ASV_UNABLE_TO_DRILL", "Server");
    public static final I18NCode MSG_ASV_UNABLE_TO_HIDE_OUTPUT                     = new I18NCode("MSG_ASV_UNABLE_TO_HIDE_OUTPUT", "Server");
    public static final I18NCode MSG_ASV_MISSING_LOCALE_PARAMETER                  = new I18NCode("MSG_ASV_MISSING_LOCALE_PARAMETER", "Server");
    public static final I18NCode MSG_ASV_UNABLE_TO_UPGRADE_REPORT_SPEC             = new I18NCode("MSG_ASV_UNABLE_TO_UPGRADE_REPORT_SPEC", "Server");
    public static final I18NCode MSG_ASV_MISSING_METRIC_TYPE                       = new I18NCode("MSG_ASV_MISSING_METRIC_TYPE", "Server");
    /**
     * The performance-pattern fields are three keys with the same stem, followed by two threshold
     * parse codes. All five pass "Server".
     */
    public static final I18NCode MSG_ASV_MISSING_PERFORMANCE_PATTERN               = new I18NCode("MSG_ASV_MISSING_PERFORMANCE_PATTERN", "Server");
    public static final I18NCode MSG_ASV_MISSING_PERFORMANCE_PATTERN_VALUE         = new I18NCode("MSG_ASV_MISSING_PERFORMANCE_PATTERN_VALUE", "Server");
    public static final I18NCode MSG_ASV_MISSING_PERFORMANCE_PATTERN_VALUE_INCLUDE = new I18NCode("MSG_ASV_MISSING_PERFORMANCE_PATTERN_VALUE_INCLUDE", "Server");
    public static final I18NCode MSG_ASV_CANNOT_PARSE_THRESHOLD                    = new I18NCode("MSG_ASV_CANNOT_PARSE_THRESHOLD", "Server");
    public static final I18NCode MSG_ASV_CANNOT_PARSE_THRESHOLD_TOLERANCE          = new I18NCode("MSG_ASV_CANNOT_PARSE_THRESHOLD_TOLERANCE", "Server");

    /** Indicates that a task recipient list must have at least one entry. */
    public static final I18NCode MSG_ASV_NO_USERS_OR_GROUPS                      = new I18NCode("MSG_ASV_NO_USERS_OR_GROUPS",                   "Client");
    /**
     * Starts a run, through MSG_ASV_URL_LINK_NOT_VALID, of fields that all pass "Client" and line
     * their arguments up in columns.
     */
    public static final I18NCode MSG_ASV_STAKEHOLDER_MISSING                     = new I18NCode("MSG_ASV_STAKEHOLDER_MISSING",                  "Client");
    public static final I18NCode MSG_ASV_INVALID_POTENTIAL_OWNER_LIST            = new I18NCode("MSG_ASV_INVALID_POTENTIAL_OWNER_LIST",         "Client");
    /**
     * Separate from MSG_ASV_INVALID_STAKE_HOLDER_LIST below. The two keys differ by one
     * underscore, so a lookup with the other spelling reaches a different key.
     */
    public static final I18NCode MSG_ASV_INVALID_STAKEHOLDER_LIST                = new I18NCode("MSG_ASV_INVALID_STAKEHOLDER_LIST",             "Client");
    public static final I18NCode MSG_ASV_NO_SUBJECT                              = new I18NCode("MSG_ASV_NO_SUBJECT",                           "Client");
    public static final I18NCode MSG_ASV_INVALID_DEADLINES                       = new I18NCode("MSG_ASV_INVALID_DEADLINES",                    "Client");
    public static final I18NCode MSG_ASV_NO_BODY_TEXT                            = new I18NCode("MSG_ASV_NO_BODY_TEXT",                         "Client");
    /** Indicates that an agent e-mail recipient list must have at least one entry. */
    public static final I18NCode MSG_ASV_INVALID_RECIPIENT_LIST                  = new I18NCode("MSG_ASV_INVALID_RECIPIENT_LIST",               "Client");
    /** Indicates that an agent/task stake holder list must not be empty. */
    public static final I18NCode MSG_ASV_INVALID_STAKE_HOLDER_LIST               = new I18NCode("MSG_ASV_INVALID_STAKE_HOLDER_LIST",            "Client");
    /** Indicates that a CM folder or report must be specified for the output of an agent task. */
    public static final I18NCode MSG_ASV_INVALID_CM_OBJECT                       = new I18NCode("MSG_ASV_INVALID_CM_OBJECT",                    "Client");
    /**
     * Three priority codes with separate keys: one for missing text, one for a non-numeric value
     * and one for an invalid value.
     */
    public static final I18NCode MSG_ASV_NO_PRIORITY_TEXT                        = new I18NCode("MSG_ASV_NO_PRIORITY_TEXT",                     "Client");
    public static final I18NCode MSG_ASV_PRIORITY_NOT_NUMERIC                    = new I18NCode("MSG_ASV_PRIORITY_NOT_NUMERIC",                 "Client");
    public static final I18NCode MSG_ASV_PRIORITY_INVALID_VALUE                  = new I18NCode("MSG_ASV_PRIORITY_INVALID_VALUE",               "Client");
    public static final I18NCode MSG_ASV_NEWSITEM_INVALID_DOMAIN                 = new I18NCode("MSG_ASV_NEWSITEM_INVALID_DOMAIN",              "Client");
    public static final I18NCode MSG_ASV_WS_URI_INVALID                          = new I18NCode("MSG_ASV_WS_URI_INVALID",                       "Client");
    public static final I18NCode MSG_ASV_URL_LINK_NOT_VALID                      = new I18NCode("MSG_ASV_URL_LINK_NOT_VALID",                   "Client");
    /** Indicates that an activity to be depended upon doesn't exist, is in the
        wrong class, or belongs to a different agent task. */
    public static final I18NCode MSG_ASV_INVALID_TASK_DEPENDENCY                 = new I18NCode("MSG_ASV_INVALID_TASK_DEPENDENCY",              "Client");
    /** Indicates that the execution of an activity would conflict with that
        of its dependencies. */
    public static final I18NCode MSG_ASV_INVALID_SEQUENCING                      = new I18NCode("MSG_ASV_INVALID_SEQUENCING",                   "Client");
    /**
     * The two version codes pass "Server", even though the fields declared around them pass
     * "Client".
     */
    public static final I18NCode MSG_ASV_MISSING_VERSION                         = new I18NCode("MSG_ASV_MISSING_VERSION", "Server");
    public static final I18NCode MSG_ASV_INVALID_VERSION                         = new I18NCode("MSG_ASV_INVALID_VERSION", "Server");
    public static final I18NCode MSG_ASV_NEWSITEM_INVALID_LINK                   = new I18NCode("MSG_ASV_NEWSITEM_INVALID_LINK", "Client");
    /**
     * Separate from MSG_ASV_INVALID_POTENTIAL_OWNER_LIST above. Likewise,
     * MSG_ASV_RECIPIENT_MISSING on the next line is separate from MSG_ASV_INVALID_RECIPIENT_LIST,
     * so each pair uses two keys.
     */
    public static final I18NCode MSG_ASV_POTENTIAL_OWNER_MISSING                 = new I18NCode("MSG_ASV_POTENTIAL_OWNER_MISSING", "Client");
    public static final I18NCode MSG_ASV_RECIPIENT_MISSING                       = new I18NCode("MSG_ASV_RECIPIENT_MISSING", "Client");
    /**
     * The only member of the NO_MATCHING_DOCUMENT_CONTENT family that passes "Client".
     */
    public static final I18NCode MSG_ASV_NO_MATCHING_DOCUMENT_CONTENT_TASK       = new I18NCode("MSG_ASV_NO_MATCHING_DOCUMENT_CONTENT_TASK", "Client");
    /**
     * Last field. Fields initialize in declaration order, but no initializer here reads another
     * field, so a new code can go anywhere in the list.
     */
    public static final I18NCode MSG_ASV_SIMULTANEOUS_AGENT_RUN                  = new I18NCode("MSG_ASV_SIMULTANEOUS_AGENT_RUN", "Client");
}
