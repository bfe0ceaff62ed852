package com.ralvebex.android.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.ralvebex.android.utils.Interaction;

/**
 * The launcher, also reached after a sign-out. It hands on to MainActivity and finishes itself, so
 * that MainActivity is the only open activity when it pauses and the lock check is asked for
 * again.
 */
public class WelcomeActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Interaction.startMainActivity(this);
        finish();
    }
}
