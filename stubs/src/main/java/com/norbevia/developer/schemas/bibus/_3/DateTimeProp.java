// Stand-in for the platform's web-service type DateTimeProp (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;
import java.util.Calendar;

/**
 * A property holding a date and time.
 */
public class DateTimeProp implements Serializable {

    private Calendar value;

    public DateTimeProp() {
    }

    public Calendar getValue() {
        return value;
    }

    public void setValue(Calendar value) {
        this.value = value;
    }
}
