/*
 * Robolectric tests that pin down Modclass behaviour: saved-skin theming, form POSTs over HTTP,
 * reading and writing text files in the app's files directory, and the disconnect tone. Files are
 * written through writeFile and read back through readFile or theme, so these tests also check
 * that the two agree on paths. The PoolShadow class captures the SoundPool that music_play
 * creates.
 */
package net.alrolin.openvpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.SoundPool;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import net.qyunl.llws.MainActivity;
import net.qyunl.llws.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class ModclassTest {
	private final Modclass mod = new Modclass();
	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void startAppliesSavedSkin() throws Exception {
		// The skin is written before the activity is built, so MainActivity's onCreate finds it
		// during setup.
		mod.writeFile(context, "theme.txt", "theme_3", "");
		Activity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(R.style.theme3, (int) shadowOf(activity).callGetThemeResId());
	}

	@Test
	public void postsFormAndReturnsLines() throws Exception {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// This is a one-slot array so the handler lambda can hand the request it saw back to the
		// test.
		String[] seen = new String[1];
		server.createContext("/", exchange -> {
			seen[0] = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type")
					+ " " + new String(exchange.getRequestBody().readAllBytes());
			exchange.sendResponseHeaders(200, 0);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write("ok\nline2".getBytes());
			}
		});
		server.start();
		String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		try {
			// The body "ok\nline2" comes back with a newline after every line, the last one
			// included.
			assertEquals("ok\nline2\n", mod.getHttp(url, "user=a&pass=b"));
		} finally {
			server.stop(0);
		}
		// The request is checked after the server stops, once the handler has recorded it.
		assertEquals("POST application/x-www-form-urlencoded user=a&pass=b", seen[0]);
		// A malformed URL gives an empty string rather than an exception.
		assertEquals("", mod.getHttp("not a url", "a=1"));
		// The server is stopped by now, so a failed connection also gives an empty string.
		assertEquals("", mod.getHttp(url, "a=1"));
	}

	@Test
	public void readsWholeTextOrEmpty() throws Exception {
		File file = new File(context.getFilesDir(), "read.txt");
		Files.writeString(file.toPath(), "线路 1\nx");
		assertEquals("线路 1\nx", mod.readFile(file.getPath()));
		assertEquals("", mod.readFile(null));
		assertEquals("", mod.readFile(file.getPath() + ".missing"));
	}

	@Test
	public void writesIntoFilesDirAndNestedDir() throws Exception {
		mod.writeFile(context, "top.txt", "first", "");
		// The second write replaces the first instead of appending to it.
		mod.writeFile(context, "top.txt", "second", "");
		assertEquals("second", mod.readFile(context.getFilesDir() + "/top.txt"));
		// The last argument is a subdirectory path under the files directory, created as needed.
		mod.writeFile(context, "in.txt", "nested", "a/b");
		assertEquals("nested", mod.readFile(context.getFilesDir() + "/a/b/in.txt"));
	}

	@Test
	public void themeFollowsSavedName() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).get();
		mod.theme(activity);
		// No theme.txt has been written yet in this test, so the default style applies.
		assertEquals(R.style.default_theme, (int) shadowOf(activity).callGetThemeResId());
		// "theme_2\n" falls back to the default, which shows the saved name must match exactly
		// with no trimming.
		String[] saved = {"theme_2", "theme_3", "theme_2\n"};
		int[] expected = {R.style.theme2, R.style.theme3, R.style.default_theme};
		for (int i = 0; i < saved.length; i++) {
			mod.writeFile(context, "theme.txt", saved[i], "");
			mod.theme(activity);
			assertEquals(saved[i], expected[i], (int) shadowOf(activity).callGetThemeResId());
		}
	}

	@Test
	@Config(shadows = PoolShadow.class)
	public void playsDisconnectToneOnceLoaded() {
		Modclass.music_play(context);
		// Playback waits for the load-complete callback, so nothing has played before it fires.
		assertFalse(PoolShadow.last.wasResourcePlayed(R.raw.disconnect));
		PoolShadow.last.notifyResourceLoaded(R.raw.disconnect, true);
		assertTrue(PoolShadow.last.wasResourcePlayed(R.raw.disconnect));
	}

	@Test
	public void passwordHookKeepsPassword() {
		assertEquals("s3cret", OpenVPNDebug.pw_repl("user", "s3cret"));
	}

	/** Keeps the pool that music_play makes, so the test can finish its load. */
	@Implements(SoundPool.class)
	public static class PoolShadow extends ShadowSoundPool {
		/**
		 * This is static because the pool is created inside music_play; it holds the most recent
		 * pool that called load.
		 */
		static PoolShadow last;

		@Implementation
		@Override
		protected int load(Context context, int resId, int priority) {
			last = this;
			return super.load(context, resId, priority);
		}
	}
}
