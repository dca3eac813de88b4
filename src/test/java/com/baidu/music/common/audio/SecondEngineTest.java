/*
 * Checks the second engine, whose service the main activity binds and which obeys command
 * broadcasts, along with its command queue, player factory and streaming player. The framework's
 * MediaPlayer is Robolectric's shadow, told each file's length through a media info provider; a
 * failing file is registered as an exception for its data source. sServer keeps the base address
 * the local server returns, used both to build links and to compare those the engine fetches.
 * Commands are implicit broadcasts, and state changes happen on other threads, so results are
 * polled.
 */
package com.baidu.music.common.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.baidu.music.common.audio.controller.BaseMusicServiceController;
import com.baidu.music.common.audio.core.MusicService;
import com.baidu.music.common.audio.core.MusicServiceCommandReceiver;
import com.baidu.music.common.audio.core.MusicServiceQueue;
import com.baidu.music.common.audio.exception.MusicServiceException;
import com.baidu.music.common.audio.model.MusicServiceConstant;
import com.baidu.music.common.audio.model.PlayFile;
import com.baidu.music.common.audio.model.PlayType;
import com.baidu.music.common.audio.player.IPlayer;
import com.baidu.music.common.audio.player.LocalPlayer;
import com.baidu.music.common.audio.player.PlayerFactory;
import com.baidu.music.common.audio.player.RadioPlayer;
import com.baidu.music.common.audio.player.StreamPlayer;
import com.baidu.music.pad.Host;
import com.baidu.music.pad.base.FrameworkActivity;
import com.baidu.music.pad.base.server.CommonMusicServiceController;
import com.baidu.music.pad.scan.LocalMusic;
import com.baidu.music.pad.scan.Mp3;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** The second engine (com.baidu.music.common.audio): bound by the activities, driven by commands. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-xlarge-land-mdpi")
public class SecondEngineTest {

	/**
	 * Base address returned by the server at class start; link checks compare against it.
	 */
	private static String sServer;

	@BeforeClass
	public static void server() {
		sServer = Host.startServer();
	}

	@Test
	public void activityBindsTheServiceWhichTakesCommands() throws Exception {
		// A tagged song written under Music; binding and scanning put it in the library before the
		// activity starts.
		File song = Mp3.write(Mp3.dir("Music"), "a.mp3", "Alpha", "Ann", "First", Mp3.LONG);
		LocalMusic.bindServices();
		LocalMusic.scan();
		// as after quitApp: a bind of an earlier app in this process is let go
		BaseMusicServiceController.createProxy().getConnection().unbindMusicService();
		FrameworkActivity activity = Robolectric.buildActivity(FrameworkActivity.class).setup().get();
		CommonMusicServiceController controller = (CommonMusicServiceController) activity.getMusicServiceController();
		assertTrue(Host.waitFor(() -> controller.getService() != null, 15000));
		MusicService service = controller.getService();

		// nothing to play yet: the commands change nothing
		command(MusicServiceCommandReceiver.ACTION_COMMAND_NEXT);
		command(MusicServiceCommandReceiver.ACTION_COMMAND_PREVIOUS);
		command(MusicServiceCommandReceiver.ACTION_COMMAND_PLAY);
		command(MusicServiceCommandReceiver.ACTION_COMMAND_TOGGLE_PLAY_OR_PAUSE);
		// 200 ms gives the broadcasts time to be handled before the check.
		Host.idle(200);
		assertFalse(service.isPlaying());

		// the framework's player plays the file: it only needs to know its length
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(33600, 0));
		controller.play(song.getAbsolutePath());
		// each state the service goes through reaches the controller; once prepared, it starts the player
		assertTrue(Host.waitFor(service::isPlaying, 15000));
		// A local path selects the local player.
		assertTrue(service.getMusicPlayer() instanceof LocalPlayer);
		// while it plays, the UI hears of it once a second
		int[] updates = new int[1];
		service.addUpdateListener(() -> updates[0]++);
		assertTrue(Host.waitFor(() -> updates[0] >= 2, 5000));
		assertEquals("Alpha", service.getMusicPlayer().getSong().getSongName());
		// The toggle command pauses the playing song.
		command(MusicServiceCommandReceiver.ACTION_COMMAND_TOGGLE_PLAY_OR_PAUSE);
		assertTrue(Host.waitFor(() -> service.getMusicState() == MusicService.STATE_PAUSE, 15000));
		// a paused song can be stopped too
		command(MusicServiceCommandReceiver.ACTION_COMMAND_STOP);
		assertTrue(Host.waitFor(() -> service.getMusicState() == MusicService.STATE_STOP, 15000));

