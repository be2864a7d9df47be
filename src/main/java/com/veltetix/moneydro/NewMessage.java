/*
 * Composes a new outgoing message or shows an existing one, depending on Costanti.curMessaggio.
 * When it is null the screen is in compose mode, with the locale taken from the LOC extra.
 * Otherwise the stored message's date, locale and text are shown read-only with both buttons
 * hidden. Saving builds a ClsMessaggio, adds it to Costanti.messaggi, writes it through
 * SaveFiles.SaveOutMessage and moves to ListaUniversaleMessaggi.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veltetix.core.DownLoadManager.UtilityGateway;
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.model.Costanti;
import com.veltetix.parameters.ClsMessaggio;

import java.text.SimpleDateFormat;
import java.util.Date;

public class NewMessage extends Activity implements View.OnClickListener {

    private Button annulla;
    private Button save;
    private EditText Tipo;
    private EditText Testo;
    private EditText Oggetto;
    private TextView nomeLocale;

    private long IdLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_message);
        this.Tipo = (EditText) findViewById(R.id.NewMessageEditTipo);
        this.nomeLocale = (TextView) findViewById(R.id.TestoNomeLocaleNewMessage);
        this.save = (Button) findViewById(R.id.ButtonSalvaMessaggio);
        this.annulla = (Button) findViewById(R.id.ButtonAnnullaMessaggio);
        this.Testo = (EditText) findViewById(R.id.NewMessageTextEditText);
        this.Oggetto = (EditText) findViewById(R.id.NewMessageObjectEditText);
        // Defaults to today's date.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        // The Oggetto field holds a date here. In view mode it is overwritten with the message's
        // own date.
        Oggetto.setText(sdf.format(new Date()));
        Tipo.setText("Normale");
        if (Costanti.curMessaggio == null) {
            if (this.getIntent().getExtras() != null) {
                // getLong returns 0 when LOC is missing, which gives the same result as the
                // no-extras branch.
                IdLocale = this.getIntent().getExtras().getLong(this.getPackageName() + ".LOC");
            } else {
                IdLocale = 0;
            }
            if (IdLocale != 0) {
                nomeLocale.setText(Costanti.listaLocali.mCol.get(IdLocale).Nome);
            } else {
                nomeLocale.setText("Nessun Locale selezionato");
            }
        } else {
            String data = UtilityGateway.FormattaDataDaFile(Costanti.curMessaggio.dataOra,"dd/MM/yyyy");
            Oggetto.setText(data);
            if (Costanti.curMessaggio.idLocale != 0) {
                nomeLocale.setText(Costanti.listaLocali.mCol.get(Costanti.curMessaggio.idLocale).Nome);
            } else {
                nomeLocale.setText("Nessun Locale selezionato");
            }
            Testo.setText(Costanti.curMessaggio.testo);
            // Removing the key listener makes the text uneditable. With both buttons hidden, Back
            // is the only way out.
            Testo.setKeyListener(null);
            save.setVisibility(View.GONE);
            annulla.setVisibility(View.GONE);
        }
        this.save.setOnClickListener(this);
        this.annulla.setOnClickListener(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.new_message, menu);
        return true;
    }

    @Override
    public void onClick(View v) {
        Intent i;
        switch (v.getId()) {
            case R.id.ButtonSalvaMessaggio:
                // Navigation happens only if saving succeeds. On failure the screen stays open
                // with the typed text intact.
                if (this.SaveMSG()) {
                    i = new Intent(this, ListaUniversaleMessaggi.class);
                    startActivity(i);
                    finish();
                }
                break;

            case R.id.ButtonAnnullaMessaggio:
                i = new Intent(NewMessage.this, ListaUniversaleMessaggi.class);
                startActivity(i);
                finish();
                break;
        }

    }

    /**
     * Returns the result of SaveOutMessage. With curMessaggio set, it replaces the text of the
     * stored entry under key M plus IdMess. Otherwise it creates an OUT message stamped with the
     * current time, sent by Costanti.curUtente, and adds it to Costanti.messaggi before writing.
     */
    public boolean SaveMSG() {

        final ClsMessaggio msg = new ClsMessaggio();
        // The stamp has 12 digits, year first, as the route's messages and every reader expect.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmm");
        if (Costanti.curMessaggio != null)
            Costanti.messaggi.mMess.get("M" + Costanti.curMessaggio.IdMess).testo = Testo.getText().toString();
        else {


            msg.dataOra = sdf.format(new Date());
            msg.direzione = "OUT";
            msg.mittente = Costanti.curUtente.nome;
            msg.ambito = "Ambito";
            msg.generale = "Generale";
            msg.testo = Testo.getText().toString();
            msg.idLocale = IdLocale;
            msg.letto = "SI";
            msg.tipo = Tipo.getText().toString();
            // The message is added in memory before SaveOutMessage runs, so it stays in
            // Costanti.messaggi even if writing fails.
            Costanti.messaggi.add(msg);
        }
        if (SaveFiles.SaveOutMessage())
            return true;
        else
            return false;
    }


    @Override
    public void onBackPressed() {


        super.onBackPressed();
        // super finishes this screen, and Back always leads to ListaUniversaleMessaggi.
        startActivity(new Intent(NewMessage.this, ListaUniversaleMessaggi.class));
        finish();

    }
}
