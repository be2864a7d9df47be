package com.veltetix.printconnection;

import android.widget.ListView;

import java.util.ArrayList;
import java.util.UUID;

/**
 * Process-wide state of the Bluetooth print path: the chosen printer, the open connection,
 * the text waiting to be printed and the device list that ListBTDevices shows.
 */
public class Global {

    /** Serial Port Profile, the service the receipt printers offer. */
    public static UUID appUUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    public static ArrayList<BTDevice> btDeviceList = new ArrayList<BTDevice>();
    public static ListView btDeviceListView;
    public static BTDeviceAdapter btda;
    public static TimerToStopDiscovering timerToStopDiscovering;
    public static boolean choosePrinterInProgress = false;
    public static BluetoothPrintServerThread printerServerThread;

    public static BluetoothServiceManager btService;
    public static BluetoothPrint bp;
    public static BTDevice printerSelected;
    public static String textToPrint = "";

    /** Progress indicator of the open device list, if any. */
    public static ListBTDevices deviceListScreen;

    public static void setProgressBarOn() {
        if (deviceListScreen != null)
            deviceListScreen.showProgress(true);
    }

    public static void setProgressBarOff() {
        if (deviceListScreen != null)
            deviceListScreen.showProgress(false);
    }
}
