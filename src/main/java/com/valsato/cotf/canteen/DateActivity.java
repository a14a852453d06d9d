/*
 * Shows the date layout on a screen of its own; onBack, given the pressed View, closes it with
 * finish().
 */
package com.valsato.cotf.canteen;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

public class DateActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_date_layout);
    }

    public void onBack(View view){
        finish();
    }
}
