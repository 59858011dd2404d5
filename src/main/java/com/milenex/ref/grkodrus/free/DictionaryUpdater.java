/*
 * Fetches a short XML info document for the dictionary from one of two hosts, keeps its version
 * and sizes in fields, and stores ad priorities, weights and IDs in the default shared
 * preferences. startUpdate checks connectivity and starts UpdateTask, whose background step calls
 * loadDictInfo. loadDictInfo checks the fetched text and passes it to parseDictInfo, then asks
 * bannerManager to reload its preferences. After a failed fetch or parse, the four numeric fields
 * are reset to 0.
 */
package com.milenex.ref.grkodrus.free;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import java.io.StringReader;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

public class DictionaryUpdater {
	MyApplication application;
	MainActivity activity;
	UpdateTask task;
	
	/**
	 * These hold the values from the last parse, with 0 after a failure; a key absent from a
	 * successful document leaves its field unchanged.
	 */
	Integer dbVersion = 0;
	Integer dbSize = 0;
	Integer dbZipSize = 0;
	Integer imagesSize = 0;
	
	public DictionaryUpdater(MyApplication app) {
		application = app;
	}
	
	public void startUpdate(MainActivity act) {
		activity = act;
		// No task starts while the device is offline.
		if (act.networkUtils.isOnline(application)) {
			// A new task is built for each call because an AsyncTask instance can be executed only
			// once.
			task = new UpdateTask();
			task.execute();
		}
	}
	
	private class UpdateTask extends AsyncTask<String, Void, Integer> {
		@Override
		protected Integer doInBackground(String... params) {
			// The true or false result of loadDictInfo is not passed on; the task always returns
			// 0.
			loadDictInfo();
			return 0;
		}
		
	    @Override
	    protected void onPostExecute(Integer result) {
	    }
	    
	    @Override
	    protected void onCancelled() {
	    }
	}
	
	public Boolean loadDictInfo() {
    	String result = "";
    	
    	// The first host is tried; its reply is accepted only if it is non-empty, contains the
    	// exact UTF-8 XML declaration and contains a closing resources tag.
    	result = NetworkUtils.fetchUrl("https://www.dictoref.com/" + application.getString(R.string.appfolder) + "/" + application.getString(R.string.appid) + "/dictshortinfo.xml");
    	if (result.equals("") || !result.contains("<?xml version=\"1.0\" encoding=\"utf-8\"?>") || !result.contains("</resources>")) {
    		// The second host is used only when the first reply fails that check.
    		result = NetworkUtils.fetchUrl("https://www.dicref.com/" + application.getString(R.string.appfolder) + "/" + application.getString(R.string.appid) + "/dictshortinfo.xml");
    	}

    	// The same check on whichever reply was kept decides overall failure.
    	if (result.equals("") || !result.contains("<?xml version=\"1.0\" encoding=\"utf-8\"?>") || !result.contains("</resources>")) {
    		dbVersion = 0;
    		dbSize = 0;
    		dbZipSize = 0;
    		imagesSize = 0;
    		return false;
    	}
    	
    	try {
	    	parseDictInfo(result);
	    	// parseDictInfo has already committed the ad values, so the banner manager reloads
	    	// them here.
	    	if (application.bannerManager != null) application.bannerManager.loadPreferences();
	    	return true;
    	} catch (Exception e) {
    		dbVersion = 0;
    		dbSize = 0;
    		dbZipSize = 0;
    		imagesSize = 0;
    		return false;
    	}
	}
	
