/*
 * Receives incoming Binder calls for the service interface and turns each one into a call on the
 * abstract methods that a concrete subclass supplies. A caller's parcel carries a numeric
 * transaction code and the arguments. onTransact checks the interface token, unpacks the arguments
 * in the fixed order the caller wrote them, invokes the matching method, and writes a no-exception
 * header followed by any result into the reply. asInterface is the entry point on the calling
 * side. It hands back the in-process object when the binder lives in the same process, and
 * otherwise wraps the binder in EMTPServiceProxy. Anything that sends transactions to this stub
 * must therefore use the same codes and argument order.
 */
package com.lanmevo.emtp.service;

import android.app.Notification;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.List;

/**
 * Subclasses implement the EMTPService2 methods; this class supplies only the Binder plumbing, and
 * the object serves as its own IInterface, as asBinder shows.
 */
public abstract class EMTPServiceStub extends Binder implements EMTPService2 {
    /**
     * Interface token checked by every call case through enforceInterface and returned for
     * INTERFACE_TRANSACTION; a parcel whose token differs makes enforceInterface throw
     * SecurityException before any argument is read, so changing this string cuts off every
     * existing caller.
     */
    private static final String DESCRIPTOR = "com.lanmevo.emtp.service.IEMTPService";

    /**
     * Transaction codes sent as the code argument of transact; they start at 1, the value of
     * IBinder.FIRST_CALL_TRANSACTION, and run without gaps to 55. Both ends must agree on each
     * number, because a renumbered code sends a caller's arguments to a different method that will
     * misread them; a new method needs a fresh number above 55.
     */
    static final int TRANSACTION_registerClient = 1;
    static final int TRANSACTION_setVideoParams = 2;
    static final int TRANSACTION_setAudioParams = 3;
    static final int TRANSACTION_setCallParams = 4;
    static final int TRANSACTION_setProximityMode = 5;
    static final int TRANSACTION_releaseFloor = 6;
    static final int TRANSACTION_markMessagesRead = 7;
    static final int TRANSACTION_register = 8;
    static final int TRANSACTION_getErrorCode = 9;
    static final int TRANSACTION_queryByName = 10;
    static final int TRANSACTION_relogin = 11;
    static final int TRANSACTION_stopCameraTest = 12;
    static final int TRANSACTION_setRing = 13;
    static final int TRANSACTION_setTipNewVersion = 14;
    static final int TRANSACTION_setWriteLog = 15;
    static final int TRANSACTION_setMute = 16;
    static final int TRANSACTION_setFecLevel = 17;
    static final int TRANSACTION_makePhoneCall = 18;
    static final int TRANSACTION_showNotification = 19;
    static final int TRANSACTION_getStatus = 20;
    static final int TRANSACTION_writeBytes = 21;
    static final int TRANSACTION_setHold = 22;
    static final int TRANSACTION_digest = 23;
    /**
     * Dispatches to getConfig; the constant's name and the method it reaches differ.
     */
    static final int TRANSACTION_getCfg = 24;
    static final int TRANSACTION_playSound = 25;
    static final int TRANSACTION_playSoundFile = 26;
    static final int TRANSACTION_stopSound = 27;
    static final int TRANSACTION_dial = 28;
    static final int TRANSACTION_clearUnread = 29;
    static final int TRANSACTION_dialGroup = 30;
    static final int TRANSACTION_startCameraTest = 31;
    static final int TRANSACTION_getTotal = 32;
    static final int TRANSACTION_sendNewShortMsg = 33;
    static final int TRANSACTION_answer = 34;
    static final int TRANSACTION_requestFloor = 35;
    static final int TRANSACTION_cancelByName = 36;
    static final int TRANSACTION_setAudioRoute = 37;
    static final int TRANSACTION_listAll = 38;
    static final int TRANSACTION_saveSyncTel = 39;
    static final int TRANSACTION_getUnreadTotal = 40;
    static final int TRANSACTION_hangUp = 41;
    static final int TRANSACTION_listPage = 42;
    static final int TRANSACTION_deleteCallLog = 43;
    static final int TRANSACTION_listByName = 44;
    static final int TRANSACTION_listPending = 45;
    static final int TRANSACTION_setBlueKeyAddr = 46;
    static final int TRANSACTION_markShortMsgRead = 47;
    static final int TRANSACTION_resendShortMsg = 48;
    static final int TRANSACTION_deleteShortMsg = 49;
    static final int TRANSACTION_takePendingNumber = 50;
    static final int TRANSACTION_setTimers = 51;
    static final int TRANSACTION_listRecent = 52;
    static final int TRANSACTION_setSleepWindow = 53;
    static final int TRANSACTION_setNick = 54;
    static final int TRANSACTION_setSurfaceState = 55;

