/*
 * An activity that edits one counter of the current move, chosen by the key passed as the extra
 * package name + ".CHOICE". It shows the previous reading, the partial and the price. Typing a new
 * reading recalculates the partial on the fly as the new reading minus cnOld. Save writes cnNew
 * only when the field is not blank. Cancel and back close the screen without writing.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veltetix.data.apparecchi.ClsContatore;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;

public class SpoSchedaContatore extends Activity implements View.OnClickListener {

    private Button back;
    private Button forward;
    private TextView title;
    private EditText precedente;
    private EditText parziale;
    private EditText attuale;
    private EditText prezzo;
    private Button Annulla;
    private Button SaveCont;
    private String Choice;
    private ClsContatore curCont;


    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.scheda_contatore);
        // Dalla chiave mi ricavo il contatore
        Bundle chiave = getIntent().getExtras();
        // Requires extras to be present and the key to exist in Costanti.curSpostamento.Contatori.
        Choice = chiave.getString(getPackageName()+".CHOICE");

        // Layout Controls

        title = (TextView) findViewById(R.id.TitoloSchedaContatore);
        precedente = (EditText) findViewById(R.id.EditStaticoContPrecedente);
        parziale = (EditText) findViewById(R.id.EditStaticoContParziale);
        attuale = (EditText)findViewById(R.id.EditContatoreAttuale);
        prezzo = (EditText)findViewById(R.id.EditStaticoContPrezzo);
        SaveCont = (Button) findViewById(R.id.ButtonSalvaIncasso);
        Annulla = (Button) findViewById(R.id.ButtonAnnullaIncasso);
        back =  (Button) findViewById(R.id.ButtonBack);
        forward = (Button) findViewById(R.id.ButtonForward);
        back.setVisibility(View.GONE);
        forward.setVisibility(View.GONE);

        // Catturare il contatore dalla chiave

        curCont = new ClsContatore();
        // The counter being edited comes from the current move's collection under the chosen key.
        curCont = Costanti.curSpostamento.Contatori.Item(Choice);

        //Inzializzo i controlli

        precedente.setText(utility.ConvertDouble(curCont.cnOld));
        parziale.setText(utility.ConvertDouble(curCont.Parziale()));
        // The current reading is shown only as a hint, so the field starts empty.
        attuale.setHint(utility.ConvertDouble(curCont.cnNew));
        attuale.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke. For example, cnOld 1200 and typed text 1350 show a
                // partial of 150.
                double nuovo = Double.valueOf(utility.getDouble(attuale.getText().toString()));
                nuovo = nuovo - curCont.cnOld;
                parziale.setText(utility.ConvertDouble(nuovo));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        prezzo.setText(utility.ConvertDouble(curCont.Prezzo));

        // Listeners

        SaveCont.setOnClickListener(this);
        Annulla.setOnClickListener(this);

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.scheda_contatore, menu);

        return true;
    }


    @Override
    public void onClick(View v) {

        Intent intent = new Intent(this,IncHopAccTab.class);
        int fragment = 0;
        intent.putExtra("FRAGMENT", fragment);
        // Both buttons close the screen, and only save writes a value.
        switch(v.getId()){
            case R.id.ButtonSalvaIncasso:
                double temp_val = utility.getDouble(attuale.getText().toString());
                // A field that is blank or holds only spaces leaves cnNew untouched, even though
                // the text was already parsed above.
                if (attuale.getText().toString().trim().length() > 0)
                    Costanti.curSpostamento.Contatori.Item(Choice).cnNew = temp_val;
                finish();
                break;
            case R.id.ButtonAnnullaIncasso:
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
