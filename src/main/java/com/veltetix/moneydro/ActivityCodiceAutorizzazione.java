/*
 * Lets the user unlock a function with an authorization code, either typed in or fetched from the
 * default gateway. onCreate builds a request code from the current user, the venue,
 * Costanti.authAppSelected and the function passed in the intent, then shows it next to the
 * amount. The online button runs AsyncExecute in two phases: first it sends the request, then,
 * once richiestaInviata is set, it reads the code back into the unlock field. The use-code button
 * checks the typed code and, on success, sets Costanti.canSaveAuth and Costanti.resumedByAuth and
 * closes the screen.
 */
package com.veltetix.moneydro;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.veltetix.core.DownLoadManager.GestioneAutorizzazioni;
import com.veltetix.data.locali.Cash20CodiceAutorizzazione;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.parameters.ClsGateway;
import com.veltetix.setting.ClsLocalSetting;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class ActivityCodiceAutorizzazione extends AppCompatActivity {
    /**
     * Intent extra keys. When the extras are absent, the amount and the function both default to
     * 0.
     */
    public static final String EXTRA_KEY = "AUTH_VALUES";
    public static final String EXTRA_IMPORTO = "AUTH_VALUES_IMPORTO";
    public static final String EXTRA_FUNZIONE = "AUTH_VALUES_FUNZIONE";

    private EditText editCodiceRichiesta;
    private EditText editCodiceSblocco;
    private EditText editImporto;

    private Button btnOnline;
    private Button btnCancel;
    private Button btnUsaCodice;
    private Context context;
    /**
     * Set by parseXmlLocaliList and read by onPostExecute right after parsing to decide whether
     * the request phase succeeded.
     */
    private boolean error = false;
    /**
     * False until a request is accepted. Once true, AsyncExecute switches to reading the code and
     * uses a different progress message.
     */
    private boolean richiestaInviata = false;
    private double importo;
    private int funzione;
    private Cash20CodiceAutorizzazione codAuth;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_codice_autorizzazione);
        // Cleared at start, so the flag is true only after a code has been verified in this
        // screen.
        Costanti.canSaveAuth=false;
        editCodiceRichiesta = (EditText) findViewById(R.id.editCodiceRichiesta);
        editCodiceSblocco = (EditText) findViewById(R.id.editCodiceSblocco);
        editImporto = (EditText) findViewById(R.id.editImporto);
        btnOnline = (Button) findViewById(R.id.btnOnlineRequest);
        btnUsaCodice = (Button) findViewById(R.id.btnSalva);
        btnCancel = (Button) findViewById(R.id.btnCancel);
        context = this;
        importo = getIntent().getDoubleExtra(EXTRA_IMPORTO, 0);
        funzione = getIntent().getIntExtra(EXTRA_FUNZIONE, 0);
        codAuth = new Cash20CodiceAutorizzazione();
        String richiestaCod;
        // Long.parseLong throws NumberFormatException if the user id is not a decimal number,
        // which ends onCreate.
        richiestaCod = codAuth.createCustomerCode(Long.parseLong(Costanti.curUtente.id), Costanti.curLocale.IdDb, Costanti.authAppSelected, funzione);

        editCodiceRichiesta.setText(richiestaCod);
        editImporto.setText(String.valueOf(importo));

        btnOnline.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClsLocalSetting localSetting = new ClsLocalSetting();
                ClsGateway defaultGw = localSetting.GetDefaultGw(context);
                // An empty URL means no default gateway is set, so the user is alerted and nothing
                // is sent.
                if (defaultGw.url.equals("")) {
                    utility.GetAlert(context, "Attenzione ", "Non è stato selezionato il moneygate di default");
                } else {
                    String ID = Costanti.curUtente.remoteId;
                    String password = Costanti.curUtente.remotePWD;
                    // The service address is the stored URL plus a fixed path, so the stored URL
                    // must end with a slash: "base/" gives "base/moneygate/cash20.asmx".
                    String url = defaultGw.url + "moneygate/cash20.asmx";
                    String SK = defaultGw.SK;

                    AsyncExecute asyncExecute = new AsyncExecute();
                    // Parameter order matters, because doInBackground reads url, SK, ID and
                    // password by index 0 to 3.
                    asyncExecute.execute(url, SK, ID, password);
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btnUsaCodice.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String codiceInserito = editCodiceSblocco.getText().toString();
                codAuth.shortCode = codiceInserito;
                // The typed code is stored first, then createCode runs on the shown request code
                // and the intent amount before verifyShortCode. A wrong code only shows a message
                // and keeps the screen open.
                codAuth.createCode(editCodiceRichiesta.getText().toString(), importo);
                if (codAuth.verifyShortCode()) {
                    Toast.makeText(ActivityCodiceAutorizzazione.this, "Codice corretto", Toast.LENGTH_SHORT).show();
                    Costanti.canSaveAuth = true;
                    Costanti.resumedByAuth = true;
                    finish();
                } else {
                    Toast.makeText(ActivityCodiceAutorizzazione.this, "Il codice inserito è errato", Toast.LENGTH_SHORT).show();
                }
            }
        });


    }

    /**
     * Returns the ERRORE text and sets error, or, in the read phase, the SC text, which wins over
     * ERRORE when both are present. Any parse or I/O failure sets error and returns the default text.
     */
    public String parseXmlLocaliList(String result) {
        String risultato = "Nessun risultato gestito";
        String path = Costanti.folderPath;
        error = false;
        try {
            DocumentBuilderFactory dbFactory;
            DocumentBuilder dBuilder;
            dbFactory = DocumentBuilderFactory.newInstance();
            try {
                // Rejecting DOCTYPE declarations keeps the parser from handling declared entities
                // in the reply. A parser without this feature skips the setting and goes on.
                dbFactory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException ignored) {
                // feature not supported by this parser
            }
            // The reply is written to tempCache.xml under Costanti.folderPath and parsed from that
            // file. The file is deleted only after a successful parse, so a parse failure leaves
            // it in place.
            File tmp = new File(path + "tempCache.xml");
            FileWriter fw = new FileWriter(tmp);
            try {
                fw.write(result);
            } finally {
                fw.close();
            }

            dBuilder = dbFactory.newDocumentBuilder();
            Document doc = dBuilder.parse(tmp);
            doc.getDocumentElement().normalize();


            tmp.delete();
            NodeList errori;
            NodeList power1;
            errori = doc.getElementsByTagName("ERRORE");
            // Only the first element of each tag is used.
            if (errori.item(0) != null) {
                risultato = errori.item(0).getTextContent();
                error = true;
            }
            //Ottengo ora il codice o l'errore
            if (richiestaInviata) {
                power1 = doc.getElementsByTagName("SC");
                if (power1.item(0) != null) risultato = power1.item(0).getTextContent();
            }

            return risultato;

        } catch (ParserConfigurationException E) {
            error = true;
            System.out.println(E.getMessage());
            return risultato;
        } catch (SAXException E) {
            error = true;
            System.out.println(E.getMessage());
            return risultato;
        } catch (IOException E) {
            error = true;
            System.out.println(E.getMessage());
            return risultato;
        }
    }


    /**
     * Runs one gateway call off the main thread. Which call it makes depends on richiestaInviata
     * at the time it runs.
     */
    private class AsyncExecute extends AsyncTask<String, Void, String> {
        private ProgressDialog dialog;

        @Override
        protected void onPreExecute() {
            dialog = new ProgressDialog(context);
            String message = "Invio richiesta in corso";
            if (richiestaInviata) {
                message = "Attendere autorizzazione";
            }
            dialog.setMessage(message);
            dialog.show();
        }

        @Override
        protected String doInBackground(String... params) {

            String url = params[0];
            String SK = params[1];
            String ID = params[2];
            String password = params[3];
            GestioneAutorizzazioni Service = new GestioneAutorizzazioni();

            Service.url = url;

            String result;

            if (!richiestaInviata) {
                // Request phase: codeAsk sends the request code together with the amount as text,
                // so 12.5 is sent as "12.5".
                result = Service.codeAsk(ID, password, SK, editCodiceRichiesta.getText().toString(), String.valueOf(importo));
            } else {
                // Read phase: codeRead asks for the code linked to the same request code shown on
                // screen.
                result = Service.codeRead(ID, password, SK, editCodiceRichiesta.getText().toString());
            }

            return result;
        }


        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // The dialog is dismissed and set to null before parsing, so a later call finds
            // nothing to dismiss.
            if (dialog != null) {
                dialog.dismiss();
                dialog = null;
            }
            if (richiestaInviata) {
                // In the read phase the parsed text always goes into the unlock field: the SC code
                // when present, otherwise the ERRORE text or the default text. The user still has
                // to press the use-code button.
                String risultato = parseXmlLocaliList(result);
                editCodiceSblocco.setText(risultato);
            } else {
                String risutlato = parseXmlLocaliList(result);
                // Only an error-free reply moves to the read phase. Otherwise the message is
                // shown, and the next tap sends the request again.
                if (!error) {
                    btnOnline.setText("Leggi codice online");
                    richiestaInviata = true;
                    Toast.makeText(context, "Richiesta inviata!", Toast.LENGTH_SHORT).show();
                } else {
                    utility.GetAlert(context, "ATTENZIONE", risutlato);
                }
            }


        }
    }
}
