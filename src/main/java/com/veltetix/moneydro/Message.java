/*
 * Shows a three-entry message menu and routes each choice. The two list entries open MessageList
 * and set Costanti.msgChoice to 0 or 1, which picks the direction it lists. The new-message entry
 * clears Costanti.curMessaggio and asks whether to attach a locale, then opens ListaLocali_Simple
 * or NewMessage. Back always returns to MainMenu.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltetix.filemanager.MenuPrincipaleCreator;
import com.veltetix.filemanager.XmlConfig;
import com.veltetix.model.Costanti;
import com.veltetix.model.ItemList;
import com.veltetix.parameters.ClsMessaggio;

import java.util.ArrayList;
import java.util.HashMap;

public class Message extends Activity implements AdapterView.OnItemClickListener {

    /**
     * The three arrays are parallel: index i gives the title, subtitle and icon of row i.
     * onItemClick relies on the same order.
     */
    private String[] messageItemTitle = new String[]{"Messaggi ricevuti", "Messaggi inviati", "Nuovo Messaggio"};
    private String[] messageItemSubTitle = new String[]{"Visualizza l'elenco dei messaggi in entrata", "Visualizza l'elenco dei messggi inviati", "Scrivi un nuovo messaggio"};
    private int[] messageItemIcon = new int[]{R.drawable.messaggi_into, R.drawable.messaggi_out, R.drawable.messaggi_new};
    private ArrayList<ItemList> item;
    private ListView listaItem;
    private boolean res;
    private Intent intentMsg;
    private Intent intentMsg1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message);

        listaItem = (ListView) findViewById(R.id.messageMenu);
        this.item = new ArrayList<>();
        this.item.add(new ItemList(this.messageItemTitle[0], this.messageItemSubTitle[0], this.messageItemIcon[0]));
        this.item.add(new ItemList(this.messageItemTitle[1], this.messageItemSubTitle[1], this.messageItemIcon[1]));
        this.item.add(new ItemList(this.messageItemTitle[2], this.messageItemSubTitle[2], this.messageItemIcon[2]));

        final MenuPrincipaleCreator creator = new MenuPrincipaleCreator(this, R.layout.itemmenu, this.item);
        listaItem.setAdapter(creator);
        listaItem.setOnItemClickListener(this);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.message, menu);
        return true;
    }

    /**
     * Walks keys M1 to Mn, where n is the size of XmlConfig.msg.mMess, and returns true at the
     * first message whose letto is "0". Keys must be numbered without gaps, because a missing key
     * yields null here.
     */
    private boolean isThereNewMsg() {

        HashMap<String, ClsMessaggio> msg = XmlConfig.msg.mMess;
        for (int i = 1; i <= msg.size(); i++) {
            if (msg.get("M" + i).letto.equals("0"))
                return true;
        }

        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                //messaggi ricevuti
                startActivity(new Intent(this, MessageList.class));
                // msgChoice is set after startActivity but still reaches MessageList, because the
                // new activity's onCreate runs only after this handler returns.
                Costanti.msgChoice = 0;
                break;

            case 1:
                //messaggi inviati
                startActivity(new Intent(this, MessageList.class));
                Costanti.msgChoice = 1;
                break;

            case 2:
                //nuovo messaggio
                Costanti.curMessaggio = null; // not the one last opened
                intentMsg = new Intent(this, NewMessage.class);
                // A LOC of 0 means no locale, so NewMessage shows its no-locale text.
                intentMsg.putExtra(this.getPackageName()+".LOC", 0);
                intentMsg1 = new Intent(this, ListaLocali_Simple.class);
                // Both intents are kept in fields so that the dialog buttons in LocMessaggio can
                // start them.
                intentMsg1.putExtra(this.getPackageName()+".CHOICE", "NEWMSG");
                LocMessaggio();
                break;
        }

    }

    /**
     * Asks whether to tie the new message to a locale. SI starts intentMsg1 to choose a locale
     * first, and NO starts intentMsg to go straight to composing. Both intents must be set before
     * this is called.
     */
    public void LocMessaggio() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        res = false;
        // set dialog message
        alertDialogBuilder
                .setMessage("Vuoi associare il nuovo messaggio ad un locale?")
                .setPositiveButton("SI", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(intentMsg1);
                        dialog.dismiss();
                    }
                })
                .setNegativeButton("NO", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        startActivity(intentMsg);
                        dialog.dismiss();
                    }
                });

        // create alert dialog
        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed finishes this activity, and MainMenu is then started explicitly.
        super.onBackPressed();

        startActivity(new Intent(Message.this, MainMenu.class));
        finish();
    }

}
