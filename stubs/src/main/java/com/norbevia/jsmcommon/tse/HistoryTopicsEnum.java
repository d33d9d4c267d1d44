// Stand-in for the platform's history topics: values of a run's history that tasks can take as parameters.
package com.norbevia.jsmcommon.tse;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * The topics of a run's history (agent name, event id, status, message). A task parameter
 * assigned a topic's name gets the topic's value from the history when the task runs. The
 * names are localized (resource bundle HistoryTopics beside this class).
 */
public enum HistoryTopicsEnum {
    AGENT_NAME("agentName"),
    EVENT_ID("eventID"),
    STATUS("status"),
    MESSAGE("message");

    private static final String BUNDLE = "com.norbevia.jsmcommon.tse.HistoryTopics";

    /** History values are text. */
    private static final String PARAMETER_TYPE = "xsdString";

    private final String key;

    HistoryTopicsEnum(String key) {
        this.key = key;
    }

    /** All the topics. */
    public static Collection<HistoryTopicsEnum> getTopics() {
        return Collections.unmodifiableList(Arrays.asList(values()));
    }

    /** The topic with the given name in the locale. */
    public static HistoryTopicsEnum getTypeEnum(String topic, Locale locale) {
        for (HistoryTopicsEnum candidate : values()) {
            if (candidate.getTopic(locale).equals(topic)) {
                return candidate;
            }
        }
        throw new IllegalArgumentException("No history topic is named [" + topic + "] in " + locale + ".");
    }

    /** The topic's name in the locale, as shown to users. */
    public String getTopicName(Locale locale) {
        return ResourceBundle.getBundle(BUNDLE, locale == null ? Locale.getDefault() : locale).getString(key);
    }

    /** The topic as written in a data item assignment: its name in the locale. */
    public String getTopic(Locale locale) {
        return getTopicName(locale);
    }

    /** The parameter data type of the topic's values. */
    public String getType() {
        return PARAMETER_TYPE;
    }
}
