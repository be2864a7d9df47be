/*
 * An activity with a text box where the user writes a note for the current move. Save stores the
 * text in Costanti.curSpostamento.Note and closes; cancel closes and leaves the note unchanged.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.veltetix.model.Costanti;

public class SpoInsNote extends Activity implements View.OnClickListener{

    private TextView titolo;
    private EditText nota;
    private Button salva;
    private Button annulla;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inserimento_testo);
        titolo = (TextView) findViewById(R.id.testoTitolo);
        nota = (EditText) findViewById(R.id.editTesto);
        annulla = (Button)findViewById(R.id.buttonAnnullaTesto);
        salva = (Button) findViewById(R.id.buttonSalvaTesto);

        annulla.setOnClickListener(this);
        salva.setOnClickListener(this);
        titolo.setText("Inserisci una nota per lo spostamento corrente");
    }


    @Override
    public void onClick(View view) {
        switch(view.getId()){
            case R.id.buttonAnnullaTesto:
                finish();
                break;
            case R.id.buttonSalvaTesto:
                // Any previous note is replaced, and saving an empty box stores an empty string.
                String valore = nota.getText().toString();
                // Qui inserisco la nota nell'oggetto spostamento se l'utente non ha inserito nulla inzierò una stringa vuota.
                if (valore == null){
                    valore = "";
                }
                // Requires Costanti.curSpostamento to be set before this activity is opened.
                Costanti.curSpostamento.Note = valore;

                finish();
                break;
        }
    }
}