    /**
     * attachInterface records this object under the token, so a queryLocalInterface call with the
     * same token inside this process returns this object instead of null; asInterface relies on
     * that to skip parceling for local callers.
     */
    public EMTPServiceStub() {
        this.attachInterface(EMTPServiceStub.this, DESCRIPTOR);
    }

    /**
     * Turns a raw binder into the service interface: null input gives null, a binder owned by this
     * process yields the stub itself so calls become plain method calls with no parceling, and any
     * other binder is wrapped in a new EMTPServiceProxy on every call.
     */
    public static EMTPService2 asInterface(final IBinder obj) {
        if (obj == null) {
            return null;
        }
        final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
        // The instanceof test means a local object registered under the same token but
        // implementing another interface is not cast; it falls through to the proxy path instead.
        if (((iin != null) && (iin instanceof EMTPService2))) {
            return (EMTPService2) iin;
        }
        return new EMTPServiceProxy(obj);
    }

    @Override
    public IBinder asBinder() {
        return this;
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        final String descriptor = DESCRIPTOR;
        switch (code) {
            // Answers the framework's descriptor query without enforceInterface, since that
            // request carries no token; the reply holds only the string and no exception header.
            case INTERFACE_TRANSACTION: {
                reply.writeString(descriptor);
                return true;
            }
            case TRANSACTION_registerClient: {
                // Every case reads and checks the token first; skipping it would leave the read
                // position in front of the arguments and shift every later read.
                data.enforceInterface(descriptor);
                final IEMTPClient _arg0;
                // The client callback arrives as a binder that may be null. A binder from this
                // same process that implements IEMTPClient is used directly, and any other is
                // wrapped in EMTPClientProxy so callbacks to the client cross the process
                // boundary.
                final IBinder clientBinder = data.readStrongBinder();
                if (clientBinder != null) {
                    // This token string must match the one the client callback object registers;
                    // otherwise queryLocalInterface returns null and even local clients end up
                    // wrapped in a proxy.
                    final IInterface clientIface = clientBinder.queryLocalInterface("com.lanmevo.emtp.service.IEMTPClient");
                    if (((clientIface != null) && (clientIface instanceof IEMTPClient)))
                        _arg0 = (IEMTPClient) clientIface;
                    else
                        _arg0 = new EMTPClientProxy(clientBinder);
                } else {
                    // A null binder becomes a null client, and registerClient is then called with
                    // null, so implementations see that case.
                    _arg0 = null;
                }
                final int _result = this.registerClient(_arg0);
                // writeNoException goes before the result so that the caller's readException finds
                // a clean header and then reads the int; writing the result first would be misread
                // as an exception code.
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setVideoParams: {
                data.enforceInterface(descriptor);
                final int _arg0;
                // Eight ints read by position; a Parcel has no field names, so the caller must
                // write exactly eight in this order, and a missing value reads as 0 with the later
                // values shifted.
                _arg0 = data.readInt();
                final int _arg1;
                _arg1 = data.readInt();
                final int _arg2;
                _arg2 = data.readInt();
                final int _arg3;
                _arg3 = data.readInt();
                final int _arg4;
                _arg4 = data.readInt();
                final int _arg5;
                _arg5 = data.readInt();
                final int _arg6;
                _arg6 = data.readInt();
                final int _arg7;
                _arg7 = data.readInt();
                // The int returned by each setter is sent back unchanged; this stub attaches no
                // meaning to it.
                final int _result = this.setVideoParams(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5, _arg6, _arg7);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setAudioParams: {
                data.enforceInterface(descriptor);
                final int _arg0;
                // Four ints read by position, like the other parameter setters.
                _arg0 = data.readInt();
                final int _arg1;
                _arg1 = data.readInt();
                final int _arg2;
                _arg2 = data.readInt();
                final int _arg3;
                _arg3 = data.readInt();
                final int _result = this.setAudioParams(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setCallParams: {
                data.enforceInterface(descriptor);
                final int _arg0;
                // Five ints read by position.
                _arg0 = data.readInt();
                final int _arg1;
                _arg1 = data.readInt();
                final int _arg2;
                _arg2 = data.readInt();
                final int _arg3;
                _arg3 = data.readInt();
                final int _arg4;
                _arg4 = data.readInt();
                final int _result = this.setCallParams(_arg0, _arg1, _arg2, _arg3, _arg4);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setProximityMode: {
                data.enforceInterface(descriptor);
                final int _arg0;
                _arg0 = data.readInt();
                final int _result = this.setProximityMode(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_releaseFloor: {
                data.enforceInterface(descriptor);
                // No arguments: after the token, nothing more is read from the parcel.
                final int _result = this.releaseFloor();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_markMessagesRead: {
                data.enforceInterface(descriptor);
                final String _arg0;
                // readString returns null when the caller wrote a null string, so markMessagesRead
                // can receive null.
                _arg0 = data.readString();
                final int _result = this.markMessagesRead(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_register: {
                data.enforceInterface(descriptor);
                final String _arg0;
                // Three strings in order; each can be null in the same way.
                _arg0 = data.readString();
                final String _arg1;
                _arg1 = data.readString();
                final String _arg2;
                _arg2 = data.readString();
                final int _result = this.register(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getErrorCode: {
                data.enforceInterface(descriptor);
                final int _arg0;
                _arg0 = data.readInt();
                final int _result = this.getErrorCode(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_queryByName: {
                data.enforceInterface(descriptor);
                final String _arg0;
                // A string and then an int; both share one stream, so swapping them on either side
                // garbles both values.
                _arg0 = data.readString();
                final int _arg1;
                _arg1 = data.readInt();
                final int _result = this.queryByName(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_relogin: {
                data.enforceInterface(descriptor);
                final int _result = this.relogin();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_stopCameraTest: {
                data.enforceInterface(descriptor);
                final int _result = this.stopCameraTest();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setRing: {
                data.enforceInterface(descriptor);
                final int _arg0;
                // Int first and then string, the reverse of queryByName's order, so the two
                // layouts are not interchangeable.
                _arg0 = data.readInt();
                final String _arg1;
                _arg1 = data.readString();
                final int _result = this.setRing(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setTipNewVersion: {
                data.enforceInterface(descriptor);
                final int _arg0;
                _arg0 = data.readInt();
                final int _result = this.setTipNewVersion(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setWriteLog: {
                data.enforceInterface(descriptor);
                final int _arg0;
                _arg0 = data.readInt();
                final int _result = this.setWriteLog(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setMute: {
                data.enforceInterface(descriptor);
                final int _arg0;
                _arg0 = data.readInt();
                final int _result = this.setMute(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setFecLevel: {
                data.enforceInterface(descriptor);
                final int _arg0;
                _arg0 = data.readInt();
                final int _result = this.setFecLevel(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_makePhoneCall: {
                data.enforceInterface(descriptor);
                final String _arg0;
                _arg0 = data.readString();
                final int _result = this.makePhoneCall(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_showNotification: {
                data.enforceInterface(descriptor);
                final int _arg0;
                _arg0 = data.readInt();
                final Notification _arg1;
                // A leading int flags whether a Notification follows. Nonzero means its fields
                // come next and are rebuilt through Notification.CREATOR; zero means the argument
                // is null and nothing more is read.
                if ((0 != data.readInt())) {
                    _arg1 = android.app.Notification.CREATOR.createFromParcel(data);
                } else {
                    _arg1 = null;
                }
                final int _result = this.showNotification(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getStatus: {
                data.enforceInterface(descriptor);
                // The reply mirrors the argument convention: 1 then the status's fields, or 0
                // alone for a null status. The flag 1 passed to writeToParcel is
                // PARCELABLE_WRITE_RETURN_VALUE, telling the object that it is being written as a
                // return value.
                final EMTPStatus _result = this.getStatus();
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_writeBytes: {
                data.enforceInterface(descriptor);
                final byte[] _arg0;
                // createByteArray reads a length and then that many bytes, and a length of -1
                // gives null, so writeBytes can receive a null array. For example, 10 bytes take a
                // 4-byte length plus 12 bytes padded to a 4-byte boundary before the first of the
                // three ints.
                _arg0 = data.createByteArray();
                final int _arg1;
                _arg1 = data.readInt();
                final int _arg2;
                _arg2 = data.readInt();
                final int _arg3;
                _arg3 = data.readInt();
                final int _result = this.writeBytes(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setHold: {
                data.enforceInterface(descriptor);
                final int _arg0;
                _arg0 = data.readInt();
                final int _result = this.setHold(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_digest: {
                data.enforceInterface(descriptor);
                final String _arg0;
                _arg0 = data.readString();
                // digest's result may be null; writeString encodes null, and the caller's
                // readString gets null back.
                final String _result = this.digest(_arg0);
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_getCfg: {
                data.enforceInterface(descriptor);
                // Same presence-flag layout as getStatus: 1 and the config's fields, or 0 alone
                // for null.
                final EMTPCfg _result = this.getConfig();
                reply.writeNoException();
                if ((_result != null)) {
                    reply.writeInt(1);
                    _result.writeToParcel(reply, 1);
                } else {
                    reply.writeInt(0);
                }
                return true;
            }
            case TRANSACTION_playSound: {
                data.enforceInterface(descriptor);
                final int _arg0;
                _arg0 = data.readInt();
                final boolean _arg1;
                // Booleans travel as ints, and any nonzero value reads as true, so a caller
                // sending 2 still gets true.
                _arg1 = (0 != data.readInt());
                // playSound returns nothing, so the reply holds only the no-exception header.
                this.playSound(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_playSoundFile: {
                data.enforceInterface(descriptor);
                final String _arg0;
                _arg0 = data.readString();
                final boolean _arg1;
                _arg1 = (0 != data.readInt());
                this.playSoundFile(_arg0, _arg1);
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_stopSound: {
                data.enforceInterface(descriptor);
                // Neither arguments nor result; the reply is just the header.
                this.stopSound();
                reply.writeNoException();
                return true;
            }
            case TRANSACTION_dial: {
                data.enforceInterface(descriptor);
                final String _arg0;
                _arg0 = data.readString();
                final int _arg1;
                _arg1 = data.readInt();
                final int _result = this.dial(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_clearUnread: {
                data.enforceInterface(descriptor);
                final int _result = this.clearUnread();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_dialGroup: {
                data.enforceInterface(descriptor);
                // Two strings and then an int, read in that order.
                final String _arg0;
                _arg0 = data.readString();
                final String _arg1;
                _arg1 = data.readString();
                final int _arg2;
                _arg2 = data.readInt();
                final int _result = this.dialGroup(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_startCameraTest: {
                data.enforceInterface(descriptor);
                final int _result = this.startCameraTest();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getTotal: {
                data.enforceInterface(descriptor);
                final int _result = this.getTotal();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_sendNewShortMsg: {
                data.enforceInterface(descriptor);
                // Int, string, string, int: four positional fields whose order must match the
                // caller's writes exactly.
                final int _arg0;
                _arg0 = data.readInt();
                final String _arg1;
                _arg1 = data.readString();
                final String _arg2;
                _arg2 = data.readString();
                final int _arg3;
                _arg3 = data.readInt();
                final int _result = this.sendNewShortMsg(_arg0, _arg1, _arg2, _arg3);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_answer: {
                data.enforceInterface(descriptor);
                final int _result = this.answer();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_requestFloor: {
                data.enforceInterface(descriptor);
                final int _result = this.requestFloor();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_cancelByName: {
                data.enforceInterface(descriptor);
                final String _arg0;
                _arg0 = data.readString();
                final int _result = this.cancelByName(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setAudioRoute: {
                data.enforceInterface(descriptor);
                final int _arg0;
                _arg0 = data.readInt();
                final int _result = this.setAudioRoute(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_listAll: {
                data.enforceInterface(descriptor);
                // writeTypedList writes -1 for a null list, and otherwise the element count
                // followed by each element behind its own presence flag. With the raw List type
                // nothing checks the element type at compile time, so an element that is not
                // Parcelable fails with ClassCastException while the reply is written.
                final List _result = this.listAll();
                reply.writeNoException();
                reply.writeTypedList(_result);
                return true;
            }
            case TRANSACTION_saveSyncTel: {
                data.enforceInterface(descriptor);
                final String _arg0;
                _arg0 = data.readString();
                final String _arg1;
                _arg1 = data.readString();
                final int _result = this.saveSyncTel(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_getUnreadTotal: {
                data.enforceInterface(descriptor);
                final int _result = this.getUnreadTotal();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_hangUp: {
                data.enforceInterface(descriptor);
                final int _result = this.hangUp();
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_listPage: {
                data.enforceInterface(descriptor);
                final int _arg0;
                _arg0 = data.readInt();
                // One int argument, then a typed-list reply laid out as in listAll.
                final List _result = this.listPage(_arg0);
                reply.writeNoException();
                reply.writeTypedList(_result);
                return true;
            }
            case TRANSACTION_deleteCallLog: {
                data.enforceInterface(descriptor);
                final CallLogRecordModel _arg0;
                // A presence flag and then, when it is nonzero, the record's fields; zero passes
                // null to deleteCallLog.
                if ((0 != data.readInt())) {
                    _arg0 = (CallLogRecordModel) com.lanmevo.emtp.service.CallLogRecordModel.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                final int _result = this.deleteCallLog(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_listByName: {
                data.enforceInterface(descriptor);
                final String _arg0;
                _arg0 = data.readString();
                // listByName, listPending and listRecent all reply with typed lists laid out as in
                // listAll.
                final List _result = this.listByName(_arg0);
                reply.writeNoException();
                reply.writeTypedList(_result);
                return true;
            }
            case TRANSACTION_listPending: {
                data.enforceInterface(descriptor);
                final List _result = this.listPending();
                reply.writeNoException();
                reply.writeTypedList(_result);
                return true;
            }
            case TRANSACTION_setBlueKeyAddr: {
                data.enforceInterface(descriptor);
                final String _arg0;
                _arg0 = data.readString();
                final int _result = this.setBlueKeyAddr(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            // markShortMsgRead, resendShortMsg and deleteShortMsg share one wire layout: a null flag,
            // then an optional ShortMsgModel.
            case TRANSACTION_markShortMsgRead: {
                data.enforceInterface(descriptor);
                final ShortMsgModel _arg0;
                if ((0 != data.readInt())) {
                    _arg0 = (ShortMsgModel) com.lanmevo.emtp.service.ShortMsgModel.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                final int _result = this.markShortMsgRead(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_resendShortMsg: {
                data.enforceInterface(descriptor);
                final ShortMsgModel _arg0;
                if ((0 != data.readInt())) {
                    _arg0 = (ShortMsgModel) com.lanmevo.emtp.service.ShortMsgModel.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                final int _result = this.resendShortMsg(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_deleteShortMsg: {
                data.enforceInterface(descriptor);
                final ShortMsgModel _arg0;
                if ((0 != data.readInt())) {
                    _arg0 = (ShortMsgModel) com.lanmevo.emtp.service.ShortMsgModel.CREATOR.createFromParcel(data);
                } else {
                    _arg0 = null;
                }
                final int _result = this.deleteShortMsg(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_takePendingNumber: {
                data.enforceInterface(descriptor);
                // No arguments; the string reply may be null, which writeString encodes.
                final String _result = this.takePendingNumber();
                reply.writeNoException();
                reply.writeString(_result);
                return true;
            }
            case TRANSACTION_setTimers: {
                data.enforceInterface(descriptor);
                final int _arg0;
                // Two ints read in order.
                _arg0 = data.readInt();
                final int _arg1;
                _arg1 = data.readInt();
                final int _result = this.setTimers(_arg0, _arg1);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_listRecent: {
                data.enforceInterface(descriptor);
                final List _result = this.listRecent();
                reply.writeNoException();
                reply.writeTypedList(_result);
                return true;
            }
            case TRANSACTION_setSleepWindow: {
                data.enforceInterface(descriptor);
                final boolean _arg0;
                // A boolean first, carried as an int where nonzero means true, followed by two
                // ints; a caller that writes the boolean last shifts all three values.
                _arg0 = (0 != data.readInt());
                final int _arg1;
                _arg1 = data.readInt();
                final int _arg2;
                _arg2 = data.readInt();
                final int _result = this.setSleepWindow(_arg0, _arg1, _arg2);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setNick: {
                data.enforceInterface(descriptor);
                final String _arg0;
                // The nickname string can arrive as null.
                _arg0 = data.readString();
                final int _result = this.setNick(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            case TRANSACTION_setSurfaceState: {
                data.enforceInterface(descriptor);
                final int _arg0;
                // A single int read and passed through.
                _arg0 = data.readInt();
                final int _result = this.setSurfaceState(_arg0);
                reply.writeNoException();
                reply.writeInt(_result);
                return true;
            }
            default: {
                // Codes other than INTERFACE_TRANSACTION and 1 to 55 go to Binder.onTransact,
                // which handles framework codes such as dump requests and returns false for
                // anything else.
                return super.onTransact(code, data, reply, flags);
            }
        }
    }

}
