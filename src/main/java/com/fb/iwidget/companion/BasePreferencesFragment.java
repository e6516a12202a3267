/*
 * Preference fragment that loads its XML from the "res_id" argument. On each start it walks the
 * preference tree and hands every leaf preference to onLoadPreference, which by default makes this
 * fragment that preference's change and click listener. Subclasses implement those listener
 * methods and can override onLoadPreference to set up single preferences.
 */
package com.fb.iwidget.companion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.preference.PreferenceFragment;
import android.preference.PreferenceGroup;
import android.preference.PreferenceScreen;
import android.util.Log;

import java.util.ArrayList;

@SuppressLint("Override")
public abstract class BasePreferencesFragment extends PreferenceFragment implements Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// load preferences resource
		int id = getArguments().getInt("res_id", -1);
		if(id != -1) addPreferencesFromResource(id);
	}

	@Override
	public void onStart(){
		super.onStart();
		for(Preference pref: getPreferenceList(getPreferenceScreen(),new ArrayList<Preference>())){
			onLoadPreference(pref);
		}
	}

	@Override
	public Context getContext() {
		return getActivity() != null ? getActivity().getBaseContext() : null;
	}
	
	public void setSummary(String preference, String string) {
		try {
			Preference pref = findPreference(preference);
			// An unknown key makes findPreference return null; the resulting exception is caught
			// and only logged.
			pref.setSummary(string);
		} catch (Exception ex) {
			Log.d("debug", "Preference not found!");
		}
	}

	public boolean isPreferenceKey(Preference pref,int...keys){
		boolean found=false;
		for(int key:keys){
			// Each argument is a string resource id; a preference without a key never matches.
			if(pref.getKey()!=null&&pref.getKey().equals(getString(key))){
				found=true;
				break;
			}
		}
		return found;
	}

	public void onLoadPreference(Preference pref) {
		pref.setOnPreferenceChangeListener(this);
		pref.setOnPreferenceClickListener(this);
	}
	@SuppressWarnings("deprecation")
	private ArrayList<Preference> getPreferenceList(Preference p,ArrayList<Preference> list){
		
		// The walk is depth first and descends only into PreferenceScreen and PreferenceCategory,
		// so other groups are listed as leaves. A screen holding one category of two switches
		// yields just those two switches.
		if(!(p instanceof PreferenceScreen||p instanceof PreferenceCategory))
			list.add(p);
		else{
			PreferenceGroup pGroup=(PreferenceGroup)p;
			int count=pGroup.getPreferenceCount();
			for(int i=0;i<count;i++){
				getPreferenceList(pGroup.getPreference(i),list);
			}
		}
		
		return list;
	}

	
}
