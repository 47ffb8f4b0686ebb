/*
 * Starts the console server once in this JVM, then runs ConsoleLauncher as a child JVM with the
 * server's port and a second argument, feeding it lines through a listener's MessageQueue. Each
 * client test sends the child's stdout and stderr to temporary files and reads them only after the
 * process ends, then checks the text and the exit code. The last test works on MessageQueue
 * directly, with no client.
 */
package com.prirovio.console.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The console client, started in its own JVM as the README says ({@code ConsoleLauncher <port>
 * <ignored>}), against the console server started as the launcher starts it
 * ({@link ConsoleThreadStartup#earlyStartup()} plus a listener registered with
 * {@link ConsoleTools#addConsoleListener(String, IConsoleListener)}).
 */
public class ConsoleLauncherTest {

	private static final int PAGE = 20000; // ConsoleMessageThread's page size

	/**
	 * Set once in startServer from the static ConsoleThreadStartup.randomPort and shared by every
	 * client run.
	 */
	private static int port;

	@BeforeClass
	public static void startServer() throws Exception {
		new ConsoleThreadStartup().earlyStartup();
		port = ConsoleThreadStartup.randomPort;
		// The port must fall between 12306 and 32305 inclusive.
		assertTrue("console server port " + port, port >= 12306 && port < 32306);
	}

	/**
	 * Each latch has a count of 1, so the test can wait once for consoleStarted and once for
	 * consoleStoped.
	 */
	static class Listener implements IConsoleListener {
		final CountDownLatch started = new CountDownLatch(1);
		final CountDownLatch stopped = new CountDownLatch(1);

		@Override
		public void consoleStarted() {
			started.countDown();
		}

		@Override
		public void consoleStoped() {
			stopped.countDown();
		}
	}

	/** Output and exit code of one client run. */
	static class Run {
		int exit;
		String out;
		String err;
	}

	/** Starts the client in a child JVM with the given arguments. */
	static Process startClient(File outFile, File errFile, String... args) throws Exception {
		// Resolves the classpath entry ConsoleLauncher was loaded from, so the child JVM runs the
		// same compiled classes.
		String classes = new File(ConsoleLauncher.class.getProtectionDomain().getCodeSource().getLocation().toURI())
				.getPath();
		// Uses the java binary of the running JRE; the encoding flags make the child write UTF-8,
		// which the unicode line needs in order to survive the decoding in finish.
		List<String> cmd = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(),
				"-Dfile.encoding=UTF-8", "-Dsun.stdout.encoding=UTF-8", "-Dsun.stderr.encoding=UTF-8",
				"-cp", classes, ConsoleLauncher.class.getName()));
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd);
		// Output goes to files rather than pipes, so the child never stalls on a full pipe buffer
		// while the parent sits in waitFor.
		pb.redirectOutput(outFile);
		pb.redirectError(errFile);
		return pb.start();
	}

	static Run finish(Process p, File outFile, File errFile) throws Exception {
		// On timeout the child is killed, but its output is still read so the failed assertion can
		// show it; exitValue is read only after that assertion passes.
		boolean ended = p.waitFor(60, TimeUnit.SECONDS);
		if (!ended) {
			p.destroyForcibly();
		}
		Run r = new Run();
		// CRLF becomes LF so the expected strings can use "\n" on every platform.
		r.out = new String(Files.readAllBytes(outFile.toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n");
		r.err = new String(Files.readAllBytes(errFile.toPath()), StandardCharsets.UTF_8).replace("\r\n", "\n");
		assertTrue("client did not end; stdout: " + r.out + " stderr: " + r.err, ended);
		r.exit = p.exitValue();
		return r;
	}

	/**
	 * Appends whole units until the text is long enough, then cuts it: repeat("0123456789", 25)
	 * builds 30 chars and keeps 25, ending in "01234".
	 */
	static String repeat(String unit, int length) {
		StringBuilder sb = new StringBuilder(length);
		while (sb.length() < length) {
			sb.append(unit);
		}
		sb.setLength(length);
		return sb.toString();
	}

	@Test
	public void clientPrintsQueuedLinesAndEndsOnExitCommand() throws Exception {
		Listener listener = new Listener();
		ConsoleTools.addConsoleListener("test-launch", listener);
		MessageQueue queue = ConsoleTools.getMessageQueue(listener);

		String plain = "plain line";
		String unicode = "caf\u00e9 \u4e2d\u6587 line";
		String error = "error line";
		// longer than one page: sent as three pages, two of them with the wrap tag
		String longLine = "L" + repeat("0123456789", 2 * PAGE + 4999) + "E";
		// longLine is 1 + 44999 + 1 = 45001 chars, giving pages of 20000, 20000 and 5001;
		// longError is 1 + 20010 + 1 = 20012 chars, one full page and 12 more.
		String longError = "E" + repeat("abcdefghij", PAGE + 10) + "Z";

		// lines put before the client connects wait in the queue
		queue.putMessage(plain);
		queue.putMessage(ConsoleCommand.CONSOLE_ERROR + error);

		File out = File.createTempFile("console", ".out");
		File err = File.createTempFile("console", ".err");
		Process p = startClient(out, err, String.valueOf(port), "console");
		try {
			// Blocks for up to 30 s until consoleStarted has been called, before any more lines
			// are queued.
			assertTrue("listener not started", listener.started.await(30, TimeUnit.SECONDS));
			// while the queue is empty the server sends heartbeats, which the client skips
			Thread.sleep(200);
			// These lines are queued after the client is connected, to check that lines arriving
			// later still come out in order.
			queue.putMessage(unicode);
			queue.putMessage(longLine);
			queue.putMessage(ConsoleCommand.CONSOLE_ERROR + longError);
			queue.putMessage(ConsoleCommand.EXIT_COMMAND);

			Run r = finish(p, out, err);
			assertEquals(0, r.exit);
			// Only lines without the error prefix reach stdout, each ending in a newline, with the
			// 45001-char line joined back into one.
			assertEquals(plain + "\n" + unicode + "\n" + longLine + "\n", r.out);
			// Error lines reach stderr in queue order, with the prefix removed.
			assertTrue(r.err, r.err.startsWith(error + "\n" + longError + "\n"));
			// The exit command appears at the end of stderr, with no newline after it.
			assertTrue(r.err, r.err.endsWith(ConsoleCommand.EXIT_COMMAND));
			assertFalse(r.err, r.err.contains(ConsoleCommand.CONSOLE_ERROR));
			assertTrue("listener not told the console stopped", listener.stopped.await(30, TimeUnit.SECONDS));
			// Every queued line, the exit command included, has been taken from the queue.
			assertNull(queue.getMessage());
		} finally {
			// Runs on every path, so a failed assertion never leaves the child running or the
			// listener registered.
			p.destroyForcibly();
			ConsoleTools.removeConsoleListener(listener);
			out.delete();
			err.delete();
		}
	}

	@Test
	public void clientEndsAtOnceWhenNoListenerHasTheId() throws Exception {
		// Sets the static id to one that no listener in this test has registered.
		ConsoleThreadStartup.id = "no-such-launch";
		File out = File.createTempFile("console", ".out");
		File err = File.createTempFile("console", ".err");
		try {
			Run r = finish(startClient(out, err, String.valueOf(port), "console"), out, err);
			// The client still exits with 0, prints nothing to stdout and ends stderr with the
			// exit command.
			assertEquals(0, r.exit);
			assertEquals("", r.out);
			assertTrue(r.err, r.err.endsWith(ConsoleCommand.EXIT_COMMAND));
		} finally {
			out.delete();
			err.delete();
		}
	}

	@Test
	public void messageQueueIsPerListenerFifoAndNeverBlocks() {
		Listener a = new Listener();
		Listener b = new Listener();
		// getInstance and ConsoleTools.getMessageQueue hand out the same queue for a given
		// listener.
		MessageQueue qa = MessageQueue.getInstance(a);
		assertSame(qa, ConsoleTools.getMessageQueue(a));
		assertNull(MessageQueue.getInstance(null));
		// An empty queue returns null at once instead of blocking.
		assertNull(qa.getMessage());
		qa.putMessage("1");
		// A null put is dropped: the reads that follow give "1", "2", then null.
		qa.putMessage(null);
		qa.putMessage("2");
		// Listener b gets its own queue, which is empty even though qa holds items.
		assertNull(MessageQueue.getInstance(b).getMessage());
		assertEquals("1", qa.getMessage());
		assertEquals("2", qa.getMessage());
		assertNull(qa.getMessage());
	}
}
