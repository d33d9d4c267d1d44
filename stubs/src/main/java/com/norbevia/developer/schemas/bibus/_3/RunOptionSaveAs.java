// Stand-in for the platform's web-service type RunOptionSaveAs (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Run option asking that the output be saved as a new object.
 */
public class RunOptionSaveAs extends RunOption {

    public RunOptionSaveAs() {
    }
}
