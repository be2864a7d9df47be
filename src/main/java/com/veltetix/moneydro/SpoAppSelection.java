/*
 * Shows the devices (apparecchi) that can be moved for the direction in Costanti.DirSelection, and
 * records the one the user taps as the move's device code. Direction 0 lists the devices of
 * Costanti.curLocale. Direction 1 lists warehouse devices through GetLists.GetAppListFromMag, and
 * direction 2 lists the devices of Costanti.curLocaleDaLavorare. The search box reruns the same
 * query with its text as a filter. State is shared through static Costanti fields: the current
 * move, its stashed copy, the selected device code and the location objects.
 */
package com.veltetix.moneydro;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltetix.core.Item.AdapterSpostamenti;
import com.veltetix.filemanager.GetLists;
import com.veltetix.model.Costanti;
import com.veltetix.model.ItemWithId;

import java.util.ArrayList;
import java.util.HashMap;

public class SpoAppSelection extends Fragment implements AdapterView.OnItemClickListener, TextWatcher
{
	private ArrayList<HashMap<String, Object>> data;
	final String[] from = new String[] {"Nome", "Indirizzo","image", "Extra"};
	final int[] to = new int[] {R.id.titleApp, R.id.subtitleApp, R.id.imageApp, R.id.extraApp};
	private Context context;
	private TextView titolo;
	private CharSequence titoloIniziale;
	private TextView nomeLocale;
	private EditText ricerca;
	private ListView lista;
	private Spinner spinner;
	private ArrayList<ItemWithId> item;
	/**
	 * Id of the device already set on the current move. It stays 0 when there is none and is
	 * passed to every list query and to AdapterSpostamenti.
	 */
	private long appSelected;
	AdapterSpostamenti adapter;
	private String[] Filtri = { "Mobile", "Scheda", "Dedicato", "Distributore"};


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState)
	{
		View rootView = inflater.inflate(R.layout.spo_app_selection, container, false);

		// Cleared every time the view is built.
		Costanti.curApparecchio = null;
		context = rootView.getContext();
		//Se ho cambiato il tipo di spostamento metto da parte quello corrente, altrimenti lo ripristino

		if(Costanti.curSpostamento != null)
		{
			// A move made for another direction is stashed and cleared, and a stashed move is
			// restored when its direction comes back. For example, a direction-1 move is stashed
			// when switching to 0 and restored on returning to 1.
			if(Costanti.curSpostamento.GetDirection() != Costanti.DirSelection)
			{
				Costanti.curSpostamentoCopy = Costanti.curSpostamento;
				Costanti.curSpostamento = null;

			}
		}
		else
		{
			if (Costanti.curSpostamentoCopy != null)
			{
				if (Costanti.curSpostamentoCopy.GetDirection() == Costanti.DirSelection)
				{
					Costanti.curSpostamento = Costanti.curSpostamentoCopy;
				}
			}
		}

		lista = (ListView) rootView.findViewById(R.id.ListaApparecchioSPO);
		titolo = (TextView) rootView.findViewById(R.id.TitoloStaticoAppSPO);
		titoloIniziale = titolo.getText();
		nomeLocale = (TextView) rootView.findViewById(R.id.TestoNomeLocale);
		ricerca = (EditText)rootView.findViewById(R.id.editRicerca);
		ricerca.addTextChangedListener(this);

		nomeLocale.setText(Costanti.curLocale.Nome);
		if(Costanti.curSpostamento != null)
		{

			// GetAppCode reads Costanti.curSpostamento.IdApparecchio, so it is called only in this
			// branch, where the move is non-null.
			Costanti.SpoAppSelected = GetAppCode();
			Costanti.CurSpoAppCode = GetAppCode();
			appSelected = Costanti.curSpostamento.IdApparecchio;
		}
		else
		{
			nomeLocale.setText(Costanti.curLocale.Nome);

		}

		item = new ArrayList<ItemWithId>();
		switch (Costanti.DirSelection)
		{
			case 0://da locazione a locazione
				item = GetLists.GetAppList(Costanti.curLocale, appSelected, "");
				break;
			case 1://da magazzino a locazione
				// In the warehouse direction, an empty Costanti.Filtro selects the overload that
				// takes no filter.
				if(Costanti.Filtro.equals(""))
				{
					item = GetLists.GetAppListFromMag(appSelected);
				}
				else
				{
					item = GetLists.GetAppListFromMag(Costanti.Filtro, appSelected);
				}
				break;
			case 2://da locazione a magazzino
				item = GetLists.GetAppList(Costanti.curLocaleDaLavorare,appSelected, "");
				break;
		}

		// When nothing matches, the title shows a message and the list is hidden.
		if(item.size() != 0)
		{
			adapter = new AdapterSpostamenti(context, item, appSelected);
			lista.setAdapter(adapter);
		}
		else
		{
			titolo.setText("Non ci sono apparecchi selezionabili in base ai parametri da te scelti");
			lista.setVisibility(View.GONE);
		}
		lista.setOnItemClickListener(this);

		return rootView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Rows with an empty device id cannot be selected. Otherwise the selection is exclusive:
		// every flag is cleared, the tapped row is set, and notifyDataSetInvalidated redraws the
		// list.
		if(!item.get(position).getIdApparecchio().equals(""))
		{

			for (int i = 0; i < item.size() ; i++)
			{
				item.get(i).setIsSelected(false);
			}
			item.get(position).setIsSelected(true);
			adapter.notifyDataSetInvalidated();
			Costanti.CurSpoAppCode = Costanti.SpoAppSelected = item.get(position).getIdApparecchio();
		}
	}

	/**
	 * Follows the move's own direction rather than DirSelection. For warehouse moves it converts
	 * the entry with ConvertToClsApparecchio before reading Nome.
	 */
	private String GetAppName() {
		String Stringa = "";
		switch (Costanti.curSpostamento.GetDirection()) {
			case 0://da locazione a locazione
				Stringa = Costanti.curLocale.Apparecchi.Item(Costanti.curSpostamento.IdApparecchio).Nome;
				break;
			case 1://da magazzino a locazione
				Stringa = Costanti.moveApparecchi.ConvertToClsApparecchio(Costanti.moveApparecchi.Item(Costanti.curSpostamento.IdApparecchio)).Nome;;
				break;
			case 2://da locazione a magazzino
				Stringa = Costanti.curLocaleDaLavorare.Apparecchi.Item(Costanti.curSpostamento.IdApparecchio).Nome;
				break;
		}
		return Stringa;
	}

	/**
	 * Looks up the device by label in the collection chosen by DirSelection; any other direction
	 * returns "".
	 */
	public String getAppName(String etichetta) {
		String Stringa = "";
		switch (Costanti.DirSelection) {
			case 0://da locazione a locazione
				Stringa = Costanti.curLocale.Apparecchi.Item(etichetta).Nome;
				break;
			case 1://da magazzino a locazione
				Stringa = Costanti.moveApparecchi.Item(etichetta).Nome;
				break;
			case 2://da locazione a magazzino
				Stringa = Costanti.curLocaleDaLavorare.Apparecchi.Item(etichetta).Nome;
				break;
		}
		return Stringa;
	}

	/**
	 * Returns the collection key of the current move's device, taken from the collection chosen by
	 * DirSelection; any other direction returns "". Requires Costanti.curSpostamento to be
	 * non-null.
	 */
	public String GetAppCode() {
		String Stringa = "";
		switch (Costanti.DirSelection) {
			case 0://da locazione a locazione
				Stringa = Costanti.curLocale.Apparecchi.getMColKey(Costanti.curSpostamento.IdApparecchio);
				break;
			case 1://da magazzino a locazione
				Stringa = Costanti.moveApparecchi.getMColKey(Costanti.curSpostamento.IdApparecchio);
				break;
			case 2://da locazione a magazzino
				Stringa = Costanti.curLocaleDaLavorare.Apparecchi.getMColKey(Costanti.curSpostamento.IdApparecchio);
				break;
		}
		return Stringa;
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		// Every change rebuilds item and a new adapter from a fresh query, so positions in
		// onItemClick refer to the latest filtered list. Direction 1 always passes Costanti.Filtro
		// along with the typed text.
		String Filter = s.toString();
		item = new ArrayList<ItemWithId>();
		switch (Costanti.DirSelection)
		{
		case 0://da locazione a locazione
			item = GetLists.GetAppList(Costanti.curLocale, appSelected, Filter);
			
			break;
		case 1://da magazzino a locazione
			
			item = GetLists.GetAppListFromMag(Costanti.Filtro, appSelected, Filter);
			
			break;
		case 2://da locazione a magazzino
			item = GetLists.GetAppList(Costanti.curLocaleDaLavorare,appSelected, Filter);
			break;
		}
		if(item.size() != 0)
		{
			adapter = new AdapterSpostamenti(context, item, appSelected);
			lista.setAdapter(adapter);
			// A match shows the list again and restores the title saved in onCreateView, undoing
			// an earlier empty-result message.
			lista.setVisibility(View.VISIBLE);
			titolo.setText(titoloIniziale);
		}
		else
		{
			titolo.setText("Non ci sono apparecchi selezionabili in base ai parametri da te scelti");
			lista.setVisibility(View.GONE);
		}
		
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
}
