/*
 * Hosts a FragmentTabHost with five icon-only tabs (ListaIncassi, ListaGuasti, ListaSpostamenti,
 * ListaAttivita, ListaToDo) and opens it on the tab index passed in the CHOICE extra. The options
 * menu leads to RiepilogoEsattore, an exit confirmation, logout and a print picker. The print
 * picker reads the current tab and the shared lists in Costanti, stores the chosen item back into
 * Costanti and starts Stampa with a TPSTA code. refresh_RunAfterThread is a completion callback
 * that either stores a result in the Costanti.locListWs file and opens LocaliListWs, or shows an
 * error through a Handler. Back always leads to MainMenu.
 */
package com.veltetix.moneydro;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;

import com.veltetix.data.data.ClsSpostamento;
import com.veltetix.data.guasti.ClsGuasto;
import com.veltetix.filemanager.GetLists;
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

public class MenuTab extends AppCompatActivity {

    private FragmentTabHost mTabHost;
    private Context context;
    /**
     * Index of the tab to open at start. It is 0, the first tab, unless the caller supplies the
     * CHOICE extra.
     */
    private int MenuSelected;
    /**
     * Static, so one writer reference is shared by every MenuTab instance. refresh_RunAfterThread
     * assigns it and closes it on both success and failure.
     */
    private static Writer writer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.incassi_tab);
        MenuSelected = 0;
        context = (Context) this;

        if (this.getIntent().getExtras() != null) {
            // getInt returns 0 when the key is missing, so an extras bundle without CHOICE still
            // opens the first tab. The value has to be 0 to 4 to match the five tabs added below.
            MenuSelected = this.getIntent().getExtras().getInt(getPackageName() + ".CHOICE");
        }


        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab. R.id.tabcontent is the container that holds the
        // selected tab's fragment.
        mTabHost.setup(this, getSupportFragmentManager(), R.id.tabcontent);

        //THIS CODE IS THE INITIALIZATION CODE
        //WE SET THE INDICATOR TEXT FOR EACH TAB AND SETTING THE DRAWABLE
        mTabHost.addTab(mTabHost.newTabSpec("Incassi").setIndicator("", getResources().getDrawable(R.drawable.incassitab)),
                ListaIncassi.class, null);
        // The order of addTab calls fixes the tab indices. CreateDialog and GetTipoStampa treat 0,
        // 1 and 2 as ListaIncassi, ListaGuasti and ListaSpostamenti.
        mTabHost.addTab(mTabHost.newTabSpec("Guasti").setIndicator("", getResources().getDrawable(R.drawable.guastitab)),
                ListaGuasti.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("Spostamenti").setIndicator("", getResources().getDrawable(R.drawable.spostamentitab)),
                ListaSpostamenti.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("Attivita'").setIndicator("", getResources().getDrawable(R.drawable.attivitatab)),
                ListaAttivita.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("To do").setIndicator("", getResources().getDrawable(R.drawable.todo_tab)),
                ListaToDo.class, null);

        // apre la scheda richiesta dall'activity chiamante
        mTabHost.setCurrentTab(MenuSelected);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_tab_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.RiepGen) {
            Intent intent = new Intent(MenuTab.this, RiepilogoEsattore.class);
            startActivity(intent);
        } else if (id == R.id.Uscita) {

            // Confirmation before leaving. SI finishes only this activity, and NO just dismisses
            // the dialog.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

            // set title
            alertDialogBuilder.setTitle("Title");

            // set dialog message
            alertDialogBuilder
                    .setMessage("Sei sicuro di uscire? ")
                    .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // if this button is clicked, close
                            // current activity
                            MenuTab.this.finish();
                        }
                    })
                    .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // if this button is clicked, just close
                            // the dialog box and do nothing
                            dialog.dismiss();
                        }
                    });

            // create alert dialog
            AlertDialog alertDialog = alertDialogBuilder.create();

            // show it
            alertDialog.show();

        } else if (id == R.id.LogOut) {
            // Starts the login screen and finishes this one, so Back from the login screen cannot
            // return to the tabs.
            Intent intent = new Intent(this, LoginPage.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.Stampe) {

            CreateDialog();
        }
        return true;
    }

    /**
     * Builds a single-choice list of printable items for the current tab. On a pick, it stores
     * that item in Costanti and starts Stampa. Only tabs 0 to 2 are handled: on tabs 3 and 4
     * GotItem stays false and no dialog appears. Tabs 1 and 2 still show the dialog when their
     * list is empty.
     */
    private void CreateDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setIcon(R.drawable.icona_money_dro);
        builder.setTitle("Scegli cosa stampare");

        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
                this,
                android.R.layout.select_dialog_singlechoice);


        Boolean GotItem = false;
        switch (mTabHost.getCurrentTab()) {
            case 0:
                // TAB INCASSI
                for (int k = 1; k <= Costanti.LocaliLavorati.Count(); k++) {
                    // Each name goes through mColIndex. For k = 1 the row shows Item("L" +
                    // mColIndex.get("L1")).Nome, so row k-1 shows the locale mapped from key Lk.
                    arrayAdapter.add(Costanti.LocaliLavorati.Item("L" + String.valueOf(Costanti.LocaliLavorati.mColIndex.get("L" + k))).Nome);
                }
                GotItem = true;
                break;
            case 1:
                // TAB GUASTI
                if (Costanti.guasti != null && Costanti.guasti.mCol.size() > 0) {
                    // GetGuastiPrint is called again on every pass of the loop. Its entries become
                    // the rows, and row k is later resolved as key G(k+1).
                    for (int k = 0; k < GetLists.GetGuastiPrint().size(); k++) {
                        arrayAdapter.add(GetLists.GetGuastiPrint().get(k));
                    }
                }
                GotItem = true;
                break;
            case 2:
                // TAB SPOSTAMENTI
                if (Costanti.spostamenti != null && Costanti.spostamenti.mCol.size() > 0) {
                    // Same pattern as the Guasti tab. Row k is later resolved as key S(k+1).
                    for (int k = 0; k < GetLists.GetSpostamentiPrint().size(); k++) {
                        arrayAdapter.add(GetLists.GetSpostamentiPrint().get(k));
                    }
                }
                GotItem=true;
                break;
        }
        if(GotItem==true) {
            builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // which is the zero-based row, and each branch adds 1 to rebuild the one-based
                    // key, so the first row maps to L1, G1 or S1. The current tab is read again
                    // here to choose the branch.
                    Intent intent = new Intent(context, Stampa.class);
                    ClsSpostamento spos = null;
                    ClsGuasto gua = null;
                    switch (mTabHost.getCurrentTab()) {
                        case 0:
                            // TAB INCASSI
                            Costanti.curLocale = Costanti.LocaliLavorati.Item("L" + String.valueOf(Costanti.LocaliLavorati.mColIndex.get("L" + (which + 1))));
                            // A locale can be printed only when canPrint is true. Otherwise an
                            // alert says every machine in the locale must be worked first.
                            if (Costanti.curLocale.canPrint()) {
                                // Stampa gets the selection through Costanti.curLocale, and
                                // through curGuasto or curSpostamento in the other branches. The
                                // intent itself carries only PRINTALL false and the TPSTA code
                                // INC, GUA or SPO.
                                intent.putExtra(context.getPackageName() + ".PRINTALL", false);
                                intent.putExtra(context.getPackageName() + ".TPSTA", "INC");
                                startActivity(intent);
                            } else {
                                utility.GetAlert(context, "ATTENZIONE", "Per poter stampare \u00e8 necessario lavorare tutti gli apparecchi presenti nel locale!");
                            }
                            break;
                        case 1:
                            // TAB GUASTI
                            gua = Costanti.guasti.mCol.get("G" + (which + 1));
                            // If the key is missing, gua is null and nothing is started.
                            if (gua != null) {
                                Costanti.curGuasto = gua;
                                intent.putExtra(context.getPackageName() + ".PRINTALL", false);
                                intent.putExtra(context.getPackageName() + ".TPSTA", "GUA");
                                startActivity(intent);
                            }
                            break;
                        case 2:
                            // TAB SPOSTAMENTI
                            spos = Costanti.spostamenti.mCol.get("S" + (which + 1));
                            if (spos != null) {
                                Costanti.curSpostamento = spos;
                                intent.putExtra(context.getPackageName() + ".PRINTALL", false);
                                intent.putExtra(context.getPackageName() + ".TPSTA", "SPO");
                                startActivity(intent);
                            }
                            break;
                    }
                }
            });
            builder.show();
        }

    }

    /**
     * Maps the current tab to the same codes sent as TPSTA: 0 gives INC, 1 gives GUA, 2 gives SPO.
     * Any other tab gives an empty string.
     */
    private String GetTipoStampa() {
        String Type = "";
        String Type2 = "";
        switch (mTabHost.getCurrentTab()) {
            case 0:
                // TAB INCASSI
                Type = "INC";
                break;
            case 1:
                // TAB GUASTI
                Type = "GUA";
                break;
            case 2:
                // TAB SPOSTAMENTI
                Type = "SPO";
                break;
        }
        Type2 = String.format("%s", Type);
        return Type2;
    }


    @Override
    public void onBackPressed() {
        // Back does not return to the previous activity. It opens MainMenu and finishes this one.
        startActivity(new Intent(MenuTab.this, MainMenu.class));
        finish();
    }


    /**
     * Takes a result string, an error flag, the progress dialog to close and a Handler for posting
     * UI work. When Error is false, result is the content to write to the file. When Error is
     * true, result is the text shown in the alert.
     */
    public void refresh_RunAfterThread(final String result, boolean Error, final ProgressDialog pD, final Handler hand) {


        if (!Error) {
            try {
                File f = new File(Costanti.locListWs);
                // FileWriter without an append flag replaces any earlier content of the file at
                // Costanti.locListWs.
                writer = new BufferedWriter(new FileWriter(f));
                writer.write(result);
                writer.close();
                pD.dismiss();
                // Runs only after the write and close have succeeded. This screen is then replaced
                // by LocaliListWs.
                SaveFiles.loadLocListWs();
                startActivity(new Intent(this, LocaliListWs.class));
                finish();
            } catch (IOException e) {
                // Closes the writer if one is held. A failure while closing is ignored, so the
                // error alert is still posted.
                if (writer != null) {
                    try {
                        writer.close();
                    } catch (IOException ignored) {
                    }
                }
                // The dismissal and alert are posted through hand, so they run on that Handler's
                // thread.
                hand.post(new Runnable() {
                    public void run() {
                        // Update GUI with error message here
                        pD.dismiss();
                        utility.GetAlert(context, "ATTENZIONE", "ERRORE DURANTE LA GENERAZIONE DEL FILE");
                    }
                });
            }
        } else {
            hand.post(new Runnable() {
                public void run() {
                    // Update GUI with error message here
                    pD.dismiss();
                    utility.GetAlert(context, "ATTENZIONE", result);
                }
            });
        }
    }

}
