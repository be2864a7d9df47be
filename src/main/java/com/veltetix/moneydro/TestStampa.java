/*
 * A test-print screen: the printer name saved in preferences picks the default column count and
 * size fields, and the button turns the typed text, row count and chosen line ending into a
 * document sent over Bluetooth. Sending uses state shared in Global: sendTextToPrinter stores the
 * text and loads the saved printer, then calls onActivityResult with request 1, which creates the
 * service if needed and calls tryToConnect. That method writes at once, connects to the known
 * device, or opens ListBTDevices; a picked device is saved and connected, and mHandler writes the
 * stored text when the service reports state 3.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.veltetix.printconnection.BTDevice;
import com.veltetix.printconnection.BluetoothPrint;
import com.veltetix.printconnection.BluetoothServiceManager;
import com.veltetix.printconnection.Global;
import com.veltetix.printconnection.ListBTDevices;
import com.veltetix.stampe.ClsStampe;
import com.veltetix.stampe.VbfStampa;
import com.veltetix.stampe.md_clsStampe;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

public class TestStampa extends Activity implements View.OnClickListener  {

	private TextView txtPrinterName;
	private EditText editNumeroColonne;
	private String printerSelected;
	private Button avviaStampa;
	private EditText normale1,normale2,normale3;
	private EditText doppio1,doppio2,doppio3;
	private EditText testoDaStampare;
	private RadioGroup caratterefineRiga;
	private Context context;
	private  EditText numRighe;
	
	private int numeroColonne;
	/**
	 * Stays 0 until a click parses the row field, even though that field starts out showing 5.
	 */
	private int numeroRighe;
	/**
	 * Line terminator picked on the last click; it is passed both to the template and to the print
	 * call.
	 */
	private String endStirng="";
	private Intent serverIntent = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_test_stampa);
		init();
	}

	@Override
	protected void onDestroy() {
		// The shared print service reports to this screen: close it, so the next screen makes its own.
		if (Global.btService != null && Global.btService.stop(mHandler))
			Global.btService = null;
		super.onDestroy();
	}

	private void init() {
		context = this;
		txtPrinterName= (TextView)findViewById(R.id.printerName);
		editNumeroColonne = (EditText) findViewById(R.id.numeroColonne);
		normale1= (EditText) findViewById(R.id.normale1);
		normale2= (EditText) findViewById(R.id.normale2);
		normale3= (EditText) findViewById(R.id.normale3);
		doppio1= (EditText) findViewById(R.id.big1);
		doppio2= (EditText) findViewById(R.id.big2);
		doppio3= (EditText) findViewById(R.id.big3);
		testoDaStampare=(EditText) findViewById(R.id.editTextToPrint);
		numRighe=(EditText) findViewById(R.id.editNumeroRighe);
		avviaStampa = (Button) findViewById(R.id.btnStartPrint);
		caratterefineRiga = (RadioGroup) findViewById(R.id.fineCarattere);
		avviaStampa.setOnClickListener(this);
		setDefaultValue();
	}

	private void setDefaultValue() {

		numRighe.setText(String.valueOf(5));
		numeroColonne=5;

		SharedPreferences prefs = getSharedPreferences("MyPref", MODE_PRIVATE);
		printerSelected=prefs.getString("PrinterName", "ALTRO");
		
		txtPrinterName.setText("Stampante Selezionata: "+printerSelected);
		
		// The 5 assigned above is overwritten here, so a printer name not matched below, such as
		// the default "ALTRO", gets 32 columns.
		numeroColonne=32;
		
		if (printerSelected.equalsIgnoreCase("MPP")){
			editNumeroColonne.setText( String.valueOf(32));
			initSize(27, 33, 1, 27, 33, 65);
		}
		if (printerSelected.equalsIgnoreCase("REGO")) {
			editNumeroColonne.setText( String.valueOf(47));
		numeroColonne=47;
			invisibleSize();
		}
		if (printerSelected.equalsIgnoreCase("AP 1300")) {
			editNumeroColonne.setText( String.valueOf(42));
			numeroColonne=42;
			invisibleSize();
		}
		if (printerSelected.equalsIgnoreCase("ZEBRA")) {
			editNumeroColonne.setText( String.valueOf(68));
			numeroColonne=68;
			initSize(27, 33, 1, 27, 33, 65);
		}
		if (printerSelected.equalsIgnoreCase("CUSTOM")) {
			editNumeroColonne.setText( String.valueOf(32));
			initSize(27, 33, 1, 27, 33, 65);
		}
		// These two lines run for every printer, so the column field ends up showing numeroColonne
		// and the size fields always receive these values, even for REGO and AP 1300, whose size
		// fields are hidden.
		editNumeroColonne.setText( String.valueOf(numeroColonne));
		initSize(27, 33, 1, 27, 33, 65);
		
	}

	private void initSize(int valNormale1, int valNormale2, int valNormale3, int valDoppio1, int valDoppio2, int valDoppio3 ) {
	normale1.setText(String.valueOf(valNormale1));
	normale2.setText(String.valueOf(valNormale2));
	normale3.setText(String.valueOf(valNormale3));
	
	doppio1.setText(String.valueOf(valDoppio1));
	doppio2.setText(String.valueOf(valDoppio2));
	doppio3.setText(String.valueOf(valDoppio3));
	}

	/**
	 * Called for printers whose size fields do not apply; GONE hides both labels and all six
	 * fields and also frees their space in the layout.
	 */
	private void invisibleSize() {
		TextView txtNormale= (TextView) findViewById(R.id.txtNormalSize);
		TextView txDoppio= (TextView) findViewById(R.id.txtBigSize);
		
		txtNormale.setVisibility(View.GONE);
		txDoppio.setVisibility(View.GONE);
		
		normale1.setVisibility(View.GONE);
		normale2.setVisibility(View.GONE);
		normale3.setVisibility(View.GONE);
		doppio1.setVisibility(View.GONE);
		doppio2.setVisibility(View.GONE);
		doppio3.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// An empty field keeps the previous value: columns fall back to the printer default, and
		// rows to 0 or the last parsed count.
		if (editNumeroColonne.getText()!=null && !editNumeroColonne.getText().toString().isEmpty()){
			this.numeroColonne= Integer.parseInt(editNumeroColonne.getText().toString());
		}
		if (numRighe.getText()!=null && !numRighe.getText().toString().isEmpty()){
			this.numeroRighe= Integer.parseInt(numRighe.getText().toString());
		}
		
		String testoDastampare = testoDaStampare.getText().toString();
		
		// Read on each click, so a change of radio button applies to the next print.
		endStirng = getfinString();
		
		startPrint(  numeroColonne,testoDastampare);
		
	}

