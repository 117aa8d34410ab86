/*
 * Handles incoming Firebase data messages. Each of the keys "message", "org", "Customer Name",
 * "locations", "canceltrip" and "vehicleNumber" triggers its own branch, so a message carrying
 * several keys runs each matching branch in that order. Branches write to the local SQLite stores
 * and send in-app broadcasts so that open screens can refresh. Some branches also post a
 * notification whose tap opens a matching screen with its parent back stack. The "locations"
 * branch also reports the trip id to the server through synctrips, and the server's reply comes
 * back to SyncTripsSyncClass.processFinish.
 */
package io.carx.app.carx.firebase;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

import io.carx.app.carx.R;
import io.carx.app.carx.activities.CarXNextTrip;
import io.carx.app.carx.activities.CarxSupport;
import io.carx.app.carx.activities.CarxUpcomingTrips;
import io.carx.app.carx.datamanagement.DatabaseHelper;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.helpers.Car;
import io.carx.app.carx.helpers.Subuser;
import io.carx.app.carxsdk.datamanagement.CarXLibraryDatabaseHelper;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;
import io.carx.app.carxsdk.datatransfer.AsyncResponse;
import io.carx.app.carxsdk.datatransfer.DownloadApkTask;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class FirebaseMessagingService extends com.google.firebase.messaging.FirebaseMessagingService {
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);
        // A support chat message from the organization: it is stored, announced to open screens,
        // and shown as a notification that opens CarxSupport.
        if (remoteMessage.getData().get("message") != null) {
            Context context = getApplicationContext();
            CarXLibraryLocalStore carx = new CarXLibraryLocalStore(context);
            CarXLibraryDatabaseHelper userDbHelper = CarXLibraryDatabaseHelper.getInstance(context);
            SQLiteDatabase sqLiteDatabase = userDbHelper.getWritableDatabase();
            // Stored with sender "admin" and a timestamp in whole seconds since the epoch, for
            // example 1700000000123 ms becomes 1700000000.
            userDbHelper.addSupportData(carx.getSubuserkey(), "admin", remoteMessage.getData().get("message"), System.currentTimeMillis() / 1000, 0, sqLiteDatabase);
            // Two in-process broadcasts go out, "my-event" tagged "support" and "UserAdd" tagged
            // "data", so that listeners on either action can refresh.
            Intent intent = new Intent("my-event");
            // add data to the Intent
            intent.putExtra("message", "support");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            Intent intent2 = new Intent("UserAdd");
            // add data to the Intent
            intent2.putExtra("message", "data");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent2);
            // setPriority is called twice, and the later value of 2 is the one kept. The title
            // depends on the organization data in UserLocalStore, and if getOrganizationData()
            // returns null this line throws.
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle("New Message from " + new UserLocalStore(context).getOrganizationData().org_name)
                            .setPriority(0)
                            .setDefaults(19)
                            .setLights(0xff00ff00, 500, 500)
                            .setAutoCancel(true)
                            .setPriority(2)
                            .setContentText(remoteMessage.getData().get("message"));
            Intent resultIntent = new Intent(this, CarxSupport.class);

            // With addParentStack, pressing Back from the opened CarxSupport screen goes to its
            // declared parent activities instead of leaving the app.
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(CarxSupport.class);
// Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(resultIntent);
            // Request code 0 with FLAG_UPDATE_CURRENT means a matching existing PendingIntent is
            // reused with its extras updated, rather than a new one being created.
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);
            // Every branch posts with id 2, so a new trip, support or cancel notification replaces
            // whichever one is showing.
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
// mId allows you to update the notification later on.
            mNotificationManager.notify(2, mBuilder.build());
        }
        // An organization confirmation only sends the "confirmorg" broadcast. Nothing is stored
        // and no notification is shown.
        if (remoteMessage.getData().get("org") != null) {
            Intent intent = new Intent("confirmorg");
            // add data to the Intent
            intent.putExtra("message", "org");
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(intent);
        }
        // A planned trip described field by field. The raw string values are stored with the
        // current subuser key, and the notification opens CarXNextTrip.
        if (remoteMessage.getData().get("Customer Name") != null) {
            Context context = getApplicationContext();
            CarXLibraryLocalStore carx = new CarXLibraryLocalStore(context);
            CarXLibraryDatabaseHelper userDbHelper = CarXLibraryDatabaseHelper.getInstance(context);
            SQLiteDatabase sqLiteDatabase = userDbHelper.getWritableDatabase();
            // trip_id must be numeric. A missing or non-numeric value throws
            // NumberFormatException, which is not caught, so the rest of this call, including
            // later branches, does not run.
            userDbHelper.addPlannedTrip(carx.getSubuserkey(), -1, Integer.parseInt(remoteMessage.getData().get("trip_id"))
                    , remoteMessage.getData().get("Customer Name"), remoteMessage.getData().get("Customer Info")
                    , remoteMessage.getData().get("Start Location"), remoteMessage.getData().get("Stop Location"), remoteMessage.getData().get("Driving Distance")
                    , remoteMessage.getData().get("Expected Duration"), remoteMessage.getData().get("Start Time"), remoteMessage.getData().get("Stop Time"), sqLiteDatabase);
            // "planned-trip" is the shared broadcast for the new-trip, route and cancel branches.
            Intent intent = new Intent("planned-trip");
            // add data to the Intent
            intent.putExtra("message", "trip");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle("New Trip from " + new UserLocalStore(context).getOrganizationData().org_name)
                            .setPriority(0)
                            .setLights(0xff00ff00, 500, 500)
                            .setAutoCancel(true)
                            .setDefaults(19)
                            .setContentText("Click here for details")
                            .setPriority(2);
            Intent resultIntent = new Intent(this, CarXNextTrip.class);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(CarXNextTrip.class);
// Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
// mId allows you to update the notification later on.
            mNotificationManager.notify(2, mBuilder.build());
        }
        // A trip route. It is stored only if no trip with the same _id exists, then reported to
        // the server and announced whether or not it was new.
        if (remoteMessage.getData().get("locations") != null) {
            Log.e("testkarrha",remoteMessage.getData().get("locations"));
            Context context = getApplicationContext();
            CarXLibraryDatabaseHelper userDbHelper = CarXLibraryDatabaseHelper.getInstance(context);
            SQLiteDatabase sqLiteDatabase = userDbHelper.getWritableDatabase();
            // true until a stored trip with this id is found; the trip is only added when none exists
            boolean isAvailable=true;
            // The lookup uses a separate readable handle, while the insert below uses the writable
            // one.
            SQLiteDatabase sqLiteDatabase1 = userDbHelper.getReadableDatabase();
            Cursor cursor= userDbHelper.getCreateTripWithId(sqLiteDatabase1, Integer.parseInt(remoteMessage.getData().get("_id")));

            // moveToLast returns true when at least one row matched. The loop only logs each row
            // back to the first one, so the outcome depends only on whether a row exists.
            if(cursor.moveToLast())
            {
                isAvailable=false;

                do {
                    Log.e("FFDFD","FFD");
                } while (cursor.moveToPrevious());
            }
            if(cursor!=null)
            {
                cursor.close();
            }
            if(isAvailable) {
                // _id, journey_id, distance and duration must parse as integers. Any of them
                // missing or non-numeric throws NumberFormatException and ends the handler at this
                // point.
                userDbHelper.addCreateTrip(Integer.parseInt(remoteMessage.getData().get("_id")), Integer.parseInt(remoteMessage.getData().get("journey_id")), remoteMessage.getData().get("locations"), Integer.parseInt(remoteMessage.getData().get("distance")), Integer.parseInt(remoteMessage.getData().get("duration")), remoteMessage.getData().get("status"), sqLiteDatabase);
            }
            // Runs for both new and duplicate trips. It does nothing without an active network.
            synctrips(context, Integer.parseInt(remoteMessage.getData().get("_id")));
            Intent intent = new Intent("planned-trip");
            // add data to the Intent
            intent.putExtra("message", "trip");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle("New Trip from " + new UserLocalStore(context).getOrganizationData().org_name)
                            .setPriority(0)
                            .setLights(0xff00ff00, 500, 500)
                            .setAutoCancel(true)
                            .setDefaults(19)
                            .setContentText("Click here for details")
                            .setPriority(2);
            Intent resultIntent = new Intent(this, CarXNextTrip.class);

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(CarXNextTrip.class);
// Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
// mId allows you to update the notification later on.
            mNotificationManager.notify(2, mBuilder.build());
        }
        // A cancellation: the stored trip with this _id is set to "Cancelled", and the
        // notification opens CarxUpcomingTrips.
        if (remoteMessage.getData().get("canceltrip") != null) {
            Context context = getApplicationContext();
            CarXLibraryLocalStore carx = new CarXLibraryLocalStore(context);
            CarXLibraryDatabaseHelper userDbHelper = CarXLibraryDatabaseHelper.getInstance(context);
            SQLiteDatabase sqLiteDatabase = userDbHelper.getWritableDatabase();
            userDbHelper.updateCreateTripStatus("Cancelled",Integer.parseInt(remoteMessage.getData().get("_id")),sqLiteDatabase);
            Intent intent = new Intent("planned-trip");
            // add data to the Intent
            intent.putExtra("message", "trip");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            NotificationCompat.Builder mBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle("Trip cancelled from " + new UserLocalStore(context).getOrganizationData().org_name)
                            .setPriority(0)
                            .setLights(0xff00ff00, 500, 500)
                            .setAutoCancel(true)
                            .setDefaults(19)
                            .setContentText("Click here for details")
                            .setPriority(2);
            Intent resultIntent = new Intent(this, CarxUpcomingTrips.class);
            TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
            stackBuilder.addParentStack(CarxUpcomingTrips.class);
// Adds the Intent that starts the Activity to the top of the stack
            stackBuilder.addNextIntent(resultIntent);
            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );
            mBuilder.setContentIntent(resultPendingIntent);
            NotificationManager mNotificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
