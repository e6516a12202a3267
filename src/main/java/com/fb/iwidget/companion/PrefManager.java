/*
 * Wraps the app's private SharedPreferences file with typed getters and setters, keyed either by a
 * string resource ID (resolved through mContext.getString) or, in the "Dynamic" methods, by a raw
 * key string. Getters that take no default look up one in a resource of the matching type whose
 * name equals the key string, found with getIdentifier. getBundle and commitPreferences copy
 * String, Boolean, Integer and Long entries between the store and a Bundle, and skip any other
 * type. Setters write with apply() and return this, so calls can be chained. The singleShot
 * helpers read a flag that defaults to true and turn it to false, so they report true only on the
 * first call.
 */
package com.fb.iwidget.companion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import java.util.Map;

@SuppressLint("InlinedApi")
public class PrefManager
{
	/**
	 * Fetched once in the constructor and shared by every read and write, so all methods see the
	 * same file.
	 */
	private SharedPreferences prefs;
	private Context mContext;
	
	public PrefManager(Context context)
	{
		mContext = context;
		prefs = getSharedPreferences(context);
	}
	
	@SuppressWarnings("deprecation")
	private static SharedPreferences getSharedPreferences(Context context)
	{
		// From API 11 the file is opened by name with MODE_PRIVATE, using the package name plus
		// "_preferences", the same name the default preferences use, so both branches read one
		// store.
		if (Build.VERSION.SDK_INT < 11) return PreferenceManager.getDefaultSharedPreferences(context);
		else return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
	}
	
	public Bundle getBundle()
	{
		Bundle bundle = new Bundle();
		// Float values and string sets present in the store are not copied, because only four
		// types are checked below.
		Map<String, ?> allParts = prefs.getAll();
		for (Map.Entry<String, ?> entry : allParts.entrySet()) 
		{
		    Object value = entry.getValue();
		    if (value instanceof String) bundle.putString(entry.getKey(), (String) value);
		    else if (value instanceof Boolean) bundle.putBoolean(entry.getKey(), (Boolean) value);
		    else if (value instanceof Integer) bundle.putInt(entry.getKey(), (Integer) value);
		    else if (value instanceof Long) bundle.putLong(entry.getKey(), (Long) value);
		}
		return bundle;
	}
	
	public void commitPreferences(Bundle bundle)
	{
		// A null bundle writes nothing; otherwise every key of a supported type goes into one
		// editor and is saved by a single apply().
		if (bundle != null)
		{
			SharedPreferences.Editor editor = prefs.edit();
			for (String key : bundle.keySet())
			{
				Object value = bundle.get(key);
				if (value instanceof String) editor.putString(key, (String) value);
				else if (value instanceof Boolean) editor.putBoolean(key, (Boolean) value);
				else if (value instanceof Integer) editor.putInt(key, (Integer) value);
				else if (value instanceof Long) editor.putLong(key, (Long) value);
			}
			editor.apply();
		}
	}
	
	public void clearAll()
	{
		try
		{ 
			// Any exception from the clear is caught and dropped, so callers get no sign of
			// failure.
			prefs.edit().clear().apply();
		}
		catch(Exception e) 
		{
		}
	}
	
	private int getResourceId(String resName, String defType)
	{
		// Returns 0 when no resource of that name and type exists in this package.
		return mContext.getResources().getIdentifier(resName, defType, mContext.getPackageName());
	}
	
	public int defaultInt(int nameResId)
	{
		// For a key whose string is "x", this reads the integer resource named "x"; if that
		// resource is missing, getInteger(0) throws Resources.NotFoundException to the caller.
		int res = getResourceId(mContext.getString(nameResId), "integer");
		return mContext.getResources().getInteger(res);
	}
	
	public boolean defaultBool(int nameResId)
	{
		// Unlike defaultInt and defaultString, a missing bool resource is caught here and gives
		// false.
		boolean res = false;
		try
		{
			res = mContext.getResources().getBoolean(getResourceId(mContext.getString(nameResId), "bool"));
		}
		catch(Resources.NotFoundException e)
		{
		}
		return res;
	}
	
