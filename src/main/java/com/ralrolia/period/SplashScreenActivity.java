/*
 * Starts MainActivity and finishes at once, so the splash screen is not kept on the back stack.
 * The empty onSaveInstanceState, which skips super, saves no state.
 */
package com.ralrolia.period;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class SplashScreenActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.openMainActivity();
    }

    private void openMainActivity() {
        Intent mainActivity = new Intent(this, MainActivity.class);
        this.startActivity(mainActivity);
        this.finish();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
    }
}
