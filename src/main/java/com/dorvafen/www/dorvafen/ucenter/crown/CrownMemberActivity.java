/*
 * Shows a screen whose whole content is the activity_crown_member layout, with no behaviour added
 * beyond setting it.
 */
package com.dorvafen.www.dorvafen.ucenter.crown;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dorvafen.www.dorvafen.R;

public class CrownMemberActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crown_member);
    }
}
