// Stand-in for the DateTimePicker library's date dialog (served only as an AAR, with other names;
// the app calls it by obfuscated names): shows the platform date picker within the year range and
// hands the chosen date (month from 0) to the listener when the user confirms.
package com.fourmob.datetimepicker.date;

import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import java.util.Calendar;

public class DatePickerDialog extends DialogFragment {

	/** Told the chosen date. */
	public interface b_2 {
		void a(DatePickerDialog dialog, int year, int monthOfYear, int dayOfMonth);
	}

	private b_2 listener;
	private int year;
	private int month;
	private int day;
	private int minYear = 1900;
	private int maxYear = 2100;

	/** A dialog that starts at the given date (month from 0). */
	public static DatePickerDialog a(b_2 listener, int year, int month, int day, boolean vibrate) {
		// The `vibrate` argument is dropped here, unlike the library's `newInstance`, which keeps
		// it for feedback on picks.
		DatePickerDialog dialog = new DatePickerDialog();
		dialog.listener = listener;
		dialog.year = year;
		dialog.month = month;
		dialog.day = day;
		return dialog;
	}

	/** Vibration on a pick; the platform picker shown here gives no such feedback to switch. */
	public void a(boolean vibrate) {
	}

	/** The years the user may pick from, both included. */
	public void a(int minYear, int maxYear) {
		this.minYear = minYear;
		this.maxYear = maxYear;
	}

	/** Closing on a single tap; the platform picker shown here is confirmed with its OK button. */
	public void b(boolean closeOnSingleTap) {
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		int shownYear = Math.max(minYear, Math.min(maxYear, year));
		android.app.DatePickerDialog dialog = new android.app.DatePickerDialog(getActivity(),
				new android.app.DatePickerDialog.OnDateSetListener() {
					@Override
					public void onDateSet(DatePicker view, int y, int monthOfYear, int dayOfMonth) {
						year = y;
						month = monthOfYear;
						day = dayOfMonth;
						if (listener != null) {
							listener.a(DatePickerDialog.this, y, monthOfYear, dayOfMonth);
						}
					}
				}, shownYear, month, day);
		Calendar bound = Calendar.getInstance();
		bound.clear();
		bound.set(minYear, Calendar.JANUARY, 1);
		dialog.getDatePicker().setMinDate(bound.getTimeInMillis());
		bound.clear();
		bound.set(maxYear, Calendar.DECEMBER, 31);
		dialog.getDatePicker().setMaxDate(bound.getTimeInMillis());
		return dialog;
	}
}
