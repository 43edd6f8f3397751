/*
 * Checks the ring-file page against a media store served by a test content provider. host()
 * creates an empty song file and registers MediaHost under the media authority, so the page's
 * audio query lists that song after its default entry. Tapping the song plays it through the
 * service's own MediaPlayer, which player() reaches by reflection. OK then stops the preview,
 * returns to settings and stores the path.
 */
package com.lanmevo.emtp.impl.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.TextView;

import com.lanmevo.emtp.service.EMTPService;
import com.lanmevo.emtp.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.EnumSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/**
 * Runs under Robolectric so the page, the provider and the MediaPlayer shadow work inside the JVM.
 */
@RunWith(RobolectricTestRunner.class)
public class RingFilePageTest extends SettingsHarness {

	/**
	 * This is static because Robolectric builds the provider itself and the provider must see the
	 * file. host() sets it before the provider is registered.
	 */
	static File song;

	/** The phone's media store (Robolectric has none): one song on the external storage. */
	public static class MediaHost extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Every URI gets a cursor with the same three columns, so the page's column lookups
			// never fail.
			MatrixCursor audio = new MatrixCursor(new String[] {MediaStore.Audio.Media.DATA,
					MediaStore.Audio.Media.IS_MUSIC, MediaStore.Audio.Media.IS_RINGTONE});
			// Only the external audio URI gets the row; internal or other queries come back empty.
			// That keeps the list at the default entry plus one song.
			if (uri.equals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI)) {
				// IS_MUSIC 1 and IS_RINGTONE 0 describe the song as music, not as a ringtone.
				audio.addRow(new Object[] {song.getPath(), 1, 0});
			}
			return audio;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	@Override
	void host() {
		try {
			song = new File(app().getFilesDir(), "song.mp3");
			// The file is empty; the page needs only a real path. The song therefore finishes at
			// once when played.
			new FileOutputStream(song).close();
		} catch (java.io.IOException e) {
			// host() declares no checked exceptions, so an IOException is rethrown as an
			// AssertionError and fails the test setup.
			throw new AssertionError(e);
		}
		// Registering under MediaStore.AUTHORITY routes the page's MediaStore queries to
		// MediaHost.
		Robolectric.setupContentProvider(MediaHost.class, MediaStore.AUTHORITY);
	}

	/** The service's sound player. */
	private static ShadowMediaPlayer player() throws Exception {
		// The reflection walks engine (static, on EMTPService) to soundPlayer to player. It throws
		// if any field is missing or the engine isn't running.
		Field engine = EMTPService.class.getDeclaredField("engine");
		engine.setAccessible(true);
		Object service = engine.get(null);
		Field sound = service.getClass().getDeclaredField("soundPlayer");
		sound.setAccessible(true);
		Object soundPlayer = sound.get(service);
		Field player = soundPlayer.getClass().getDeclaredField("player");
		player.setAccessible(true);
		return shadowOf((MediaPlayer) player.get(soundPlayer));
	}

	@Test
	public void choosingAFilePlaysItAndOkMakesItTheRing() throws Exception {
		RingFilePage page = open(R.id.func_setting_item_ring_file);
		ListView list = (ListView) page.findViewById(R.id.func_setting_ring_file_list);
		// The count is 2: the default-ring entry first, then the one song from MediaHost.
		assertEquals(2, list.getAdapter().getCount());
		TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.func_audio_desc_textView);
		assertEquals(app().getString(R.string.setting_ringFile_default), first.getText().toString());

		// Clicking the view for position 1 picks the song, which starts a preview through the
		// sound player.
		list.getAdapter().getView(1, null, list).performClick();
		settle();
		// played: still going, or through the short song
		assertTrue(EnumSet.of(ShadowMediaPlayer.State.STARTED, ShadowMediaPlayer.State.PLAYBACK_COMPLETED)
				.contains(player().getState()));
		// The player must have been given the song's file URI, not the default ring.
		assertEquals(DataSource.toDataSource(app(), Uri.fromFile(song)), player().getDataSource());

		click(page, R.id.func_setting_ok_btn);
		assertSame(settings, current());
		// Leaving with OK stops the preview.
		assertEquals(ShadowMediaPlayer.State.STOPPED, player().getState());
		// After a restart the ring file is the song's path, so OK saved it.
		assertEquals(song.getPath(), restartService().ringFile);
	}
}
