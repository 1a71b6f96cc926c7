package com.velleto.android.MoadenSaudia;

public class Constants {
		/**
		 * Must match the asset file name, because copyDataBase copies the asset under this name.
		 */
		public static final String DATABASE_NAME = "Model.sqlite";
		public static final int DATABASE_VERSION=1;
		
		public static final String TABLE_NAME="ZDAY";
		
		/**
		 * Holds a key of month-day followed by a city name, as built in getDays.
		 */
		public static final String DATE="ZDATE";
}
