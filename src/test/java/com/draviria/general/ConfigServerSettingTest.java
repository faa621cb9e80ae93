package com.draviria.general;

import static org.junit.Assert.assertEquals;

import org.junit.After;
import org.junit.Test;

public class ConfigServerSettingTest {

	@After
	public void clearSetting() {
		System.clearProperty(Config.SERVER_PROPERTY);
		Config.initialize();
	}

	@Test
	public void defaultsToThisMachine() {
		System.clearProperty(Config.SERVER_PROPERTY);
		assertEquals("http://127.0.0.1:8080", Config.getServerUrl());
	}

	@Test
	public void everyAddressFollowsTheSetting() {
		System.setProperty(Config.SERVER_PROPERTY, "http://127.0.0.1:4567/");
		assertEquals("http://127.0.0.1:4567", Config.getServerUrl());
		Config.initialize();
		assertEquals("http://127.0.0.1:4567/assets/", Config.ASSET_SERVER_URL);
		for (String url : new String[] { Config.KIWI_SUPPORT, Config.KIWI_PRIVACY_POLICY, Config.KIWI_TERMS_SERVICE,
				Config.KIWI_HOME_URL, Config.KIWI_ANIMAL_TOWN_URL, Config.KIWI_SW_URL }) {
			assertEquals(url, true, url.startsWith("http://127.0.0.1:4567/"));
		}
	}
}
