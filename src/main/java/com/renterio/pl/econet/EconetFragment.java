/*
 * Fills the tagged TextViews in the root view v with the parameters held in a DeviceScreenData
 * snapshot, and gives device-screen subclasses shared helpers. updateView takes one of two paths.
 * For the "gm3_pomp" protocol, values are found by the tag "number_"+key, and enumerated values
 * are turned into text through dictionaries chosen by controller id. For any other protocol, keys
 * lose their panel-index suffix and map to layout tags, with special text for modes, fuel level,
 * booleans and units. updateView does nothing unless the fragment is added and mainActivity is
 * set, reads v without a null check, and ends by calling the subclass hook setFieldsInEditState.
 * Edits and page turns go to the host only when it is a DeviceActivity, and panel titles are read
 * from the panelsNames JSON.
 */
package com.renterio.pl.econet;

import android.app.Activity;
import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Klasa opisująca elementy wspólne dla fragmentów ekranów urządzeń
 */

public abstract class EconetFragment extends Fragment
{
    /**
     * Root view searched by tag for every displayed value; subclasses must assign it before
     * updateView runs.
     */
    protected View v;
    /**
     * Pattern "#.#" keeps at most one decimal place, e.g. 21.46 gives "21.5" and 20.0 gives "20".
     */
    DecimalFormat df = new DecimalFormat("#.#");
    /**
     * Reloaded from the "data" argument on each updateView when arguments exist; otherwise the
     * previously stored snapshot is used.
     */
    DeviceScreenData dsData;
    protected Context context;
    /**
     * When null, updateView returns at once and edits or page turns are dropped.
     */
    public Activity mainActivity;
    protected ArrayList<Integer> lockedButtons = new ArrayList<Integer>();
    /**
     * Only ever set to true in this class, by hideLeftButton and hideRightButton; nothing here
     * resets them.
     */
    protected boolean firstPage = false, lastPage = false;
    /**
     * Expected to hold objects with a "key" string and a "value" array of names, read by
     * getPanelNamesFragmentTitle.
     */
    protected JSONArray panelsNames = null;

    /**
     * Gives one-decimal text for a Double, plain digits for an Integer and "" for any other type;
     * a null argument throws on getClass.
     */
    private String valueToString(Object o)
    {
        String r = "";
        if (o.getClass().equals(Double.class))
            r = df.format((double)o);
        else if (o.getClass().equals(Integer.class))
            r = Integer.toString((int)o);
        return r;
    }

    public void setPanelsNames(JSONArray pn)
    {
        panelsNames = pn;
    }

    public void hideLeftButton()
    {
        firstPage = true;
    }

    public void hideRightButton()
    {
        lastPage = true;
    }

