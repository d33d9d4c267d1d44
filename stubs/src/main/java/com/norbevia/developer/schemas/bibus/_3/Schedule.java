// Stand-in for the platform's web-service type Schedule (bibus schema).
package com.norbevia.developer.schemas.bibus._3;

/**
 * Content-store object: the schedule of a runnable object.
 */
public class Schedule extends BaseClass {

    private BaseClassArrayProp periodicalProducer;

    public Schedule() {
    }

    public BaseClassArrayProp getPeriodicalProducer() {
        return periodicalProducer;
    }

    public void setPeriodicalProducer(BaseClassArrayProp periodicalProducer) {
        this.periodicalProducer = periodicalProducer;
    }
}
