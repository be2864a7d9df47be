/*
 * Shows a splash layout for about one second, then starts CheckContatori and closes.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class PortaleSplash extends Activity {

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.portale_splash);

        intent = new Intent(this, CheckContatori.class);

        // Thread for displaying the SplashScreen
        Thread splashThread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // Ten sleeps of 100 ms make 1000 ms. An interrupt cuts the wait short, but the
                    // finally block still starts CheckContatori and finishes.
                    while (waited < 1000) {
                        sleep(100);
                        waited += 100;
                    }
                } catch (InterruptedException e) {
                    // do nothing
                } finally {
                    startActivity(intent);
                    finish();
                }
            }
        };
        splashThread.start();
    }
}
