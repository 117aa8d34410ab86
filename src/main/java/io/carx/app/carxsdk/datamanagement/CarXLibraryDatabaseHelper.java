/*
 * Keeps one on-device SQLite database of driving-journey data: raw sensor samples, GPS and map
 * points, scores, journeys, trips, support messages and sub-user records, each in its own table.
 * Every table is defined by a CREATE TABLE IF NOT EXISTS string held as a constant, and those
 * strings are run by onCreate, makeSure, createTables and, for journey_table, onUpgrade. Callers
 * get the shared helper through getInstance, open a database themselves and pass that
 * SQLiteDatabase into each add, get, update or delete method, each of which runs one statement
 * against one table. Most get methods return a bounded batch in ascending _id order, matching
 * delete methods remove single rows by _id, and flag columns such as analytics, jstis and state
 * are switched by the update methods.
 */
package io.carx.app.carxsdk.datamanagement;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Extends SQLiteOpenHelper so the framework calls onCreate the first time the database file is
 * opened and onUpgrade when DATABASE_VERSION is higher than the version stored in the file; the
 * private constructor forces all access through getInstance.
 */
public class CarXLibraryDatabaseHelper extends SQLiteOpenHelper {

    //CREATE TABLE IF NOT EXISTS

    private static final String gyroscope_table = "CREATE TABLE IF NOT EXISTS gyroscope_table(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, journey_id INTEGER, subuser INTEGER , " +
            "gx REAL , gy REAL , gz REAL , time TEXT);";


    private static final String accelerometer_table = "CREATE TABLE IF NOT EXISTS accelerometer_table(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, journey_id INTEGER, subuser INTEGER , " +
            "ax REAL , ay REAL , az REAL , time TEXT);";

    private static final String magnetometer_table = "CREATE TABLE IF NOT EXISTS magnetometer_table(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, journey_id INTEGER, subuser INTEGER , " +
            "hx REAL , hy REAL , hz REAL, time TEXT);";

    /**
     * Unlike the three motion-sensor tables, time is REAL here, and the mode column is never set
     * by addGPSValue, so it stays NULL for rows inserted by this class.
     */
    private static final String gps_table = "CREATE TABLE IF NOT EXISTS gps_table(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, journey_id INTEGER, subuser INTEGER , mode INTEGER, " +
            " lat REAL , lon REAL , alt REAL , speed REAL , accuracy REAL, bearing REAL, time REAL);";

    private static final String proximity_table = "CREATE TABLE IF NOT EXISTS proximity_table(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, subuser INTEGER , journey_id INTEGER, time REAL);";

    /**
     * Score rows are read back per journey by getScoreValue; every score, count and duration
     * column here is INTEGER.
     */
    private static final String score_table = "CREATE TABLE IF NOT EXISTS score_table(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, subuser INTEGER , journey_id INTEGER, carx_score INTEGER, speed_score INTEGER, control_score INTEGER, acceleration_score INTEGER, braking_score INTEGER, cornering_score INTEGER, focus_score INTEGER, rapid_acceleration_events INTEGER, time_in_traffic INTEGER, overspeeding_duration INTEGER, harsh_braking_events INTEGER, time INTEGER);";

    /**
     * jstis is a TEXT column used as a two-state marker: getUnsendJourneyValue selects rows whose
     * jstis is the text "0" and updateJoureyValue writes "1". This is also the only table that
     * onUpgrade drops and rebuilds.
     */
    private static final String journey_table = "CREATE TABLE IF NOT EXISTS journey_table(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, journey_id INTEGER, subuser INTEGER, auto_mode INTEGER, start_time INTEGER, end_time INTEGER, duration TEXT, start_location TEXT, end_location TEXT, distance TEXT, jstis TEXT, carx_score INTEGER, speed_score INTEGER, control_score INTEGER, acceleration_score INTEGER, braking_score INTEGER, cornering_score INTEGER, focus_score INTEGER, rapid_acceleration_events INTEGER, time_in_traffic INTEGER, overspeeding_duration INTEGER, harsh_braking_events INTEGER, state INTEGER)";

    private static final String map_table = "CREATE TABLE IF NOT EXISTS map_table(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, journey_id INTEGER, subuser INTEGER, lat REAL, lon REAL, time INTEGER);";

    private static final String eventdetection_table = "CREATE TABLE IF NOT EXISTS eventdetection_table(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, subuser INTEGER , journey_id INTEGER, confidence TEXT, time TEXT);";

