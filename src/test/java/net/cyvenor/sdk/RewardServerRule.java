package net.cyvenor.sdk;

import org.junit.rules.ExternalResource;

import rewardserver.RewardServer;

/** Runs the stand-in reward server on the manifest's address (127.0.0.1:8765) for one test class. */
public class RewardServerRule extends ExternalResource {
	public RewardServer server;

	@Override
	protected void before() throws Throwable {
		// The port must match the manifest's server address, so classes using this rule can't run
		// in parallel.
		server = new RewardServer(8765);
		server.start();
	}

	@Override
	protected void after() {
		server.stop();
	}
}