/**
 * The text passes through three objects. ClsPrn gets the printer's column count, and dm is built
 * around ClsPrn and produces the template from the text, row count and terminator.
 * ClsPrn.GetText() is then given to st, whose PrintDocument and ReturnTemp produce the string that
 * is sent. vectorStampante starts empty.
 */
private void startPrint(  int selectCol,String testoDastampare) {
	
	  md_clsStampe ClsPrn = new md_clsStampe();
	  ClsStampe st= new ClsStampe();
	  
	  ClsPrn.SetNumColPrinter(printerSelected, selectCol);
	  
	  ArrayList<String> vectorStampante = new ArrayList<String>();

	  VbfStampa dm = new VbfStampa( ClsPrn, 0, 0, false, this, printerSelected, vectorStampante );

	dm.createTemplateTes(testoDastampare, numeroRighe, endStirng);
	st.OutPutStream=ClsPrn.GetText();
	st.PrintDocument(printerSelected, endStirng);
	
	sendTextToPrinter(st.ReturnTemp().toString());
}

/**
 * Maps the checked radio button's label, ignoring case, to a terminator: "cr" gives "\r", "lf"
 * gives "\n", "none" gives the empty string, and "crlf" or any other label gives "\r\n". For
 * example, a button labelled "LF" yields "\n".
 */
