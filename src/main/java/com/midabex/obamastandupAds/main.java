/*
 * Shows a list of named sound clips, plays a clip when its name is tapped, and keeps a favorites
 * list in SharedPreferences. BuildSoundMap lazily fills the name-to-raw-resource map and the
 * favorites map, and load_listview shows the keys of the all, favorites or search map, as chosen
 * by CURRENT_LIST. Search results come back through the Handler as a Bundle whose keys become the
 * list. A long press opens a context menu to add or remove favorites or to set a clip as ringtone
 * or notification. onResume creates the MediaPlayer that playClip reuses, and onPause releases it
 * and writes the favorites back to preferences.
 */
package com.midabex.obamastandupAds;

import android.app.ListActivity;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class main extends ListActivity {
	
	private static final String MY_AD_UNIT_ID = "YOUR_AD_UNIT_ID";
	private AdView adView;
	
	/**
	 * Not assigned anywhere in this class.
	 */
	TextView adapter_empty;
	private AudioManager audio;
	private MediaPlayer mp;
	private Resources res;
	/**
	 * Display name to raw resource id for every clip; stays null until BuildSoundMap runs.
	 */
	private HashMap<String, Integer> sounds = null;
	/**
	 * Favorite clip names; values read back from preferences are 0, so only the keys are used for
	 * playback.
	 */
	private HashMap<String, Integer> favsounds = null;
	/**
	 * Holds the last search result; only its keys are shown, in SEARCH mode.
	 */
	private Bundle SearchResult = null;
	

	
	/**
	 * Chooses which map load_listview shows and which context-menu entries are offered.
	 */
	private enum CURRENT_LIST_E {
		ALL, FAVORITES, SEARCH
	};
	
	private CURRENT_LIST_E CURRENT_LIST = CURRENT_LIST_E.ALL;
	
	private static final int ContextMenu_add_to_fav      = Menu.FIRST;
	private static final int ContextMenu_save_as_rington = Menu.FIRST+1;
	private static final int ContextMenu_save_as_alert   = Menu.FIRST+2;
	private static final int ContextMenu_remove_from_fav   = Menu.FIRST+3;
	
	final static int Opt_menu_home      = Menu.FIRST;
	final static int Opt_menu_favorites = Menu.FIRST+1;
	final static int Opt_menu_search    = Menu.FIRST+2;
	final static int Opt_menu_help      = Menu.FIRST+3;
	final static int Opt_menu_about     = Menu.FIRST+4;
	
	/**
	 * SharedPreferences file holding one int entry per favorite clip name.
	 */
	private final String PREFS_NAME= "favorites";
	

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        Debugger.log("onCreate()");
        
        audio = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
        res = getResources();
        registerForContextMenu(getListView());
        
        final Intent intent = getIntent();
        // An ACTION_SEARCH intent launches this activity with the query, so the search starts
        // right away.
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {

        	  String query = intent.getStringExtra(SearchManager.QUERY);
        	  doMySearch(query);
        	  
        	}
        load_ads();
    }
	
	private void load_ads(){
		 // Create the adView
	    adView = new AdView(this, AdSize.BANNER, MY_AD_UNIT_ID);
	    LinearLayout layout = findViewById(R.id.AdsLayout);
	    layout.addView(adView);
	    adView.loadAd(new AdRequest());
	}

    private void doMySearch(String query){
      	 try{
      		BuildSoundMap();
      		// SearchSounds gets the full clip map and the handler, and reports back through the
      		// handler on the UI thread.
      		AsyncTask.Status search_status =  new SearchSounds(sounds,handler).execute(query).getStatus();
      		if (search_status == AsyncTask.Status.PENDING)
    	    	new SearchSounds(sounds,handler).execute(query);
      	 }catch(Exception e){
      		 Debugger.log(e.getMessage());
      	 }
      	 
      }
    
    private void SearchCompleted(Bundle data){
      Debugger.log("SearchCompleted()");
      // Switch to SEARCH mode before load_listview so the result keys are listed and the search
      // button is highlighted.
      CURRENT_LIST = CURRENT_LIST_E.SEARCH;
      set_button_bg_selected(R.id.main_search_btn);
      SearchResult = data;
      Debugger.log("SearchResult size=" + data.size());
      load_listview();
    }


	public final Handler handler = new Handler(){
	    @Override
	    public void handleMessage(Message msg) {
	    	// Only what == 1 carries a result; its data Bundle holds the matching clip names.
	    	if (msg.what == 1)
		    	SearchCompleted(msg.getData());

	    	super.handleMessage(msg);
	    }
	};


    
    
    
    @Override
    protected void onListItemClick(ListView l,View v,int position,long id){
    	// Items are the map keys, so the clicked row text is also the lookup key into sounds.
    	String mkey = (String) l.getItemAtPosition(position);
    	Debugger.log("key: " + mkey);
    	playClip(mkey);
    	super.onListItemClick(l, v, position, id);
    }

    private int get_clip_id(String key){
    	// A missing key gives 0, which openRawResourceFd rejects with Resources.NotFoundException,
    	// caught in playClip.
    	int resid = 0;
    	if (sounds.containsKey(key)){
    		resid = sounds.get(key);
    	}
    	return resid;
    }
    
    private void playClip(String key){
    	try {
    		// mp is null until the first onResume; a tap before then plays nothing.
    		if (mp != null){
	    		if (!mp.isPlaying()){
	    			// reset returns the player to its idle state so setDataSource can be called
	    			// again, even on the player created in onResume.
	    			mp.reset();
	    			AssetFileDescriptor afd = res.openRawResourceFd( get_clip_id(key) );
	    			// A raw resource is a region of the APK, so the offset and length bound the
	    			// clip inside that file.
	    			mp.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
	    			afd.close();
	    			mp.prepare();
	    			mp.start();
	
	    		}else{
	    			// After stop, isPlaying is false, so the recursive call takes the reset branch
	    			// and plays the new clip; a tap during playback switches clips.
	    			mp.stop();
	    			playClip(key); 
	    		}
    		}
			
		} catch (Resources.NotFoundException e) {
			Debugger.log(e.getMessage());
		} catch (IllegalArgumentException e) {
			Debugger.log(e.getMessage());
		} catch (IllegalStateException e) {
			Debugger.log(e.getMessage());
		} catch (IOException e) {
			Debugger.log(e.getMessage());
		}
	}
	
    
    private void load_listview(){

    	try {
    		 // Ensures both maps exist before either key set is read.
    		 BuildSoundMap();
    		 ListView mlistview = getListView();
    		 
    		 ArrayAdapter<Object> adapter;
    		 
    		 switch(CURRENT_LIST){
    		 case ALL:
    			 Set<String> soundkeys = sounds.keySet();
    			 // HashMap keys come out in hash order, not insertion order, so the list is not
    			 // alphabetical or in the order below.
    			 adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1 ,soundkeys.toArray());
    			 break;
    		 case FAVORITES:
    			 Set<String> favsoundkeys = favsounds.keySet();
    			 
    			 // An empty favorites list still gets an empty adapter; the toast only explains
    			 // how to add entries.
    			 if (favsoundkeys.size() == 0){
    				 Toast.makeText(main.this,
    	                    "No Favorites in list. \n\n Press and hold on one of the sound clip names in the home list, then select add to favorites from the menu.",
    	                    Toast.LENGTH_LONG).show();
    			 }
    			 adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1 ,favsoundkeys.toArray());
    			 break;
    		 case SEARCH:
    			 Set<String> searchvals = SearchResult.keySet();
    			 adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1 ,searchvals.toArray());
    			 break;
    		 default:
    			 Set<String> dsoundkeys = sounds.keySet();
    			 adapter = new ArrayAdapter<Object>(this, android.R.layout.simple_list_item_1 ,dsoundkeys.toArray());
    		 }
    		 mlistview.setAdapter(adapter);
		} catch (Exception e) {
			Debugger.log("Exception: " + e.getMessage());
		}

    }
    
    private void BuildSoundMap(){
    	try{
	    	 // The clip map is built once per activity instance; later calls only ensure favsounds
	    	 // exists.
	    	 if (sounds == null){
			    	 sounds = new HashMap<String, Integer>();
			    	 
			    	 sounds.put("a.k.a", R.raw.aka);
			    	 sounds.put("Birth Cert. Matter", R.raw.birthcertmatter);
			    	 sounds.put("Born in canada", R.raw.bornincanada);
			    	 sounds.put("Dick's memoir", R.raw.dicksmemours);
			    	 sounds.put("Donald's Credentials", R.raw.donalscredentials);
			    	 sounds.put("Final 100 days", R.raw.final100days);
			    	 sounds.put("Fresh new faces", R.raw.freshnewfaces);
			    	 sounds.put("Hardest thing to find", R.raw.hardersthingtofind);
			    	 sounds.put("I did not want to be here", R.raw.ididnotwanttobehere);
			    	 sounds.put("Jokes brough to you by", R.raw.jokesbroughtoyouby);
			    	 sounds.put("Matt Damon", R.raw.mattdamon);
			    	 sounds.put("In the house", R.raw.michaelsteelsinthehouse);
			    	 sounds.put("New friend", R.raw.newfriendwh);
			    	 sounds.put("Next 100 days", R.raw.next100days);
			    	 sounds.put("Next 100 days 2", R.raw.next100days2);
			    	 sounds.put("Next 100 days 3", R.raw.next100days3);
			    	 sounds.put("Nobel Price", R.raw.nobelprice);
			    	 sounds.put("No ID!", R.raw.noid);
			    	 sounds.put("Photo spread", R.raw.photospread);
			    	 sounds.put("Predator Drones", R.raw.predatordrones);
			    	 sounds.put("Pretty big on..", R.raw.prettypopulateron);
			    	 sounds.put("Provision 1", R.raw.provision);
			    	 sounds.put("Provision 2", R.raw.provision2);
			    	 sounds.put("Quite a year", R.raw.quiteayear);
			    	 sounds.put("Ratings", R.raw.raitings);
			    	 sounds.put("Rumor", R.raw.rumor);
			    	 sounds.put("TARP", R.raw.rushlimnottar);
			    	 sounds.put("Next 100 days 4", R.raw.second100days);
			    	 sounds.put("Speaking First", R.raw.speakingfirst);
			    	 sounds.put("Too lazy", R.raw.toolazy);
			    	 sounds.put("Too professorial", R.raw.tooprofessorial);
			    	 sounds.put("Wasn't sure", R.raw.wasnsure);
	    	 }
	    	 
	    	 SharedPreferences pref_favsounds = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	    	 if (favsounds == null){
		    	 // Favorites load from preferences only the first time; after that the in-memory
		    	 // map is what is current, and onPause writes it back.
		    	 favsounds = new HashMap<String, Integer>((Map<? extends String, ? extends Integer>) pref_favsounds.getAll());
	    	 }
    	}catch(Exception e){
    		Debugger.log(e.getMessage());
    	}

    }
    
    /**
     * Highlights one of the three top buttons and clears the other two; an unknown id highlights
     * home.
     */
    private void set_button_bg_selected(int resid){
    	
    	switch(resid){
    	case R.id.main_home_btn:
    		findViewById(R.id.main_home_btn).setBackgroundResource(R.drawable.btn_press_bg);
    		findViewById(R.id.main_star_btn).setBackgroundResource(0);
    		findViewById(R.id.main_search_btn).setBackgroundResource(0);
    		break;
    	case R.id.main_star_btn:
    		findViewById(R.id.main_home_btn).setBackgroundResource(0);
    		findViewById(R.id.main_star_btn).setBackgroundResource(R.drawable.btn_press_bg);
    		findViewById(R.id.main_search_btn).setBackgroundResource(0);
    		break;
    	case R.id.main_search_btn:
    		findViewById(R.id.main_home_btn).setBackgroundResource(0);
    		findViewById(R.id.main_star_btn).setBackgroundResource(0);
    		findViewById(R.id.main_search_btn).setBackgroundResource(R.drawable.btn_press_bg);
    		break;
    	default:
    		findViewById(R.id.main_home_btn).setBackgroundResource(R.drawable.btn_press_bg);
    		findViewById(R.id.main_star_btn).setBackgroundResource(0);
    		findViewById(R.id.main_search_btn).setBackgroundResource(0);
    		break;
    	
    	}


    }
    
    // ################ onClick Button Functions ###########################

    public void main_home_btn_onclick(android.view.View v){
    	// Mode is set before load_listview because the switch there reads CURRENT_LIST.
    	CURRENT_LIST = CURRENT_LIST_E.ALL;
    	set_button_bg_selected(R.id.main_home_btn);
    	load_listview();
    }
    
    public void main_star_btn_onclick(android.view.View v){
    	CURRENT_LIST = CURRENT_LIST_E.FAVORITES;
    	set_button_bg_selected(R.id.main_star_btn);
    	load_listview();
    }
    
    public void main_search_btn_onclick(android.view.View v){
    	// Opens the system search UI; the query arrives as an ACTION_SEARCH intent handled in
    	// onCreate.
    	onSearchRequested();
    }
    
    // #####################################################################  
    
    
    private void add_clip_to_favorites(String key){

        // Duplicates and names not in sounds are ignored silently; the change is only in memory
        // until save_favsounds_pref runs in onPause.
        if (!favsounds.containsKey(key)){
	    	if (sounds.containsKey(key)){
            	Debugger.log("adding key to fav...");
            	favsounds.put(key, sounds.get(key));
            	Toast.makeText(main.this,
                        "Clip added to favorites.",
                        Toast.LENGTH_LONG).show();
            	
            }
        }
        
    }


    private void remove_clip_from_favorites(String mkey){
    	// Removal is saved at once and the list redrawn, since this is only offered while the
    	// favorites list is showing.
    	if (favsounds.containsKey(mkey)){
        	favsounds.remove(mkey);
        	save_favsounds_pref();
    		load_listview();
    	}
    }
    
    private void save_favsounds_pref(){
        SharedPreferences pref_favsounds = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref_favsounds.edit();

    	Set<String> favkeys = favsounds.keySet();
    	Iterator<String> itt = favkeys.iterator();
    	// Clear the preferences and save only the keys currently in favsounds
    	editor.clear();
    	while (itt.hasNext()){
    		String key = itt.next();
    		editor.putInt(key, 0);                
    	}
        // commit writes synchronously, so the file is current before onPause continues.
        editor.commit();
    }
    
    @Override
    public boolean onContextItemSelected(MenuItem item){

		// info.position indexes the adapter of whichever list is showing, so the key always
		// matches the visible row.
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo)item.getMenuInfo(); 
        switch (item.getItemId()) {
        case ContextMenu_add_to_fav:

            String mkey = (String) getListView().getItemAtPosition(info.position);
            add_clip_to_favorites(mkey);
            break;
        case ContextMenu_save_as_rington:
            String key = (String) getListView().getItemAtPosition(info.position);
            int resid = get_clip_id(key);
            SetSoundAsRingtone setRingtone = new SetSoundAsRingtone(main.this);
            setRingtone.ARTIST ="Obama";
            setRingtone.TITLE = "stand up comedy";
            setRingtone.set_sound(resid);       	
        	break;
        case ContextMenu_save_as_alert:
            String alert_key = (String) getListView().getItemAtPosition(info.position);
            int alert_resid = get_clip_id(alert_key);
            SetSoundAsRingtone setNotification = new SetSoundAsRingtone(main.this);
            setNotification.ARTIST ="Obama";
            setNotification.TITLE = "stand up comedy";
            // Same clip lookup as the ringtone case, but the flags direct SetSoundAsRingtone to
            // the notification sound rather than the ringtone.
            setNotification.SET_AS_RINGTONE = false;
            setNotification.SET_AS_NOTIFICATION = true;
            setNotification.set_sound(alert_resid);       	
        	break;
        case ContextMenu_remove_from_fav:
            String removekey = (String) getListView().getItemAtPosition(info.position);
            remove_clip_from_favorites(removekey);

        	
        }
    	
        // The Cancel item, id 101, matches no case and just closes the menu.
        return super.onContextItemSelected(item);
    }
    
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo){
    	menu.setHeaderTitle("Action:");
    	// Add is offered only for lists that are not the favorites list, and Remove only for
    	// favorites.
    	if (CURRENT_LIST == CURRENT_LIST_E.ALL || CURRENT_LIST==CURRENT_LIST_E.SEARCH)
    		menu.add(0, ContextMenu_add_to_fav,      0, "Add to Favorites");
    	
    	if (CURRENT_LIST == CURRENT_LIST_E.FAVORITES)
    		menu.add(0, ContextMenu_remove_from_fav,      0, "Remove from Favorites");
    	
    	menu.add(0, ContextMenu_save_as_rington, 0, "Set as ringtone.");
    	menu.add(0, ContextMenu_save_as_alert,   0, "set as notification.");
    	// 101 sits above the Menu.FIRST-based ids used here, so it cannot collide with them.
    	menu.add(0,101,0,"Cancel");
    	super.onCreateContextMenu(menu,v,menuInfo);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	menu.add(0, Opt_menu_home, 		0, "Home").setIcon(R.drawable.ic_menu_home);
    	menu.add(0, Opt_menu_favorites, 0, "Favorites").setIcon(R.drawable.ic_menu_star);
    	menu.add(0, Opt_menu_search, 	0, "Search").setIcon(R.drawable.ic_menu_search);
    	return super.onCreateOptionsMenu(menu);
    }
    
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
    	switch(item.getItemId()){
    		case Opt_menu_home:
    			// Options items reuse the button handlers; the View argument is unused there, so
    			// null is passed.
    			main_home_btn_onclick(null);
    			break;
    		case Opt_menu_favorites:
    			main_star_btn_onclick(null);
    			break;
    		case Opt_menu_search:
    			main_search_btn_onclick(null);
                break;
    	}
       return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
    	boolean keyHandled = false;

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_VOLUME_UP:
            	// Volume keys always adjust the music stream, showing the volume UI, whether or
            	// not a clip is playing.
            	audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_RAISE,
						AudioManager.FLAG_SHOW_UI);
            	keyHandled = true;
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
            	audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
						AudioManager.ADJUST_LOWER,
						AudioManager.FLAG_SHOW_UI);
            	keyHandled = true;
                break;
           default:
        	   // Other keys keep their default handling, such as Back.
        	   keyHandled = super.onKeyDown(keyCode, event);
           break;
        }

        return keyHandled;
    }
	

	@Override
	protected void onPause() {
		Debugger.log("onPause()");
		
		// The released player is replaced by a new one in onResume, which always follows onPause
		// before the activity takes input again.
		if (mp != null ) mp.release();
		// Favorites added since the last save are persisted here, since add_clip_to_favorites does
		// not save.
		save_favsounds_pref();
		super.onPause();
	}
	
	@Override
	protected void onDestroy(){
		// The ad view is created in onCreate through load_ads, so it exists for the whole lifetime
		// this call ends.
		adView.destroy();
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		Debugger.log("onResume()");
		// create returns an already prepared player; the clip chosen here only seeds it, because
		// playClip resets it before each use.
		mp = MediaPlayer.create(this, R.raw.aka);
		// Redraws the list for the current mode, so returning from elsewhere shows up-to-date
		// favorites.
		load_listview();
		super.onResume();
	}


}
