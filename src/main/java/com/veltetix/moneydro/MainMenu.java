/*
 * Main menu screen shown after login: it fills a list from three parallel static arrays (titles,
 * subtitles, icons), shows the current user's name and today's date from the shared Costanti
 * state, and may show a stored error message or a one-time alert. Tapping a row checks an
 * authorization tag through utility.GetAuthByTag for the first five entries and then starts the
 * matching screen. That screen gets either a numeric choice code or a movement type, under an
 * extra key built from the package name. The options menu and the back button lead to summary,
 * setup, sync, login or exit.
 */
package com.veltetix.moneydro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetix.filemanager.MenuPrincipaleCreator;
import com.veltetix.filemanager.WriteDebugFile;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.model.ItemList;

import java.io.BufferedWriter;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class MainMenu extends AppCompatActivity implements AdapterView.OnItemClickListener {

    public static final int tempIcon = android.R.drawable.ic_input_add;

    /**
     * Row labels; titles.length sets how many rows are built, and this order fixes the row
     * positions tested in onItemClick.
     */
    public static final String[] titles = {"INCASSI", "GUASTI", "SPOSTAMENTI", "ATTIVITA\'", "TO DO", "QR-CODE","VERSAMENTI","FONDO CASSA", "NOTA SPESE", "RICAMBI","MESSAGGI","LETTURE","SINCRONIZZAZIONE"};

    /**
     * Subtitles paired by index with titles, so this array needs at least as many entries as
     * titles.
     */
    public static final String[] SubTitles= {"Incassi, Refill, Acconti","Guasti e interventi","Movimentazione apparecchi","Registrazione attivita\' generica","Esecuzione cose da fare", "Lettura QrCode AWP","Versamenti in banca","Fondo cassa e prelievi","Nota spese giornaliera","Movimentazione ricambi con barCode","Messaggi da e verso la sede","Letture via cavo","Trasmissione e ricezione dati"};

    /**
     * Icons paired by index with titles; the build loop reads only indexes below titles.length.
     */
    public static final int[] img ={
            R.drawable.incassi,
            R.drawable.guasti,
            R.drawable.spostamenti,
            R.drawable.attivita,
            R.drawable.todo,
            R.drawable.barcode,
            R.drawable.versamenti,
            R.drawable.fondi_cassa,
            R.drawable.notaspese,
            R.drawable.ricambi,
            R.drawable.messaggi,
            R.drawable.letture,
            R.drawable.sincronizzazione,
            android.R.drawable.btn_star_big_on

    };

    /**
     * Row models built in onCreate and handed to the list adapter.
     */
    private ArrayList<ItemList> item;
    private ListView listaMenu;
    /**
     * messaggioErrore keeps the layout's default visibility unless Costanti.showErrorMessage is
     * set.
     */
    private TextView NomeUtente,DataCorrente,messaggioErrore;




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu);

        listaMenu=(ListView)findViewById(R.id.MenuList);
        messaggioErrore=findViewById(R.id.messaggioErroreMenu);
        NomeUtente= findViewById(R.id.TestoNomeEsattore);
        DataCorrente=findViewById(R.id.TestoDataCorrente);

        String curName= Costanti.curUtente.nome;

        // The pattern gives the day, the full month name in the device's default locale, and a
        // four-digit year, separated by slashes.
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MMMM/yyyy");
        String currentDateAndTime = sdf.format(new Date());
        DataCorrente.setText(currentDateAndTime);

        NomeUtente.setText(curName);
        // Nothing here hides the message or clears the flag, so it is shown on each creation while
        // Costanti.showErrorMessage stays true.
        if(Costanti.showErrorMessage)
        {
            messaggioErrore.setVisibility(View.VISIBLE);
            // The two trailing newlines add blank space below the text.
            messaggioErrore.setText(Costanti.lastMessageError+"\n\n");
        }

        item= new ArrayList<ItemList>();
        // Index i picks the matching entry from all three arrays, e.g. i=0 joins titles[0] with
        // SubTitles[0] and img[0].
        for(int i=0; i<titles.length;++i){
            item.add(new ItemList(titles[i],SubTitles[i],img[i]));
        }

        MenuPrincipaleCreator adapter =new MenuPrincipaleCreator(MainMenu.this,R.layout.itemmenu,item);
        listaMenu.setAdapter(adapter);
        // The activity itself handles row taps through onItemClick.
        listaMenu.setOnItemClickListener(this);

        // The alert needs both a non-empty message and showFondoCassa. Because the flag is reset
        // after showing, recreating this activity does not show the same alert again until the
        // flag is set once more.
        if(Costanti.msgBoxString!=null && !Costanti.msgBoxString.equals("")){
            if(Costanti.showFondoCassa ){
                utility.GetAlert(this,"",Costanti.msgBoxString);
                Costanti.showFondoCassa=false;
            }
        }


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // Riepilogo leaves this activity open, so back returns here; Setup, Sincro and LogOut
            // finish it.
            case R.id.Riepilogo:
                Intent CallSum = new Intent(MainMenu.this, RiepilogoEsattore.class);
                startActivity(CallSum);
                break;
            case R.id.Setup:
                Intent callSetup = new Intent(MainMenu.this, Setup.class);
                startActivity(callSetup);
                MainMenu.this.finish();
                break;
            case R.id.Sincro:
                Intent callSinc = new Intent(MainMenu.this, Sincronizzazione.class);
                startActivity(callSinc);
                MainMenu.this.finish();
                break;
            // Exit asks for confirmation: SI finishes only this activity, and NO just closes the
            // dialog.
            case R.id.Uscita:
                AlertDialog.Builder builder= new AlertDialog.Builder(MainMenu.this);
                builder.setTitle("Attenzione");
                builder.setMessage("Sei sicuro di uscire? ");
                builder.setPositiveButton("SI", new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        MainMenu.this.finish();
                    }
                });
                builder.setNegativeButton("NO",new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                    }
                });
                builder.create().show();
                break;
            case R.id.LogOut:
                Intent callLogin= new Intent(MainMenu.this,LoginPage.class);
                startActivity(callLogin);
                MainMenu.this.finish();

                break;

            default:
                break;
        }

        // Returns true for every id, including unknown ones, so the selection is always reported
        // as handled.
        return true;
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long id) {
        int CodiceAut;
        // The package name prefixes the extra keys, so they read as the package name followed by
        // .CHOICE or .TIPOMOV.
        String curActivity = this.getPackageName();


        // pos is the tapped row's position; the cases follow the order of titles, so case 0 is
        // INCASSI and case 12 is SINCRONIZZAZIONE.
        switch (pos){
            case 0:

                // Positions 0 to 4 share one pattern. If the tag is authorized, MenuTab opens with
                // CHOICE equal to the position and this menu finishes; otherwise AlertNoAuth is
                // shown and the user stays here.
                if(utility.GetAuthByTag("INC"))
                {
                    CodiceAut = 0;


                    Intent call0= new Intent(MainMenu.this, MenuTab.class);
                    call0.putExtra(curActivity+".CHOICE", CodiceAut);
                    startActivity(call0);
                    MainMenu.this.finish();

                }
                else
                    AlertNoAuth();

                break;
            case 1:
                if(utility.GetAuthByTag("GUA"))
                {
                    CodiceAut = 1;

                    Intent call2= new Intent(MainMenu.this, MenuTab.class);
                    call2.putExtra(curActivity+".CHOICE", CodiceAut);
                    startActivity(call2);
                    MainMenu.this.finish();
                }

                else
                    AlertNoAuth();


                break;
            case 2:
                if(utility.GetAuthByTag("SPO")){
                    CodiceAut = 2;
                    Intent call3= new Intent(MainMenu.this, MenuTab.class);
                    call3.putExtra(curActivity+".CHOICE", CodiceAut);
                    startActivity(call3);
                    MainMenu.this.finish();

                }

                else
                    AlertNoAuth();



                break;

            case 3:

                if(utility.GetAuthByTag("ATT"))

                {
                CodiceAut=3;
                Intent call4= new Intent(MainMenu.this, MenuTab.class);
                call4.putExtra(curActivity+".CHOICE", CodiceAut);
                startActivity(call4);
                MainMenu.this.finish();
            }

            else
             AlertNoAuth();

                break;
            case 4:
                if(utility.GetAuthByTag("TODO")){

                    CodiceAut=4;
                    Intent call5= new Intent(MainMenu.this, MenuTab.class);
                    call5.putExtra(curActivity+".CHOICE", CodiceAut);
                    startActivity(call5);
                    MainMenu.this.finish();}

                else
                    AlertNoAuth();
                break;
            // Positions 5, 9, 10 and 12 open their screen without any check on the result and
            // finish this menu.
            case 5:
                 Intent ii=new Intent(MainMenu.this, ListaQrCodes.class);
                 startActivity(ii);
                 MainMenu.this.finish();


                break;
            // Positions 6, 7 and 8 open the same movements list, told apart only by TIPOMOV set to
            // V, P or S; this menu stays on the stack underneath.
            case 6:
                Intent call6= new Intent(MainMenu.this, ListaMovimenti.class);
                call6.putExtra(curActivity+".TIPOMOV", "V");
                startActivity(call6);
                break;
            case 7:
                Intent iiii=new Intent(MainMenu.this, ListaMovimenti.class);
                iiii.putExtra(curActivity+".TIPOMOV", "P");
                startActivity(iiii);
                break;
            case 8:
                Intent i=new Intent(MainMenu.this, ListaMovimenti.class);
                i.putExtra(curActivity+".TIPOMOV", "S");
                startActivity(i);
                break;

            case 9:
                Intent callR= new Intent(MainMenu.this, ListaRicambi.class);
                startActivity(callR);
                MainMenu.this.finish();
                break;

            case 10:

                // l'esito dell'autorizzazione non blocca l'accesso ai messaggi
                utility.GetAuthByTag("MSG");
                Intent iiiiiiiiiiiiiiiiii=new Intent(MainMenu.this, ListaUniversaleMessaggi.class);
                startActivity(iiiiiiiiiiiiiiiiii);
                MainMenu.this.finish();

                break;


            // Letture opens without finishing this menu, so back returns here.
            case 11:
                Intent iii= new Intent(MainMenu.this, ListaLetture.class);
                startActivity(iii);
                break;

            case 12:
                Intent call12= new Intent(MainMenu.this, Sincronizzazione.class);
                startActivity(call12);
                MainMenu.this.finish();
                break;
            // Any other position does nothing.
            default:
                break;
        }

    }

    /**
     * Returns whatever WriteDebugFile.WritexmlDebug returns, with no file written here.
     */
    public boolean Createasd(){

        WriteDebugFile AsyncCall=new WriteDebugFile();
        Boolean result= AsyncCall.WritexmlDebug();
        return result;
    }

    /**
     * Writes the text from WriteDebugFile.getDebugList into debug.txt under Costanti.folderPath,
     * then returns the result of WritexmlDebug. An IOException while creating or writing the file
     * returns false without attempting the XML step.
     */
    public boolean CreateDebugFile(){
        WriteDebugFile wdf=new WriteDebugFile();
        String colonnaD=wdf.getDebugList();
        File obj=null;
        try
        {
            Costanti.LocaliLavorati.Item("L23");

            // folderPath is joined directly to the file name, so it must end with a separator.
            obj = new File(Costanti.folderPath + "debug.txt");
            // createNewFile runs only when the file is missing; FileWriter then replaces any
            // existing content.
            if (!obj.exists()) {
                obj.createNewFile();
            }
            FileWriter fileWritter = new FileWriter(obj);
            BufferedWriter bufferWritter = new BufferedWriter(fileWritter);
            FileOutputStream fos = new FileOutputStream(obj);
            DataOutputStream outStream = new DataOutputStream(fos);
            PrintStream p = new PrintStream(obj);
            outStream.close();
            p.close();
            bufferWritter.write(colonnaD);
            bufferWritter.close();


        } catch (IOException e)
        {
            return false;
        }
        // Reached only after the text file was written without an exception.
        boolean xml=wdf.WritexmlDebug();
        if(xml)
            return true;
        else
            return false;

    }

    /**
     * Shows a title and message with no buttons, and the user stays on the menu.
     */
    public void AlertNoAuth(){
        AlertDialog alertDialog = new AlertDialog.Builder(MainMenu.this).create();
        alertDialog.setTitle("Attenzione...");
        alertDialog.setMessage("Non sei abilitato all'utilizzo di questo menù");
        alertDialog.show();

    }

    /**
     * Back does not simply close the menu: it returns to LoginPage and finishes this activity.
     */
    @Override
    public void onBackPressed(){
        Intent callLogin= new Intent(MainMenu.this,LoginPage.class);
        startActivity(callLogin);
        MainMenu.this.finish();
    }





}
