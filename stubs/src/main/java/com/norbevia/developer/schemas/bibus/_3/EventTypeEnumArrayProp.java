// Stand-in for the platform's web-service type EventTypeEnumArrayProp (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * A property holding a list of event types.
 */
public class EventTypeEnumArrayProp implements Serializable {

    private EventTypeEnum[] value;

    public EventTypeEnumArrayProp() {
    }

    public EventTypeEnum[] getValue() {
        return value;
    }

    public void setValue(EventTypeEnum[] value) {
        this.value = value;
    }
}
