/*
 * Shows the journeys recorded between a start date and an end date and lets the user pick a new
 * range. onCreate either keeps a range stored by the refresh button, when the calendar status flag
 * is set, or resets the range to run from the registration date until now. setCalender then fills
 * the date labels and fields, and journeyHistory fills six parallel lists from the journey_list
 * and journey_analysis tables. onStart passes these lists to AdapterRecyclerJourneyList. Picking a
 * date only changes fields in memory; refresh stores the range and starts the activity again so it
 * queries anew. Local broadcasts received while the screen is resumed open other screens.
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
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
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
import io.carx.app.carx.adapters.AdapterRecyclerJourneyList;
import io.carx.app.carx.adapters.Clicklistener;
import io.carx.app.carx.adapters.Decorator;
import io.carx.app.carx.adapters.RecyclerTouchListener;
import io.carx.app.carx.datamanagement.UserLocalStore;
import io.carx.app.carx.helpers.Analytics;
import io.carx.app.carx.helpers.Slider;
import io.carx.app.carxsdk.CarX;
import io.carx.app.carxsdk.datamanagement.CarXLibraryDatabaseHelper;
import io.carx.app.carxsdk.datamanagement.CarXLibraryLocalStore;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CarxRecyclerHistory extends AppCompatActivity implements View.OnClickListener {
    UserLocalStore userLocalStore;
    Context context;
    CarXLibraryLocalStore carXLibraryLocalStore;
    CarXLibraryDatabaseHelper userDbHelper;
    SQLiteDatabase sqLiteWriteDatabase, sqLiteReadDatabse;
    /**
     * Set to 1 when the start label opens the picker and to 2 when the end label does. The shared
     * date listener reads it to decide which side to update.
     */
    int whatdate;
    CarX carx;
    Button jsall;
    /**
     * Collects analysed journey ids into a list written like "(4,7)". journeyHistory closes it and
     * saves it through setAlljs.
     */
    String js = "(";
    ListView lv;
    TextView startdate, enddate;
    TextView journeycount;
    ImageButton refresh;
    static final int START_DIALOGUE_ID = 4;
    static final int END_DIALOGUE_ID = 5;
    /**
     * These months run from 1 to 12, not Calendar's 0 to 11, and onCreateDialog subtracts one
     * before passing them to the picker.
     */
    int year_end, month_end, day_end;
    int year_start, month_start, day_start;
    int month_temp, day_temp, year_temp;
    Date registration_date, history_start_date, history_end_date;
    SimpleDateFormat spd;
    SimpleDateFormat calendernew;

    /**
     * Parallel lists, one journey per index, built in journeyHistory and read by the adapter in
     * onStart.
     */
    public List<String> start_time = new ArrayList<String>();
    /**
     * Holds 25 for a journey that is still processing; otherwise it holds the stop_time column
     * from journey_analysis.
     */
    public List<Integer> end_time = new ArrayList<Integer>();
    public List<Integer> journey_id = new ArrayList<Integer>();
    public List<String> duration = new ArrayList<String>();
    public List<String> distance = new ArrayList<String>();
    /**
     * Start time of each journey, in seconds since the epoch.
     */
    public List<Integer> time_in_int = new ArrayList<Integer>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment);
        ViewStub stub = (ViewStub) findViewById(R.id.commonfragment);
        stub.setLayoutResource(R.layout.activity_carx_recycler_history);
        stub.inflate();
        context = getApplicationContext();
        userLocalStore = new UserLocalStore(this);
        carXLibraryLocalStore = new CarXLibraryLocalStore(getApplicationContext());
        userDbHelper = CarXLibraryDatabaseHelper.getInstance(context);
        sqLiteWriteDatabase = userDbHelper.getWritableDatabase();
        sqLiteReadDatabse = userDbHelper.getReadableDatabase();


        // The flag is true only just after refresh has stored a custom range. Clearing it here
        // means the next plain open goes back to the full range.
        boolean checkanalytics = userLocalStore.getCalenderStatus();
        if (checkanalytics){
            userLocalStore.setgetCalenderStatus(false);
        }else{
            // The default range runs from the stored registration date to now. Both values use the
            // yyyy-MM-dd HH:mm:ss form that spd later parses.
            SimpleDateFormat spd = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date makedate = new Date();
            userLocalStore.createHistoryStart(userLocalStore.getStringData("registration_date"));
            userLocalStore.createHistoryEnd(spd.format(makedate));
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
        // Must follow the findViewById calls above, because setCalender writes to the start and
        // end labels.
        setCalender();
        journeyHistory();


        Slider slider = new Slider(context, "Analytics", R.id.nav_trips, this);
        slider.makeslider();

        Analytics analytics = new Analytics(getApplication(),"Analytics",context);
        analytics.setAnalytics();


    }

    @Override
    protected void onStart() {
        super.onStart();

        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recylerview);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // the divider and the row taps are added once, not again on each return to the screen
        boolean first = recyclerView.getItemDecorationCount() == 0;
        if (first) recyclerView.addItemDecoration(
                new Decorator(this, LinearLayoutManager.VERTICAL)
        );
        recyclerView.setNestedScrollingEnabled(true);
        recyclerView.setFocusableInTouchMode(true);
        // The adapter is rebuilt from array copies of the current lists each time the activity
        // starts.
        recyclerView.setAdapter(new AdapterRecyclerJourneyList(this, start_time.toArray(new String[start_time.size()]),
                end_time.toArray(new Integer[end_time.size()]),
                duration.toArray(new String[duration.size()]),
                distance.toArray(new String[distance.size()]),
                journey_id.toArray(new Integer[journey_id.size()]),
                time_in_int.toArray(new Integer[time_in_int.size()])));
        if (first) recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getApplicationContext(), recyclerView, new Clicklistener() {
            @Override
            public void onClick(View view, int position) {
                // Takes the journey id from the tapped row's view, not from the lists by position,
                // and saves it for CarxJourneyAnalytics to read.
                TextView t = (TextView) view.findViewById(R.id.pljourneyid);
                UserLocalStore userLocalStore = new UserLocalStore(context);
                userLocalStore.saveSelectedJourneyId(Integer.parseInt("" + t.getText()));
                Intent i = new Intent(context, CarxJourneyAnalytics.class);
                startActivity(i);
                Log.e("fdfd", "dfdfd");
            }

            @Override
            public void onLongClick(View view, int position) {

            }
        }));
    }

    /**
     * Turns the stored range strings into the day, month and year fields and the label text, then
     * parses the registration date for the start picker's lower limit. Calendar gives March as 2,
     * so one is added to store 3.
     */
    private void setCalender() {


        String createhistoryend = userLocalStore.getStringData("createHistoryEnd");
        history_end_date = null;
        try {
            history_end_date = spd.parse(createhistoryend);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(history_end_date);
        year_end = cal.get(Calendar.YEAR);
        month_end = cal.get(Calendar.MONTH) + 1;
        day_end = cal.get(Calendar.DAY_OF_MONTH);
        // Joins the fields as month/day/year for the legacy Date(String) constructor, then shows
        // the result in dd-MMM-yyyy form.
        Date d = new Date(month_end + "/" + day_end + "/" + year_end);
        enddate.setText(calendernew.format(d));

        String createhistorystart = userLocalStore.getStringData("createHistoryStart");
        history_start_date = null;
        try {
            history_start_date = spd.parse(createhistorystart);
        } catch (ParseException e) {
            e.printStackTrace();

        }


        Calendar calstart = Calendar.getInstance();
        calstart.setTime(history_start_date);

        year_start = calstart.get(Calendar.YEAR);
        month_start = calstart.get(Calendar.MONTH) + 1;
        day_start = calstart.get(Calendar.DAY_OF_MONTH);
        Date dstart = new Date(month_start + "/" + day_start + "/" + year_start);
        startdate.setText(calendernew.format(dstart));


        // Only attaches click listeners to the two labels; no dialog opens at this point.
        showDatePickerDialogue();

        String registration_date_string = userLocalStore.getStringData("registration_date");
        registration_date = null;
        try {
            registration_date = spd.parse(registration_date_string);
        } catch (ParseException e) {
            e.printStackTrace();
        }


    }

    private void showDatePickerDialogue() {
        startdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whatdate = 1;
                showDialog(START_DIALOGUE_ID);
            }
        });
        enddate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                whatdate = 2;
                showDialog(END_DIALOGUE_ID);
            }
        });
    }

    /**
     * Serves both dialogs. It turns the picker's 0-based month into a 1-based one, updates the
     * label and fields for the side chosen by whatdate, and highlights refresh to show a change is
     * waiting. Nothing is queried again until refresh is pressed.
     */
    private DatePickerDialog.OnDateSetListener dpickerlistener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
            year_temp = year;
            month_temp = month + 1;
            day_temp = dayOfMonth;

            if (whatdate == 1) {
                Date d = new Date(month_temp + "/" + day_temp + "/" + year_temp);
                startdate.setText(calendernew.format(d));
                year_start = year_temp;
                month_start = month_temp;
                day_start = day_temp;
            } else {
                Date d = new Date(month_temp + "/" + day_temp + "/" + year_temp);
                enddate.setText(calendernew.format(d));
                year_end = year_temp;
                month_end = month_temp;
                day_end = day_temp;
            }
            refresh.setBackgroundResource(R.drawable.selected_row);
        }
    };


    /**
     * The start dialog opens at the current start fields and allows dates from registration up to
     * now. The end dialog opens at the end fields and cannot go earlier than the date shown in the
     * start label.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        Date start_date = null;
        try {
            // The end picker's lower limit is read from the start label, so it follows the start
            // date the user has picked.
            start_date = calendernew.parse(startdate.getText().toString());
            Date current_date = calendernew.parse(new Date().toString());
        } catch (ParseException e) {
            e.printStackTrace();
        }

        if (id == START_DIALOGUE_ID) {
            final DatePickerDialog d = new DatePickerDialog(this, dpickerlistener, year_start, month_start - 1, day_start);
            d.getDatePicker().setMinDate(registration_date.getTime());
            d.getDatePicker().setMaxDate(System.currentTimeMillis());

            return d;
        } else if (id == END_DIALOGUE_ID) {
            final DatePickerDialog d = new DatePickerDialog(this, dpickerlistener, year_end, month_end - 1, day_end);
            d.getDatePicker().setMinDate(start_date.getTime());
            d.getDatePicker().setMaxDate(System.currentTimeMillis());
            return d;
        }
        return null;
    }


    @Override
    public void onBackPressed() {
        // Back first closes the navigation drawer if it is open, and only otherwise leaves the
        // screen.
        DrawerLayout drawer = (DrawerLayout) findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        return super.onOptionsItemSelected(menuItem);
    }


    /**
     * Reads journey_list rows whose time lies strictly inside the stored range and walks them from
     * last to first. A row with analytics 0 is listed as Processing. Any other row is listed only
     * if journey_analysis has a row for it with distance above 0.5, so short journeys are left out
     * of both the list and the count.
     */
    private void journeyHistory() {
        Date start_date = null, end_date = null;
        try {
            start_date = spd.parse(userLocalStore.getStringData("createHistoryStart"));
            end_date = spd.parse(userLocalStore.getStringData("createHistoryEnd"));
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // The range bounds are turned from milliseconds into seconds to match the time column,
        // which is multiplied by 1000 below to format it.
        Cursor read = sqLiteReadDatabse.query("journey_list",
                new String[]{"journey_id", "analytics", "time"},
                "time > ? and time < ?",
                new String[]{start_date.getTime() / 1000 + "", end_date.getTime() / 1000 + ""},
                null, null, null);
        // When no rows fall in the range, the select-all button is hidden and drivinglayout is
        // shown.
        if (read.getCount() == 0) {
            jsall.setVisibility(View.GONE);
            findViewById(R.id.drivinglayout).setVisibility(View.VISIBLE);
        }
        int idsAdded = 0;
        // Limits a pass to at most one syncData call, made for the first unanalysed row met while
        // isActiveCarxSendJsonData is false.
        Boolean triggerprocessing = true;
        int count = 0;
        if (read.moveToLast()) {
            do {
                if (read.getInt(1) == 0) {
                    // Not analysed yet: list it as processing and start one sync
                    SimpleDateFormat sdb = new SimpleDateFormat("E MMM dd \n hh:mm a");
                    journey_id.add(read.getInt(0));
                    start_time.add(sdb.format(new Date(read.getLong(2) * 1000)));
                    end_time.add(25);
                    duration.add("Processing");
                    distance.add("Processing");
                    time_in_int.add((int) read.getLong(2));

                    if (carXLibraryLocalStore.isActiveCarxSendJsonData() == false && triggerprocessing) {
                        carx = new CarX(getApplicationContext());
                        carx.syncData(read.getInt(0));
                        triggerprocessing = false;

                    }
                    count++;
                } else {
                    Cursor trip = sqLiteReadDatabse.query("journey_analysis",
                            new String[]{"journey_id", "stop_time", "duration", "distance", "start_time"},
                            "journey_id = ? and distance > 0.5",
                            new String[]{read.getInt(0) + ""},
                            null, null, null);
                    if (trip.moveToFirst()) {
                        idsAdded = 1;
                        SimpleDateFormat sdb = new SimpleDateFormat("E MMM dd \n hh:mm a");
                        journey_id.add(read.getInt(0));
                        start_time.add(sdb.format(new Date(trip.getInt(4) * 1000L)));
                        end_time.add(trip.getInt(1));
                        // Splits the duration in seconds into zero-padded HH:MM:SS. For example,
                        // 3725.0 gives hours 1, remainder 125, minutes 2 and seconds 5, which
                        // prints as "01:02:05".
                        int hours = (int) (trip.getDouble(2) / 3600);
                        int remainder = (int) (trip.getDouble(2) % 3600);
                        int minutes = remainder / 60;
                        int seconds = remainder % 60;
                        String duration_ana = ((hours < 10 ? "0" : "") + hours + ":" + (minutes < 10 ? "0" : "") + minutes + ":" + (seconds < 10 ? "0" : "") + seconds);
                        duration.add(duration_ana);
                        // Rounds the distance half up to one decimal place; 3.46 becomes 3.5.
                        distance.add(new BigDecimal(trip.getDouble(3)).setScale(1, RoundingMode.HALF_UP).doubleValue() + "");
                        time_in_int.add(trip.getInt(4));
                        // Collect analysed journey ids as a list like (1,2,3)
                        js = js + trip.getInt(0) + ",";
                        count++;
                    }
                    trip.close();
                }
            } while (read.moveToPrevious());
        }
        read.close();
        // The count includes processing rows and the analysed rows that passed the distance
        // filter.
        journeycount.setText(count + "");

        // The trailing comma is cut only when an id was added, so "(4,7," becomes "(4,7)". With no
        // ids the result is "()".
        if (idsAdded != 0) {
            js = js.substring(0, js.length() - 1);
        }
        js = js + ")";
        userLocalStore.setAlljs(js);
    }

    private void getUpdates() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectallbtn:
                Intent in = new Intent(this, CarxOverview.class);
                startActivity(in);
                break;
            case R.id.refrshbutton:
                // Builds the range without zero padding, so month 3 and day 5 give "-3-5". The
                // start is one second after midnight and the end is 23:59:59; setCalender and
                // journeyHistory parse these strings with spd.
                String start_date = year_start + "-" + month_start + "-" + day_start + " 00:00:01";
                String end_date = year_end + "-" + month_end + "-" + day_end + " 23:59:59";
                try {
                    spd.parse(start_date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                userLocalStore.createHistoryStart(start_date);
                userLocalStore.createHistoryEnd(end_date);
                // Tells the new instance's onCreate to keep this range instead of resetting it.
                userLocalStore.setgetCalenderStatus(true);


                // A new instance of this activity rebuilds the list for the new range. The current
                // instance is not finished.
                Intent intent = new Intent(this, CarxRecyclerHistory.class);
                startActivity(intent);
                break;
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // One receiver handles both actions. onPause unregisters it, so it reacts only while this
        // screen is resumed.
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver, new IntentFilter("confirmorg"));
        LocalBroadcastManager.getInstance(getApplicationContext()).registerReceiver(mMessageReceiver, new IntentFilter("refreshAnalytics"));
    }

    @Override
    protected void onPause() {
        LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(mMessageReceiver);
        super.onPause();
    }

    private BroadcastReceiver mMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both checks run for each message: "org" opens NotifySmsReceived, while
            // "refreshAnalytics" opens CarxJourneyHistory and finishes this activity.
            String message = intent.getStringExtra("message");

            if (message.equals("org")) {
                Intent intent2 = new Intent(CarxRecyclerHistory.this, NotifySmsReceived.class);
                startActivity(intent2);
            }
            if (message.equals("refreshAnalytics")) {
                Intent intent2 = new Intent(CarxRecyclerHistory.this, CarxJourneyHistory.class);
                startActivity(intent2);
                finish();
            }
        }
    };

}