	public String defaultString(int nameResId)
	{
		int res = getResourceId(mContext.getString(nameResId), "string");
		// As in defaultInt, a missing string resource makes getString(0) throw.
		return mContext.getString(res);
	}

	/**
	 * Uses a raw key: the first call finds nothing stored, reads the default true, stores false
	 * and returns true; every later call returns false until the key is cleared or set back to
	 * true.
	 */
	public static boolean singleShot(PrefManager prefMgr, String keyName)
	{
		boolean singleShot = true;
		if (prefMgr.getDynamicBool(keyName, true))
			prefMgr.setDynamicBool(keyName, false);
		else singleShot = false;
		return singleShot;
	}
	
	public boolean singleShot(int keyName)
	{
		return singleShot(keyName, true);
	}
	
	/**
	 * With resetAfter false the flag is only read, so it stays true and later calls keep returning
	 * true.
	 */
	public boolean singleShot(int keyName, boolean resetAfter)
	{
		boolean singleShot = true;
		if (getBool(keyName, true))
		{
			if (resetAfter) setBool(keyName, false);
		}
		else singleShot = false;
		return singleShot;
	}
	
	public PrefManager setBool(int keyName, boolean value)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(mContext.getString(keyName), value);
		editor.apply();
		return this;
	}
	
	public PrefManager setDynamicBool(String keyName, boolean value)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putBoolean(keyName, value);
		editor.apply();
		return this;
	}
	
	public PrefManager setString(int keyName, String value)
	{	
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(mContext.getString(keyName), value);
		editor.apply();
		return this;
	}
	
	public PrefManager setDynamicString(String keyName, String value)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(keyName, value);
		editor.apply();
		return this;
	}
	
	public PrefManager setInt(int keyName, int value)
	{	
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(mContext.getString(keyName), value);
		editor.apply();
		return this;
	}
	
	public PrefManager setDynamicInt(String keyName, int value)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt(keyName, value);
		editor.apply();
		return this;
	}
	
	public PrefManager setLong(int keyName, Long value)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(mContext.getString(keyName), value);
		editor.apply();
		return this;
	}
	
	public PrefManager setDynamicLong(String keyName, long value)
	{
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(keyName, value);
		editor.apply();
		return this;
	}
	
	public boolean getBool(int keyName)
	{
		// defaultBool is evaluated before the lookup on every call, even when a value is already
		// stored.
		return prefs.getBoolean(mContext.getString(keyName), defaultBool(keyName));
	}
	
	public boolean getBool(int keyName, boolean defValue)
	{
		return prefs.getBoolean(mContext.getString(keyName), defValue);
	}
	
	public boolean getDynamicBool(String keyName, boolean defValue)
	{
		return prefs.getBoolean(keyName, defValue);
	}
	
	public String getString(int keyName, String defValue)
	{
		return prefs.getString(mContext.getString(keyName), defValue);
	}
	
	public String getDynamicString(String keyName, String defValue)
	{
		return prefs.getString(keyName, defValue);
	}
	
	public String getString(int keyName)
	{
		// The default is resolved first, so a missing string resource throws even when the key
		// holds a value; getInt below behaves the same way.
		return prefs.getString(mContext.getString(keyName), defaultString(keyName));
	}
	
	public int getInt(int keyName)
	{
		return prefs.getInt(mContext.getString(keyName), defaultInt(keyName));
	}
	
	public int getInt(int keyName, int defValue)
	{
		return prefs.getInt(mContext.getString(keyName), defValue);
	}
	
	public int getDynamicInt(String keyName, int defValue)
	{
		return prefs.getInt(keyName, defValue);
	}
	
	public Long getLong(int keyName, long defValue)
	{
		return prefs.getLong(mContext.getString(keyName), defValue);
	}
	
	public Long getDynamicLong(String keyName, long defValue)
	{
		return prefs.getLong(keyName, defValue);
	}
}
