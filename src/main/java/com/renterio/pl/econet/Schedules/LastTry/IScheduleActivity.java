/*
 * Callbacks that schedule edit fragments use to reach their host activity.
 */
package com.renterio.pl.econet.Schedules.LastTry;

public interface IScheduleActivity {
	SchedulesValuesConverter getValueConverter();

	void redraw();

	void backToMenu();

	boolean[] checkInvalidRanges();

	void onItemSelected(int position, int color);

	void onItemFocused(int position);
}
