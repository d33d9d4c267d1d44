// Stand-in for the platform's web-service type RunOption (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Root of the run options; the name says which run option it is.
 */
public class RunOption extends Option {

    private RunOptionEnum name;

    public RunOption() {
    }

    public RunOptionEnum getName() {
        return name;
    }

    public void setName(RunOptionEnum name) {
        this.name = name;
    }
}
