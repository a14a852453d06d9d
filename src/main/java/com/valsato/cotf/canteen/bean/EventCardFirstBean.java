/*
 * Event wrapping a swipe Bean. Unlike EventCardSecondBean it is Serializable, which requires the
 * wrapped Bean to serialize too.
 */
package com.valsato.cotf.canteen.bean;

import java.io.Serializable;

public class EventCardFirstBean implements Serializable {
    private Bean bean;

    public EventCardFirstBean(Bean bean) {
        this.bean = bean;
    }

    public Bean getBean() {
        return bean;
    }
}
