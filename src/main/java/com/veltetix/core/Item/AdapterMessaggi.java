/*
 * Binds message entries to list rows. It reuses the capture row layout, makes its read button
 * visible and sets two fixed captions for text and sender. A row's read button looks up the full
 * message in the shared Costanti.messaggi store by the entry's ID, puts it in
 * Costanti.curMessaggio and then opens NewMessage, so the field is set before that screen starts.
 * The delete button asks for confirmation, removes the message from the same store, saves with
 * SaveFiles.SaveOutMessage and restarts ListaUniversaleMessaggi so the rows are rebuilt from the
 * updated store.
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
import com.veltetix.moneydro.ListaUniversaleMessaggi;
import com.veltetix.moneydro.NewMessage;
import com.veltetix.moneydro.R;

import java.util.ArrayList;

public class AdapterMessaggi  extends ArrayAdapter<ItemWithIdMov> {

    private Context context;
    /**
     * The same list passed to the ArrayAdapter superclass; getView reads rows from it by position,
     * so it has to stay in step with the adapter's count.
     */
    private ArrayList<ItemWithIdMov> items;
    private LayoutInflater vi;
    private int Scelta;

    public AdapterMessaggi(Context context,ArrayList<ItemWithIdMov> items,int _Scelta) {
        super(context, 0, items);
        this.context = context;
        this.Scelta = _Scelta;
        this.items = items;
        vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Builds or recycles one row. A new view has its children looked up once and stored in a
     * ViewHolder tagged on the row, while a recycled view gets its holder back from the tag.
     * Listeners are set again on every call because a recycled row may last have shown a different
     * entry.
     */
    public View getView(int position, View convertView, ViewGroup parent) {

        final ItemWithIdMov item = items.get(position);
        ViewHolder holder;

        if (convertView == null) {
            // Inflated without a parent, so the inflater applies no layout parameters from the
            // row's root element.
            convertView = vi.inflate(R.layout.item_catture, null);

            holder = new ViewHolder();
            holder.set = (Button) convertView.findViewById(R.id.ButtonReadMSG);
            // Made visible only when the row is created; nothing in this adapter hides it again,
            // so recycled rows keep it shown.
            holder.set.setVisibility(View.VISIBLE);
            holder.icon = (ImageView) convertView.findViewById(R.id.imageQr);
            holder.data = (TextView) convertView.findViewById(R.id.DataQr);
            holder.importo = (TextView) convertView.findViewById(R.id.ImportoQr);
            holder.locale = (TextView) convertView.findViewById(R.id.localeQr);
            holder.delete = (Button) convertView.findViewById(R.id.ButtonDeleteMov);
            holder.Testo = (TextView) convertView.findViewById(R.id.ImportoT);
            // These captions do not depend on the entry, so they are set once when the row is
            // created rather than on every bind.
            holder.Testo.setText("Testo: " );
            holder.Mittente = (TextView) convertView.findViewById(R.id.localeT);
            holder.Mittente.setText("Mit.:" );

            holder.delete.setTag(holder);
            holder.set.setTag(holder);
            convertView.setTag(holder);

        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }

        // The listener captures the final item for this position; replacing it on each bind stops
        // a recycled button from acting on the entry it showed before.
        holder.set.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String id = item.getID();
                // Filled before the activity starts, so the shared field already holds the chosen
                // message when the next screen is created.
                Costanti.curMessaggio = Costanti.messaggi.mMess.get(id) ;
                Intent nextScreen = new Intent(context, NewMessage.class);
                context.startActivity(nextScreen);
            }
        });

        holder.delete.setOnClickListener(new View.OnClickListener() {

            // A builder is made each time the listener is created, once per bind, and its title,
            // message and buttons are set again on every click.
            AlertDialog.Builder  builder=new AlertDialog.Builder(context);
            @Override
            public void onClick(final View view) {

                builder.setTitle("Attenzione");
                builder.setMessage("Confermi l'eliminazione dell' elemento selezionato?");
                builder.setPositiveButton("SI",new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialogInterface,int i) {
                        String id = item.getID();
                        Costanti.messaggi.RemoveMessage(id);
                        SaveFiles.SaveOutMessage();
                        // Started from the clicked view's context so the list screen opens again
                        // after removal and saving.
                        view.getContext().startActivity(new Intent(context, ListaUniversaleMessaggi.class));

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
        protected TextView Testo;
        protected TextView Mittente;
        protected Button delete;
        protected Button set;
    }


}