    /**
     * analytics is stored as passed to addJourney and later set to 1 by updateJourey; acc_data,
     * mag_data and gyro_data are written on insert but not returned by getJourney.
     */
    private static final String journey_list = "CREATE TABLE IF NOT EXISTS journey_list(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, subuser INTEGER , journey_id INTEGER, state INTEGER, analytics INTEGER, acc_data INTEGER, mag_data INTEGER, gyro_data INTEGER, time REAL);";

    /**
     * duration, distance, time_in_traffic and overspeeding_duration are REAL here, while
     * journey_table and score_table store the same names as TEXT or INTEGER, so values copied
     * between these tables change type.
     */
    private static final String journey_analysis = "CREATE TABLE IF NOT EXISTS journey_analysis(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, journey_id INTEGER, subuser INTEGER, start_time INTEGER, stop_time INTEGER, duration REAL, " +
            "start_location TEXT, distance REAL, avg_speed REAL, carx_score INTEGER, speed_score INTEGER, " +
            "control_score INTEGER, focus_score INTEGER, " +
            "rapid_acceleration_events INTEGER, time_in_traffic REAL, overspeeding_duration REAL, " +
            "harsh_braking_events INTEGER, state INTEGER)";

    private static final String support_table = "CREATE TABLE IF NOT EXISTS support_table(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, subuser INTEGER , sender TEXT, message TEXT, state INTEGER, time REAL);";

    /**
     * Every field except the three ids is TEXT, including the times and the driving distance, so
     * any ordering or arithmetic on them has to be done by the caller.
     */
    private static final String trips_table = "CREATE TABLE IF NOT EXISTS trips_table(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, journey_id INTEGER, subuser INTEGER, trip_id INTEGER, customer_name Text, customer_info Text, start_location Text, stop_location Text, driving_distance Text, expected_time Text, start_time Text, stop_time Text)";

    /**
     * Here distance and duration are INTEGER and status is free text set by addCreateTrip and
     * updateCreateTripStatus.
     */
    private static final String createtrips_table = "CREATE TABLE IF NOT EXISTS createtrips_table(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, trip_id INTEGER, journey_id INTEGER, locations Text, duration INTEGER, distance INTEGER, status Text)";

    /**
     * rotation, inclination and normalize are TEXT, so each holds whatever string form the caller
     * built for that reading.
     */
    private static final String orientation_table = "CREATE TABLE IF NOT EXISTS orientation_table(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, journey_id INTEGER, subuser INTEGER, rotation TEXT, inclination TEXT, normalize TEXT, time TEXT);";

    private static final String pressure_table = "CREATE TABLE IF NOT EXISTS pressure_table(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, subuser INTEGER , journey_id INTEGER, pressure REAL, time TEXT);";

    private static final String temp_table = "CREATE TABLE IF NOT EXISTS temp_table(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, subuser INTEGER , journey_id INTEGER, temp REAL, time TEXT);";

    private static final String humidity_table = "CREATE TABLE IF NOT EXISTS humidity_table(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, subuser INTEGER , journey_id INTEGER, humidity REAL, time TEXT);";

    /**
     * key, not _id, is the identifier every sub-user method matches on, and it has no UNIQUE
     * constraint, so repeated addSubUser calls with one key create several rows that editSubUser
     * and deleteSubUser then change together.
     */
    private static final String subuser = "CREATE TABLE IF NOT EXISTS subuser(" +
            "_id INTEGER PRIMARY KEY AUTOINCREMENT, key INTEGER, name TEXT, mobile TEXT, slot TEXT, additional TEXT);";

    /**
     * Shared helper created lazily by getInstance and guarded by the class lock, because
     * getInstance is static synchronized.
     */
    private static CarXLibraryDatabaseHelper sInstance;

    /**
     * File name SQLiteOpenHelper uses in the app's databases directory; changing it makes the app
     * open a new, empty database.
     */
    private static final String DATABASE_NAME = "carx_sdk_database";
    /**
     * Kept inside the database file; raising it makes the framework call onUpgrade on the next
     * open, which here only rebuilds journey_table.
     */
    private static final int DATABASE_VERSION = 40;


