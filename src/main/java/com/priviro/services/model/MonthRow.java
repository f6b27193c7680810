/*
 * Plain holder for one month row: a label flag, the year and month, and three int position values.
 */
package com.priviro.services.model;

public class MonthRow {

    public boolean isLabel;

    public int year;

    public int month;

    public int start;

    public int offset;

    public int maxOffset;
}
