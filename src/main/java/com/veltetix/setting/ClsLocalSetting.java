/*
 * Keeps device settings, counters and readings in the private "MyPref" SharedPreferences file, and
 * builds the opening cash-fund movement for the current user. Each getter reads one key and
 * supplies a default when the key is absent. Each setter writes through commit(), so the value is
 * on disk before the call returns, and most setters first seed an absent key with that default
 * before writing the caller's value. The APPRO and SCOPRO counters are read, incremented and
 * written back by GetNextProgressivo and GetNextScontrino, while setProgressivo and the GetLast
 * methods reset or read them. The default gateway is saved as URL, SK and position, but only the
 * position is used when it is read back.
 */
package com.veltetix.setting;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;

import com.veltetix.data.data.ClsMovimentazione;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.parameters.ClsGateway;

public class ClsLocalSetting {

    public String code = "";
    public String stampante = "";
    public String seriale = "";
    public String DefGateway = "";
    public int portaScan;
    public int portaPrn;
    public String defEsattore = "";
    public String DefAutomezzo = "";
    public String KmStart = "";
    public String kmEnd = "";
    public String lastSincro = "";
    public long counter;
    public String FileName = "";
    public long scontrino;

    /**
     * Returns the next APPRO number and saves it before returning. A key that was never written is
     * seeded with 20, so on a fresh install the first call returns 21, the next returns 22, and so
     * on. setProgressivo and GetLastProgressivoAWP share the same key.
     */
    public int GetNextProgressivo(Context contestFile) {
        SharedPreferences settings = contestFile.getSharedPreferences("MyPref",
                Context.MODE_PRIVATE);
        // After this block the key exists, so the read below always sees a stored value rather
        // than its default.
        if (!settings.contains("APPRO")) {
            Editor editorI = settings.edit();
            editorI.putInt("APPRO", 20);
            editorI.commit();
        }
        int progressivo = settings.getInt("APPRO", 20) + 1;
        Editor editor = settings.edit();
        editor.putInt("APPRO", progressivo);
        editor.commit();
        return progressivo;
    }

    //region setAccessoriIncassi methods
    /**
     * metodo per settare in locale il valore di accessori.
     */
    public void setAccessoriIncassi(Context contestFile, boolean value) {
        // The stored result is always value. The seed branch only makes sure the key exists, and
        // accessoriIncassi returns true until this method is first called.
        SharedPreferences settings = contestFile.getSharedPreferences("MyPref",
                Context.MODE_PRIVATE);
        if (!settings.contains("ACCESSORI_INCASSI")) {
            Editor editorI = settings.edit();
            editorI.putBoolean("ACCESSORI_INCASSI", true);
            editorI.commit();
        }
        Editor editor = settings.edit();
        editor.putBoolean("ACCESSORI_INCASSI", value);
        editor.commit();
    }

    /**
     * ritorna il valore di accessori salvato nelle shared preference (default true)
     */
    public boolean accessoriIncassi(Context contestFile) {
        SharedPreferences settings = contestFile.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        return settings.getBoolean("ACCESSORI_INCASSI", true);
    }
    //endregion

    //region setAlertLocale methods
    /**
     * salva nelle shared preference se mostrare o no l'alert locale
     */
    public void setAlertLocale(Context contestFile, boolean value) {
        SharedPreferences settings = contestFile.getSharedPreferences("MyPref",
                Context.MODE_PRIVATE);
        if (!settings.contains("ALERT_LOCALE")) {
            Editor editorI = settings.edit();
            editorI.putBoolean("ALERT_LOCALE", true);
            editorI.commit();
        }
        Editor editor = settings.edit();
        editor.putBoolean("ALERT_LOCALE", value);
        editor.commit();
    }

    /**
     * Returns true when ALERT_LOCALE was never written, which is the same value setAlertLocale
     * seeds.
     */
    public boolean alertLocale(Context contestFile) {
        SharedPreferences settings = contestFile.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        return settings.getBoolean("ALERT_LOCALE", true);
    }
    //endregion

