/*
 * Keeps a fixed table that maps short option codes to Italian descriptions of what each option
 * switches on or off. The constructor calls initCol, which fills the map once, so an instance is
 * ready as soon as it is built. Most descriptions start with a category such as "Generale",
 * "Acconti" or "Hopper", followed by " - ". The entries from NOSETUP onward have no category
 * prefix. Some codes end in "(" and their descriptions carry a number in parentheses. Elsewhere in
 * the program, ClsMoveApparecchio.codiceApparecchio reads the NOIDE setting through
 * utility.MAIN_GetSetting.
 */
package com.veltetix.core.Item;

import com.veltetix.model.Costanti;

import java.util.ArrayList;
import java.util.HashMap;

public class configurazioni {

	/**
	 * Maps each option code to its description text. A HashMap keeps no insertion order, so the
	 * category grouping in initCol is not kept when reading the map back.
	 */
	private HashMap<String, String> configs = new HashMap<String, String>();

	/**
	 * Fills the whole table at construction, so nothing needs to be called before lookups.
	 */
	public configurazioni() {
          initCol();
	}

	/**
	 * Uses put, so adding a code that is already present replaces its earlier description rather
	 * than keeping both.
	 */
	private void add(String key, String val) {
		 configs.put(key, val);
	}

	/**
	 * Returns the stored description, or an empty string for an unknown code, so callers never get
	 * null back. For example, "DEBUG" returns its "Generale - ..." text and "XYZ" returns "".
	 */
	private String getValue(String key){
		if (configs.get(key)!=null) {
			return configs.get(key);
		}
         return "";
	};

	public ArrayList<String> getConfigList(){
	    String ST= Costanti.ST;
	    return new ArrayList<String>();
	};

