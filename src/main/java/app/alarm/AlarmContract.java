/*
 * Names the alarm table and its columns, which AlarmDatabaseHelper uses to build the schema and
 * AlarmStore uses in its queries.
 */
package app.alarm;

import android.provider.BaseColumns;

public class AlarmContract {
	public AlarmContract() {
	}

	/* Inner class that defines the table contents */
	public static abstract class AlarmColumns implements BaseColumns {
		public static final String TABLE_NAME = "alarm";
		/**
		 * AlarmStore stores the trigger time in created, the handler class name in modified and
		 * the extra string in content.
		 */
		public static final String CREATED = "created";
		public static final String MODIFIED = "modified";
		public static final String CONTENT = "content";
	}
}
