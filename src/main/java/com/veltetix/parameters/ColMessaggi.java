/*
 * Holds messages under keys M1, M2, ... and can drop one by key, renumbering the rest so keys stay
 * contiguous.
 */
package com.veltetix.parameters;

import java.util.HashMap;

public class ColMessaggi {
    public HashMap<String,ClsMessaggio> mMess;
    public ColMessaggi(){
        mMess = new HashMap<>();
    }

    public ClsMessaggio add(ClsMessaggio item){
        String Key;
        // IdMess equals the key's number at insertion, e.g. the third message gets 3 and key M3.
        item.IdMess = mMess.size() + 1;

        Key = "M" + (mMess.size() + 1);
        mMess.put(Key,item);
        return mMess.get(Key);
    }

    public void deleteMsg(long Id){
        String Key;
        int i;

        i = 0;
        while (i < mMess.size()){
            i = i + 1;
            Key = "M" + i;
            if (mMess.get(Key).idMessaggio == Id) {
            }
        }
    }

    public void RemoveMessage(String Messaggio){
        HashMap<String,ClsMessaggio> mTemp;
        ClsMessaggio mess;
        String Key;
        int cont = 1;

        mess = new ClsMessaggio();

        mTemp = new HashMap<String,ClsMessaggio>();
        mTemp = mMess;
        // The old map is kept in mTemp and a new one built, so removing M2 from M1..M4 leaves M1,
        // M2, M3 holding the former M1, M3, M4.
        mMess = new HashMap<String,ClsMessaggio>();

        for (int x=1; x<=mTemp.size();x++){
            Key = "M" + x;
            if (Messaggio.equalsIgnoreCase(Key) == false){
                mess = mTemp.get(Key);
                Key ="M" +cont;
                mMess.put(Key,mess);
                cont = cont + 1;
            }
        }


    }


    public void readFileMsg(){

    }

    public void writeMsg(){

    }
}
