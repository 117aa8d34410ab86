/*
 * Reads the launching intent's "name" extra once in onCreate and shows it in the compliance-name
 * text view.
 */
package io.carx.app.carx.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import io.carx.app.carx.R;

// The compliance item named in the extra "name"
public class UpdateCompliace extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.update_compliance);
        ((TextView) findViewById(R.id.compliancename)).setText(getIntent().getStringExtra("name"));
    }
}