    public void updateView()
    {
        if (!isAdded() || mainActivity == null)
            return;
        // With no arguments, dsData must already have been set, or the getCurrentParams call below
        // fails.
        if (getArguments() != null)
            dsData = (DeviceScreenData) getArguments().getSerializable("data");
        HashMap<String, CurrentParam> currentParams = dsData.getCurrentParams();
        HashMap<String, EditableParam> editableParams = dsData.getEditableParams();
        String proto = dsData.getProtocolType();
        String ident = dsData.getControllerId();
        dsData.getType();
        TextView textView;
        // A null protocol, or any value other than "gm3_pomp", takes the generic branch further
        // down.
        if(proto != null && proto.equals("gm3_pomp")) {
            int labelsDicts[], valuesDicts[][];

            // Controllers whose id contains "ecoTRONIC" use the GMET dictionaries and all others
            // use GMVENT; each pair is indexed in parallel by the parameter's gmultval.
            if (ident.contains("ecoTRONIC")) {
                labelsDicts = InterfaceGlobals.GMET_PARAMS_LABELS_DICTS;
                valuesDicts = InterfaceGlobals.GMET_PARAMS_VALUES_DICTS;
            }
            else {
                labelsDicts = InterfaceGlobals.GMVENT_PARAMS_LABELS_DICTS;
                valuesDicts = InterfaceGlobals.GMVENT_PARAMS_VALUES_DICTS;
            }

            for (String key : currentParams.keySet()) {
                final String tag = "number_" + key;
                View found = v.findViewWithTag(tag);
                textView = found instanceof TextView ? (TextView) found : null;
                if(textView != null) {
                    CurrentParam param = currentParams.get(key);
                    int unit = param.getUnit();
                    // Unit 0x1F or the gmult flag selects dictionary text; any other parameter
                    // shows its GM3 display value plus a unit suffix.
                    if(unit == 0x1F || param.getGmult()) {  // wartość jest Gmultowa
                        int gmultval = param.getGmultval();    // id typu wielokrotnego opisującego parametr
                        // A gmultval outside the label dictionary leaves this view's text
                        // unchanged.
                        if(gmultval >= 0 && labelsDicts.length > gmultval) {
                            int res = labelsDicts[gmultval];   // Id płaskiej tablicy ze stringami opisującymi dany typ parametru multifunkcyjnego
                            String[] vals = this.getResources().getStringArray(res);
                            int[] mapsrow = valuesDicts[gmultval];  // Id tablicy oddzielającej wartości 8 bitowe od wartości opisowych

                            // ix is the position of the raw value in mapsrow, e.g. mapsrow {0,
                            // 255} and value 255 give ix 1, so vals[1] is shown; if the value is
                            // not found, ix stays -1.
                            int ix = -1;
                            int gmval = param.getIntValue();
                            if(mapsrow != null)
                                for (int i = 0; i < mapsrow.length; i++) {
                                    if (mapsrow[i] == gmval) {
                                        ix = i;
                                        break;
                                    }
                                }
                            // The enum rule value replaces gmval only after the mapsrow search, so
                            // it affects the fallback index into vals and never ix.
                            if(param.hasValRules())
                                gmval = param.getEnumRuleValue();
                            if(ix != -1) {  // jeżeli istnieje wartość opisowa
                                textView.setText(vals[ix]); // np. off lub on, w zależności od tego czy został przeszukany wyżej fragment oddzielający wartości opisowe od 8-bitowych
                            } else {
                                // Example: gmval 2 with three labels shows vals[2], while gmval 5
                                // shows "---".
                                if(gmval >= 0 && vals.length > gmval) // jeżeli nie istnieje wartość opisowa, a istnieje text opisujący wartość numeryczną
                                    textView.setText(vals[gmval]);
                                else
                                    textView.setText("---");
                            }
                        }
                    }
                    else {
                        String displayValue = param.getGm3DisplayValue();
                        // unit indexes PARAMS_UNITS; a negative or too-large unit leaves the value
                        // without a suffix.
                        if(isAdded() && unit > -1 && InterfaceGlobals.PARAMS_UNITS.length > unit) {
                            displayValue += mainActivity.getResources().getString(InterfaceGlobals.PARAMS_UNITS[unit]);
                        }
                        textView.setText(displayValue);
                    }
                }
            }

            // Editable parameters are handled exactly like current ones, and since this loop runs
            // second, a key present in both maps ends up showing the editable text.
            for (String key : editableParams.keySet()) {
                final String tag = "number_" + key;
                View found = v.findViewWithTag(tag);
                textView = found instanceof TextView ? (TextView) found : null;
                if(textView != null) {
                    EditableParam param = editableParams.get(key);
                    int unit = param.getUnit();
                    if(unit == 0x1F || param.getGmult()) {  // wartość jest Gmultowa
                        int gmultval = param.getGmultval();    // id typu wielokrotnego opisującego parametr
                        if(gmultval >= 0 && labelsDicts.length > gmultval) {
                            int res = labelsDicts[gmultval];   // Id płaskiej tablicy ze stringami opisującymi dany typ parametru multifunkcyjnego
                            String[] vals = this.getResources().getStringArray(res);
                            int[] mapsrow = valuesDicts[gmultval];  // Id tablicy oddzielającej wartości 8 bitowe od wartości opisowych

                            int ix = -1;
                            int gmval = param.getIntValue();
                            if(mapsrow != null)
                                for (int i = 0; i < mapsrow.length; i++) {
                                    if (mapsrow[i] == gmval) {
                                        ix = i;
                                        break;
                                    }
                                }
                            if(param.hasValRules())
                                gmval = param.getEnumRuleValue();
                            if(ix != -1) {  // jeżeli istnieje wartość opisowa
                                textView.setText(vals[ix]); // np. off lub on, w zależności od tego czy został przeszukany wyżej fragment oddzielający wartości opisowe od 8-bitowych
                            } else {
                                if(gmval >= 0 && vals.length > gmval) // jeżeli nie istnieje wartość opisowa, a istnieje text opisujący wartość numeryczną
                                    textView.setText(vals[gmval]);
                                else
                                    textView.setText("---");
                            }
                        }
                    }
                    else {
                        String displayValue = param.getGm3DisplayValue();
                        if(isAdded() && unit > -1 && InterfaceGlobals.PARAMS_UNITS.length > unit) {
                            displayValue += mainActivity.getResources().getString(InterfaceGlobals.PARAMS_UNITS[unit]);
                        }
                        textView.setText(displayValue);
                    }
                }
            }

            // The subclass hook runs only after every text has been set, and only while the
            // fragment is still added.
            if(isAdded())
                setFieldsInEditState();
        }
        else {
            // Generic protocols: tags are plain parameter keys rather than "number_"-prefixed
            // ones.
            for (String key : currentParams.keySet()) {

                String paramKey = key;
                // When the screen shows one indexed instance, a key ending in that index has it
                // stripped so it matches the shared layout tag, e.g. index 2 turns "abc2" into
                // "abc"; the match is textual, so "p12" also becomes "p1", and keys not ending in
                // the index are left as they are.
                if(dsData.getParamIndex() != -1) {
                    if (key.endsWith(Byte.toString(dsData.getParamIndex()))) {
                        int index = key.length() - Byte.toString(dsData.getParamIndex()).length();
                        paramKey = key.substring(0, index);
                    }
                }
                // Every key containing the power string maps to that same tag, so all such keys
                // write into one view and the last one iterated wins.
                if(paramKey.contains(this.getString(R.string.boiler_fragment_power))) {
                    paramKey = this.getString(R.string.boiler_fragment_power);
                }

                View found = v.findViewWithTag(paramKey);
                textView = found instanceof TextView ? (TextView) found : null;
                if (textView != null) {
                    // A GONE view becomes visible once a matching value arrives; INVISIBLE views
                    // keep their state.
                    if(textView.getVisibility() == View.GONE)
                        textView.setVisibility(View.VISIBLE);

                    // The work-mode number indexes boiler_modes; a number at or past the array
                    // length leaves the text unchanged.
                    if(isAdded() && paramKey.equals(this.getString(R.string.boiler_fragment_wmode))) {
                        int mode = (int) currentParams.get(key).getValue();
                        String[] modes = this.getResources().getStringArray(R.array.boiler_modes);
                        if(mode < modes.length) {
                            textView.setText(modes[mode]);
                        }
                    }
                    else if(isAdded() && paramKey.equals(this.getString(R.string.boiler_fragment_fuellevel))
                            && currentParams.get(key).isMoreThan(100)) {
                        // A fuel level above 100 shows "CAL" instead of a number.
                        textView.setText("CAL");
                    }
                    else if(currentParams.get(key).getType() != 3) {    // liczba numeryczna, nie prawda i fałsz
                        String displayValue = currentParams.get(key).getDisplayValue();
                        int unit = currentParams.get(key).getUnit();
                        // On a controller of type 1, a display value of exactly "0.0" reads "OFF",
                        // and the check below then skips the unit suffix.
                        if(isEcoMaxInst() && displayValue.equals("0.0"))
                            displayValue = "OFF";
                        if(isAdded() && unit > -1 && !displayValue.equals("OFF")
                                && InterfaceGlobals.PARAMS_UNITS.length > unit) {
                            displayValue += mainActivity.getResources().getString(InterfaceGlobals.PARAMS_UNITS[unit]);
                        }
                        textView.setText(displayValue);
                    }
                    else {  // logiczna
                        // A null value shows "---"; otherwise true picks HEAT_NOHEAT[1] and false
                        // picks HEAT_NOHEAT[0].
                        Object val = currentParams.get(key).getValue();
                        String value = "---";
                        if (val != null) {  // prawda/fałsz
                            value = ((boolean) val) ? mainActivity.getResources().getString(InterfaceGlobals.HEAT_NOHEAT[1]) :
                                    mainActivity.getResources().getString(InterfaceGlobals.HEAT_NOHEAT[0]);
                        }
                        textView.setText(value);
                    }
                }
            }

            // Editable keys get the same index stripping, but their tag comes from
            // InterfaceGlobals.getTagForEcoMaxInstIfExists, and there is no GONE handling here.
            for(String key : editableParams.keySet()) {

                String paramKey = key;
                if(dsData.getParamIndex() != -1) {
                    if (key.endsWith(Byte.toString(dsData.getParamIndex()))) {
                        int index = key.length() - Byte.toString(dsData.getParamIndex()).length();
                        paramKey = key.substring(0, index);
                    }
                }

                String tag = InterfaceGlobals.getTagForEcoMaxInstIfExists(paramKey);
                View found = v.findViewWithTag(tag);
                textView = found instanceof TextView ? (TextView) found : null;
                if(textView != null) {
                    // Each mode number indexes its own string array, and for ecoster and panel
                    // modes it also indexes an icon array; each lookup checks its own length, so a
                    // missing icon still leaves the text set.
                    if(isAdded() && paramKey.equals(this.getString(R.string.ecoster_fragment_mode))) {
                        int mode = (int) editableParams.get(key).getValue();
                        String[] modes = this.getResources().getStringArray(R.array.ecoster_modes);
                        if(mode < modes.length) {
                            textView.setText(modes[mode]);
                            ImageView iv = (ImageView)v.findViewById(R.id.iv_ecoster_mode_icon);
                            if(iv != null && mode < CustomizationGlobals.STER_MODE_IMAGES.length)
                                iv.setImageResource(CustomizationGlobals.STER_MODE_IMAGES[mode]);
                        }
                    }
                    else if(isAdded() && paramKey.equals(this.getString(R.string.panel_fragment_mode))) {
                        int mode = (int) editableParams.get(key).getValue();
                        String[] modes = this.getResources().getStringArray(R.array.panel_modes);
                        if(mode < modes.length) {
                            textView.setText(modes[mode]);
                            // Panel mode writes its icon into the same iv_ecoster_mode_icon view
                            // as the ecoster mode.
                            ImageView iv = (ImageView)v.findViewById(R.id.iv_ecoster_mode_icon);
                            if(iv != null && mode < CustomizationGlobals.PANEL_MODE_IMAGES.length)
                                iv.setImageResource(CustomizationGlobals.PANEL_MODE_IMAGES[mode]);
                        }
                    }
                    else if(isAdded() && paramKey.equals(this.getString(R.string.cwu_fragment_mode))) {
                        int mode = (int) editableParams.get(key).getValue();
                        // Controller type 1 reads the cwu_inst_modes labels and every other type
                        // reads cwu_modes.
                        String[] modes = isEcoMaxInst() ? this.getResources().getStringArray(R.array.cwu_inst_modes) :
                                this.getResources().getStringArray(R.array.cwu_modes);
                        if(mode < modes.length) {
                            textView.setText(modes[mode]);
                        }
                    }
                    else if(isAdded() && paramKey.equals(this.getString(R.string.boiler_fragment_wster))) {
                        int mode = (int) editableParams.get(key).getValue();
                        // The wster value indexes the onoffe labels; out-of-range values leave the
                        // text unchanged.
                        String[] vals = this.getResources().getStringArray(R.array.onoffe);
                        if(mode < vals.length) {
                            textView.setText(vals[mode]);
                        }
                    }
                    else {
                        // Remaining editable values get the display value plus unit, without the
                        // "0.0" to "OFF" substitution used for current values.
                        String displayValue = editableParams.get(key).getDisplayValue();
                        int unit = editableParams.get(key).getUnit();
                        if(isAdded() && unit > -1 && InterfaceGlobals.PARAMS_UNITS.length > unit) {
                            displayValue += mainActivity.getResources().getString(InterfaceGlobals.PARAMS_UNITS[unit]);
                        }
                        textView.setText(displayValue);
                    }
                }
            }

            if(isAdded())
                setFieldsInEditState();
        }
    }

