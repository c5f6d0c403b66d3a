package com.renterio.pl.econet;

import java.io.Serializable;
import java.math.BigDecimal;
import java.math.RoundingMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parametr systemu. Przechowuje wartosc, klucz i opcjonalnie tekstowe i inne wartosci z definicji. 
 */
public class Param implements Serializable{
	
	protected Object value;
	protected int unit = -1;	// Opcjonalne.
	protected byte type = -1;
	protected String mult;
	protected boolean gmult = false; // Czy reprezentuje wartosc inteligentnego multiplera
	
	protected String key = "";
	protected String eparamname = "";	// Opcjonalne. Nazwa parametru.
	
	protected String valrules = null;
	protected int gmultval = -1;
	
	/** Czy ma zdefiniowane reguly wartosci */
	public boolean hasValRules(){
		if(valrules == null)
			return false;
		return true;
	}
	
	/** Ustaw wartosc inteligentnego multipliera w sensie wybrania, ktora wartosc na liscie jest zaznaczona. */
	public void setGmultval(int gmultval) {
		this.gmultval = gmultval;
	}
	
	/** Zwroc wartosc inteligentnego multipliera w sensie wybrania, ktora wartosc na liscie jest zaznaczona. */
	public int getGmultval() {
		return gmultval;
	}

