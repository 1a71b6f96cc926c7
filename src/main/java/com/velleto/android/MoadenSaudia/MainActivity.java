/*
 * Main tab activity of a prayer-times app, and the place where most shared static state is set up.
 * onCreate forces an English locale, picks city lists by build application id, and opens the
 * "userInfo" preferences and the database. It then runs launch-count prompts, loads daysArray,
 * builds five tabs, writes first-launch defaults and fires the widget alarm. Each onResume calls
 * getCurrentLocation, which checks permission and the network provider, then feeds every fix to
 * updateDataWithLocation. That method stores coordinates and the geocoded city, reloads daysArray,
 * schedules notifications and updates the widget. sharedPref, editor and databaseHandler must be
 * assigned before any of these steps run, and setupDatabase must run before getDays.
 */
package com.velleto.android.MoadenSaudia;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Window;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.Toast;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.tasks.OnSuccessListener;
import com.velleto.android.MoadenSaudia.Days.FirstDay;
import com.velleto.android.MoadenSaudia.Days.WidgetBroadcast;
import com.velleto.android.MoadenSaudia.Notifications.AlarmReceiver;
import com.velleto.android.MoadenSaudia.Notifications.ScheduleNotifications;
import com.velleto.android.MoadenSaudia.Settings.Settings;
import com.velleto.android.MoadenSaudia.Tabs.Azkar;
import com.velleto.android.MoadenSaudia.Tabs.IslamicEvents;
import com.velleto.android.MoadenSaudia.Tabs.Prayers;
import com.velleto.android.MoadenSaudia.Tabs.Qibla;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Hosts the five tab activities and keeps the public static fields below, which are reassigned on
 * each onCreate.
 */
public class MainActivity extends TabActivity {

  public static final String MIXPANEL_TOKEN = "YOUR_MIXPANEL_TOKEN";

  /**
   * The same instance is registered in onCreate and unregistered in onDestroy; unregistering needs
   * that exact object.
   */
  WidgetBroadcast widgetBroadcast;

  /**
   * Refreshed from getDays(8) in onCreate, in reloadDatabase and after each geocoded location:
   * yesterday, today and the seven days that the Prayers pages 2 to 8 show.
   */
  public static ArrayList<Day> daysArray;
  /**
   * True only between onResume and the next onPause or onStop.
   */
  public static boolean appRunning = false;
    /**
     * Backed by the private "userInfo" file; assigned in onCreate before any other step reads it.
     */
    public static SharedPreferences sharedPref;
    /**
     * One editor shared by the whole class; each block of puts is followed by commit, so writes
     * are saved synchronously before the code moves on.
     */
    public static SharedPreferences.Editor editor;
    /**
     * Replaced in onCreate and reloadDatabase, and each time followed by setupDatabase before
     * getDays is called.
     */
    public static DatabaseHandler databaseHandler;
    public static Typeface myTypeface;
    public static Typeface myTypeface2;
    /**
     * Null until updateDataWithLocation receives its first fix; afterwards it holds the most
     * recent one.
     */
    public static Location locationMain;
    public static String PACKAGE_NAME;
    /**
     * Internal city keys; the two application-id branches fill it, and any other id leaves it
     * null. Each branch fills cities and localzedCities in matching order and with equal counts
     * (27 and 117), so the same index names the same place in both arrays.
     */
    public static String[] cities;
    private FusedLocationProviderClient mFusedLocationClient;
    final int REQUEST_CODE= 123;
    public String[] tabItems = {"الأوقات", "القبلة", "الأذكار", "مناسبات", "الضبط"};

    /**
     * Raw resource names; index i here is the sound listed at index i of sounds, and both arrays
     * hold 23 entries. Stored sound settings are indexes into these arrays, for example 12 gives
     * "fasting" and 18 gives "water".
     */
    public static String[] soundResources = {"full","albani","dookaly","naser","baset","mola","serehi",
            "hejazi","deghriry","shorttakbeer","tasbeeh","eqama","fasting","sabah","masa","glass","shortsound",
            "telephone","water","bird","ring1","ring2","ring3"};

