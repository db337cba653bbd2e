/*
 * Closes itself on creation, leaving whatever activity sits beneath it in the task visible.
 */
package com.alsavio.fitnessfamily.ActivitiesAndFragments;

import android.app.Activity;
import android.os.Bundle;

public class WorkoutResumingActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
