/*
 * Fills three text views in onCreate from one UserLocalStore instance: the stored customer's
 * remaining sessions and upcoming session, and the stored organisation's name.
 */
package io.carx.app.carx.customer;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import io.carx.app.carx.R;
import io.carx.app.carx.datamanagement.UserLocalStore;

// Booking a session: the course's sessions left, the next one booked, and the organisation that books them
public class CustomerBook extends AppCompatActivity {
    UserLocalStore userLocalStore;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.customer_book);
        userLocalStore = new UserLocalStore(this);
        // Both fields are strings, so they are shown exactly as stored.
        Customer customer = userLocalStore.getStoredCustomer();
        ((TextView) findViewById(R.id.bookremaining)).setText(customer.remainingSessions);
        ((TextView) findViewById(R.id.bookupcoming)).setText(customer.upcomingSession);
        ((TextView) findViewById(R.id.bookorg)).setText(userLocalStore.getOrganizationData().org_name);
    }
}
