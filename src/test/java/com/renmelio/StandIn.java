/*
 * Runs one ClubServer at a time on a port picked on first use and published as club.api.url before
 * any start or stop. start and stop swap the server on that port, startOnCopy sets club.data.dir
 * to a copied data folder before starting, and startOnOwnData clears it again. loopUntil polls a
 * condition while idling the main looper. The methods that touch the server are synchronized
 * static ones, so two servers never run at once.
 */
package com.renmelio;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import clubserver.ClubServer;

/**
 * Test helper: the club's server stand-in on one free port of 127.0.0.1 for the whole run
 * (ApiManager reads club.api.url once), and a loop that drives the main looper.
 */
public final class StandIn
{
	private static int port;
	private static ClubServer server;

	public static synchronized void start() throws Exception
	{
		// Stopping first frees the port before the new server binds it, and makes sure a port has
		// been picked.
		stop();
		server = ClubServer.start(port());
	}

	/** Starts it on a copy of its data in dir, which the test may change while it runs; returns dir. */
	public static synchronized Path startOnCopy(Path dir) throws Exception
	{
		try (Stream<Path> files = Files.walk(Paths.get("stubs/data")))
		{
			// Paths relative to stubs/data are kept, and the walk visits a folder before its
			// contents, so each folder exists before its files are copied.
			for (Path f : (Iterable<Path>) files::iterator)
				Files.copy(f, dir.resolve(Paths.get("stubs/data").relativize(f).toString()), StandardCopyOption.REPLACE_EXISTING);
		}
		// Set before start() so the new server is started with it already in place.
		System.setProperty("club.data.dir", dir.toString());
		start();
		return dir;
	}

	/** Starts it on its own data again. */
	public static synchronized void startOnOwnData() throws Exception
	{
		System.clearProperty("club.data.dir");
		start();
	}

	/** Leaves the port closed, as a server that is down. */
	public static synchronized void stop()
	{
		// The port is picked even on a plain stop, so a client sees a closed port rather than no
		// URL at all.
		port();
		if (server != null)
		{
			server.stop();
			server = null;
		}
	}

	private static int port()
	{
		if (port == 0)
		{
			// Port 0 asks the system for a free port; the socket closes at once, leaving the port
			// free for the server.
			try (ServerSocket socket = new ServerSocket(0))
			{
				port = socket.getLocalPort();
			}
			catch (Exception e)
			{
				throw new IllegalStateException(e);
			}
			System.setProperty("club.api.url", "http://127.0.0.1:" + port + "/");
		}
		return port;
	}

	/** Runs the main looper until done says so or 20 seconds pass; returns done's last answer. */
	public static boolean loopUntil(BooleanSupplier done) throws InterruptedException
	{
		// The deadline is 20 seconds of wall-clock time from the first check.
		long deadline = System.currentTimeMillis() + 20000;
		while (!done.getAsBoolean())
		{
			if (System.currentTimeMillis() > deadline)
				return false;
			shadowOf(Looper.getMainLooper()).idle();
			// The short sleep gives background threads time to post their results between idles.
			Thread.sleep(20);
		}
		return true;
	}
}
