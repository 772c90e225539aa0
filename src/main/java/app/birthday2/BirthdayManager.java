/*
 * Loads candidate birthdays from the device contacts (mode 1) or from schedules through
 * BirthdayCollector (mode 2), then writes the entries left selected into BirthdayDatabase. Loading
 * and importing each run as a BackgroundTask. The background step fills a task-local list, and
 * onPostExecute copies it into the shared birthdays list and reports through LoadListener. mode,
 * lunar, leapMonth and includeNamed are set by the load methods before the task starts, and the
 * task reads them while it runs. mode also decides whether imported records get the default note.
 */
package app.birthday2;

import android.content.Context;
import android.widget.Toast;

import com.draverix.calendar.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import app.feedback.DebugLog;
import app.birthday.BirthdayRecord;
import app.util.BackgroundTask;

/**
 * 生日管理器
 */
public class BirthdayManager {

	public Context context;

	public BirthdayDatabase dao;

	public List<BirthdayEntry> birthdays = new ArrayList<BirthdayEntry>();
	// 1: 联系人, 2: 日程
	public int mode;
	public boolean lunar, leapMonth, includeNamed;
	public LoadListener listener;
	public boolean duplicateFound;

	/**
	 * Orders entries by name alone. Whenever two compared names are equal, both entries are
	 * flagged duplicate and duplicateFound is set, so the flags are a side effect of sorting.
	 */
	public Comparator<BirthdayEntry> dateComparator = new Comparator<BirthdayEntry>() {

		@Override
		public int compare(BirthdayEntry o1, BirthdayEntry o2) {
			int result = o1.name.compareTo(o2.name);
			if (result == 0) {
				// 同名的生日
				o1.duplicate = true;
				o2.duplicate = true;
				duplicateFound = true;
			}
			return result;
		}
	};

	public class ImportTask extends BackgroundTask<Integer, Integer, Integer> {

		public List<BirthdayEntry> birthdays;
		public int importedCount = 0;
		public boolean hasYearOverflow;

		public ImportTask(Context context) {
			super(context);
			setMessage(R.string.birthday_importing);
		}

		public void setBirthdays(List<BirthdayEntry> birthdays) {
			this.birthdays = birthdays;
		}

		@Override
		public Integer doInBackground(Integer... arg0) {
			saveBirthdays();
			return null;
		}

		private void saveBirthdays() {
			if (birthdays == null) {
				return;
			}
			hasYearOverflow = false;
			importedCount = 0;

			BirthdayRecord dto;
			for (BirthdayEntry entry : birthdays) {
				if (!entry.selected) {
					continue;
				}
				// Years outside 1901–2048 drop to 0, which below marks the record as year-ignored;
				// year 0 itself passes untouched. E.g. 1899 becomes 0 and causes the toast after
				// import.
				if (entry.year != 0 && (entry.year < 1901 || entry.year > 2048)) {
					// 只支持1901到2048年
					entry.year = 0;
					hasYearOverflow = true;
				}

				// Order matters: the three-character suffixes go first, so a name ending in 的生日
				// loses all three characters. Stripping 生日 first would leave the 的 behind. Each
				// suffix is removed at most once.
				entry.name = stripSuffix(entry.name, "的生日");
				entry.name = stripSuffix(entry.name, "得生日");
				entry.name = stripSuffix(entry.name, "地生日");
				entry.name = stripSuffix(entry.name, "生日");

				dto = new BirthdayRecord();
				dto.setUuid(UUID.randomUUID().toString());
				dto.setName(entry.name);
				dto.setType(entry.type);
				dto.setSyncState("n");
				dto.setCreated(new Date());
				dto.setModified(new Date());
				dto.setYear(entry.year);
				dto.setMonth(entry.month);
				dto.setDay(entry.day);
				dto.setIgnoreYear(entry.year == 0 ? 1 : 0);
				// The default note tells of a contacts import (mode 1); a schedule import gets none.
				if (mode == 1) {
					dto.setNote(context.getString(R.string.birthday_default_note));
				}
				if (entry.lunar) {
					dto.setCalendarType("L");
					// The stored time is the millisecond value BirthdayFormatter returns for the
					// entry's date; month is still the zero-based value LoadTask sets.
					dto.setBirthdayTime(new Date(BirthdayFormatter.getNextLunarTime(getContext(), entry.year,
							entry.month, entry.day)));
				} else {
					dto.setCalendarType("S");
					dto.setBirthdayTime(new Date(BirthdayFormatter.getNextSolarTime(context, entry.year,
							entry.month, entry.day)));
				}

				// Records the database reports as existing are skipped and not counted, so
				// importedCount can be lower than the number of selected entries.
				if (!dao.exists(dto)) {
					importedCount++;
					dao.insert(dto);
				}
			}

		}

