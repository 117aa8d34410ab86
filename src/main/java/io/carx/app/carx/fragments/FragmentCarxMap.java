/*
 * Once the map is ready, queries map_table for every point whose journey_id is in the "js" list
 * from UserLocalStore. It moves the camera to the first point at zoom 12 and adds one 150 m circle
 * per point. The database handle is opened in onCreate, before getMapAsync, so it exists when
 * onMapReady runs.
 */
package io.carx.app.carx.fragments;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.LatLng;

import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carxsdk.datamanagement.CarXLibraryDatabaseHelper;

// The heat map of the journeys the history listed (prefs "js"): each point of their routes (map_table) a faint
// red circle, so that the map glows where the routes gather
public class FragmentCarxMap extends SupportMapFragment implements OnMapReadyCallback {
    UserLocalStore userLocalStore;
    SQLiteDatabase sqLiteReadDatabse;

    public FragmentCarxMap() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userLocalStore = new UserLocalStore(getActivity());
        sqLiteReadDatabse = CarXLibraryDatabaseHelper.getInstance(getActivity().getApplicationContext()).getReadableDatabase();
        getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap map) {
        // "js" is spliced into the SQL text, so it must already be a parenthesised id list such as
        // (4,7); with no ORDER BY, whichever row comes first sets the camera.
        Cursor cursor = sqLiteReadDatabse.rawQuery("select lat, lon from map_table where journey_id in "
                + userLocalStore.getStringData("js"), null);
        if (cursor.moveToFirst()) {
            // The camera moves only when at least one point exists; otherwise the map keeps its
            // default view.
            map.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(cursor.getDouble(0), cursor.getDouble(1)), 12));
            do {
                map.addCircle(new CircleOptions().center(new LatLng(cursor.getDouble(0), cursor.getDouble(1)))
                        .radius(150).fillColor(0x33FF0000).strokeWidth(0));
            } while (cursor.moveToNext());
        }
        cursor.close();
    }
}
