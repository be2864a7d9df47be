/*
 * Fragment listing to-do entries in the double_list layout, with a search box, a giro spinner and
 * a count of the shown entries. onCreateView loads the full list from GetLists.GetLocaliListTodo
 * and fills the spinner with the current user's giri titles. Each text change reloads the list
 * filtered by the typed text and replaces both the adapter and the count.
 */
package com.veltetix.moneydro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltetix.core.Item.DoubleListAdapter;
import com.veltetix.filemanager.GetLists;
import com.veltetix.model.Costanti;
import com.veltetix.model.DoubleListItems;
import com.veltetix.model.ItemList;

import java.util.ArrayList;

public class ListaToDo extends Fragment implements  TextWatcher {

	private ListView Lista;
	private EditText RicercaLocale;
	private Spinner SceltaGiro;
	private TextView NumeroLocali;
	private View v;
	/**
	 * Number of entries from the initial load, as shown in the count text.
	 */
	private int LocaliCount;
	private ArrayList<DoubleListItems> item;
	private DoubleListAdapter adapter;
	private ArrayList<ItemList> itemGiri;
	private ArrayAdapter<String> adapterSpinner;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v=inflater.inflate(R.layout.double_list, container ,false);
		Lista=(ListView) v.findViewById(R.id.ListaLocaliGen);
		RicercaLocale=(EditText) v.findViewById(R.id.editRicercaListaLocale );
		SceltaGiro=(Spinner) v.findViewById(R.id.spinnerSceltaGiro);
		NumeroLocali=(TextView) v.findViewById(R.id.TestoNumeroLocali);
		//inizializzo
		 //SceltaGiro
			  itemGiri=new ArrayList<ItemList>();
		      // The current user's id must be a numeric string, since it is parsed as an int to
		      // fetch that user's giri.
		      itemGiri=GetLists.GetListaGiri(Integer.parseInt(Costanti.curUtente.id));
		      item=new ArrayList<DoubleListItems>();
		    	item=GetLists.GetLocaliListTodo();
		    	ArrayList<String> Gi=new ArrayList<String>();
	        	// Spinner labels are the giri titles in their list order.
	        	for(int i=0;i<itemGiri.size();i++)
	        	Gi.add(itemGiri.get(i).getTitle());
	        adapterSpinner= new ArrayAdapter<String>(v.getContext(),R.layout.spinneritem,R.id.spinnerText,Gi);
	        SceltaGiro.setAdapter(adapterSpinner);
	    // The count is taken from the same list the adapter is built on, so the number matches the
	    // rows shown.
	    LocaliCount= GetLists.ArrayListCount(item);
	    NumeroLocali.setText(String.valueOf(LocaliCount));
	    adapter=new DoubleListAdapter(v.getContext(), item,"TODO");
	    Lista.setAdapter(adapter);
	    
	    RicercaLocale.addTextChangedListener(this);
		return v;
	}

	@Override
	public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
		// Each change reloads from scratch instead of narrowing the current list, and the count is
		// updated to the new list.
		String text= arg0.toString();
		item=new ArrayList<DoubleListItems>();
		item=GetLists.GetLocaliListTodo(text);
        adapter = new DoubleListAdapter(v.getContext(), item, "TODO");
        Lista.setAdapter(adapter);
        NumeroLocali.setText(String.valueOf(GetLists.ArrayListCount(item)));
        adapter.notifyDataSetChanged();
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

}
