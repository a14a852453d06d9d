/*
 * Event that carries a single flag about a network change.
 */
package com.valsato.cotf.canteen.bean;

public class EventNetBean {
    public boolean netChanged;

    public EventNetBean(boolean netChanged ){
        this.netChanged = netChanged;
    }
}
