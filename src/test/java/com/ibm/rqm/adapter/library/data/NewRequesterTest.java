/*
 * Runs NewRequester against a StandIns server: each test builds a requester for alias "demo",
 * registers adapter "req", queues tasks through the server, then checks what the requester reads
 * and which AdapterException it throws.
 */
package com.ibm.rqm.adapter.library.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obmevia.rqm.adapter.fusion.StandIns;

import java.util.Properties;

import org.apache.abdera.model.Element;
import org.junit.jupiter.api.Test;

/**
 * The requester's rules against the server stand-in.
 */
class NewRequesterTest {

	/**
	 * Constructing the requester logs in at once, so the password given here decides whether the
	 * session exists before the first call.
	 */
	private static NewRequester requester(StandIns server, String password) {
		ServerInformation info = new ServerInformation(server.base);
		info.setLogin(StandIns.USER);
		info.setPassword(password);
		info.setProjectAreaAlias("demo");
		return new NewRequester(info, new AdapterInformation("req", "req", "test"));
	}

	@Test
	void readsTheVariablesAndValuesOfATask() throws Exception {
		try (StandIns server = new StandIns()) {
			NewRequester requester = requester(server, StandIns.PASSWORD);
			requester.register();
			// queueTask returns the task's URL; the query gives its command, variables as
			// var.<name> and the single flag, and "%20" in b comes back as a space.
			Element task = requester.getResponse(server.queueTask("req", "command=x.sh&var.a=1&var.b=two%20words&single=true"));

			Properties expected = new Properties();
			expected.setProperty("a", "1");
			expected.setProperty("b", "two words");
			assertEquals(expected, requester.getExecutionVariables(task));
			assertEquals("x.sh", requester.getValue("qmtask:command", task));
			// No result URL was queued, so getValue finds no element and gives null.
			assertNull(requester.getValue("qmtask:resultURL", task));
			assertTrue(requester.getSingleScriptExecutionMode(task));
		}
	}

	@Test
	void aTaskTakenAlreadyIsAnswered409() throws Exception {
		try (StandIns server = new StandIns()) {
			NewRequester requester = requester(server, StandIns.PASSWORD);
			requester.register();
			String task = server.queueTask("req", "command=x.sh");
			requester.takeAdapterTask(task);

			// The second claim of the same task is answered 409, which checked turns into an
			// AdapterException whose message holds that status.
			AdapterException e = assertThrows(AdapterException.class, () -> requester.takeAdapterTask(task));
			assertTrue(e.getMessage().contains("409"));
			// Once taken, the task no longer counts as available work in the poll.
			assertEquals("false", requester.getValue(AdapterConstants.ADAPTER_WORK_AVAILABLE_TAG, requester.getAdapterTasks()));
		}
	}

	@Test
	void logsInAgainWhenTheSessionEndsAndFailsWithTheLoginCodeWhenThatFails() throws Exception {
		int port = StandIns.freePort();
		NewRequester requester;
		// The same port is reused by each server below, so the requester's address stays valid
		// while its session does not.
		try (StandIns server = new StandIns(port, StandIns.PASSWORD)) {
			requester = requester(server, StandIns.PASSWORD);
			requester.register();
		}
		try (StandIns restarted = new StandIns(port, StandIns.PASSWORD)) {
			// The old session is refused, call logs in again and repeats the GET, which answers
			// 404 because the restarted server has no registration.
			assertFalse(requester.isAdapterRegistered());
		}
		// With the password changed the new login fails, so call throws FAILED_LOGIN instead of
		// returning the 401.
		try (StandIns otherPassword = new StandIns(port, "changed")) {
			assertEquals(AdapterException.FAILED_LOGIN,
					assertThrows(AdapterException.class, requester::isAdapterRegistered).getCode());
		}
	}
}
