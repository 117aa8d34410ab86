/*
 * Lists recorded journeys whose stored time falls inside a user-chosen date range, and shows how
 * many there are. onCreate picks the range: a flag in UserLocalStore keeps a range chosen through
 * refresh, and otherwise the range is reset to run from the registration date to now. setCalender
 * then shows the range and wires up the date pickers. journeyHistory queries journey_list, fills
 * six parallel lists and stores the analysed ids as a bracketed list, and onStart hands those
 * lists to AdapterJourneyList. Picking dates only updates the in-memory fields, while refresh
 * saves them and starts a fresh instance that reads them back.
 */
package io.carx.app.carx.activities;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import io.carx.app.carx.R;
import io.carx.app.carx.adapters.AdapterJourneyList;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.helpers.Analytics;
import io.carx.app.carxsdk.CarX;
import io.carx.app.carxsdk.datamanagement.CarXLibraryDatabaseHelper;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CarxJourneyHistory extends AppCompatActivity implements View.OnClickListener {
    Context context;
    /**
     * Ids for the managed dialogs that onCreateDialog builds.
     */
    static final int START_DIALOGUE_ID = 4;
    static final int END_DIALOGUE_ID = 5;
    int year_temp = 0;
    int month_temp = 0;
    int day_temp = 0;
    /**
     * Set to 1 by the start field and 2 by the end field before a picker opens, so the shared
     * dpickerlistener knows which field to update.
     */
    int whatdate;
    /**
     * The start and end parts below hold one-based months, unlike Calendar and DatePicker, which
     * use zero-based months.
     */
    int day_start = 0;
    int month_start = 0;
    int year_start = 0;
    int day_end = 0;
    int month_end = 0;
    int year_end = 0;
    ListView lv;
    Button jsall;
    ImageButton refresh;
    TextView startdate;
    TextView enddate;
    TextView journeycount;
    UserLocalStore userLocalStore;
    CarX carx;
    CarXLibraryLocalStore carXLibraryLocalStore;
    SQLiteDatabase sqLiteWriteDatabase;
    CarXLibraryDatabaseHelper userDbHelper;
    SQLiteDatabase sqLiteReadDatabse;
    /**
     * Format of the range strings kept in UserLocalStore, and of the registration date.
     */
    SimpleDateFormat spd;
    /**
     * Display format of the two date fields, which onCreateDialog also parses back.
     */
    SimpleDateFormat calendernew;
    Date history_start_date, history_end_date, registration_date;
    /**
     * Built up by journeyHistory and saved to UserLocalStore once it is closed with ")".
     */
    String js = "(";
    /**
     * These six lists are filled in step by journeyHistory, so index i in each one refers to the
     * same journey.
     */
    public List<String> start_time = new ArrayList<>();
    public List<Integer> end_time = new ArrayList<>();
    public List<Integer> journey_id = new ArrayList<>();
    public List<String> duration = new ArrayList<>();
    public List<String> distance = new ArrayList<>();
    public List<Integer> time_in_int = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment);
        ViewStub fragmentstub = (ViewStub) findViewById(R.id.commonfragment);
        fragmentstub.setLayoutResource(R.layout.carx_history);
        fragmentstub.inflate();

        context = getApplicationContext();
        userLocalStore = new UserLocalStore(this);
        carXLibraryLocalStore = new CarXLibraryLocalStore(getApplicationContext());
        userDbHelper = CarXLibraryDatabaseHelper.getInstance(context);
        sqLiteWriteDatabase = userDbHelper.getWritableDatabase();
        sqLiteReadDatabse = userDbHelper.getReadableDatabase();
        // The flag is true only when refresh has just relaunched the screen, so the chosen range
        // is kept and the flag is cleared for later launches.
        if (userLocalStore.getCalenderStatus()) {
            userLocalStore.setgetCalenderStatus(false);
        } else {
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = new Date();
            // Without a refresh, the range always runs from the registration date to the current
            // time.
            userLocalStore.createHistoryStart(userLocalStore.getStringData("registration_date"));
            userLocalStore.createHistoryEnd(format.format(date));
        }
        jsall = (Button) findViewById(R.id.selectallbtn);
        startdate = (TextView) findViewById(R.id.carxanalyticsstartdate);
        enddate = (TextView) findViewById(R.id.carxanalyticsenddate);
        journeycount = (TextView) findViewById(R.id.journeycount);

        refresh = (ImageButton) findViewById(R.id.refrshbutton);
        spd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        calendernew = new SimpleDateFormat("dd-MMM-yyyy");
        refresh.setOnClickListener(this);
        jsall.setOnClickListener(this);

        // setCalender must run before journeyHistory, and both must run before onStart, which
        // builds the adapter from the lists that journeyHistory fills.
        setCalender();
        journeyHistory();

        //set analytics
        Analytics analytics = new Analytics(getApplication(), "Trip History", context);
        analytics.setAnalytics();
    }

    @Override
    protected void onStart() {
        super.onStart();
        lv = (ListView) findViewById(R.id.listView);
        // The lists are copied into arrays, so journeys added to the lists later would not reach
        // this adapter.
        lv.setAdapter(new AdapterJourneyList(this, start_time.toArray(new String[start_time.size()]),
                end_time.toArray(new Integer[end_time.size()]),
                duration.toArray(new String[duration.size()]),
                distance.toArray(new String[distance.size()]),
                journey_id.toArray(new Integer[journey_id.size()]),
                time_in_int.toArray(new Integer[time_in_int.size()])));
    }

    /**
     * Reads the stored end and start strings, splits each into day, one-based month and year, and
     * shows each as dd-MMM-yyyy. The reformatting goes through a "M/d/yyyy" string passed to the
     * Date(String) constructor. The parsed registration date later becomes the earliest date the
     * start picker allows.
     */
    private void setCalender() {
//set end date
        String createdenddate = userLocalStore.getStringData("createHistoryEnd");
        history_end_date = null;
        try {
            history_end_date = spd.parse(createdenddate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(history_end_date);
        year_end = cal.get(Calendar.YEAR);
        // Calendar.MONTH is zero-based, so month index 2 is stored here as 3.
        month_end = cal.get(Calendar.MONTH) + 1;
        day_end = cal.get(Calendar.DAY_OF_MONTH);
        String datenew = month_end + "/" + day_end + "/" + year_end;
        Date date_new = new Date(datenew);
        String newdate = calendernew.format(date_new);
        enddate.setText(newdate);

        //set start date
        String createdstartdate = userLocalStore.getStringData("createHistoryStart");
        history_start_date = null;
        try {
            history_start_date = spd.parse(createdstartdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(history_start_date);
        year_start = cal1.get(Calendar.YEAR);
        month_start = cal1.get(Calendar.MONTH) + 1;
        day_start = cal1.get(Calendar.DAY_OF_MONTH);

        String datenew1 = month_start + "/" + day_start + "/" + year_start;
        Date date_new1 = new Date(datenew1);
        String newdate1 = calendernew.format(date_new1);
        startdate.setText(newdate1);
        // Wires the date fields only after their text is set, because onCreateDialog reads the
        // start field's text.
        showDatePickerDialogue();

        String createregistrationdate = userLocalStore.getStringData("registration_date");
        registration_date = null;
        try {
            registration_date = spd.parse(createregistrationdate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Each listener sets whatdate before showDialog, because the two pickers share one
     * OnDateSetListener.
     */
    private void showDatePickerDialogue() {
        startdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whatdate = 1;
                showDialog(START_DIALOGUE_ID);
            }
        });
        enddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                whatdate = 2;
                showDialog(END_DIALOGUE_ID);
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {

        Date start_date = null;
        try {
            start_date = calendernew.parse(startdate.getText().toString());
            calendernew.parse(new Date().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (id == START_DIALOGUE_ID) {

            // month_start holds a one-based month, and DatePickerDialog takes a zero-based month,
            // so 1 is subtracted.
            DatePickerDialog startdialog = new DatePickerDialog(this, dpickerlistener, year_start, month_start - 1, day_start);
            // The start picker cannot go earlier than the registration date.
            startdialog.getDatePicker().setMinDate(registration_date.getTime());
            startdialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            return startdialog;
        } else if (id == END_DIALOGUE_ID) {
            DatePickerDialog enddialog = new DatePickerDialog(this, dpickerlistener, year_end, month_end - 1, day_end);
            enddialog.getDatePicker().setMinDate(start_date.getTime());
            enddialog.getDatePicker().setMaxDate(System.currentTimeMillis());
            return enddialog;
        }
        return null;
    }

    /**
     * Updates only the on-screen field and the matching year, month and day fields. Nothing is
     * saved or requeried until refresh is pressed.
     */
    private DatePickerDialog.OnDateSetListener dpickerlistener = new DatePickerDialog.OnDateSetListener() {

        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            year_temp = year;
            // DatePicker reports a zero-based month, which is turned into the one-based form used
            // by every other field here.
            month_temp = month + 1;
            day_temp = dayOfMonth;
            if (whatdate == 1) {
                String datenew_start = month_temp + "/" + day_temp + "/" + year_temp;
                Date date_new_start = new Date(datenew_start);
                String newdate1 = calendernew.format(date_new_start);
                startdate.setText(newdate1);
                year_start = year_temp;
                month_start = month_temp;
                day_start = day_temp;
            } else {
                String datenew_end = month_temp + "/" + day_temp + "/" + year_temp;
                Date date_new_end = new Date(datenew_end);
                String newdate = calendernew.format(date_new_end);
                enddate.setText(newdate);
                year_end = year_temp;
                month_end = month_temp;
                day_end = day_temp;
            }
            // Highlights the refresh button to show that a new range has been chosen but not yet
            // applied.
            refresh.setBackgroundResource(R.drawable.selected_row);
        }
    };

    @Override
    public void onBackPressed() {
        final DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Walks matching journey_list rows in reverse order. A row whose analytics column is 0 can
     * start one CarX sync. A row with any other value is looked up in journey_analysis and, if
     * found, added to the list data and the id string.
     */
    private void journeyHistory() {
        Date start_date = null;
        Date end_date = null;
        try {
            start_date = spd.parse(userLocalStore.getStringData("createHistoryStart"));
            end_date = spd.parse(userLocalStore.getStringData("createHistoryEnd"));

        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Date.getTime() is in milliseconds and the time column is compared in seconds, hence the
        // division by 1000. Both bounds are strict, so a journey exactly at a bound is left out.
        Cursor cursor = sqLiteReadDatabse.query("journey_list", new String[]{"journey_id", "analytics", "time"}, "time > ? and time < ?", new String[]{start_date.getTime() / 1000 + "", end_date.getTime() / 1000 + ""}, null, null, null);
        int count = 0;
        boolean idsAdded = false;
        boolean triggerprocessing = true;
        // With no rows, the select-all button is hidden and drivinglayout is shown in its place.
        if (cursor.getCount() == 0) {
            jsall.setVisibility(View.GONE);
            findViewById(R.id.drivinglayout).setVisibility(View.VISIBLE);
        }

        // moveToLast with moveToPrevious walks the rows from last to first, so the lists come out
        // in reverse query order.
        if (cursor.moveToLast()) {
            do {
                int journey_ida, json_sync = cursor.getInt(1);
                journey_ida = cursor.getInt(0);
                if (json_sync == 0) {
                    // only the first unanalysed journey is synced, and only if no sync is running
                    if (!carXLibraryLocalStore.isActiveCarxSendJsonData() && triggerprocessing) {
                        triggerprocessing = false;
                        carx = new CarX(getApplicationContext());
                        carx.syncData(journey_ida);
                    }
                } else {
                    Cursor cursor_analytics = sqLiteReadDatabse.query("journey_analysis", new String[]{"journey_id", "stop_time", "duration", "distance", "start_time"}, "journey_id = ?", new String[]{journey_ida + ""}, null, null, null);
                    if (cursor_analytics.moveToFirst()) {
                        SimpleDateFormat sdb = new SimpleDateFormat("E MMM dd \n hh:mm a");
                        journey_id.add(cursor.getInt(0));
                        // Multiplying by 1000L makes the product a long, since seconds times 1000
                        // as an int would overflow for current epoch values.
                        String time_start = sdb.format(new Date(cursor_analytics.getInt(4) * 1000L));
                        start_time.add(time_start);
                        end_time.add(cursor_analytics.getInt(1));
                        // Splits the duration seconds into hours, minutes and seconds, each padded
                        // to two digits; for example, 3725 gives 1, 2 and 5, shown as "01:02:05".
                        int h = (int) (cursor_analytics.getDouble(2) / 3600),
                                m = (int) (cursor_analytics.getDouble(2) % 3600 / 60),
                                s = (int) (cursor_analytics.getDouble(2) % 3600 % 60);
                        String time = ((h < 10 ? "0" : "") + h + ":") + ((m < 10 ? "0" : "") + m + ":") + ((s < 10 ? "0" : "") + s);
                        duration.add(time);
                        // Rounds the distance half-up to one decimal place; for example, 7.25
                        // becomes 7.3.
                        distance.add("" + new BigDecimal(cursor_analytics.getDouble(3)).setScale(1, BigDecimal.ROUND_HALF_UP).doubleValue());
                        time_in_int.add(cursor_analytics.getInt(4));
                        // builds the id list "(id1,id2,...)"
                        js += cursor_analytics.getInt(0) + ",";
                        count++;
                        idsAdded = true;
                    }
                    cursor_analytics.close();
                }
            }
            while (cursor.moveToPrevious());
        }
        cursor.close();
        journeycount.setText(count + "");
        // Drops the trailing comma only when an id was added, so a range with no analysed journeys
        // stores "()".
        if (idsAdded)
            js = js.substring(0, js.length() - 1);
        js += ")";
        userLocalStore.setAlljs(js);

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.refrshbutton:
                // Expands the picked days to cover whole days. Fields are not zero-padded, so
                // month 3 day 5 gives "-3-5 00:00:01", a form that spd parses when the new
                // instance reads it back.
                String start_date = year_start + "-" + month_start + "-" + day_start + " 00:00:01";
                String end_date = year_end + "-" + month_end + "-" + day_end + " 23:59:59";
                try {
                    spd.parse(start_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                userLocalStore.createHistoryStart(start_date);
                userLocalStore.createHistoryEnd(end_date);
                // Makes the relaunched instance keep this range instead of resetting it to
                // registration through now.
                userLocalStore.setgetCalenderStatus(true);
                Intent intent = new Intent(CarxJourneyHistory.this, CarxJourneyHistory.class);
                startActivity(intent);
                break;
            case R.id.selectallbtn:
                // Opens CarxOverview. The id list for the current range was already saved to
                // UserLocalStore by journeyHistory.
                Intent overViewIntent = new Intent(this, CarxOverview.class);
                startActivity(overViewIntent);
            default:
                break;
        }
    }

    /**
     * "refreshAnalytics" starts a fresh copy of this screen and finishes this one, so the journey
     * list is rebuilt from the database.
     */
    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String message = intent.getStringExtra("message");
            if (message.equals("org")) {
                Intent i = new Intent(CarxJourneyHistory.this, NotifySmsReceived.class);
                startActivity(i);
            }

            if (message.equals("refreshAnalytics")) {
                Intent startActivityIntent = new Intent(CarxJourneyHistory.this, CarxJourneyHistory.class);
                startActivity(startActivityIntent);
                finish();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        // The same receiver is registered for two actions, so the single unregister call in
        // onPause removes both.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver, new IntentFilter("confirmorg"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver, new IntentFilter("refreshAnalytics"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    private void getUpdates() {

    }
}