	/** Zwroc reguly wartosci jako tablice JSON lub null. */
	public JSONArray getValueRulesJSON(){
		JSONArray array = null;
		if(valrules != null){
			try {
				array = new JSONArray(valrules);			
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return array;
	}
	
	/** Ustal wartosc na podstawie atrybutu valrules. Mozliwe wartosci to bity i wartosc wstawiana. */
	public int getEnumRuleValue() {
		JSONArray valueRules = getValueRulesJSON();
		long value;
		if(getValue() instanceof Long){
			value = (Long) getValue();		
		}else if(getValue() instanceof Boolean){
			int boolVal = 0;
			if((Boolean)getValue() == true)
				boolVal = 1;
			value = (long) boolVal;			
		}
		else{
			value = (long) getIntValue();
		}		
		
		// Throws a NullPointerException when valrules is null or not valid JSON, so call this only
		// when hasValRules is true. Rules are tried in order, and the first match wins.
		for(int i = 0; i< valueRules.length(); i++){
			try {
				JSONObject rule = valueRules.getJSONObject(i);
				
				// bitvalsarr entries are [mustSet, mustClear] pairs, and the result is the index
				// of the pair inside the array. For example, value 0b0101 with pair [0b0100,
				// 0b0010] matches.
				if(rule.has("bitvalsarr")){
					JSONArray bitvalsarr = rule.getJSONArray("bitvalsarr");
					for(int j =0; j<bitvalsarr.length(); j++){
						JSONArray arraysArr = bitvalsarr.getJSONArray(j);
						int val = (Integer) arraysArr.get(0);
						int not_val = (Integer) arraysArr.get(1);
						// A pair of [0, 0] always matches, so it works as a default only when it
						// is the last pair.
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
				
				// For setbitval and delbitval the result is the index of the rule itself, not an
				// index within an array.
				if(rule.has("setbitval")){
					long setbitval = (long) rule.getInt("setbitval");
					if((value & setbitval) == setbitval){
						return i;
					}	
				}
				
				if(rule.has("delbitval")){
					long delbitval = (long) rule.getInt("delbitval");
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
	
	public void setValrules(String valrules) {
		this.valrules = valrules;
	}
	
	public String getValrules() {
		return valrules;
	}

	// Czy ma wartosc inteligentnego multipliera
	public void setGmult(boolean gmult) {
		this.gmult = gmult;
	}

	// Czy ma wartosc inteligentnego multipliera
	public boolean getGmult() {
		return gmult;
	}

	/** Zwroc wartosc zdefiniowana w obiekcie wynikowym */
	public Object getValue(){
		return value;
	}
	
	/** Zwroc jednostke. */
	public int getUnit(){
		return unit;
	}

	/** Zwroc typ. */
	public byte getType(){
		return type;
	}
	
	/** Zwroc klucz */
	public String getRMKey(){
		return key;
	}

	/** Ustaw wartosc, ktora bedzie reprezentowal parametr w nazwanych tabelach parametrow. */
	public void setEparamname(String eparamname) {
		this.eparamname = eparamname;
	}

	/** Zwroc nazwe parametru. */
	public String getEparamname() {
		return eparamname;
	}
	
	/** Zwroc wartosc z parametru, zdefiniowana specjalnie dla urzadzen gm3 */
	public String getGm3DisplayValue(){
		if(value != null && !value.toString().equals("null")){
			return value.toString();
		}
		return "---";
	}
	
	/** Zwroc wartosc sformatowana z precyzja reprezentowana przez parametr. */
	public String getDisplayValue(){
		String formatted = null;
		try{
			int precision = getValuePrecison();
			// Precision 0 requires an Integer value; any other type throws, and the catch below
			// shows "---".
			if( precision == 0){
				formatted = Integer.toString((Integer)value);
			}else if( precision > 0 && precision != 255){
				// For example, mult "0.01" gives precision 2, so value 21.456 is shown as "21.46"
				// (HALF_UP).
				return new BigDecimal(value.toString()).setScale(precision, RoundingMode.HALF_UP).toString();
			}else if( precision == 255){
				formatted = value.toString();
			}else{
				formatted = "-";
			}
		}catch(Exception ex){
			formatted = "---";
		}
		
		return formatted;
	}

	/** Zwroc wymagana precyzje (255 - bez formatowania) */
	public int getValuePrecison(){
		// Precision is the number of characters after the first dot in mult, so "0.5" gives 1 and
		// "10" gives 0. Without mult it depends on type, and 255 means the value is shown
		// unformatted.
		if(mult!= null){
			String[] fixedPrecision = mult.split("\\.");
			if(fixedPrecision.length > 1){ 
				String precision = fixedPrecision[1];
				return precision.length();
			}else
				return 0;
		}else if(type == 0)
			return 0;
		else if(type == 1)
			return 1;
		else if(type == 255 || type == -1)
			return 255;
		else
			return 0;
	}
	
	/** Zwroc inc (z systemu inteligentnego) */
	public String getDecInc(){
		return mult;
	}

	/** Kompatybilnosc wsteczna */
	public Object getMult(){
			return mult;
	}

	/** Czy wartosc jest wieksza od podanej */
	public boolean isMoreThan(int val){
		try{
			int precision = getValuePrecison();
			if( precision == 0){
				return ((Integer)value) > val;
			}else if( precision > 0 && precision != 255){
				BigDecimal bigVal = new BigDecimal(value.toString());	
				BigDecimal compareToVal = new BigDecimal(val);
				// The integer is compared against the exact decimal value, so 20 versus value 20.0
				// gives false.
				return compareToVal.compareTo(bigVal) < 0;
			}else if( precision == 255){
				return false;			
			}else{
				return false;
			}
		}catch(Exception ex){
			return false;
		}
	}

	/** Zwroc wartosc parametru jako liczbe int. */
	public int getIntValue() {
		Object thisValue = getValue();
		if(thisValue != null){
			if(getType() == 3){ // bool
				int boolVal = 0;
				if((Boolean)thisValue == true)
					boolVal = 1;
				return boolVal;
			}else{
				try{
					return (Integer)getValue();
				}catch (Exception ex){
					return -1;
				}
			}
		}
		return -1;
	}
	
	/** Zwroc nowa wartosc po wybraniu pozycji o podanym indeksie, wyliczona wg regul valrules. */
	public String getEnumRuleValueToEdit(int edit_val_index){
		JSONArray valueRules = getValueRulesJSON();
		long value;
		boolean isLong = false;	// Czy oryginalna wartosc jest typu long
		if(getValue() instanceof Long){
			value = (Long) getValue();
			isLong = true;
		}else if(getValue() instanceof Boolean){
			isLong = true;
			int boolVal = 0;
			if((Boolean)getValue() == true)
				boolVal = 1;
			value = (long) boolVal;			
		}
		else{
			value = (long) getIntValue();
			isLong = false;
		}
		
		try{
		
		// Only the first rule object carries bitvalsarr or bitvals, and its result is returned
		// right away.
		if(valueRules.length() > 0){ // Reguly bitowe w pierwszym elemencie
			JSONObject rule = valueRules.getJSONObject(0);
			if(rule != null){
			if(rule.has("bitvalsarr")){
				JSONArray bitvalsarr = rule.getJSONArray("bitvalsarr");
				if(bitvalsarr.length() > edit_val_index){
					JSONArray arraysArr = bitvalsarr.getJSONArray(edit_val_index);
						int val = (Integer) arraysArr.get(0);
						int not_val = (Integer) arraysArr.get(1);
						// The chosen pair's mask is set and its clear mask removed. For example,
						// 0b0011 with [0b0100, 0b0001] gives 0b0110.
						long retval = value | val;
						retval = retval & ~not_val;
						
						if(isLong)
							return Long.toString(retval);
						else
							return Integer.toString((int)retval);
				}
			}
			
			if(rule.has("bitvals")){
				JSONArray bitvals = rule.getJSONArray("bitvals");
				long retval = value;
				for(int j =0; j<bitvals.length(); j++){
					// Every mask is cleared, then the chosen one is set.
					retval = retval & ~(Integer)bitvals.get(j);
				}
				retval = retval | (Integer)bitvals.get(edit_val_index);
				if(isLong)
					return Long.toString(retval);
				else
					return Integer.toString((int)retval);
			}
			}
		}
		
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Here edit_val_index selects a rule object, not an entry within an array.
		if(edit_val_index < valueRules.length()){
		// Reguly ustawiania/kasowania bitu w elemencie o podanym indeksie
		try{
		JSONObject rule = valueRules.getJSONObject(edit_val_index);
		if(rule != null){
			if(rule.has("setbitval")){
				long retval = value | rule.getInt("setbitval");
				
				if(isLong)
					return Long.toString(retval);
				else
					return Integer.toString((int)retval);
			}
		
			if(rule.has("delbitval")){
				// The masked bits are cleared, whether they were set or not.
				long retval = value & ~rule.getInt("delbitval");
				if(isLong)
					return Long.toString(retval);
				else
					return Integer.toString((int)retval);
			}
		}
		}catch(JSONException e){
			e.printStackTrace();
		}
		}
		
		// null means no rule applied to the given index.
		return null;
	}

}