// mId allows you to update the notification later on.
            mNotificationManager.notify(2, mBuilder.build());
        }
        // A vehicle and driver update. It keeps the stored car_id and subuser key, mobile, slot
        // and additional fields, and replaces the vehicle number, manufacturer, model, fuel and
        // driver name. Keys absent from the message become null values. No broadcast or
        // notification is sent.
        if (remoteMessage.getData().get("vehicleNumber") != null) {
            Context context = getApplicationContext();
            UserLocalStore carx = new UserLocalStore(context);
            DatabaseHelper userDbHelper = DatabaseHelper.getInstance(context);
            SQLiteDatabase sqLiteDatabase = userDbHelper.getWritableDatabase();
            Car car = carx.getStoreCarData();
            Car new_car = new Car(car.car_id, remoteMessage.getData().get("vehicleNumber"), remoteMessage.getData().get("manufacturer"), remoteMessage.getData().get("model"), remoteMessage.getData().get("fuel"));
            carx.storeCarData(new_car);
            Subuser subuser = carx.getStoredSubuser();
            Subuser subuser2=new Subuser(subuser.key,remoteMessage.getData().get("name"),subuser.mobile,subuser.slot,subuser.additional);
            carx.storeSubuser(subuser2);
            // The new name is written to both the local store and the database row for the same
            // subuser key, so both stay in step.
            userDbHelper.editSubUser(subuser.key,remoteMessage.getData().get("name"),subuser.mobile,subuser.slot,subuser.additional, sqLiteDatabase);
        }
    }


    /**
     * Only posts when an active network is connected. The body is "&tripid=<id>" URL-encoded, for
     * example tripId 42 gives "&tripid=42". It returns true whether or not anything was sent.
     */
    public boolean synctrips(Context context, int tripId) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();


        if (activeNetworkInfo != null && activeNetworkInfo.isConnected()) {
            try {
                String data = "&" + URLEncoder.encode("tripid", "UTF-8") + "=" +
                        URLEncoder.encode("" + tripId, "UTF-8");
                // The endpoint is the library_server_address string resource followed by
                // "/mobile/updatereceive".
                String urlweb = context.getString(R.string.library_server_address) + "/mobile/updatereceive";
                Log.e("er", data);
                // The constructor starts the request. The result arrives later in processFinish,
                // and nothing here waits for it.
                new SyncTripsSyncClass(urlweb, data);
            } catch (UnsupportedEncodingException e) {
            }
        }
        return true;
    }

    /**
     * Bridges DownloadApkTask's result back into this service through the AsyncResponse callback.
     */
    private class SyncTripsSyncClass implements AsyncResponse {
        SyncTripsSyncClass(String urlweb, String data) {
            DownloadApkTask syncAsyncTask = new DownloadApkTask();
            // The delegate is set before execute, so the callback is in place when the task
            // finishes.
            syncAsyncTask.delegate = this;
            syncAsyncTask.execute(urlweb, data);
        }

        @Override
        public void processFinish(String output) {
            // getString throws JSONException when "vehicle" is absent, so _id is logged only when
            // the reply has a vehicle. Replies that are not JSON, or that lack these keys, are
            // ignored.
            JSONObject reader = null;
            try {
                reader = new JSONObject(output);

                if (reader.getString("vehicle") != null) {
                    Log.e("trip", reader.getString("_id"));
                }
            } catch (JSONException e) {
            }
        }
    }

}
