/*
 * Walks a customer from the launcher through the customer login and its OTP to the customer home,
 * then to the session history through the navigation drawer, back home and on to the booking page,
 * checking the text each screen shows. Screens move through AccountFlow's open, next and follow,
 * which keep one controller per live screen, so each step must pass next the screen that started
 * the following one. Values that fill in after the screen opens are polled until they appear
 * before they are compared.
 */
package io.carx.app.carx.accounts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.NavigationView;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import io.carx.app.TestSupport;
import io.carx.app.carx.R;
import io.carx.app.carx.customer.CustomerBook;
import io.carx.app.carx.customer.CustomerHistory;
import io.carx.app.carx.customer.CustomerHome;
import io.carx.app.carx.customer.CustomerLogin;
import io.carx.app.carx.customer.CustomerOTP;
import io.carx.app.carx.datamanagement.UserLocalStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomerTest extends AccountFlow {

    /**
     * Reads the text of a TextView found under any view, such as a list row; an id that is absent
     * ends in a NullPointerException, and one that is not a TextView ends in a ClassCastException.
     */
    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * Searches from the window's decor view, so the whole window is searched rather than only the
     * content view.
     */
    private static String text(Activity screen, int id) {
        return text(screen.getWindow().getDecorView(), id);
    }

    @Test
    public void customerSeesHisCourseBooksAndHisSessions() {
        CustomerLogin login = follow(start(), R.id.customerlink, CustomerLogin.class);
        type(login, R.id.engineermobile, "920000001");
        // A nine-digit mobile is refused on the screen with a toast, and no new screen is
        // expected.
        click(login, R.id.engineerloginbutton);
        assertEquals("Enter Valid 10 digit mobile", toast());
        // With ten digits and an email filled in, the same button goes on to the OTP screen.
        type(login, R.id.engineermobile, "9200000001");
        type(login, R.id.orgEmail, "school@maruti-driving.example");
        click(login, R.id.engineerloginbutton);
        CustomerOTP otp = next(login, CustomerOTP.class);

        // refuseWrongOtp returns the restarted OTP screen, which must replace `otp`, because the
        // old instance has been left and its controller removed.
        otp = refuseWrongOtp(otp, R.id.carxbutton, "9200000001");
        CustomerHome home = next(enterOtp(otp, R.id.carxbutton, "9200000001"), CustomerHome.class);
        assertTrue(new UserLocalStore(home).isCustomer());

        // the course: 2 of 10 sessions done, the third booked
        TestSupport.waitUntil("course", () -> text(home, R.id.dateTextView).length() > 0);
        assertEquals("2026-04-01 to 2026-04-30", text(home, R.id.dateTextView));
        // The two counts add up to the ten sessions of the course: 2 done and 8 still to come.
        assertEquals("2", text(home, R.id.completedSess));
        assertEquals("8", text(home, R.id.scheduledSess));
        assertEquals("2026-04-07 08:00-08:30", text(home, R.id.upcomingsession));

        // drawer only fires the menu item and returns the same screen, so next treats home as the
        // screen being left.
        CustomerHistory history = next(drawer(home, R.id.cust_trips), CustomerHistory.class);
        RecyclerView trips = (RecyclerView) history.findViewById(R.id.tripsrecylerview);
        // The adapter is waited for before counting items, so the count is not read from an empty
        // list.
        TestSupport.waitUntil("sessions", () -> trips.getAdapter() != null);
        assertEquals(3, trips.getAdapter().getItemCount());
        // The list is measured and laid out by hand at 1080x1920 so that its rows exist as
        // children; getChildAt then indexes the laid-out rows, which covers all three here.
        trips.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        trips.layout(0, 0, 1080, 1920);
        View first = trips.getChildAt(0);
        assertEquals("Session 1", text(first, R.id.session));
        assertEquals("2026-04-02 07:00-07:30", text(first, R.id.date));
        assertEquals("Arjun Mehta (9100000001)", text(first, R.id.instructor));
        assertEquals("Maruti Suzuki Swift KA05MD1001", text(first, R.id.vehicle));
        assertEquals("Completed", text(first, R.id.status));
        assertEquals("Kavya Iyer (9100000002)", text(trips.getChildAt(1), R.id.instructor));
        assertEquals("Scheduled", text(trips.getChildAt(2), R.id.status));

        // back home through the drawer, then to booking
        CustomerHome again = next(drawer(history, R.id.nav_home), CustomerHome.class);
        CustomerBook book = follow(again, R.id.linkschedule, CustomerBook.class);
        // The booking values are read from the children of the field's parent, in layout order, so
        // the expected string depends on that order, and any child that is not a TextView would
        // fail the cast.
        ViewGroup page = (ViewGroup) book.findViewById(R.id.bookremaining).getParent();
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < page.getChildCount(); i++) {
            shown.append(((TextView) page.getChildAt(i)).getText()).append("|");
        }
        // Labels and values alternate, each followed by a bar.
        assertEquals("Sessions left|8|Next session|2026-04-07 08:00-08:30|Booked with|Maruti Driving|", shown.toString());
    }

    /**
     * performIdentifierAction runs the item's selection as a tap would, without opening the
     * drawer, and returns the same screen for next.
     */
    private static Activity drawer(Activity screen, int item) {
        ((NavigationView) screen.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(item, 0);
        return screen;
    }
}
