/*
 * Screen shown while the license waits for approval. Refresh starts CheckLicense again and closes
 * this activity. Ignore sets the Costanti license flags and the error message, then opens
 * Introduzione and closes this activity.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;

import com.veltetix.model.Costanti;
import com.veltetix.setting.LicensesValue;

public class WaitingAut extends Activity implements View.OnClickListener{

    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.waiting_aut);

        context = this;

        Button buttonRefresh = (Button)findViewById(R.id.buttonRefresh);
        Button buttonIgnora = (Button)findViewById(R.id.buttonIgnora);

        buttonRefresh.setOnClickListener(this);
        buttonIgnora.setOnClickListener(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.waiting_aut, menu);
        return true;
    }


    @Override
    public void onClick(View v) {
        // Only the two buttons use this listener, so any id other than buttonRefresh is treated as
        // Ignore.
        int viewID = v.getId();

        if (viewID == R.id.buttonRefresh){
            Intent reloadLicense = new Intent(this,CheckLicense.class);
            startActivity(reloadLicense);
            // Closing this activity keeps Back from returning to the waiting screen.
            finish();
        }else{
            //premuto ignora
            //vado all'activity introduzione
            Intent introActivity = new Intent(this, Introduzione.class);

            //incremento il contatore di 1
            LicensesValue licensesValue = new LicensesValue(context);

            // The error message is shown in both branches; only its text and LicenseNotChecked
            // differ.
            Costanti.showErrorMessage = true;
            // While pending use is still allowed, each Ignore adds one to the pending counter, and
            // the message reports how many uses remain. Once it is not allowed, LicenseNotChecked
            // is set to true.
            if (licensesValue.canWorkPending()){
                licensesValue.addPendingCounter();
                Costanti.lastMessageError = "La licenza deve essere approvata da Acme Gestionale. " +
                        "Puoi ricevere nuovi giri per altre "+licensesValue.getPendingRemaining()+" volte";
                Costanti.LicenseNotChecked = false;
            }else{
                Costanti.LicenseNotChecked = true;
                Costanti.lastMessageError = "La licenza deve essere approvata da Acme Gestionale. " +
                        "NON puoi ricevere nuovi giri fino a quando non verra' approvata.";
            }

            startActivity(introActivity);
            finish();
        }

    }
}
