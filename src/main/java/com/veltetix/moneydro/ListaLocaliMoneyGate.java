package com.veltetix.moneydro;

import android.app.Activity;

/**
 * Screen of the venues on a MoneyGate; DownLoadFromWebService keeps it as its caller.
 */
public class ListaLocaliMoneyGate extends Activity {
}
