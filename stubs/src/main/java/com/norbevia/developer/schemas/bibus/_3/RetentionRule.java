// Stand-in for the platform's web-service type RetentionRule (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;
import java.math.BigInteger;
import org.apache.axis.types.Duration;

/**
 * How long, or how many, objects of a class are kept.
 */
public class RetentionRule implements Serializable {

    /**
     * This stub keeps Object's equals and hashCode and has no Axis type metadata, unlike Axis 1.4
     * generated beans.
     */
    private Duration maxDuration;
    private BigInteger maxObjects;
    private ClassEnum objectClass;
    private PropEnum prop;

    public RetentionRule() {
    }

    public Duration getMaxDuration() {
        return maxDuration;
    }

    public void setMaxDuration(Duration maxDuration) {
        this.maxDuration = maxDuration;
    }

    public BigInteger getMaxObjects() {
        return maxObjects;
    }

    public void setMaxObjects(BigInteger maxObjects) {
        this.maxObjects = maxObjects;
    }

    public ClassEnum getObjectClass() {
        return objectClass;
    }

    public void setObjectClass(ClassEnum objectClass) {
        this.objectClass = objectClass;
    }

    public PropEnum getProp() {
        return prop;
    }

    public void setProp(PropEnum prop) {
        this.prop = prop;
    }
}
