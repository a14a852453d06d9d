/*
 * Non-serializable event that carries a swipe Bean, like EventCardFirstBean.
 */
package com.valsato.cotf.canteen.bean;

public class EventCardSecondBean {
    private Bean bean;

    public EventCardSecondBean(Bean bean) {
        this.bean = bean;
    }

    public Bean getBean() {
        return bean;
    }
}
