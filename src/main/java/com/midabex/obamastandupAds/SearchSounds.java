/*
 * Finds, on a background thread, the keys of a title-to-number map that contain a keyword, and
 * posts them to a handler. doInBackground fills a Bundle field with one empty-string entry per
 * matching title. onPostExecute then runs on the UI thread, wraps that Bundle in a message with
 * what = 1 and sends it. Cancelling clears the map object passed in, so the caller's map is
 * emptied too.
 */
package com.midabex.obamastandupAds;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class SearchSounds extends AsyncTask<String, Void, Void> {
	/*--------------------------------------------------------------------------------------------

	 Looks in the background for titles containing the keyword (case-insensitive)
	 and sends the matching titles to the handler as keys of a Bundle.

	-----------------------------------------------------------------------------------------------*/

	private Bundle SearchResult = null;
	private HashMap<String, Integer> SearchHash = null;
	private Handler handler;
	
	public SearchSounds(HashMap<String, Integer> msearchHash, Handler handler) {
		this.SearchHash = msearchHash;
		this.handler = handler;
	}

	@Override
	protected Void doInBackground(String... args) {
		try {
			
			// search keyword
			String keyword = args[0];
			Debugger.log("search keyword = " + keyword);
			SearchResult = new Bundle();
			
			// SearchHash contains the titles as keys
			Debugger.log("SearchHash size=" + SearchHash.size() );
			
			Set<String> titles = SearchHash.keySet();
			Debugger.log("titles isze=" + titles.size() );
			
			for (Iterator<String> titles_iterator = titles.iterator(); titles_iterator.hasNext();) {
				String title = titles_iterator.next();
				// Both sides are lowercased, so keyword "ab" matches title "CAB Sound", and an
				// empty keyword matches every title.
				if ( title.toLowerCase().contains( keyword.toLowerCase() ) ) {    // match found
					Debugger.log("found match: "+title);
					SearchResult.putString(title, "");
				}
			}
				
		} catch (Exception e) {
			// A failure here, such as a missing keyword, is only logged. The Bundle may then be
			// partial or still null, and onPostExecute sends it anyway.
			Debugger.log("SearchSounds. "+"Exception: " + e.getMessage());
		}
		
		return null;
	}


	
	@Override
	protected void onCancelled() {
		SearchHash.clear();
		super.onCancelled();
	}



	@Override
	protected void onPostExecute(Void result) {
		
		try {
			// send Data
			Message msg = new Message();
			msg.what = 1;
			msg.setData(SearchResult);
			handler.sendMessage(msg);
			
			
		} catch (Exception e) {
			Debugger.log(e.getMessage());
		}
		
		super.onPostExecute(result);
	}
	
	
	
	
	
	
	
	
}