		private String stripSuffix(String str, String suffix) {
			if (str.endsWith(suffix)) {
				str = str.substring(0, str.length() - suffix.length());
			}
			return str;
		}

		@Override
		public void onPostExecute(Integer result) {
			super.onPostExecute(result);

			listener.onImportFinished(importedCount);

			if (hasYearOverflow) {
				Toast.makeText(context, R.string.birthday_import_year_oversteped,
						Toast.LENGTH_SHORT).show();
			}

		}
	}

	public class LoadTask extends BackgroundTask<Integer, Integer, Integer> {

		public List<BirthdayEntry> loadedBirthdays = new ArrayList<BirthdayEntry>();

		public boolean hasParseError = false;

		public LoadTask(Context context) {
			super(context);
			setMessage(R.string.birthday_loading);
		}

		@Override
		public Integer doInBackground(Integer... params) {
			// Results reach the shared birthdays list only in onPostExecute, so the background
			// step works on this task-local list.
			loadedBirthdays.clear();

			List<String[]> list = new ArrayList<String[]>();

			// Rows are read below as {name, date string, calendar type}. A mode other than 1 or 2
			// leaves the list empty.
			if (mode == 1) {
				// 从“联系人”应用中读取
				list.addAll(DeviceContacts.getInstance(context).readAll());
			} else if (mode == 2) {
				// 从“日程”里读取
				BirthdayCollector finder = new BirthdayCollector(context);
				List<String[]> schList = finder.collect(lunar, leapMonth, includeNamed);
				list.addAll(schList);
			}

			int[] date = new int[] { 0, 0, 0 };

			// A date such as "1990-xx-07" makes Integer.valueOf throw; the row is zeroed and a
			// parse error is flagged. A month of 0, from an error or an unrecognised format, drops
			// the row.
			for (String[] strs : list) {
				try {
					date = parseBirthday(strs[1]);
				} catch (Exception e) {
					hasParseError = true;
					e.printStackTrace();
					date = new int[] { 0, 0, 0 };
				}

				if (date[1] == 0) {
					continue;
				}

				BirthdayEntry entry = new BirthdayEntry();
				entry.name = strs[0];
				entry.type = 0;
				entry.year = date[0];// 年
				// Month is stored zero-based: "1990-3-7" gives year 1990, month 2, day 7.
				entry.month = date[1] - 1;// 月
				entry.day = date[2];// 日
				entry.lunar = !strs[2].equalsIgnoreCase("S");// 是否是农历
				entry.selected = true;// 选中
				entry.duplicate = false;// 重名
				loadedBirthdays.add(entry);
			}

			// Reset just before sorting because the comparator sets it as a side effect.
			duplicateFound = false;
			Collections.sort(loadedBirthdays, dateComparator);// 排序
			return null;
		}

		@Override
		public void onPostExecute(Integer result) {
			super.onPostExecute(result);
			birthdays.clear();
			birthdays.addAll(loadedBirthdays);

			if (listener != null) {
				listener.onBirthdaysLoaded(mode, birthdays, duplicateFound);
			}

			if (hasParseError) {
				Toast.makeText(context, R.string.birthday_unknown_format, Toast.LENGTH_LONG)
						.show();
			}
		}

