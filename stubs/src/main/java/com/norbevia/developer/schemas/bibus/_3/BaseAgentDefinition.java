// Stand-in for the platform's web-service type BaseAgentDefinition (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Root of the agent definitions.
 */
public class BaseAgentDefinition extends BaseClass {

    /**
     * No equals or hashCode override here or in BaseClass, so comparison is by identity, whereas
     * the Axis-generated class compares its fields along with those of its parent.
     */
    private BooleanProp allowNotification;
    private BaseClassArrayProp mostRecentEventList;
    private BooleanProp notificationListIsEmpty;
    private OptionArrayProp options;
    private ParameterValueArrayProp parameters;
    private RetentionRuleArrayProp retentions;

    public BaseAgentDefinition() {
    }

    public BooleanProp getAllowNotification() {
        return allowNotification;
    }

    public void setAllowNotification(BooleanProp allowNotification) {
        this.allowNotification = allowNotification;
    }

    public BaseClassArrayProp getMostRecentEventList() {
        return mostRecentEventList;
    }

    public void setMostRecentEventList(BaseClassArrayProp mostRecentEventList) {
        this.mostRecentEventList = mostRecentEventList;
    }

    public BooleanProp getNotificationListIsEmpty() {
        return notificationListIsEmpty;
    }

    public void setNotificationListIsEmpty(BooleanProp notificationListIsEmpty) {
        this.notificationListIsEmpty = notificationListIsEmpty;
    }

    public OptionArrayProp getOptions() {
        return options;
    }

    public void setOptions(OptionArrayProp options) {
        this.options = options;
    }

    public ParameterValueArrayProp getParameters() {
        return parameters;
    }

    public void setParameters(ParameterValueArrayProp parameters) {
        this.parameters = parameters;
    }

    public RetentionRuleArrayProp getRetentions() {
        return retentions;
    }

    public void setRetentions(RetentionRuleArrayProp retentions) {
        this.retentions = retentions;
    }
}
