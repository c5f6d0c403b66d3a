package com.renterio.pl.econet;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Parametr na liscie parametrow. Przechowuje ID parametru, stan na podstawie definicji parametru, dodatkowe informacje i adnotacje opcjonalne. */
public class ParamListItem implements Serializable {
	private int label;
	private String paramId;
	private String deviceId;
	private int section;
	private byte type =				-1; // Typ edytowania parametru
	private byte wsterstatus = -1; // Status harmonogramu
	
	private int[] enumValues = null; // Opcjonalne - enum.
	private int enumArrayId = -1;
	
	private Param deviceParam;

	/**
	 * Each key is optional. Parsing stops at the first JSONException, so fields after the failing
	 * key keep their defaults, and deviceParam may stay null.
	 */
	ParamListItem(String id, JSONObject serviceReadObject, String deviceId){
		try {
			paramId = id;			
			this.deviceId = deviceId;
			if(serviceReadObject.has("pos")){
				label = serviceReadObject.getInt("pos");				
			}
			
			if(serviceReadObject.has("sec"))
				section = serviceReadObject.getInt("sec");
			
			if(serviceReadObject.has("wster"))
				wsterstatus =(byte) serviceReadObject.getInt("wster");
			
			if(serviceReadObject.has("value")){
				// An editable entry is built only when mult, unit and type are all present.
				// Otherwise type stays -1 and there is no deviceParam.
				if(serviceReadObject.has("edit") && serviceReadObject.getBoolean("edit")){
					if(serviceReadObject.has("mult") && serviceReadObject.has("unit") && serviceReadObject.has("type")){
						if(serviceReadObject.has("bits")){
							deviceParam = new EditableParam(
								Tools.getSafeJSONInt(serviceReadObject,"minv"), 
								Tools.getSafeJSONInt(serviceReadObject,"maxv"),
								serviceReadObject.getString("mult"),
								Tools.getSafeJSONInt(serviceReadObject,"unit"),
								serviceReadObject.get("value"), 
								(byte)Tools.getSafeJSONInt(serviceReadObject,"type"),
								serviceReadObject.has("key") ? serviceReadObject.getString("key") : "",
								Tools.getSafeJSONString(serviceReadObject, "bits")
								);
						}else{
							deviceParam = new EditableParam(
									Tools.getSafeJSONInt(serviceReadObject,"minv"), 
									Tools.getSafeJSONInt(serviceReadObject,"maxv"),
									serviceReadObject.getString("mult"),
									Tools.getSafeJSONInt(serviceReadObject,"unit"),
									serviceReadObject.get("value"), 
									(byte)Tools.getSafeJSONInt(serviceReadObject,"type"),
									serviceReadObject.has("key") ? serviceReadObject.getString("key") : ""
									);
						}
						
						if(serviceReadObject.has("name")){
							deviceParam.setEparamname(serviceReadObject.getString("name"));
						}
						type = 2; // parametr edytowalny
					}	
				}else if(serviceReadObject.has("edit") && !serviceReadObject.getBoolean("edit")){
					if(serviceReadObject.has("unit") && serviceReadObject.has("type")){
						deviceParam = new CurrentParam(
							serviceReadObject.get("value"), (byte)serviceReadObject.getInt("type"), Tools.getSafeJSONInt(serviceReadObject,"unit"));
						type = 1; // parametr biezacy
					}
				}
			}
			else if(serviceReadObject.has("harm") && serviceReadObject.getBoolean("harm") && serviceReadObject.has("harmtype")){
				// Controller schedules are type 3, thermostat schedules type 4.
				if(serviceReadObject.getInt("harmtype") == 0){
					type = 3;
				}
				else if(serviceReadObject.getInt("harmtype") == 1){
					type = 4;
				}
			}
			
			if(serviceReadObject.has("mult") && serviceReadObject.has("unit")){
				// The index is checked against the table size; an out-of-range code leaves
				// enumArrayId at -1.
				if(serviceReadObject.getInt("unit") == 31){ // Dla jednostki 31 mult jest indeksem slownika wartosci
					int enumCode = serviceReadObject.getInt("mult");
					if(enumCode >= 0 && InterfaceGlobals.PARAMS_VALUES_DICTS.length > enumCode)
						enumArrayId = InterfaceGlobals.PARAMS_VALUES_DICTS[enumCode];
				}					
			}
			
			if(serviceReadObject.has("gmult")){
				int gmultInteligentEnumCode = serviceReadObject.getInt("gmult");
				// Dla urzadzen ecoTRONIC inna enumeracja.
				if(deviceId != null && deviceId.contains("ecoTRONIC")){
					if(gmultInteligentEnumCode >= 0 && InterfaceGlobals.GMET_PARAMS_LABELS_DICTS.length > gmultInteligentEnumCode && deviceParam != null){
						deviceParam.setGmult(true);
						enumArrayId = InterfaceGlobals.GMET_PARAMS_LABELS_DICTS[gmultInteligentEnumCode];
						enumValues = InterfaceGlobals.GMET_PARAMS_VALUES_DICTS[gmultInteligentEnumCode];
						if(serviceReadObject.has("valrules"))
							deviceParam.setValrules(serviceReadObject.getString("valrules"));
						
					}
				}else if(gmultInteligentEnumCode >= 0 && InterfaceGlobals.GMVENT_PARAMS_LABELS_DICTS.length > gmultInteligentEnumCode && deviceParam != null){
					deviceParam.setGmult(true);
					enumArrayId = InterfaceGlobals.GMVENT_PARAMS_LABELS_DICTS[gmultInteligentEnumCode];
					enumValues = InterfaceGlobals.GMVENT_PARAMS_VALUES_DICTS[gmultInteligentEnumCode];
					if(serviceReadObject.has("valrules"))
						deviceParam.setValrules(serviceReadObject.getString("valrules"));
					
				}
			}
		} catch (JSONException ex) {
			ex.printStackTrace();
		}
	}
	
