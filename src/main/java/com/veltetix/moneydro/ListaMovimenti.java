/*
 * Shows the movements of one type, chosen by the TIPOMOV extra ("V", "P" or "S"), with their
 * formatted total in a footer. onCreate reads the type and wires the views. onResume reloads both
 * the total and the list from GetLists and Costanti.movimentazioni, so returning from the insert
 * screen shows new entries. The insert button passes the same type on to InsertMovimentazione. A
 * row click arms that row's delete button, which removes the movement from Costanti.movimentazioni
 * and saves the collection through SaveFiles.
 */
package com.veltetix.moneydro;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.veltetix.core.Item.AdapterMovimentazioni;
import com.veltetix.filemanager.GetLists;
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.model.ItemWithIdMov;

import java.util.ArrayList;
import java.util.HashMap;

public class ListaMovimenti extends AppCompatActivity implements View.OnClickListener,AdapterView.OnItemClickListener {

	private TextView titolo;
	private TextView importo;
	private ListView listaMovimenti;
	private Button Nuovo;
	/**
	 * Movement type code. It stays empty when the intent carries no extras; then no title text is
	 * set and the insert button starts nothing.
	 */
	private String TipoMovimento="";
	private AdapterMovimentazioni adapter;
	private ArrayList<HashMap<String, Object>> data;
	private ArrayList<ItemWithIdMov> item= new ArrayList<ItemWithIdMov>();
	private String[] from={"Data","Importo","image","LocName"};
	private int[] to={R.id.DataMov,R.id.ImportoMov,R.id.imageMov,R.id.localeMov};
	/**
	 * Set in onItemClick to the position of the clicked row.
	 */
	private int Position;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lista_movimenti);
		titolo=(TextView) findViewById(R.id.TitoloListaMovimentazioni);
		listaMovimenti=(ListView) findViewById(R.id.ListaMovimentazioni);
		TipoMovimento="";
		if(getIntent().getExtras()!=null)
			TipoMovimento=getIntent().getExtras().getString(this.getPackageName()+".TIPOMOV");
		// The three type codes are tested separately, and any other value keeps the layout's own
		// title text.
		if(TipoMovimento.equals("V"))
			titolo.setText("Clicca per inserire un versamento");
		if(TipoMovimento.equals("P"))
			titolo.setText("Clicca per inserire un fondo cassa");
		if(TipoMovimento.equals("S"))
			titolo.setText("Clicca per inserire una spesa");
		listaMovimenti.setOnItemClickListener(this);
		importo=(TextView) findViewById(R.id.ImportoTotaleMov);
		Nuovo=(Button)findViewById(R.id.ButtonInsertMov);
		Nuovo.setOnClickListener(this);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The total is read before the list is reloaded. Both come from the shared movement data,
		// so each resume reflects inserts or deletions made on other screens.
		importo.setText(this.getTotale());
		item=GetLists.GetMovByType(TipoMovimento);
		
		// A new adapter is built over the newly loaded list on every resume rather than updating
		// the previous one.
		AdapterMovimentazioni customadapter=new AdapterMovimentazioni(this,item,TipoMovimento);
		listaMovimenti.setAdapter(customadapter);
		adapter=customadapter;
		customadapter.notifyDataSetChanged();
		
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater=getMenuInflater();
		inflater.inflate(R.menu.lista_movimenti, menu);
		return true;
	}
	/**
	 * Sums the movements of the current type through Costanti.movimentazioni.Totale and formats
	 * the sum with utility.ConvertDouble. With no movement collection loaded, the formatted value
	 * of 0 is returned.
	 */
	private String getTotale(){
		String tot="";
		double totdouble = 0;
		if(Costanti.movimentazioni!=null){
		totdouble = Costanti.movimentazioni.Totale(TipoMovimento);
		// For "P" the "U" total is subtracted: a "P" total of 500 and a "U" total of 120 give 380.
		if(TipoMovimento.equals("P")){
		totdouble=totdouble-Costanti.movimentazioni.Totale("U");
		}
		}
		tot=utility.ConvertDouble(totdouble);
		return tot;
	}
	/**
	 * Every branch returns true, so the menu event counts as handled even for ids that match no
	 * case.
	 */
	public boolean onOptionsItemSelected(MenuItem item){
		switch(item.getItemId()){			
		case R.id.MainMenu:
			this.finish();
			break;
		// Opens the login page and closes this list.
		case R.id.LogOut:{
			startActivity(new Intent(this,LoginPage.class));
			this.finish();
		}break;
		case R.id.Stampa:{
			// The print screen gets the print kind "MOV", the print-all flag and this list's
			// movement type.
			Intent i= new Intent(this,Stampa.class);
			i.putExtra(this.getPackageName()+".TPSTA", "MOV");
			i.putExtra(this.getPackageName()+".PRINTALL", true);
			i.putExtra(this.getPackageName()+".TPMOV", this.TipoMovimento);
			startActivity(i);
		}
		break;
		case R.id.Uscita:
		{
			// Asks for confirmation, and only "SI" closes the activity.
			AlertDialog.Builder dialog=new AlertDialog.Builder(this);
			dialog.setTitle("");
			dialog.setMessage("Sei sicuro di uscire? ");
			dialog.setPositiveButton("SI", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					ListaMovimenti.this.finish();
				}
			});
			dialog.setNegativeButton("NO", new DialogInterface.OnClickListener(){

				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
				
			});
			dialog.create().show();
		}break;
		default:{}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		String PkName=this.getPackageName();
		Intent intent=new Intent(this,InsertMovimentazione.class);
		// Only the insert button is handled. The type is forwarded unchanged, and a type other
		// than the three codes starts no activity.
		if(v.getId()==R.id.ButtonInsertMov){
			if(TipoMovimento.equals("V")){
				intent.putExtra(PkName+".TIPOMOV", "V");
				startActivity(intent);
			}
			if(TipoMovimento.equals("P")){
				intent.putExtra(PkName+".TIPOMOV", "P");
				startActivity(intent);
			}
			
			if(TipoMovimento.equals("S")){
				intent.putExtra(PkName+".TIPOMOV", "S");
				startActivity(intent);
			}
		}

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// The delete confirmation reads the position of this click, against item as loaded in the
		// last onResume.
		Position=position;
		// Gets the row view from the adapter, passing the clicked view for reuse, and then looks
		// up the delete and edit buttons inside that row.
		View ElementoLista = adapter.getView(position, view, listaMovimenti);
		final Button ButtonRemove=(Button) ElementoLista.findViewById(R.id.ButtonDeleteMov);
		Button ButtonSet=(Button) ElementoLista.findViewById(R.id.ButtonSetMov);
		// The delete listener is attached here, when the row is clicked.
		ButtonRemove.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AlertDialog.Builder dialog=new AlertDialog.Builder(v.getContext());
				Intent intent=new Intent(v.getContext(),ListaMovimenti.class);
				dialog.setTitle("Attenzione");
				dialog.setMessage("Si sta eliminando una movimentazione. Confermare?");
				dialog.setPositiveButton("SI", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Removes the movement by its ID from the shared collection first, then
						// writes the collection through SaveColMovimentazione, so the saved copy
						// no longer holds it.
						String IdMov=item.get(position).getID();
						 Costanti.movimentazioni.RemoveMovimentazione(IdMov);
						 SaveFiles.SaveColMovimentazione();
					}
				});
				dialog.setNegativeButton("NO", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
					
				});
				dialog.create().show();
				
			}
		});
		
		
	}
    /**
     * After the default back handling, MainMenu is started and this activity is finished, so back
     * leads to the main menu.
     */
    public void onBackPressed(){
    	super.onBackPressed();
    	Intent cu=new Intent(this, MainMenu.class);
    	startActivity(cu);
    	this.finish();
    }
}