private String getfinString() {
	String returnValue="";
	RadioButton checkedRado = (RadioButton) findViewById(caratterefineRiga.getCheckedRadioButtonId());
	String endString=checkedRado.getText().toString();
	if (endString.equalsIgnoreCase("cr"))
		returnValue="\r";
	else if (endString.equalsIgnoreCase("lf"))
		returnValue="\n";
	else if (endString.equalsIgnoreCase("crlf"))
		returnValue="\r"+"\n";
	else if (endString.equalsIgnoreCase("none"))
		returnValue="";
	else
		returnValue="\r"+"\n";
	
	return returnValue;
	
	
}

@Override
protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    
    // Request 1 arrives here from sendTextToPrinter as well; request 100 comes back from
    // ListBTDevices with the chosen address.
    if ( resultCode == Activity.RESULT_OK )
    	
    {
  	  switch (requestCode) {
  	  case 1:
  		// The service is created only once and bound to mHandler, so its connection states and
  		// messages come back to this screen.
  		if ( Global.btService == null ) {
			Global.btService = new BluetoothServiceManager(this,mHandler);
		}

		tryToConnect();
  		
  		break;
  	  case 2:
  		Toast.makeText(getApplicationContext(), "REQUEST_CHOOSE_PRINTER: OK",
  				Toast.LENGTH_SHORT).show();
  		tryToConnect();
  		
  		break;
  	case 100:	
  		
			// When the device list returns with a device to connect
			String address = data.getExtras().getString(ListBTDevices.EXTRA_DEVICE_ADDRESS);

			// Name and address are saved under the same keys that sendTextToPrinter reads, so
			// later prints connect to this device without asking.
			BluetoothDevice device = Global.bp.resolveBTDevice(address);

			SharedPreferences sp = getSharedPreferences( getResources().getString(R.string.preferences), 0);
			SharedPreferences.Editor spe = sp.edit();
			spe.putString(getResources().getString(R.string.PrinterName), device.getName());
			spe.putString(getResources().getString(R.string.PrinterAddress), device.getAddress());
			spe.commit();
			// The next print reads the printer just saved, not the one that failed.
			Global.printerSelected = null;

			Global.btService.connect(device);
		break;
	  }
  }
    
    // Only a refusal of request 1 is reported; other failed or cancelled results are ignored.
    if ( resultCode != Activity.RESULT_OK )
    {
  	  
  	  switch (requestCode) {
  	  case 1:
  		  Toast.makeText(getApplicationContext(), "Per eseguire la stampa e' necessario abilitare il Bluetooth !",
  				  Toast.LENGTH_SHORT).show();
  		  break;
  	  }
  	  
    }
    
}    



/**
 * When the service is not connected, nothing is written here. Either a connection is started and
 * mHandler writes Global.textToPrint on reaching state 3, or the device list is opened with
 * request 100 and the flow continues in onActivityResult.
 */
public void tryToConnect() {
	
	// state 3: connected
	if ( Global.btService.getState() == 3 ) {

		try { 
			// Encoded as UTF-8; the catch uses the platform default charset instead.
			Global.btService.write(Global.textToPrint.getBytes("UTF-8") );
		} catch (UnsupportedEncodingException e) {
			Global.btService.write(Global.textToPrint.getBytes() );
		}
		
	} else {
		if ( Global.printerSelected != null ) {
			// A saved entry holds only a name and address, so the live device is looked up by
			// address. If it cannot be resolved, only a log line is written and nothing is
			// printed.
			BluetoothDevice device = Global.bp.resolveBTDevice(Global.printerSelected.getAddress());
			if ( device != null )
				Global.btService.connect(device);
			else
				Log.i("NOLBT", "tryToConnect: cannot resolve device selected !");

		} else {

			 serverIntent = new Intent ( this, ListBTDevices.class );


			startActivityForResult( serverIntent, 100);

		}

	}
}