	/**
	 * Registers every option in category blocks. Keeping the category word before " - " in each
	 * text is what groups related options when they are shown.
	 */
	private void initCol(){
		
		add("DEBUG", "Generale - Attiva il log su palmare");
		add("NOCHDPERC", "Generale - Blocca il cambio della percentuale dell'apparecchio");
		add("NOCHDRET", "Generale - Blocca la modifica dell'importo delle Rete");
		add("NOVLT", "Generale - Non caricare le VLT nel giro ");
		add("NOACC", "Generale - Non caricare gli Accessori nel giro");
		// When this option is active, ClsMoveApparecchio.codiceApparecchio shows Codice instead of
		// Identificativo. It checks for a setting value of 0 before it uses Identificativo.
		add("NOIDE", "Generale - Usa Matricola come campo Codice AWP");
		add("MSGNI", "Generale - Avverte esattore se ci sono apparecchi non incassati nel locale");
		add("PARON", "Generale - Consente inserimento contatori parziali");
		add("NOMEC", "Generale - Ignora conteggio dai contatori meccanici se vengono immessi");		
		add("NOFC", "Generale - Nascondi la gestione del fondo cassa esattore");
		add("NOMV", "Generale - Nascondi la gestione dei versamenti in banca");		
		add("NOMAN", "Generale - Non permettere inserimento manuale contatori");
		add("TBLUP", "Generale - Aggiorna le tabelle di servizio automaticamente");		
		add("ICSDI", "Generale - Utilizza la data di incasso effettiva per gli incassi sospesi");
		add("GIESC", "Generale - Considera i criteri di esclusione giorni impostati sui giri");

		
		
		// The Acconti options relate to the advance entries that ClsAcconto and ColAcconti hold.
		add("CHKACC", "Acconti - Verifica che gli acconti utilizzati siano coerenti con quelli disponibli");
		add("UAAU", "Acconti - Utilizza automaticamente gli acconti per macchina durante l'incasso");
		// Same as UAAU but uses the advances completely. The trailing T marks the stronger
		// variant, in the same way HOPRIAT below relates to HOPRIA.
		add("UAAUT", "Acconti - Utilizza automaticamente e completamente gli acconti per macchina durante l'incasso");
		add("UAAL", "Acconti - Utilizza automaticamente gli acconti per locale durante l'incasso");
		add("DTLACC", "Acconti - Trasferisce sul palmare la lista di dettaglio degli acconti effettuati");
		add("ACC6A", "Acconti - Imputa, in fase di stampa, gli acconti generici alla società che gestisce i comma 6A");
		
		add("ANTRIE", "Antiriciclaggio - Scala automaticamente i rientri dall'importo del bonifico");		
		add("BONNEG", "Antiriciclaggio - Consenti importi del bonifico negativi");			
		
		add("STANEG", "Stabilita - Forza recupero di LDS oltre la capienza dell'esazione usando il sospeso");
		
		add("ATREF", "Hopper - Calcola refill dal livello hopper generale");		
		add("ATHOP", "Hopper - Calcola livello hopper generale dal cassetto");		
		add("ATRIM", "Hopper - Aggiunge al refill societa i refill rimborsati");
		add("HOPDV", "Hopper - Mostra la carica hopper divisa fra Societa e Locale");
		add("HOPRIA", "Hopper - Ripristina gli hopper a livello automaticamente");
		add("HOPRIAT", "Hopper - Ripristina gli hopper a livello automaticamente senza controllo cassetto");
		add("HOPFOR", "Hopper - Scala dalla raccolta la quota locale dei fondi cassa iniziali");
		add("HOPDTL", "Hopper - Utilizza i contatori degli Hopper");		
		add("HOPNLO", "Hopper - Nascondi Refill locale");
		
		add("PRNSCO", "Stampe - Attiva la stampa del progressivo sulle ricevute e sui riepiloghi");
		add("NOSTBREAK", "Stampe - Stampa i riepiloghi molto lunghi senza una pausa ogni 75 righe.");
		
		
		add("LNGESA", "Controlli - Attiva il login completo per l'esattore (seleziona esattore, mezzo e kilometri)");
		add("TRCTMP", "Controlli - Attiva il tracking del tempo trascorso nel locale");
		add("INCLET", "Controlli - Consenti registrazione incassi solo da letture dirette");
				
        add("AUTSOS", "Autorizzazioni - Attiva la richiesta di un codice di autorizzazione per un nuovo sospeso");
        add("AUTSCO", "Autorizzazioni - Attiva la richiesta di un codice di autorizzazione per un sconto");
        add("AUTBON", "Autorizzazioni - Attiva la richiesta di un codice di autorizzazione per un bonus");
        add("AUTSCA", "Autorizzazioni - Attiva la richiesta di un codice di autorizzazione per uno scarto");
		// These four codes end in an open parenthesis, so a lookup must include that character:
		// "LIMSOS" alone is not a key. The "(0)" in each text shows the amount in euro above which
		// authorisation is needed.
		add("LIMSOS(", "Autorizzazioni - Accetta sospesi solo se autorizzati quando superano l'importo di (0) euro");
		add("LIMSCO(", "Autorizzazioni - Accetta sconti solo se autorizzati quando superano l'importo di (0) euro");
		add("LIMBON(", "Autorizzazioni - Accetta bonus solo se autorizzati quando superano l'importo di (0) euro");
		add("LIMSCA(", "Autorizzazioni - Accetta scarti solo se autorizzati quando superano l'importo di (0) euro");
        
		add("PIARIE", "Sospesi - Gestisce i sospesi con il piano di rientro");
		add("RIEFOR", "Sospesi - Forza il rientro sulla raccolta in base alle impostazione del profilo");
		add("DTLSOSP", "Sospesi - Carica il dettaglio sospesi per causale per ogni locale");
		add("SOSPCOE", "Sospesi - Verifica che le causali di Rientro siano coerenti con i Sospesi");
		add("SOSRSS", "Sospesi - Recupera sempre ed in automatico il sospeso precedente durante l'incasso");		
		
		add("DTLRIC", "Ricambi - Carica i codici ricambio sul palmare");

		add("GUAESA", "Guasti - Carica solo i Guasti aperti nei Locali dell'Esattore");
		// Also ends in "(". Its text carries a day count, (40), that limits how old an open fault
		// can be and still be loaded.
		add("GUAGGA(", "Guasti - Carica i Guasti Aperti da non oltre (40) giorni");
		
		// From here on the descriptions have no "Category - " prefix, so any code that splits on "
		// - " finds no category for these options.
		add("NOSETUP","Imposta la configurazione del Cash direttamente da Manager Noleggio ALO:");
		add("STSWC6", "Mostra solo il menu di stampa specifico per i comma 6A");
		add("SWWEBS", "Attiva l'uso del websyncro (GPRS) per lo scambio dei dati");
		add("SWSHRI", "Visualizzare il riepilogo a video in modo automatico");
		add("SWCMU", "Raggruppa in fase di stampa le tasse (PREU,AAMS e RETE) in un unico importo");
		add("STSIN", "Stampa solo apparecchi incassati");
		add("STSPA", "Stampa solo contatori parziali");
		add("FOINE", "Permette di registrare incassi quando la macchina è in negativo");
		add("SWCOGTO", "Somma nelle stampe al totale società anche le tasse");
		add("PRTFISC", "Mette il testo fiscale nella ricevuta");
		add("SWTOERI", "Visualizza il totale esattore sulla ricevuta");
		add("SWTOIRI", "Visualizza il Totale IN sulla Ricevuta");
		add("SWTOORI", "Visualizza il Totale OUT sulla Ricevuta");
		add("NOSCART", "Non permette di registrare scarti sugli incassi");
		
		// TRATTO IL MENU DEGLI STAMPATI
		add("NOSTTC6", "Nasconde Menu Stampa Ricevuta Comma6");
		add("NOSTTAL", "Nasconde Menu Stampa Ricevuta Altri");
		add("NOSTTUT", "Nasconde Menu Stampa Ricevuta");
		add("NOSTTCO", "Nasconde Menu Stampa Ricevuta Concessionario");
		add("NOSTRC6", "Nasconde Menu Stampa Riepilogo Comma6");
		add("NOSTRAL", "Nasconde Menu Stampa Riepilogo Altri");
		add("NOSTRUT", "Nasconde Menu Stampa Riepilogo Tutti");
		add("NOSTRCO", "Nasconde Menu Stampa Riepilogo Concessionario");
		add("NOSTRRA", "Nasconde Menu Stampa Rapporto Raccolta");
		
		// Links the scarti options with the bonus options: a discard on the company share becomes
		// a bonus to the venue.
		add("BONSCAR", "In automatico carica eventuali scarti sulla parte società creando un bonus al locale");
		
		add("TOTSOTL", "Mette il totale società nella finestra dei totali locale.");
		
	}
}
