/*
 * Renders rows of DoubleListItems as up to four description/value lines with Set and Delete
 * buttons, and routes those buttons by the Tag string ("INC", "GUA", "SPO" or "ATT"). getView
 * recycles row views through a ViewHolder kept in each view's tag, binds fresh click listeners for
 * the row's item, then shows or hides each line depending on which of the item's strings are
 * empty. Both buttons work through static fields in Costanti: Set puts the selected record there
 * before starting an editing screen, and Delete removes the record from its Costanti collection
 * and saves it through SaveFiles. Three Set branches cast the context to Activity to finish it, so
 * the adapter must be built with an Activity.
 */
package com.veltetix.core.Item;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetix.filemanager.SaveFiles;
import com.veltetix.model.Costanti;
import com.veltetix.model.DoubleListItems;
import com.veltetix.moneydro.IncassiTab;
import com.veltetix.moneydro.MenuTab;
import com.veltetix.moneydro.R;
import com.veltetix.moneydro.SchedaAttivita;
import com.veltetix.moneydro.SchedaGuasto;
import com.veltetix.moneydro.SpostamentiTab;

import java.util.ArrayList;

public class DoubleListAdapter  extends ArrayAdapter<DoubleListItems> 
{
	private Context context;
	private ArrayList<DoubleListItems> items;
	private LayoutInflater vi;
	/**
	 * Compared with equals in both click handlers and in getView; any other value makes Set do
	 * nothing and makes the Delete dialog's SI change nothing.
	 */
	private String Tag ="";

