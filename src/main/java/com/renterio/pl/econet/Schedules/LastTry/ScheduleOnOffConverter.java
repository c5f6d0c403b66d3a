/*
 * Holds on/off schedules as half-hour slot indices, three ranges per mode, in the inherited ranges
 * and errors arrays. loadValues reads each range from a pair of [hour, minute] arrays.
 * validateModeRanges flags the ranges of one mode that overlap. Each range forms its own color
 * group.
 */
package com.renterio.pl.econet.Schedules.LastTry;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class ScheduleOnOffConverter extends SchedulesValuesConverter
{
	@Override
	public void loadValues(JSONArray json) throws JSONException
	{
		// Each mode row is sized for three ranges, and each range is then replaced by a
		// two-element start/end array.
		ranges = new int[json.length()][3][3];
		errors = new boolean[json.length()][3];
		for (int modeIdx = 0; modeIdx < json.length(); modeIdx++)
		{
			JSONArray dayModes = json.getJSONArray(modeIdx);
			for (int rangeIdx = 0; rangeIdx < 3; rangeIdx++)
			{
				JSONArray range = dayModes.getJSONArray(rangeIdx);
				int[] loadedRange = new int[2];
				// The hour times two gives the slot. Minutes 30 to 44 add one and 45 or more add
				// two, so 7:10 gives 14, 7:30 gives 15 and 7:50 gives 16.
				loadedRange[0] = range.getJSONArray(0).getInt(0) * 2;
				// An hour of -1 marks an unused range. It is stored as -1/-1 and its end is not
				// read.
				if (loadedRange[0] == -2)
				{
					loadedRange[0] = -1;
					loadedRange[1] = -1;
				}
				else
				{
					int minute = range.getJSONArray(0).getInt(1);
					if (minute >= 30 && minute < 45)
					{
						loadedRange[0] += 1;

					}
					else if (minute >= 45)
					{
						loadedRange[0] += 2;
					}
					loadedRange[1] = range.getJSONArray(1).getInt(0) * 2;
					minute = range.getJSONArray(1).getInt(1);
					if (minute >= 30 && minute < 45)
					{
						loadedRange[1] += 1;

					}
					else if (minute >= 45)
					{
						loadedRange[1] += 2;
					}
				}
				ranges[modeIdx][rangeIdx] = loadedRange;

			}
		}
	}

	@Override
	public Map<Integer, Integer> getRangesGroups(int modeIndex)
	{
		// Every range is its own group, whatever the mode.
		Map<Integer, Integer> resultMap = new HashMap<>();
		for (int rangeIdx = 0; rangeIdx < getRangesCount(); rangeIdx++)
		{
			resultMap.put(rangeIdx, rangeIdx);
		}
		return resultMap;
	}

	@Override
	public void validateModeRanges(int modeIndex)
	{
		int[][] modeRanges = ranges[modeIndex];
		Arrays.fill(errors[modeIndex], false);
		// Each pair is compared once, earlier range first. On the first collision both ranges are
		// flagged and the inner loop stops for that range.
		for (int rangeOneNo = 0; rangeOneNo < modeRanges.length - 1; rangeOneNo++)
		{
			int rangeOneStart = modeRanges[rangeOneNo][0];
			int rangeOneEnd = modeRanges[rangeOneNo][1];
			// A -1/-1 range is empty and is not compared.
			if (rangeOneStart == -1 && rangeOneEnd == -1)
				continue;
			// A start at or before the end keeps the range within the day. For example, 10-20 and
			// 15-30 collide because 20 > 15, while 10-20 and 20-30 only touch and pass.
			if (rangeOneStart <= rangeOneEnd)
			{
				for (int rangeTwoNo = rangeOneNo + 1; rangeTwoNo < modeRanges.length; rangeTwoNo++)
				{
					int rangeTwoStart = modeRanges[rangeTwoNo][0];
					int rangeTwoEnd = modeRanges[rangeTwoNo][1];
					if (rangeTwoStart == -1 && rangeTwoEnd == -1)
						continue;
					// A later range that runs past midnight collides when this one starts before its
					// end or ends after its start.
					if (((rangeOneStart >= rangeTwoEnd || rangeOneEnd > rangeTwoStart) && (rangeOneStart < rangeTwoEnd || rangeOneEnd <= rangeTwoEnd))
							|| (rangeTwoStart > rangeTwoEnd && (rangeOneStart < rangeTwoEnd || rangeOneEnd > rangeTwoStart)))
					{
						errors[modeIndex][rangeOneNo] = true;
						errors[modeIndex][rangeTwoNo] = true;
						break;
					}
				}
			}
			else
			{
				for (int rangeTwoNo = rangeOneNo + 1; rangeTwoNo < modeRanges.length; rangeTwoNo++)
				{
					int rangeTwoStart = modeRanges[rangeTwoNo][0];
					int rangeTwoEnd = modeRanges[rangeTwoNo][1];
					if (rangeTwoStart == -1 && rangeTwoEnd == -1)
						continue;
					// Two ranges that both run past midnight always collide.
					if (rangeOneStart < rangeTwoEnd || rangeOneStart < rangeTwoStart || rangeOneEnd > rangeTwoStart || rangeOneEnd > rangeTwoEnd || rangeTwoStart > rangeTwoEnd)
					{
						errors[modeIndex][rangeOneNo] = true;
						errors[modeIndex][rangeTwoNo] = true;
						break;
					}

				}
			}
		}
	}

	/**
	 * On/off ranges carry no extra data, so nothing is added to a range when values are prepared
	 * for sending.
	 */
	@Override
	protected void prepareAdditionalForSend(JSONArray range, int modeIndex, int schRange) throws JSONException
	{
	}
}