	// Konstruktor dla harmonogramow itp.
	ParamListItem(int label, String id, byte parType){
		this.label = label; this.paramId = id; this.type = parType;}

	/** Zwraca true jesli dla parametru zdefiniowano inne wartosci - lista wartosci dla spinnera. */
	public boolean hasDiffSpinnerValues() {
		if(enumValues != null)
			return true;
		return false;
	}
		
	/** zwroc tablice wartosci dla parametru. Dopuszczalne wartosci. */
	public int[] getEnumValues() {
		return enumValues;
	}

	/** Ustaw status harmonogramu */
	public void setWsterstatus(byte wsterstatus) {
		this.wsterstatus = wsterstatus;
	}

	/** Zwroc status harmonogramu */
	public byte getWsterstatus() {
		return wsterstatus;
	}
	
	/** Zwroc pozycje */
	public int getLabel(){
		return label;
	}

	/** Zwroc sekcje, do ktorej nalezy parametr */
	public int getSection() {
		return section;
	}

	/** Ustal index wartosci parametru. */
	public int getEnumValueIndex(int val) {
		int index = -1;
		if(enumValues != null){
			for(int k = 0; k<enumValues.length; k++){
				// Returns the first match. -1 means there are no enum values or the value is not
				// listed.
				if(enumValues[k] == val){
					index = k;
					return index;
				}
			}
			return index;
		}else
			return -1;		
	}

	/** Zwroc wartosc wybranego parametru w postaci string, precyzja z obiektu wybranego parametru. */
	public String getValue() {
		if(deviceParam != null)
			return deviceParam.getDisplayValue();
		return null;
	}

	/** Sprawdz czy jest to parametr z harmonogramu. */
	public boolean isScheduleParamType() {
		// Type 4 is a thermostat schedule.
		if(type == 3 || type == 4)
			return true;
		else 
			return false;
	}

	/** Zwroc typ parametru. */
	public byte getType() {
		return type;
	}

	/** Zwroc ID parametru. */
	public String getParamId() {
		return paramId;
	}
	
	/** Zwraca jednostke wybranego parametru. */
	public int getDeviceParamUnit(){
		if(deviceParam != null)
			return deviceParam.getUnit();
		return -1;
	}
	
	/** Czy parametr ma inteligentny multiplier. */
	public boolean getGmult() {
		if(deviceParam != null)
			return deviceParam.getGmult();
		return false;
	}
	
	/** Czy parametr ma zdefiniowane reguly wartosci. */
	public boolean hasValRules() {
		if(deviceParam != null)
			return deviceParam.hasValRules();
		return false;
	}
	
	public Param getDeviceParam(){
		return deviceParam;
	}
	
	/** Zwroc wartosc wybranego parametru dla enumeratora lub bool. */
	public int getIntValue(){
		// Throws when deviceParam is null, which happens for schedule items and for entries with
		// incomplete definitions.
		Object thisValue = deviceParam.getValue();
		if(thisValue != null){
				if(deviceParam.getType() == 3){ // bool
					int boolVal = 0;
					if((Boolean)thisValue == true)
						boolVal = 1;
					return boolVal;
				}else{
					try{
						return (Integer) deviceParam.getValue();
					}catch (Exception ex){
						return -1;
					}
				}
		}
		return -1;		
	}
	
	/** Ustaw wartosc parametru */
	public void setParamValue(Object value){
		if(deviceParam != null)
			deviceParam.value = value;
	}

	/** Zwroc ID tabeli etykiet dla parametrow */
	public int getEnumArrayId() {
		return enumArrayId;
	}

	
	/** Ustal wartosc na podstawie atrybutu valrules. Mozliwe wartosci to bity i wartosc wstawiana. */
	public int getEnumRuleValue() {
		// Same matching as Param.getEnumRuleValue but in int arithmetic. It needs deviceParam and
		// valid valrules, or it throws a NullPointerException.
		JSONArray valueRules = deviceParam.getValueRulesJSON();
		int value;
		
		value = getIntValue();		
		
		for(int i = 0; i< valueRules.length(); i++){
			try {
				JSONObject rule = valueRules.getJSONObject(i);
				
				if(rule.has("bitvalsarr")){
					JSONArray bitvalsarr = rule.getJSONArray("bitvalsarr");
					for(int j =0; j<bitvalsarr.length(); j++){
						JSONArray arraysArr = bitvalsarr.getJSONArray(j);
						int val = (Integer) arraysArr.get(0);
						int not_val = (Integer) arraysArr.get(1);
						if((value & val) == val && ((value & not_val) == 0)){
							return j;
						}						
					}
				}
				
				if(rule.has("bitvals")){
					JSONArray bitvals = rule.getJSONArray("bitvals");
					for(int j =0; j<bitvals.length(); j++){
						if((value & (Integer)bitvals.get(j)) == (Integer) bitvals.get(j)){
							return j;
						}						
					}
				}
				
				if(rule.has("setbitval")){
					int setbitval = rule.getInt("setbitval");
					if((value & setbitval) == setbitval){
						return i;
					}	
				}
				
				if(rule.has("delbitval")){
					int delbitval = rule.getInt("delbitval");
					if((value & delbitval) == 0){
						return i;
					}
				}				
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}		
		return -1;
	}

	/** Ustaw identyfikator urzadzenia do ktorego nalezy parametr. */
	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	/** Zwroc ID urzadzenia do ktorego nalezy parametr. */
	public String getDeviceId() {
		return deviceId;
	}

}