	/**
	 * The list passed in is both stored here and handed to super, so getView indexes the same list
	 * the ArrayAdapter counts.
	 */
	public DoubleListAdapter(Context context,ArrayList<DoubleListItems> items, String Tag) 
	{
		super(context,0, items);
		this.Tag = Tag;
		this.context = context;
		this.items = items;
		vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	/**
	 * Caches a row's child views so recycled rows skip findViewById; one holder is made per
	 * inflated view and stored in its tag.
	 */
	private class ViewHolder {
		protected ImageView Icon ;
		protected TextView Title;
		protected TextView SecondLineDesc;
		protected TextView SecondLineValue;
		protected TextView ThirdLineDesc;
		protected TextView ThirdLineValue;
		protected Button Delete;
		protected TextView lineaExtraDesc;
		protected TextView lineaExtraValue;
		protected Button Set;
		protected DoubleListItems item;
		/**
		 * Text colors of the second-line description as inflated, kept so every bind can restore
		 * them before applying grey or orange.
		 */
		protected ColorStateList SecondLineDescColors;
		      
		      
		}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		// This final local is what both click listeners capture, so they act on the key of the row
		// currently being bound.
		final DoubleListItems item = items.get(position);
		ViewHolder holder = null;
		// A null convertView means there is no row to recycle: inflate, look up the children once
		// and stash the holder; otherwise the holder comes from the recycled view's tag.
		if (convertView == null) {
		convertView = vi.inflate(R.layout.double_list_item, parent, false);
		
		holder = new ViewHolder();
		holder.item = item;
		
		holder.Icon = (ImageView) convertView.findViewById(R.id.IconaDoubleList);
		holder.Title = (TextView) convertView.findViewById(R.id.TitoloDoubleList);
		holder.SecondLineDesc = (TextView) convertView.findViewById(R.id.SecondaLineaDesc);
		holder.SecondLineValue = (TextView) convertView.findViewById(R.id.SecondaLineaValue);
		holder.ThirdLineDesc = (TextView) convertView.findViewById(R.id.TerzaLineaDesc);
		holder.ThirdLineValue = (TextView) convertView.findViewById(R.id.TerzaLineaValue);
		holder.Delete = (Button)convertView.findViewById(R.id.ButtonDeleteItem);
		holder.lineaExtraDesc = (TextView) convertView.findViewById(R.id.QuartaLineaDesc);
		holder.lineaExtraValue = (TextView) convertView.findViewById(R.id.QuartaLineaValue);
		holder.Set = (Button)convertView.findViewById(R.id.ButtonSetiItem);
		holder.SecondLineDescColors = holder.SecondLineDesc.getTextColors();
		
		
		// The holder is also stored on both buttons, so code holding only a button can reach the
		// row's views.
		holder.Delete.setTag(holder);
		holder.Set.setTag(holder);
		convertView.setTag(holder);
			
		}else{
		holder = (ViewHolder) convertView.getTag();	
			
		} 
		// Listeners are replaced on every bind rather than only at inflation, because a recycled
		// view would otherwise keep acting on the item it first showed.
		holder.Set.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) 
			{
					// For INC the key gets an "L" prefix before lookup in LocaliLavorati; for the
					// other tags it is used as is as the key of the collection's mCol map.
					String key = item.getKey();
				
				
				if(Tag.equals("INC"))
				{
					
					
					//APRO SCHERMO ATTIVITA
					Costanti.curLocale = Costanti.LocaliLavorati.Item("L"+key);
					Intent appInfo = new Intent(context, IncassiTab.class);
					
					
					
					// IncassiTab opens only if the lookup found a locale; finishing the host
					// activity removes this list from the back stack.
					if(Costanti.curLocale != null)
					{
						context.startActivity(appInfo);
						((Activity) context).finish(); 
					}else{
						Toast.makeText(context, "Errore nel caricamento del locale", Toast.LENGTH_SHORT).show();;
					}
					
				}
				
				
				
				if(Tag.equals("GUA"))
				{
					//MODIFICA GUASTO
					
					 Intent appInfo = new Intent(context, SchedaGuasto.class);
					 
					 // SchedaGuasto receives STATUS false and IDLOC, the IdLocale of the record
					 // just placed in Costanti.curGuasto.
					 appInfo.putExtra(context.getPackageName() + ".STATUS", false);
					 
					Costanti.curGuasto = null;
					Costanti.curGuasto = Costanti.guasti.mCol.get(key);
					 
					appInfo.putExtra(context.getPackageName() + ".IDLOC", Costanti.curGuasto.IdLocale);
					
					context.startActivity(appInfo);
					((Activity) context).finish(); 
					
				}
				
				
				if(Tag.equals("SPO"))
				{
					//MODIF SPOSTAMENTO
					Costanti.curSpostamento = Costanti.spostamenti.mCol.get(key);
					// Unlike the other branches, SPO flags the record with IsOldSpo and starts
					// SpostamentiTab without finishing the host, so this list stays on the back
					// stack.
					Costanti.IsOldSpo = true;
					Intent appInfo = new Intent(context, SpostamentiTab.class);
					context.startActivity(appInfo);
				}
				
				
				if(Tag.equals("ATT"))
				{
					//MODIFICA ATT
					Costanti.curAttivita = Costanti.attivita.mCol.get(key);
					
					
					
					// As for INC, the screen opens only if the key found a record; otherwise the
					// same toast text as INC is shown.
					if(Costanti.curAttivita != null)
					{
						Intent appInfo = new Intent(context, SchedaAttivita.class);
						// SchedaAttivita receives STATUSATT false, with the record already placed
						// in Costanti.curAttivita.
						appInfo.putExtra(context.getPackageName() + ".STATUSATT", false);
						context.startActivity(appInfo);
						((Activity) context).finish(); 
					}else{
						Toast.makeText(context, "Errore nel caricamento del locale", Toast.LENGTH_SHORT).show();
					}
					
				}
				
				
				
			}
		});

		
		holder.Delete.setOnClickListener(new View.OnClickListener() {
			// The builder is a field of the listener, so one is made per bind and reused by every
			// tap on that row's Delete; each tap sets title, message and both buttons again before
			// create.
			AlertDialog.Builder builder = new AlertDialog.Builder(context);
			
			public void onClick(final View v) {
				//Impostazione del titolo e del testo del messaggio

				builder.setTitle("Attenzione");
				builder.setMessage("Vuoi cancellarel'elemento selezionato?");
				//Aggiunta del pulsante positivo (SI)
				builder.setPositiveButton("SI", new DialogInterface.OnClickListener() 
				{
					//Metodo onclick per il pulsante SI
					public void onClick(final DialogInterface dialog, int whichButton) {
						
						// SI removes the row's key from the Tag's Costanti collection and saves
						// that collection; INC removes nothing.
						String Code = item.getKey();
					
					if (Tag.equals("INC"))
				{	
						//FA NULLA
						
				}
						
					if (Tag.equals("GUA"))
					{
							
							
							//RIMUOVO IL GUASTO
							Costanti.guasti.RemoveGuasto(Code);
							
							// MenuTab is started only when the save returns true; the record has
							// already been removed from the in-memory collection either way.
							if (SaveFiles.SaveColGuasti()) {

								dialog.dismiss();
								
								Intent appInfo = new Intent(context, MenuTab.class);
								// GUA passes CHOICE 1, SPO 2 and ATT 3, the MenuTab tab of each list.
								appInfo.putExtra(context.getPackageName() + ".CHOICE",1);
								v.getContext().startActivity(appInfo);
						}
						
					}

					if (Tag.equals("ATT"))
					{
						//RIMUOVO ATT
						Costanti.attivita.RemoveAttivita(Code);
						if (SaveFiles.SaveColAttivita()) {
							dialog.dismiss();
							Intent appInfo = new Intent(context, MenuTab.class);
							appInfo.putExtra(context.getPackageName() + ".CHOICE",3);
							v.getContext().startActivity(appInfo);
					}
							
					}
					
					
					if (Tag.equals("SPO"))
					{
						
						
						//RIMUOVO SPO
						Costanti.spostamenti.RemoveSpostamento(Code);
						if (SaveFiles.SaveColSpostamento()) {
							dialog.dismiss();
							Intent appInfo = new Intent(context, MenuTab.class);
							appInfo.putExtra(context.getPackageName() + ".CHOICE",2);
							v.getContext().startActivity(appInfo);
					}
							
				}
			}
				});
				//Aggiunta del pulsante negativo (NO)
				builder.setNegativeButton("NO", new DialogInterface.OnClickListener() {//Metodo onclick per il pulsante NO
				public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();//La finestra viene chiusa
				}
				});
				//Creazione della finestra
				AlertDialog alertAttenzione = builder.create();
				//Richiamo del metodo show che permetta la stampa del messaggio
				alertAttenzione.show();
				}
				
				
			
		});
		
		
		
		
		// Binding first hides both buttons and restores the inflated description color, because a
		// recycled row may carry the state set for an earlier item.
		if (item != null) {
			
			holder.Set.setVisibility(View.GONE);
			holder.Delete.setVisibility(View.GONE);
			
			holder.Icon.setImageResource(item.getIcon());

			holder.Title.setText(item.getTitle());

			holder.SecondLineDesc.setText(item.getSecondLineDesc());

			
			holder.SecondLineDesc.setTextColor(holder.SecondLineDescColors);
			// Type "N" greys the description, but a non-empty second value below overrides that
			// with orange.
			if (item.getType().equals("N")) 
			{
				holder.SecondLineDesc.setTextColor(context.getResources().getColor(R.color.grigio));
			}	
				
			// An empty second value hides every line under the title and both buttons; otherwise
			// the third description picks one of three cases: real text, the "INC7GG" marker, or
			// empty.
			if (!item.getSecondLineValue().equals("")) 
			{
				
					holder.SecondLineValue.setVisibility(View.VISIBLE);
					holder.SecondLineDesc.setTextColor(context.getResources().getColor(R.color.orange));
					
					holder.Icon.setImageResource(item.getIcon());
					holder.Title.setText(item.getTitle());
					holder.SecondLineDesc.setText(item.getSecondLineDesc());
					holder.SecondLineValue.setText(item.getSecondLineValue());
					
					// Only this case makes Set and Delete visible, so a row needs a non-empty
					// second value and a third description other than "INC7GG" to be editable.
					if (!item.getThirdLineDesc().equals("")&& !item.getThirdLineDesc().equals("INC7GG"))
					{
						holder.Set.setVisibility(View.VISIBLE);
						holder.Delete.setVisibility(View.VISIBLE);	
							
						holder.ThirdLineDesc.setVisibility(View.VISIBLE);			
						holder.ThirdLineValue.setVisibility(View.VISIBLE);	
								
						holder.ThirdLineDesc.setTextColor(context.getResources().getColor(R.color.orange));
						holder.ThirdLineDesc.setTypeface(null, Typeface.NORMAL);
						holder.ThirdLineDesc.setText(item.getThirdLineDesc());
								
						holder.ThirdLineValue.setTypeface(null, Typeface.NORMAL);
						// A third description containing "ESATTORE" makes the third value bold;
						// the normal typeface set just before undoes this on rows recycled from
						// such an item.
						if (item.getThirdLineDesc().contains("ESATTORE"))
						{
							holder.ThirdLineValue.setTypeface(null, Typeface.BOLD);
						}
								
						holder.ThirdLineValue.setText(item.getThirdLineValue());
						
						holder.Delete.setVisibility(View.VISIBLE);
						holder.Set.setVisibility(View.VISIBLE);
							// For INC, Delete is hidden and Set's existing layout params get the
							// parent-right rule.
							if(Tag.equals("INC"))
							{
								
								holder.Delete.setVisibility(View.GONE);
								
								RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.Set.getLayoutParams();
	
								lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
							}
							
								
								// The fourth line shows only when its description is non-null and
								// non-empty; a fourth description of "" hides both fourth-line
								// views.
								if (item.getFourthLineDesc() != null && !item.getFourthLineDesc().isEmpty()) 
								{
								
								
								holder.lineaExtraDesc.setVisibility(View.VISIBLE);			
								holder.lineaExtraValue.setVisibility(View.VISIBLE);	
							
								holder.lineaExtraDesc.setText(item.getFourthLineDesc());
								holder.lineaExtraValue.setText(item.getFourthLineValue());
							
								}else
								{	
							
									holder.lineaExtraDesc.setVisibility(View.GONE);			
									holder.lineaExtraValue.setVisibility(View.GONE);	
								}
								
					
					}else if (item.getThirdLineDesc().equals("INC7GG"))
					{
						holder.ThirdLineDesc.setVisibility(View.VISIBLE);			
						
						holder.ThirdLineDesc.setText("Non incassato da almeno 7 giorni");
						holder.ThirdLineDesc.setTextColor(context.getResources().getColor(android.R.color.holo_red_light));
						holder.ThirdLineDesc.setTypeface(null, Typeface.BOLD);
						holder.lineaExtraDesc.setVisibility(View.GONE);
						holder.lineaExtraValue.setVisibility(View.GONE);
						holder.ThirdLineValue.setVisibility(View.GONE);
					}
					else
					{
						holder.lineaExtraDesc.setVisibility(View.GONE);
						holder.lineaExtraValue.setVisibility(View.GONE);
						holder.ThirdLineDesc.setVisibility(View.GONE);			
						holder.ThirdLineValue.setVisibility(View.GONE);
					}
				
				
				
					
					
				
				
				}else{
					
					holder.SecondLineValue.setVisibility(View.GONE);
					holder.ThirdLineDesc.setVisibility(View.GONE);			
					holder.ThirdLineValue.setVisibility(View.GONE);
					holder.lineaExtraDesc.setVisibility(View.GONE);			
					holder.lineaExtraValue.setVisibility(View.GONE);
					holder.Set.setVisibility(View.GONE);
					holder.Delete.setVisibility(View.GONE);
				}
					
				
				
				
				

			}

		return convertView;
	}

}