		/**
		 * 
		 * 解析birthStr并返回int[]数组，包含生日的 年（若不存在，则为0）、 月 、 日，无法识别的格式均为0
		 * 
		 * @param birthStr
		 *            生日字符串
		 * @return 包含生日的 年、 月 、 日
		 */
		private int[] parseBirthday(String birthStr) {
			// "year-month-day";
			// "year/month/day";
			// "--month-day";
			// "//month/day"

			DebugLog.printDebug(">>>>>getYearMonthDay.birthStr = " + birthStr);

			// "--" or "//" is removed wherever it occurs before splitting. A day part longer than
			// two characters keeps its first two, so "--03-07日" yields {0, 3, 7}. Text with
			// neither separator stays {0, 0, 0}, and non-numeric parts throw
			// NumberFormatException.
			int year = 0, month = 0, day = 0;

			if (birthStr != null) {

				String[] birthArr;
				if (birthStr.contains("-")) {
					if (birthStr.contains("--")) {
						birthStr = birthStr.replace("--", "");
					}
					birthArr = birthStr.split("-");
					if (birthArr.length == 3) {
						year = Integer.valueOf(birthArr[0]);
						month = Integer.valueOf(birthArr[1]);
						if (birthArr[2].length() > 2) {
							// 可能去掉日期后面的文字
							birthArr[2] = birthArr[2].substring(0, 2);
						}
						day = Integer.valueOf(birthArr[2]);
					} else if (birthArr.length == 2) {
						year = 0;
						month = Integer.valueOf(birthArr[0]);
						if (birthArr[1].length() > 2) {
							// 可能去掉日期后面的文字
							birthArr[1] = birthArr[1].substring(0, 2);
						}
						day = Integer.valueOf(birthArr[1]);
					}
				} else if (birthStr.contains("/")) {
					if (birthStr.contains("//")) {
						birthStr = birthStr.replace("//", "");
					}
					birthArr = birthStr.split("/");
					if (birthArr.length == 3) {
						year = Integer.valueOf(birthArr[0]);
						month = Integer.valueOf(birthArr[1]);
						if (birthArr[2].length() > 2) {
							// 可能去掉日期后面的文字
							birthArr[2] = birthArr[2].substring(0, 2);
						}
						day = Integer.valueOf(birthArr[2]);
					} else if (birthArr.length == 2) {
						year = 0;
						month = Integer.valueOf(birthArr[0]);
						if (birthArr[1].length() > 2) {
							// 可能去掉日期后面的文字
							birthArr[1] = birthArr[1].substring(0, 2);
						}
						day = Integer.valueOf(birthArr[1]);
					}
				}

			}
			return new int[] { year, month, day };
		}

	}

	public interface LoadListener {
		void onBirthdaysLoaded(int mode, List<BirthdayEntry> list, boolean hasDuplicate);

		void onImportFinished(int count);
	}

	public BirthdayManager(Context context) {
		this.context = context;
		dao = BirthdayDatabase.getInstance(context);
	}

	public void loadFromContacts() {
		// The task reads mode while running, so it must be set before execute. The schedule
		// filters keep whatever values they last had.
		mode = 1;
		LoadTask task = new LoadTask(context);
		task.execute(new Integer[0]);
	}

	public void loadFromSchedules(boolean lunar, boolean leapMonth, boolean includeNamed) {
		mode = 2;
		this.lunar = lunar;
		this.leapMonth = leapMonth;
		this.includeNamed = includeNamed;
		LoadTask task = new LoadTask(context);
		task.execute(new Integer[0]);
	}

	/**
	 * The list is read in the background, and only entries with selected set are written.
	 */
	public void importBirthdays(List<BirthdayEntry> list) {
		ImportTask task = new ImportTask(context);
		task.setBirthdays(list);
		task.execute(new Integer[0]);
	}

	public void setListener(LoadListener listener) {
		this.listener = listener;
	}

}