    /**
     * Display names, aligned index by index with soundResources.
     */
    public static String[] sounds = {"صلاح الذيب","الشيخ الألباني","محمد الدوكالي","ناصر القطامي","عبد الباسط عبد الصمد"
            ,"علي ملا","عبد المجيد السريحي","أذان حجازي","حمد الدغريري","تكبير","تسبيح","إقامة","تنبيه الصيام"
            ,"أذكار الصباح","أذكار المساء", "نغمة فردية", "نغمة زوجية", "هاتف", "مياه", "طائر",
            "منبه الفجر 1", "منبه الفجر 2", "منبه الفجر 3"};
    /**
     * Display names parallel to cities; null for builds outside the two branches.
     */
    public static String[] localzedCities;
    /**
     * The same provider that getCurrentLocation checks with isProviderEnabled before it requests
     * updates.
     */
    String Location_Provider = LocationManager.NETWORK_PROVIDER;
    LocationManager locationManager;
    LocationListener locationListener;
    ViewPager mViewPager;
    /**
     * 1000 * 60 = 60,000 ms, so updates come at most once a minute and only after about 3000 m of
     * movement (MIN_DISTANCE).
     */
    long MIN_TIME = 1000 * 60;
    float MIN_DISTANCE = 3000;
    private IntentFilter s_intentFilter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Only logs the extra; launching from a notification does not change the startup path.
        if (getIntent().hasExtra("cameFromNotification")) {
            Log.d("mbg", "cameFromNotification " + this.getIntent().getExtras().get("cameFromNotification"));
        }
        // Sets the English locale as the process default and as the resource configuration before
        // any view is inflated, so locale-dependent formatting follows English rather than the
        // device setting. onResume applies it again.
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());

        // Chooses the city tables by build application id; the third id has an empty branch, so
        // cities and localzedCities keep their earlier values.
        if (BuildConfig.APPLICATION_ID.equals("com.velleto.android.MoadenLibya")) {
            cities = new String[]{"ojla", "ejdabia", "emsaad", "braiga", "baida", "Aljaghbub", "khomes", "zawia"
                    , "kofra", "marij", "Ubari", "Benjuwad", "banghazi", "walead", "jalo", "drna", "lanoof", "zleatin", "zwara"
                    , "sabha", "siret", "Shahat", "topruq", "tripoli", "ghadames", "musratah", "hoon"};

            localzedCities = new String[]{"أوجلة","إجدابيا","إمساعد","البريقة","البيضاء","الجغبوب"
                    ,"الخمس","الزاوية","الكفرة","المرج","اوباري","بن جواد","بنغازي","بني وليد","جالو","درنة","رأس لانوف","زليطن","زوارة","سبها","سرت","شحات","طبرق","طرابلس","غدامس","مصراته","هون"};

        } else if (BuildConfig.APPLICATION_ID.equals("com.velleto.android.MoadenSaudia")) {

            cities = new String[] {"abqeaq", "abha", "araish", "msarha", "rofaida", "ehsa", "asyah", "aflaj", "albaha", "bdaea", "bekeria", "jobail",
                    "jamoom", "hareth", "hareeq", "hanakia", "khobar", "kharej", "kharkhear", "kharma", "khafji", "daer", "deria", "dmmam", "dwadmi", "alras", "reyad", "raith", "zolafi", "saleel", "shamasia", "shanan", "taef", "areda", "aqeeq",
                    "alala", "edabi", "ghat", "algazala", "qora", "qaryat", "qateaf", "qanfadah", "qayaeai", "qeyas", "kamel", "laith", "mjarda","majmaa", "mekhwa", "madena", "modanab", "mozahemia", "mandeq", "mahed", "nabhania", "naeria", "nammas", "wajeh",
                    "amlej", "baljershi", "bader", "janoub", "boraida", "baqaa", "belqarn", "beesh", "bisha", "tabook", "tathleath", "torba", "taima", "tadeq", "tar",  "jazan", "jeddah",
                    "hael", "habouna", "horaimla", "hafarBaten", "haqel", "hota", "khabash", "khalees", "khamees", "khaiber", "doma", "rabegh", "tanora",
                    "almaa", "rafha", "ramah", "rania", "khobra", "obaida", "skaka", "sharoura", "shaqra", "sameta", "sebia", "deba", "derma", "damed", "traif", "dahran", "arar", "onaiza", "jawwa", "forsan", "olia", "qolwa",
                    "mohail", "macca", "najran", "wadiDawaser", "yadma", "yanboa"};

            localzedCities = new String[]{"أبقيق", "أبها", "ابو عريش", "أحد المسارحة", "رفيدة", "الأحساء",
                    "الأسياح", "الأفلاج", "الباحة", "البدايع", "البكيرية", "الجبيل", "الجموم", "الحرث", "الحريق", "الحناكية", "الخبر", "الخرج", "الخرخير", "الخرمة", "الخفجي", "الدائر", "الدرعية",
                    "الدمام", "الدوادمي", "الرس", "الرياض", "الريث", "الزلفي", "السليل", "الشماسية", "الشنان", "الطائف", "العارضة", "العقيق", "العلا", "العيدابي", "الغاط", "الغزالة", "القرى",
                    "القريات", "القطيف", "القنفذة", "القويعية", "القياس", "الكامل", "الليث", "المجاردة", "المجمعة", "المخواة", "المدينة المنورة", "المذنب", "المزاحمية", "المندق", "المهد", "النبهانية",
                    "النعيرية", "النماص", "الوجه", "أملج", "بالجرشي", "بدر", "بدر الجنوب", "بريده", "بقعاء", "بلقرن", "بيش", "بيشه", "تبوك", "تثليث", "تربة", "تيماء", "ثادق", "ثار", "جازان", "جدة",
                    "حائل", "حبونا", "حريملاء", "حفر الباطن", "حقل", "حوطة بني تميم", "خباش", "خليص", "خميس مشيط", "خيبر", "دومة الجندل", "رابغ", "رأس تنوره", "رجال المع", "رفحاء", "رماح", "رنية",
                    "رياض الخبراء", "سراة عبيدة", "سكاكا", "شرورة", "شقراء", "صامطة", "صبياء", "ضباء", "ضرما", "ضمد", "طريف", "ظهران الجنوب", "عرعر", "عنيزه", "عيون الجواء", "فرسان", "قرية العليا",
                    "قلوة", "محايل", "مكة المكرمة", "نجران", "وادي الدواسر", "يدمة", "ينبع"};

        } else if(BuildConfig.APPLICATION_ID.equals("com.velleto.android.Adani")){
        }

        // Must come first, because every later step in onCreate and the helpers it calls reads
        // sharedPref or writes through editor.
        sharedPref = this.getSharedPreferences("userInfo", MODE_PRIVATE);
        editor = sharedPref.edit();

        // ACTION_SCREEN_ON is delivered only to receivers registered at runtime, so this receiver
        // is registered here rather than in the manifest.
        widgetBroadcast = new WidgetBroadcast();
        IntentFilter s_intentFilter = new IntentFilter();
        s_intentFilter.addAction(Intent.ACTION_SCREEN_ON);
        registerReceiver(widgetBroadcast, s_intentFilter);

        // Runs once per install, because the key defaults to true and is set to false inside. It
        // deletes "Model.sqlite" before DatabaseHandler is created so that setupDatabase works on
        // the file again; these puts are committed at the commit after setupDatabase.
        if(sharedPref.getBoolean("2.3.5", true)) {
            Log.d("mbg", "new version");
            this.deleteDatabase("Model.sqlite");
            editor.putInt("hijriCorrection", -1);
            editor.putBoolean("isRated", false);
            editor.putBoolean("2.3.5", false);
        }

        // The handler must exist and be opened by setupDatabase before getDays is called below or
        // in setupDefaultSettings.
        databaseHandler = new DatabaseHandler(this);
        setupDatabase();
        // Written as true on every launch, so the purchase check in onResume, which needs
        // "purchased" to be false, does not pass after onCreate.
        editor.putBoolean("purchased", true);
        editor.commit();

        // All counters default to 1 and are stored incremented further down, so a fresh install
        // reads 1 here and stores 2.
        int numberOfLaunches = sharedPref.getInt("numberOfLaunches", 1);
        int numberOfLaunches224 = sharedPref.getInt("numberOfLaunches224", 1);
        int numberOfLaunches225 = sharedPref.getInt("numberOfLaunches225", 1);
        int numberOfLaunches233 = sharedPref.getInt("numberOfLaunches233", 1);

        // The rating prompt appears on launch 51, 102, 153 and so on, until "isRated" is true;
        // launch 9 shows warningMessage instead. Launch 1 matches neither case, because 1 % 51 =
        // 1.
        if (numberOfLaunches % 51 == 0) {
            if (!sharedPref.getBoolean("isRated", false))
                rateApp();
        }else if(numberOfLaunches == 9) {
            warningMessage();
        }
        Boolean firstLaunch22 = sharedPref.getBoolean("firstLaunch2.2", true);
        Boolean firstLaunch = sharedPref.getBoolean("firstLaunch", true);
        Boolean showSmartManager = sharedPref.getBoolean("showSmartManager", true);

        // The one-time alert is skipped on a fresh install
        if (firstLaunch == true) {
            firstLaunch22 = false;
        }
        // Every fifth launch (5, 10, ...) runs a battery dialog, and so does the first launch
        // after an upgrade while "firstLaunch2.2" is still true. Both dialog methods return at
        // once after "showBatteryOptimization" becomes true.
        String manufacturer = Build.MANUFACTURER;
        if (numberOfLaunches % 5 == 0 || firstLaunch22 == true) {

            // Exact, case-sensitive match on Build.MANUFACTURER; any other value takes the else
            // branch.
            if (manufacturer.equals("HUAWEI"))
                showBatteryOptimizationHuawei();
            else
                showBatteryOptimizationSamsung();

            editor.putBoolean("firstLaunch2.2", false);
            editor.commit();
        }

        // Runs on every launch except a fresh install, until the positive button in
        // samsungSmartManager sets "showSmartManager" to false; the manufacturer check is an exact
        // lowercase match.
        if (showSmartManager && !firstLaunch && manufacturer.equals("samsung")) {
                samsungSmartManager();
        }

        // Pre-increment stores count + 1; for example, a read of 50 stores 51, which the rating
        // check sees on the next launch.
        editor.putInt("numberOfLaunches", ++numberOfLaunches);
        editor.putInt("numberOfLaunches224", ++numberOfLaunches224);
        editor.putInt("numberOfLaunches224", numberOfLaunches224);
        editor.putInt("numberOfLaunches225", ++numberOfLaunches225);
        editor.putInt("numberOfLaunches233", ++numberOfLaunches233);
        editor.commit();

        PACKAGE_NAME = getApplicationContext().getPackageName();
        // requestFeature must be called before setContentView, or the framework throws.
        getWindow().requestFeature(Window.FEATURE_ACTION_BAR);


        setContentView(R.layout.main);


        // Loaded before setupTabs adds the tab activities, so the Prayers tab finds data already
        // in place.
        daysArray = databaseHandler.getDays(8);
        setupTabs();
        myTypeface = Typeface.createFromAsset(getAssets(), "Frutiger2.ttf");
        myTypeface2 = Typeface.createFromAsset(getAssets(), "Lao Sangam MN.ttf");

        // Runs after the database is set up, because on a fresh install it calls
        // getCurrentLocation, which can reach updateDataWithLocation and databaseHandler.getDays.
        setupDefaultSettings();
        setWidgetAlarm();

        // Selects the first tab again 200 ms after creation, once the tab host has finished adding
        // its children.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                getTabHost().setCurrentTab(0);
            }
        }, 200);
    }

    /**
     * Returns at once after "showBatteryOptimization" is true. Cancel writes nothing, so the
     * dialog comes back on the next fifth launch.
     */
    void showBatteryOptimizationHuawei() {
        if (sharedPref.getBoolean("showBatteryOptimization", false))
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("هام");
        builder.setMessage("لكي يعمل البرنامج والتنبيهات بالشكل المطلوب يجب إيقاف إدارة التشغيل التلقائية");

        builder.setPositiveButton("إيقاف",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Sets both flags before it opens NotificationProblem, so neither battery
                        // dialog shows again.
                        editor.putBoolean("launchBatteryOptimizationHuawei", true);
                        editor.putBoolean("showBatteryOptimization", true);
                        editor.commit();
                        Intent intent = new Intent(getApplicationContext(), NotificationProblem.class);
                        startActivity(intent);
                    }
                });

        builder.setNegativeButton("إلغاء", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    /**
     * Only runs below API level P (28); on newer versions the method does nothing. Cancel leaves
     * "showSmartManager" true, so onCreate asks again on the next launch.
     */
    void samsungSmartManager() {
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("هام");
        builder.setMessage("لكي يعمل البرنامج والتنبيهات بالشكل المطلوب يجب إيقاف محسن الأداء");

        builder.setPositiveButton("إيقاف",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        editor.putBoolean("showBatteryOptimization", true);
                        // Clearing this flag is what stops onCreate from calling this method
                        // again.
                        editor.putBoolean("showSmartManager", false);
                        editor.putBoolean("showSmartManagerXml", true);
                        editor.commit();
                        Intent intent = new Intent(getApplicationContext(), NotificationProblem.class);
                        startActivity(intent);
                    }
                });
        builder.setNegativeButton("إلغاء", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
        }
    }

    /**
     * Skipped if it was already answered; from API level M (23) up, also skipped when the app is
     * already exempt from battery optimization.
     */
    void showBatteryOptimizationSamsung() {
        if (sharedPref.getBoolean("showBatteryOptimization", false))
            return;

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String packageName = getPackageName();
            PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
            if (pm.isIgnoringBatteryOptimizations(packageName))
                return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("هام");
        builder.setMessage("لكي تعمل التنبيهات بالشكل المطلوب يجب السماح بإيقاف تحسين استخدام البطارية في الرسالة التالية");

        builder.setPositiveButton("حسناً",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The flag is saved before the system request opens, so the dialog is not
                        // repeated whatever the user picks there.
                        editor.putBoolean("showBatteryOptimization", true);
                        editor.commit();

                        Intent intent = new Intent();
                        String packageName = getPackageName();
                        intent.setAction(android.provider.Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                        // The system request needs a "package:" URI that names this app.
                        intent.setData(Uri.parse("package:" + packageName));
                        startActivity(intent);
                    }
                });

        builder.setNegativeButton("إلغاء", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only requests made with REQUEST_CODE (123) are handled; an empty grantResults array
        // counts as a denial.
        switch (requestCode) {
            case REQUEST_CODE: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Log.d("mbg", "onRequestPermissionsResult(): Permission granted!");
                    editor.putBoolean("permissionGranted", true);
                    editor.commit();
                    // After a grant, location lookup runs again at once instead of waiting for the
                    // next onResume.
                    getCurrentLocation();
                } else {
                    // With false stored, the next getCurrentLocation goes to
                    // permissionDeniedAlert, unless it finds both permissions granted first.
                    editor.putBoolean("permissionGranted", false);
                    editor.commit();
                    Log.d("mbg", "Permission denied =( ");

                }
            }
        }
    }

    @SuppressLint("MissingPermission")
    public void getCurrentLocation() {
        // A new client is created on each call; it is used only for the single last-location
        // lookup below.
        mFusedLocationClient = LocationServices.getFusedLocationProviderClient(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Sets the flag back to true when both permissions are held, for example after the
            // user granted them in system settings following a denial.
            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                editor.putBoolean("permissionGranted", true);
                editor.commit();
            }
        }

        // The flag defaults to true, so the first call on an install goes to the request branch
        // rather than the denial alert.
        if (sharedPref.getBoolean("permissionGranted", true) != true) {
            Log.d("mbg", "permissionGranted!!!!");
            permissionDeniedAlert();
        } else {
            // Asks for the permission only when neither location permission is held, and requests
            // only the fine one.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                    && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
                    checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                Log.d("mbg", "requestPermissions");
                requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_CODE);
            } else {
                locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);
                boolean enabled = false;
                try {
                    // Any exception is treated as a disabled provider.
                    enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
                } catch (Exception ex) {
                }


                if (!enabled) {

                    if (sharedPref.getString("autoCityName", "").length() == 0) {
                        editor.putString("autoCityName", "");
                        editor.commit();
                    }

                    locationDisabledAlert();
                } else {

                    // Reads the cached last fix for a quick first result; the listener below then
                    // keeps delivering fresh fixes while the activity is in the foreground.
                    mFusedLocationClient.getLastLocation()
                            .addOnSuccessListener(this, new OnSuccessListener<Location>() {
                                @Override
                                public void onSuccess(Location location) {
                                    // Got last known location. In some rare situations this can be null.
                                    if (location != null) {
                                        updateDataWithLocation(location);
                                        Log.d("mbg", "getLastLocation" + location);
                                    }
                                }
                            });

                    // A second call (first launch: defaults, then resume) replaces the listener, so
                    // the earlier one is removed or onPause could not reach it.
                    if (locationListener != null)
                        locationManager.removeUpdates(locationListener);
                    locationListener = new LocationListener() {
                        @Override
                        public void onLocationChanged(Location location) {
                            updateDataWithLocation(location);
                        }

                        @Override
                        public void onProviderDisabled(String provider) {
                        }

                        @Override
                        public void onProviderEnabled(String provider) {
                        }

                        @Override
                        public void onStatusChanged(String provider, int status,
                                                    Bundle extras) {
                        }
                    };
                    // Registered on each resume and removed in onPause, so updates arrive only
                    // while the activity is in the foreground.
                    locationManager.requestLocationUpdates(Location_Provider, MIN_TIME, MIN_DISTANCE, locationListener);
                }
            }
        }
    }

    /**
     * Receives fixes both from the last-location lookup and from the listener. Coordinates are
     * always saved first; the geocoding, the day reload and the scheduling below run only when an
     * address is found.
     */
    private void updateDataWithLocation(Location location) {

        // Kept static so other screens can read the latest fix.
        MainActivity.locationMain = location;
        Qibla.setMyLocation(location);
        Log.d("mbg", "adjustArrow  " + Qibla.myLocation);

        // Coordinates are stored as decimal strings rather than as numbers.
        String latitude = String.valueOf(location.getLatitude());
        String longitude = String.valueOf(location.getLongitude());
        editor.putString("latitude", latitude);
        editor.putString("longitude", longitude);
        editor.commit();
        Log.d("mbg", "myLocation main + " + latitude + "," + longitude);

        Log.d("mbg", "longitude is: " + longitude);
        Log.d("mbg", "latitude is: " + latitude);
        Geocoder geocoder;
        List<Address> addresses = null;
        // Locale.getDefault() is the English locale set in onCreate and onResume, so the locality
        // comes back in that language where the geocoder supports it.
        geocoder = new Geocoder(this, Locale.getDefault());
        try {
            // Asks for one address at most. On an IOException the method returns early: latitude
            // and longitude are saved, but the city, days and notifications are not updated.
            addresses = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }

        if (addresses != null && addresses.size() > 0) {
            System.out.println(addresses.get(0).getLocality());
        } else {
            // No address found for this location
            return;
        }
        // getLocality can return null, and that value is stored as it is.
        String cityName = addresses.get(0).getLocality();

        editor.putString("autoCityName", cityName);
        editor.commit();
        Log.d("mbg", "autoCityName: " + cityName);

        // Re-read after autoCityName is written, so the days reflect the newest position.
        daysArray = databaseHandler.getDays(8);

            // The catch stops a failed pager refresh from blocking the scheduling and widget
            // update below.
            try {
                Prayers.mSectionsPagerAdapter.notifyDataSetChanged();
            } catch (Exception e) {
                e.printStackTrace();
            }

        // Only the first fix that geocodes on an install calls findNearestCity; the flag is
        // cleared right after, whatever the outcome.
        Boolean firstLaunch = sharedPref.getBoolean("firstLaunch2", true);
        if (firstLaunch) {
            FirstDay.findNearestCity(getCurrentActivity());
        }

        editor.putBoolean("firstLaunch2", false);
        editor.commit();

        // Schedule alarms then Update widget
            new ScheduleNotifications(this);
            FirstDay.updateWidget(this);
    }

    /**
     * Counts every call, but the dialog shows only when the count before incrementing is a
     * multiple of 30: calls 1, 31, 61 and so on. Each onResume with the provider off counts as one
     * call.
     */
    private void locationDisabledAlert() {
        int numberOfAlerts = sharedPref.getInt("numberOfAlerts", 0);
        editor.putInt("numberOfAlerts", numberOfAlerts + 1);
        editor.commit();

        if (numberOfAlerts % 30 != 0) {
            Log.d("mbg", "numberOfAlerts " + numberOfAlerts);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("تحديد المدينة");
        builder.setMessage("لا يمكن تحديد مدينتك لأن خيار تحديد الموقع غير مفعل, يرجى الذهاب إلى الإعدادات وتفعيله.");

        builder.setPositiveButton("الإعدادات",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system location settings page.
                        Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
                        MainActivity.this.startActivity(intent);
                    }
                });

        builder.setNegativeButton("حسناً", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });

        builder.show();
    }

    /**
     * Same throttle with a step of 25: the dialog shows on calls 1, 26, 51 and so on.
     */
    private void permissionDeniedAlert() {
        int numberOfAlerts = sharedPref.getInt("numberOfPermissionAlerts", 0);
        editor.putInt("numberOfPermissionAlerts", numberOfAlerts + 1);
        editor.commit();

        if (numberOfAlerts % 25 != 0) {
            Log.d("mbg", "numberOfAlerts " + numberOfAlerts);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("تحديد المدينة");
        builder.setMessage("لا يمكن تحديد مدينتك لأنك قمت برفض الحصول على موقعك, يرجى الذهاب إلى الإعدادات والسماح للتطبيق بالحصول على موقعك.");

        builder.setPositiveButton("الإعدادات",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        // Opens this app's system details page, where the user can grant location.
                        intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.addCategory(Intent.CATEGORY_DEFAULT);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.fromParts("package", getPackageName(), null));

                        MainActivity.this.startActivity(intent);
                    }
                });

        builder.setNegativeButton("حسناً",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });

        builder.show();
    }

    /**
     * Stops location updates and drops the manager, so the next getCurrentLocation fetches a new
     * one and registers again.
     */
    @Override
    public void onPause() {

        appRunning = false;
        if (locationManager != null) {
            if (locationListener != null)
                locationManager.removeUpdates(locationListener);

            locationManager = null;
        }
        super.onPause();
    }

    /**
     * Reopens the database through a new handler, and refreshes daysArray in the same order
     * onCreate uses.
     */
    public void reloadDatabase() {

        databaseHandler = new DatabaseHandler(this);
        setupDatabase();
        daysArray = databaseHandler.getDays(8);
    }

    /**
     * Adds Prayers, Qibla, Azkar, IslamicEvents and Settings as tabs 0 to 4; each tab runs as its
     * own activity through its Intent.
     */
    private void setupTabs() {


        TabHost tabHost = getTabHost();


        tabHost.addTab(tabHost
                .newTabSpec("one")
                .setIndicator("", getResources()
                        .getDrawable(R.drawable.tab_first))
                .setContent(new Intent(this, Prayers.class)));

        tabHost.addTab(tabHost
                .newTabSpec("Two")
                .setIndicator("", getResources()
                        .getDrawable(R.drawable.tab_second))
                .setContent(new Intent(this, Qibla.class)));
        tabHost.addTab(tabHost
                .newTabSpec("third")
                .setIndicator("", getResources()
                        .getDrawable(R.drawable.tab_third))
                .setContent(new Intent(this, Azkar.class)));
        tabHost.addTab(tabHost
                .newTabSpec("fourth")
                .setIndicator("",
                        getResources().getDrawable(R.drawable.tab_fourth))
                .setContent(new Intent(this, IslamicEvents.class)));
        tabHost.addTab(tabHost
                .newTabSpec("fifth")
                .setIndicator("", getResources()
                        .getDrawable(R.drawable.tab_fifth))
                .setContent(new Intent(this, Settings.class)));


        final TabWidget tabWidget = tabHost.getTabWidget();

        // set current tab as the first one
        tabHost.setCurrentTab(0);
        // Every tab indicator gets the same background drawable, set after all five tabs are
        // added.
        for (int i = 0; i < tabWidget.getChildCount(); i++) {
            tabWidget.getChildAt(i).setBackgroundResource(R.drawable.tab_line_color);

        }
    }

    /**
     * Must run after a new DatabaseHandler is created and before any query. Both failures end the
     * caller: the IOException is turned into an Error, and the SQLException is rethrown.
     */
    private void setupDatabase() {

        try {
            // Initialize database
            databaseHandler.createDataBase();
        } catch (IOException ioe) {
            Toast.makeText(this, "Unable to create database", Toast.LENGTH_LONG).show();
            throw new Error("Unable to create database");
        }

        try {
            // Open database
            databaseHandler.openDataBase();
        } catch (SQLException sqle) {
            Toast.makeText(this, "Unable to open database", Toast.LENGTH_LONG).show();
            throw sqle;
        }
    }


    /**
     * On every resume: possibly the delayed purchase screen, then a location lookup, then the
     * English locale is applied again.
     */
    @Override
    public void onResume() {
        super.onResume();
        appRunning = true;



        // Opens PurchaseView after 1 s only when "purchased" is false and "showPurchased" is true;
        // clearing "showPurchased" makes this happen once per time the flag is set.
        if(!sharedPref.getBoolean("purchased", false) && sharedPref.getBoolean("showPurchased",false) ) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = new Intent(MainActivity.this, PurchaseView.class);
                    startActivity(intent);
                }
            }, 1000);


            editor.putBoolean("showPurchased", false);
            editor.commit();

        }


            // Runs on every resume, so permission, provider and listener are checked again each
            // time the activity returns to the foreground.
            getCurrentLocation();
        Log.v("mbg", "onResume");
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = getBaseContext().getResources().getConfiguration();
        config.locale = locale;
        getBaseContext().getResources().updateConfiguration(config,
                getBaseContext().getResources().getDisplayMetrics());




    }

    @Override
    protected void onStop() {

        appRunning = false;
        super.onStop();
    }

    @Override
    protected void onDestroy() {

        // Pairs with registerReceiver in onCreate.
        unregisterReceiver(widgetBroadcast);
        super.onDestroy();

    }


    /**
     * Writes the defaults only while "firstLaunch" is unset, then clears it on every call.
     * onCreate reads "firstLaunch" before this runs, so its own first-launch checks still see true
     * on a fresh install. Sound values are indexes into sounds and soundResources.
     */
    private void setupDefaultSettings() {

        boolean firstLaunch = sharedPref.getBoolean("firstLaunch", true);
        if (firstLaunch) {
            // Committed on its own; the rest of the defaults are committed together at the end of
            // the method.
            editor.putInt("soundVolume", 2);
            editor.commit();


            editor.putInt("fajirBeforeTime", 5);
            editor.putInt("duhirBeforeTime", 5);
            editor.putInt("aserBeforeTime", 5);
            editor.putInt("mughribBeforeTime", 10);
            editor.putInt("eshaBeforeTime", 5);
            //sounds
            editor.putInt("fajirBeforeSound", 18);
            editor.putInt("duhirBeforeSound", 18);
            editor.putInt("aserBeforeSound", 18);
            editor.putInt("mughribBeforeSound", 18);
            editor.putInt("eshaBeforeSound", 18);

            //put eqama

            //put times
            editor.putInt("fajirEqamaTime", 10);
            editor.putInt("duhirEqamaTime", 10);
            editor.putInt("aserEqamaTime", 10);
            editor.putInt("mughribEqamaTime", 3);
            editor.putInt("eshaEqamaTime", 10);
            //sounds
            editor.putInt("fajirEqamaSound", 16);
            editor.putInt("duhirEqamaSound", 16);
            editor.putInt("aserEqamaSound", 16);
            editor.putInt("mughribEqamaSound", 16);
            editor.putInt("eshaEqamaSound", 16);


            //put fajir alert
            editor.putBoolean("fajirAlertEnabled", false);
            // 20 is "ring1"; the fajr alert starts disabled.
            editor.putInt("fajirAlertSound", 20);
            editor.putInt("fajirAlertTime", 50);

            editor.putBoolean("fastingEnabled", false);
            editor.putInt("fastingTime", 60);
            // 12 is "fasting"; likewise 13 is "sabah", 14 is "masa" and 10 is "tasbeeh" for the
            // entries below.
            editor.putInt("fastingSound", 12);

            editor.putBoolean("morningAzkarEnabled", false);
            editor.putInt("morningAzkarTime", 45);
            editor.putInt("morningAzkarSound", 13);

            editor.putBoolean("eveningAzkarEnabled", false);
            editor.putInt("eveningAzkarTime", 30);
            editor.putInt("eveningAzkarSound", 14);

            editor.putBoolean("dohaEnabled", false);
            editor.putInt("dohaTime", 45);
            editor.putInt("dohaSound", 10);

            // The global silent switch starts off, while each prayer's own silent entry starts on,
            // with its time and duration values.
            editor.putBoolean("silentEnabled", false);
            editor.putBoolean("fajirSilentEnabled", true);
            editor.putInt("fajirSilentTime", 15);
            editor.putInt("fajirSilentDuration", 20);

            editor.putBoolean("duhirSilentEnabled", true);
            editor.putInt("duhirSilentTime", 15);
            editor.putInt("duhirSilentDuration", 20);

            editor.putBoolean("aserSilentEnabled", true);
            editor.putInt("aserSilentTime", 15);
            editor.putInt("aserSilentDuration", 20);

            editor.putBoolean("mughribSilentEnabled", true);
            editor.putInt("mughribSilentTime", 5);
            editor.putInt("mughribSilentDuration", 20);

            editor.putBoolean("eshaSilentEnabled", true);
            editor.putInt("eshaSilentTime", 15);
            editor.putInt("eshaSilentDuration", 20);

            editor.putBoolean("silentSoundEnabled", false);

            // Requests location and schedules notifications with the defaults just written;
            // onResume then calls getCurrentLocation again.
            getCurrentLocation();
            new ScheduleNotifications(this);
        }
        editor.putBoolean("firstLaunch", false);
        editor.commit();
    }

    /**
     * Builds one high-priority notification that uses the "full" raw sound, resolved through
     * getIdentifier into an android.resource URI; id 0 means a repeat replaces the earlier one.
     */
    private void fireTestNotification() {
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this);
        mBuilder.setAutoCancel(true);
        mBuilder.setSmallIcon(R.drawable.notification_icon);
        mBuilder.setTicker("This's the ticker");
        mBuilder.setContentTitle("title");
        mBuilder.setContentText("text");

        // The light is on for 800 ms and off for 1000 ms.
        mBuilder.setLights(Color.parseColor("#0cffff"), 800, 1000);
        mBuilder.setPriority(Notification.PRIORITY_HIGH);
        int soundId = getResources().getIdentifier("full", "raw", this.getPackageName());

        mBuilder.setSound(Uri.parse("android.resource://" + getPackageName() + "/" + soundId));

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        mNotificationManager.notify(0, mBuilder.build());
    }

    /**
     * Sends AlarmReceiver a broadcast 5000 ms (5 s) after the call, with name and body extras;
     * request code 10000 together with FLAG_UPDATE_CURRENT means a repeat call reuses the same
     * PendingIntent.
     */
    private void scheduleTestAlarm() {
        Intent alarmIntent = new Intent(this, AlarmReceiver.class);
        alarmIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        Bundle bundle = new Bundle();

        AlarmManager alarmManager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
        Date d = new Date();
        bundle.putString("name", "صلاة الضحى");
        bundle.putString("body", "منبه صلاة الضحى");
        alarmIntent.putExtras(bundle);

        PendingIntent alarmPendingIntent = PendingIntent.getBroadcast(this, 10000, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(d.getTime() + 5000, alarmPendingIntent);
        // An alarm-clock alarm; the same PendingIntent is passed as the show intent and as the
        // operation.
        alarmManager.setAlarmClock(alarmClockInfo, alarmPendingIntent);
    }

    private void rateApp() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("تقييم التطبيق");
        builder.setMessage("إن أعجبك التطبيق فنرجوا منك تقييمه بخمس نجمات في متجر البرامج");

        builder.setPositiveButton("التقييم الآن", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                // Stored before the store opens, so the launch-51 prompt stops even if the store
                // fails to open; "later" leaves it false, so the prompt returns on launch 102.
                editor.putBoolean("isRated", true);
                editor.commit();
                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + getPackageName())));
                }

            }
        });

        builder.setNegativeButton("لاحقاً", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();

            }
        });

        builder.show();

    }

    /**
     * Shown only on the ninth launch; the button only closes the dialog.
     */
    private void warningMessage() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("تنبيه هام");
        builder.setMessage("تأكد دائما من عدم اصطحاب هاتفك معك وأنت داخل إلى دورة المياه حتى لا تقع في امتهان اسم الله عند تنبيه الأذان");

        builder.setPositiveButton("حسناً", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });

        builder.show();

    }

    /**
     * "cameFromMain" is written before the broadcast is scheduled.
     */
    private void setWidgetAlarm() {

        editor.putBoolean("cameFromMain", true);
        editor.commit();

            // schedule Widget broadcast receiver
            Intent intent2 = new Intent(this, WidgetBroadcast.class);
            // Request code 123123 with FLAG_CANCEL_CURRENT replaces any earlier PendingIntent, and
            // cancel clears an alarm set for it before.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(this,
                    123123, intent2, PendingIntent.FLAG_CANCEL_CURRENT);
            AlarmManager alarmDate = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            alarmDate.cancel(pendingIntent);

            // A one-shot RTC alarm set to the current time, so WidgetBroadcast gets one broadcast
            // almost at once without waking the device.
            alarmDate.setExact(AlarmManager.RTC, System.currentTimeMillis(), pendingIntent);
    }

    /**
     * Shows the download offer only until either button is pressed; both set "bloodApp", but
     * dismissing with back does not.
     */
    public void bloodApp() {

        if(sharedPref.getBoolean("bloodApp",false) == true)
            return;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle("بنك الدم ليبيا");
        builder.setMessage("تطبيق بنك الدم ليبيا للبحث عن متبرعين بالدم أو إضافة نفسك كمتبرع");

        builder.setPositiveButton("تحميل", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                Uri uri = Uri.parse("market://details?id=libyabloodbank.mahmoud.com.blood");
                Intent myAppLinkToMarket = new Intent(Intent.ACTION_VIEW, uri);
                myAppLinkToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
                try {
                    startActivity(myAppLinkToMarket);
                } catch (ActivityNotFoundException e) {
                    // Web fallback for when no app handles the market: link.
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=libyabloodbank.mahmoud.com.blood")));
                }
                editor.putBoolean("bloodApp", true);
                editor.commit();

            }
        });


        builder.setNegativeButton("إلغاء",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        editor.putBoolean("bloodApp", true);
                        editor.commit();
                    }
                });
        builder.show();

    }

    /**
     * The positive button only closes the dialog.
     */
    private void purchaseAlert() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("تفعيل التنبيهات");
        builder.setMessage("لسماع صوت الأذان وباقي التنبيهات تحتاج إلى تفعيل التنبيهات.");

        builder.setPositiveButton("تفعيل التنبيهات",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });

        builder.setNegativeButton("إلغاء", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }
}
