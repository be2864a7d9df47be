/*
 * Shows a form for creating or editing a ClsSconto entry of the current locale, which is read from
 * Costanti.curLocale. onCreate fills four spinners from global lists in Costanti and GetLists and,
 * when Costanti.curSconto is set, preselects its values. The selection listeners then copy the
 * chosen tipo, societa, concessionario and causale position into fields. Pressing Salva calls
 * saveArrotondamento, which updates the edited entry, adds a new one, or turns an existing entry
 * with the same key into the one being edited. When authorization is needed it opens
 * ActivityCodiceAutorizzazione, and onResume repeats the save once Costanti.resumedByAuth is set.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.veltetix.data.locali.ClsLocale;
import com.veltetix.data.locali.ClsSconto;
import com.veltetix.filemanager.GetLists;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.model.ItemList;
import com.veltetix.parameters.ClsConcessionario;
import com.veltetix.parameters.ClsSocieta;

import java.util.ArrayList;

public class SchedaArrotondamento extends Activity implements OnClickListener
{
	private TextView NomeLocale;
	private TextView IndirizzoLocale;
	private TextView TipoText;
	private TextView ConcText;
	private TextView causaleText;
	private ClsLocale curLocale;
	private Button ButtonSalva;
	private Button ButtonAnnulla;
	private Button ButtonElimina;
	private Spinner spinnerConcessionario;
	private Spinner spinnerTipo;
	private Spinner spinnerCausale;
	private Spinner spinnerSocieta;
	private ArrayAdapter<String> adapterConcessionario;
	private ArrayAdapter<String> adapterTipo;
	private ArrayAdapter<String> adapterCausali;
	private ArrayAdapter<String> adapterSocieta;

	private EditText ImportoSconto;
	/**
	 * Amount of the entry being edited, or 0 for a new one; in edit mode authorization is
	 * requested only when the typed amount differs from it.
	 */
	private double importoOld=0;
	/**
	 * 0 stands for the "(Non legato a concessionari)" choice at spinner position 0.
	 */
	private long IdConcessionario = 0;
	/**
	 * Holds one of the codes "C6", "C7" or "BN" set by the tipo spinner listener; it is also part
	 * of the key built in saveArrotondamento.
	 */
	private String Tipo;
	/**
	 * Spinner position, where 0 is the placeholder, so the matching causaliList index is
	 * causalePosition - 1.
	 */
	private int causalePosition = 0;
	private long IdSocieta;
	/**
	 * Causali of type "SCO", in the same order as the spinner entries after the placeholder.
	 */
	private java.util.ArrayList<ItemList> causaliList;

	/** Called when the activity is first created. */
	@Override protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheda_inserimento_sosp);

		TipoText = (TextView) findViewById(R.id.TestoStaticoTipoSospeso);
		ConcText = (TextView) findViewById(R.id.TestoStaticoCausale);
		NomeLocale = (TextView) findViewById(R.id.TestoNomeLocale);
		IndirizzoLocale = (TextView) findViewById(R.id.TestoIndirizzoLocale);
		spinnerConcessionario = (Spinner) findViewById(R.id.SpinnerSceltaCausaleS);
		spinnerTipo = (Spinner) findViewById(R.id.SpinnerTipoSospeso);
		spinnerCausale = (Spinner) findViewById(R.id.spinnerSceltaQuarto);
		spinnerSocieta = (Spinner) findViewById(R.id.SpinnerSceltaSocietaS);
		ImportoSconto = (EditText) findViewById(R.id.EditImportoSospeso);
		ButtonSalva = (Button) findViewById(R.id.ButtonSalvaSospesoSoc);
		ButtonAnnulla = (Button) findViewById(R.id.ButtonAnnullaSospesoSoc);
		ButtonElimina = (Button) findViewById(R.id.ButtonEliminaElemento);
		causaleText = (TextView) findViewById(R.id.testoStaticoquarto);
		causaleText.setVisibility(View.VISIBLE);
		spinnerCausale.setVisibility(View.VISIBLE);


		// Must be set before this activity starts; a null locale makes the setText calls below
		// throw.
		curLocale = Costanti.curLocale;
		
		TipoText.setText("Tipo Arrotondamento");
		ConcText.setText("Concessionario");
		NomeLocale.setText(curLocale.Nome);
		IndirizzoLocale.setText(curLocale.Indirizzo);

		causaliList = new java.util.ArrayList<ItemList>();

		causaliList = GetLists.getCausaleByTipo("SCO");

		java.util.ArrayList<String> causaliStringList = new java.util.ArrayList<String>();
		// The placeholder shifts every causale one position down, so causaliList entry i appears
		// at spinner position i + 1.
		causaliStringList.add("(Seleziona)");
		
		for(int i=0; i<causaliList.size(); i++)
			causaliStringList.add(causaliList.get(i).getTitle());

		adapterCausali = new ArrayAdapter<String>(this,
				 R.layout.spinneritem,
				 R.id.spinnerText,
				 causaliStringList);

		java.util.ArrayList<String> societaList = new ArrayList<String>();
		
		// Societa are looked up by keys "S1" through "Sn", where n is the size of mSocieta; a key
		// that does not exist is skipped.
		for(int i=1; i<=Costanti.societa.mSocieta.size(); i++)
		{
			if(Costanti.societa.Exist("S" + i))
				societaList.add(Costanti.societa.Item("S" + i).nome);
		}
		
		adapterSocieta = new ArrayAdapter<String>(this,
				 R.layout.spinneritem,
				 R.id.spinnerText,
				 societaList);
		
		java.util.ArrayList<String> concessionariList = new java.util.ArrayList<String>();
		
		// Position 0 means no concessionario, and concessionario key "C" + i lands at position i,
		// which the listener below relies on.
		concessionariList.add("(Non legato a concessionari)");
		for(int i=1; i<=Costanti.Concessionari.mConcessionari.size(); i++)
			concessionariList.add(Costanti.Concessionari.mConcessionari.get("C" + i).nomeConcessionario);
		

		
		adapterConcessionario = new ArrayAdapter<String>(this,
				 R.layout.spinneritem,
				 R.id.spinnerText,
				 concessionariList);

		// Positions 0, 1 and 2 correspond to the Tipo codes C6, C7 and BN in the tipo listener.
		adapterTipo = new ArrayAdapter<String>(this,
				 R.layout.spinneritem,
				 R.id.spinnerText,
				 new String[]{"Comma 6", "Altri giochi", "Bonus Generico"});

		spinnerTipo.setAdapter(adapterTipo);
		spinnerSocieta.setAdapter(adapterSocieta);
		spinnerConcessionario.setAdapter(adapterConcessionario);
		spinnerCausale.setAdapter(adapterCausali);
		
		// Edit mode: fields and spinners are filled from the entry chosen before this screen
		// opened.
		if(Costanti.curSconto != null)
		{
			importoOld = Costanti.curSconto.Importo;
			Tipo = Costanti.curSconto.Tipo;
			ImportoSconto.setText(utility.ConvertDouble(Costanti.curSconto.Importo));
			
			// Tapping the amount field clears it, so a new value can be typed without deleting the
			// old one.
			ImportoSconto.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ImportoSconto.setText("");					
				}
			});
			
			int tipoIndex = Costanti.curSconto.GetTipoIndex();
			int concIndex = Costanti.Concessionari.GetConcIndex(String.valueOf(Costanti.curSconto.IdConcessionario));
			int socIndex = Costanti.societa.GetSocIndex(String.valueOf(Costanti.curSconto.IdSocieta));
			int causaleIndex = Costanti.causali.GetPositionForSpinner(String.valueOf(Costanti.curSconto.IdCausale),"SCO");


			// position 0 of the causali spinner is "(Seleziona)"
			if(Costanti.curSconto.IdCausale>0)
				spinnerCausale.setSelection(causaleIndex + 1, true);
			
			spinnerConcessionario.setSelection(concIndex, true);
			// Shifted by one to match the societa listener, which maps position p to key "S" + (p
			// + 1).
			spinnerSocieta.setSelection(socIndex-1, true);
			spinnerTipo.setSelection(tipoIndex, true);
			
		}
		else
		{
			// New entry: the societa spinner starts on the locale's own IdSocieta, read after
			// VerificaSocietaConcessionari has run.
			Costanti.curLocale.VerificaSocietaConcessionari();
			int socIndex = Costanti.societa.GetSocIndex(String.valueOf(Costanti.curLocale.IdSocieta));
			spinnerSocieta.setSelection(socIndex-1);
		}
		
		// Only the position is stored here; getCausaleId turns it into an id at save time.
		spinnerCausale.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id) 
			{
				causalePosition = position;
			}

			@Override public void onNothingSelected(AdapterView<?> parent) 
			{
				if (Costanti.curSconto != null)
				{
					if (causaliList.size() >0)
                        causalePosition = Costanti.causali.GetPositionForSpinner("SCO" + Costanti.curSconto.IdCausale, "SCO");
				}
                else
					causalePosition = 0;
			}
		});
		
		spinnerTipo.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				// Positions outside 0 to 2 leave Tipo unchanged.
				switch(position)
				{
				case 0:
					Tipo = "C6";
					break;
				case 1:
					Tipo = "C7";
					break;
				case 2:
					Tipo = "BN";
					break;
				}
			}

			@Override public void onNothingSelected(AdapterView<?> parent)
			{
				if(Costanti.curSconto != null)
				{
					Tipo = Costanti.curSconto.Tipo;
				}
				else
				{
					Tipo = "C6";
				}
			}
		});
		
		spinnerSocieta.setOnItemSelectedListener(new OnItemSelectedListener()
		{
			@Override public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
			{
				ClsSocieta curSoc = Costanti.societa.Item("S" + (position + 1));
				// The id is kept as a string in ClsSocieta; a non-numeric id makes parseLong throw
				// NumberFormatException.
				IdSocieta = Long.parseLong(curSoc.id);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent)
			{
				if (Costanti.curSconto!=null)
				{
					IdSocieta = Costanti.curSconto.IdSocieta;
				}
				else
				{

					ClsSocieta curSoc = Costanti.societa.Item("S" + (1));
					IdSocieta = Long.parseLong(curSoc.id);
				}
			}
		});

		spinnerConcessionario.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				if(position != 0)
				{
					// Position p maps to key "C" + p, matching how concessionariList was filled.
					ClsConcessionario curConc = Costanti.Concessionari.mConcessionari.get("C" + position);
					IdConcessionario = Long.parseLong(curConc.idConcessionario);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				
				if(Costanti.curSconto != null)
					IdConcessionario = Costanti.curSconto.IdConcessionario;
				else
					IdConcessionario = 0;
				
			}
			
		});

		ButtonSalva.setOnClickListener(this);
		ButtonAnnulla.setOnClickListener(this);

		
	}
	
	@Override
	public void onClick(View v)
	{
		Intent intent = null;
		
		// Salva leaves screen changes to saveArrotondamento, which may keep this screen open on a
		// validation alert or an authorization request.
		switch(v.getId())
		{
		case R.id.ButtonSalvaSospesoSoc:

			// elements bound to a bonus profile cannot be edited here
			if(Costanti.curSconto != null && Costanti.curSconto.idBonusProfile > 0) return;

			intent = new Intent(SchedaArrotondamento.this, IncassiTab.class);
			saveArrotondamento();

			break;
		case R.id.ButtonAnnullaSospesoSoc:
			// Cancel returns to IncassiTab without saving anything.
			intent = new Intent(SchedaArrotondamento.this, IncassiTab.class);
			startActivity(intent);
			finish();
			break;
		}
	}
	
	/**
	 * Turns causalePosition into a causale id by taking causaliList entry position - 1 and using
	 * its subtitle as the key into Costanti.causali. It returns 0 for the placeholder, an empty
	 * list, an unknown key or an empty idCausale. For example, position 2 reads
	 * causaliList.get(1); if its subtitle maps to a causale whose idCausale is "17", the result is
	 * 17.
	 */
	private long getCausaleId()
	{
		// Covers a selection the listener has not recorded, such as the setSelection call in
		// onCreate made before the listener was attached.
		if(causalePosition == 0 && spinnerCausale.getSelectedItemPosition() > 0)
			causalePosition = spinnerCausale.getSelectedItemPosition();

		if(causalePosition == 0)
			return 0;
		else
		{
			if(causaliList.size()>0)
			{
				if(Costanti.causali.Exist(causaliList.get(causalePosition - 1).getSubtitle()))
				{

					// A non-empty idCausale that is not numeric makes parseLong throw.
					if (!Costanti.causali.Item(causaliList.get(causalePosition - 1).getSubtitle()).idCausale.equals(""))
					return Long.parseLong(Costanti.causali.Item(causaliList.get(causalePosition - 1).getSubtitle()).idCausale);
					else
						return  0;
				}
				else return  0;
			}
            else

				return 0;
		}
			
	}
	/**
	 * Back always returns to IncassiTab and finishes this screen.
	 */
	@Override public void onBackPressed()
	{
		Intent intent = new Intent(this,IncassiTab.class);
		startActivity(intent);
		finish();
	}

	private void saveArrotondamento()
	{
		final Intent intent = new Intent(SchedaArrotondamento.this,IncassiTab.class);
		final double importo = utility.getDouble(ImportoSconto.getText().toString());
		
		ClsSconto salvaSconto = new ClsSconto();

		salvaSconto.IdConcessionario = IdConcessionario;
		salvaSconto.IdSocieta = IdSocieta;
		salvaSconto.Tipo = Tipo;
		salvaSconto.Importo = importo;
		salvaSconto.IdCausale = getCausaleId();
		// a causale is required whenever causali of this type exist
		boolean causaleCheck = (causaliList.size() > 0 ? (salvaSconto.IdCausale == 0 ? true:false): false);
		salvaSconto.Data  = utility.GetCurrentDate();

		// The key combines tipo, societa, concessionario and causale; the new-entry branch uses it
		// to detect an existing entry with the same combination.
		String keySconto = Costanti.curLocale.Sconti.GetNewKey(Tipo,IdSocieta,IdConcessionario,getCausaleId());

		if(Costanti.curSconto != null)
		{
			// In edit mode the alert appears only when the stored entry also has no causale and no
			// bonus profile.
			if(causaleCheck && Costanti.curSconto.IdCausale == 0 && Costanti.curSconto.idBonusProfile <= 0)
			{
				utility.GetAlert(SchedaArrotondamento.this, "ATTENZIONE","Selezionare una causale");
				return;
			}
			// Authorization is asked for only when freeFunction rejects function 2 for this
			// amount, no authorization is pending in canSaveAuth, and the amount changed.
			// Returning here leaves the screen open; onResume calls this method again.
			if(!Costanti.curLocale.freeFunction(2, importo) && !Costanti.canSaveAuth && importoOld != importo)
			{
				Intent cercaAut = new Intent(SchedaArrotondamento.this,ActivityCodiceAutorizzazione.class);
				cercaAut.putExtra("AUTH_VALUES_FUNZIONE",2);
				cercaAut.putExtra("AUTH_VALUES_IMPORTO",importo);
				startActivity(cercaAut);
				return;
			}
			// Cleared so that one authorization covers only one save.
			Costanti.canSaveAuth = false;
			String key = Costanti.curSconto.Key;

			// The edited entry is found by its own Key, not by keySconto, so changing tipo,
			// societa, concessionario or causale updates the same entry.
			Costanti.curLocale.Sconti.Item(key).IdConcessionario = IdConcessionario;
			Costanti.curLocale.Sconti.Item(key).IdSocieta = IdSocieta;
			Costanti.curLocale.Sconti.Item(key).Tipo = Tipo;
			Costanti.curLocale.Sconti.Item(key).Importo = importo;
			Costanti.curLocale.Sconti.Item(key).IdCausale = getCausaleId();
			
			// A progressivo is assigned only once, to an entry that does not have one yet.
			if(Costanti.curLocale.Sconti.Item(key).Progressivo <= 0)
				Costanti.curLocale.Sconti.Item(key).Progressivo = Costanti.LocalSetting.GetNextProgressivo(Costanti.applicationContext);
			Costanti.IsModi = true;
			// Clearing curSconto makes the next opening of this screen start a new entry.
			Costanti.curSconto = null;
			Costanti.curLocale.executePrelievoLDS();
			Costanti.curLocale.ExecutePrelievoIncasso(this);
			Costanti.curLocale.DataIncasso = utility.GetCurrentDate();
			
			startActivity(intent);
			finish();
		}
		else
		{
			if(!Costanti.curLocale.Sconti.KeyExist(keySconto))
			{
				if(causaleCheck)
				{
					utility.GetAlert(SchedaArrotondamento.this, "ATTENZIONE","Selezionare una causale");
					return;
				}
				if(!Costanti.curLocale.freeFunction(2, importo) && !Costanti.canSaveAuth)
				{
					Intent cercaAut = new Intent(SchedaArrotondamento.this,ActivityCodiceAutorizzazione.class);
					cercaAut.putExtra("AUTH_VALUES_FUNZIONE",2);
					cercaAut.putExtra("AUTH_VALUES_IMPORTO",importo);
					startActivity(cercaAut);
					return;
				}
				Costanti.canSaveAuth = false;

				// Each new entry gets the next progressivo before it is added to the locale's
				// Sconti.
				salvaSconto.Progressivo = Costanti.LocalSetting.GetNextProgressivo(Costanti.applicationContext);
				Costanti.curLocale.Sconti.Add(salvaSconto);

				Costanti.IsModi = true;
				Costanti.curLocale.executePrelievoLDS();
				Costanti.curLocale.ExecutePrelievoIncasso(this);
				Costanti.curLocale.DataIncasso = utility.GetCurrentDate();
				startActivity(intent);
				finish();
			}
			else
			{
				// curSconto becomes the existing entry with the same key, so the next Salva runs
				// the edit branch on it.
				Costanti.curSconto = new ClsSconto();
				Costanti.curSconto = Costanti.curLocale.Sconti.Item(keySconto);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setMessage("Elemento gia' presente. Modificare quello esistente");
				builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						
						// After OK, the amount and the spinners show the existing entry, ready to
						// be edited.
						ImportoSconto.setText(utility.ConvertDouble(Costanti.curSconto.Importo));
						
						ImportoSconto.setOnClickListener(new OnClickListener() {
							
							@Override
							public void onClick(View v) {
								ImportoSconto.setText("");					
							}
						});
						
						int tipoIndex = Costanti.curSconto.GetTipoIndex();
						int concIndex = Costanti.Concessionari.GetConcIndex(String.valueOf(Costanti.curSconto.IdConcessionario));
						int socIndex = Costanti.societa.GetSocIndex(String.valueOf(Costanti.curSconto.IdSocieta));
						
						spinnerConcessionario.setSelection(concIndex, true);
						
						
						// Keeps the position from going negative: a socIndex of 0 stays 0, while 3
						// becomes 2.
						socIndex = (socIndex>0 ? socIndex-1: socIndex);
						spinnerSocieta.setSelection(socIndex, true);
						spinnerTipo.setSelection(tipoIndex, true);
						
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Set after the authorization screen returns; the repeated save relies on
		// Costanti.canSaveAuth to skip the authorization check, and the flag is cleared afterwards
		// so the save runs once.
		if(Costanti.resumedByAuth)
		{
			saveArrotondamento();
			Costanti.resumedByAuth = false;
		}
	}
}
