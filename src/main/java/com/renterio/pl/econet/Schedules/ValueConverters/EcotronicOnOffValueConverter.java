/*
 * Declares an abstract ScheduleValuesConverter subtype that adds no members.
 */
package com.renterio.pl.econet.Schedules.ValueConverters;

public abstract class EcotronicOnOffValueConverter extends ScheduleValuesConverter {
}
