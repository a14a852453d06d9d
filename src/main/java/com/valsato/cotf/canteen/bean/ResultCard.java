/*
 * Card download payload: the card list plus the server's system time.
 */
package com.valsato.cotf.canteen.bean;

import java.util.List;

public class ResultCard {
    public List<CardBean> cardList;
    public long systemTime;

    @Override
    public String toString() {
        return "ResultCard{" +
                "cardList=" + cardList +
                ", systemTime=" + systemTime +
                '}';
    }
}
