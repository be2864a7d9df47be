/*
 * Checks the permissions declared in the app's manifest at runtime and keeps asking the user until
 * all are granted. checkAndAskPermissions stores the activity, its application context and an
 * optional callback in static fields, then either runs the callback at once or requests the
 * missing permissions. The host activity has to forward its onRequestPermissionsResult and
 * onResume calls here. A denial shows a dialog the user cannot dismiss; its OK opens the app's
 * system settings, and the next onResume repeats the check. Because the state is static, only one
 * check flow is tracked at a time.
 */
package com.veltetix.moneydro;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;

import java.util.ArrayList;

public class ManagePermissions {

    /**
     * Activity used to show the denial dialog and to be finished on ESCI; it is replaced on each
     * check and when the dialog is rebuilt.
     */
    private static  Activity _activity;
    /**
     * Application context, used for permission queries and for opening settings through the
     * private openSettingApp.
     */
    private static  Context _context;
    /**
     * Run whenever a check finds every permission granted, either directly or in
     * onRequestPermissionsResult.
     */
    private static Runnable _callbackPermissionsGranted=null;
    /**
     * Cached outcome; it stays false until a check or a result reports everything granted.
     */
    private static boolean _areAllPermissionsAlreadyGranted=false;
    /**
     * Set just before opening the settings screen, so that onResume knows to check again.
     */
    private static boolean checkAfterIntentAppSettings = false;

    /**
     * Request code passed to requestPermissions; results carrying any other code are ignored.
     */
    final static int requestCodePermission=11;


    /**
     * Reports the cached outcome without querying the system, so it can be stale if a permission
     * was revoked since the last check.
     */
    public static boolean areAllPermissionsAlreadyGranted() {
        return _areAllPermissionsAlreadyGranted; 
    }

    // controlla se il permesso è gia concesso
    private static boolean isPermissionAlreadyGranted(Context context, String permissionName)
    {
        if(context==null)
            throw new IllegalArgumentException("E' richiesto un context non nullo");

        // per tutti i dispositivi con versioni API < 23 i permessi sono ok perche si abilitano istallando l'app
        if (Build.VERSION.SDK_INT < 23)
            return true;

        // checkSelfPermission exists from API 23, which the version test above guarantees.
        if (context.checkSelfPermission(permissionName) != PackageManager.PERMISSION_GRANTED)
            return false;

        return true;
    }

    // richiesta dei permessi non garantiti
    private static String[] getPermissionsNotGranted(Context context) throws PackageManager.NameNotFoundException
    {
        // GET_PERMISSIONS fills requestedPermissions with every permission the manifest declares.
        PackageInfo packageInfo =context.getPackageManager().getPackageInfo(context.getPackageName(),PackageManager.GET_PERMISSIONS);

        final String[] requestedPermissions = packageInfo.requestedPermissions;
        ArrayList<String> permissionsNotGranted = new ArrayList<>();
        for (String requestedPermission : requestedPermissions) {
            if (!isPermissionAlreadyGranted(context, requestedPermission)) {
                permissionsNotGranted.add(requestedPermission);
            }
        }
        // Returns an empty array when every declared permission is granted.
        return permissionsNotGranted.toArray(new String[permissionsNotGranted.size()]);
    }

    // richiesta dei permessi all'utente
    public static boolean checkAndAskPermissions(@NonNull Activity activity)
    {
        return checkAndAskPermissions(activity, null);
    }

    // richiesta dei permessi all'utente
    public static boolean checkAndAskPermissions(@NonNull Activity activity, Runnable callbackPermissionsGranted)
    {
        // controlla i requisiti essenziali dell'activity
        if(activity==null)
            throw new IllegalArgumentException("E' richiesta un'activity non nullo");

        // salva l'activity in globale per usarlo piu tardi
        _activity = activity;

        // The application context outlives the activity, so it is what the static fields keep for
        // queries and settings.
        _context = activity.getApplicationContext();
        if(_context==null)
            throw new IllegalArgumentException("E' richiesta un'activity con context non nullo");

        // callback da richiamare se tutti i permessi sono stati concessi
        _callbackPermissionsGranted=callbackPermissionsGranted;

        try {
            String[] permissionsNotGranted = getPermissionsNotGranted(_context);

            if (permissionsNotGranted == null || permissionsNotGranted.length < 1) {
                _areAllPermissionsAlreadyGranted = true;

                // se ci sono tutti i permessi e c'è un callback allora richiama il callback
                if (_callbackPermissionsGranted != null) {
                    // The callback runs synchronously on the calling thread before true is
                    // returned.
                    _callbackPermissionsGranted.run();

                }
                return true;
            }

            _areAllPermissionsAlreadyGranted = false;

            // richiede all'utente i permessi
            // se ne manca qualcuno, un unico popup complessivo viene mostrato nella onRequestPermissionsResult
            ActivityCompat.requestPermissions(activity, permissionsNotGranted, requestCodePermission);
            return false; // l'esito arriva nella onRequestPermissionsResult

        }
        catch(Exception e){
            return false;
        }
    }