    public boolean msgApparecchi(Context contestFile) {
        // Defaults to false, unlike the ACCESSORI_INCASSI and ALERT_LOCALE flags, which default to
        // true.
        SharedPreferences settings = contestFile.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        return settings.getBoolean("MSG_APPARECCHI", false);
    }

    public void setMsgApparecchi(Context contestFile, boolean value) {
        SharedPreferences settings = contestFile.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if (!settings.contains("MSG_APPARECCHI")) {
            Editor editorI = settings.edit();
            editorI.putBoolean("MSG_APPARECCHI", false);
            editorI.commit();
        }
        Editor editor = settings.edit();
        editor.putBoolean("MSG_APPARECCHI", value);
        editor.commit();
    }

    /**
     * Both branches write value, so the stored result is the same whether or not MAX_BACKUP
     * already existed.
     */
    public void setMaxBackup(Context contestFile, int value) {
        SharedPreferences settings = contestFile.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if (!settings.contains("MAX_BACKUP")) {
            Editor editorI = settings.edit();
            editorI.putInt("MAX_BACKUP", value);
            editorI.commit();
        }
        Editor editor = settings.edit();
        editor.putInt("MAX_BACKUP", value);
        editor.commit();
    }

    /**
     * Returns 50 when no limit was ever saved.
     */
    public int getMaxBackup(Context contestFile) {
        SharedPreferences settings = contestFile.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if (!settings.contains("MAX_BACKUP")) {
            return 50;
        }
        return settings.getInt("MAX_BACKUP", 50);
    }

    /**
     * Overwrites the APPRO counter, so the next GetNextProgressivo returns progressivo + 1. For
     * example, setProgressivo(100) makes it return 101.
     */
    public void setProgressivo(Context contestFile, int progressivo) {
        SharedPreferences settings = contestFile.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if (!settings.contains("APPRO")) {
            Editor editorI = settings.edit();
            editorI.putInt("APPRO", 20);
            editorI.commit();
        }
        Editor editor = settings.edit();
        editor.putInt("APPRO", progressivo);
        editor.commit();
    }

    /**
     * Reads APPRO without changing it. Returns 0 while no number has been issued, even though
     * GetNextProgressivo seeds 20; after the first issue it returns 21.
     */
    public int GetLastProgressivoAWP(Context contestFile) {
        SharedPreferences settings = contestFile.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if (!settings.contains("APPRO")) {
            return 0;
        }
        return settings.getInt("APPRO", 0);

    }

    /**
     * Reads SCOPRO without changing it, and returns 1 when the key was never written, matching the
     * seed used by GetNextScontrino.
     */
    public int GetLastProgressivoScontrino(Context contestFile) {
        SharedPreferences settings = contestFile.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if (!settings.contains("SCOPRO")) {
            return 1;
        }
        return settings.getInt("SCOPRO", 1);

    }

    /**
     * Increments SCOPRO and returns the new value widened to long, although it is kept as an int
     * in the preferences. On a fresh install GetLastProgressivoScontrino returns 1; this call then
     * returns and stores 2, and the getter returns 2 afterwards.
     */
    public long GetNextScontrino(Context contestFile) {
        SharedPreferences settings = contestFile.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if (!settings.contains("SCOPRO")) {
            Editor editorI = settings.edit();
            editorI.putInt("SCOPRO", 1);
            editorI.commit();
        }
        int progressivo = settings.getInt("SCOPRO", 1) + 1;
        Editor editor = settings.edit();
        editor.putInt("SCOPRO", progressivo);
        editor.commit();

        return progressivo;
    }


    /**
     * Returns 3 when MAXLOC was never saved, the same default that setMaxLoc seeds.
     */
    public int getMaxLoc(Context contestFile) {
        SharedPreferences settings = contestFile.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if (!settings.contains("MAXLOC")) {
            return 3;
        }
        return settings.getInt("MAXLOC", 3);
    }

