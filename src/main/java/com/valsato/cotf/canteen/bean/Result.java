/*
 * Teacher download payload: the account list plus the server's system time.
 */
package com.valsato.cotf.canteen.bean;

import java.io.Serializable;
import java.util.ArrayList;

public class Result implements Serializable{

    public ArrayList<TeacherBean> accountList;
    public long systemTime;


    @Override
    public String toString() {
        return "Result{" +
                "systemTime=" + systemTime +
                ", accountList=" + accountList +
                '}';
    }
}
