/*
 * An abstract base that each app subclasses to supply partner adapters, server URLs, preferences
 * and an age policy. The constructor builds the adapter list once, and name lookups go through a
 * map filled from that list on first use.
 */
package com.velsavan.ad;

import android.content.Context;
import android.content.SharedPreferences;

import com.velsavan.ad.common.LogTool;
import com.velsavan.ad.manager.AgePolicyManager;
import com.velsavan.ad.partner.PartnerAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class  AdManagerCustomizer {
	private final String tag = "ZAD:AdManagerCustomizer";
	private Map<String,PartnerAdapter> partnerAdapterMap=new HashMap<String,PartnerAdapter>();
	private ArrayList<PartnerAdapter> partnerAdapters;
	
	/**
	 * Calls the abstract buildPartnerAdapters during construction. Java runs the override before
	 * the subclass's own field initializers, so the override must not rely on them.
	 */
	public AdManagerCustomizer() {
		this.partnerAdapters = buildPartnerAdapters();
	}
	//implemented by subclasses
	protected  abstract  ArrayList<PartnerAdapter> buildPartnerAdapters();
	public abstract String getAdConfigServerUrl(boolean isProduction);
	public abstract String getBiServerUrl(boolean isProduction);
	public abstract SharedPreferences getPreferences(String name, Context context);
	public abstract AgePolicyManager createAgePolicy(SharedPreferences pref);
	
	/**
	 * Maps adapter name to SDK version. An adapter that throws is logged and skipped. If two
	 * adapters share a name, the later one wins.
	 */
	public Map<String, String> getPartnerInfo(){
		Map<String,String> result=new HashMap<String,String>();
		try{
			for(PartnerAdapter adapter: getPartnerAdapterList()){
				try{
					result.put(adapter.getName(), adapter.getSDKVersion());
				}catch(Exception e){
					LogTool.e(tag, e.getLocalizedMessage());
				}
			}
			
			return result;
		}catch(Exception e){
			LogTool.e(tag, e.getMessage());
			return result;
		}
	}
	
	/**
	 * When names repeat, a later adapter overwrites an earlier one.
	 */
	private void populatePartnerMap(){
		for(PartnerAdapter adapter: partnerAdapters)
			partnerAdapterMap.put(adapter.getName(), adapter);
	}
	
	public PartnerAdapter getPartnerAdapter(String name){
		// If the list is empty the map stays empty, so every lookup repeats the fill. A name that
		// is not found gives null.
		if(partnerAdapterMap.isEmpty()){
			populatePartnerMap();
		}
		return partnerAdapterMap.get(name);
	}
	
	public List<PartnerAdapter> getPartnerAdapterList(){
		return this.partnerAdapters;
	}
}
