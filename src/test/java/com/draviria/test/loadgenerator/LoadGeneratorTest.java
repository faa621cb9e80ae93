/*
 * Runs LoadGenerator.main end to end against GameServerStandIn on a free port. Every input goes in
 * through system properties and a gameUrls file in a temporary directory. The directory property
 * is set in the static block, before LoadGeneratorUtility loads, and the first assertion confirms
 * it was read. Afterwards the test reads the userIds and outputLog files the run wrote, and asks
 * GameServerStandIn what each created user did.
 */
package com.draviria.test.loadgenerator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.junit.AfterClass;
import org.junit.Test;

import com.draviria.stub.server.GameServerStandIn;
import com.draviria.test.utility.LoadGeneratorUtility;

/** A short load-generator run against the game server stand-in creates users and replays a logged batch line for them. */
public class LoadGeneratorTest {

	/**
	 * The user id in the logged line; the replay must run that line as each created user instead,
	 * so no user with this id may exist afterwards.
	 */
	private static final String LOGGED_USER_ID = "987654321";
	private static final File DIR;

	static {
		// LoadGeneratorUtility reads loadtest.dir once, when it loads.
		try {
			DIR = Files.createTempDirectory("loadtest").toFile();
		} catch (IOException e) {
			throw new ExceptionInInitializerError(e);
		}
		System.setProperty("loadtest.dir", DIR.getPath());
	}

	@AfterClass
	public static void stopServer() {
		GameServerStandIn.stop();
		// Only files directly in DIR are removed before DIR itself.
		for (File file : DIR.listFiles())
			file.delete();
		DIR.delete();
	}

	@Test(timeout = 30000)
	public void createsUsersAndReplaysLoggedBatch() throws Exception {
		int port = GameServerStandIn.start(0);
		// The first line creates a user; the second is a logged line: a timestamp, then
		// TEST_LOG_TIME_DELIMITER, then the URL.
		Files.write(new File(DIR, "gameUrls").toPath(), ("/user/create?device_id=12345&email=player@mail.example\n"
				+ "1700000000000" + LoadGeneratorUtility.TEST_LOG_TIME_DELIMITER + "/action/level_update?user_id="
				+ LOGGED_USER_ID + "&level=2\n").getBytes(StandardCharsets.UTF_8));
		System.setProperty("monsterpark.server", "http://127.0.0.1:" + port + "/g19");
		System.setProperty("loadtest.users", "2");
		System.setProperty("loadtest.threads", "1");
		System.setProperty("loadtest.seconds", "2");

		LoadGenerator.main(new String[0]);

		assertEquals(DIR.getPath(), LoadGeneratorUtility.LOADTEST_DIR);
		List<String> ids = Files.readAllLines(new File(DIR, "userIds").toPath());
		assertEquals(2, ids.size());
		for (String id : ids) {
			GameServerStandIn.UserState user = GameServerStandIn.getUser(id);
			assertNotNull(id, user);
			assertFalse(id, user.actions.isEmpty());
			// The logged level_update is recorded with the created user's id in place of
			// LOGGED_USER_ID.
			assertTrue(user.actions.get(0), user.actions.get(0).startsWith("level_update {user_id=" + id + ", level=2}"));
			assertEquals(Long.valueOf(2), user.resources.get("level"));
		}
		assertNull(GameServerStandIn.getUser(LOGGED_USER_ID));
		List<String> answers = Files.readAllLines(new File(DIR, "outputLog").toPath());
		assertFalse(answers.isEmpty());
		for (String answer : answers)
			assertEquals(answer, "200", answer.split(LoadGeneratorUtility.TEST_LOG_TIME_DELIMITER)[2]);
	}
}
