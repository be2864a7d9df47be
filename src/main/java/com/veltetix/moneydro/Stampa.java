package com.veltetix.moneydro;

import android.app.Activity;

/**
 * PLACEHOLDER until issue 5 lands.
 */
public class Stampa extends Activity {
}
