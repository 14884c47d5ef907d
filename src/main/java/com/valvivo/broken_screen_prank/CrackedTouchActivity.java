/*
 * Shows a layout whose single tap target starts CrackScreenService and then closes this activity.
 * Back presses are swallowed, so tapping the layout is the only way forward.
 */
package com.valvivo.broken_screen_prank;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.valvivo.broken_screen_prank.service.CrackScreenService;

public class CrackedTouchActivity extends AppCompatActivity {
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The service is started before finish() so that it outlives this screen once the
            // activity is gone.
            startService(new Intent(CrackedTouchActivity.this,CrackScreenService.class));
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cracked_touch);
        LinearLayout layoutTransparent = (LinearLayout) findViewById(R.id.layoutTransparent);
        layoutTransparent.setOnClickListener(clickListener);
    }

    /**
     * Left empty on purpose: ignoring the back key forces the user to tap the layout.
     */
    @Override
    public void onBackPressed() {
    }
}
