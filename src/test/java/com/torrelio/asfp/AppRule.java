package com.torrelio.asfp;

import org.junit.rules.ExternalResource;

import com.torrelio.asfp.host.Device;

import backend.Backend;

/** Test helper: the backend stand-in on 127.0.0.1:9090 (once per JVM) and the app started from its launcher. */
public class AppRule extends ExternalResource {

	private static Backend backend;
	private static int users;
	public Device device;

	public static Backend backend() {
		if (backend == null) try {
			backend = Backend.start(9090);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return backend;
	}

	@Override
	protected void before() {
		backend();
	}

	/** A phone number no test has used yet. */
	public static String newPhone() {
		return String.format("1391234%04d", ++users);
	}

	public Device start() {
		device = Device.start();
		return device;
	}
}
