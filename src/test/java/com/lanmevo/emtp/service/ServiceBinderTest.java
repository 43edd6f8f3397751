/*
 * Checks the service interface's binder path inside one process. RecordingService extends
 * EMTPServiceStub and gives real answers only for sendNewShortMsg and getStatus. The test calls
 * them through an EMTPServiceProxy built round it, so arguments go to the implementation and
 * results come back through the proxy and stub rather than by a direct call.
 */
package com.lanmevo.emtp.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Notification;
import android.os.RemoteException;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ServiceBinderTest
{
	/** Records what reached it; the rest of the interface is not called here. */
	static class RecordingService extends EMTPServiceStub
	{
		/**
		 * The test fills this before calling the proxy's getStatus, so each field of the reply can
		 * be compared with a known value.
		 */
		final EMTPStatus status = new EMTPStatus();
		String received;

		/**
		 * The four arguments are joined with | in call order, so a swapped or dropped argument
		 * shows in the string. 33 is a return value the test can recognise after the trip back.
		 */
		public int sendNewShortMsg(int msgType, String tel, String text, int len) { received = msgType + "|" + tel + "|" + text + "|" + len; return 33; }
		public EMTPStatus getStatus() { return status; }
		/**
		 * These only complete the interface and return zero, null or nothing; none of them is
		 * called in this test.
		 */
		public int registerClient(IEMTPClient client) { return 0; }
		public int setVideoParams(int a, int b, int c, int d, int e, int f, int g, int h) { return 0; }
		public int setAudioParams(int a, int b, int c, int d) { return 0; }
		public int setCallParams(int a, int b, int c, int d, int e) { return 0; }
		public int setProximityMode(int a) { return 0; }
		public int releaseFloor() { return 0; }
		public int markMessagesRead(String a) { return 0; }
		public int register(String a, String b, String c) { return 0; }
		public int getErrorCode(int a) { return 0; }
		public int queryByName(String a, int b) { return 0; }
		public int relogin() { return 0; }
		public int stopCameraTest() { return 0; }
		public int setRing(int a, String b) { return 0; }
		public int setTipNewVersion(int a) { return 0; }
		public int setWriteLog(int a) { return 0; }
		public int setMute(int a) { return 0; }
		public int setFecLevel(int a) { return 0; }
		public int makePhoneCall(String a) { return 0; }
		public int showNotification(int a, Notification b) { return 0; }
		public int writeBytes(byte[] a, int b, int c, int d) { return 0; }
		public int setHold(int a) { return 0; }
		public String digest(String a) { return null; }
		public EMTPCfg getConfig() { return null; }
		public void playSound(int a, boolean b) { }
		public void playSoundFile(String a, boolean b) { }
		public void stopSound() { }
		public int dial(String a, int b) { return 0; }
		public int clearUnread() { return 0; }
		public int dialGroup(String a, String b, int c) { return 0; }
		public int startCameraTest() { return 0; }
		public int getTotal() { return 0; }
		public int answer() { return 0; }
		public int requestFloor() { return 0; }
		public int cancelByName(String a) { return 0; }
		public int setAudioRoute(int a) { return 0; }
		public List listAll() { return null; }
		public int saveSyncTel(String a, String b) { return 0; }
		public int getUnreadTotal() { return 0; }
		public int hangUp() { return 0; }
		public List listPage(int a) { return null; }
		public int deleteCallLog(CallLogRecordModel a) { return 0; }
		public List listByName(String a) { return null; }
		public List listPending() { return null; }
		public int setBlueKeyAddr(String a) { return 0; }
		public int markShortMsgRead(ShortMsgModel a) { return 0; }
		public int resendShortMsg(ShortMsgModel a) { return 0; }
		public int deleteShortMsg(ShortMsgModel a) { return 0; }
		public String takePendingNumber() { return null; }
		public int setTimers(int a, int b) { return 0; }
		public List listRecent() { return null; }
		public int setSleepWindow(boolean a, int b, int c) { return 0; }
		public int setNick(String a) { return 0; }
		public int setSurfaceState(int a) { return 0; }
	}

	@Test
	public void proxyCallsReachTheImplementationThroughTheStubAndBringResultsBack() throws RemoteException
	{
		RecordingService service = new RecordingService();
		service.status.callState = 3;
		service.status.peerId = "13812345678";
		service.status.loginStatus = 0;
		// For a local binder, asInterface hands back the service object itself, so the proxy below
		// has to be built by hand for calls to go through the proxy and stub.
		assertSame(service, EMTPServiceStub.asInterface(service));

		EMTPService2 proxy = new EMTPServiceProxy(service);
		// The result 33 has to come back from sendNewShortMsg through the proxy.
		assertEquals(33, proxy.sendNewShortMsg(1, "13812345678", "/sdcard/a.dafly", 7));
		// Traced: type 1, the number, the file path and length 7 arrive joined as
		// "1|<number>|<path>|7", in the proxy's argument order.
		assertEquals("1|13812345678|/sdcard/a.dafly|7", service.received);

		// The values set at the top of the test have to come back in the status the proxy returns.
		EMTPStatus status = proxy.getStatus();
		assertEquals(3, status.callState);
		assertEquals("13812345678", status.peerId);
		assertEquals(0, status.loginStatus);
	}
}