    // callback chiamato dopo requestPermissions, deve andare dentro la onRequestPermissionsResult di una Activity
    
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        switch (requestCode)
        {
            case requestCodePermission:
            {
                // Starting from length>0 makes an empty result count as denied. For example,
                // {GRANTED, DENIED} ends false and {GRANTED, GRANTED} ends true.
                boolean allPermissionIsGranted=grantResults.length>0;
                for (int grantResult : grantResults) {
                    if (grantResult != PackageManager.PERMISSION_GRANTED)
                        allPermissionIsGranted = false;
                }


                if (allPermissionIsGranted) // se ha accettato tutto, richiama il callback permissionGranted
                {
                    _areAllPermissionsAlreadyGranted = true;
                    if(_callbackPermissionsGranted!=null)
                        _callbackPermissionsGranted.run();
                } else
                { // se ha negato almeno un permesso, mostra un pop up unico
                    try {
                        _areAllPermissionsAlreadyGranted=false;
                        DialogFragmentPermission dfp = new DialogFragmentPermission();
                        dfp.titolo = "Permessi richiesti";
                        dfp.testo = "Devono essere concessi tutti i permessi, affinchè l'app funzioni regolarmente. Nella prossima schermata premere su 'Autorizzazioni', poi mettere il segno di spunta a tutte le voci ";
                        dfp.callbackOkButton = new Runnable() { // azione da eseguire premendo ok
                            @Override
                            public void run() {
                            ManagePermissions.openSettingApp(); // apre le impostazioni dell'app, da cui modificare i permessi
                        }
                        };
                        dfp.callbackNegativeButton=new Runnable() { // azione da eseguire premendo esci
                            @Override
                            public void run() {
                                _activity.finish(); // chiude l'activity
                            }
                        };

                        // commitAllowingStateLoss lets the dialog be added even after the activity
                        // has saved its state; exceptions from showing it are ignored.
                        _activity.getFragmentManager().beginTransaction().add(dfp, "MyDialogFragmentTag").commitAllowingStateLoss();
                    }
                    catch(Exception e){}
                }
            }
        }
    }

    /**
     * Dialog that the user can leave only through its buttons; the caller sets its public fields
     * before it is shown.
     */
    static public class DialogFragmentPermission extends DialogFragment
    {
        public  Runnable callbackOkButton =null;
        public  Runnable callbackNegativeButton=null;

        public  String titolo="";
        public  String testo="";

        /**
         * Only the two texts are saved; the Runnable callbacks cannot go in a Bundle and are
         * rebuilt in onCreateDialog.
         */
        @Override
        public void onSaveInstanceState(Bundle outState) {
            super.onSaveInstanceState(outState);
            outState.putString("titolo", titolo);
            outState.putString("testo", testo);
        }



        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // A non-null bundle means the fragment was recreated with null callbacks. The texts
            // are restored, and the callbacks are rebuilt around the new activity, which also
            // replaces _activity.
            if (savedInstanceState != null) {
                titolo = savedInstanceState.getString("titolo", titolo);
                testo = savedInstanceState.getString("testo", testo);
                final Activity activity = getActivity();
                _activity = activity;
                if (callbackOkButton == null) {
                    callbackOkButton = new Runnable() {
                        @Override
                        public void run() {
                            ManagePermissions.openSettingApp(activity);
                        }
                    };
                }
                if (callbackNegativeButton == null) {
                    callbackNegativeButton = new Runnable() {
                        @Override
                        public void run() {
                            activity.finish();
                        }
                    };
                }
            }
            AlertDialog.Builder builder= new AlertDialog.Builder(getActivity());
            builder.setTitle(titolo);
            builder.setMessage(testo);
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener()
                    {
                        public void onClick(DialogInterface dialog, int which)
                        {
                            if(callbackOkButton !=null)
                                callbackOkButton.run();

                        }
                    });

            // Without a negative callback the dialog offers only OK.
            if(callbackNegativeButton !=null){
                builder.setNegativeButton("ESCI",new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        callbackNegativeButton.run();
                    }
                });
            }

            final Dialog dialog= builder.create();


            // Both the dialog and the fragment are made non-cancelable, and the key listener
            // swallows BACK, so only the buttons close it.
            dialog.setCancelable(false);
            this.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);

            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        return true;
                    } else {
                        return false;
                    }
                }
            });

            return  dialog;

        }
    }

    /**
     * Uses the stored application context, so checkAndAskPermissions must have run first.
     */
    final static private void openSettingApp() {openSettingApp(_context);}
    final static public void openSettingApp(Context context)
    {
        try {
            // The flag is set before starting, so it stays set even if starting fails and the
            // exception is swallowed.
            checkAfterIntentAppSettings=true;
            Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS); // apre le impostazioni dell'app, da cui modificare i permessi
            // NEW_TASK allows starting from an application context; NO_HISTORY and
            // EXCLUDE_FROM_RECENTS keep the settings screen out of the back stack and the recents
            // list.
            myAppSettings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            myAppSettings.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(myAppSettings);
        }
        catch(Exception e){}
    }

    /**
     * Meant to be called from the host activity's onResume; it re-checks only after a trip to
     * settings.
     */
    public static void  onResume()
    {
        if(checkAfterIntentAppSettings) {
            // Cleared first so the re-check runs once per trip to settings, even if permissions
            // are still denied.
            checkAfterIntentAppSettings=false;
            checkAndAskPermissions(_activity,_callbackPermissionsGranted);
        }
    }


}
