/*
 * A summary tab that builds a read-only list of the current move from Costanti state: type,
 * source, destination, equipment identifier and a status line. DirSelection decides which locale
 * names fill each field and which collection the equipment identifier comes from, and -1 gives
 * placeholder text. IsAppSelected decides whether equipment is chosen; for an old move it can also
 * fill Costanti.SpoAppSelected from the move's IdApparecchio. The list is built once in
 * onCreateView, so it reflects the state at the time the tab is created.
 */
package com.veltetix.moneydro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetix.core.Item.EntryAdapter;
import com.veltetix.core.Item.EntryItem;
import com.veltetix.core.Item.Item;
import com.veltetix.core.Item.SectionItem;
import com.veltetix.data.data.ClsSpostamento;
import com.veltetix.model.Costanti;

import java.util.ArrayList;

public class SpoInfo extends Fragment implements View.OnClickListener{

    private TextView NomeLocale;
    private ListView ListaDati;
    private Button SaveButton;
    private Button ButtonAnnulla;
    private View v;
    private ArrayList<Item> items;
    private ClsSpostamento curSpostamento;

    private String Tipo = "";
    private String Provenienza = "";
    private String Destinazione = "";
    private String Apparecchio = "";
    private String Stato = "";


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.spo_dati, container, false);
        items = new ArrayList<Item>();
        NomeLocale = (TextView) v.findViewById(R.id.TestoNomeLocale);
        // Costanti.curLocale must already be set, as SpoDirection ensures.
        NomeLocale.setText(Costanti.curLocale.Nome);
        ListaDati = (ListView) v.findViewById(R.id.ListaSpostamentiDati);
        SaveButton = (Button) v.findViewById(R.id.ButtonSalvaSpostamento);
        ButtonAnnulla = (Button) v.findViewById(R.id.ButtonAnnullaSpostamento);
        // Both buttons are hidden, so this tab only displays data.
        SaveButton.setVisibility(View.GONE);
        ButtonAnnulla.setVisibility(View.GONE);
        // -1 means no direction has been chosen yet.
        if (Costanti.DirSelection != -1){
            switch(Costanti.DirSelection){
                case 0:
                    Tipo = "Disinstallazione";
                    Provenienza = Costanti.curLocale.Nome;
                    Destinazione = "Magazzino";
                    if(IsAppSelected()){
                        // For direction 0 the equipment is looked up by the key SpoAppSelected in
                        // the locale's own Apparecchi collection.
                        Apparecchio = Costanti.curLocale.Apparecchi.Item(Costanti.SpoAppSelected).Identificativo;
                    }
                    else{
                        Apparecchio = "(Nessuno)";
                    }
                    break;

                case 1:
                    Tipo = "Installazione (M)";
                    Provenienza = "Magazzino";
                    Destinazione = Costanti.curLocale.Nome;
                    if(IsAppSelected()){
                        // For direction 1 the equipment comes from the moveApparecchi collection,
                        // and its entry is converted to read the identifier.
                        Apparecchio = Costanti.moveApparecchi.ConvertToClsApparecchio(Costanti.moveApparecchi.Item(Costanti.SpoAppSelected)).Identificativo;
                    }
                    else{
                        Apparecchio = "(Nessuno)";
                    }
                    break;
                case 2:
                    Tipo = "Installazione (L)";
                    // Requires curLocaleDaLavorare, which SpoDirection sets from its locale
                    // spinner or from an existing move's source.
                    Provenienza = Costanti.curLocaleDaLavorare.Nome;
                    Destinazione = Costanti.curLocale.Nome;
                    if(IsAppSelected()){
                        Apparecchio = Costanti.curLocaleDaLavorare.Apparecchi.Item(Costanti.SpoAppSelected).Identificativo;
                    } else {
                        Apparecchio = "(Nessuno)";
                    }
                    break;
            }
            // For an old move, the first IsAppSelected call may have filled SpoAppSelected, so
            // this call takes the non-empty-key branch.
            if(IsAppSelected()){
                Stato = "OK";
            }
            else{
                Stato = "Manca Apparecchio";
            }
        }
        else {
            Tipo = "(Nessuno)";
            Provenienza = "(Nessuno)";
            Destinazione = "(Nessuno)";
            Apparecchio = "(Nessuno)";
            Stato = "Selezionare Tipo Spostamento";
        }

        // The list has two sections: the move's details, then the status check.
        items.add(new SectionItem("Spostamento"));
        items.add(new EntryItem("Tipo "+Tipo,false,""));
        items.add(new EntryItem("Provenienza "+Provenienza, false,""));
        items.add(new EntryItem("Destinazione "+Destinazione,false, ""));
        items.add(new EntryItem("Apprecchio "+Apparecchio,false, ""));
        items.add(new SectionItem("Verifica Spostamento"));
        items.add(new EntryItem("Stato",false, Stato));

        EntryAdapter adapter = new EntryAdapter(v.getContext(),items);
        ListaDati.setAdapter(adapter);

        // Listeners

        SaveButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onClick(View v) {

    }
    /**
     * Returns true at once when a key is set. For an old move (IsOldSpo), it returns true when
     * SpoDati.NoApp is false and a move exists. In that case, if IdApparecchio is nonzero, it
     * first stores the matching key so later calls take the first branch. In every other case it
     * returns false.
     */
    private boolean IsAppSelected(){
        if (Costanti.SpoAppSelected != null && !Costanti.SpoAppSelected.equals("")){
            return true;
        } else if (Costanti.IsOldSpo){
            if (!SpoDati.NoApp && Costanti.curSpostamento != null){
                if (Costanti.curSpostamento.IdApparecchio != 0){
                    // The key comes from the collection the summary above reads for the direction.
                    Costanti.SpoAppSelected = Costanti.DirSelection == 1 ? Costanti.moveApparecchi.getMColKey(Costanti.curSpostamento.IdApparecchio)
                            : Costanti.DirSelection == 2 ? Costanti.curLocaleDaLavorare.Apparecchi.getMColKey(Costanti.curSpostamento.IdApparecchio)
                            : Costanti.curLocale.Apparecchi.getMColKey(Costanti.curSpostamento.IdApparecchio);
                }
                return true;
            } else {
                return false;
            }

        }
        else {
            return false;
        }
    }
}
