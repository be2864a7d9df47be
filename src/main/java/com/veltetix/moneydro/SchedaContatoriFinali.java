/*
 * Edits the final IN and OUT counters, stored under keys FA1 and FA2, plus one game price shared
 * by both, for the machine selected in Costanti. init loads the stored FA1/FA2 counters, or
 * creates blank ones priced like counter C1, and fills the three fields. saveContatore parses the
 * fields back, writes the readings and price into both counters, adds them to the machine and
 * persists the locale. Cancel closes without touching the model, since init never adds the new
 * counters itself.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.apparecchi.ClsContatore;
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;

/**
 * Activity to set the final IN/OUT counters and the game price of a game machine
 */

public class SchedaContatoriFinali extends Activity implements View.OnClickListener{

    /**
     *  layout widget
     */

    private EditText editContatoreIn, editContatoreOut, editPrezzoPartita;
    private Button buttonSave, buttonAnnulla;

    /**
     *  values of the game machine
     */

    private ClsApparecchio curApp;
    private ClsContatore contatoreIn, contatoreOut;
    /**
     * Values shown in the fields or last parsed from them; the counters themselves hold the stored
     * data.
     */
    private double contatoreInValue, contatoreOutValue, prezzoPartitaValue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scheda_contatori_finali);
        init();
    }

    @Override
    public void onClick(View v) {
        // The same listener serves the buttons and the edit fields; tapping a field clears it.
        switch (v.getId()){

            case R.id.buttonSalvaContatore:
                saveContatore();
                break;

            case R.id.buttonAnnullaContatore:
                finish();
                break;

            case R.id.editContIn:
                editContatoreIn.setText("");
                break;

            case R.id.editContOut:
                editContatoreOut.setText("");
                break;

            case R.id.editPrezzoPartita:
                editPrezzoPartita.setText("");
                break;
        }
    }

    private void saveContatore(){
        // All three fields are parsed, so an edited price is applied to both counters at once.
        contatoreInValue = utility.getDouble(editContatoreIn.getText().toString());
        contatoreOutValue = utility.getDouble(editContatoreOut.getText().toString());
        prezzoPartitaValue = utility.getDouble(editPrezzoPartita.getText().toString());

        contatoreIn.cnNew = contatoreInValue;
        contatoreOut.cnNew = contatoreOutValue;

        contatoreIn.Prezzo = prezzoPartitaValue;
        contatoreOut.Prezzo = prezzoPartitaValue;

        // Key and Tipo are set to the codes init looks up, so a saved pair is found again next
        // time.
        contatoreIn.Key  = "FA1";
        contatoreOut.Key = "FA2";

        contatoreIn.Tipo = "FA1";
        contatoreOut.Tipo = "FA2";

        Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Contatori.addIfNotExist(contatoreIn);
        Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Contatori.addIfNotExist(contatoreOut);
        // SENT is reset to 0 before the locale is written, as SchedaContatoreChange does when it
        // saves.
        Costanti.curLocale.SENT = 0;
        SaveFiles.SaveLocale(Costanti.curLocale);
        finish();
    }

    private void init(){

        curApp = Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);

        if ( curApp.Contatori.KeyExist("FA1") ){
            contatoreIn = curApp.Contatori.Item("FA1");
        }
        else {
            // A new counter takes its price from C1, so the machine must already hold a C1 counter
            // when FA1 or FA2 is missing.
            contatoreIn = new ClsContatore();
            contatoreIn.Prezzo = curApp.Contatori.Item("C1").Prezzo;
        }

        if ( curApp.Contatori.KeyExist("FA2") ){
            contatoreOut = curApp.Contatori.Item("FA2");
        }
        else {
            contatoreOut = new ClsContatore();
            contatoreOut.Prezzo = curApp.Contatori.Item("C1").Prezzo;
        }

        editContatoreIn    = (EditText)findViewById(R.id.editContIn);
        editContatoreOut   = (EditText)findViewById(R.id.editContOut);
        editPrezzoPartita  = (EditText)findViewById(R.id.editPrezzoPartita);

        buttonSave         = (Button) findViewById(R.id.buttonSalvaContatore);
        buttonAnnulla      = (Button) findViewById(R.id.buttonAnnullaContatore);

        contatoreInValue = contatoreIn.cnNew;
        contatoreOutValue = contatoreOut.cnNew;
        // The price field shows the FA1 price only; on save the FA2 price is overwritten with the
        // same value.
        prezzoPartitaValue = contatoreIn.Prezzo;

        editContatoreIn.setText( utility.ConvertDouble(contatoreInValue) );
        editContatoreOut.setText( utility.ConvertDouble(contatoreOutValue) );
        // The price is shown with String.valueOf, so 0.5 appears as "0.5", while the counters go
        // through ConvertDouble.
        editPrezzoPartita.setText( String.valueOf(prezzoPartitaValue) );

        buttonSave.setOnClickListener(this);
        buttonAnnulla.setOnClickListener(this);

        editContatoreIn.setOnClickListener(this);
        editContatoreOut.setOnClickListener(this);
        editPrezzoPartita.setOnClickListener(this);
    }
}
