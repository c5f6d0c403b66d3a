/*
 * A Param that also carries an integer range minv..maxv, optional bits text and a list of
 * additional edit hints. EditDialog uses the range as bounds for numeric editing or to narrow its
 * text list, and checks the hints for keyboard editing.
 */
package com.renterio.pl.econet;

import java.io.Serializable;
import java.util.List;

public class EditableParam  extends Param  implements Serializable{
    protected int minv = -1;

	protected EditableParam(int minv, int maxv, String mult, int unit, Object value, byte type) {
		this.minv = minv;
		this.maxv = maxv;
		this.mult = mult;
		this.unit = unit;
		this.value = value;
		this.type = type;
	}

	public EditableParam(int minv, int maxv, String mult, int unit, Object value, byte type, String key) {
        this.minv = minv;
		this.maxv = maxv;
		this.mult = mult;
		this.unit = unit;
		this.value = value;
		this.type = type;
		this.key = key;

	}
	EditableParam(int minv, int maxv, String mult, int unit, Object value, byte type, String key, String bits) {
		this.minv = minv;
		this.maxv = maxv;
		this.mult = mult;
		this.unit = unit;
		this.value = value;
		this.type = type;
		this.key = key;
		this.bits = bits;
	}

	/**
	 * Although declared after the constructors, this initializer runs before each constructor
	 * body, so the constructor argument replaces the -1 default.
	 */
	protected int maxv = -1;
	private String bits = null;
    private List<String> additionalEditInfo = null;

	@Override
	public Object getValue() {
		return value;
	}

	@Override
	public int getUnit() {
		return unit;
	}

	/**
	 * Equal bounds, including the default -1 and -1, mean there is no range.
	 */
	public boolean isMinMaxValid() {
		return minv != maxv;
	}

	public int getMinv() {
		return minv;
	}

	public int getMaxv() {
		return maxv;
	}

    public List<String> getAdditionalEditInfo() {
        return additionalEditInfo;
    }

    public void setAdditionalEditInfo(List<String> additionalEditInfo) {
        this.additionalEditInfo = additionalEditInfo;
    }
}
