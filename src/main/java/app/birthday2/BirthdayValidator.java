/*
 * Static checks for birthday, memorial and countdown input. Each returns true when the value is
 * acceptable; otherwise it shows a short toast and returns false. The date checks compare the
 * entered day with the end of the current day, converting lunar to solar through LunarConverter
 * when needed. The duplicate check asks BirthdayDatabase whether the record already exists.
 */
package app.birthday2;

import android.content.Context;
import android.widget.Toast;

import com.draverix.calendar.R;

import java.util.Calendar;

import almanac2.LunarConverter;

import app.birthday.BirthdayRecord;

public class BirthdayValidator {

	public static boolean isValidBirthdayName(Context ctx, String name) {
		boolean ok = true;
		// Empty or whitespace-only names are rejected first. The 50-character limit counts the
		// untrimmed length, so a name padded with spaces past 50 fails.
		if (name == null || name.trim().equals("")) {
			Toast.makeText(ctx, R.string.birthday_input_name, Toast.LENGTH_SHORT).show();
			ok = false;
		} else if (name.length() > 50) {
			Toast.makeText(ctx, R.string.birthday_max_name_lengh, Toast.LENGTH_SHORT)
					.show();
			ok = false;
		}
		return ok;
	}

	public static boolean isValidMemorialName(Context ctx, String name) {
		boolean ok = true;
		if (name == null || name.trim().equals("")) {
			Toast.makeText(ctx, R.string.memorial_name_hint, Toast.LENGTH_SHORT).show();
			ok = false;
		} else if (name.length() > 50) {
			Toast.makeText(ctx, R.string.memorial_max_name_lengh, Toast.LENGTH_SHORT)
					.show();
			ok = false;
		}
		return ok;
	}

	/**
	 * 不能早于当前时间
	 */
	public static boolean isNotPastDate(Context ctx, int year, int month, int day, boolean isLunar,
			boolean isLeapMonth) {
		boolean ok = true;
		
		// Moving now to 23:59:59 makes today count as past: a date set to today at 00:00:00 is not
		// after it, so today is rejected.
		Calendar now = Calendar.getInstance();
		//把当前日期放到当天23:59:59
		now.set(Calendar.HOUR_OF_DAY, 23);
		now.set(Calendar.MINUTE, 59);
		now.set(Calendar.SECOND, 59);

		// month is zero-based: a lunar month goes to the converter plus one, while a solar month
		// goes straight into Calendar.set. Leap lunar months, and solar dates flagged as leap,
		// skip the comparison and pass whenever day > 0.
		boolean valid = day > 0;
		if (valid) {
			if (isLunar) {
				if (isLeapMonth) {
					// 闰月不做检查
				} else {
					int[] solarDate = LunarConverter.lunarToSolar(year, month + 1, day);
					Calendar calendar = Calendar.getInstance();
					calendar.set(solarDate[0], solarDate[1] - 1, solarDate[2], 0, 0, 0);

					ok = calendar.after(now);
				}
			} else if (!isLeapMonth) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(year, month, day, 0, 0, 0);

				ok = calendar.after(now);
			}

		} else {
			ok = false;

		}

		if (!ok) {
			Toast.makeText(ctx, "你不能输入过去的日期哦！", Toast.LENGTH_SHORT).show();
		}
		return ok;
	}

	/**
	 * 不能晚于当前时间
	 */
	public static boolean isNotFutureDate(Context ctx, int year, int month, int day,
			boolean isLunar, boolean isLeapMonth) {
		boolean ok = true;
		
		// With now at 23:59:59, today's date at midnight is before it, so today is accepted while
		// tomorrow is rejected.
		Calendar now = Calendar.getInstance();
		//把当前日期放到当天23:59:59
		now.set(Calendar.HOUR_OF_DAY, 23);
		now.set(Calendar.MINUTE, 59);
		now.set(Calendar.SECOND, 59);

		boolean valid = day > 0;
		if (valid) {
			if (isLunar) {
				if (isLeapMonth) {
					// 闰月不做检查
				} else {
					int[] solarDate = LunarConverter.lunarToSolar(year, month + 1, day);
					Calendar calendar = Calendar.getInstance();
					calendar.set(solarDate[0], solarDate[1] - 1, solarDate[2], 0, 0, 0);

					ok = calendar.before(now);
				}
			} else if (!isLeapMonth) {
				Calendar calendar = Calendar.getInstance();
				calendar.set(year, month, day, 0, 0, 0);
				
				ok = calendar.before(now);
			}

		} else {
			ok = false;

		}

		if (!ok) {
			 Toast.makeText(ctx, R.string.birthday_future_birthday_not_allowed, Toast.LENGTH_SHORT).show();
		}
		return ok;
	}

	/**
	 * 不能与已存在的数据重复
	 */
	public static boolean isNotDuplicate(Context ctx, BirthdayRecord dto) {
		boolean ok = true;
		if (BirthdayDatabase.getInstance(ctx).exists(dto)) {
			Toast.makeText(ctx, "已存在相同的数据，请您重新输入", Toast.LENGTH_SHORT).show();
			ok = false;
		}
		return ok;
	}

	/**
	 * Only the day is checked; a d of 0 or below means no date was chosen, whatever y and m hold.
	 */
	public static boolean isBirthdaySelected(Context ctx, int y, int m, int d) {
		boolean ok = true;
		if (d <= 0) {
			Toast.makeText(ctx, R.string.birthday_select_birthday3, Toast.LENGTH_SHORT)
					.show();
			ok = false;
		}
		return ok;
	}

	public static boolean isValidCountdownName(Context ctx, String name) {
		boolean ok = true;
		if (name == null || name.trim().equals("")) {
			Toast.makeText(ctx, "倒数日名称", Toast.LENGTH_SHORT).show();
			ok = false;
		} else if (name.length() > 100) {
			Toast.makeText(ctx, "倒数日名称最长为100个字符，请您重新输入", Toast.LENGTH_SHORT)
					.show();
			ok = false;
		}
		return ok;
	}

	public static boolean isTimeEntered(Context ctx, String time) {
		boolean ok = true;
		if (time == null || time.trim().equals("")) {
			Toast.makeText(ctx, R.string.birthday_input_time, Toast.LENGTH_SHORT).show();
			ok = false;
		}
		return ok;
	}

}
