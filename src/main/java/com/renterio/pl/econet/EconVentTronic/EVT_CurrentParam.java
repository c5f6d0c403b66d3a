/*
 * Holds one current device parameter for display: its value, icon name, label and unit. In the
 * label, "//" marks a line break, which the two label getters render as a space or as a newline. A
 * null unit is stored as "" so getValueWithUnit never appends "null".
 */
package com.renterio.pl.econet.EconVentTronic;

public class EVT_CurrentParam {

    private boolean visibility;
    private String value;
    private String icon_name;
    private String paramLabel;
    private String unit;

    public EVT_CurrentParam(String value, String icon_name, String paramLabel, String unit) {
        this.value = value;
        this.icon_name = icon_name;
        this.paramLabel = paramLabel;
        this.unit = (unit != null) ? unit : "";
    }

    public String getParamLabelAsSingleLine() {
        // For example, a label "Supply//temp" becomes "Supply temp" here and "Supply" and "temp"
        // on two lines in the next method.
        return paramLabel.replace("//", " ");
    }

    public String getParamLabelWithEnters() {
        return paramLabel.replace("//", "\n");
    }

    public String getValue() {
        return value;
    }

    public String getValueWithUnit() {
        return value + unit;
    }

    public String getIcon_name() {
        return icon_name;
    }
}