    /**
     * Returns the same helper for the whole process, so all callers share one SQLiteOpenHelper;
     * once the instance exists, the context passed on later calls is not used.
     */
    public static synchronized CarXLibraryDatabaseHelper getInstance(Context context) {

        // Use the application context, which will ensure that you
        // don't accidentally leak an Activity's context.
        if (sInstance == null) {
            sInstance = new CarXLibraryDatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Nothing is opened here: SQLiteOpenHelper creates or upgrades the file only when a readable
     * or writable database is first requested.
     */
    private CarXLibraryDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Runs once, inside a framework transaction, when the database file is new; since it is not
     * rerun for existing files, tables added to the schema later only appear on existing installs
     * through makeSure, createTables or onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(gyroscope_table);

        db.execSQL(accelerometer_table);

        db.execSQL(magnetometer_table);

        db.execSQL(gps_table);

        db.execSQL(proximity_table);

        db.execSQL(score_table);

        db.execSQL(journey_table);

        db.execSQL(map_table);

        db.execSQL(eventdetection_table);

        db.execSQL(journey_list);

        db.execSQL(journey_analysis);

        db.execSQL(support_table);

        db.execSQL(trips_table);

        db.execSQL(createtrips_table);

        db.execSQL(orientation_table);

        db.execSQL(pressure_table);

        db.execSQL(temp_table);

        db.execSQL(humidity_table);

        db.execSQL(subuser);

        // The four sensor tables get journey_id indexes only here; makeSure and createTables do
        // not create them, and these plain CREATE INDEX statements would throw if run where the
        // indexes already exist.
        db.execSQL("CREATE INDEX gyro_journey_index ON gyroscope_table(journey_id)");
        db.execSQL("CREATE INDEX acc_journey_index ON accelerometer_table(journey_id)");
        db.execSQL("CREATE INDEX mag_journey_index ON magnetometer_table(journey_id)");
        db.execSQL("CREATE INDEX gps_journey_index ON gps_table(journey_id)");
    }

    /**
     * Re-runs every table definition; IF NOT EXISTS turns each statement into a no-op for tables
     * already present, so this restores tables dropped by deleteTables without touching rows in
     * the others. Indexes are not recreated.
     */
    public void makeSure(SQLiteDatabase db) {
        db.execSQL(gyroscope_table);
        db.execSQL(accelerometer_table);
        db.execSQL(magnetometer_table);
        db.execSQL(gps_table);
        db.execSQL(proximity_table);
        db.execSQL(score_table);
        db.execSQL(journey_table);
        db.execSQL(map_table);
        db.execSQL(eventdetection_table);
        db.execSQL(journey_list);
        db.execSQL(journey_analysis);
        db.execSQL(support_table);
        db.execSQL(trips_table);
        db.execSQL(createtrips_table);
        db.execSQL(orientation_table);
        db.execSQL(pressure_table);
        db.execSQL(temp_table);
        db.execSQL(humidity_table);
        db.execSQL(subuser);

    }


    /**
     * Parameter order differs from column order: average_speed follows focus_score, and
     * harsh_braking_events comes before the two double durations, so callers must follow this
     * signature rather than the table layout.
     */
    public void addJoureyAnalysis(int j_id, int uid, int start_time, int stop_time, double duration, String start_location, double distance, int carx_score, int speed_score, int control_score,
                                  int focus_score, double average_speed, int rapid_acceleration_events, int harsh_braking_events, double time_in_traffic, double overspeeding_duration, int state, SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("journey_id", j_id);
        values.put("subuser", uid);
        values.put("duration", duration);
        values.put("start_time", start_time);
        values.put("stop_time", stop_time);
        values.put("start_location", start_location);
        values.put("distance", distance);
        values.put("avg_speed", average_speed);
        values.put("carx_score", carx_score);
        values.put("speed_score", speed_score);
        values.put("control_score", control_score);
        values.put("focus_score", focus_score);
        values.put("rapid_acceleration_events", rapid_acceleration_events);
        values.put("time_in_traffic", time_in_traffic);
        values.put("overspeeding_duration", overspeeding_duration);
        values.put("harsh_braking_events", harsh_braking_events);
        values.put("state", state);

        // insert returns the new _id, or -1 on failure instead of throwing; that value is dropped
        // here and in every other add method, so callers cannot tell whether the row was written.
        db.insert("journey_analysis", "_id", values);
    }

    /**
     * Returns every journey_analysis row with no ordering or limit; the caller owns the returned
     * cursor and must close it, as with every get method here.
     */
    public Cursor getJoureyAnalysis(SQLiteDatabase db) {
        return db.query("journey_analysis", new String[]{
                        "_id", "journey_id", "subuser", "start_time", "stop_time", "duration", "start_location",
                        "distance", "avg_speed", "carx_score", "speed_score", "control_score", "focus_score", "rapid_acceleration_events",
                        "time_in_traffic", "overspeeding_duration", "harsh_braking_events", "state"},
                null, null, null, null, null);
    }



    /**
     * Takes uid before j_id, the reverse of addJoureyAnalysis; all descriptive trip fields arrive
     * and are stored as strings.
     */
    public void addPlannedTrip(int uid, int j_id, int trip_id, String customer_name, String customer_info,
                               String start_location, String stop_location, String driving_distance, String expected_time, String start_time, String stop_time, SQLiteDatabase db) {


        ContentValues values = new ContentValues();
        values.put("subuser", uid);
        values.put("journey_id", j_id);
        values.put("trip_id", trip_id);
        values.put("customer_name", customer_name);
        values.put("customer_info", customer_info);
        values.put("start_location", start_location);
        values.put("stop_location", stop_location);
        values.put("driving_distance", driving_distance);
        values.put("expected_time", expected_time);
        values.put("start_time", start_time);
        values.put("stop_time", stop_time);


        db.insert("trips_table", "_id", values);
    }

    public Cursor getPlannedTrip(SQLiteDatabase db) {
        // trip_id is the last projected column, so positional readers find it at index 11. The
        // order-by argument "_id limit 6600" is placed after ORDER BY, giving ascending _id order
        // and at most 6600 rows.
        return db.query("trips_table", new String[]{
                        "_id", "subuser", "journey_id", "customer_name", "customer_info", "start_location", "stop_location", "driving_distance", "expected_time", "start_time", "stop_time", "trip_id"},
                null, null, null, null, "_id limit 6600");
    }


    /**
     * Assigns a journey to every trips_table row whose trip_id matches; with no match nothing
     * changes, and duplicate trip_ids are all updated.
     */
    public void updateTrip(int j_id, int trip_id, SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("journey_id", j_id);
        // trip_id is an int, so the concatenated clause is always a plain numeric comparison such
        // as trip_id=42.
        db.update("trips_table", values, "trip_id=" + trip_id, null);
    }


    /**
     * Signature order is distance then duration, and both are ints stored in INTEGER columns.
     */
    public void addCreateTrip(int trip_id, int journey_id, String locations, int distance, int duration, String status, SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("journey_id", journey_id);
        values.put("trip_id", trip_id);
        values.put("locations", locations);
        values.put("distance", distance);
        values.put("duration", duration);
        values.put("status", status);

        db.insert("createtrips_table", "_id", values);
    }

    public Cursor getCreateTrip(SQLiteDatabase db) {
        return db.query("createtrips_table", new String[]{
                        "_id", "trip_id", "journey_id", "locations", "distance", "duration", "status"},
                null, null, null, null, "_id limit 6600");
    }

    /**
     * id is bound as text, but trip_id has INTEGER affinity, so SQLite converts "42" back to 42
     * for the comparison and stored rows still match.
     */
    public Cursor getCreateTripWithId(SQLiteDatabase db, int id) {
        return db.query("createtrips_table", new String[]{
                        "_id", "trip_id", "journey_id", "locations", "distance", "duration", "status"},
                "trip_id = ?", new String[]{id + ""}, null, null, "_id limit 6600");
    }


    /**
     * Links a journey to every createtrips_table row with this trip_id, the same way updateTrip
     * does for trips_table.
     */
    public void updateCreateTrip(int j_id, int trip_id, SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("journey_id", j_id);
        db.update("createtrips_table", values, "trip_id=" + trip_id, null);
    }

    /**
     * Unlike the other createtrips_table updates, this one matches on journey_id, so it only
     * reaches trips that already carry that journey id from addCreateTrip or updateCreateTrip.
     */
    public void updateCreateTripAnalysis(int distance, int duration, int journey_id, SQLiteDatabase db) {
        ContentValues values = new ContentValues();

        values.put("distance", distance);
        values.put("duration", duration);

        db.update("createtrips_table", values, "journey_id=" + journey_id, null);

    }

    /**
     * Replaces the status text on all rows with this trip_id; a null status stores NULL.
     */
    public void updateCreateTripStatus(String status, int trip_id, SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("status", status);
        db.update("createtrips_table", values, "trip_id=" + trip_id, null);
    }


    /**
     * time is a long written to a REAL column; doubles hold integers up to 2^53 exactly, so
     * millisecond timestamps keep their value.
     */
    public void addJourney(int uid, int j_id, int state, int analytics, int acc_data, int mag_data, int gyro_data, long time, SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("subuser", uid);
        values.put("journey_id", j_id);
        values.put("state", state);
        values.put("analytics", analytics);
        values.put("acc_data", acc_data);
        values.put("mag_data", mag_data);
        values.put("gyro_data", gyro_data);
        values.put("time", time);

        db.insert("journey_list", "_id", values);
    }

    /**
     * Projects only the identifying fields plus state, analytics and time; the three data flags
     * must be read from the table directly.
     */
    public Cursor getJourney(SQLiteDatabase db) {
        return db.query("journey_list", new String[]{
                        "_id", "subuser", "journey_id", "state", "analytics", "time"},
                null, null, null, null, "_id limit 6600");
    }

    /**
     * Sets analytics to 1 on every journey_list row with this journey_id, whatever its state; the
     * other columns are left as they were.
     */
    public void updateJourey(int j_id, SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("analytics", 1);
        db.update("journey_list", values, "journey_id=" + j_id, null);
    }


    /**
     * One call per sample; the float axes are widened to REAL and ds is kept as the caller's time
     * string.
     */
    public void addGyroscopeValue(int uid, int j_id, float x, float y, float z, String ds, SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("subuser", uid);
        values.put("journey_id", j_id);
        values.put("gx", x);
        values.put("gy", y);
        values.put("gz", z);
        values.put("time", ds);

        db.insert("gyroscope_table", "_id", values);
    }


    /**
     * Returns the oldest samples across all journeys, at most 6600; a consumer can process the
     * batch, delete each row by _id and call again until the cursor comes back empty.
     */
    public Cursor getGyroscopeValue(SQLiteDatabase db) {
        return db.query("gyroscope_table", new String[]{
                        "_id", "subuser", "journey_id", "gx", "gy", "gz", "time"},
                null, null, null, null, "_id limit 6600");
    }

    /**
     * Deletes only the row with this _id; an id already removed deletes nothing and raises no
     * error.
     */
    public void deleteGyroscopeValue(int id, SQLiteDatabase db) {
        db.delete("gyroscope_table", "_id=" + id, null);
    }


    /**
     * Same layout and behaviour as addGyroscopeValue, writing the ax, ay and az columns.
     */
    public void addAccelerometerValue(int uid, int j_id, float x, float y, float z, String ds, SQLiteDatabase db) {

        ContentValues values = new ContentValues();

        values.put("subuser", uid);
        values.put("journey_id", j_id);
        values.put("ax", x);
        values.put("ay", y);
        values.put("az", z);
        values.put("time", ds);

        db.insert("accelerometer_table", "_id", values);
    }


    public Cursor getAccelerometerValue(SQLiteDatabase db) {
        return db.query("accelerometer_table", new String[]{
                        "_id", "subuser", "journey_id", "ax", "ay", "az", "time"},
                null, null, null, null, "_id limit 6600");
    }

    public void deleteAccelerometerValue(int id, SQLiteDatabase db) {
        db.delete("accelerometer_table", "_id=" + id, null);
    }


    /**
     * Same layout and behaviour as addGyroscopeValue, writing the hx, hy and hz columns.
     */
    public void addMagnetometerValue(int uid, int j_id, float x, float y, float z, String ds, SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("subuser", uid);
        values.put("journey_id", j_id);
        values.put("hx", x);
        values.put("hy", y);
        values.put("hz", z);
        values.put("time", ds);

        db.insert("magnetometer_table", "_id", values);
    }


    public Cursor getMagnetometerValue(SQLiteDatabase db) {
        return db.query("magnetometer_table", new String[]{
                        "_id", "subuser", "journey_id", "hx", "hy", "hz", "time"},
                null, null, null, null, "_id limit 6600");
    }

    public void deleteMagnetometerValue(int id, SQLiteDatabase db) {
        db.delete("magnetometer_table", "_id=" + id, null);
    }

    /**
     * Unlike the motion sensors, ds is a long stored in the REAL time column, and speed, accuracy
     * and bearing are floats widened to REAL.
     */
    public void addGPSValue(int uid, int j_id, double lat, double lon, double alt, float speed, float accuracy, float bearing, long ds, SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("subuser", uid);
        values.put("journey_id", j_id);
        values.put("lat", lat);
        values.put("lon", lon);
        values.put("alt", alt);
        values.put("speed", speed);
        values.put("accuracy", accuracy);
        values.put("bearing", bearing);
        values.put("time", ds);

        db.insert("gps_table", "_id", values);
    }


    /**
     * Batches here are capped at 6000 rows, and bearing is projected before accuracy, the reverse
     * of the insert and table order, which matters to positional readers.
     */
    public Cursor getGPSValue(SQLiteDatabase db) {
        return db.query("gps_table", new String[]{
                        "_id", "subuser", "journey_id", "lat", "lon", "alt", "speed", "bearing", "accuracy", "time"},
                null, null, null, null, "_id limit 6000");
    }

    public void deleteGPSValue(int id, SQLiteDatabase db) {
        db.delete("gps_table", "_id=" + id, null);
    }

    /**
     * Stores only that an event occurred for a journey at time ds; the table has no reading
     * column.
     */
    public void addProximityValue(int uid, int j_id, long ds, SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("subuser", uid);
        values.put("journey_id", j_id);
        values.put("time", ds);

        db.insert("proximity_table", "_id", values);
    }


    public Cursor getProximityValue(SQLiteDatabase db) {
        return db.query("proximity_table", new String[]{
                        "_id", "subuser", "journey_id", "time"},
                null, null, null, null, "_id limit 6600");
    }

    public void deleteProximityValue(int id, SQLiteDatabase db) {
        db.delete("proximity_table", "_id=" + id, null);
    }

    /**
     * confidence is kept as the caller's string, so any numeric handling happens where it is read.
     */
    public void addEventDetectionValue(int uid, int j_id, String confidence, String ds, SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("subuser", uid);
        values.put("journey_id", j_id);
        values.put("confidence", confidence);
        values.put("time", ds);

        db.insert("eventdetection_table", "_id", values);
    }


    public Cursor getEventDetectionValue(SQLiteDatabase db) {
        return db.query("eventdetection_table", new String[]{
                        "_id", "subuser", "journey_id", "confidence", "time"},
                null, null, null, null, "_id limit 6600");
    }

    public void deleteEventDetectionValue(int id, SQLiteDatabase db) {
        db.delete("eventdetection_table", "_id=" + id, null);
    }


    /**
     * The short parameter names are written to the columns named in the puts below, so callers
     * must follow this signature's order: acce, brake and corner come before control and focus.
     */
    public void addScoreValue(int uid, int j_id, int score, int speed, int acce, int brake, int corner, int control, int focus,
                              int rapid, int traffic, int over, int harsh, int time, SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("subuser", uid);
        values.put("journey_id", j_id);
        values.put("carx_score", score);
        values.put("speed_score", speed);
        values.put("acceleration_score", acce);
        values.put("braking_score", brake);
        values.put("cornering_score", corner);
        values.put("control_score", control);
        values.put("focus_score", focus);
        values.put("rapid_acceleration_events", rapid);
        values.put("time_in_traffic", traffic);
        values.put("overspeeding_duration", over);
        values.put("harsh_braking_events", harsh);
        values.put("time", time);


        db.insert("score_table", "_id", values);
    }


    /**
     * Returns all score rows for one journey, unordered and unlimited; j_id is bound as text and
     * matched through INTEGER affinity, as in getCreateTripWithId.
     */
    public Cursor getScoreValue(int j_id, SQLiteDatabase db) {
        return db.query("score_table", new String[]{
                        "_id", "subuser", "journey_id", "carx_score", "speed_score", "acceleration_score",
                        "braking_score", "cornering_score", "control_score", "focus_score", "rapid_acceleration_events",
                        "time_in_traffic", "overspeeding_duration", "harsh_braking_events", "time"},
                "journey_id= ?", new String[]{j_id + ""}, null, null, null);
    }

    public void deleteScoreValue(int id, SQLiteDatabase db) {
        db.delete("score_table", "_id=" + id, null);
    }


    /**
     * mode goes into auto_mode, and start and stop into start_time and end_time; the jstis string
     * given here decides whether getUnsendJourneyValue later picks the row up, which it does only
     * for exactly "0".
     */
    public void addJoureyValue(int j_id, int uid, int mode, int start, int stop, String duration, String start_location, String end_location, String dist, String jstis,
                               int score, int speed, int acce, int brake, int corner, int control, int focus, int rapid, int traffic, int over,
                               int harsh, int state, SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("journey_id", j_id);
        values.put("subuser", uid);
        values.put("auto_mode", mode);
        values.put("duration", duration);
        values.put("start_time", start);
        values.put("end_time", stop);
        values.put("start_location", start_location);
        values.put("end_location", end_location);
        values.put("distance", dist);
        values.put("jstis", jstis);
        values.put("carx_score", score);
        values.put("speed_score", speed);
        values.put("acceleration_score", acce);
        values.put("braking_score", brake);
        values.put("cornering_score", corner);
        values.put("control_score", control);
        values.put("focus_score", focus);
        values.put("rapid_acceleration_events", rapid);
        values.put("time_in_traffic", traffic);
        values.put("overspeeding_duration", over);
        values.put("harsh_braking_events", harsh);
        values.put("state", state);

        db.insert("journey_table", "_id", values);
    }

    public Cursor getJoureyValue(SQLiteDatabase db) {
        return db.query("journey_table", new String[]{
                        "_id", "journey_id", "subuser", "auto_mode", "start_time", "end_time", "duration", "start_location",
                        "end_location", "distance", "jstis", "carx_score", "speed_score", "acceleration_score",
                        "braking_score", "cornering_score", "control_score", "focus_score", "rapid_acceleration_events",
                        "time_in_traffic", "overspeeding_duration", "harsh_braking_events", "state"},
                null, null, null, null, null);
    }

    /**
     * jstis has TEXT affinity, so only rows whose stored text equals "0" match; the score columns
     * are not projected.
     */
    public Cursor getUnsendJourneyValue(SQLiteDatabase db) {
        return db.query("journey_table", new String[]{
                        "_id", "journey_id", "subuser", "auto_mode", "start_time", "end_time", "duration", "start_location",
                        "end_location", "distance", "jstis", "state"},
                "jstis= ?", new String[]{"0"}, null, null, null);
    }

    public void deleteJoureyValue(int id, SQLiteDatabase db) {
        db.delete("journey_table", "_id=" + id, null);
    }

    /**
     * Marks one row by _id, not by journey_id, writing "1" so the row no longer appears in
     * getUnsendJourneyValue results.
     */
    public void updateJoureyValue(int id, SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("jstis", "1");
        db.update("journey_table", values, "_id=" + id, null);
    }


    public void addOrientationValue(int uid, int j_id, String rotation, String inclination, String normalize, String ds, SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("subuser", uid);
        values.put("journey_id", j_id);
        values.put("rotation", rotation);
        values.put("inclination", inclination);
        values.put("normalize", normalize);
        values.put("time", ds);

        db.insert("orientation_table", "_id", values);
    }


    public Cursor getOrientationValue(SQLiteDatabase db) {
        return db.query("orientation_table", new String[]{
                        "_id", "subuser", "journey_id", "rotation", "inclination", "normalize", "time"},
                null, null, null, null, "_id limit 6600");
    }

    public void deleteOrientationValue(int id, SQLiteDatabase db) {
        db.delete("orientation_table", "_id=" + id, null);
    }


    /**
     * time is an int here, unlike the long timestamps used for GPS and proximity rows.
     */
    public void addMapValue(int uid, int j_id, double lat, double lon, int time, SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("subuser", uid);
        values.put("journey_id", j_id);
        values.put("lat", lat);
        values.put("lon", lon);
        values.put("time", time);

        db.insert("map_table", "_id", values);
    }

    /**
     * Returns one journey's points in insertion order, at most 6600, with j_id bound as text and
     * matched through INTEGER affinity.
     */
    public Cursor getMapValue(int j_id, SQLiteDatabase db) {
        String[] columns = {"_id", "subuser", "journey_id", "lat", "lon", "time"};
        return db.query("map_table", columns,
                "journey_id= ?", new String[]{"" + j_id}, null, null, "_id limit 6600");
    }

    public void deleteMapValue(int id, SQLiteDatabase db) {
        db.delete("map_table", "_id=" + id, null);
    }


    /**
     * Pressure, temperature and humidity share one pattern: a single float reading and a
     * caller-supplied time string per row, read back in batches of 6600 and deleted by _id.
     */
    public void addPressureValue(int uid, int j_id, float value, String time, SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("subuser", uid);
        values.put("journey_id", j_id);
        values.put("pressure", value);
        values.put("time", time);

        db.insert("pressure_table", "_id", values);
    }

    public Cursor getPressureValue(SQLiteDatabase db) {
        return db.query("pressure_table", new String[]{
                        "_id", "subuser", "journey_id", "pressure", "time"},
                null, null, null, null, "_id limit 6600");
    }

    public void deletePressureValue(int id, SQLiteDatabase db) {
        db.delete("pressure_table", "_id=" + id, null);
    }

    public void addTempValue(int uid, int j_id, float value, String time, SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("subuser", uid);
        values.put("journey_id", j_id);
        values.put("temp", value);
        values.put("time", time);

        db.insert("temp_table", "_id", values);
    }

    public Cursor getTempValue(SQLiteDatabase db) {
        return db.query("temp_table", new String[]{
                        "_id", "subuser", "journey_id", "temp", "time"},
                null, null, null, null, "_id limit 6600");
    }

    public void deleteTempValue(int id, SQLiteDatabase db) {
        db.delete("temp_table", "_id=" + id, null);
    }

    public void addHumidityValue(int uid, int j_id, float value, String time, SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("subuser", uid);
        values.put("journey_id", j_id);
        values.put("humidity", value);
        values.put("time", time);

        db.insert("humidity_table", "_id", values);
    }

    public Cursor getHumidityValue(SQLiteDatabase db) {
        return db.query("humidity_table", new String[]{
                        "_id", "subuser", "journey_id", "humidity", "time"},
                null, null, null, null, "_id limit 6600");
    }

    public void deleteHumidityValue(int id, SQLiteDatabase db) {
        db.delete("humidity_table", "_id=" + id, null);
    }


    /**
     * SQLiteOpenHelper calls this only when the stored version is lower than DATABASE_VERSION, so
     * the check always passes here; going from 39 to 40, for example, drops journey_table with all
     * its rows and rebuilds it, while every other table keeps its data and existing columns.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        if (newVersion > oldVersion) {
            db.execSQL("drop table if exists journey_table");
            db.execSQL(journey_table);
        }
    }


    /**
     * Removes every subuser row with this key; a key with no rows deletes nothing.
     */
    public void deleteSubUser(int key, SQLiteDatabase db) {
        db.delete("subuser", "key=" + key, null);
    }


    /**
     * Overwrites name, mobile, slot and additional on all rows with this key; null arguments store
     * NULL, and an unknown key updates nothing.
     */
    public void editSubUser(int key, String name, String mobile, String slot, String additional, SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("mobile", mobile);
        values.put("slot", slot);
        values.put("additional", additional);

        db.update("subuser", values, "key=" + key, null);

    }

    /**
     * Returns key first and then the four text fields, with no _id and no ordering.
     */
    public Cursor pullSubUser(SQLiteDatabase db) {
        return db.query("subuser", new String[]{
                        "key", "name", "mobile", "slot", "additional"},
                null, null, null, null, null);
    }

    /**
     * Inserts a new row even if the key already exists; see the subuser table note.
     */
    public void addSubUser(int key, String name, String mobile, String slot, String additional, SQLiteDatabase db) {
        ContentValues values = new ContentValues();
        values.put("key", key);
        values.put("name", name);
        values.put("mobile", mobile);
        values.put("slot", slot);
        values.put("additional", additional);

        db.insert("subuser", "_id", values);
    }

    /**
     * Drops these five tables with their data; until createTables or makeSure runs, queries on
     * them throw and inserts return -1. The sensor, score, journey and sub-user tables are
     * untouched.
     */
    public void deleteTables(SQLiteDatabase db) {

        db.execSQL("drop table if exists journey_list");
        db.execSQL("drop table if exists map_table");
        db.execSQL("drop table if exists journey_analysis");
        db.execSQL("drop table if exists support_table");
        db.execSQL("drop table if exists trips_table");

    }

    /**
     * Recreates exactly the five tables deleteTables drops, so calling deleteTables and then
     * createTables leaves them present and empty.
     */
    public void createTables(SQLiteDatabase db) {

        db.execSQL(journey_analysis);
        db.execSQL(journey_list);
        db.execSQL(map_table);
        db.execSQL(support_table);
        db.execSQL(trips_table);
    }


    /**
     * Takes time before state, while the table lists state first; time is a long stored in a REAL
     * column.
     */
    public void addSupportData(int uid, String name, String msg, long time, int state, SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("subuser", uid);
        values.put("sender", name);
        values.put("message", msg);
        values.put("time", time);
        values.put("state", state);


        db.insert("support_table", "_id", values);
    }


    /**
     * Returns at most 6600 messages in ascending _id order, projecting time before state.
     */
    public Cursor getSupportData(SQLiteDatabase db) {
        return db.query("support_table", new String[]{
                        "_id", "subuser", "sender", "message", "time", "state"},
                null, null, null, null, "_id limit 6600");
    }


    public void deleteSupportData(int id, SQLiteDatabase db) {
        db.delete("support_table", "_id=" + id, null);
    }

    /**
     * Sets state to 1 on the single row with this _id; the message itself is not changed.
     */
    public void updateSupportData(int id, SQLiteDatabase db) {

        ContentValues values = new ContentValues();
        values.put("state", 1);
        db.update("support_table", values, "_id=" + id, null);
    }




}
