package com.veltetix.data.apparecchi;

import com.veltetix.filemanager.utility;
import com.veltetix.model.Costanti;

import java.util.ArrayList;
import java.util.HashMap;

public class ColAcconti {
	
	/**
	 * KeyCouple maps K1..Kn to keys in insertion order. Every ordered walk runs from K1 up to
	 * size(), so the numbering must stay contiguous.
	 */
	public HashMap<String, ClsAcconto> mCol = new HashMap<String, ClsAcconto>();
	public HashMap<String,String> KeyCouple = new HashMap<String,String>(); // Controparte dei valori : K1, K2 etc.
	
	public long SocietaDefault = 0;
	
	/**
	 * A company id of 0 falls back to SocietaDefault. Tipo "U" with default 4 gives "U_S:4".
	 */
	public String getKey(ClsAcconto c){
		String Key = "";
		Key += c.Tipo;
		if(c.IdSocieta==0){
			if(this.SocietaDefault>0){
				Key += "_S:"+this.SocietaDefault;
			}
		}else{
			Key += "_S:"+c.IdSocieta;
		}
		return Key;
	}
	
	/**
	 * With SocietaDefault > 0, the suffix is appended and IdSocieta is overwritten, even when the
	 * key already names a company. Only a positive amount or type D is stored. Otherwise the
	 * return value is whatever was stored earlier under that key, or null. A stored add appends
	 * a new K entry only for a key not yet present.
	 */
	public ClsAcconto Add(ClsAcconto c){
		if(c.Key.equals("")){
			c.Key = c.Tipo;
		}
		if(this.SocietaDefault>0){
			c.Key += "_S:"+this.SocietaDefault;
			c.IdSocieta = this.SocietaDefault;
		}
		if(c.Importo>0 || c.Tipo.equals("D")){
			if(!this.KeyExist(c.Key)) this.KeyCouple.put("K"+(this.KeyCouple.size()+1), c.Key);
			this.mCol.put(c.Key, c);
		}
		// This has a side effect on the current locale: an empty collection date there is filled
		// from the acconto's date.
		if(Costanti.curLocale != null){
			// Se il locale corrente non ha ancora una data di incasso, usa quella dell'acconto
			if(Costanti.curLocale.DataIncasso == null){
				Costanti.curLocale.DataIncasso = "";
			}
			if(Costanti.curLocale.DataIncasso.equals("") && c.Data != null){
				Costanti.curLocale.DataIncasso = c.Data;
			}
		}
		return this.mCol.get(c.Key);
	}
	
	public boolean KeyExist(String k){
		return (this.mCol.get(k)!=null);
	}
	
	/**
	 * The type equals the key. Each new entry takes a progressivo from the local settings,
	 * consuming one number.
	 */
	public ClsAcconto AddIfNotExist(String k){
		if(!this.KeyExist(k)){
			ClsAcconto c = new ClsAcconto();
			c.Key = k;
			c.Tipo = k;
			if(c.Progressivo == 0){
				c.Progressivo = Costanti.LocalSetting.GetNextProgressivo(Costanti.applicationContext);			
			}
			System.out.println("PROGRESSIVO ---->"+c.Progressivo);
			this.KeyCouple.put("K"+(this.KeyCouple.size()+1), c.Key);
			this.mCol.put(c.Key, c);
			return c;
		}else{
			return this.mCol.get(k);
		}
	}
	
	/**
	 * The key is the type alone, with no company. A new entry is stamped with the current date.
	 */
	public ClsAcconto AddIfNotExist(ClsAcconto c){
		String k = c.Tipo;
		if(!this.KeyExist(k)){
			c.Key = k;
			c.Data = utility.GetCurrentDate();
			this.KeyCouple.put("K"+(this.KeyCouple.size()+1), c.Key);
			this.mCol.put(c.Key, c);
			return c;
		}else{
			return this.mCol.get(k);
		}
	}
	
	/**
	 * Drops the entries that never received a progressivo.
	 */
	public void ClearUnused(){
		for(int i=1;i<=this.KeyCouple.size();i++){
			String k = this.KeyCouple.get("K"+i);
			ClsAcconto c = this.Item(k);
			if(c!=null && c.Progressivo==0){
				this.Remove(k);
				i--;
			}
		}
	}
	
	/**
	 * Rebuilds KeyCouple without k and renumbers it. Removing K2 of three entries makes the old K3
	 * the new K2.
	 */
	public void Remove(String k){
		HashMap<Integer,String> KeyTmp = new HashMap<Integer,String>();
		HashMap<String,String> KeyCoupleTmp = this.KeyCouple;
		this.KeyCouple = new HashMap<String,String>();
		int i=1;
		int i2=1;
		while(i<=KeyCoupleTmp.size()){
			String Key = KeyCoupleTmp.get("K"+i);
			if(!k.equals(Key)){
				this.KeyCouple.put("K"+i2, Key);
				i2++;
			}
			i++;
		}
		this.mCol.remove(k);
	}
	
	/**
	 * A missing key gives a new empty acconto, never null.
	 */
	public ClsAcconto Item(String k){
		if(this.KeyExist(k)){
			return this.mCol.get(k);
		}
		return new ClsAcconto();
	}
	
	/**
	 * The result follows insertion order.
	 */
	public ArrayList<ClsAcconto> GetListByType(String Type){
		ArrayList<ClsAcconto> lista = new ArrayList<ClsAcconto>();
		for(int i=1;i<=this.KeyCouple.size();i++){
			String key = this.KeyCouple.get("K"+(i));
			ClsAcconto c = this.mCol.get(key);
			if(c.Tipo.equals(Type)){
				lista.add(c);
			}
		}
		return lista;
	}
	
	/**
	 * An id of 0 skips the company check.
	 */
	public boolean CheckCoerenza(String k, String t, long id){
		boolean a = this.Item(k).Tipo.equals(t);
		if(id>0){
			a = a && this.Item(k).IdSocieta == id;
		}
		return a;
	}
	
	/**
	 * Sums amounts of type t for company id. An id of 0 sums all companies.
	 */
	public double Totale(String t, long id){
		Double importo = 0.00;
		for(int i=1;i<=this.KeyCouple.size();i++){
			String k = this.KeyCouple.get("K"+i);
			ClsAcconto a = this.mCol.get(k);
			if(this.CheckCoerenza(a.Key, t, id)){
				importo += a.Importo;
			}
		}
		return importo;
	}
	
	public int Count(){
		return this.mCol.size();
	}
}
