package com.lanmevo.emtp.impl.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.lanmevo.emtp.impl.des.UiHelper;
import com.lanmevo.emtp.ui.EasyMediaMainActivity;

/**
 * Base for pages shown inside the main activity. The context must be that activity, because
 * getMainActivity casts it back.
 */
public abstract class BaseLayout extends LinearLayout{
	
	public BaseLayout(EasyMediaMainActivity context, int layoutResId){
		super(context);
		try{
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        // Views are inflated straight into this layout. If inflating fails, the error is
	        // logged and the page stays empty instead of throwing.
	        inflater.inflate(layoutResId, this);
		}catch(Throwable t){
			t.printStackTrace();
			UiHelper.logException("ex.cr",t, context);
		}
        
	}
	
	public final String loadString(int id){
		return getContext().getString(id);
	}
	
	public abstract void onHide();
	
	public void onShow(){
		//do nothing
	}
	
	public abstract void onDestroy();

	/**
	 * Back key on this page: true when the page handled it, false to let the activity handle it.
	 */
	public boolean onBackPressed(){
		return false;
	}
	
	
	@Override
	protected void finalize() throws Throwable {
		try {
			onDestroy();
		} catch (Throwable t) {
			// errors during cleanup are ignored
		}
		super.finalize();
	}
	
	public EasyMediaMainActivity getMainActivity(){
		return (EasyMediaMainActivity)getContext();
	}
	
}