    /**
     * Sends only when hosted by DeviceActivity; btnId is accepted but not forwarded.
     */
    public void saveDevEditData(String paramName, String paramValue, String oldValue, int btnId, String newParamKey, String newParamType) {
        if (mainActivity != null && mainActivity instanceof DeviceActivity) {
            ((DeviceActivity)mainActivity).sendSetParamRequest(paramName, paramValue, oldValue, newParamKey, newParamType);
        }
    }

    /**
     * updateView calls this after all values are set, and only while the fragment is added.
     */
    public abstract void setFieldsInEditState();

    /**
     * Page turns reach the pager only through a DeviceActivity host; with any other host nothing
     * happens.
     */
    public void pagerNextPage() {
        if (mainActivity != null && mainActivity instanceof DeviceActivity) {
            ((DeviceActivity)mainActivity).viewPagerRight();
        }
    }

    public void pagerPrevPage() {
        if (mainActivity != null && mainActivity instanceof DeviceActivity) {
            ((DeviceActivity)mainActivity).viewPagerLeft();
        }
    }

    /**
     * Returns the index-th name (1-based, so index 1 gives value[0]) from an entry whose "key"
     * equals type; entries whose index is out of range are passed over. The result is null when no
     * names are set or no entry gives a name, and a malformed entry is logged and skipped.
     */
    protected String getPanelNamesFragmentTitle(String type, byte index) {
        if(panelsNames != null) {
            for(int i = 0; i < panelsNames.length(); i++) {
                try {
                    JSONObject el = panelsNames.getJSONObject(i);
                    if(el.has("key") && el.get("key") != null && el.getString("key").equals(type)) {
                        JSONArray arr = el.getJSONArray("value");
                        // indeksy liczone są od 1, dlatego przesunięcie o 1
                        if(index > 0 && index <= arr.length()) {
                            return arr.getString(index - 1);
                        }
                    }
                } catch (JSONException e) { e.printStackTrace(); }
            }
        }
        return null;
    }

    /**
     * True only when the controller type is exactly 1.
     */
    protected boolean isEcoMaxInst() {
        return (dsData.getControllerType() > -1 && dsData.getControllerType() == 1);
    }
}