		// a song played by its id, fetched online, goes to the stream player with its link
		controller.play(1004);
		assertTrue(Host.waitFor(() -> service.getMusicPlayer() instanceof StreamPlayer, 15000));
		// The link the service plays is built from the server address and the id at 128.
		assertEquals(sServer + "/mp3/1004_128.mp3", service.getMusicPlayer().getSong().getFileUri().toString());
	}

	@Test
	public void queueTakesACommandRightAfterItStarts() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(33600, 0));
		MusicService service = Robolectric.buildService(MusicService.class).get();
		PlayFile song = new PlayFile();
		song.setPlayerType(PlayType.TYPE_AUDIO);
		song.setFileUri(Uri.fromFile(Mp3.write(Mp3.dir("Music"), "b.mp3", "Beta", "Bob", "Second", Mp3.LONG)));
		// as in a new process: no queue has prepared its looper yet
		Field handler = MusicServiceQueue.class.getDeclaredField("mInternalHandler");
		handler.setAccessible(true);
		handler.set(null, null);
		MusicServiceQueue queue = new MusicServiceQueue("queue", service, null);
		queue.start();
		// Sent right after start; the command must not be lost while the looper is still being
		// prepared.
		queue.dispatchMethod(MusicServiceConstant.METHOD_INITIAL, song, null);
		assertTrue(Host.waitFor(() -> service.getMusicState() == MusicServiceConstant.STATE_INITIALED, 15000));

		// a file the player can't read: the error is reported, and it isn't taken as initialised
		PlayFile unreadable = new PlayFile();
		unreadable.setPlayerType(PlayType.TYPE_AUDIO);
		File file = Mp3.write(Mp3.dir("Music"), "c.mp3", "Gamma", "Gil", "Third", Mp3.LONG);
		unreadable.setFileUri(Uri.fromFile(file));
		// setDataSource for this file now throws an IOException.
		ShadowMediaPlayer.addException(DataSource.toDataSource(service, unreadable.getFileUri()), new IOException("unreadable"));
		int[] errors = new int[1];
		service.addErrorListener((s, what, extra) -> errors[0]++);
		queue.dispatchMethod(MusicServiceConstant.METHOD_INITIAL, unreadable, null);
		// The state becomes STATE_ERROR, never STATE_INITIALED, and the error listener fires
		// exactly once.
		assertTrue(Host.waitFor(() -> service.getMusicState() == MusicServiceConstant.STATE_ERROR, 15000));
		assertEquals(1, errors[0]);
		// Ends the queue's thread.
		queue.quit();
	}

	@Test
	public void factoryKeepsOnePlayerForEachKind() {
		IPlayer local = PlayerFactory.createMusicPlayer(PlayType.TYPE_AUDIO);
		assertTrue(local instanceof LocalPlayer);
		// The factory caches its players, so a second audio request returns the same instance.
		assertSame(local, PlayerFactory.createMusicPlayer(PlayType.TYPE_AUDIO));
		assertTrue(PlayerFactory.createMusicPlayer(PlayType.TYPE_STREAM) instanceof StreamPlayer);
		assertTrue(PlayerFactory.createMusicPlayer(PlayType.TYPE_RADIO) instanceof RadioPlayer);
		try {
			// The video type has no player and throws MusicServiceException.
			PlayerFactory.createMusicPlayer(PlayType.TYPE_VADIO);
			fail("no video player");
		} catch (MusicServiceException e) {
			// expected
		}
		// release drops the cached players, so the next audio request builds a new one.
		PlayerFactory.release();
		assertNotSame(local, PlayerFactory.createMusicPlayer(PlayType.TYPE_AUDIO));
	}

	@Test
	public void streamPlayerPlaysWhileItDownloads() throws Exception {
		StreamPlayer player = new StreamPlayer();
		List<Integer> flushed = new ArrayList<Integer>();
		int[] prepared = new int[1];
		player.setOnPlayerPrepareListener(p -> prepared[0]++);
		player.setOnPlayerFlushListener((p, percent) -> flushed.add(percent));
		PlayFile song = new PlayFile();
		player.getPlayList().add(song);
		// the device has room for the cache; the link carries a query, as the API's do
		File storage = Environment.getExternalStorageDirectory();
		// Total, free and available blocks are each 1 << 20, so the space check for the cache
		// passes.
		ShadowStatFs.registerStats(storage, 1 << 20, 1 << 20, 1 << 20);
		// 24 s of 128 kbit/s in the stand-in's catalog: 384000 bytes, more than the first 120 KB
		player.setDataSource(sServer + "/mp3/1004_128.mp3?xcode=1");
		player.prepare();
		// Prepared once the first part has downloaded; playback need not wait for the whole file.
		assertTrue(Host.waitFor(() -> prepared[0] == 1, 60000));
		player.start();
		assertTrue(player.isPlaying());
		assertEquals(24000, player.getDuration());
		// Flush reports climb to 100 percent once the download has finished, when the file size is
		// known.
		assertTrue(Host.waitFor(() -> flushed.contains(100), 10000));
		assertEquals(384000, song.getFileSize());
		// After the full download, seeking near the end succeeds.
		player.seekTo(20000);
		assertTrue(player.getCurrentPosition() >= 20000);

		int[] errors = new int[1];
		player.setOnPlayerErrorListener((p, what, extra) -> errors[0]++);
		player.reset();
		// An unknown id gives no file, so prepare reports an error.
		player.setDataSource(sServer + "/mp3/999999_128.mp3?xcode=1");
		player.prepare();
		assertTrue(Host.waitFor(() -> errors[0] == 1, 10000));
		// The failed prepare must not fire the prepare listener a second time.
		assertEquals(1, prepared[0]);
		player.release();
	}

	/**
	 * Broadcasts the command as an extra of the command action; an implicit intent, so any
	 * registered command receiver gets it.
	 */
	private static void command(int command) {
		Application app = RuntimeEnvironment.getApplication();
		app.sendBroadcast(new Intent(MusicServiceCommandReceiver.ACTION_COMMAND)
				.putExtra(MusicServiceCommandReceiver.PARAM_COMMAND, command));
	}
}
