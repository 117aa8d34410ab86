/*
 * Samples the accelerometer while running and keeps the magnitude of every reading. When
 * destroyed, it computes the variance of those magnitudes with Statistics. onCreate registers the
 * listener and sets the detection flag in the local store; onDestroy unregisters and clears it.
 * Each start command launches a thread that, while high-performance mode is on, counts how many of
 * its polling passes saw fresh sensor data.
 */
package io.carx.app.carxsdk.services;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.util.Log;

import io.carx.app.carxsdk.datamanagement.CarXLibraryDatabaseHelper;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;
import io.carx.app.carxsdk.helpers.Statistics;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class CarxDetection extends Service implements SensorEventListener  {
    Context context = this;
    CarXLibraryDatabaseHelper userDbHelper;
    SQLiteDatabase sqLiteWriteDatabase, sqLiteReadDatabse;
    CarXLibraryLocalStore userLocalStore;
    SimpleDateFormat ft;
    SensorManager mSensorManager;
    int normalization = 1;
    Sensor accSensor,gyroSensor,magSensor,proxySensor,tempSensor,pressureSensor,humiditySensor,linearaccSensor, gravitySensor,rotationSensor;
    float ax = 0,ay = 0,az = 0,hx = 0, hy = 0,hz = 0, gx = 0, gy = 0, gz = 0,temp = 0, pressure = 0,humidity = 0;
    int acc_count=0,mag_count = 0, gycount = 0, total_acc = 0, total_mag = 0, total_gyro = 0, total_acc_i = 0, total_mag_i = 0, total_gyro_i = 0;
    boolean acc_check = false, gyro_check = false, mag_check = false, proxy_check = false  ;
    /**
     * One entry per accelerometer event, appended in the sensor callback and read in onDestroy. It
     * grows for the life of the service.
     */
    List<Double> listAm = new ArrayList<>();

    @Override
    public void onCreate() {
        super.onCreate();

        userLocalStore = new CarXLibraryLocalStore(this);
        userDbHelper = CarXLibraryDatabaseHelper.getInstance(getApplicationContext());
        sqLiteWriteDatabase = userDbHelper.getWritableDatabase();
        sqLiteReadDatabse = userDbHelper.getReadableDatabase();
        userLocalStore.setActiveCarxDetection(true);
        sensors();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Copies the magnitudes into the array form that Statistics takes.
        Double [] array=new Double[listAm.size()];
        listAm.toArray(array);
        Statistics stats = new Statistics(array);
        double variance = stats.getVariance();
        if(variance < 0.1){

        }else if(variance == 0.1){

        }else{

        }
        // mSensorManager is always set here because onCreate calls sensors() before any destroy.
        mSensorManager.unregisterListener( this);
        userLocalStore.setActiveCarxDetection(false);
    }

    /**
     * Only the accelerometer is registered, at game rate. On a device without one nothing is
     * registered, listAm stays empty, and the log records 0 instead of 1.
     */
    private void sensors(){

        mSensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);

        if (mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
            accSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            mSensorManager.registerListener(this, accSensor, SensorManager.SENSOR_DELAY_GAME);
            Log.e("accelerometer", "1");
        } else {
            Log.e("accelerometer", "0");
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            this.ax = event.values[0];
            this.ay = event.values[1];
            this.az = event.values[2];
            // Euclidean magnitude of the three axes, e.g. (0, 0, 9.81) gives 9.81 and (3, 4, 0)
            // gives 5.
            Double am = Math.sqrt(ax * ax + ay * ay + az * az);
            listAm.add(am);
            // acc_check signals the polling thread, while acc_count counts every event.
            acc_check = true;
            acc_count++;
        }
    }


    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start command spawns a new polling thread.
        new Thread(new GetAccSensorsData()).start();
        return Service.START_STICKY;
    }

    final class GetAccSensorsData implements Runnable{
        @Override
        public void run() {
          synchronized (this){
                // Spins without sleeping until the high-performance flag in the local store turns
                // false.
                while (userLocalStore.getHighPerformance()){
                    if(acc_check){
                        // The flag is reset before counting, so total_acc_i counts passes that saw
                        // new data, not events. Three events between two passes raise acc_count by
                        // 3 but total_acc_i by 1.
                        acc_check = false;
                        total_acc_i++;
                    }
                }
            }

        }
    }
}
