/*
 * Holds a new value entered for a parameter together with the time of the change, so the value can
 * be treated as pending until it expires.
 */
package com.renterio.pl.econet;

import java.io.Serializable;
import java.util.Date;

public class ChangedParam implements Serializable {

    private String paramValue;  //nowa wartosc dla parametru
    private long changeDate;       //data edycji parametru
    /**
     * Lifetime of a pending change in milliseconds: 2 × 60 × 1000 = 120000, i.e. two minutes.
     */
    private long TERMINATE_VAL = 2 * 60 * 1000; //wartosc czasu zycia kontrolki aktywnej do usuniecia

    ChangedParam(String pValue) {
        paramValue = pValue;
        changeDate = new Date().getTime();
    }

    public void setChangeDate(Date cDate) {
        this.changeDate = cDate.getTime();
    }

    public void setParamValue(String paramValue) {
        this.paramValue = paramValue;
    }

    public long getChangeDate() {
        return changeDate;
    }

    public String getParamValue() {
        return paramValue;
    }

    /**
     * True only when strictly more than 120000 ms have passed since changeDate; a change made 90 s
     * ago gives false, one made 121 s ago gives true.
     */
    public boolean isTerminated() {
        boolean state = true;

        if ((new Date().getTime() - changeDate) > TERMINATE_VAL) {
            state = true;
        } else {
            state = false;
        }

        return state;
    }
}
