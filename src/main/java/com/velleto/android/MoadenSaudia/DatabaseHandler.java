/*
 * Reads daily prayer times from a prebuilt SQLite file that ships in the app assets.
 * createDataBase must run before getDays. It probes for a file at DB_PATH plus DB_NAME and, if
 * none opens, lets the helper create an empty database, closes it, and copies the asset bytes over
 * it. getDays then runs one ZDAY query per day. Each key is a month-day string joined with a city
 * name, picked from cities by the stored "city" preference, and the esha time may be shortened
 * through sub30FromEsha. The constructor fills the static cities array according to the build's
 * application id.
 */
package com.velleto.android.MoadenSaudia;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DatabaseHandler extends SQLiteOpenHelper {

    /**
     * Shared by every instance and replaced by each constructor call. Its positions are the values
     * stored under the "city" preference, so it must be non-null before getDays indexes it.
     */
    public static String[] cities;

    private static String DB_NAME = Constants.DATABASE_NAME;
    /**
     * Cleared and refilled by each getDays call and returned itself, so a list returned earlier
     * changes when getDays runs again.
     */
    private final ArrayList<Day> dayList = new ArrayList<Day>();
    private SQLiteDatabase myDataBase;
    private final Context myContext;
    /**
     * Holds only the directory and must end in a separator, because file paths are built as
     * DB_PATH + DB_NAME. The constructor overwrites it in both branches.
     */
    private String DB_PATH = "/data/data/com.velleto.android.MoadenSaudia/databases/"; //data/data/pachagename/data base

    /**
     * Constructor Takes and keeps a reference of the passed context in order to access to the application assets and resources.
     *
     * @param context
     */
    public DatabaseHandler(Context context) {
        super(context, DB_NAME, null, Constants.DATABASE_VERSION);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            // The framework's path for the file is taken and the file name stripped, so a path
            // ending in databases/Model.sqlite becomes the same path ending in databases/.
            DB_PATH = context.getDatabasePath(DB_NAME).getPath();
            DB_PATH = DB_PATH.replace(DB_NAME, "");
        } else {
            DB_PATH = context.getApplicationInfo().dataDir + "/databases/";
        }

        // The index comments mark the preference values, so the default 23 means tripoli in the
        // first list and dmmam in the second. An id matching no list leaves cities as it was.
        if (BuildConfig.APPLICATION_ID.equals("com.velleto.android.MoadenLibya"))//Libya
            cities = new String[]{"ojla", "ejdabia", "emsaad", "braiga", "baida", "Aljaghbub", //0-5
                    "khomes", "zawia", "kofra", "marij", "Ubari", "Benjuwad", //6-11
                    "banghazi", "walead", "jalo", "drna", "lanoof", "zleatin", //12-17
                    "zwara", "sabha", "siret", "Shahat", "topruq", "tripoli",//18-23
                    "ghadames", "musratah", "hoon"};

        else if (BuildConfig.APPLICATION_ID.equals("com.velleto.android.MoadenSaudia"))//Saudia
            cities = new String[]{"abqeaq", "abha", "araish", "msarha", "rofaida", "ehsa", //0-5
                    "asyah", "aflaj", "albaha", "bdaea", "bekeria", "jobail", //6-11
                    "jamoom", "hareth", "hareeq", "hanakia", "khobar", "kharej", //12-17
                    "kharkhear", "kharma", "khafji", "daer", "deria", "dmmam", //18-23
                    "dwadmi", "alras", "reyad", "raith", "zolafi", "saleel", //24-29
                    "shamasia", "shanan", "taef", "areda", "aqeeq", "alala",//30-35
                    "edabi", "ghat", "algazala", "qora", "qaryat", "qateaf",//36-41
                    "qanfadah", "qayaeai", "qeyas", "kamel", "laith", "mjarda",//42-47
                    "majmaa", "mekhwa", "madena", "modanab", "mozahemia", "mandeq",//48-53
                    "mahed", "nabhania", "naeria", "nammas", "wajeh", "amlej", //54-59
                    "baljershi", "bader", "janoub", "boraida", "baqaa", "belqarn",//60-65
                    "beesh", "bisha", "tabook", "tathleath", "torba", "taima",//66-71
                    "tadeq", "tar", "jazan", "jeddah", "hael", "habouna",//72-77
                    "horaimla", "hafarBaten", "haqel", "hota", "khabash", "khalees",//78-83
                    "khamees", "khaiber", "doma", "rabegh", "tanora", "almaa",//84-89
                    "rafha", "ramah", "rania", "khobra", "obaida", "skaka",//90-95
                    "sharoura", "shaqra", "sameta", "sebia", "deba", "derma",//96-101
                    "damed", "traif", "dahran", "arar", "onaiza", "jawwa",//102-107
                    "forsan", "olia", "qolwa", "mohail", "macca", "najran",//108-113
                    "wadiDawaser", "yadma", "yanboa"};//114-116
        else if (BuildConfig.APPLICATION_ID.equals("com.velleto.android.Adani")) {//Adani
        }
        this.myContext = context;
    }

    /**
     * Returns numberOfDays + 1 days of rows, starting with yesterday. numberOfDays must be at
     * least 0 so that the loop runs and cursor is non-null when it is closed at the end.
     */
    public ArrayList<Day> getDays(int numberOfDays) {
        Log.d("mbg", "opens 2 ");
        File file = Environment.getDataDirectory();
        Log.d("mbg", "getDataDirectory " + file);
        dayList.clear();
        Date dt = new Date();
        DateFormat dateFormat = new SimpleDateFormat("MM-dd-yyyy", Locale.ENGLISH);
        SQLiteDatabase db = this.getReadableDatabase();
        SharedPreferences user_info = myContext.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        int i = user_info.getInt("city", 23);//23 is the default city
        Log.v("mbg", "Start " + cities[i]);
        Cursor cursor = null;
        // Starts at -1 so yesterday is included; for numberOfDays = 7 the offsets run from -1 to
        // 6, which is eight queries.
        for (int ii = -1; ii < numberOfDays; ii++) {
            // A fresh calendar on each pass counts the offset from now rather than from the
            // previous day.
            Calendar myCalendar = new GregorianCalendar();
            myCalendar.add(Calendar.DATE, ii);
            Date myDate = myCalendar.getTime();
            // Keeps only the MM-dd part, such as 03-15, so the same rows serve every year;
            // Locale.ENGLISH keeps the digits ASCII whatever the device locale.
            final String dateString = dateFormat.format(myDate).substring(0, 5);
            int theCityPosition = user_info.getInt("city", 23);
            String theCity = cities[theCityPosition];
            Log.v("mbg", "theCity " + theCity);
            Log.v("mbg", "dateString " + dateString);
            // Closes the previous day's cursor before the variable is reassigned; the last cursor
            // is closed after the loop.
            if (cursor != null) {
                cursor.close();
            }
            // The key is the month-day text followed directly by the city, so 03-15 and reyad give
            // 03-15reyad. A day with no matching row adds nothing, and several matching rows each
            // add a Day.
            cursor = db.rawQuery("SELECT * FROM " + Constants.TABLE_NAME + " WHERE " + Constants.DATE + " = ?", new String[]{dateString + theCity});
            if (cursor.moveToFirst()) {
                do {
                    Day aDay = new Day();
                    aDay.setFajir(cursor.getString(cursor.getColumnIndex("ZFAJIR")));
                    aDay.setSunrise(cursor.getString(cursor.getColumnIndex("ZSUNRISE")));
                    aDay.setDuhir(cursor.getString(cursor.getColumnIndex("ZDUHIR")));
                    aDay.setAser(cursor.getString(cursor.getColumnIndex("ZASER")));
                    aDay.setMughrib(cursor.getString(cursor.getColumnIndex("ZMUGHRIB")));
                    aDay.setEsha(cursor.getString(cursor.getColumnIndex("ZESHA")));
                    aDay.setDate(cursor.getString(cursor.getColumnIndex("ZDATE")).substring(0, 5));
                    Log.v("mbg", "wishh " + aDay);
                    // A missing preference counts as true, so esha is only shortened when
                    // ramadanTime was stored as false.
                    Boolean ramadanTime = user_info.getBoolean("ramadanTime", true);
                    if (!ramadanTime) {
                        aDay = sub30FromEsha(aDay);
                    }
                    dayList.add(aDay);
                }
                while (cursor.moveToNext());
            }
        }
        cursor.close();
        db.close();
        Log.v("mbg", "End " + dayList);
        return dayList;
    }

    /**
     * Puts both times on today's date; when esha is more than 100 minutes after mughrib, esha
     * moves 30 minutes earlier. With mughrib 18:00, esha 19:45 is 105 minutes later and becomes
     * 19:15, while esha 19:30 is 90 minutes later and stays. Both strings must parse, since a null
     * from simpleDate fails at getTime. The passed Day is changed and returned.
     */
    public Day sub30FromEsha(Day aDay) {
        Calendar cal = Calendar.getInstance();


        Date dateEsha = simpleDate(aDay.getEsha());
        Date dateMughrib = simpleDate(aDay.getMughrib());
        long diff = dateEsha.getTime() - dateMughrib.getTime();
        long diffMinutes = diff / (1000) / 60;
        if (diffMinutes > 100) {
            cal.setTime(dateEsha);
            cal.add(Calendar.MINUTE, -30);
            Date dateMinues = cal.getTime();
            String dateMinuesString = simpleDate(dateMinues);
            aDay.setEsha(dateMinuesString);
        }
        return aDay;
    }

    public String simpleDate(Date eshaDate) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.US);
        String currentDateandTime = sdf.format(eshaDate);
        return currentDateandTime;
    }

    /**
     * Formats now as dd-MM-yyyy HH:mm, then overwrites characters 11 to 15 (the time after the
     * 10-character date and its space) with the given text, so 19:45 becomes today at 19:45. On a
     * parse failure the trace is printed and null is returned.
     */
    private Date simpleDate(String date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm", Locale.US);
        final String currentDateandTime = simpleDateFormat.format(new Date());
        StringBuffer newDateandTime = new StringBuffer(currentDateandTime);
        newDateandTime.replace(11, 16, date);
        Date source = null;
        try {
            source = simpleDateFormat.parse(newDateandTime.toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return source;
    }

    /**
     * Creates a empty database on the system and rewrites it with your own database.
     */
    public void createDataBase() throws IOException {
        Log.d("mbg", "opens 3 ");
        boolean dbExist = checkDataBase();
        Log.v("mbg", "xxx createDataBase");
        if (dbExist) {
            //do nothing - database already exist
            Log.v("mbg", "xxx database already exist");
        } else {
            //By calling this method and empty database will be created into the default system path
            //of your application so we are gonna be able to overwrite that database with our database.
            this.getReadableDatabase();
            // Releases the helper's handle before copyDataBase writes over the file.
            this.close();
            try {
                Log.v("mbg", "xxx copyDataBase");
                copyDataBase();
            } catch (IOException e) {
                // The IOException becomes an unchecked Error, so a caller catching IOException
                // does not see copy failures.
                throw new Error("xxx Error copying database");
            }
        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     *
     * @return true if it exists, false if it doesn't
     */
    private boolean checkDataBase() {
        Log.d("mbg", "opens 4 ");
        SQLiteDatabase checkDB = null;

        try {
            String myPath = DB_PATH + DB_NAME;
            Log.v("mbg", "myPath " + myPath);
            // A file that opens read-only counts as present. An SQLiteException leaves checkDB
            // null and the result false; the handle is only a probe and is closed below.
            checkDB = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
            Log.v("mbg", "myPath2 " + myPath);
        } catch (SQLiteException e) {
            //database does't exist yet.
        }

        if (checkDB != null) {
            checkDB.close();
        }

        return checkDB != null;
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     */
    private void copyDataBase() throws IOException {
        Log.d("mbg", "opens 5 ");
        //Open your local db as the input stream
        InputStream myInput = myContext.getAssets().open(DB_NAME);
        // Path to the just created empty db
        String outFileName = DB_PATH + DB_NAME;
        OutputStream myOutput = null;
        try {
            //Open the empty db as the output stream
            myOutput = new FileOutputStream(outFileName);
            //transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[1024];
            int length;
            // read returns -1 at the end of the stream, which stops the loop, and each write uses
            // only the bytes actually read.
            while ((length = myInput.read(buffer)) > 0) {
                myOutput.write(buffer, 0, length);
            }
            myOutput.flush();
        } finally {
            //Close the streams, also when the copy fails
            if (myOutput != null)
                myOutput.close();
            myInput.close();
        }
    }

    public void openDataBase() throws SQLException {
        Log.d("mbg", "opens 6 ");
        //Open the database
        String myPath = DB_PATH + DB_NAME;
        // Kept in myDataBase so close() releases it; getDays reads through getReadableDatabase
        // instead.
        myDataBase = SQLiteDatabase.openDatabase(myPath, null, SQLiteDatabase.OPEN_READONLY | SQLiteDatabase.NO_LOCALIZED_COLLATORS);
    }

    @Override
    public synchronized void close() {
        if (myDataBase != null)
            myDataBase.close();
        super.close();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Left empty, because the tables and rows come from the copied asset file.
        Log.d("mbg", "opens 7 ");
    }


    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No migration runs; a version change only produces this log line.
        Log.v("mbg", "onUpgrade " + oldVersion + " " + newVersion);
    }

}
