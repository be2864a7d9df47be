/*
 * First-step activity that hands permission checks to ManagePermissions and continues to
 * CheckLicense through the callback it passes in. onResume and onRequestPermissionsResult forward
 * to ManagePermissions so it sees each resume and the system's permission replies.
 */
package com.veltetix.moneydro;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

public class ControllaPermessi extends AppCompatActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_controlla_permessi);



        // The runnable starts CheckLicense and finishes this screen; ManagePermissions decides
        // when it runs.
        ManagePermissions.checkAndAskPermissions(this, new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(ControllaPermessi.this,CheckLicense.class));
                finish();
            }
        });

    }



    @Override
    protected void onResume() {
        super.onResume();
        ManagePermissions.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        ManagePermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }




}
