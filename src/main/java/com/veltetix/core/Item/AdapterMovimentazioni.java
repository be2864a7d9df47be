/*
 * Binds movement entries to rows of the movement layout, each with an open button and a delete
 * button. The open button writes the entry's ID into the shared Costanti.IdMovimentazione. It
 * opens SchedaMovimentazione only when the matching record in Costanti.movimentazioni has a
 * Progressivo above zero. The delete button asks for confirmation and removes the record from that
 * shared collection. Only if SaveFiles.SaveColMovimentazione returns true does it reopen
 * ListaMovimenti, passing back the constructor's Tag under the package-qualified TIPOMOV key.
 */
package com.veltetix.core.Item;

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
import com.veltetix.moneydro.ListaMovimenti;
import com.veltetix.moneydro.R;
import com.veltetix.moneydro.SchedaMovimentazione;

import java.util.ArrayList;

public class AdapterMovimentazioni extends ArrayAdapter<ItemWithIdMov> {

    private Context context;
    private ArrayList<ItemWithIdMov> items;
    private LayoutInflater vi;
    /**
     * Not used for display; it is handed back unchanged to ListaMovimenti when the list is
     * reopened after a delete.
     */
    private String Tag;

    public AdapterMovimentazioni(Context context,ArrayList<ItemWithIdMov> items,String _Tag) {
        super(context, 0, items);
        this.context = context;
        this.items = items;
        Tag = _Tag;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Creates or recycles a row through the ViewHolder tag, then rewires both buttons for the item
     * at this position so a recycled row never acts on a previous entry.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        final ItemWithIdMov item = items.get(position);
        ViewHolder holder;

        if (convertView == null) {
            convertView = vi.inflate(R.layout.item_movimentazioni, null);

            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.imageMov);
            holder.data = (TextView) convertView.findViewById(R.id.DataMov);
            holder.importo = (TextView) convertView.findViewById(R.id.ImportoMov);
            holder.locale = (TextView) convertView.findViewById(R.id.localeMov);
            holder.delete = (Button) convertView.findViewById(R.id.ButtonDeleteMov);
            holder.set = (Button) convertView.findViewById(R.id.ButtonSetMov);

            holder.delete.setTag(holder);
            holder.set.setTag(holder);
            convertView.setTag(holder);
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        holder.set.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Written before the check, so the shared ID changes on every click even when no
                // screen opens.
                Costanti.IdMovimentazione = item.getID();

               // Example: a record with Progressivo 0 leaves the click with no visible effect,
               // while one with Progressivo 3 opens the detail screen after the shared ID has been
               // set above.
               if(Costanti.movimentazioni.Item(Costanti.IdMovimentazione).Progressivo>0) {
                    Intent nextScreen = new Intent(context, SchedaMovimentazione.class);
                    context.startActivity(nextScreen);


                }
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {

            AlertDialog.Builder  builder=new AlertDialog.Builder(context);
            @Override
            public void onClick(final View view) {

                builder.setTitle("Attenzione");
                builder.setMessage("Vuoi cancellarel'elemento selezionato?");
                builder.setPositiveButton("SI", new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogInterface, int i) {
                        String id = item.getID();

                        Costanti.movimentazioni.RemoveMovimentazione(id);
                        // The list restarts only after a successful save; when the save returns
                        // false the dialog simply closes and the rows on screen stay unchanged,
                        // although the record is already gone from the in-memory collection.
                        if(SaveFiles.SaveColMovimentazione()) {
                            Intent intent = new Intent(context, ListaMovimenti.class);
                            // The key is prefixed with the package name, so a package
                            // com.example.app gives com.example.app.TIPOMOV; the receiving screen
                            // has to read the same key.
                            intent.putExtra(context.getPackageName() + ".TIPOMOV", Tag);
                            view.getContext().startActivity(intent);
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
     * Caches the row's child views, including both buttons, so findViewById runs only when a row
     * is first inflated.
     */
    private class ViewHolder {
        protected ImageView icon;
        protected TextView data;
        protected TextView importo;
        protected TextView locale;
        protected Button delete;
        protected Button set;
    }


}
