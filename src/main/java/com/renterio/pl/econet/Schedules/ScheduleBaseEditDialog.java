/*
 * Base dialog for schedule editing that opens under econetDialogTheme. It also offers a static
 * helper that recolors NumberPicker text, both the focused EditText and the wheel the picker
 * paints through its private paint field.
 */
package com.renterio.pl.econet.Schedules;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Paint;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.renterio.pl.econet.R;

import java.lang.reflect.Field;

public abstract class ScheduleBaseEditDialog extends Dialog {

    protected TextView tvTitle;
    protected ImageButton saveBtn;
    protected ImageButton cancelBtn;

    public ScheduleBaseEditDialog(@NonNull Context context) {
        super(context, R.style.econetDialogTheme);

    }

    //TODO w utilsach
    /**
     * Set the color of text in a NumberPicker.
     *
     * @param picker NumberPicker for which the label color should be set.
     * @param color  The desired color.
     * @return True if succeeded.
     */
    public static boolean setNumberPickerTextColor(NumberPicker picker, int color) {
        final int count = picker.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = picker.getChildAt(i);
            if (child instanceof EditText) {
                try {
                    // getDeclaredField looks only at the picker's exact runtime class, so a
                    // NumberPicker subclass raises NoSuchFieldException here.
                    Field selectorWheelPaintField = picker.getClass().getDeclaredField("mSelectorWheelPaint");
                    selectorWheelPaintField.setAccessible(true);
                    ((Paint) selectorWheelPaintField.get(picker)).setColor(color);
                    ((EditText) child).setTextColor(color);
                    // The picker paints the wheel itself, so it must be invalidated to show the
                    // new paint color.
                    picker.invalidate();
                    return true;
                } catch (NoSuchFieldException e) {
                    // Failures are only logged, and the loop goes on to any later EditText child.
                    Log.w("setNumberPickerTextColor", e);
                } catch (IllegalAccessException e) {
                    Log.w("setNumberPickerTextColor", e);
                } catch (IllegalArgumentException e) {
                    Log.w("setNumberPickerTextColor", e);
                }
            }
        }
        // Reached when no child is an EditText or when every reflective attempt failed.
        return false;
    }
}