    public void setMaxLoc(Context contestFile, int value) {
        SharedPreferences settings = contestFile.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if (!settings.contains("MAXLOC")) {
            Editor editorI = settings.edit();
            editorI.putInt("MAXLOC", 3);
            editorI.commit();
        }
        Editor editor = settings.edit();
        editor.putInt("MAXLOC", value);
        editor.commit();
    }

    /**
     * Marks the file as worked by storing WORKED_FILE = true; setInitFile below stores false.
     */
    public void setWorkedFile(Context contestFile) {
        setFileStatus(contestFile, true);
    }

    public void setInitFile(Context contestFile) {
        setFileStatus(contestFile, false);
    }

    /**
     * Reports true when WORKED_FILE was never written, so a fresh install counts as having its
     * file already worked.
     */
    public boolean getFileStatus(Context contestFile) {
        SharedPreferences settings = contestFile.getSharedPreferences("MyPref",
                Context.MODE_PRIVATE);
        if (!settings.contains("WORKED_FILE")) {
            return true;
        }
        return settings.getBoolean("WORKED_FILE", true);
    }

    /**
     * Has no seeding step, unlike the other setters: the single write creates or replaces the key.
     */
    private void setFileStatus(Context contestFile, boolean worked) {
        SharedPreferences settings = contestFile.getSharedPreferences("MyPref",
                Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putBoolean("WORKED_FILE", worked);
        editor.commit();
    }


    /**
     * Readings are kept as strings under "KM" followed by Key, so Key "START" reads KMSTART.
     * Returns "0" when nothing was saved.
     */
    public String GetKm(Context contestFile, String Key) {
        SharedPreferences settings = contestFile.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if (!settings.contains("KM" + Key)) {
            return "0";
        }
        return settings.getString("KM" + Key, "0");

    }

    /**
     * Value is stored as given without parsing, so any text is accepted as a reading.
     */
    public void SetKm(Context contestFile, String Key, String Value) {
        SharedPreferences settings = contestFile.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if (!settings.contains("KM" + Key)) {
            Editor editorI = settings.edit();
            editorI.putString("KM" + Key, "0");
            editorI.commit();
        }
        Editor editor = settings.edit();
        editor.putString("KM" + Key, Value);
        editor.commit();
    }

    /**
     * Starts a new range from the last end reading by copying KMEND into KMSTART. If no end
     * reading was saved, the start becomes "0".
     */
    public void RestartKm(Context contestFile) {
        SetKm(contestFile, "START", GetKm(contestFile, "END"));

    }

    /**
     * Saves the gateway at posDefGw as the default, storing its URL, SK and position in one commit
     * so the three keys stay together. On first use the block below stores the gateway at position
     * 1, which the second write then replaces. For example, SetDefaultGw(ctx, 3) ends with
     * DFTGWPOS = 3 and the URL and SK of gateway 3.
     */
    public void SetDefaultGw(Context contestFile, int posDefGw) {
        SharedPreferences settings = contestFile.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if (!settings.contains("DFTGWURL")) {
            Editor editorI = settings.edit();
            ClsGateway gw = Costanti.gateway.GetGatFromPosition(1);
            String DefGw = gw.url;
            String DefSk = gw.SK;
            editorI.putString("DFTGWURL", DefGw);
            editorI.putString("DFTGWSK", DefSk);
            editorI.putInt("DFTGWPOS", 1);
            editorI.commit();
        }
        Editor editor = settings.edit();
        ClsGateway gw = Costanti.gateway.GetGatFromPosition(posDefGw);
        String DefGw = gw.url;
        String DefSk = gw.SK;
        editor.putString("DFTGWURL", DefGw);
        editor.putString("DFTGWSK", DefSk);
        editor.putInt("DFTGWPOS", posDefGw);
        editor.commit();
    }

    /**
     * Returns 0 when no technician id was saved.
     */
    public long getDefaultTecnico(Context contestFile) {
        SharedPreferences settings = contestFile.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        return settings.getLong("DFTTECNICO", 0);
    }

    public void setDefaultTecnico(Context contestFile, long idTecnico) {
        SharedPreferences settings = contestFile.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putLong("DFTTECNICO", idTecnico);
        editor.commit();
    }

    /**
     * Returns an empty string when no version was saved.
     */
    public String getLastVersion(Context contestFile) {
        SharedPreferences settings = contestFile.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        return settings.getString("MD_MY_VERSION", "");
    }

    public void setLastVersion(Context contestFile, String version) {
        SharedPreferences settings = contestFile.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putString("MD_MY_VERSION", version);
        editor.commit();
    }

    /**
     * Returns a new, empty ClsGateway when no position was ever saved. Otherwise it looks the
     * gateway up again by its stored position in Costanti.gateway. DFTGWURL and DFTGWSK are not
     * read here, so the result follows the current gateway list.
     */
    public ClsGateway GetDefaultGw(Context contestFile) {
        ClsGateway gw = new ClsGateway();
        SharedPreferences settings = contestFile.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if (!settings.contains("DFTGWPOS")) {
            return gw;
        }
        int posDefGw = settings.getInt("DFTGWPOS", 1);
        return Costanti.gateway.GetGatFromPosition(posDefGw);

    }

    /**
     * Returns 0 when no default was chosen; the positions read here are written by SetDefaultGw.
     */
    public int getDafaultGatewayPosition(Context contestFile) {
        SharedPreferences settings = contestFile.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        if (!settings.contains("DFTGWPOS")) {
            return 0;
        }
        return settings.getInt("DFTGWPOS", 0);

    }

    /**
     * Uses Costanti.applicationContext rather than a passed Context, so that field must be set
     * before the call or it fails with a NullPointerException.
     */
    public void setSerialMacAddress(String macAddress) {
        SharedPreferences settings = Costanti.applicationContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        Editor editor = settings.edit();
        editor.putString("MD_MAC_ADDRESS", macAddress);
        editor.commit();
    }

    public String getSerialMacAddress() {
        SharedPreferences settings = Costanti.applicationContext.getSharedPreferences("MyPref", Context.MODE_PRIVATE);
        return settings.getString("MD_MAC_ADDRESS", "");
    }

    /**
     * Acts only when the current user's fondoCassa is non-zero and Costanti.movimentazioni exists;
     * otherwise it returns an empty string and changes nothing. It reuses the first movement of
     * type "P" with Progressivo 0, or creates one dated today and adds it. It then sets the amount
     * and description and returns a message for the user.
     */
    public String CreazioneFondoCassa() {
        String nuovo = "";
        if (Costanti.curUtente.fondoCassa != 0) {
            boolean esiste = false;
            ClsMovimentazione Tocreate = new ClsMovimentazione();

            if (Costanti.movimentazioni != null) {
                // Looks up keys "M1" to "M<size>" in order, so only movements stored under keys
                // numbered from 1 up to the collection size are checked. A missing key yields null
                // and is skipped.
                for (int i = 1; i <= Costanti.movimentazioni.mCol.size(); i++) {
                    ClsMovimentazione mov = Costanti.movimentazioni.mCol.get("M" + i);

                    if (mov != null) {
                        if (mov.Tipo.equals("P") && mov.Progressivo == 0) {
                            Tocreate = mov;
                            esiste = true;

                            break;

                        }
                    }
                }
                if (!esiste) {
                    // This word goes into the message so the user is told the fund movement was
                    // just created.
                    nuovo = "nuovo ";
                    Tocreate.Data = utility.GetCurrentDate("yyyyMMdd");
                    Tocreate.Tipo = "P";
                    Costanti.movimentazioni.Add(Tocreate);
                }

                // Runs in both cases, so an existing opening movement is refreshed with the user's
                // current fund and description.
                Tocreate.Importo = Costanti.curUtente.fondoCassa;
                Tocreate.Descrizione = "Fondo cassa iniziale";
                // For a fund of 150 on a newly created movement, the message is "Hai un nuovo
                // fondo cassa assegnato di: " followed by utility.ConvertDouble(150) and " euro".
                return "Hai un " + nuovo + "fondo cassa assegnato di: " + utility.ConvertDouble(Tocreate.Importo) + " euro";


            }

        }
        return nuovo;

    }
}
