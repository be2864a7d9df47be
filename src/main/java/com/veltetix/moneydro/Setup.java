/*
 * Builds the settings screen as a list of section headers and entries showing the app version,
 * stored preferences, device details and counts from the shared collections in Costanti. Clicks on
 * entries are dispatched by key in onItemClick. Depending on the key, a click flips a boolean
 * setting, opens a dialog for the printer, venue limit, device progressive or backup count, starts
 * the printer test, or shows the privacy page. Every change is written through
 * Costanti.LocalSetting or the "MyPref" shared preferences, and GetList then rebuilds the whole
 * list so the shown values match the stored ones. Pressing back returns to MainMenu.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.InputType;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.veltetix.core.Item.EntryItem;
import com.veltetix.core.Item.Item;
import com.veltetix.core.Item.SectionItem;
import com.veltetix.core.Item.SetupAdapter;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.setting.ClsLocalSetting;

import java.util.ArrayList;

/*
 *************************************************************************
 * Impostazioni 
 *Permette di visualizzare i parametri di impostazione del programma
 *************************************************************************
 *
 */
 
public class Setup extends Activity implements AdapterView.OnItemClickListener {

    private ListView listaSetup;
    /**
     * Rows in display order; onItemClick indexes this list by the clicked position, so it must
     * match the adapter that GetList installs.
     */
    private ArrayList<Item> items;
    Intent serverIntent;
    /**
     * Activity reference used inside dialog callbacks, where this would refer to the listener.
     */
    private Setup context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setup);

        listaSetup = (ListView) findViewById(R.id.ListaItemSetup);
        context = this;
        GetList();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.setup, menu);
        return true;
    }

    /**
     * Rebuilds items from current values and installs a new adapter and click listener on each
     * call; every setting change calls it again to refresh the screen.
     */
    private void GetList() {

        String Versione = "";

        try {
            // Version name from the package manager; it stays empty if the lookup fails.
            Versione = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        String AccessoriInIncasso = "";
        String AlertLocale = "";
        String AlertAp = "";
        String IsDebug = "";

        // Boolean settings are shown as the text SI or NO.
        if (!Costanti.LocalSetting.accessoriIncassi(this)) {
            AccessoriInIncasso = "NO";
        } else {
            AccessoriInIncasso = "SI";
        }

        if (!Costanti.LocalSetting.alertLocale(this)) {
            AlertLocale = "NO";
        } else {
            AlertLocale = "SI";
        }

        if (Costanti.LocalSetting.msgApparecchi(this)) {
            AlertAp = "SI";
        } else {
            AlertAp = "NO";
        }

        // The debug flag and printer name come from the "MyPref" preferences in private mode 0,
        // the same file the DEBUG and PRINT handlers write to.
        SharedPreferences settings = getSharedPreferences("MyPref", 0);
        if (settings.getBoolean("IsDebug", false)) {
            IsDebug = "SI";
        } else {
            IsDebug = "NO";
        }

        int MaxLoc = Costanti.LocalSetting.getMaxLoc(this);

        ClsLocalSetting GW = new ClsLocalSetting();

        // The printer defaults to ALTRO, the last choice in the printer dialog, when none has been
        // saved.
        String Stampante = settings.getString("PrinterName", "ALTRO");

        items = new ArrayList<Item>();
        // header and content

        String key = ""; 
        
        // Entries built with a key are the ones onItemClick acts on; entries without a key are
        // display only.
        items.add(new SectionItem("Generale"));
        items.add(new EntryItem("Versione del Programma", false, Versione));
        
        key = "DEBUG";
        items.add(new EntryItem(key, "Debug Mode", true,IsDebug)); 
        
        key = "PRINT";
        items.add(new EntryItem(key, "Stampante", true, Stampante)); 
        
        key = "PRINTTEST";
        items.add(new EntryItem(key, "Test stampante", true, "")); 
        
        // Shows the label of the default gateway returned by a fresh ClsLocalSetting.
        items.add(new EntryItem("Moneygate", false, GW.GetDefaultGw(this).etichetta));
        
        items.add(new SectionItem("Informazioni dispositivo"));
        items.add(new EntryItem("Seriale: " + Build.SERIAL, false, ""));
        items.add(new EntryItem("Licenza:  " + Costanti.LICENSE, false, ""));
        items.add(new EntryItem("Ultima sincronizzazione", false, ""));
        
        key = "SETPROG";
        // Shows the current device progressive, which SETPROG lets the user overwrite.
        items.add(new EntryItem(key, "Progressivo palmare", true,String.valueOf(Costanti.LocalSetting.GetLastProgressivoAWP(this))));// true in attività click..
        
        key = "SETMAXBCK";
        items.add(new EntryItem(key, "File di backup",true, String.valueOf(Costanti.LocalSetting.getMaxBackup(this))));
        
        items.add(new EntryItem("Progressivo Stampa", false, "0"));
        
        key = "MAXLOC";
        items.add(new EntryItem(key, "Num. Max. Ricerca locali", true, String.valueOf(MaxLoc))); 

        key = "MSGAPP";
        items.add(new EntryItem(key,"Alert AWP da incassare", true, AlertAp));
        
        key = "MSGLOC";
        items.add(new EntryItem(key,"Avvisi Locale", true, AlertLocale)); //true in attività click..
        
        key = "ACCINCASSI";
        items.add(new EntryItem(key,"Carica accessori in incassi", true, AccessoriInIncasso)); //true in attività click..
        
        items.add(new SectionItem("Dati sistemi"));
        // Counts are read from the in-memory collections at rebuild time; movements of types V, P
        // and S are counted separately.
        items.add(new EntryItem("Locali Caricati", false, String.valueOf(Costanti.listaLocali.Count())));
        items.add(new EntryItem("Locali incassati", false, String.valueOf(Costanti.LocaliLavorati.Count())));
        items.add(new EntryItem("Guasti", false, String.valueOf(Costanti.guasti.mCol.size())));
        items.add(new EntryItem("Spostamenti", false, String.valueOf(Costanti.spostamenti.mCol.size())));
        items.add(new EntryItem("To Do", false, "0"));
        items.add(new EntryItem("Versamenti", false, String.valueOf(Costanti.movimentazioni.CountTipo("V"))));
        items.add(new EntryItem("Fondi Cassa", false, String.valueOf(Costanti.movimentazioni.CountTipo("P"))));
        items.add(new EntryItem("Spese", false, String.valueOf(Costanti.movimentazioni.CountTipo("S"))));
        items.add(new EntryItem("Movimenti Ricambi", false, "0"));
        items.add(new EntryItem("Messaggi", false, "0"));
        
        key = "PRIVACY";
        // Privacy is keyed but built with the flag false; onItemClick still opens it, because the
        // dispatch matches only on the key.
        items.add(new EntryItem(key,"Privacy",false,""));

        SetupAdapter adapter = new SetupAdapter(this, items);
        listaSetup.setAdapter(adapter);

        listaSetup.setOnItemClickListener(this);
    }

    /**
     * Section rows are ignored, and for entry rows the key, compared case-insensitively, picks the
     * action. After any click, including those that only open a dialog, the list is rebuilt;
     * dialogs rebuild it again when confirmed.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if ((!items.get(position).isSection())) {
        	String key = ((EntryItem) items.get(position)).key;
        	if (key.equalsIgnoreCase("PRINTTEST")) {      		
        		startActivity(new Intent(this, TestStampa.class));         		
        	}
          
        	// Toggles work the same way: read the current value, store the opposite, then show a
        	// toast with the new state.
        	if (key.equalsIgnoreCase("MSGAPP")) {
        		String str="";
        		if(Costanti.LocalSetting.msgApparecchi(this)){
        			Costanti.LocalSetting.setMsgApparecchi(this,false);
        			str="Alert per apparecchi disabilitato";
        		}else{
        			Costanti.LocalSetting.setMsgApparecchi(this,true);
        			str="Alert per apparecchi abilitato";
        		}
            	Toast.makeText(this, str,Toast.LENGTH_SHORT).show();
           	}
        	
        	if (key.equalsIgnoreCase("ACCINCASSI")) {
      		  String str="";
        		if(Costanti.LocalSetting.accessoriIncassi(this)){
        			Costanti.LocalSetting.setAccessoriIncassi(this,false); 
        			str="Accessori non visibili in incassi";
        			
        		}else{
        			Costanti.LocalSetting.setAccessoriIncassi(this, true); 
        			str="Accessori visibili in incassi";
        		}
           	 
        		Toast.makeText(this, str,Toast.LENGTH_SHORT).show();
           	}
        	
        	
        	// Shows the privacy page in a WebView inside a dialog; the client loads followed links
        	// in the same view instead of passing them elsewhere.
        	if (key.equalsIgnoreCase("PRIVACY")) {
        		
        		AlertDialog.Builder builder = new AlertDialog.Builder(this);
        		   builder.setTitle("Privacy Policy");
        		   WebView wv = new WebView(this);  
        		   wv.loadUrl("http://www.privacy-host.example/index.php/privacy-app/");  
        		   wv.setWebViewClient(new WebViewClient()
        		   {
        		       @Override
        		       public boolean shouldOverrideUrlLoading(WebView view, String url)
        		       {
        		           view.loadUrl(url);
        		           return true;
        		       }
        		   }); 
        		    
        		    
        		   		   
        		   builder.setView(wv);
        		   
        		   builder.setNegativeButton("Chiudi", new DialogInterface.OnClickListener() {
        		       public void onClick(DialogInterface dialog, int id) {
        		            dialog.dismiss();                   
        		       }
        		   });
        		   builder.show();
        		
        	}
        	
        	
        	// alert locali
        	if (key.equalsIgnoreCase("MSGLOC")) {
        		String str="";
        		if(Costanti.LocalSetting.alertLocale(this)){
        			Costanti.LocalSetting.setAlertLocale(this,false); 
        			str="Alert per locale disabilitato";
        		}else{
        			Costanti.LocalSetting.setAlertLocale(this, true); 
        			str="Alert per Locale abilitato";
        		}
           	 
        		Toast.makeText(this, str,Toast.LENGTH_SHORT).show();
           	}
        	
        	// debug
        	if (key.equalsIgnoreCase("DEBUG")) {
        		// The debug flag is written both to preferences and to Costanti.IsDebug, so the
        		// running app sees it without rereading preferences.
        		SharedPreferences settings = getSharedPreferences("MyPref", 0);
        		SharedPreferences.Editor editor = settings.edit();
        		String str="";
        		if(settings.getBoolean("IsDebug", false)){
        			editor.putBoolean("IsDebug",false);
        			Costanti.IsDebug=false;
        			str="Modalita' debug disabilitata";
        		}else{
        			editor.putBoolean("IsDebug",true);
        			Costanti.IsDebug=true;
        			str="Modalita' debug Abilitata";
        		}
				// commit writes synchronously, so the list rebuild that follows reads the new
				// flag.
				editor.commit();
				Toast.makeText(this, str,Toast.LENGTH_SHORT).show();
        		
           	}
        	
        	//stampante
        	if (key.equalsIgnoreCase("PRINT")) {
        		GetAlert();
           	}
        	
        	if (key.equalsIgnoreCase("MAXLOC")) {
        		// The venue limit picker is bounded from 1 to 10.
        		showNumberPicker(1, 10, "MAXLOC");
           	}
        	
        	if (key.equalsIgnoreCase("SETPROG")) {
        		showTextAlertProgressivo(); 
           	}
        	
        	if (key.equalsIgnoreCase("SETMAXBCK")) {
        		shotTextBackup(); 
           	}
        	
        }
       //Force refresh list
       GetList();
    }

    /**
     * Asks for the number of backup files; OK parses the text through getInteger, so a blank entry
     * becomes 20, saves it with setMaxBackup and refreshes the list.
     */
    private void shotTextBackup() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Impostazione elementi di backup");
        builder.setMessage("ATTENZIONE \r\n Selezionare un numero troppo alto potrebbe saturare la memoria!");

		// Set an EditText view to get user input 
		final EditText input = new EditText(context);
		// Requests a numeric keyboard; the text is parsed only when OK is pressed.
		input.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		builder.setView(input);
		
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		             
		        	int a = getInteger(input.getEditableText().toString());
		        	Costanti.LocalSetting.setMaxBackup(context,a);
		        	
		        	//refresh maschera
		        	GetList();

		        }
		  });
		
		builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            // Cancel closes the dialog and leaves the stored value unchanged.
	            dialog.cancel();
	        }
		});
	
		AlertDialog alertDlg = builder.create();
		alertDlg.show();
    	
	}

	/**
	 * Same dialog pattern as the backup count, but the value is saved as the device progressive
	 * through setProgressivo; a blank entry also becomes 20.
	 */
	private void showTextAlertProgressivo() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("Impostazione progressivo");
        builder.setMessage("ATTENZIONE \r\n Questa operazione potrebbe provocare errori nel salvataggio degli incassi.");

		// Set an EditText view to get user input 
		final EditText input = new EditText(context);
		input.setRawInputType(InputType.TYPE_CLASS_NUMBER);
		builder.setView(input);
		
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
		        public void onClick(DialogInterface dialog, int whichButton) {
		             
		        	int a = getInteger(input.getEditableText().toString());
		        	Costanti.LocalSetting.setProgressivo(context,a);
		        	
		        	//refresh maschera
		        	GetList();

		        }
		  });
		
		builder.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int whichButton) {
	            dialog.cancel();
	        }
		});
	
		AlertDialog alertDlg = builder.create();
		alertDlg.show();
    	
    	
	}
	
	/**
	 * Returns 20 for null or empty text; otherwise it truncates toward zero the double that
	 * utility.getDouble returns.
	 */
	private int getInteger(String input) {
    	
    	int Start=20;
    	
    	if(input!=null && !input.equals("") )
    		Start=(int) utility.getDouble(input);
    	
    	return Start;
    	
    }

	/**
	 * Puts a NumberPicker bounded from Start to End inside a RelativeLayout as the dialog view.
	 * Mode chooses the initial value and which setting is saved; only MAXLOC is handled, so any
	 * other mode saves nothing.
	 */
	private void showNumberPicker(int Start, int End, final String Mode) {
      	
  		RelativeLayout someParentLayout = new RelativeLayout(this);
  		
  		final NumberPicker aNumberPicker = new NumberPicker(this);
  		aNumberPicker.setMaxValue(End);
  		aNumberPicker.setMinValue(Start);
  		if(Mode.equals("MAXLOC"))
  			aNumberPicker.setValue(Costanti.LocalSetting.getMaxLoc(context));

  		
  		// The wrapper gets 50 by 50 layout params, and the picker is centered horizontally inside
  		// it.
  		RelativeLayout.LayoutParams LayoutGenerale_layoutParams = new RelativeLayout.LayoutParams(50,50);
  		
  		RelativeLayout.LayoutParams NumberPicker_layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
  		NumberPicker_layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
  			
  		someParentLayout.setLayoutParams(LayoutGenerale_layoutParams);
  		someParentLayout.addView(aNumberPicker,NumberPicker_layoutParams);
  	
  		AlertDialog.Builder builder = new AlertDialog.Builder(this);
  		builder.setTitle("Selezionare il numero massimo di locali ");
  		builder.setView(someParentLayout);
  		// Not cancelable, so the dialog closes only through Salva or Annulla.
  		builder.setCancelable(false)
  				.setPositiveButton("Salva",new DialogInterface.OnClickListener() {
  										public void onClick(DialogInterface dialog,
  												int id) {
  											if(Mode.equals("MAXLOC"))
  												Costanti.LocalSetting.setMaxLoc(context,aNumberPicker.getValue());
  											
  											//reset	
  											GetList();
  										}
  				}).setNegativeButton("Annulla",new DialogInterface.OnClickListener() {
  					public void onClick(DialogInterface dialog,int id) {
  									dialog.cancel();
  								}
  				});
  		AlertDialog alertDlg = builder.create();
  		alertDlg.show();

  	}
    
    /**
     * Lists the printer names as a single choice; picking one stores its label text under
     * PrinterName in MyPref, so the saved value is the label itself.
     */
    private void GetAlert() {
        final ArrayAdapter<String> arrayAdapter;
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);
        builder.setIcon(R.drawable.icona_money_dro);
        builder.setTitle("Seleziona");
        
        arrayAdapter = new ArrayAdapter<String>(this,android.R.layout.select_dialog_singlechoice);
       
        arrayAdapter.add("MPP");
        arrayAdapter.add("AP 1300");
        arrayAdapter.add("ZEBRA");
        arrayAdapter.add("CUSTOM");
        arrayAdapter.add("CUSTOM_DL");
        arrayAdapter.add("REGO");
        arrayAdapter.add("ALTRO");

        builder.setAdapter(arrayAdapter,new DialogInterface.OnClickListener() {
                          public void onClick(DialogInterface dialog,int which) {
                                   SharedPreferences settings = getSharedPreferences("MyPref", 0);
                                   SharedPreferences.Editor editor = settings.edit();
                                   editor.putString("PrinterName", arrayAdapter.getItem(which));
                                   // Commits synchronously before GetList reads PrinterName back
                                   // for display.
                                   editor.commit();
                                   
                                   //ricarico la maschera
                                   GetList();

                              }
                         });
        builder.show();
    }
    
    /**
     * Lets the default back handling finish the activity, then starts MainMenu and calls finish
     * again.
     */
    @Override
    public void onBackPressed() {
    	super.onBackPressed();
    	startActivity(new Intent(this, MainMenu.class));
    	finish();
    }
    
    
}
