/*
 * Event whose flag tells listeners whether to show progress.
 */
package com.valsato.cotf.canteen.bean;

public class EventProgress {

    public boolean show;

    public EventProgress(boolean show) {
        this.show = show;
    }
}
