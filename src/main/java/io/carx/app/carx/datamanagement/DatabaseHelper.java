/*
 * Keeps one SQLite database of driving data: sub-users, vehicles, raw motion and environment
 * sensor samples, GPS points, per-journey scores and summaries, and event and journey lists. The
 * schema lives in CREATE TABLE IF NOT EXISTS strings that onCreate, makeSure and createTables run.
 * Each table then gets its own add, get and delete helpers, and a few also get an edit or update.
 * Every helper works on a SQLiteDatabase the caller passes in, so opening it through the helper
 * from getInstance and closing it stays with the caller. Most readers return rows in _id order
 * capped at 6600, and the matching delete helpers remove one row by _id, so a batch can be read
 * and then removed row by row.
 */
package io.carx.app.carx.datamanagement;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Extends SQLiteOpenHelper, so the framework calls onCreate the first time the database file is
 * opened, and onUpgrade when the version stored in the file is lower than DATABASE_VERSION.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Process-wide helper handed out by getInstance. It is set once and never cleared, so all
     * callers share it and the SQLiteDatabase object that SQLiteOpenHelper caches.
     */
    private static DatabaseHelper sInstance;
    /**
     * Schema version given to SQLiteOpenHelper. Raising it makes the next open of an existing file
     * run onUpgrade, which here rebuilds only journey_table.
     */
    private final static int DATABASE_VERSION = 38;
    /**
     * File name of the database in the app's private database directory; the same name always
     * opens the same data.
     */
    private final static String DATABASE_NAME = "carx_database";
    /**
     * Sub-user table. key is supplied by the caller and has no UNIQUE constraint, so it is
     * separate from the autoincrement _id. Two rows may share a key, and editSubUser and
     * deleteSubUser then act on both.
     */
    private final static String usbuser = "CREATE TABLE IF NOT EXISTS subuser(_id INTEGER PRIMARY KEY AUTOINCREMENT, key INTEGER, name TEXT, mobile TEXT, slot TEXT, additional TEXT);";
    /**
     * Each sensor table stores one row per sample, tagged with subuser and journey_id. Here time
     * is TEXT and is kept exactly as the caller formats it.
     */
    private final static String gyroscope_table = "CREATE TABLE IF NOT EXISTS gyroscope_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, journey_id INTEGER, subuser INTEGER , gx REAL , gy REAL , gz REAL , time TEXT);";
    private final static String accelerometer_table = "CREATE TABLE IF NOT EXISTS accelerometer_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, journey_id INTEGER, subuser INTEGER , ax REAL , ay REAL , az REAL , time TEXT);";
    private final static String magnetometer_table = "CREATE TABLE IF NOT EXISTS magnetometer_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, journey_id INTEGER, subuser INTEGER , hx REAL , hy REAL , hz REAL, time TEXT);";
    /**
     * Proximity rows hold no measured value, only who, which journey and the time string.
     */
    private final static String proximity_table = "CREATE TABLE IF NOT EXISTS proximity_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, subuser INTEGER , journey_id INTEGER, time TEXT);";
    /**
     * Vehicle rows are matched by mobile in editvehicles and deletevehicles, although mobile is
     * not declared unique.
     */
    private final static String vehicles = "CREATE TABLE IF NOT EXISTS vehicles(_id INTEGER PRIMARY KEY AUTOINCREMENT, key INTEGER,name TEXT, mobile TEXT, vehicleNumber TEXT, path TEXT, vehicleType TEXT);";
    /**
     * Per-journey score rows. time is INTEGER here, unlike the TEXT time of the sensor tables, and
     * getScoreValue reads the rows back by journey_id.
     */
    private final static String score_table = "CREATE TABLE IF NOT EXISTS score_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, subuser INTEGER , journey_id INTEGER, carx_score INTEGER, speed_score INTEGER, control_score INTEGER, acceleration_score INTEGER, braking_score INTEGER, cornering_score INTEGER, focus_score INTEGER, rapid_acceleration_events INTEGER, time_in_traffic INTEGER, overspeeding_duration INTEGER, harsh_braking_events INTEGER, time INTEGER);";
    /**
     * Journey summary table. jstis is TEXT and holds the flag that getUnsendJourneyValue reads
     * ("0") and updateJoureyValue writes ("1"). duration and distance are TEXT here, while
     * journey_analysis keeps them as REAL.
     */
    private final static String journey_table = "CREATE TABLE IF NOT EXISTS journey_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, journey_id INTEGER, subuser INTEGER, auto_mode INTEGER, start_time INTEGER, end_time INTEGER, duration TEXT, start_location TEXT, end_location TEXT, distance TEXT, jstis TEXT, carx_score INTEGER, speed_score INTEGER, control_score INTEGER, acceleration_score INTEGER, braking_score INTEGER, cornering_score INTEGER, focus_score INTEGER, rapid_acceleration_events INTEGER, time_in_traffic INTEGER, overspeeding_duration INTEGER, harsh_braking_events INTEGER, state INTEGER)";
    /**
     * GPS points per journey. lat and lon are REAL and time is INTEGER, matching the int that
     * addMapValue receives.
     */
    private final static String map_table = "CREATE TABLE IF NOT EXISTS map_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, journey_id INTEGER, subuser INTEGER, lat REAL, lon REAL, time INTEGER);";
    private final static String orientation_table = "CREATE TABLE IF NOT EXISTS orientation_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, journey_id INTEGER, subuser INTEGER, rotation TEXT, inclination TEXT, normalize TEXT, time TEXT);";
    private final static String temp_table = "CREATE TABLE IF NOT EXISTS temp_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, subuser INTEGER , journey_id INTEGER, temp REAL , time TEXT);";
    private final static String humidity_table = "CREATE TABLE IF NOT EXISTS humidity_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, subuser INTEGER , journey_id INTEGER, humidity REAL ,  time TEXT);";
    private final static String pressure_table = "CREATE TABLE IF NOT EXISTS pressure_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, subuser INTEGER , journey_id INTEGER, pressure REAL, time TEXT);";
    private final static String gravity_table = "CREATE TABLE IF NOT EXISTS gravity_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, journey_id INTEGER, subuser INTEGER , gravity_x REAL , gravity_y REAL , gravity_z REAL , time TEXT);";
    private final static String rotation_table = "CREATE TABLE IF NOT EXISTS rotation_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, journey_id INTEGER, subuser INTEGER , rotation_x REAL , rotation_y REAL , rotation_z REAL , time TEXT);";
    private final static String linearacc_table = "CREATE TABLE IF NOT EXISTS linearacc_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, journey_id INTEGER, subuser INTEGER , lax REAL , lay REAL , laz REAL , time TEXT);";
    private final static String eventdetection_table = "CREATE TABLE IF NOT EXISTS eventdetection_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, subuser INTEGER , journey_id INTEGER, confidence TEXT, time TEXT);";
    private final static String support_table = "CREATE TABLE IF NOT EXISTS support_table(_id INTEGER PRIMARY KEY AUTOINCREMENT, subuser INTEGER , sender TEXT, message TEXT, state INTEGER, time REAL);";
    /**
     * time is REAL, so the long that addJourney stores is held as a floating value under REAL
     * affinity. For example, 1000 reads back as 1000.0.
     */
    private final static String journey_list = "CREATE TABLE IF NOT EXISTS journey_list(_id INTEGER PRIMARY KEY AUTOINCREMENT, subuser INTEGER , journey_id INTEGER, state INTEGER, time REAL);";
    /**
     * Analysis summary table. Unlike journey_table it has avg_speed and stop_time, and it has no
     * acceleration, braking or cornering scores.
     */
    private final static String journey_analysis = "CREATE TABLE IF NOT EXISTS journey_analysis(_id INTEGER PRIMARY KEY AUTOINCREMENT, journey_id INTEGER, subuser INTEGER, start_time INTEGER, stop_time INTEGER, duration REAL, start_location TEXT, distance REAL, avg_speed REAL, carx_score INTEGER, speed_score INTEGER, control_score INTEGER, focus_score INTEGER, rapid_acceleration_events INTEGER, time_in_traffic REAL, overspeeding_duration REAL, harsh_braking_events INTEGER, state INTEGER)";
    /**
     * Event rows hold a free-text path and note per sub-user, with no journey_id.
     */
    private final static String event_list = "CREATE TABLE IF NOT EXISTS event_list(_id INTEGER PRIMARY KEY AUTOINCREMENT, subuser INTEGER , path TEXT, note TEXT, time REAL);";

    /**
     * Synchronized, so two threads calling at the same moment cannot both see null and build two
     * helpers. After the first call, the context argument of later calls is ignored.
     */
    public static synchronized DatabaseHelper getInstance(Context context) {
        if (sInstance == null) {

            // Use the application context, which will ensure that you
            // don't accidentally leak an Activity's context.
            sInstance = new DatabaseHelper(context.getApplicationContext());
        }
        return sInstance;
    }

    /**
     * Private, so instances come only from getInstance. The null factory makes queries return the
     * framework's default cursor type.
     */
    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * The helper runs this inside a transaction. If any statement throws, the version is not
     * recorded and the next open tries again. All 21 create statements run here, vehicles
     * included.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(usbuser);
        db.execSQL(vehicles);
        db.execSQL(gyroscope_table);
        db.execSQL(accelerometer_table);
        db.execSQL(magnetometer_table);
        db.execSQL(proximity_table);
        db.execSQL(score_table);
        db.execSQL(journey_table);
        db.execSQL(map_table);
        db.execSQL(orientation_table);
        db.execSQL(temp_table);
        db.execSQL(humidity_table);
        db.execSQL(pressure_table);
        db.execSQL(gravity_table);
        db.execSQL(rotation_table);
        db.execSQL(linearacc_table);
        db.execSQL(eventdetection_table);
        db.execSQL(support_table);
        db.execSQL(journey_list);
        db.execSQL(journey_analysis);
        db.execSQL(event_list);
    }

    /**
     * Re-runs the create statements for the same tables as onCreate except vehicles. Because each
     * uses IF NOT EXISTS, existing tables and their rows stay untouched and only absent ones are
     * created, for example the three that deleteTables drops.
     */
    public void makeSure(SQLiteDatabase db) {
        db.execSQL(usbuser);
        db.execSQL(gyroscope_table);
        db.execSQL(accelerometer_table);
        db.execSQL(magnetometer_table);
        db.execSQL(proximity_table);
        db.execSQL(score_table);
        db.execSQL(journey_table);
        db.execSQL(map_table);
        db.execSQL(orientation_table);
        db.execSQL(temp_table);
        db.execSQL(humidity_table);
        db.execSQL(pressure_table);
        db.execSQL(gravity_table);
        db.execSQL(rotation_table);
        db.execSQL(linearacc_table);
        db.execSQL(eventdetection_table);
        db.execSQL(support_table);
        db.execSQL(journey_list);
        db.execSQL(journey_analysis);
        db.execSQL(event_list);
    }

    /**
     * Inserts one event_list row. The "_id" nullColumnHack only matters for an empty
     * ContentValues, which cannot happen here. insert reports failure by returning -1 instead of
     * throwing, and no result goes back to the caller, as in every add helper below.
     */
    public void addEvent(int subuser, String path, String note, long time, SQLiteDatabase db) {

        final ContentValues recordValues = new ContentValues();
        recordValues.put("subuser", subuser);
        recordValues.put("path", path);
        recordValues.put("note", note);
        recordValues.put("time", time);
        db.insert("event_list", "_id", recordValues);

    }

    /**
     * "_id limit 6600" is passed as the ORDER BY argument, so SQLite runs ORDER BY _id limit 6600
     * and returns at most the 6600 lowest ids. With 7000 rows stored, the last 400 only show up
     * after earlier rows are deleted. Every reader with this argument behaves the same way.
     */
    public Cursor getEvent(SQLiteDatabase db) {
        return db.query("event_list", new String[]{"_id", "subuser", "path", "note", "time"}, null, null, null, null, "_id limit 6600");
    }

    /**
     * Builds the WHERE clause from the int, for example "_id=42". An id that no longer exists
     * deletes zero rows and raises no error; the other delete-by-_id helpers work the same way.
     */
    public void deleteEvent(int id, SQLiteDatabase db) {
        db.delete("event_list", "_id=" + id, null);
    }

    /**
     * startTime and stopTime are int, so they must fit in 32 bits; any value above 2,147,483,647
     * cannot be passed. duration, distance, avgSpeed, timeInTraffic and overspeeding are doubles
     * and match the REAL columns.
     */
    public void addJoureyAnalysis(int journey_id, int subuser, int startTime, int stopTime, double duration,
                                  String startLocation, double distance, int carxScore, int speed,
                                  int control, int focus, double avgSpeed, int rapidAcceleration,
                                  int harshBraking, double timeInTraffic, double overspeeding, int state, SQLiteDatabase db) {
        final ContentValues recordValues = new ContentValues();
        recordValues.put("journey_id", journey_id);
        recordValues.put("subuser", subuser);
        recordValues.put("duration", duration);
        recordValues.put("start_time", startTime);
        recordValues.put("stop_time", stopTime);
        recordValues.put("start_location", startLocation);
        recordValues.put("distance", distance);
        recordValues.put("avg_speed", avgSpeed);
        recordValues.put("carx_score", carxScore);
        recordValues.put("speed_score", speed);
        recordValues.put("control_score", control);
        recordValues.put("focus_score", focus);
        recordValues.put("rapid_acceleration_events", rapidAcceleration);
        recordValues.put("time_in_traffic", timeInTraffic);
        recordValues.put("overspeeding_duration", overspeeding);
        recordValues.put("harsh_braking_events", harshBraking);
        recordValues.put("state", state);
        db.insert("journey_analysis", "_id", recordValues);
    }

    /**
     * No filter, order or limit, so every journey_analysis row comes back in whatever order SQLite
     * scans. Callers that read columns by position depend on the order of this 18-name projection.
     */
    public Cursor getJoureyAnalysis(SQLiteDatabase db) {
        return db.query("journey_analysis", new String[]{
                "_id", "journey_id", "subuser", "start_time", "stop_time", "duration",
                "start_location", "distance", "avg_speed", "carx_score", "speed_score",
                "control_score", "focus_score",
                "rapid_acceleration_events", "time_in_traffic", "overspeeding_duration", "harsh_braking_events", "state"
        }, null, null, null, null, null);
    }

    /**
     * Adds one journey_list row. Nothing prevents the same journey_id from being added twice, and
     * deleteJourney then removes both rows.
     */
    public void addJourney(int subuser, int journey_id, int state, long time, SQLiteDatabase db) {

        final ContentValues recordValues = new ContentValues();
        recordValues.put("subuser", subuser);
        recordValues.put("journey_id", journey_id);
        recordValues.put("state", state);
        recordValues.put("time", time);
        db.insert("journey_list", "_id", recordValues);

    }

    /**
     * Returns rows from all sub-users and journeys in _id order, capped at 6600 like the other
     * list readers.
     */
    public Cursor getJourney(SQLiteDatabase db) {
        return db.query("journey_list", new String[]{"_id", "subuser", "journey_id", "state", "time"}, null, null, null, null, "_id limit 6600");
    }

    /**
     * Matches on journey_id, not _id, so all journey_list rows for that journey go at once. This
     * differs from the other delete helpers, which take an _id.
     */
    public void deleteJourney(int journey_id, SQLiteDatabase db) {
        db.delete("journey_list", "journey_id=" + journey_id, null);
    }

    /**
     * The gyroscope, accelerometer, magnetometer, gravity, rotation and linear-acceleration add
     * helpers share this shape and differ only in table and column names. Floats widen to REAL,
     * and time is stored verbatim.
     */
    public void addGyroscopeValue(int subuser, int journey_id, float x, float y, float z, String time, SQLiteDatabase db) {

        final ContentValues recordValues = new ContentValues();
        recordValues.put("subuser", subuser);
        recordValues.put("journey_id", journey_id);
        recordValues.put("gx", x);
        recordValues.put("gy", y);
        recordValues.put("gz", z);
        recordValues.put("time", time);
        db.insert("gyroscope_table", "_id", recordValues);

    }

    /**
     * Not filtered by journey or sub-user, so samples from several journeys can share one batch.
     * Each row's journey_id tells them apart.
     */
    public Cursor getGyroscopeValue(SQLiteDatabase db) {
        return db.query("gyroscope_table", new String[]{"_id", "subuser", "journey_id", "gx", "gy", "gz", "time"}, null, null, null, null, "_id limit 6600");
    }

    public void deleteGyroscopeValue(int id, SQLiteDatabase db) {
        db.delete("gyroscope_table", "_id=" + id, null);
    }

    public void addAccelerometerValue(int subuser, int journey_id, float x, float y, float z, String time, SQLiteDatabase db) {

        final ContentValues recordValues = new ContentValues();
        recordValues.put("subuser", subuser);
        recordValues.put("journey_id", journey_id);
        recordValues.put("ax", x);
        recordValues.put("ay", y);
        recordValues.put("az", z);
        recordValues.put("time", time);
        db.insert("accelerometer_table", "_id", recordValues);

    }

    /**
     * Returns the 6600 lowest-id accelerometer rows across every journey, in the same column order
     * as the other three-axis readers.
     */
    public Cursor getAccelerometerValue(SQLiteDatabase db) {
        return db.query("accelerometer_table", new String[]{"_id", "subuser", "journey_id", "ax", "ay", "az", "time"}, null, null, null, null, "_id limit 6600");
    }

    public void deleteAccelerometerValue(int id, SQLiteDatabase db) {
        db.delete("accelerometer_table", "_id=" + id, null);
    }

    public void addMagnetometerValue(int subuser, int journey_id, float x, float y, float z, String time, SQLiteDatabase db) {

        final ContentValues recordValues = new ContentValues();
        recordValues.put("subuser", subuser);
        recordValues.put("journey_id", journey_id);
        recordValues.put("hx", x);
        recordValues.put("hy", y);
        recordValues.put("hz", z);
        recordValues.put("time", time);
        db.insert("magnetometer_table", "_id", recordValues);

    }

    public Cursor getMagnetometerValue(SQLiteDatabase db) {
        return db.query("magnetometer_table", new String[]{"_id", "subuser", "journey_id", "hx", "hy", "hz", "time"}, null, null, null, null, "_id limit 6600");
    }

    public void deleteMagnetometerValue(int id, SQLiteDatabase db) {
        db.delete("magnetometer_table", "_id=" + id, null);
    }

    public void addGravityValue(int subuser, int journey_id, float x, float y, float z, String time, SQLiteDatabase db) {

        final ContentValues recordValues = new ContentValues();
        recordValues.put("subuser", subuser);
        recordValues.put("journey_id", journey_id);
        recordValues.put("gravity_x", x);
        recordValues.put("gravity_y", y);
        recordValues.put("gravity_z", z);
        recordValues.put("time", time);
        db.insert("gravity_table", "_id", recordValues);

    }

    public Cursor getGravityValue(SQLiteDatabase db) {
        return db.query("gravity_table", new String[]{"_id", "subuser", "journey_id", "gravity_x", "gravity_y", "gravity_z", "time"}, null, null, null, null, "_id limit 6600");
    }

    /**
     * Deletes one gravity_table row by _id. It has no effect on the other sensor tables, which
     * must each be cleared through their own delete helper.
     */
    public void deleteGravityValue(int id, SQLiteDatabase db) {
        db.delete("gravity_table", "_id=" + id, null);
    }

    public void addRotationValue(int subuser, int journey_id, float x, float y, float z, String time, SQLiteDatabase db) {

        final ContentValues recordValues = new ContentValues();
        recordValues.put("subuser", subuser);
        recordValues.put("journey_id", journey_id);
        recordValues.put("rotation_x", x);
        recordValues.put("rotation_y", y);
        recordValues.put("rotation_z", z);
        recordValues.put("time", time);
        db.insert("rotation_table", "_id", recordValues);

    }

    /**
     * Reads rotation_table. Its matching delete helper is deleteRoationValue, which takes an _id
     * from this cursor.
     */
    public Cursor getRotationValue(SQLiteDatabase db) {
        return db.query("rotation_table", new String[]{"_id", "subuser", "journey_id", "rotation_x", "rotation_y", "rotation_z", "time"}, null, null, null, null, "_id limit 6600");
    }

    /**
     * Removes a row from rotation_table, the table that addRotationValue and getRotationValue use.
     */
    public void deleteRoationValue(int id, SQLiteDatabase db) {
        db.delete("rotation_table", "_id=" + id, null);
    }

    public void addLinearAccValue(int subuser, int journey_id, float x, float y, float z, String time, SQLiteDatabase db) {

        final ContentValues recordValues = new ContentValues();
        recordValues.put("subuser", subuser);
        recordValues.put("journey_id", journey_id);

        recordValues.put("lax", x);
        recordValues.put("lay", y);
        recordValues.put("laz", z);
        recordValues.put("time", time);
        db.insert("linearacc_table", "_id", recordValues);

    }

    public Cursor getLinearAccValue(SQLiteDatabase db) {
        return db.query("linearacc_table", new String[]{"_id", "subuser", "journey_id", "lax", "lay", "laz", "time"}, null, null, null, null, "_id limit 6600");
    }

    public void deleteLinearAccValue(int id, SQLiteDatabase db) {
        db.delete("linearacc_table", "_id=" + id, null);
    }


    /**
     * Stores only the ids and the time string. Each call records one proximity reading as a row of
     * its own.
     */
    public void addProximityValue(int subuser, int journey_id, String time, SQLiteDatabase db) {

        final ContentValues recordValues = new ContentValues();
        recordValues.put("subuser", subuser);
        recordValues.put("journey_id", journey_id);
        recordValues.put("time", time);
        db.insert("proximity_table", "_id", recordValues);

    }

    public Cursor getProximityValue(SQLiteDatabase db) {
        return db.query("proximity_table", new String[]{"_id", "subuser", "journey_id", "time"}, null, null, null, null, "_id limit 6600");
    }

    public void deleteProximityValue(int id, SQLiteDatabase db) {
        db.delete("proximity_table", "_id=" + id, null);
    }

    /**
     * confidence is stored as TEXT exactly as given, so any number formatting is decided by the
     * caller.
     */
    public void addEventDetectionValue(int subuser, int journey_id, String confidence, String time, SQLiteDatabase db) {

        final ContentValues recordValues = new ContentValues();
        recordValues.put("subuser", subuser);
        recordValues.put("journey_id", journey_id);
        recordValues.put("confidence", confidence);
        recordValues.put("time", time);
        db.insert("eventdetection_table", "_id", recordValues);

    }

    public Cursor getEventDetectionValue(SQLiteDatabase db) {
        return db.query("eventdetection_table", new String[]{"_id", "subuser", "journey_id", "confidence", "time"}, null, null, null, null, "_id limit 6600");
    }

    public void deleteEventDetectionValue(int id, SQLiteDatabase db) {
        db.delete("eventdetection_table", "_id=" + id, null);
    }


    /**
     * Parameter names differ from column names: traffic goes to time_in_traffic and speeding to
     * overspeeding_duration. time is an int and fills the INTEGER time column.
     */
    public void addScoreValue(int subuser,
                              int journey_id, int carx,
                              int speed,
                              int acceleration,
                              int braking,
                              int cornering,
                              int control,
                              int focus,
                              int rapid_acceleration_events,
                              int traffic,
                              int speeding,
                              int harsh_braking_events,
                              int time,
                              SQLiteDatabase db) {

        final ContentValues recordValues = new ContentValues();
        recordValues.put("subuser", subuser);
        recordValues.put("journey_id", journey_id);
        recordValues.put("carx_score", carx);
        recordValues.put("speed_score", speed);
        recordValues.put("acceleration_score", acceleration);
        recordValues.put("braking_score", braking);
        recordValues.put("cornering_score", cornering);
        recordValues.put("control_score", control);
        recordValues.put("focus_score", focus);
        recordValues.put("rapid_acceleration_events", rapid_acceleration_events);
        recordValues.put("time_in_traffic", traffic);
        recordValues.put("overspeeding_duration", speeding);
        recordValues.put("harsh_braking_events", harsh_braking_events);
        recordValues.put("time", time);
        db.insert("score_table", "_id", recordValues);

    }

    /**
     * journey_id is bound as a string, for example 7 becomes "7". The column's INTEGER affinity
     * converts it for the comparison, so it matches rows stored as 7. There is no limit, so every
     * score row of that journey is returned.
     */
    public Cursor getScoreValue(int journey_id, SQLiteDatabase db) {
        return db.query("score_table", new String[]{
                "_id", "subuser", "journey_id", "carx_score", "speed_score",
                "acceleration_score", "braking_score", "cornering_score", "control_score",
                "focus_score", "rapid_acceleration_events", "time_in_traffic", "overspeeding_duration", "harsh_braking_events", "time"
        }, "journey_id= ?", new String[]{"" + journey_id}, null, null, null);
    }

    public void deleteScoreValue(int id, SQLiteDatabase db) {
        db.delete("score_table", "_id=" + id, null);
    }


    /**
     * jstis is written as passed in. Only rows inserted with exactly "0" appear in
     * getUnsendJourneyValue until updateJoureyValue sets them to "1". start_time and end_time are
     * int and hold the same 32-bit range as addJoureyAnalysis.
     */
    public void addJoureyValue(int journey_id, int subuser, int auto_mode, int start_time,
                               int end_time, String duration, String start_location,
                               String end_location, String distance, String jstis, int carx,
                               int speed, int acceleration, int braking, int cornering, int control,
                               int focus, int rapid_acceleration_events, int time_in_traffic,
                               int overspeeding_duration, int harsh_braking_events, int state, SQLiteDatabase db) {

        final ContentValues recordValues = new ContentValues();
        recordValues.put("journey_id", journey_id);
        recordValues.put("subuser", subuser);
        recordValues.put("auto_mode", auto_mode);
        recordValues.put("duration", duration);
        recordValues.put("start_time", start_time);
        recordValues.put("end_time", end_time);
        recordValues.put("start_location", start_location);
        recordValues.put("end_location", end_location);
        recordValues.put("distance", distance);
        recordValues.put("jstis", jstis);
        recordValues.put("carx_score", carx);
        recordValues.put("speed_score", speed);
        recordValues.put("acceleration_score", acceleration);
        recordValues.put("braking_score", braking);
        recordValues.put("cornering_score", cornering);
        recordValues.put("control_score", control);
        recordValues.put("focus_score", focus);
        recordValues.put("rapid_acceleration_events", rapid_acceleration_events);
        recordValues.put("time_in_traffic", time_in_traffic);
        recordValues.put("overspeeding_duration", overspeeding_duration);
        recordValues.put("harsh_braking_events", harsh_braking_events);
        recordValues.put("state", state);
        db.insert("journey_table", "_id", recordValues);

    }

    /**
     * Returns all 23 journey_table columns with no filter or limit. The projection order is what
     * index-based readers rely on.
     */
    public Cursor getJoureyValue(SQLiteDatabase db) {
        return db.query("journey_table", new String[]{"_id", "journey_id", "subuser", "auto_mode", "start_time", "end_time",
                "duration", "start_location", "end_location", "distance", "jstis", "carx_score"
                , "speed_score", "acceleration_score", "braking_score", "cornering_score", "control_score", "focus_score",
                "rapid_acceleration_events", "time_in_traffic",
                "overspeeding_duration", "harsh_braking_events", "state"}, null, null, null, null, null);
    }

    /**
     * Selects rows whose jstis equals the text "0". A row holding "1", or any other text, is
     * excluded. The 12-column projection leaves out all score columns, so callers needing scores
     * must use getJoureyValue.
     */
    public Cursor getUnsendJourneyValue(SQLiteDatabase db) {
        return db.query("journey_table", new String[]{"_id", "journey_id", "subuser", "auto_mode", "start_time", "end_time",
                "duration", "start_location", "end_location", "distance", "jstis", "state"}, "jstis= ?", new String[]{"0"}, null, null, null);
    }

    public void deleteJoureyValue(int id, SQLiteDatabase db) {
        db.delete("journey_table", "_id=" + id, null);
    }

    /**
     * Sets jstis to "1" on the single row with this _id. The row then drops out of
     * getUnsendJourneyValue but stays in getJoureyValue, and calling it again changes nothing.
     */
    public void updateJoureyValue(int id, SQLiteDatabase db) {
        final ContentValues recordValues = new ContentValues();
        recordValues.put("jstis", "1");
        db.update("journey_table", recordValues, "_id=" + id, null);

    }

    /**
     * rotation, inclination and normalize are TEXT, so each can hold a whole encoded vector or
     * matrix string chosen by the caller.
     */
    public void addOrientationValue(int subuser, int journey_id, String rotation, String inclination,
                                    String normalize, String time, SQLiteDatabase db) {

        final ContentValues recordValues = new ContentValues();
        recordValues.put("subuser", subuser);
        recordValues.put("journey_id", journey_id);
        recordValues.put("rotation", rotation);
        recordValues.put("inclination", inclination);
        recordValues.put("normalize", normalize);
        recordValues.put("time", time);
        db.insert("orientation_table", "_id", recordValues);

    }

    public Cursor getOrientationValue(SQLiteDatabase db) {
        return db.query("orientation_table", new String[]{"_id", "subuser", "journey_id", "rotation", "inclination", "normalize", "time"}, null, null, null, null, "_id limit 6600");
    }

    public void deleteOrientationValue(int id, SQLiteDatabase db) {
        db.delete("orientation_table", "_id=" + id, null);
    }


    /**
     * lat and lon keep double precision in REAL columns. time is an int and shares the 32-bit
     * range limit of the other int time fields.
     */
    public void addMapValue(int subuser, int journey_id, double lat, double lon, int time, SQLiteDatabase db) {

        final ContentValues recordValues = new ContentValues();
        recordValues.put("subuser", subuser);
        recordValues.put("journey_id", journey_id);
        recordValues.put("lat", lat);
        recordValues.put("lon", lon);
        recordValues.put("time", time);
        db.insert("map_table", "_id", recordValues);

    }

    /**
     * Filters to one journey before the cap, so a journey with more than 6600 points returns only
     * its 6600 lowest-id points. Points with higher ids stay in the table.
     */
    public Cursor getMapValue(int journey_id, SQLiteDatabase db) {

        return db.query("map_table", new String[]{"_id", "subuser", "journey_id", "lat", "lon", "time"}, "journey_id= ?",
                new String[]{"" + journey_id}, null, null, "_id limit 6600");

    }

    public void deleteMapValue(int id, SQLiteDatabase db) {
        db.delete("map_table", "_id=" + id, null);
    }


    /**
     * Pressure, temperature and humidity helpers share one shape: one float reading plus ids and a
     * time string per row.
     */
    public void addPressureValue(int subuser, int journey_id, float pressure, String time, SQLiteDatabase db) {

        final ContentValues recordValues = new ContentValues();
        recordValues.put("subuser", subuser);
        recordValues.put("journey_id", journey_id);
        recordValues.put("pressure", pressure);
        recordValues.put("time", time);
        db.insert("pressure_table", "_id", recordValues);

    }

    public Cursor getPressureValue(SQLiteDatabase db) {
        return db.query("pressure_table", new String[]{"_id", "subuser", "journey_id", "pressure", "time"}, null, null, null, null, "_id limit 6600");
    }

    public void deletePressureValue(int id, SQLiteDatabase db) {
        db.delete("pressure_table", "_id=" + id, null);
    }


    public void addTempValue(int subuser, int journey_id, float temperature, String time, SQLiteDatabase db) {

        final ContentValues recordValues = new ContentValues();
        recordValues.put("subuser", subuser);
        recordValues.put("journey_id", journey_id);
        recordValues.put("temp", temperature);
        recordValues.put("time", time);
        db.insert("temp_table", "_id", recordValues);

    }

    /**
     * Returns temp_table rows across all journeys in _id order, capped at 6600.
     */
    public Cursor getTempValue(SQLiteDatabase db) {
        return db.query("temp_table", new String[]{"_id", "subuser", "journey_id", "temp", "time"}, null, null, null, null, "_id limit 6600");
    }

    public void deleteTempValue(int id, SQLiteDatabase db) {
        db.delete("temp_table", "_id=" + id, null);
    }

    public void addHumidityValue(int subuser, int journey_id, float humidity, String time, SQLiteDatabase db) {

        final ContentValues recordValues = new ContentValues();
        recordValues.put("subuser", subuser);
        recordValues.put("journey_id", journey_id);
        recordValues.put("humidity", humidity);
        recordValues.put("time", time);
        db.insert("humidity_table", "_id", recordValues);

    }

    public Cursor getHumidityValue(SQLiteDatabase db) {
        return db.query("humidity_table", new String[]{"_id", "subuser", "journey_id", "humidity", "time"}, null, null, null, null, "_id limit 6600");
    }

    public void deleteHumidityValue(int id, SQLiteDatabase db) {
        db.delete("humidity_table", "_id=" + id, null);
    }

    /**
     * Drops journey_table and recreates it from the current definition, so every stored journey
     * row is lost. All other tables keep their rows and columns, and tables absent from an older
     * file are not created here; makeSure creates them.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // SQLiteOpenHelper calls onUpgrade only when the stored version is lower, so this
        // condition holds on every call that comes from the framework.
        if (newVersion > oldVersion) {
            db.execSQL("drop table if exists journey_table");
            db.execSQL(journey_table);
        }

    }

    /**
     * Removes every subuser row whose key matches, since key is not unique. A key with no rows
     * deletes nothing.
     */
    public void deleteSubUser(int key, SQLiteDatabase db) {
        db.delete("subuser", "key=" + key, null);
    }

    /**
     * Overwrites name, mobile, slot and additional on every row with this key, and passing null
     * stores NULL. key itself is never changed here.
     */
    public void editSubUser(int key, String name, String mobile, String slot, String additional, SQLiteDatabase db) {
        ContentValues editValues = new ContentValues();
        editValues.put("name", name);
        editValues.put("mobile", mobile);
        editValues.put("slot", slot);
        editValues.put("additional", additional);
        db.update("subuser", editValues, "key=" + key, null);
    }

    /**
     * Returns key and the four detail fields but not _id, in no set order.
     */
    public Cursor pullSubUser(SQLiteDatabase db) {

        return db.query("subuser", new String[]{"key", "name", "mobile", "slot", "additional"}, null, null, null, null, null);

    }

    public void addSubUser(int key, String name, String mobile, String slot, String additional, SQLiteDatabase db) {

        final ContentValues recordValues = new ContentValues();
        recordValues.put("key", key);
        recordValues.put("name", name);
        recordValues.put("mobile", mobile);
        recordValues.put("slot", slot);
        recordValues.put("additional", additional);
        db.insert("subuser", "_id", recordValues);

    }

    /**
     * mobile is bound as an argument, and every vehicle row with that number is removed. A null
     * mobile makes the bind throw IllegalArgumentException.
     */
    public void deletevehicles(String mobile, SQLiteDatabase db) {
        db.delete("vehicles", "mobile=?", new String[]{mobile});
    }

    /**
     * Matches on mobile and writes the same mobile back, so the number itself cannot change
     * through this method. key and the other fields are replaced on every matching row.
     */
    public void editvehicles(int key, String name, String mobile, String vehicleNumber, String path, String vehicleType, SQLiteDatabase db) {
        ContentValues editValues = new ContentValues();
        editValues.put("key", key);
        editValues.put("name", name);
        editValues.put("mobile", mobile);
        editValues.put("vehicleNumber", vehicleNumber);
        editValues.put("path", path);
        editValues.put("vehicleType", vehicleType);
        db.update("vehicles", editValues, "mobile=?", new String[]{mobile});
    }

    /**
     * Returns all vehicle rows without _id, with no filter or order.
     */
    public Cursor pullVehicles(SQLiteDatabase db) {
        return db.query("vehicles", new String[]{"key", "name", "mobile", "vehicleNumber", "path", "vehicleType"}, null, null, null, null, null);
    }

    /**
     * No uniqueness check. Adding the same mobile twice creates two rows, and later edits and
     * deletes by that mobile act on both.
     */
    public void addVehicles(int key, String name, String mobile, String vehicleNumber, String path, String vehicleType, SQLiteDatabase db) {
        final ContentValues recordValues = new ContentValues();
        recordValues.put("key", key);
        recordValues.put("name", name);
        recordValues.put("mobile", mobile);
        recordValues.put("vehicleNumber", vehicleNumber);
        recordValues.put("path", path);
        recordValues.put("vehicleType", vehicleType);
        db.insert("vehicles", "_id", recordValues);
    }

    /**
     * Drops journey_table, map_table and score_table with all their data. Until createTables or
     * makeSure runs, inserts into them return -1 and queries on them throw SQLiteException.
     */
    public void deleteTables(SQLiteDatabase db) {
        db.execSQL("drop table if exists journey_table");
        db.execSQL("drop table if exists map_table");
        db.execSQL("drop table if exists score_table");
    }

    /**
     * Recreates the three tables dropped by deleteTables, empty. If they already exist, IF NOT
     * EXISTS leaves them and their rows as they are.
     */
    public void createTables(SQLiteDatabase db) {
        db.execSQL(score_table);
        db.execSQL(journey_table);
        db.execSQL(map_table);
    }


}
