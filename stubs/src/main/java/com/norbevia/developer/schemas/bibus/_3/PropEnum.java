// Stand-in for the platform's web-service type PropEnum (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Names of content-store object properties, as asked for in queries and sorts.
 * Enumeration in the Axis 1.4 style: one canonical instance per value, so instances
 * can be compared with {@code ==}.
 */
public class PropEnum implements Serializable {

    private static final Map<String, PropEnum> TABLE = new HashMap<String, PropEnum>();

    /**
     * This stub defines only these property names, a subset of the platform's enumeration, so
     * fromValue and fromString throw IllegalArgumentException here for names that the platform's
     * type accepts.
     */
    public static final String _allowNotification = "allowNotification";
    public static final String _ancestors = "ancestors";
    public static final String _base = "base";
    public static final String _bindingName = "bindingName";
    public static final String _channel = "channel";
    public static final String _creationTime = "creationTime";
    public static final String _data = "data";
    public static final String _dataSize = "dataSize";
    public static final String _dataType = "dataType";
    public static final String _defaultName = "defaultName";
    public static final String _defaultOutputFormat = "defaultOutputFormat";
    public static final String _description = "description";
    public static final String _displaySequence = "displaySequence";
    public static final String _eventID = "eventID";
    public static final String _eventKey = "eventKey";
    public static final String _eventTypes = "eventTypes";
    public static final String _filterDataItemName = "filterDataItemName";
    public static final String _format = "format";
    public static final String _inputMessageName = "inputMessageName";
    public static final String _link = "link";
    public static final String _locale = "locale";
    public static final String _metadataModel = "metadataModel";
    public static final String _metadataModelPackage = "metadataModelPackage";
    public static final String _mostRecentEventList = "mostRecentEventList";
    public static final String _name = "name";
    public static final String _notificationListIsEmpty = "notificationListIsEmpty";
    public static final String _objectClass = "objectClass";
    public static final String _operationName = "operationName";
    public static final String _options = "options";
    public static final String _outputMessageName = "outputMessageName";
    public static final String _owner = "owner";
    public static final String _ownerEventID = "ownerEventID";
    public static final String _packageBase = "packageBase";
    public static final String _parameterAssignments = "parameterAssignments";
    public static final String _parameters = "parameters";
    public static final String _parent = "parent";
    public static final String _periodicalProducer = "periodicalProducer";
    public static final String _permissions = "permissions";
    public static final String _policies = "policies";
    public static final String _report = "report";
    public static final String _retentions = "retentions";
    public static final String _runCondition = "runCondition";
    public static final String _runOptions = "runOptions";
    public static final String _screenTip = "screenTip";
    public static final String _searchPath = "searchPath";
    public static final String _sequencing = "sequencing";
    public static final String _serviceName = "serviceName";
    public static final String _specification = "specification";
    public static final String _status = "status";
    public static final String _storeID = "storeID";
    public static final String _storedProcedureName = "storedProcedureName";
    public static final String _taskObject = "taskObject";
    public static final String _title = "title";
    public static final String _uri = "uri";

    public static final PropEnum allowNotification = new PropEnum(_allowNotification);
    public static final PropEnum ancestors = new PropEnum(_ancestors);
    public static final PropEnum base = new PropEnum(_base);
    public static final PropEnum bindingName = new PropEnum(_bindingName);
    public static final PropEnum channel = new PropEnum(_channel);
    public static final PropEnum creationTime = new PropEnum(_creationTime);
    public static final PropEnum data = new PropEnum(_data);
    public static final PropEnum dataSize = new PropEnum(_dataSize);
    public static final PropEnum dataType = new PropEnum(_dataType);
    public static final PropEnum defaultName = new PropEnum(_defaultName);
    public static final PropEnum defaultOutputFormat = new PropEnum(_defaultOutputFormat);
    public static final PropEnum description = new PropEnum(_description);
    public static final PropEnum displaySequence = new PropEnum(_displaySequence);
    public static final PropEnum eventID = new PropEnum(_eventID);
    public static final PropEnum eventKey = new PropEnum(_eventKey);
    public static final PropEnum eventTypes = new PropEnum(_eventTypes);
    public static final PropEnum filterDataItemName = new PropEnum(_filterDataItemName);
    public static final PropEnum format = new PropEnum(_format);
    public static final PropEnum inputMessageName = new PropEnum(_inputMessageName);
    public static final PropEnum link = new PropEnum(_link);
    public static final PropEnum locale = new PropEnum(_locale);
    public static final PropEnum metadataModel = new PropEnum(_metadataModel);
    public static final PropEnum metadataModelPackage = new PropEnum(_metadataModelPackage);
    public static final PropEnum mostRecentEventList = new PropEnum(_mostRecentEventList);
    public static final PropEnum name = new PropEnum(_name);
    public static final PropEnum notificationListIsEmpty = new PropEnum(_notificationListIsEmpty);
    public static final PropEnum objectClass = new PropEnum(_objectClass);
    public static final PropEnum operationName = new PropEnum(_operationName);
    public static final PropEnum options = new PropEnum(_options);
    public static final PropEnum outputMessageName = new PropEnum(_outputMessageName);
    public static final PropEnum owner = new PropEnum(_owner);
    public static final PropEnum ownerEventID = new PropEnum(_ownerEventID);
    public static final PropEnum packageBase = new PropEnum(_packageBase);
    public static final PropEnum parameterAssignments = new PropEnum(_parameterAssignments);
    public static final PropEnum parameters = new PropEnum(_parameters);
    public static final PropEnum parent = new PropEnum(_parent);
    public static final PropEnum periodicalProducer = new PropEnum(_periodicalProducer);
    public static final PropEnum permissions = new PropEnum(_permissions);
    public static final PropEnum policies = new PropEnum(_policies);
    public static final PropEnum report = new PropEnum(_report);
    public static final PropEnum retentions = new PropEnum(_retentions);
    public static final PropEnum runCondition = new PropEnum(_runCondition);
    public static final PropEnum runOptions = new PropEnum(_runOptions);
    public static final PropEnum screenTip = new PropEnum(_screenTip);
    public static final PropEnum searchPath = new PropEnum(_searchPath);
    public static final PropEnum sequencing = new PropEnum(_sequencing);
    public static final PropEnum serviceName = new PropEnum(_serviceName);
    public static final PropEnum specification = new PropEnum(_specification);
    public static final PropEnum status = new PropEnum(_status);
    public static final PropEnum storeID = new PropEnum(_storeID);
    public static final PropEnum storedProcedureName = new PropEnum(_storedProcedureName);
    public static final PropEnum taskObject = new PropEnum(_taskObject);
    public static final PropEnum title = new PropEnum(_title);
    public static final PropEnum uri = new PropEnum(_uri);

    private final String value;

    protected PropEnum(String value) {
        this.value = value;
        TABLE.put(value, this);
    }

    public String getValue() {
        return value;
    }

    /** The canonical instance for the given value; IllegalArgumentException if there is none. */
    public static PropEnum fromValue(String value) {
        PropEnum found = TABLE.get(value);
        if (found == null) {
            throw new IllegalArgumentException("Unknown PropEnum value: " + value);
        }
        return found;
    }

    public static PropEnum fromString(String value) {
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
        return fromValue(value);
    }
}
