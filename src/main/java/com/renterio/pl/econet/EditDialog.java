/*
 * Shows an edit dialog for one parameter value in one of three modes, chosen once in the
 * constructor: a spinner over a list of texts, a read-only number stepped by plus and minus
 * buttons, or an EditText fed by an on-screen KeyboardView. The constructor reads precision, step,
 * current value, bounds and unit from the Param, narrows the text list to the parameter's index
 * range, then shows only the views that mode needs. Plus, minus and long-press auto-repeat share
 * tvValue, decInc and the bounds, while the keyboard listener edits and clamps etValue. Saving is
 * left to subclasses, which read tvValue, getEditTextValue() or the spinner position.
 */
package com.renterio.pl.econet;

import android.app.Activity;
import android.app.Dialog;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.os.Handler;
import android.support.constraint.ConstraintLayout;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.renterio.pl.econet.EconVentTronic.EVT_EditableParam;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class EditDialog  extends Dialog implements View.OnClickListener {
	/**
	 * Entry in the parameter's additional edit info that switches numeric mode from plus/minus
	 * buttons to the on-screen keyboard.
	 */
	protected final String KEYBOARD_EDITION = "KEYBOARD_EDITION";
	Keyboard mKeyboard;
	KeyboardView mKeyboardView;
	/**
	 * Digits after the decimal point; every value written back to the dialog is scaled to this.
	 */
	int valuePrec;
	/**
	 * Step added or subtracted by one press of the plus or minus button.
	 */
	BigDecimal decInc;
	String title;
    String param;
	String value;
	int btnId;
	/**
	 * After the constructor, non-null means spinner mode and null means numeric mode; it holds the
	 * possibly narrowed texts, not always the array passed in.
	 */
	String[] sValues =  null;
	TextView tvParam;
	TextView tvUnit;
	ConstraintLayout btnParamSave;
	ConstraintLayout btnCancel;
	/**
	 * Both bounds are set together, only when the parameter's minv and maxv differ; while they are
	 * null the plus and minus buttons leave the value unchanged.
	 */
	BigDecimal minVal;
	BigDecimal maxVal;
	TextView tvValue;
	EditText etValue;
	ImageButton btnAdd;
	ImageButton btnOdd;
	View layEditPlusMinus;
	Spinner sValue;
    /**
     * Position in valuesArray whose entry equals the current value, or -1 when none matches.
     */
    int gindex = -1;
	// Raw index of the spinner's first entry: positions and raw indexes differ by this much.
	int sValuesOffset = 0;


    /**
     * Created with no looper argument, so posted updaters run on the thread that built the dialog.
     */
    Handler repeatUpdateHandler = new Handler();
    /**
     * Set by a long press and cleared by the release; LongclickValueUpdater keeps reposting itself
     * while one of them is true.
     */
    boolean mAutoIncrement = false;
    boolean mAutoDecrement = false;

	@SuppressWarnings("ConstantConditions")
	List<String> paramAddInfo = null;

	/**
	 * Argument valuesArray maps a raw text index to the stored value; here it is only read to
	 * preselect the spinner.
	 */
	public EditDialog(String sTitle, Activity context, String param,
                      Param p, int btnId, String[] sValues, final int[] valuesArray) {
		super(context, R.style.econetDialogTheme);
		valuePrec = p.getValuePrecison();
		this.title = sTitle;
		decInc = new BigDecimal(p.getDecInc());
        this.param = param;
		value = p.getDisplayValue();
		this.btnId = btnId;

        // Jeśli dostarczono podmianę na indeksy, to podmieniaj teksty na indeksy
        if (p != null && sValues != null && p instanceof EditableParam) {
			// Pobranie podmianek indeksów
			int count = sValues.length;
			List<String> values = new ArrayList<>(count);
			EditableParam parami = (EditableParam) p;
			// Both bounds equal to -1 keep every text and leave sValuesOffset at 0.
			if (parami.getMinv() == -1 && parami.getMaxv() == -1) {
				for (int i = 0; i < sValues.length; i++)
					values.add(sValues[i]);
			} else {
				int minv = parami.getMinv();
				int maxv = parami.getMaxv();
				// Only texts whose index lies in minv..maxv inclusive are kept, so spinner
				// position plus sValuesOffset is the raw index. For example, minv 2 and maxv 4
				// over six texts keep texts 2, 3 and 4 at positions 0 to 2.
				for (int i = 0; i < sValues.length; i++)
					if (i >= minv && i <= maxv)
						values.add(sValues[i]);
				sValuesOffset = Math.max(minv, 0);
			}
            // Usunięcie podmianek, dla nieosiągalnych indeksów
            // Zamiana na stringi
            String[] tabValues = new String[values.size()];
            values.toArray(tabValues);
            // Zapisanie zmienionego obiektu do tablicy
            this.sValues = tabValues;
        } else {
            this.sValues = sValues;
        }

		// The layout must be set before any findViewById call below, or those calls find nothing.
		setContentView(R.layout.edit_dialog);
		tvParam = (TextView) findViewById(R.id.tvParamEditTitle);
		tvUnit = (TextView) findViewById(R.id.tvParamEditUnit);

        btnParamSave = (ConstraintLayout) findViewById(R.id.btnParamEditSave);
		btnParamSave.setOnClickListener(this);

		btnCancel = (ConstraintLayout) findViewById(R.id.btnParamEditCancel);
		btnCancel.setOnClickListener(this);

		// Without a display unit, the unit is an index into PARAMS_UNITS; a negative or too large
		// index leaves the unit text as the layout defines it.
		if (p instanceof EVT_EditableParam)
			tvUnit.setText(((EVT_EditableParam) p).getDisplayUnit());
		else {
			int unit = p.getUnit();
			if (unit > -1 && InterfaceGlobals.PARAMS_UNITS.length > unit) {
				String sUnit = context.getResources().getString(InterfaceGlobals.PARAMS_UNITS[unit]);
				tvUnit.setText(sUnit);
			}
		}
        if (p instanceof EditableParam) {
            EditableParam editableParam = (EditableParam) p;
            if (editableParam.isMinMaxValid()) {
				minVal = new BigDecimal(editableParam.getMinv());
				maxVal = new BigDecimal(editableParam.getMaxv());
            }
            if (editableParam.getAdditionalEditInfo() != null)
				paramAddInfo =  editableParam.getAdditionalEditInfo();
        }


        if (this.sValues == null) {
            tvValue = (TextView) findViewById(R.id.tvParamEditValue);
			etValue = (EditText)findViewById(R.id.etParamEditValue);
			btnAdd = (ImageButton) findViewById(R.id.btnParamEditValueAdd);
			btnOdd = (ImageButton) findViewById(R.id.btnParamEditValueOdd);
			layEditPlusMinus = findViewById(R.id.layEditPlusMinus);

			// Keyboard mode: the value is typed into etValue through EtValueEditor, and the
			// plus/minus row is hidden.
			if (paramAddInfo != null && paramAddInfo.contains(KEYBOARD_EDITION)) {
				mKeyboard = new Keyboard(getContext(), R.xml.keyboard);
				mKeyboardView  = (KeyboardView) findViewById(R.id.kvKeyboard);
				mKeyboardView.setKeyboard(mKeyboard);
				mKeyboardView.setOnKeyboardActionListener(new EtValueEditor());
				mKeyboardView.setPreviewEnabled(false);

				tvValue.setVisibility(View.GONE);
				etValue.setVisibility(View.VISIBLE);
				btnAdd.setVisibility(View.GONE);
				btnOdd.setVisibility(View.GONE);
                layEditPlusMinus.setVisibility(View.GONE);

				etValue.setText(value);
				// openKeyboard relies on mKeyboardView, which is assigned only in this branch.
				openKeyboard(etValue);

                // A touch refocuses the field and selects its whole text, so the next key replaces
                // the value; the event is still passed to the view, the system soft keyboard is
                // hidden so only the KeyboardView takes input, and returning true stops further
                // handling.
                etValue.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent motionEvent) {
                        etValue.clearFocus();
                        etValue.requestFocus();
                        etValue.setSelection(0, etValue.getText().length());
						view.onTouchEvent(motionEvent);
						InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
						if (null != imm) {
							imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
						}
                        return true;
                    }});
			}
			else {
				// Stepper mode: tvValue shows the value and clicks reach onClick, which calls
				// addValue or oddValue.
				tvValue.setVisibility(View.VISIBLE);
				etValue.setVisibility(View.GONE);
				etValue.setOnClickListener(this);
				btnAdd.setOnClickListener(this);
				btnOdd.setOnClickListener(this);

				tvValue.setText(value);
				layEditPlusMinus.setVisibility(View.VISIBLE);
				btnAdd.setVisibility(View.VISIBLE);
				btnOdd.setVisibility(View.VISIBLE);

                btnAdd.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        mAutoIncrement = true;
                        // Starts the repeat chain at once; LongclickValueUpdater then steps every
                        // 70 ms until the flag is cleared.
                        repeatUpdateHandler.post(new LongclickValueUpdater());
                        // The long press is consumed, so the release adds no click step; the touch
                        // listener still sees the release that stops auto-repeat.
                        return true;
                    }
                });
                btnAdd.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        // The repeat ends on release or cancel; returning false leaves click and
                        // long-click detection to the button.
                        if((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoIncrement){
                            mAutoIncrement = false;
                        }
                        return false;
                    }
                });
                btnOdd.setOnLongClickListener(new View.OnLongClickListener() {
                    @Override
                    public boolean onLongClick(View view) {
                        mAutoDecrement = true;
                        repeatUpdateHandler.post(new LongclickValueUpdater());
                        return true;
                    }
                });
                btnOdd.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View view, MotionEvent event) {
                        if((event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) && mAutoDecrement){
                            mAutoDecrement = false;
                        }
                        return false;
                    }
                });
			}

            tvUnit.setVisibility(View.VISIBLE);
        } else {
            // Spinner mode: positions index this.sValues, so a position is the raw text index
            // minus sValuesOffset.
            sValue = (Spinner) findViewById(R.id.sParamEditValue);
			sValue.setVisibility(View.VISIBLE);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, R.layout.custom_spinner, R.id.tvSpinnerText, this.sValues);
			adapter.setDropDownViewResource(R.layout.spinner_dodatkowe_wiersz);
			sValue.setAdapter(adapter);

			int val;
			// A value that is not an integer dismisses the dialog at once.
			try {
				val = Integer.valueOf(value);
			} catch (Exception e) {
				val = -1;
				EditDialog.this.dismiss();
			}
			// For example, value "5" with valuesArray {0, 5, 10} gives gindex 1.
			if (valuesArray != null)
				for (int i = 0; i < valuesArray.length; i++)
					if (valuesArray[i] == val) {
						gindex = i;
						break;
					}

            // When the Param has value rules, its enum rule value replaces the parsed value unless
            // it is -1.
            if (p.hasValRules() && p.getEnumRuleValue() != -1)
				val = p.getEnumRuleValue();
			val -= sValuesOffset;

			// Order of choice: a valuesArray match first, then the raw value if it fits the list,
			// with negatives going to position 0. With sValuesOffset 2 and value "3", val becomes
			// 1 and the second text is selected; a val at or past the count leaves the spinner's
			// default selection.
			if (gindex != -1)
				sValue.setSelection(gindex - sValuesOffset);
			else if (val < adapter.getCount()) {
					if (val < 0)
						sValue.setSelection(0);
					else
						sValue.setSelection(val);
					}
        }

		tvParam.setText(title);
	}

	@Override
	public void onClick(View view) {
		// Save clicks do nothing here; FragmentEditDialog handles them after calling this method.
		switch (view.getId()) {
			case R.id.btnParamEditValueAdd:
				addValue();
				break;
			case R.id.btnParamEditValueOdd:
				oddValue();
				break;
			case R.id.btnParamEditCancel:
			    dismiss();
				break;
		}
	}

	/**
	 * Shows the custom keyboard and hides the system input method for the given view's window;
	 * mKeyboardView must already be set, which only keyboard mode does.
	 */
	public void openKeyboard(View view) {
		mKeyboardView.setVisibility(View.VISIBLE);
		mKeyboardView.setEnabled(true);
		if( view!=null){
			InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}

	}


	/**
	 * Parses the shown text, adds decInc and writes the sum back only when maxVal exists and the
	 * sum does not exceed it, so at the top of the range a press does nothing. Example: "20.5"
	 * with step 0.5, max 30 and precision 1 shows "21.0". setScale without a rounding mode needs
	 * the sum to fit valuePrec digits without rounding.
	 */
	private void addValue() {
		int valuePrec = this.valuePrec;
		BigDecimal v = new BigDecimal(tvValue.getText().toString());
		v = v.add(decInc);
		if (maxVal != null &&  v.compareTo(maxVal) <= 0) {
			String sV = v.setScale(valuePrec).toString();
			tvValue.setText(sV);
		}
	}

    /**
     * Mirror of addValue: subtracts decInc and keeps the result only when minVal exists and the
     * result is not below it.
     */
    private void oddValue() {
		int valuePrec = this.valuePrec;
		BigDecimal v = new BigDecimal(tvValue.getText().toString());
		v = v.subtract(decInc);
		if (minVal != null &&  v.compareTo(minVal) >= 0) {
			String sV = v.setScale(valuePrec).toString();
			tvValue.setText(sV);
		}
	}

	/**
	 * Empty text yields the lower bound. Otherwise the text is rounded half up to valuePrec digits
	 * and clamped to the bounds: with precision 1 and range 0 to 7, "7.25" rounds to 7.3 and
	 * returns "7.0", while "6.25" returns "6.3".
	 */
	protected String getEditTextValue() {
		// pusta wartość - zwracamy minimum
		if ( etValue.getText().toString() ==  null || etValue.getText().toString().equals(""))
			return minVal.setScale(valuePrec).toString();
		BigDecimal entered = new BigDecimal(etValue.getText().toString());
		entered = entered.setScale(valuePrec, BigDecimal.ROUND_HALF_UP);
		if (maxVal != null && entered.compareTo(maxVal) > 0)
			return maxVal.setScale(valuePrec).toString();
		if (minVal != null && entered.compareTo(minVal) < 0)
			return minVal.setScale(valuePrec).toString();
		else
			return entered.toString();
	}

	/**
	 * One repeat step: steps in the direction whose flag is set, increment first, and posts a new
	 * instance 70 ms later; when both flags are false it posts nothing and the chain ends.
	 */
	class LongclickValueUpdater implements Runnable {
		@Override
		public void run() {
			if( mAutoIncrement ){
				addValue();
				repeatUpdateHandler.postDelayed( new LongclickValueUpdater(), 70 );
			} else if( mAutoDecrement ){
				oddValue();
				repeatUpdateHandler.postDelayed( new LongclickValueUpdater(), 70 );
			}
		}
	}
	/**
	 * Turns KeyboardView key codes into edits of etValue, keeps the caret after the edit, clamps
	 * out-of-range numbers to the bounds and enables the save button only while the text parses as
	 * a number. Only onKey acts; the other callbacks are empty.
	 */
	private class EtValueEditor implements KeyboardView.OnKeyboardActionListener {

		@Override
		public void onPress(int keyCode) {

		}

		@Override
		public void onRelease(int i) {

		}

		@Override
		public void onKey(int keyCode, int[] ints) {
			// The selection is read before the text changes, since setText below resets it.
			int selectionPosStart = etValue.getSelectionStart();
			int selectionPosEnd = etValue.getSelectionEnd();
			String value = etValue.getText().toString();
			StringBuilder builder = new StringBuilder(value);
			int selection = -1;
			String key = getKeyString(keyCode);
			// Although default sits among the digit labels, codes 46 and 69 still reach their own
			// cases; every other code takes the digit branch with the text from getKeyString.
			switch (keyCode) {
				// liczby
				case 48:
				case 49:
				case 50:
				case 51:
				case 52:
				case 53:
				case 54:
				case 55:
				case 56:
				case 57:
				default:
					// A selection is replaced by the key, otherwise the key is inserted at the
					// caret; either way the caret goes one past the start.
					if (selectionPosStart != selectionPosEnd) {
						builder.replace(selectionPosStart, selectionPosEnd, key);
						selection = selectionPosStart + 1;
					}
					else {
						builder.insert(selectionPosEnd, key);
						selection = selectionPosEnd + 1;
					}
					break;
				// przecinek
				case 46:
					// A decimal point is accepted only when the precision allows decimals, the
					// text has none yet and is not just "-"; otherwise the text stays as it was.
					if (valuePrec != 0) {
						if (selectionPosStart != selectionPosEnd && !value.contains(".") && !value.equals("-")) {
							builder.replace(selectionPosStart, selectionPosEnd, ".");
							selection = selectionPosStart + 1;
						}
						else if (!value.contains(".") && !value.equals("-")) {
							builder.insert(selectionPosEnd, ".");
							selection = selectionPosEnd + 1;
						}
					}
					break;
				// minus
				case 69:
					// A minus is accepted only when the selection starts at position 0, replacing
					// any selected text there.
					if (selectionPosStart == 0){
						builder.replace(selectionPosStart, selectionPosEnd, "-");
						selection = selectionPosStart + 1;
					}
					break;
			}
			value = builder.toString();
			try {
				BigDecimal result;
				// A trailing point is dropped before parsing, so "12." validates as 12 while the
				// text keeps the point.
				if(value.endsWith(".")) {
					result = new BigDecimal(builder.substring(0, builder.length() - 1));
				}else{
					result = new BigDecimal(builder.toString());
				}
				// Values below the minimum are clamped only when the minimum or the typed number
				// is negative, so partial input can still grow: with range 10 to 50, typing "1"
				// stays "1" and waits for a digit, while "6" then "0" gives 60 and is replaced by
				// "50". A clamped value puts the caret at its end.
				if (minVal != null && (minVal.compareTo(BigDecimal.ZERO) == -1 || result.compareTo(BigDecimal.ZERO) == -1)
						&& result.compareTo(minVal) == -1) {
					value = minVal.setScale(valuePrec).toString();
					selection = -1;
					selectionPosEnd = value.length();
				}
				else if (maxVal != null && result.compareTo(maxVal) == 1) {
					value = maxVal.setScale(valuePrec).toString();
					selection = -1;
					selectionPosEnd = value.length();
				}
				btnParamSave.setEnabled(true);
			}
			catch(Exception e) {
				// Text that does not parse, such as "-", disables saving until a later key makes
				// it valid.
				btnParamSave.setEnabled(false);
			}
			// With no accepted edit, selection stays -1 and the caret returns to the old selection
			// end.
			etValue.setText(value);
			if(selection != -1) {
				etValue.setSelection(selection);
			}
			else {
				etValue.setSelection(selectionPosEnd);
			}

		}

		@Override
		public void onText(CharSequence charSequence) {

		}

		@Override
		public void swipeLeft() {

		}

		@Override
		public void swipeRight() {

		}

		@Override
		public void swipeDown() {

		}

		@Override
		public void swipeUp() {

		}

		/**
		 * Maps codes 48 to 57 to the digits "0" to "9" and 69 to "-"; any other code gives null.
		 */
		private String getKeyString(int keyCode){
			switch (keyCode) {
				case 48:
					return "0";
				case 49:
					return "1";
				case 50:
					return "2";
				case 51:
					return "3";
				case 52:
					return "4";
				case 53:
					return "5";
				case 54:
					return "6";
				case 55:
					return "7";
				case 56:
					return "8";
				case 57:
					return "9";
				case 69:
					return "-";
			}
			return null;
		}
	}
}
