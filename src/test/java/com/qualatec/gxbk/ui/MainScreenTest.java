package com.qualatec.gxbk.ui;

import com.qualatec.gxbk.Host;
import com.qualatec.gxbk.stubserver.StubServer;

import org.junit.After;

/**
 * Tests that start the app on its host with the server replacement and enter the main screen.
 */
abstract class MainScreenTest {

	protected StubServer server;
	protected MainActivity main;
	protected ContentActivity content;

	/**
	 * Launches against the server, enters the main screen and waits for its first refresh.
	 */
	protected void start(StubServer server) {
		this.server = server;
		Host.prepare(true);
		main = Host.enter(Host.launch());
		content = Pages.content(main);
		Host.waitFor(() -> Host.idle(), 10000);
	}

	/**
	 * The same, then the 精品 tab until it shows the given number of works.
	 */
	protected void startOnWorks(StubServer server, int rows) {
		start(server);
		Pages.showWorks(content);
		Host.waitFor(() -> Pages.shows(content, rows), 10000);
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop();
		}
	}
}
