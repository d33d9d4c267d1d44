// Stand-in for the platform's web-service type BaseParameter (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

import java.io.Serializable;

/**
 * Root of the parameter definitions: a name and a data type.
 */
public class BaseParameter implements Serializable {

    private String name;
    private ParameterDataTypeEnum type;

    public BaseParameter() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ParameterDataTypeEnum getType() {
        return type;
    }

    public void setType(ParameterDataTypeEnum type) {
        this.type = type;
    }
}
