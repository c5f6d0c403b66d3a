package com.renterio.pl.econet.Schedules;

/**
 * View holder for schedule edition list items. Subclasses declare the views they need.
 */
abstract class EditionViewHolder {
}
