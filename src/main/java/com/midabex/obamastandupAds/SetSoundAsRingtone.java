package com.midabex.obamastandupAds;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class SetSoundAsRingtone {
	/* 
	 * What it is :
	 * =============
	 * Class performing all task associated in setting ring/notification tone
	 * from resources/mp3 file into Android.
	 * 
	 * 
	 * What it does:
	 * =============
	 * 1. copy mp3 file from resource into the SD card
	 * 2. add this file to the MediaStore and set it as the default ringtone
	 * 
	 */
	
	
	public boolean SET_AS_RINGTONE = true;
	public boolean SET_AS_NOTIFICATION = false;
	public boolean SET_AS_ALARM = false;
	public boolean SET_AS_MUSIC = false;
	public String TITLE = "";
	public String ARTIST = "";
	private String MIME_TYPE = "audio/mp3";
	private String ringtone_path = "/sdcard/media/ringtone";
	private String ringtone_name = "bb-rigntone.mp3";

	private Context mCtx;

	
	
	
	///////////////////////////////////////////////
	//    Constructor  API                       //
	//////////////////////////////////////////////
	public SetSoundAsRingtone(Context ctx) {
		this.mCtx = ctx;
	}
	
	
	
	////////////////////////////////////////////////
	//   Public API                              //
	///////////////////////////////////////////////
	/* 
	 *  Set sound as defined in ContentValues
	 *  
	 * call this method when sound file already exist on SD card.
	 * 
	 * 
	 *  Returns:    true once the sound is set, else false
	 */
	public boolean set_sound() {
		boolean ringtone_is_set = false;
		
		// This is the same fixed path that set_sound(int) writes, so it finds the most recently
		// copied sound.
		File ringtoneFile = new File(ringtone_path, ringtone_name);
		if (ringtoneFile.exists()) {
			// describe the file for the MediaStore
			ContentValues values = new ContentValues();  
			values.put(MediaStore.MediaColumns.DATA, ringtoneFile.getAbsolutePath());
			values.put(MediaStore.MediaColumns.TITLE, TITLE);
			values.put(MediaStore.MediaColumns.MIME_TYPE, MIME_TYPE);
			values.put(MediaStore.Audio.Media.ARTIST, ARTIST);
			
			// set as ringtone, alarm, notification or music
			values.put(MediaStore.Audio.Media.IS_RINGTONE, SET_AS_RINGTONE);
			values.put(MediaStore.Audio.Media.IS_NOTIFICATION, SET_AS_NOTIFICATION);
			values.put(MediaStore.Audio.Media.IS_ALARM, SET_AS_ALARM);
			values.put(MediaStore.Audio.Media.IS_MUSIC, SET_AS_MUSIC);

			// Chooses the internal or external audio table from where the file path lives.
			Uri uri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
			Uri newUri = mCtx.getContentResolver().insert(uri, values);

			// Sets the default notification sound when SET_AS_NOTIFICATION is set, else the ringtone.
			RingtoneManager.setActualDefaultRingtoneUri(mCtx, SET_AS_NOTIFICATION ? RingtoneManager.TYPE_NOTIFICATION : RingtoneManager.TYPE_RINGTONE, newUri);
			ringtone_is_set = true;
			
			
			// show message
			String ringtoneOrNotification = "Ringtone.";
			// Only the notification flag changes the wording; alarm or music still read as
			// Ringtone.
			if ( SET_AS_NOTIFICATION )
				ringtoneOrNotification = "notification sound.";
				
			Toast.makeText(mCtx, "Sound set as "+ ringtoneOrNotification, Toast.LENGTH_LONG).show();
			
		} else {
			Toast.makeText(mCtx, "Can not find ringtone file. Make sure SD card is ready.", Toast.LENGTH_LONG).show();
		}
		
		return ringtone_is_set;
	}
	
	/*  
	 *  Set sound file from the app resources.
	 *  
	 * 1. copies sound file to the SD card, 
	 * 2. set that sound file as Ringtone,
	 * 3. shows result as a message.
	 * 
	 * Params:    resID - resource ID (raw file)
	 * 
	 * Returns:   result of set_sound(), false if the file could not be copied
	 *            
	 *            
	 */
	public boolean set_sound(int resId) {
		// An IOException from opening or copying is logged, shown as a message and gives false.
		try {
			// create SD card folder ringtone if not exist
			if (create_SD_appfolder()) {
				
				
				// copy file 
				Resources res = mCtx.getResources();
				AssetFileDescriptor afd = res.openRawResourceFd(resId);

				// The file name never changes, so each new sound overwrites the previous copy.
				File newSoundFile = new File(ringtone_path, ringtone_name);
				byte[] readData = new byte[1024];
				// fis reads through afd's descriptor, so closing afd releases both, also when the
				// copy file can not be opened.
				try {
					FileInputStream fis = afd.createInputStream();
					FileOutputStream fos = new FileOutputStream(newSoundFile);

					// read returns -1 at end of stream; each pass writes only the i bytes actually
					// read, e.g. 300 on a short last block.
					try {
						int i = fis.read(readData);
						while (i != -1) {
							fos.write(readData, 0, i);
							i = fis.read(readData);
						}
					} finally {
						fos.close();
					}
				} finally {
					afd.close();
				}
				
				// set ringtone
				return set_sound();
					
			} else {
				Toast.makeText(mCtx, "Can not create ringtone file. Make sure SD card is ready.", Toast.LENGTH_LONG).show();
			}
			
		} catch (IOException e) {
			Debugger.log(e.getMessage());
			Toast.makeText(mCtx, "Can not copy ringtone file. Make sure SD card is ready.", Toast.LENGTH_LONG).show();
		}
		
		return false;
	}

	
	
	
	
	/////////////////////////////////////////////
	//   P R I V A T E    S E C T I O N       //
	////////////////////////////////////////////
	
	
	/*
	 *   Create folder "ringtone" on SD card. 
	 * 
	 */
	private boolean create_SD_appfolder() {
		boolean SD_appfolder_created_ok = false;
		
		try {
			File path =new File(ringtone_path);
			if(!path.exists()) {
				// mkdirs creates the missing parent folders too.
				if ( path.mkdirs() ) {
					SD_appfolder_created_ok = true;				
				}
			} else {
				SD_appfolder_created_ok = true;
			}
		} catch (Exception e) {
			Debugger.log("create_SD_appfolder() Exception. " + e.getMessage());
		}
		
		return SD_appfolder_created_ok;
	}

}
