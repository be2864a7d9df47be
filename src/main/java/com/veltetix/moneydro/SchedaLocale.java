/*
 * Shows a card for the venue held in Costanti.curLocale: the header shows its name and address,
 * and a sectioned list from GetList shows actions, totals and editable entries. Taps are routed by
 * each row's EntryItem.key in onItemClick. Some keys change the shared locale in place, set SENT
 * to 0, save it through SaveFiles.SaveLocale and rebuild the list; others put the chosen entry or
 * a prefilled movement into Costanti fields and start another activity. Long presses on ARRI,
 * SOSPI and ACC rows ask for confirmation, then log, remove, save and rebuild. Costanti.curLocale
 * must be set before the fragment is shown, and the list is first filled in onResume, after
 * onCreateView has found the views.
 */
package com.veltetix.moneydro;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.veltetix.core.Item.EntryAdapter;
import com.veltetix.core.Item.EntryItem;
import com.veltetix.core.Item.Item;
import com.veltetix.core.Item.SectionItem;
import com.veltetix.data.apparecchi.ClsAcconto;
import com.veltetix.data.data.ClsLogItem;
import com.veltetix.data.data.ClsMovimentazione;
import com.veltetix.data.locali.ClsLocale;
import com.veltetix.data.locali.ClsSconto;
import com.veltetix.data.locali.ClsSospeso;
import com.veltetix.data.locali.ColSospesi;
import com.veltetix.filemanager.GetLists;
import com.veltetix.filemanager.SaveFiles;
import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;
import com.veltetix.model.ItemWithIdMov;
import com.veltetix.parameters.ClsConcessionario;
import com.veltetix.portalemobile.main.LTMPortaleMobileActivity;

import java.io.File;
import java.util.ArrayList;

public class SchedaLocale extends Fragment implements AdapterView.OnItemClickListener, View.OnLongClickListener, AdapterView.OnItemLongClickListener
{
	/**
	 * Root view inflated in onCreateView; its context builds the adapters and dialogs, including
	 * inside the long-press confirmation listener.
	 */
	private View v;
	/**
	 * Context of the inflated view, passed to locale operations such as ExecutePrelievoIncasso and
	 * used for intents and settings lookups.
	 */
	private Context context;

