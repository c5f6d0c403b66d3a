/*
 * Contract for a fragment that plots schedule ranges: it takes range data and a schedule count,
 * and it can start or stop drawing.
 */
package com.renterio.pl.econet.Schedules;

import java.util.ArrayList;

public interface IPlotFragment {
    void setRanges(ArrayList<int[]> adjustedSchedules);

    void setSchedulesNumber(int numberOfSchedules);

    void startDrawing();

    void stopDrawing();

    void updateSchedulePlot(int scheduleNumber, int[] start, int[] stop);
}
