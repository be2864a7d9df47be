/*
 * Binds entries to capture-layout rows and deletes them from one of three shared collections,
 * chosen by the Scelta value given at construction. Only the delete button is wired. After
 * confirmation, Scelta 1 removes the entry from Costanti.Ricambi, 2 from Costanti.Letture and 3
 * from Costanti.QrCode. The matching SaveFiles method then runs and, if it returns true, the
 * matching list screen is restarted. Any other Scelta value makes the confirmation do nothing.
 */
package com.veltetix.core.Item;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltetix.filemanager.SaveFiles;
import com.veltetix.model.Costanti;
import com.veltetix.model.ItemWithIdMov;
import com.veltetix.moneydro.ListaLetture;
import com.veltetix.moneydro.ListaQrCodes;
import com.veltetix.moneydro.ListaRicambi;
import com.veltetix.moneydro.R;

import java.util.ArrayList;

public class AdapterRicambi extends ArrayAdapter<ItemWithIdMov> {

    private Context context;
    private ArrayList<ItemWithIdMov> items;
    private LayoutInflater vi;
    private Activity MyActivity;
    /**
     * Chooses the collection, save method and list screen used on delete; values outside 1 to 3
     * match no case in the switch.
     */
    private  int Scelta;

    public AdapterRicambi(Context context,ArrayList<ItemWithIdMov> items,int _Scelta) {
        super(context, 0, items);
        this.context = context;
        this.Scelta = _Scelta;
        this.items = items;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Creates or recycles a row through the ViewHolder tag and rewires its delete button for the
     * item at this position, so a recycled row never removes the entry it showed earlier.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        final ItemWithIdMov item = items.get(position);
        ViewHolder holder;

        if (convertView == null) {
            // Inflated without a parent, so the inflater applies no layout parameters from the
            // row's root element.
            convertView = vi.inflate(R.layout.item_catture, null);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.imageQr);
            holder.data = (TextView) convertView.findViewById(R.id.DataQr);
            holder.importo = (TextView) convertView.findViewById(R.id.ImportoQr);
            holder.locale = (TextView) convertView.findViewById(R.id.localeQr);
            holder.delete = (Button) convertView.findViewById(R.id.ButtonDeleteMov);

            holder.delete.setTag(holder);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.delete.setOnClickListener(new View.OnClickListener() {

            AlertDialog.Builder  builder=new AlertDialog.Builder(context);
            @Override
            public void onClick(final View view) {

                builder.setTitle("Attenzione");
                builder.setMessage("Confermi l'eliminazione dell' elemento selezionato?");
                builder.setPositiveButton("SI",new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogInterface,int i) {
                        // Example: with Scelta 2 the ID is removed from Letture, SaveColLetture
                        // runs, and ListaLetture starts only if that save returns true.
                        String id = item.getID();
                        switch (Scelta)
                        {
                            case 1:

                                Costanti.Ricambi.remove(id);
                                if(SaveFiles.SaveColRicambi()) {
                                    // The screen restarts only after a successful save, so the
                                    // rebuilt list matches what was written; on failure the dialog
                                    // just closes.
                                    view.getContext().startActivity(new Intent(context, ListaRicambi.class));
                                }
                                break;
                            case 2:

                                Costanti.Letture.RemoveLettura(id);
                                if(SaveFiles.SaveColLetture()) {
                                    view.getContext().startActivity(new Intent(context, ListaLetture.class));
                                }
                                break;
                            case 3:
                                Costanti.QrCode.RemoveQrCode(id);
                                if(SaveFiles.SaveColQrCode()) {
                                    view.getContext().startActivity(new Intent(context, ListaQrCodes.class));
                                }
                                break;
                        }
                    }
                });

                builder.setNegativeButton("NO",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface,int i) {
                        dialogInterface.dismiss();
                    }
                });

                AlertDialog alert=builder.create();
                alert.show();
            }
        });

        // Only the displayed fields depend on this check; for a null entry a recycled row keeps
        // the icon and texts it showed before.
        if(item != null) {
            holder.icon.setImageResource(item.getIcon());
            holder.data.setText(item.getData());
            holder.importo.setText(item.getImporto());
            holder.locale.setText(item.getLocName());
        }

        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs only when a row is first inflated.
     */
    private class ViewHolder {
        protected ImageView icon;
        protected TextView data;
        protected TextView importo;
        protected TextView locale;
        protected Button delete;
    }


}
