/*
 * Shows the device picked by Costanti.curAppCode in the venue held in Costanti.curLocale as a list
 * split into sections, and runs the action behind each tappable row. Both onCreateView and
 * onResume rebuild the list through LoadElenco, so changes made on other screens show up when the
 * user comes back. Actions that change the device set Costanti.IsModi, and the next onResume saves
 * the venue. The camera and QR scan actions both return through onActivityResult, and the isPhoto
 * field tells them apart.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetix.core.DownLoadManager.UtilityGateway;
import com.veltetix.core.Item.EntryAdapter;
import com.veltetix.core.Item.EntryItem;
import com.veltetix.core.Item.Item;
import com.veltetix.core.Item.SectionItem;
import com.veltetix.data.apparecchi.ClsApparecchio;
import com.veltetix.data.apparecchi.ndEnumCls;
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.portalemobile.main.LTMPortaleMobileActivity;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import java.io.File;
import java.util.ArrayList;

/**
 * The fragment listens to its own list, so onItemClick maps a row position back to the items list
 * that LoadElenco built.
 */
public class InformazioniApparecchio extends Fragment implements AdapterView.OnItemClickListener{
	
	/**
	 * Root view set in onCreateView; later code takes its Context for intents, dialogs and the
	 * adapter, so it must exist before any click or result arrives.
	 */
	private View v;
	private TextView NomeLocale;
	private TextView IndirizzoLocale;
	private ListView lista;
	/**
	 * The rows last built by LoadElenco; onItemClick indexes it by the clicked position, so it
	 * must be the same list given to the adapter.
	 */
	private ArrayList<Item> items;
	/**
	 * Device read once in onCreateView; LoadElenco and contatoriFineAnnoMSG use this reference,
	 * while the click actions look the device up again through Costanti.curAppCode.
	 */
	private ClsApparecchio curApparecchio;
	/**
	 * Set true by the camera row and false by the QR row; onActivityResult shows the scan dialog
	 * only when it is false.
	 */
	private boolean isPhoto;
    Context context;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onResume() {
		super.onResume();
		// Pending changes are written when the screen comes back: SetOn runs on the device, SENT
		// is reset to 0, and IsModi is cleared only when SaveLocale reports success, so a failed
		// save is tried again on the next resume.
		if (Costanti.IsModi){
			Costanti.curLocale.Apparecchi.mCol.get(Costanti.curAppCode).SetOn(context);
			Costanti.curLocale.SENT=0;
			if (SaveFiles.SaveLocale(Costanti.curLocale)){
				Costanti.IsModi=false;
			}
		}
        // Rebuilt on every resume so the dates, the year-end counters and the saved-photo label
        // match what other screens changed.
        EntryAdapter adapter = new EntryAdapter(v.getContext(), LoadElenco());
        lista.setAdapter(adapter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
		v = inflater.inflate(R.layout.scheda_locale, container, false);
        context=v.getContext();
		NomeLocale=(TextView)v.findViewById(R.id.TestoNomeLocale);
		IndirizzoLocale=(TextView)v.findViewById(R.id.TestoIndirizzoLocale);
		lista=(ListView)v.findViewById(R.id.ListaGeneraleSchedaLocale);
		
		NomeLocale.setText((Costanti.curLocale.Nome));
		IndirizzoLocale.setText((Costanti.curLocale.Indirizzo));
		// Must be set before LoadElenco below, which reads every shown value from it.
		curApparecchio=Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
        
        EntryAdapter adapter = new EntryAdapter(v.getContext(), LoadElenco());
        lista.setAdapter(adapter);
        lista.setOnItemClickListener(this);

		return v;
	}

    private ArrayList<Item> LoadElenco(){
        items = new ArrayList<Item>();
        items.add(new SectionItem("Portale"));
        // Rows built with a key, like PRTLTM here, are matched by that key in onItemClick, so the
        // key strings must stay in step with it.
        items.add(new EntryItem("PRTLTM","LOTTOMATICA PORTALE MOBILE",true,""));

        items.add(new SectionItem("Date"));
        items.add(new EntryItem("Installazione",false,UtilityGateway.FormattaDataDaFile(curApparecchio.DataInstallazione, "dd/MM/yyyy")));
        items.add(new EntryItem("Incasso Precedente",false,UtilityGateway.FormattaDataDaFile(curApparecchio.DataUltimoIncasso, "dd/MM/yyyy")));
        items.add(new EntryItem("Ultima Lettura",false,UtilityGateway.FormattaDataDaFile(curApparecchio.DataLetturaConcessionario, "dd/MM/yyyy")));

        items.add(new SectionItem("Generali"));
        items.add(new EntryItem("Codice",false,curApparecchio.Codice));
        items.add(new EntryItem("Tipo Incasso",false,curApparecchio.TipoIncassoText()));
        items.add(new EntryItem("Comma",false,curApparecchio.CommaText()));
        items.add(new EntryItem("percentuale",false,curApparecchio.PercDivisioneText()));

        // The network details and the year-end counters are listed only for devices whose Comma is
        // nolComma6.
        if (curApparecchio.Comma==ndEnumCls.nolCommaEnum.nolComma6){
            items.add(new SectionItem("Dettagli rete"));
            items.add(new EntryItem("Concessionario "+curApparecchio.ConcessionarioText(),false,""));
            items.add(new EntryItem("Rete",false,curApparecchio.TipoReteText()));
            // FA1 and FA2 are read only when the device has at least one counter of type FA.
            if (curApparecchio.Contatori.countTipo("FA")>0){
                items.add(new SectionItem("Contatori Fine Anno"));
                items.add(new EntryItem("FA1","Contatore IN (FA)",false,utility.ConvertDouble(curApparecchio.Contatori.Item("FA1").cnNew)));
                items.add(new EntryItem("FA2","Contatore OUT (FA)",false,utility.ConvertDouble(curApparecchio.Contatori.Item("FA2").cnNew)));
            }
        }

        //utilities
        String saved="";
        // The label depends on whether the camera's target file already exists; getImageName
        // builds the same path that the CAMERA action writes to.
        File image=new File(getImageName());
        if (image.exists()){
            saved="Img Salvata";
        }

        items.add(new SectionItem("Utility"));

        items.add(new EntryItem("CAMERA","Scatta foto",true,saved));
        items.add(new EntryItem("BTN_FA","Contatori fine anno",true,""));
        items.add(new EntryItem("RESINC","Resetta Incasso",true,""));
        items.add(new EntryItem("CHHOP","Chiudi Hopper",true,""));
        items.add(new EntryItem("RETE","Leggi Rete",true,""));
        items.add(new EntryItem("QRCODE","Leggi QRCode",true,""));

        return items;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row key chooses the action; the keys are all different, so at most one branch below
        // runs for a click.
        String key=((EntryItem)items.get(position)).key;
        Intent intent;
        // Resetting the takings requires canWork on the venue; after Reset, the withdrawal,
        // return, automatic advances and takings steps run in this order, and then the tab screen
        // opens.
        if (Costanti.curLocale.canWork() && key.equals("RESINC")){
            Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Reset();
            Costanti.IsModi=true;
            Costanti.curLocale.executePrelievoLDS();
            Costanti.curLocale.ExecuteRientro();
            Costanti.curLocale.executeUtilizzoAccontiAuto();
            Costanti.curLocale.ExecutePrelievoIncasso(context);
            intent=new Intent(v.getContext(),IncHopAccTab.class);
            // The .CAT extra is 2 when the device category equals CHA ignoring case and 1
            // otherwise; for example, a category of cha gives 2.
            intent.putExtra(v.getContext().getPackageName()+".CAT", Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Categoria.equalsIgnoreCase("CHA") ? 2 : 1);
            startActivity(intent);
        }
        if (key.equals("PRTLTM")) {
            goToPortaleMobile(Costanti.curLocale.Vese,Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Identificativo);
        }
        if (key.equals("BTN_FA")){
            // An empty message means both checks in contatoriFineAnnoMSG passed; otherwise that
            // same message is shown in the alert.
            if (contatoriFineAnnoMSG().equals("")){
                intent=new Intent(context,SchedaContatoriFinali.class);
                startActivity(intent);
            }else{
                utility.GetAlert(context, "ATTENZIONE", contatoriFineAnnoMSG());
            }
        }
        if (key.equals("CAMERA")){
            isPhoto = true;
            // Same naming rule as getImageName: venue name, underscore, device identifier, then
            // .jpg.
            String imageName = Costanti.curLocale.Nome+"_"+Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Identificativo+".jpg";
            String fullPath=Costanti.folderPath+"Image/";
            File dest = new File(fullPath);
            // The Image folder is created first so the camera app has a place to write the file.
            if (!dest.exists()){
                dest.mkdirs();
            }
            File pictureFile=new File(fullPath+imageName);
            Uri uri;
            // Below API 24 a plain file URI is passed; from API 24 the platform refuses file URIs
            // handed to other apps, so a FileProvider content URI is used instead.
            if(Build.VERSION.SDK_INT<24){
                uri = Uri.fromFile(pictureFile);
            } else {
                uri = FileProvider.getUriForFile(getContext(), "agesoft.com.age_gamenet_cash", pictureFile);
            }
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            // Request code 2 is not checked in onActivityResult, which relies on isPhoto instead.
            startActivityForResult(cameraIntent, 2);
        }
        if (Costanti.curLocale.canWork() && key.equals("CHHOP")){
            // HopperChiuso is set both before and after SetOn, and RefillSocieta stores the
            // negated value of HopperRecuperoDaChiusura; for example, a recovery of 30 is stored
            // as -30.
            Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).HopperChiuso=1;
            ClsApparecchio ItApp=Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode);
            Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).RefillSocieta=ItApp.HopperRecuperoDaChiusura()*-1;
            Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).SetOn(context);
            Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).HopperChiuso=1;
            Costanti.IsModi=true;
            intent=new Intent(v.getContext(),IncHopAccTab.class);
            intent.putExtra(v.getContext().getPackageName()+".CAT", Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Categoria.equalsIgnoreCase("CHA") ? 2 : 1);
            startActivity(intent);
            ((Activity)v.getContext()).finish();
        }
        if (key.equals("RETE")){
        }
        if (key.equals("QRCODE")){
            isPhoto = false; // a photo taken before must not hide the scan result
            // started from this fragment, so the scan result comes back to its onActivityResult
            IntentIntegrator integrator = new IntentIntegrator((Activity) v.getContext()) {
                @Override protected void startActivityForResult(Intent i, int code) { InformazioniApparecchio.this.startActivityForResult(i, code); }
            };
            integrator.initiateScan();
        }
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returns false only on API levels below 5 for a first, non-repeated Back press; on API 5
        // and above it always returns true.
        return Build.VERSION.SDK_INT >= 5 || keyCode != KeyEvent.KEYCODE_BACK
                || event.getRepeatCount() != 0;
    }

    /**
     * Full photo path: folderPath, then Image/, then venue name, underscore, device identifier and
     * .jpg.
     */
    private String getImageName(){
        String imageName = Costanti.curLocale.Nome+"_"+Costanti.curLocale.Apparecchi.Item(Costanti.curAppCode).Identificativo+".jpg";
        String fullPath=Costanti.folderPath+"Image/";
        return fullPath+imageName;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The result is parsed before isPhoto is checked, so the camera's return also passes
        // through the scan parser.
        IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
        if (!isPhoto){
            AlertDialog builder=new AlertDialog.Builder(v.getContext()).create();
            builder.setTitle("RISULTATO QRCODE");
            Log.i("LOTTOMATICA","Ritornato il risultato! "+scanResult.getContents());
            String message=scanResult.getContents();
            // Null or empty scan content gives the fallback message Nessun risultato.
            if (message != null && !message.equals("")){
                builder.setMessage(message);
                builder.show();
            }else{
                builder.setMessage("Nessun risultato");
                builder.show();
            }
        }
    }

    /**
     * Returns an empty string when year-end counters may be entered; otherwise it returns the
     * first failing reason, checking first that the activity state contains INC and then that the
     * current period allows it.
     */
    private String contatoriFineAnnoMSG(){
        String out="";
        if (!curApparecchio.StatoAttivita().contains("INC")){
            return "Devi inserire un incasso per salvare i contatori finali! ";
        }
        if (!curApparecchio.periodoContatoriFinali()){
            return "Non puoi inserire i contatori finali in questo periodo!";
        }
        return out;
    }

    /**
     * Opens the portal screen with the venue's vese and the device identifier as awp, and isProd
     * is always set to true.
     */
    private void goToPortaleMobile(String vese,String awp){
        Intent intent=new Intent(context,LTMPortaleMobileActivity.class);
        Bundle bundle=new Bundle();

        bundle.putString("vese",vese);
        bundle.putString("awp",awp);
        bundle.putBoolean("isProd",true);
        intent.putExtras(bundle);
        startActivity(intent);
    }

}
