/*
 * Adds a start, an end and an alarm flag to Entity; DetailFragment formats the two times as epoch
 * milliseconds.
 */
package net.lanranor.model;

public class ScheduleEntity extends Entity {
	protected long mStartDate;
	protected long mEndDate;
	protected boolean mAlarm;

	public ScheduleEntity(String entity, long id, String name, String type, long startDate, long endDate,
			boolean alarm) {
		super(entity, id, name, type);
		mStartDate = startDate;
		mEndDate = endDate;
		mAlarm = alarm;
	}

	public long getStartDate() {
		return mStartDate;
	}

	public long getEndDate() {
		return mEndDate;
	}

	public boolean hasAlarm() {
		return mAlarm;
	}

	/**
	 * Changes only this object; the stored flag is set through
	 * AppgradeDatabase.updateAlarmByEntityId.
	 */
	public void setAlarm(boolean alarm) {
		mAlarm = alarm;
	}
}
