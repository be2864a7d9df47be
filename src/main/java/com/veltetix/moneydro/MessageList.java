/*
 * Lists messages from Costanti.messaggi filtered by direction: IN when Costanti.msgChoice is 0,
 * OUT when it is 1. Each row shows the converted date, a shortened text and an icon. Tapping a row
 * stores the matching message in Costanti.curMessaggio and opens MessageDetail, and Back returns
 * to Message.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltetix.filemanager.MsgListCreator;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.model.ItemWithId;
import com.veltetix.parameters.ClsMessaggio;

import java.util.ArrayList;
import java.util.HashMap;

public class MessageList extends Activity implements AdapterView.OnItemClickListener {

    private HashMap<String, ClsMessaggio> msg;
    private ArrayList<ItemWithId> item = new ArrayList<ItemWithId>();
    private ListView messageList;
    private Intent MessageDetailIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message);

        this.msg = Costanti.messaggi.mMess;

        if (Costanti.msgChoice == 0) { //0 = IN, 1 OUT
            // Keys run from M1 to Mn, with n the map size, so they must be numbered without gaps.
            // Any msgChoice other than 0 or 1 leaves the list empty.
            for (int i = 1; i <= this.msg.size(); i++) {
                if (this.msg.get("M" + i).direzione.equals("IN")) {
                    final ClsMessaggio messaggio = this.msg.get("M" + i);
                    // Incoming messages with letto "1" get the messaggi_new icon, and all other
                    // incoming ones get messaggi_into.
                    if(this.msg.get("M" + i).letto.equals("1"))
                    {
                        item.add(new ItemWithId(messaggio.IdMess, utility.ConvertDataFromFile(messaggio.dataOra), GetSubString(messaggio.testo), R.drawable.messaggi_new));
                    }
                    else
                    {
                        item.add(new ItemWithId(messaggio.IdMess, utility.ConvertDataFromFile(messaggio.dataOra), GetSubString(messaggio.testo), R.drawable.messaggi_into));
                    }

                }
            }

        }
        else if(Costanti.msgChoice==1)
        {
            for (int i = 1; i <= this.msg.size(); i++) {
                if (this.msg.get("M" + i).direzione.equals("OUT")) {

                    final ClsMessaggio messaggio = this.msg.get("M" + i);

                    item.add(new ItemWithId(messaggio.IdMess, utility.ConvertDataFromFile(messaggio.dataOra), GetSubString(messaggio.testo), R.drawable.messaggi_out));

                }
            }
        }


        this.messageList = (ListView) findViewById(R.id.messageMenu);
        final MsgListCreator creator = new MsgListCreator(this, R.layout.item_msg, item);
        this.messageList.setAdapter(creator);
        this.messageList.setOnItemClickListener(this);

    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        this.MessageDetailIntent = new Intent(this, MessageDetail.class);
        // Each row stores IdMess as its id, and the lookup key is M plus that id, so a message's
        // map key must match its IdMess.
        long i = item.get(position).getId();
        Costanti.curMessaggio = Costanti.messaggi.mMess.get("M" + String.valueOf(i));
        startActivity(this.MessageDetailIntent);
    }

    /**
     * Shortens only texts of 20 or more characters, keeping the first 15 and adding "...": a
     * 25-character text becomes 18 characters. Texts of 16 to 19 characters pass through
     * unchanged.
     */
    public String GetSubString(String str)
    {
        String valore=str;
        if(str.length()>=20) {
            valore=str.substring(0,15)+"...";
        }
        return valore;
    }

    @Override
    public void onBackPressed() {


        super.onBackPressed();
        startActivity(new Intent(MessageList.this, Message.class));
        finish();

    }

}