	// campi riguardanti locale
	private long IdLocale;
	/**
	 * Header views filled once in onCreateView; they are not refreshed when the list is rebuilt.
	 */
	private TextView NomeLocale;
	private TextView IndirizzoLocale;
	/**
	 * Rows last built by GetList; both click handlers index it by the clicked position, so it must
	 * be the same list the adapter shows, and each GetList call replaces it.
	 */
	private ArrayList<Item> items;
	private EntryAdapter adapter;
	/**
	 * Set by GetList to Costanti.curLocale; the LDS_SOSP branch reads it, which works because
	 * onResume builds the list before any click can arrive.
	 */
	private ClsLocale curLocale;
	private boolean OK;
	private File LocFile;
	/**
	 * Found in onCreateView but given an adapter only in caricaLista.
	 */
	private ListView lista;

	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

	}

	@Override
	public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState )
	{
		v = inflater.inflate( R.layout.scheda_locale, container, false );

		// Clears any sospeso, acconto or sconto chosen earlier; only the ARRI, ACC and SOSPI taps
		// set one again before opening their editors.
		Costanti.curSospeso = null;
		Costanti.curAcconto = null;
		Costanti.curSconto = null;

		context = v.getContext();

		// Shared locale that the whole card works on; it is read again through Costanti.curLocale
		// in every handler.
		ClsLocale loc = Costanti.curLocale;

		loc.VerificaSocietaConcessionari();

		loc.updateCaptionPrelievoLDS();

		Log.e( "ID SOCIETA", String.valueOf( loc.IdSocieta ) );

		OK = false;

		NomeLocale = ( TextView ) v.findViewById( R.id.TestoNomeLocale );

		IndirizzoLocale = ( TextView ) v.findViewById( R.id.TestoIndirizzoLocale );

		// The list is located here but filled in onResume, so returning from an editor activity
		// shows freshly computed totals.
		lista = ( ListView ) this.v.findViewById( R.id.ListaGeneraleSchedaLocale );

		if ( loc != null )
		{
			items = new ArrayList< >();

			String NomeConcessionario = loc.Nome;

			// With exactly one concessionario its nomeConcessionario goes on a second header line,
			// e.g. "Bar X\nName"; with none or several only loc.Nome is shown.
			if ( loc.getConcessionariReal().size() == 1 )
			{
				NomeConcessionario += "\n" + ( ( ClsConcessionario ) loc.getConcessionariReal().get( 0 ) ).nomeConcessionario;
			}

			NomeLocale.setText( NomeConcessionario );

			IndirizzoLocale.setText( loc.Indirizzo );

			// Records the opening of the card as a log item of type "G".
			new ClsLogItem( "Scheda Locale", "Aperta la scheda di " + loc.Nome, "G" );

			// Reset each time the card opens.
			Costanti.locAlreadyLog = false;

			Costanti.curAcconto = null;
			Costanti.curSospeso = null;
			Costanti.curSconto = null;
		}
		return v;
	}

	/**
	 * Ignores section rows, and ignores every tap while canWork() is false. Each branch compares
	 * the key exactly, so "UTI" and "UTII" never both match and at most one branch runs per tap.
	 */
	public void onItemClick( AdapterView< ? > parent, View view, final int position, long id )
	{
		if ( ! items.get( position ).isSection() && Costanti.curLocale.canWork() )
		{

			// Both intents are built on every tap but only the UTI, VER, UTII and VERI branches
			// start them.
			final Intent in = new Intent( view.getContext(), InsertMovimentazione.class );

			final Intent disp = new Intent( view.getContext(), SchedaMovimentazione.class );

			final ClsMovimentazione tmpMov = new ClsMovimentazione();

			final String packageName = getActivity().getPackageName();

			// Rows that are not sections are EntryItem instances, since GetList adds only
			// EntryItem and SectionItem objects.
			final EntryItem EI = ( ( EntryItem ) items.get( position ) );

			final String Scelta = EI.key;

			// Prefills a movement with the current company refill total and hands it over through
			// Costanti.movTemporanea, with TIPOMOV "U" under a key prefixed by the package name.
			if ( Scelta.equals( "UTI" ) )
			{
				in.putExtra( packageName + ".TIPOMOV", "U" );

				tmpMov.IdLocale = Costanti.curLocale.IdDb;

				tmpMov.Descrizione = "Utilizzo fondo per refill";

				tmpMov.Importo = Costanti.curLocale.TotaleRefillSocieta( 0, 0 );

				Costanti.movTemporanea = tmpMov;

				startActivity( in );

			}

			// After the sospeso income step, ExecutePrelievoIncasso runs again and the locale is
			// saved; the existing adapter gets the new rows through SetItems instead of being
			// replaced.
			if ( Scelta.equals( "EXECUTE_INC_SOS" ) )
			{
				Costanti.curLocale.executeIncassoSospeso();

				Costanti.curLocale.ExecutePrelievoIncasso( context );

				Costanti.curLocale.SENT = 0;
				SaveFiles.SaveLocale( Costanti.curLocale );

				( ( EntryAdapter ) this.lista.getAdapter() ).SetItems( GetList() );

				( ( EntryAdapter ) this.lista.getAdapter() ).notifyDataSetChanged();
			}

			// Same sequence as EXECUTE_INC_SOS, but resetting instead of executing.
			if ( Scelta.equals( "RESET_INC_SOS" ) )
			{
				Costanti.curLocale.resetIncSospeso();

				Costanti.curLocale.ExecutePrelievoIncasso( context );

				Costanti.curLocale.SENT = 0;
				SaveFiles.SaveLocale( Costanti.curLocale );

				( ( EntryAdapter ) this.lista.getAdapter() ).SetItems( GetList() );

				( ( EntryAdapter ) this.lista.getAdapter() ).notifyDataSetChanged();
			}
			// Acts only while the effective local share is negative and turns it into a positive
			// type "S" sospeso dated today, e.g. -120.50 gives Importo 120.50. If getKey yields a
			// key already stored, the stored amount is overwritten instead of a second entry being
			// added.
			if ( Scelta.equals( "LDS_SOSP" ) )
			{
				if ( curLocale.IncassoLocaleEffettivo( 0, 0 ) < 0 )
				{
					ClsSospeso tmp = new ClsSospeso();
					tmp.Importo = curLocale.IncassoLocaleEffettivo( 0, 0 ) * - 1;
					tmp.Data = utility.GetCurrentDate();
					tmp.Tipo = "S";

					String key = Costanti.curLocale.Sospesi.getKey( tmp );

					if ( ! Costanti.curLocale.Sospesi.KeyExist( key ) )
					{
						Costanti.curLocale.Sospesi.Add( tmp );
					}
					else
					{
						Costanti.curLocale.Sospesi.mCol.get( key ).Importo = tmp.Importo;
					}

					Costanti.curLocale.SENT = 0;
					SaveFiles.SaveLocale( Costanti.curLocale );

					( ( EntryAdapter ) this.lista.getAdapter() ).SetItems( GetList() );

					( ( EntryAdapter ) this.lista.getAdapter() ).notifyDataSetChanged();
				}
			}

			// Does nothing when Costanti.QrCode is null; otherwise uses it on the locale, saves,
			// clears Costanti.IsModi and rebuilds the list with a new adapter.
			if ( Scelta.equals( "EXECUTEQRCODE" ) )
			{

				if ( Costanti.QrCode != null )
				{
					Costanti.QrCode.useQrCode( Costanti.curLocale, context );

					Costanti.curLocale.SENT = 0;
					SaveFiles.SaveLocale( Costanti.curLocale );

					Costanti.IsModi = false;

					caricaLista();
				}
			}

			// Hands out the bonus, recomputes through ExecutePrelievoIncasso, then saves and
			// rebuilds like the QR-code branch.
			if ( Scelta.equals( "EXECUTE_BONUS" ) )
			{
				Costanti.curLocale.erogaBonus();

				Costanti.curLocale.ExecutePrelievoIncasso( context );

				Costanti.curLocale.SENT = 0;
				SaveFiles.SaveLocale( Costanti.curLocale );

				Costanti.IsModi = false;

				caricaLista();
			}

			// Runs serial readings, the LDS withdrawal, the income withdrawal and the forced
			// return in this order; the last step gets Costanti.mainContext instead of this
			// fragment's context.
			if ( Scelta.equals( "EXECUTESERIALE" ) )
			{
				Costanti.curLocale.Apparecchi.executeLettureSeriali();

				Costanti.curLocale.executePrelievoLDS();

				Costanti.curLocale.ExecutePrelievoIncasso( context );

				Costanti.curLocale.ExecuteRientroForzato( Costanti.mainContext );

				Costanti.curLocale.SENT = 0;
				SaveFiles.SaveLocale( Costanti.curLocale );

				Costanti.IsModi = false;

				caricaLista();
			}

			// Like UTI but with TIPOMOV "V" and an amount equal to the acconti total of type "N".
			if ( Scelta.equals( "VER" ) )
			{
				in.putExtra( packageName + ".TIPOMOV", "V" );

				tmpMov.IdLocale = Costanti.curLocale.IdDb;

				tmpMov.Descrizione = "Versamento acconto";

				tmpMov.Importo = Costanti.curLocale.Acconti.Totale( "N", 0 );

				Costanti.movTemporanea = tmpMov;

				startActivity( in );
			}

			// Opens the portal activity with the locale's Vese code and an empty start URL.
			if ( Scelta.equals( "PRTLTM" ) )
			{
				goToPortaleMobile( Costanti.curLocale.Vese, "" );
			}

			if ( Scelta.equals( "PRTCONT" ) )
			{
				Intent inCheck = new Intent( context, CheckContatori.class );

				this.startActivity( inCheck );
			}

			// These rows carry a movement id in Code (set in GetList); SchedaMovimentazione
			// receives it through Costanti.IdMovimentazione.
			if ( Scelta.equals( "UTII" ) || Scelta.equals( "VERI" ) )
			{

				Costanti.IdMovimentazione = EI.Code;

				startActivity( disp );
			}

			// Applies the acconti to the locale, saves, and pushes fresh rows into the current
			// adapter.
			if (Scelta.equals( "EXACC" ))
			{
				Costanti.curLocale.ExecuteUtilizzoAcconti(context);

				Costanti.curLocale.SENT=0;

				SaveFiles.SaveLocale(Costanti.curLocale);

				GetList();

				( ( EntryAdapter ) this.lista.getAdapter() ).SetItems( GetList() );

				( ( EntryAdapter ) this.lista.getAdapter() ).notifyDataSetChanged();
			}

			// Same save and refresh sequence as EXACC, using the complete variant of the acconti
			// step.
			if (Scelta.equals("EXACC_COMPLETO"))

			{
				Costanti.curLocale.ExectueUtilizzoAccontiCompleto(context);

				Costanti.curLocale.SENT=0;

				SaveFiles.SaveLocale(Costanti.curLocale);

				GetList();

				( ( EntryAdapter ) this.lista.getAdapter() ).SetItems( GetList() );

				( ( EntryAdapter ) this.lista.getAdapter() ).notifyDataSetChanged();
			}

			// Looks up the sconto by the row's Code, opens the rounding editor on it and finishes
			// the host activity.
			if ( Scelta.equals( "ARRI" ) )
			{
				String varKey = (( EntryItem ) items.get( position ) ).Code;

				Costanti.curSconto =new ClsSconto();

				Costanti.curSconto = Costanti.curLocale.Sconti.Item(varKey);

				Intent newActivity= new Intent( view.getContext(),SchedaArrotondamento.class );
				startActivity(newActivity);
				getActivity().finish();
			}

			// ACTION_DIAL only fills the dialer with the number; the user picks the app through
			// the chooser and places the call.
			if (Scelta.equals("TELEPHONE"))
			{
				Intent intent = new Intent(Intent.ACTION_DIAL);
				intent.setData(Uri.parse("tel:" + Costanti.curLocale.Telefono));
				startActivity(Intent.createChooser(intent,"Quale applicazione vuoi utilizzare?"));
			}

			// New rounding: Costanti.curSconto stays as cleared in onCreateView, then the host
			// activity is finished.
			if ( Scelta.equals( "ARR" ) )
			{
				Intent newActivity= new Intent( view.getContext(),SchedaArrotondamento.class );
				startActivity(newActivity);
				getActivity().finish();
			}

			// The row's Code is the acconto Key set in GetList; the found acconto is passed
			// through Costanti.curAcconto.
			if ( Scelta.equals( "ACC" ) )
			{
				String varKey = EI.Code;

				Costanti.curAcconto = new ClsAcconto();;

				Costanti.curAcconto = Costanti.curLocale.Acconti.Item( varKey);

				Intent newActivity= new Intent( view.getContext(),SchedaInserimentoAcconto.class );
				startActivity(newActivity);
				getActivity().finish();

			}

			// Also reached from type "L" rows in the Recuperi LDS section, which use the same
			// SOSPI key.
			if ( Scelta.equals( "SOSPI" ) )
			{
				String varKey = (( EntryItem ) items.get( position ) ).Code;

				Costanti.curSospeso =new ClsSospeso();

				Costanti.curSospeso = Costanti.curLocale.Sospesi.Item(varKey);

				Intent newActivity= new Intent( view.getContext(),SchedaInserimentoSosp.class );
				startActivity(newActivity);
				getActivity().finish();
			}

			// Same sospeso editor, marked with the IS_LDS extra; BONIFICO_MANUALE below uses
			// IS_BON instead.
			if ( Scelta.equals( "LDS_NEW" ) )
			{
				Intent newActivity= new Intent( view.getContext(),SchedaInserimentoSosp.class );
				newActivity.putExtra("IS_LDS", true);
				startActivity(newActivity);
				getActivity().finish();
			}

			if ( Scelta.equals( "BONIFICO_MANUALE" ) )
			{
				Intent newActivity= new Intent( view.getContext(),SchedaInserimentoSosp.class );
				newActivity.putExtra("IS_BON", true);
				startActivity(newActivity);
				getActivity().finish();
			}

			// Plain new sospeso: no extra and Costanti.curSospeso left null.
			if ( Scelta.equals( "SOSP" ) )
			{
				Intent newActivity= new Intent( view.getContext(),SchedaInserimentoSosp.class );
				startActivity(newActivity);
				getActivity().finish();


			}

			if (Scelta.equals("AC"))
			{
				Intent newActivity= new Intent( view.getContext(),SchedaInserimentoAcconto.class );
				startActivity(newActivity);
				getActivity().finish();
			}

		}

	}

	/**
	 * Looks up the fixed keys "P_M:1" to "P_M:3" and keeps, in that order, those that exist with a
	 * nonzero Importo; e.g. with P_M:2 missing and P_M:3 at 0 only P_M:1 is returned.
	 */
	public ArrayList<ClsSospeso> caricaMacroSospesi()
	{
		ArrayList<ClsSospeso> ret = new ArrayList<ClsSospeso>();

		ColSospesi col = Costanti.curLocale.Sospesi;

		for ( int i = 1; i <= 3; i ++ )
		{
			ClsSospeso tmp = col.Item( "P_M:" + i );

			if ( tmp != null && tmp.Importo != 0 )
			{
				ret.add( tmp );
			}
		}

		return ret;
	}

	/**
	 * Walks index keys "I1" to "In", n being mColIndex.size(), and returns the formatted Importo
	 * of the first sospeso whose Tipo equals letsee, or "0.00" when none matches. It relies on the
	 * index holding exactly those consecutive keys.
	 */
	public String CaricaSospeso( String letsee )
	{
		for ( int i = 1; i <= Costanti.curLocale.Sospesi.mColIndex.size(); i ++ )
		{
			String varKey = Costanti.curLocale.Sospesi.mColIndex.get( "I" + i );
			ClsSospeso varSos = new ClsSospeso();

			varSos = Costanti.curLocale.Sospesi.Item( varKey );

			if ( varSos.Tipo.equals( letsee ) )
			{
				return utility.ConvertDouble( varSos.Importo );
			}
		}
		return "0.00";
	}

	/**
	 * Rebuilds all rows from the shared locale in a fixed section order. As a side effect it may
	 * show the locale warning dialog, so every rebuild after an action can trigger it until
	 * showMessage is cleared.
	 */
	private ArrayList<Item> GetList()
	{
		curLocale = new ClsLocale();

		curLocale = Costanti.curLocale;

		items = new ArrayList< >();

		boolean showWarning = false;

		// Devices are keyed "A1" to "An" and refreshed first, so the totals read below come after
		// each Refresh.
		for (int i = 1; i <= curLocale.Apparecchi.Count(); i++)
		{
			curLocale.Apparecchi.Item("A" + i).Refresh();
		}

		// When changes are blocked a notice row heads the list; onItemClick ignores taps in that
		// state anyway.
		if ( ! curLocale.canWork() )
		{
			items.add( new EntryItem("WORK_BLOCKED", "Modifiche non abilitate", true, "" ) );
		}

		items.add( new SectionItem( "Utility" ) );

		items.add( new EntryItem("EXECUTEQRCODE", "UTILIZZA QR-CODE", true, ""  ) );

		items.add( new EntryItem("EXECUTESERIALE", "UTILIZZA LETTURE SERIALI", true, ""  ) );

		// The bonus action row appears only when there is a bonus message, which becomes its text.
		if ( ! curLocale.getBonusListMessage().isEmpty() )
		{

			items.add( new EntryItem("EXECUTE_BONUS", curLocale.getBonusListMessage(), true, ""  ) );
		}

		items.add( new SectionItem( "Portale" ) );

		items.add( new EntryItem("PRTLTM", "LOTTOMATICA PORTALE MOBILE", true, ""  ) );
		items.add( new EntryItem("PRTCONT", "LETTUxRA CONTATORI DAL PORTALE", true, ""  ) );

		items.add( new SectionItem( "Avvisi" ) );

		boolean alertLocale = Costanti.LocalSetting.alertLocale( context );

		// A non-empty warning is shown as a row and arms the dialog check further down.
		if (!curLocale.Warning().equals("")) {
			items.add(new EntryItem(curLocale.Warning(), false));
			showWarning = true;
		}
		else
		{
			items.add( new EntryItem( "Nessun Avviso", false ) );
		}

		if (curLocale.refillDaRecuperare())
		{
			items.add( new EntryItem( "Refill da recuperare", false, utility.ConvertDouble( this.curLocale.SaldoRefillRecuperare() ) ) );
		}

		if(curLocale.sospesiDaRientrare()){
			items.add( new EntryItem( "Sospesi da rientrare", false, utility.ConvertDouble(curLocale.Sospesi.Totale("P", 0, "", "") )));
		}

		////PIANO BONUS
		if(curLocale.bonusON())
		{
			items.add(new EntryItem("Piano Bonus", curLocale.getBonusText()));

			if(curLocale.bonusObbligatorio()){items.add(new EntryItem("Recupero bonus", "Automatico"));}
		}

		// The dialog needs a warning, Costanti.AlertIncassoNegativo false, showMessage true and
		// the alertLocale setting on; showMessage is cleared only when the dialog is actually
		// shown, so later rebuilds do not show it again.
		if ( showWarning && ! Costanti.AlertIncassoNegativo && Costanti.curLocale.showMessage )
		{
			AlertDialog dialogWarning = new AlertDialog.Builder( v.getContext() ).create();

			if ( alertLocale )
			{
				dialogWarning.setTitle( "ATTENZIONE" );
				dialogWarning.setMessage( curLocale.Warning() );

				dialogWarning.show();

				Costanti.curLocale.showMessage = false;
			}
		}

		// The count row shows incSospToWOrk; the execute action is offered while it is above zero,
		// otherwise the reset action.
		if(curLocale.incSospTotali() > 0)
		{
			items.add( new EntryItem( "Num. Inc. Sosp.", false, String.valueOf( curLocale.incSospToWOrk() ) ) );

			if( curLocale.incSospToWOrk() > 0)
			{
				items.add( new EntryItem("EXECUTE_INC_SOS", "Calcola Incasso sospeso", true, ""  ) );
			}
			else
			{
				items.add( new EntryItem("RESET_INC_SOS", "Reset Incasso sospeso", true, ""  ) );
			}
		}

		// Net acconti from the locale and its devices: e.g. locale N 200, U 50, devices N 30, U 0
		// gives 200 - 50 + 30 - 0 = 180.
		double totaleAcconti= curLocale.Acconti.Totale("N",0) - curLocale.Acconti.Totale("U",0) + curLocale.Apparecchi.TotaleAcconti("N") - curLocale.Apparecchi.TotaleAcconti("U");

		// The LDS summary appears only when leggeStabilita holds at least one entry.
		if (curLocale.leggeStabilita.count() > 0)
		{

			items.add(new SectionItem("Legge di Stabilita"));

			items.add(new EntryItem("Recupero LDS", false, utility.ConvertDouble( this.curLocale.leggeStabilita.debitoTotale ) ) );

			items.add(new EntryItem("Mod.Rec.:" + this.curLocale.leggeStabilita.tipoCalcolo() ) );
		}


		items.add( new SectionItem( "Totali" ) );

		items.add( new EntryItem( "Esattore", false, utility.ConvertDoubleGraph( curLocale.IncassoEsattore(0,0) )  ) );
		items.add( new EntryItem( "Incassi", false, utility.ConvertDoubleGraph( curLocale.IncassoLocale(0,0) )) );
		items.add( new EntryItem( "Tasse", false, utility.ConvertDoubleGraph( curLocale.TotaleTasse(0,0) ) ) );
		items.add( new EntryItem( "Acconti", false, utility.ConvertDoubleGraph( totaleAcconti ) ) );
		items.add( new EntryItem( "Refill", false, utility.ConvertDoubleGraph( curLocale.TotaleRefillSocieta( 0, 0 ) ) ) );
		items.add( new EntryItem( "Sospesi", false, utility.ConvertDoubleGraph( curLocale.Sospesi.Totale( "S", 0, "", "" ) + curLocale.Sospesi.Totale( "N", 0, "", "" ) ) ) );
		items.add( new EntryItem( "Rientri", false, utility.ConvertDoubleGraph( curLocale.Sospesi.Totale( "R", 0, "", "" ) ) ) );
		items.add( new EntryItem( "Bonifici", false, utility.ConvertDoubleGraph( curLocale.Sospesi.Totale( "I", 0, "", "" ) ) ) );

		items.add( new  SectionItem( "Totali Incasso" ));

		items.add( new EntryItem( "Entrate", false, utility.ConvertDouble( curLocale.TotaleEntrate(0,0) ) ) );
		items.add( new EntryItem( "Uscite", false, utility.ConvertDouble( curLocale.TotaleUscite(0,0) ) ) );
		items.add( new EntryItem( "Lordo", false, utility.ConvertDouble( curLocale.TotaleLordo(0,0) ) ) );
		// Local share minus the total of type "L" sospesi, e.g. 500.00 - 80.00 gives 420.00.
		items.add( new EntryItem( "Parte Locale", false, utility.ConvertDouble( curLocale.IncassoLocale(0,0) - curLocale.Sospesi.Totale( "L", 0, "", "" )) ) );
		items.add( new EntryItem( "Parte Locale Cash", false, utility.ConvertDouble( curLocale.IncassoLocaleEffettivo(0,0) ) ) );
		items.add( new EntryItem( "Parte Societa'", false, utility.ConvertDouble( curLocale.IncassoSocieta(0,0) ) ) );

		items.add( new  SectionItem( "Tasse e oneri" ));
		items.add(new EntryItem("Rete", false, utility.ConvertDouble( curLocale.TotaleRete(0,0) ) ) );
		items.add(new EntryItem("PREU", false, utility.ConvertDouble( curLocale.TotalePREU(0,0) ) ) );
		items.add(new EntryItem("AAMS", false, utility.ConvertDouble( curLocale.TotaleAAMS(0,0) ) ) );
		// Onere and Spesa rows appear only when the locale has them and are formatted from
		// BigDecimal values.
		if (curLocale.hasOnere()) items.add(new EntryItem("Onere", false,utility.bigDecimal2String( curLocale.totaleOnere())));
		if (curLocale.hasSpesa()) items.add(new EntryItem("Spesa", false,utility.bigDecimal2String( curLocale.totaleSpesa())));


		items.add( new SectionItem( "Acconti" ) );

		items.add( new EntryItem( "AC", "Inserisci un nuovo acconto", true, "", true ) );

		// Acconti are indexed by KeyCouple "K1" to "Kn"; types N and U become ACC rows whose Code
		// is the acconto Key, used for editing and long-press deletion, while other types are
		// display only.
		for ( int i = 1; i <= curLocale.Acconti.Count(); i ++ )
		{
			String varKey = curLocale.Acconti.KeyCouple.get( "K" + i );

			ClsAcconto varAcc = new ClsAcconto();

			varAcc = curLocale.Acconti.Item( varKey );

			if ( varAcc.Tipo.equals( "N" ) || varAcc.Tipo.equals( "U" ) )
			{
				items.add( new EntryItem( "ACC", varAcc.Key, varAcc.TipoText(), true, utility.ConvertDouble( varAcc.Importo ) ) );
			}
			else
			{
				items.add( new EntryItem( varAcc.TipoText(), false, utility.ConvertDoubleGraph( varAcc.Importo ) ) );
			}
		}


		items.add( new EntryItem( "EXACC", "Utilizza Acconti", true, ""  ) );

		items.add( new EntryItem( "EXACC_COMPLETO", "Azzera acconto precedente", true, ""  ) );

		items.add( new SectionItem( "Sospesi/Rientri" ) );

		// Offered only when the effective local share is negative and the setting read under
		// "STANEG" is above zero; the click handler checks the negative share again.
		if (curLocale.IncassoLocaleEffettivo(0,0) < 0 && (utility.MAIN_GetSetting( "STANEG"  ) > 0 ))
		{
			items.add( new EntryItem( "LDS_SOSP", "Crea sospeso per LDS", true, ""  ) );
		}
		items.add( new EntryItem( "SOSP", "Inserisci un nuovo Sospeso/Rientro", true, "", true ) );


		if (curLocale.Sospesi != null && curLocale.Sospesi.Totale("I",0,"","")==0) {

			items.add(new EntryItem("BONIFICO_MANUALE", "Inserisci un nuovo bonifico", true, "", true));
		} // evito di poter inserire se esiste gia' un insoluto di bonifico

		// Lists sospesi other than P, G, D and L; those appear elsewhere: P in the macro or
		// Precedente rows, D below, G as Saldo generale and L under Recuperi LDS.
		for ( int i = 1; i <= curLocale.Sospesi.mColIndex.size(); i ++ )
		{
			String varKey = curLocale.Sospesi.mColIndex.get( "I" + i );

			ClsSospeso varSosp = new ClsSospeso();

			varSosp = curLocale.Sospesi.Item( varKey );

			if ( ! varSosp.Tipo.equals( "P" ) && ! varSosp.Tipo.equals( "G" ) && ! varSosp.Tipo.equals( "D" ) && ! varSosp.Tipo.equals( "L" ) )
			{
				items.add( new EntryItem( "SOSPI", varSosp.Key, varSosp.TipoText(), true, utility.ConvertDouble( varSosp.Importo ) ) );
			}
		}



		// Shows each macro sospeso when any exist, otherwise one "Precedente" row from the first
		// type "P" sospeso.
		if (caricaMacroSospesi().size() > 0 )
		{
			for ( int i = 0; i < caricaMacroSospesi().size(); i ++ )
			{
				ClsSospeso tmp = caricaMacroSospesi().get(i);

				items.add(new EntryItem( tmp.getMacroName(), utility.ConvertDouble( tmp.Importo ) ) );
			}
		}
		else
		{
			items.add(new EntryItem( "Precedente", CaricaSospeso( "P" ) ));
		}


		// Type "D" sospesi are listed as display-only rows with an empty key.
		for ( int i = 1; i <= curLocale.Sospesi.mColIndex.size(); i ++ )
		{
			String varKey = curLocale.Sospesi.mColIndex.get( "I" + i );
			ClsSospeso varSos = new ClsSospeso();

			varSos = curLocale.Sospesi.Item( varKey );

			if(varSos.Tipo.equals("D"))
			{
				items.add( new EntryItem( "", varSos.TipoText(), false, utility.ConvertDouble( varSos.Importo ) ) );
			}
		}

		// Amount of the first type "G" sospeso, or "0.00" when there is none.
		items.add( new EntryItem( "Saldo generale", CaricaSospeso( "G" ) ) );

		// Bonifico plan rows appear only with a positive frequency; the first shows amount, euro
		// sign, then frequency followed by "gg".
		if (curLocale.frequenzaPianoBonifico > 0)
		{
			items.add( new EntryItem( "Piano Bon.", false, utility.bigDecimal2String(this.curLocale.importoPianoBonifico)+"€"+" / "+ this.curLocale.frequenzaPianoBonifico + " gg"));
			items.add( new EntryItem( "Piano Bon. Tot.", false, utility.bigDecimal2String(this.curLocale.totalePianoBonifico)));
			items.add(new EntryItem( "Piano Bon. Conguaglio", false,utility.bigDecimal2String( this.curLocale.totaleConguaglio())));
		}

		// Type "L" sospesi use the SOSPI key, so tapping opens the sospeso editor and a long press
		// can delete them.
		if (curLocale.leggeStabilita.count() > 0)
		{
			items.add(new SectionItem("Recuperi LDS"));

			items.add(new EntryItem("LDS_NEW", "Inserisci nuovo Recupero LDS", true, "", true));

			items.add( new EntryItem( "Debito Totale", false, utility.ConvertDouble( this.curLocale.leggeStabilita.debitoTotale ) ) );

			items.add( new EntryItem( "Versato precedente", false, utility.ConvertDouble( this.curLocale.leggeStabilita.versatoTotale   ) ) );

			for ( int i = 1; i <= curLocale.Sospesi.mColIndex.size(); i ++ )
			{
				String varKey = curLocale.Sospesi.mColIndex.get( "I" + i );
				ClsSospeso varSos = new ClsSospeso();

				varSos = curLocale.Sospesi.Item( varKey );

				if(varSos.Tipo.equals("L"))
					items.add( new EntryItem( "SOSPI", varSos.Key, varSos.TipoText(), true, utility.ConvertDouble( varSos.Importo ) ) );
			}

		}

		items.add( new SectionItem( "Arrotondamenti" ) );

		items.add( new EntryItem( "ARR", "Inserisci un nuovo Arrotondamento", true, "", true ) );

		// Sconti are indexed by mColIndex "I1" to "In" with n from Count(); keys that resolve to
		// null are skipped.
		for ( int i = 1; i <= Costanti.curLocale.Sconti.Count(); i ++ )
		{
			ClsSconto tmp = new ClsSconto();

			tmp = Costanti.curLocale.Sconti.Item( Costanti.curLocale.Sconti.mColIndex.get( "I" + i ));

			if ( tmp != null )
			{
				items.add( new EntryItem( "ARRI", tmp.Key, tmp.TipoText(), true, utility.ConvertDouble(tmp.Importo)) );
			}
		}



		items.add( new SectionItem( "Fondo cassa" ) );

		items.add( new EntryItem( "UTI", "Utilizza fondo cassa", true, "", true ) );

		// Movements of type "U" for this locale; each row's Code is the movement id that UTII taps
		// store, and description and amount come from Costanti.movimentazioni.
		ArrayList<ItemWithIdMov> temp = GetLists.getMovimentazioniIdLocale( "U", Costanti.curLocale.IdDb );

		for ( int i = 0; i < temp.size(); i ++ )
		{

			ClsMovimentazione tmp = Costanti.movimentazioni.Item( temp.get( i ).getID() );

			items.add( new EntryItem( "UTII", temp.get( i ).getID(), tmp.Descrizione, true, utility.ConvertDouble( tmp.Importo ) ) );

		}

		items.add( new SectionItem( "Versamenti" ) );

		items.add( new EntryItem( "VER", "Versamenti in banca", true, "", true ) );

		// Reuses temp for the type "V" movements, shown as VERI rows.
		temp = GetLists.getMovimentazioniIdLocale( "V", Costanti.curLocale.IdDb );

		for ( int i = 0; i < temp.size(); i ++ )
		{
			ClsMovimentazione tmp = Costanti.movimentazioni.Item( temp.get( i ).getID() );

			items.add( new EntryItem( "VERI", temp.get( i ).getID(), tmp.Descrizione, true, utility.ConvertDouble( tmp.Importo ) ) );
		}

		items.add( new SectionItem( "Hopper / Refill" ) );

		items.add( new EntryItem( "Refill Societa'", false, utility.ConvertDouble( curLocale.TotaleRefillSocieta( 0, 0 )  ) ) );

		items.add( new EntryItem( "Refill Locale", false, utility.ConvertDouble( curLocale.TotaleRefillLocale(0,0) ) ) );

		items.add( new EntryItem( "Refill da recuperare", false, utility.ConvertDouble( this.curLocale.SaldoRefillRecuperare() ) ) );

		items.add( new SectionItem( "Altre informazioni" ) );

		// Previous income date converted to dd/MM/yyyy.
		items.add( new EntryItem( "Inc. precedente", utility.convertDatafromFile( curLocale.DataIncassoPrecedente, "dd/MM/yyyy" )));

		items.add( new EntryItem( "Bolletta Numero", false, curLocale.BollettaIncasso ) );
		items.add( new EntryItem( "Codice", false, curLocale.Vese ) );

		items.add(new EntryItem( "Telefono " + this.curLocale.Telefono, false, ""));

		items.add(new EntryItem( "Cellulare "  + this.curLocale.SMSNumber , false, ""));


		String value = "";

		// Null or empty notes fall back to a fixed placeholder row.
		if ( curLocale.Note != null && ( ! curLocale.Note.equals( "" ) ) )
		{
			value = curLocale.Note;
		}
		else
		{
			value = "Nessuna nota inserita";
		}

		items.add( new EntryItem( value, false, "" ) );

		return items;
	}

	/**
	 * Rebuilds the list on every resume, so returning from any editor started by a tap shows
	 * updated totals; the listeners are set after the adapter.
	 */
	@Override
	public void onResume()
	{
		super.onResume();

		caricaLista();

		lista.setOnItemClickListener( this );

		lista.setOnItemLongClickListener( this );
	}

	/**
	 * Always creates a new adapter, unlike the branches that push rows into the existing one with
	 * SetItems.
	 */
	private void caricaLista()
	{
		EntryAdapter adapter = new EntryAdapter( v.getContext(), GetList() );
		lista.setAdapter( adapter );
		adapter.notifyDataSetChanged();
	}

	/**
	 * Returning false leaves the long click unconsumed.
	 */
	@Override
	public boolean onLongClick( View v )
	{
		return false;
	}

	/**
	 * Only ARRI, SOSPI and ACC rows can be deleted; returning true after showing the dialog
	 * consumes the long press so the normal tap does not also fire.
	 */
	@Override
	public boolean onItemLongClick( AdapterView< ? > parent, View view, int position, long id )
	{
		if ( ! items.get( position ).isSection() )
		{
			EntryItem EI = ( ( EntryItem ) items.get( position ) );

			final String Scelta = EI.key;

			if ( DeleteItem( Scelta ) )
			{
				// Code and Scelta are captured as finals for the dialog listener, which runs after
				// this method has returned.
				final String Code = EI.Code;

				AlertDialog.Builder builder = new AlertDialog.Builder( v.getContext() );
				builder.setTitle( "Attenzione" );
				builder.setMessage( "Vuoi eliminare l'elemento selezionato?" );

				builder.setPositiveButton( "SI", new DialogInterface.OnClickListener()
				{

					public void onClick( DialogInterface dialog, int which )
					{

						// On confirmation the entry is removed, the locale saved with SENT at 0,
						// and the list rebuilt with a new adapter.
						RemoveElement( Scelta, Code );

						Costanti.curLocale.SENT = 0;

						SaveFiles.SaveLocale( Costanti.curLocale );

						items = new ArrayList< >();

						EntryAdapter adaptertmp = new EntryAdapter( v.getContext(), GetList() );

						lista.setAdapter( adaptertmp );

						adaptertmp.notifyDataSetChanged();

						dialog.dismiss();
					}
				} );
				builder.setNegativeButton( "NO", new DialogInterface.OnClickListener()
				{

					public void onClick( DialogInterface dialog, int which )
					{
						dialog.dismiss();
					}
				} );

				AlertDialog AD = builder.create();

				AD.show();

				return true;
			}
		}

		return false;
	}

	/**
	 * Each branch reads the entry first so its type text and amount can be logged as a "D" item
	 * before it is removed by Code; other keys do nothing.
	 */
	private void RemoveElement( String Scelta, String Code )
	{
		if ( Scelta.equals( "ARRI" ) )
		{
			ClsSconto tmp = Costanti.curLocale.Sconti.Item( Code );

			new ClsLogItem( "Contabilita Locale", "Cancellato Sconto " + tmp.TipoText(), "D", 0, utility.ConvertDouble( tmp.Importo ), "0" );

			Costanti.curLocale.Sconti.Remove( Code );
		}

		if ( Scelta.equals( "SOSPI" ) )
		{
			ClsSospeso tmp = Costanti.curLocale.Sospesi.Item( Code );

			new ClsLogItem( "Contabilita Locale", "Cancellato Sospeso " + tmp.TipoText(), "D", 0, utility.ConvertDouble( tmp.Importo ), "0" );

			Costanti.curLocale.Sospesi.Remove( Code );
		}

		if ( Scelta.equals( "ACC" ) )
		{
			ClsAcconto tmp = Costanti.curLocale.Acconti.Item( Code );

			new ClsLogItem( "Contabilita Locale", "Cancellato Acconto " + tmp.TipoText(), "D", 0, utility.ConvertDouble( tmp.Importo ), "0" );

			Costanti.curLocale.Acconti.Remove( Code );
		}
	}

	/**
	 * ARRI and SOSPI match ignoring case and ACC matches exactly; the keys GetList sets are upper
	 * case, so the result is the same for all three.
	 */
	private boolean DeleteItem(String Scelta)
	{
		if (Scelta.equalsIgnoreCase("ARRI"))return true;
		if (Scelta.equalsIgnoreCase("SOSPI"))return true;
		if (Scelta.equals("ACC"))return true;
		return false;
	}

	private void goToPortaleMobile( String vese, String initUrl )
	{
		// Link al portale mobile
		Intent portaleMobileIntent = new Intent( context, LTMPortaleMobileActivity.class );

		// The portal activity receives the Vese code under "vese", the start URL under "awp" and
		// isProd set to true.
		Bundle bundle = new Bundle();

		Log.e( "VESE_SELECTED", vese );

		bundle.putString( "vese", vese );

		bundle.putString( "awp", initUrl );

		bundle.putBoolean( "isProd", true ); // forzatura IS-PROD

		portaleMobileIntent.putExtras( bundle );

		startActivity( portaleMobileIntent );
	}
}
