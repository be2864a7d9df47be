/*
 * Displays the message held in Costanti.curMessaggio, which MessageList sets before starting this
 * screen. It fills the locale name, date, type, an ID heading and the text, using placeholder text
 * for an empty date or type and for no locale. Back returns to MessageList.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.widget.EditText;
import android.widget.TextView;

import com.veltetix.model.Costanti;

public class MessageDetail extends Activity  {

    private TextView NomeLocale;
    private TextView data;
    private TextView tipo;
    private TextView oggetto;
    private EditText CorpoMessaggio;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message_detail);
        NomeLocale = (TextView) findViewById(R.id.LocaleAvviso);
        data = (TextView) findViewById(R.id.dataAvviso);
        tipo = (TextView) findViewById(R.id.tipoAvviso);
        oggetto = (TextView) findViewById(R.id.idAvviso);
        CorpoMessaggio = (EditText) findViewById(R.id.EditDettagioMessaggio);
        // curMessaggio must be non-null here, since every field is read from it without a check.
        String dataValue = Costanti.curMessaggio.dataOra;
        String tipoValue = Costanti.curMessaggio.tipo;
        String oggettoValue = Costanti.curMessaggio.testo;
        String corpoMessaggio = String.valueOf(Costanti.curMessaggio.idMessaggio);
        String nomeLocaleValue;

        if (dataValue.equals("")) {
            dataValue = "Nessuna data";
        }
        if (tipoValue.equals("")) {
            tipoValue = "NessunTipo";
        }
        // An idLocale of 0 stands for no locale. Any other value is looked up in
        // Costanti.listaLocali.mCol.
        if (Costanti.curMessaggio.idLocale != 0) {
            nomeLocaleValue = Costanti.listaLocali.mCol.get(Costanti.curMessaggio.idLocale).Nome;
        }
        else {
            nomeLocaleValue="Nessun Locale Selezionato";
        }

        NomeLocale.setText(nomeLocaleValue);
        data.setText(dataValue);
        tipo.setText(tipoValue);
        // The oggetto view shows the message ID, and the message text goes into the EditText body.
        oggetto.setText("ID MESSAGGIO: "+Costanti.curMessaggio.IdMess);
        CorpoMessaggio.setText(oggettoValue);


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_message, menu);
        return true;
    }
    @Override
    public void onBackPressed() {


        super.onBackPressed();
        startActivity(new Intent(MessageDetail.this, MessageList.class));
        finish();

    }
}
