package com.lanmevo.emtp.impl.audio;

final class SaveBindingTask implements Runnable{
	final DataManager manager;
	
	private final String address;
	private final String body;
	
	SaveBindingTask(DataManager main,String addr, String bdy){
		this.manager = main;
		this.address = addr;
		this.body = bdy;
	}

	@Override
	public final void run() {
		try {
			manager.store.saveSyncTel(address,body);
		} catch (Throwable e) {
			e.printStackTrace();
		}
	}
}
