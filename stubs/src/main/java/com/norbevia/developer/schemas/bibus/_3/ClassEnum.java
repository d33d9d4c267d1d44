// Stand-in for the platform's web-service type ClassEnum (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The object classes of the content store.
 * Enumeration in the Axis 1.4 style: one canonical instance per value, so instances
 * can be compared with {@code ==}.
 */
public class ClassEnum implements Serializable {

    private static final Map<String, ClassEnum> TABLE = new HashMap<String, ClassEnum>();

    public static final String _account = "account";
    public static final String _activeReport = "activeReport";
    public static final String _agentDefinition = "agentDefinition";
    public static final String _agentDefinitionView = "agentDefinitionView";
    public static final String _agentOutputHotList = "agentOutputHotList";
    public static final String _agentState = "agentState";
    public static final String _agentTaskDefinition = "agentTaskDefinition";
    public static final String _analysis = "analysis";
    public static final String _contentTask = "contentTask";
    public static final String _document = "document";
    public static final String _documentContent = "documentContent";
    public static final String _exportDeployment = "exportDeployment";
    public static final String _history = "history";
    public static final String _historyDetail = "historyDetail";
    public static final String _humanTask = "humanTask";
    public static final String _importDeployment = "importDeployment";
    public static final String _indexUpdateTask = "indexUpdateTask";
    public static final String _interactiveReport = "interactiveReport";
    public static final String _jobDefinition = "jobDefinition";
    public static final String _memo = "memo";
    public static final String _migrationTask = "migrationTask";
    public static final String _output = "output";
    public static final String _planningMacroTask = "planningMacroTask";
    public static final String _powerPlay8Report = "powerPlay8Report";
    public static final String _powerPlay8ReportView = "powerPlay8ReportView";
    public static final String _powerPlayReport = "powerPlayReport";
    public static final String _query = "query";
    public static final String _report = "report";
    public static final String _reportDataServiceAgentDefinition = "reportDataServiceAgentDefinition";
    public static final String _reportVersion = "reportVersion";
    public static final String _reportView = "reportView";
    public static final String _schedule = "schedule";
    public static final String _shortcutAgentRSSTask = "shortcutAgentRSSTask";
    public static final String _shortcutRSSTask = "shortcutRSSTask";
    public static final String _storedProcedureTask = "storedProcedureTask";
    public static final String _URL = "URL";
    public static final String _urlRSSTask = "urlRSSTask";
    public static final String _webServiceTask = "webServiceTask";

    /**
     * Only these 38 object classes are registered in TABLE, while the platform's enumeration
     * defines many more, so fromValue, fromString and readResolve throw IllegalArgumentException
     * here for class names the real type accepts.
     */
    public static final ClassEnum account = new ClassEnum(_account);
    public static final ClassEnum activeReport = new ClassEnum(_activeReport);
    public static final ClassEnum agentDefinition = new ClassEnum(_agentDefinition);
    public static final ClassEnum agentDefinitionView = new ClassEnum(_agentDefinitionView);
    public static final ClassEnum agentOutputHotList = new ClassEnum(_agentOutputHotList);
    public static final ClassEnum agentState = new ClassEnum(_agentState);
    public static final ClassEnum agentTaskDefinition = new ClassEnum(_agentTaskDefinition);
    public static final ClassEnum analysis = new ClassEnum(_analysis);
    public static final ClassEnum contentTask = new ClassEnum(_contentTask);
    public static final ClassEnum document = new ClassEnum(_document);
    public static final ClassEnum documentContent = new ClassEnum(_documentContent);
    public static final ClassEnum exportDeployment = new ClassEnum(_exportDeployment);
    public static final ClassEnum history = new ClassEnum(_history);
    public static final ClassEnum historyDetail = new ClassEnum(_historyDetail);
    public static final ClassEnum humanTask = new ClassEnum(_humanTask);
    public static final ClassEnum importDeployment = new ClassEnum(_importDeployment);
    public static final ClassEnum indexUpdateTask = new ClassEnum(_indexUpdateTask);
    public static final ClassEnum interactiveReport = new ClassEnum(_interactiveReport);
    public static final ClassEnum jobDefinition = new ClassEnum(_jobDefinition);
    public static final ClassEnum memo = new ClassEnum(_memo);
    public static final ClassEnum migrationTask = new ClassEnum(_migrationTask);
    public static final ClassEnum output = new ClassEnum(_output);
    public static final ClassEnum planningMacroTask = new ClassEnum(_planningMacroTask);
    public static final ClassEnum powerPlay8Report = new ClassEnum(_powerPlay8Report);
    public static final ClassEnum powerPlay8ReportView = new ClassEnum(_powerPlay8ReportView);
    public static final ClassEnum powerPlayReport = new ClassEnum(_powerPlayReport);
    public static final ClassEnum query = new ClassEnum(_query);
    public static final ClassEnum report = new ClassEnum(_report);
    public static final ClassEnum reportDataServiceAgentDefinition = new ClassEnum(_reportDataServiceAgentDefinition);
    public static final ClassEnum reportVersion = new ClassEnum(_reportVersion);
    public static final ClassEnum reportView = new ClassEnum(_reportView);
    public static final ClassEnum schedule = new ClassEnum(_schedule);
    public static final ClassEnum shortcutAgentRSSTask = new ClassEnum(_shortcutAgentRSSTask);
    public static final ClassEnum shortcutRSSTask = new ClassEnum(_shortcutRSSTask);
    public static final ClassEnum storedProcedureTask = new ClassEnum(_storedProcedureTask);
    public static final ClassEnum URL = new ClassEnum(_URL);
    public static final ClassEnum urlRSSTask = new ClassEnum(_urlRSSTask);
    public static final ClassEnum webServiceTask = new ClassEnum(_webServiceTask);

    private final String value;

    protected ClassEnum(String value) {
        this.value = value;
        TABLE.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The canonical instance for the given value; IllegalArgumentException if there is none. */
    public static ClassEnum fromValue(String value) {
        ClassEnum found = TABLE.get(value);
        if (found == null) {
            // The message naming the unknown value comes from this stub; the Axis-generated
            // fromValue throws IllegalArgumentException with no message.
            throw new IllegalArgumentException("Unknown ClassEnum value: " + value);
        }
        return found;
    }

    public static ClassEnum fromString(String value) {
        return fromValue(value);
    }

    public boolean equals(Object obj) {
        return obj == this;
    }

    public int hashCode() {
        return value.hashCode();
    }

    public String toString() {
        return value;
    }

    /** Keeps the instances canonical across serialization. */
    public Object readResolve() throws ObjectStreamException {
        // The Axis-generated enumeration also has static getTypeDesc, getSerializer and
        // getDeserializer methods for marshalling, which this stub lacks.
        return fromValue(value);
    }
}
