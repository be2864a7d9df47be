/*
 * Lists the backup work files in Costanti.workFilebacLastFolder, newest name first, and restores
 * the one the user confirms. getFileList fills the displayed rows and the matching File list in
 * the same order, so a click position maps straight to its file. On confirmation, copyFile moves
 * the current work file aside and moves the backup into the work path. If the backup left the
 * folder, init empties ReadWorkFIle's collections and Introduzione starts.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltetix.core.Item.EntryItem;
import com.veltetix.core.Item.Item;
import com.veltetix.core.Item.SetupAdapter;
import com.veltetix.data.apparecchi.ColRicambi;
import com.veltetix.data.data.ColAttivita;
import com.veltetix.data.data.ColLetture;
import com.veltetix.data.data.ColMovimentazioni;
import com.veltetix.data.data.ColQrCodes;
import com.veltetix.data.data.ColSpostamenti;
import com.veltetix.data.guasti.ColGuasti;
import com.veltetix.data.locali.ColLocali;
import com.veltetix.data.locali.ColSconti;
import com.veltetix.filemanager.ReadWorkFIle;
import com.veltetix.model.Costanti;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;

import org.apache.commons.io.FileUtils;

public class WorkBackupList extends Activity {

    private File[] fileList;
    private Context context;
    private ListView mList;
    /**
     * Display rows, kept in the same order as sortFileList.
     */
    ArrayList<Item> items;
    /**
     * Files in display order; position i here is row i in items.
     */
    private ArrayList<File> sortFileList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_backup_list);

        context = this;

        mList = (ListView)findViewById(R.id.backupListView);

        // Must run before the adapter is created, because it creates items.
        getFileList();

        SetupAdapter mSetAdapter = new SetupAdapter(this,items);
        mList.setAdapter(mSetAdapter);

        mList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position mi restituisce l'indice della riga(partendo da 0)

                File selFile = sortFileList.get(position);

                //aprire file se solo selFile e' valorizzato
                if (selFile != null){
                    DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            switch (which){
                                case DialogInterface.BUTTON_POSITIVE:
                                    //Yes button clicked
                                    copyFile(selFile);
                                    // The chosen backup is still in the folder only if the restore did not happen.
                                    if (selFile.exists()) {
                                        dialog.dismiss();
                                        break;
                                    }

                                    // Introduzione starts and this activity finishes, so Back does
                                    // not return to the list after a restore.
                                    init();
                                    Intent introActivity = new Intent(context, Introduzione.class);
                                    startActivity(introActivity);
                                    finish();

                                    break;
                                case DialogInterface.BUTTON_NEGATIVE:
                                    dialog.dismiss();
                                    //No button clicked
                                    break;
                            }
                        }
                    };

                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setMessage("Vuoi procedere con il ripristino del backup selezionato?").setPositiveButton("Si",dialogClickListener).setNegativeButton
                            ("No", dialogClickListener).show();
                }

            }
        });


    }


    /**
     * Every collection that ReadFile fills is recreated, so none of them keeps data from the file
     * that was replaced.
     */
    private void init(){
        ReadWorkFIle.Locali = new ColLocali();
        //inizializzo subito Guasti e Spostamenti
        ReadWorkFIle.Guasti = new ColGuasti();
        ReadWorkFIle.Spostamenti = new ColSpostamenti();
        ReadWorkFIle.Movimentazioni = new ColMovimentazioni();
        ReadWorkFIle.Attivita = new ColAttivita();
        ReadWorkFIle.QrCode = new ColQrCodes();
        ReadWorkFIle.Letture = new ColLetture();
        ReadWorkFIle.Ricambi = new ColRicambi();
        ReadWorkFIle.sconti = new ColSconti();
    }

    private void getFileList(){

        items = new ArrayList<Item>();
        sortFileList = new ArrayList<>();

        // If the folder is missing, both lists stay empty and the screen shows no rows.
        File dir =new File(Costanti.workFilebacLastFolder);
        if(dir.exists()){
            fileList = dir.listFiles();
            // listFiles returns null when the path cannot be listed; that case is treated as an
            // empty folder.
            if (fileList == null) fileList = new File[0];
            if ((fileList != null) && (fileList.length > 1)) {
                // Names are sorted ascending, and the loop below walks them from the end, so the
                // list is descending by name. Names made by copyFile are zero-padded from year
                // down to seconds, so for them name order is time order.
                Arrays.sort(fileList, new Comparator<File>() {
                    @Override
                    public int compare(File file1, File file2) {
                        return file1.getName().compareTo(file2.getName());
                    }
                });
            }

            //leggere cartella
            for (int fileIndex = fileList.length -1 ; fileIndex >= 0; fileIndex--) {
                File curFile = fileList[fileIndex];

                sortFileList.add(curFile);

                //creo item
                items.add(new EntryItem(curFile.getName(), curFile.length()+"bytes"));
            }
        }
    }


    /**
     * Moves the current work file into the backup folder under a timestamped name ending in W.lst,
     * then moves the chosen backup into the work path. The saved file shows as a backup the next
     * time the list loads.
     */
    private void copyFile(File backupFile){
        //sorgente
        File sourceFile = new File(Costanti.workFilePath);
        File destinationFile = new File(Costanti.workFilebacLastFolder);

        String dt = new SimpleDateFormat("yyyy-MM-dd HH.mm.ss").format(new Date());
        // The folder string and file name are joined directly, so workFilebacLastFolder must end
        // with a path separator.
        File movedFile = FileUtils.getFile(Costanti.workFilebacLastFolder + dt + "W.lst");
        boolean moved = false;

        try {
            // The current file is moved out first so the work path is free for the second move;
            // moveFile fails if its destination already exists.
            FileUtils.moveFile(sourceFile, movedFile);
            moved = true;
            FileUtils.moveFile(backupFile, FileUtils.getFile(Costanti.workFilePath));

        } catch (IOException e) {
            // Errors are logged. If the second move fails, the previous work file is moved back
            // to the work path, so the chosen backup stays in the folder.
            Log.e("Errore copia file",e.getMessage());
            if (moved) {
                try {
                    FileUtils.moveFile(movedFile, sourceFile);
                } catch (IOException e2) {
                    Log.e("Errore copia file",e2.getMessage());
                }
            }
        }
    }

}
