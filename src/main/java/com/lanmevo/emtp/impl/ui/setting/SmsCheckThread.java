/*
 * Background check that polls the SMS inbox every 3 seconds for a message whose body equals the
 * verification code. When one is found, it stores the number in the config slot with the matching
 * IMEI and registers through the client. An interrupt during a sleep ends the thread without
 * registering.
 */
package com.lanmevo.emtp.impl.ui.setting;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.lanmevo.emtp.impl.bridge.EmtpClient;
import com.lanmevo.emtp.service.EMTPCfg;

final class SmsCheckThread extends Thread {
	private Context context;
	private String code;
	private String tel;
	private String imei;
	private String nick;
	private EMTPCfg config;
	
	SmsCheckThread(Context context, String code, String tel, String imei, String nick, EMTPCfg config) {
		this.context = context;
		this.code = code;
		this.tel = tel;
		this.imei = imei;
		this.nick = nick;
		this.config = config;
		this.setName("CheckRecvMsg");
	}
	
	private boolean hasMatchingSms(String body){
		Cursor cur = null;
		try{
			String[] projection = new String[] {"_id", "address", "body"};
			Uri uri = Uri.parse("content://sms/inbox");
			// The selection matches the body exactly, with the code passed as an argument; any
			// query error is printed and treated as no match.
			cur = context.getContentResolver().query(uri, projection, "body=? ", new String[] {body}, null);
			if (cur != null) {
	            int indexAddress = cur.getColumnIndex("address");
	            int indexBody = cur.getColumnIndex("body");
	            if (cur.moveToNext()) 
	            {
	                cur.getString(indexAddress);
	                cur.getString(indexBody);
	                return true;
	            }
	        }
		}catch(Throwable e){
			e.printStackTrace();
		}
		finally{
			if(cur!=null) cur.close();
		}
		return false;
	}
	
	@Override
	public final void run(){
		boolean found = false;
		// The sleep comes before each check, so the first look happens 3 seconds after the thread
		// starts.
		while(!found){
			try{
				Thread.sleep(3000);
			}catch(InterruptedException e){
				break;
			}
			found = hasMatchingSms(code);
		}
		if (found) {
			if (imei.equalsIgnoreCase(config.imei1)) {
				config.tel1 = tel;
			} else if (imei.equalsIgnoreCase(config.imei2)) {
				config.tel2 = tel;
			}
			EmtpClient.getOrCreate(this.context).register(imei, tel, nick);
		}
	}
}
