/*
 * Plain holder of the four times of one day, each starting at -1; the setters store any value as
 * given, with no check of order or range.
 */
package sk.zalmezo.mdshared.items;

/**
 * One day of the auto-alarm plan: up to two windows, as seconds of the day. -1 means not set, so
 * start2 == -1 marks a day with a single window.
 */
public class AlarmDay {

	private int start1 = -1;
	private int end1 = -1;
	private int start2 = -1;
	private int end2 = -1;

	public int getStart1() {
		return start1;
	}

	public void setStart1(int start1) {
		this.start1 = start1;
	}

	public int getEnd1() {
		return end1;
	}

	public void setEnd1(int end1) {
		this.end1 = end1;
	}

	public int getStart2() {
		return start2;
	}

	public void setStart2(int start2) {
		this.start2 = start2;
	}

	public int getEnd2() {
		return end2;
	}

	public void setEnd2(int end2) {
		this.end2 = end2;
	}

}
