/*
 * Process-wide reminder settings: phone and SMS switches plus a list of Alarm entries, all reached
 * through one static instance.
 */
package com.ralrotix.youbu.bean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Reminders implements Serializable {
	private static final long serialVersionUID = 3251124841675292308L;
	public static Reminders mReminders;

	/**
	 * Creates an empty instance on the first call; later calls return that one, or whatever init
	 * last stored.
	 */
	public static Reminders instance() {
		if (mReminders == null)
			mReminders = new Reminders();
		return mReminders;
	}

	/**
	 * Replaces the shared instance; a null argument is ignored, so the current one stays.
	 */
	public static void init(Reminders reminders) {
		if (reminders != null)
			mReminders = reminders;
	}

	private Reminders() {
		alarms = new ArrayList<Alarm>();
	}

	private boolean isPhoneOpen;
	private boolean isSmsOpen;
	private List<Alarm> alarms;

	public boolean isPhoneOpen() {
		return isPhoneOpen;
	}

	public void setPhoneOpen(boolean isPhoneOpen) {
		this.isPhoneOpen = isPhoneOpen;
	}

	public boolean isSmsOpen() {
		return isSmsOpen;
	}

	public void setSmsOpen(boolean isSmsOpen) {
		this.isSmsOpen = isSmsOpen;
	}

	/**
	 * Returns the stored list itself, so callers change the alarms in place.
	 */
	public List<Alarm> getAlarms() {
		return alarms;
	}
}
