/*
 * Takes a serial reading from a paired Bluetooth device and saves it to the shared reading list.
 * The read button shows a progress dialog and starts a 20-second countdown, then checks the
 * adapter. It then either reuses the stored device address or asks the user to pick a paired
 * device. A background thread connects, starts a worker that gathers the reply up to a terminating
 * byte, and sends the start command. A complete reply is parsed on the UI thread into the form,
 * then the end command is sent and the link closed, and the address is kept for the next read; a
 * timeout or I/O error closes the link and clears the stored address.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import com.veltetix.data.data.ClsLettura;
import com.veltetix.filemanager.GetLists;
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Set;
import java.util.UUID;
import java.util.Vector;

public class SchedaInserimentolettura  extends Activity implements View.OnClickListener{

	private EditText DataCorrente;
	private EditText Tipo;
	private EditText Identificativo;
	private EditText ContatoreIN;
	private EditText ContatoreOUT;
	private EditText textRisultato;
	private Button Salva;
	private Button Annulla;
	private Button Leggi;
	private ClsLettura curLettura;
	private SchedaInserimentolettura context;
	// BT
	private BluetoothAdapter mBluetoothAdapter;
	private Set<BluetoothDevice> pairedDevices;
	private BluetoothDevice mmDevice;
	Intent serverIntent;
	private BluetoothSocket clientSocket;
	private ProgressDialog progress;
	// FINE BT
	
	private static final UUID MY_UUID = UUID.fromString("00001101-0000-1000-8000-00805f9b34fb");
	private String deviceSelectedName;
	private String deviceSelectedMac;
	
	/**
	 * Written to the device right after the socket opens and the listener starts; the device's
	 * reply is what gets parsed.
	 */
	private static final String SERIAL_CMD_START = "113~0008";
	/**
	 * Sent only after a complete reply has arrived, just before the link is closed.
	 */
	private static final String SERIAL_CMD_END = "150~000c~113";
	/**
	 * Multiplied by 1000 for the CountDownTimer, so a read gives up after 20000 ms.
	 */
	private static final int LIMITE_TIMEOUT = 20; // In secondi
	private CountDownTimer countDownTimer;
	/**
	 * Both vectors are filled in the same loop in getDeviceList, so index i of each refers to the
	 * same paired device; the picker reads both by row position.
	 */
	private Vector<String> deviceMacs = new Vector<String>();
	private Vector<String> deviceNames = new Vector<String>();
	
	/**
	 * Volatile because it is set from the UI thread and by closeBT while the worker thread's loop
	 * reads it between polls.
	 */
	volatile boolean stopWorker;
	byte[] readBuffer;
	int counter;
	Thread workerThread;
	/**
	 * Byte value that ends one reply in listenData; it is not copied into readBuffer.
	 */
	private static final byte FINAL_CHARACTER = 10;
	private String stringaTrovata;
	private Handler handler;
	private boolean checkString;
	private OutputStream mmOutputStream;
    private InputStream mmInputStream;
    private BluetoothSocket mmSocket;
    private int readBufferPosition;
    /**
     * Set by isBtAvailable when it returns false and shown in the alert by onClick.
     */
    private String checkResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scheda_inserimentolettura);
		this.context = this;
		// Created here on the main thread, so runnables posted to it by listenData run there.
		handler = new Handler();
		// Assegnazioni controlli
		DataCorrente = (EditText)findViewById(R.id.EditDataLettura);
		Tipo = (EditText)findViewById(R.id.EditTipoLettura);
		Identificativo = (EditText)findViewById(R.id.EditIdentificativoLettura);
		ContatoreIN = (EditText)findViewById(R.id.EditContatoreINLettura);
		ContatoreOUT = (EditText)findViewById(R.id.EditContatoreOUTLettura);
		textRisultato = (EditText)findViewById(R.id.EditTemporaneaLettura);
		Salva = (Button) findViewById(R.id.ButtonSalvaLettura);
		Annulla = (Button) findViewById(R.id.ButtonAnnullaLettura);
		Leggi = (Button) findViewById(R.id.ButtonLeggiLettura);
		Salva.setOnClickListener(this);
		Annulla.setOnClickListener(this);
		Leggi.setOnClickListener(this);
		Tipo.setText("Seriale");   // In questa finestra imposto automaticamente
		// FINE
		checkResult = "";
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.scheda_inserimentolettura, menu);
		return true;
	}
	
	/**
	 * Runs on the UI thread after isBtAvailable succeeded, so mBluetoothAdapter is set. With no
	 * paired devices it cancels the timer and hides the progress itself, since no connection
	 * attempt will do it.
	 */
	private void getDeviceList()
	{
		pairedDevices = mBluetoothAdapter
				.getBondedDevices();
		if (pairedDevices.size() > 0) {
			// ciclo sui devices associati
			for (BluetoothDevice device : pairedDevices) {
				deviceMacs.add(device.getAddress());
				deviceNames.add(device.getName());
			}
			// Trovo un dispositivo
			String serialMac = getMacAddress();
			// Empty is what deleteMacAddress stores after a failed read, so a failure forces a
			// fresh choice from the list next time.
			if(serialMac.equals("")){
				getAlertList();
			}else{
				deviceSelectedMac = serialMac;
				executeBtOperation();
			}
		} else {
			stopTimer();
			progress.dismiss();
			utility.GetAlert(this, "ATTENZIONE",
					"Nessun dispositivo associato!");
		}
	}
	
	/**
	 * Also stores the default adapter in mBluetoothAdapter, which getDeviceList and openBT use
	 * afterwards.
	 */
	private boolean isBtAvailable()
	{
		boolean result = false;
		mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter == null) {
			checkResult = "Servizio Bluetooth non disponibile";
			result = false;
		}
		else if (!mBluetoothAdapter.isEnabled()) {
			checkResult = "Attivare il bluetooth!";
			result = false;
		}
		else {
			result = true;
		}
		return result;
	}
	
	
	@Override
	public void onClick(View v) {

		switch(v.getId()) {
		case R.id.ButtonSalvaLettura:
			// Codice salva dati
			if(curLettura==null || curLettura.Identificativo.equals("")){
				// Non salvo
				utility.GetAlert(this, "ATTENZIONE", "Lettura non salvata");
			}else{
				// Salvo
				Costanti.Letture.Add(curLettura);
				SaveFiles.SaveColLetture();
				finish();
			}
			break;
		case R.id.ButtonAnnullaLettura:
			// Codice annulla dati
			try{
				// Passing true keeps the current deviceSelectedMac as the stored address; the
				// IOException is swallowed so the screen always finishes.
				closeBT(true);
			}catch(IOException ex){}
			finish();
			break;
		case R.id.ButtonLeggiLettura:
			// Not cancelable, so it goes away only through closeBT, the picker's cancel listener
			// or the failure branches below.
			progress = ProgressDialog.show(this, "", "Lettura seriale in corso...");
			progress.setCancelable(false);
			// onTick does nothing; only onFinish matters, after 20000 ms with no completed reply.
			countDownTimer = new CountDownTimer(LIMITE_TIMEOUT*1000, 1000) {
				// This is called after the given time interval
				public void onFinish() {
					// Chiudo tutto
					try{
						// Passing false clears the stored address, so the next read shows the
						// device list.
						closeBT(false);
						context.runOnUiThread(new Runnable() {

				            public void run() {
				            	utility.GetAlert(context, "ATTENZIONE", "Nessun dato ricevuto entro il limite massimo");				
				            }
						});
					}catch(IOException ex){}
				}
				// This is called at every time interval.
				// Param millisUntilFinished -
				// The amount of time until finished.
				public void onTick(long millisUntilFinished) {
				}
			}.start();
			
			// Controllo abilitazione comunicazione seriale
			if(isBtAvailable()){
				getDeviceList();
			}else{
				stopTimer();
				progress.dismiss();
				utility.GetAlert(this, "ATTENZIONE", checkResult);
			}
			break;
		}
	}
	
	/**
	 * Shows paired devices as single-choice rows; picking one sets the selected name and address
	 * and connects, while ANNULLA or backing out stops the timer and hides the progress.
	 */
	private void getAlertList()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
	
		builder.setIcon(R.drawable.icona_money_dro); 
		builder.setTitle("Seleziona il dispositivo");

		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(
				this, android.R.layout.select_dialog_singlechoice);
		
		// Row labels come from GetLists, but a pick is looked up by position in deviceNames and
		// deviceMacs, filled from the same pairedDevices set.
		Vector<String> vet = new Vector<String>(GetLists.getBtDevicesList(pairedDevices));
		for(String dev : vet)
			arrayAdapter.add(dev);
		
		builder.setNegativeButton("ANNULLA", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// cancel() rather than dismiss() so the OnCancelListener below also runs and ends
				// the read.
				dialog.cancel();

			}

		});
		// Cancelling the choice ends the read in progress.
		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				stopTimer();
				progress.dismiss();
			}
		});

		builder.setAdapter(arrayAdapter,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						deviceSelectedName = deviceNames.get(which);
						deviceSelectedMac = deviceMacs.get(which);
						executeBtOperation();


					}

				});

		builder.create().show();

	}
	
	
	/**
	 * The listener starts before the start command so it is already polling when the reply comes.
	 * Any IOException from connecting or writing closes the link, clears the stored address and
	 * shows the exception message on the UI thread.
	 */
	private void executeBtOperation(){
		// The connect blocks, so it runs on its own thread, not on the screen's.
		new Thread(new Runnable() {
			public void run() {
				try {
					openBT();
					listenData();		
					sendData(SERIAL_CMD_START);
				} catch (final IOException e) {
					// Chiudo tutto
					try {
						closeBT(false);
					} catch (IOException ex) {
					}
					context.runOnUiThread(new Runnable() {
						public void run() {
							utility.GetAlert(context, "ATTENZIONE", e.getMessage());
						}
					});
				}
			}
		}).start();
	}
	
	/**
	 * connect() blocks until connected or throws, which is why executeBtOperation calls this off
	 * the UI thread; the streams are taken only after a successful connect.
	 */
	private void openBT() throws IOException {
		Log.e("MAC ADDRESS", deviceSelectedMac);
		mmDevice = mBluetoothAdapter.getRemoteDevice(deviceSelectedMac);
		mmSocket = mmDevice.createRfcommSocketToServiceRecord(MY_UUID);
		mmSocket.connect();
		mmOutputStream = mmSocket.getOutputStream();
		mmInputStream = mmSocket.getInputStream();
		Log.e("MD_SERIAL", "Apertura seriale effettuata");
	}

	/**
	 * Shared teardown for cancel, timeout, errors and success: cancels the timer, makes the worker
	 * loop exit, closes streams and socket and hides the progress. goBack true keeps the device
	 * address, false clears it.
	 */
	private void closeBT(boolean goBack) throws IOException {
		stopTimer();
		stopWorker = true;
		if (mmOutputStream != null)
			mmOutputStream.close();
		if (mmInputStream != null)
			mmInputStream.close();
		if (mmSocket != null)
			mmSocket.close();
		if (progress != null)
			progress.dismiss();
		if(goBack)
			saveMacAddress();
		else
			deleteMacAddress();
	Log.e("MD_SERIAL", "Servizi seriali chiusi");
}

	/**
	 * Sends the command as UTF-8 bytes with nothing appended.
	 */
	private void sendData(String stringToSend) throws IOException {
		mmOutputStream.write(stringToSend.getBytes("UTF-8"));
		Log.e("MD_SERIAL", "COMANDO INVIATO");

	}

	/**
	 * Polls available() instead of blocking in read, so the loop re-checks stopWorker between
	 * polls and ends soon after closeBT.
	 */
	private void listenData() {
		stopWorker = false;
		readBufferPosition = 0;
		readBuffer = new byte[1024];
		// Sicuramente mi arriva la stringa totale
		workerThread = new Thread(new Runnable() {
			public void run() {
				// The reply may come in several chunks: bytes gather in readBuffer until
				// FINAL_CHARACTER, which is not stored and closes the read.
				while (!Thread.currentThread().isInterrupted() && !stopWorker) {
					try {
						int bytesAvailable = mmInputStream.available();
						if (bytesAvailable > 0 && !stopWorker) {
							byte[] packetBytes = new byte[bytesAvailable];
							mmInputStream.read(packetBytes);
							for (int i = 0; i < bytesAvailable; i++) {
								byte b = packetBytes[i];
								// Il carattere finale chiude la lettura
								if (b == FINAL_CHARACTER) {
									// Only the bytes gathered so far are copied: e.g. 12 bytes
									// then the terminator give a 12-byte string, and
									// readBufferPosition goes back to 0.
									byte[] encodedBytes = new byte[readBufferPosition];
									System.arraycopy(readBuffer, 0,
											encodedBytes, 0,
											encodedBytes.length);
									final String data = new String(
											encodedBytes, "UTF-8");
									readBufferPosition = 0;
									// The handler was created in onCreate, so the field updates,
									// the socket writes and the closing all run on the screen's
									// thread, not on the worker thread.
									handler.post(new Runnable() {
										public void run() {
											checkString = true;
											stringaTrovata = data;
											valorizzazioneElementi(data);
											saveMacAddress();
											// Stops the worker loop so nothing more is read before
											// the end command and the close.
											stopWorker = true;
											try {
												sendData(SERIAL_CMD_END);
												closeBT(true);
											} catch (IOException ex) {
											}
										}
									});
								} else {
									// Accumulo le letture intermedie
									readBuffer[readBufferPosition++] = b;
								}
							}
						}
					} catch (IOException ex) {
						// Chiudo tutto
						try {
							// A read error ends the attempt and clears the stored address; closeBT
							// sets stopWorker, so the loop exits.
							closeBT(false);
						} catch (IOException e) {
						}
					}
				}
			}

		});

		workerThread.start();
	}

	/**
	 * Stored in Costanti.LocalSetting so getDeviceList can connect directly next time without the
	 * picker.
	 */
	private void saveMacAddress()
	{
		Costanti.LocalSetting.setSerialMacAddress(deviceSelectedMac);
	}
	
	private String getMacAddress()
	{
		return Costanti.LocalSetting.getSerialMacAddress();
	}
	
	private void deleteMacAddress()
	{
		Costanti.LocalSetting.setSerialMacAddress("");
	}
	
	/**
	 * Does nothing before the first read, when no timer has been created.
	 */
	private void stopTimer()
	{
		if(countDownTimer!=null)
			countDownTimer.cancel();
	}

	
	
	
	// Valorizzazione campi
	private void valorizzazioneElementi(String stringaLetta)
	{
		curLettura = new ClsLettura();
		curLettura.StringaLetta = stringaLetta;
		curLettura.Tipo = "Seriale";
		curLettura.valorizzaElementi();
		// Data
		String currDate = utility.GetCurrentDate("dd/MM/yyyy");
		DataCorrente.setText(currDate);
		Identificativo.setText(curLettura.Identificativo);
		ContatoreIN.setText(utility.ConvertDouble(curLettura.CNTOTIN));
		ContatoreOUT.setText(utility.ConvertDouble(curLettura.CNTOTOUT));
		textRisultato.setText(stringaLetta);

	}
}
