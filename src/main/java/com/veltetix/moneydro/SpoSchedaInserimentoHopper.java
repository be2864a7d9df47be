/*
 * An activity to enter the amount for one hopper counter of the current move, whose key comes from
 * the extra package name + ".VALUE". The price field is preset from that key. Save writes the
 * parsed amount to that counter's cnNew in Costanti.curSpostamento.ContatoriHopper.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veltetix.data.data.ClsSpostamento;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;

public class SpoSchedaInserimentoHopper extends Activity implements View.OnClickListener{

    private Button ButtonAnnulla;
    private Button ButtonSalva;
    private EditText Importo;
    private EditText prezzo;
    private String Key;
    private TextView Titolo;
    private ClsSpostamento curSpostamento;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scheda_inserimento_hopper);

        // Stays empty when no extras are passed.
        Key = "";

        Titolo = (TextView) findViewById(R.id.TitoloSchedaHopper);
        Importo = (EditText) findViewById(R.id.EditHopperImporto);
        prezzo = (EditText) findViewById(R.id.EditHopperPrezzo);
        ButtonSalva = (Button) findViewById(R.id.ButtonSalvaHopper);
        ButtonAnnulla = (Button) findViewById(R.id.ButtonAnnullaHopper);

        curSpostamento = new ClsSpostamento();

        Bundle chiave = getIntent().getExtras();
        Titolo.setText("Inserimento Hopper");
        if (chiave != null){
            Key = chiave.getString(getPackageName()+".VALUE");
        }
        if (Key != null && !Key.equals("")){
            // The key must be at least two characters long. Text after the first two characters
            // that equals "1" gives 1.00; anything else, such as "2" or "10", gives 2.00.
            if(Key.substring(2).equals("1")){
                prezzo.setText("1.00");
            }else{
                prezzo.setText("2.00");
            }

        }

        ButtonSalva.setOnClickListener(this);
        ButtonAnnulla.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.ButtonAnnullaHopper:
                finish();
                break;
            case R.id.ButtonSalvaHopper:
                // Only the amount is stored; the price field is for display and is not saved.
                Costanti.curSpostamento.ContatoriHopper.Item(Key).cnNew = utility.getDouble(Importo.getText().toString());
                finish();
                break;
        }
    }
    @Override
    public void onBackPressed(){
        super.onBackPressed();
        finish();
    }
}