	public void parseDictInfo(String s) {
		String dbVersionStr = "";
		String dbSizeStr = "";
		String dbZipSizeStr = "";
		String imagesSizeStr = "";
		String mopubPriorityStr = "";
		String admobPriorityStr = "";
		String mopubWeightStr = "";
		String admobWeightStr = "";
		String mobFoxWeightStr = "";
		String mopubID320 = "";
		String mopubID728 = "";
		String admobID = "";
		String mobFoxID = "";
		
		try {
		   XmlPullParserFactory pullParserFactory;
		   pullParserFactory = XmlPullParserFactory.newInstance();
		   pullParserFactory.setNamespaceAware(true);
		   XmlPullParser parser = pullParserFactory.newPullParser();
		  
		   parser.setInput(new StringReader(s));
		  
		   // Text is kept only while inside a string element within resources. For example, with
		   // <string name="dbversion">5</string>, the start tag sets isString and stringName, and
		   // the text "5" becomes dbVersionStr.
		   Boolean isResources = false;
		   Boolean isString = false;
		   
		   int eventType = parser.getEventType();
		   
		   String stringName = "";
		   
		   while (eventType != XmlPullParser.END_DOCUMENT) {
			   if (eventType == XmlPullParser.START_TAG) {
				   // Tag names are lowercased, but name attribute values are compared
				   // case-sensitively.
				   String tag = parser.getName().toLowerCase();
				   
				   if (tag.equals("resources")) isResources = true;
				   if (isResources) {
					   if (tag.equals("string")) isString = true;
				   }
				   
				   for (int i=0; i < parser.getAttributeCount(); i++) {
					   // The name attribute is taken from any start tag, not only string tags.
					   if (parser.getAttributeName(i).equals("name")) stringName = parser.getAttributeValue(i); 
				   }
			   } else if (eventType == XmlPullParser.END_TAG) {
				   String tag = parser.getName().toLowerCase();
				   if (isResources) {
					   if (tag.equals("resources")) isResources = false;
					   if (tag.equals("string")) isString = false;
				   }
				   
				   // Every end tag clears the name, so text after the closing tag is not stored
				   // under it.
				   stringName = "";
			   } else if (eventType == XmlPullParser.TEXT) {
				   String val = parser.getText();
				   
				   if (isString) {
					   // If an element yields several text events, the last one wins.
					   if (stringName.equals("dbversion")) dbVersionStr = val;
					   if (stringName.equals("dictdbsize")) dbSizeStr = val;
					   if (stringName.equals("dictdbzipsize")) dbZipSizeStr = val;
					   if (stringName.equals("imagessize")) imagesSizeStr = val;
					   if (stringName.equals("mopubpriority")) mopubPriorityStr = val;
					   if (stringName.equals("admobpriority")) admobPriorityStr = val;
					   if (stringName.equals("mopubweight")) mopubWeightStr = val;
					   if (stringName.equals("admobweight")) admobWeightStr = val;
					   if (stringName.equals("mobfoxweight")) mobFoxWeightStr = val;
					   if (stringName.equals("mopubid320android")) mopubID320 = val;
					   if (stringName.equals("mopubid728android")) mopubID728 = val;
					   if (stringName.equals("admobidandroid")) admobID = val;
					   if (stringName.equals("mobfoxidandroid")) mobFoxID = val;
					   
				   }
			   }
			   
			   eventType = parser.next();
		   }
		} catch (Exception ex1) {
			// A parse error stores nothing; loadDictInfo then resets the sizes and reports failure.
			throw new IllegalStateException(ex1);
		}

		SharedPreferences sh = PreferenceManager.getDefaultSharedPreferences(application);
		SharedPreferences.Editor editor = sh.edit();
		
		// A non-numeric value such as "12a" throws NumberFormatException, which is swallowed, so
		// that field or preference keeps its old value.
		if (!dbVersionStr.equals("")) try {dbVersion = Integer.parseInt(dbVersionStr);} catch (Exception e) {}
		if (!dbSizeStr.equals("")) try {dbSize = Integer.parseInt(dbSizeStr);} catch (Exception e) {}
		if (!dbZipSizeStr.equals("")) try {dbZipSize = Integer.parseInt(dbZipSizeStr);} catch (Exception e) {}
		if (!imagesSizeStr.equals("")) try {imagesSize = Integer.parseInt(imagesSizeStr);} catch (Exception e) {}
		if (!mopubPriorityStr.equals("")) try {editor.putInt("MopubPriority", Integer.parseInt(mopubPriorityStr));} catch (Exception e) {}
		if (!admobPriorityStr.equals("")) try {editor.putInt("AdmobPriority", Integer.parseInt(admobPriorityStr));} catch (Exception e) {}
		if (!mopubWeightStr.equals("")) try {editor.putInt("MopubWeight", Integer.parseInt(mopubWeightStr));} catch (Exception e) {}
		if (!admobWeightStr.equals("")) try {editor.putInt("AdmobWeight", Integer.parseInt(admobWeightStr));} catch (Exception e) {}
		if (!mobFoxWeightStr.equals("")) try {editor.putInt("MobFoxWeight", Integer.parseInt(mobFoxWeightStr));} catch (Exception e) {}
		if (!admobID.equals("")) editor.putString("AdmobID", admobID);
		if (!mopubID320.equals("")) editor.putString("MopubID320", mopubID320);
		if (!mopubID728.equals("")) editor.putString("MopubID728", mopubID728);
		if (!mobFoxID.equals("")) editor.putString("MobFoxID", mobFoxID);

		// commit writes before returning, so the loadPreferences call that follows in loadDictInfo
		// sees these values.
		editor.commit();
	}
}
