/*
 * Parameter value built directly from a value and a type code, with an optional unit set at
 * construction or later through setUnit.
 */
package com.renterio.pl.econet;

import java.io.Serializable;

public class CurrentParam extends Param implements Serializable {

    public CurrentParam(Object pValue, byte pType) {
        value = pValue;
        type = pType;
    }

    public CurrentParam(Object pValue, byte pType, int pUnit) {
        value = pValue;
        type = pType;
        unit = pUnit;
    }

    public void setUnit(int pUnit) {
        unit = pUnit;
    }
}