public void sendTextToPrinter(String text ) {
// Global.bp is created on first use and then kept for later prints.
if (Global.bp == null) {
    Global.bp = new BluetoothPrint();
}

// Se non e' stata fatta prima, serve una scelta da parte dell'utente della stampante da utilizzare 
// così ricordiamo la scelta per poi collegarci in automatico

if (Global.printerSelected == null) {

    SharedPreferences sp = getSharedPreferences( getResources().getString(R.string.preferences), 0);
    Global.printerSelected = new BTDevice();
    Global.printerSelected.setName(sp.getString( getResources().getString(R.string.PrinterName), "") );
    Global.printerSelected.setAddress(sp.getString( getResources().getString(R.string.PrinterAddress), "") );

    // An empty saved address means no printer has been chosen yet, so printerSelected stays null
    // and tryToConnect will open the device list.
    if (Global.printerSelected.getAddress().equals( "" ) )
        Global.printerSelected = null;
}

// Stored globally because the text may be written later, from tryToConnect or from mHandler after
// the connection is made.
Global.textToPrint = text;

Global.bp.setContext( (Activity) context );

if ( ! Global.bp.activateBluetooth() )
    Toast.makeText(getApplicationContext(), Global.bp.getErrMsg(), Toast.LENGTH_SHORT).show();
else {

    // With Bluetooth already on, the request 1 path runs directly with null data, which case 1
    // never reads. If Bluetooth is not yet enabled, nothing more happens in this method.
    if ( Global.bp.isBluetoothEnabled() )
    	onActivityResult( 1, Activity.RESULT_OK, null ); 
}



}


/**
* The Handler that gets information back from the BluetoothServiceManager
*/
private final Handler mHandler = new Handler() {
@Override
public void handleMessage(Message msg) {
  // Codes handled: 1 is a state change with the new state in arg1, 2 is bytes read with the count
  // in arg1, 3 is bytes written, 4 carries the device name, 5 a toast text, and 6 means no printer
  // is available.
  switch (msg.what) {
  case 1:
      Log.i("NOLBT", "MESSAGE_STATE_CHANGE: " + msg.arg1);
      
      // state 3: connected
      if ( msg.arg1 == 3 ) {
		  try { 
			  Global.btService.write(Global.textToPrint.getBytes("UTF-8") );
		  } catch (UnsupportedEncodingException e) {
			  Global.btService.write(Global.textToPrint.getBytes() );
		  }
      	
      }
      
      break;
  case 2:
      // Only the first arg1 bytes of the buffer are valid, so the string is cut to that length.
      byte[] readBuf = (byte[]) msg.obj;
      // construct a string from the valid bytes in the buffer
      String readMessage = new String(readBuf, 0, msg.arg1);
      Log.i("NOLBT", "READ: " + readMessage);
      break;
  case 3:
      byte[] writeBuf = (byte[]) msg.obj;
      try {
          new String(writeBuf, "utf-8");
      } catch (UnsupportedEncodingException e) {
          new String(writeBuf);
      }
      break;
  case 4:
      String mConnectedDeviceName = msg.getData().getString("device_name");
      Toast.makeText(getApplicationContext(), "Connected to " + mConnectedDeviceName,
      Toast.LENGTH_SHORT).show();
      break;
  case 5:
      Toast.makeText(getApplicationContext(), msg.getData().getString("toast"),
      Toast.LENGTH_SHORT).show();
      break;
      
  case 6:
      // Avvisa che non c'e nessuna stampante a disposizione per la stampa !
      Toast.makeText(getApplicationContext(), msg.getData().getString("toast"),
      Toast.LENGTH_SHORT).show();

      // Permette la scelta della stampante, mostrando la lista elle stampanti 
      Intent serverIntent = new Intent ( context, ListBTDevices.class );


      // Uses the same request code 100 as tryToConnect, so onActivityResult saves and connects the
      // chosen device.
      startActivityForResult( serverIntent, 100);
      
      break;
  }
}
};
}
