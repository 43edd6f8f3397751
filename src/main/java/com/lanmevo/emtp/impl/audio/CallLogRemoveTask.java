/*
 * Removes one call-log record. It first drops the record from DataManager's key map, list and
 * per-type counts under the write lock, then posts an update, and only after that deletes it from
 * storage. App records are deleted through the store. System records are deleted from the CallLog
 * provider, with DataManager's observer unregistered around the delete, so this delete is not
 * reported to that observer. The observer is registered again in finally, even if the delete
 * throws.
 */
package com.lanmevo.emtp.impl.audio;

import android.content.ContentResolver;
import android.provider.CallLog;

import com.lanmevo.emtp.service.CallLogRecordModel;

import java.util.concurrent.locks.Lock;

final class CallLogRemoveTask implements Runnable
{

    CallLogRemoveTask(DataManager manager, CallLogRecordModel model)
    {
        this.manager = manager;
        this.model = model;
    }

    @Override
    public final void run()
    {
        Lock lock = manager.lock.writeLock();
        lock.lock();
        try {
            // The map key is number and call type joined by a colon, e.g. "5551234:402".
            manager.callLogByKey.remove((new StringBuilder(String.valueOf(model.getNumber()))).append(":").append(model.getCallType()).toString());
            manager.callLogs.remove(model);
            manager.subtractCount(manager.callNumberInfo, model.getCallType());
        } finally {
            lock.unlock();
        }
        manager.postUpdate();
        if(!model.isSystemLog()) { manager.store.deleteCallLog(model.getCallType(), model.getNumber()); } else {
            ContentResolver contentresolver = manager.context.getContentResolver();
            try{
            	contentresolver.unregisterContentObserver(manager.callLogObserver);
                int i = 0;
                // Maps the app's call type to CallLog.Calls.TYPE: 400 to 3 (missed), 402 to 2
                // (outgoing), and any other value to 1 (incoming). All rows with that type and
                // number are deleted.
                switch(model.getCallType()){
                case 400: 
                	i = 3;
                	break;
                case 402: 
                	i = 2;
                	break;
                default:
                	i = 1;
                	break;
                }
                // the number goes in as a selection argument, not into the SQL text
                contentresolver.delete(CallLog.Calls.CONTENT_URI, (new StringBuilder("type=")).append(i).append(" and number=?").toString(), new String[] { String.valueOf(model.getNumber()) });            
            }catch(Throwable throwable){
            	 throwable.printStackTrace();
            }finally{
            	try{
                	// Re-registration watches descendant URIs too (notifyForDescendants true), and
                	// its own failure is only logged.
                	contentresolver.registerContentObserver(CallLog.Calls.CONTENT_URI, true, manager.callLogObserver);
                }
                catch(Throwable throwable){
                	throwable.printStackTrace();
                }
            }
        }
    }

    final DataManager manager;
    private final CallLogRecordModel model;
}
