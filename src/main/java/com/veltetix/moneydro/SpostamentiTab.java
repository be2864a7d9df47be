/*
 * An activity hosting the four tabs of a move in fixed order: direction, equipment selection, data
 * and summary, each a fragment class. Extras package name + ".LOCSEL" and + ".TABCHOICE" are read
 * when present; TABCHOICE picks which tab opens first.
 */
package com.veltetix.moneydro;

import android.os.Bundle;
import android.support.v4.app.FragmentTabHost;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;

public class SpostamentiTab extends AppCompatActivity{

    private FragmentTabHost mTabHost;
    private int DirectTab;
    private long IdLocale;

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spostamenti_tab);
        DirectTab = 0;
        IdLocale = 0;
        // Without extras, both values keep their default of 0, so the direction tab opens.
        if (this.getIntent().getExtras() != null){
            IdLocale = this.getIntent().getExtras().getLong(getPackageName() + ".LOCSEL");
            DirectTab = this.getIntent().getExtras().getInt(getPackageName() + ".TABCHOICE");
        }
        mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
        // setup must run before any addTab call, and it binds the tab host to the tabcontent
        // container.
        mTabHost.setup(this, getSupportFragmentManager(),R.id.tabcontent);

        mTabHost.addTab(mTabHost.newTabSpec("Direzione").setIndicator("",
                        getResources().getDrawable(R.drawable.spostamentitab)),
                SpoDirection.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("Apparecchio").setIndicator("",
                        getResources().getDrawable(R.drawable.apparecchitab)),
                SpoAppSelection.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("Dati").setIndicator("",
                        getResources().getDrawable(R.drawable.datispostamentotab)),
                SpoDati.class, null);
        mTabHost.addTab(mTabHost.newTabSpec("Riepilogo").setIndicator("",
                        getResources().getDrawable(R.drawable.infospostamentotab)),
                SpoInfo.class, null);
        // The index follows the order the tabs are added: 0 is direction, 1 is equipment, 2 is
        // data and 3 is summary.
        mTabHost.setCurrentTab(DirectTab);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        return true;
    }


}
