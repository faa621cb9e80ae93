/*
 * Lists the supported social networks; each constant has a display title, a description and the
 * SocialNetworkSource of the same name.
 */
package com.draviria.monstercastle.social;

import com.draviria.monstercastle.backend.Utility;
import com.draviria.social.SocialNetworkSource;

import java.util.Locale;

public enum SocialNetworkName {

	FACEBOOK("Facebook", "Friends"), 
	KIWI("Kiwi", "Community")
	;

	public String title;
	public String description;
	public SocialNetworkSource source;

	SocialNetworkName(String title, String description) {
		this.title = title;
		this.description = description;
		// Every constant needs a SocialNetworkSource constant with the same name, or the enum
		// fails to initialize.
		this.source = SocialNetworkSource.valueOf(name());
	}

	/**
	 * Ignores case, so "kiwi" gives KIWI, and any other unknown name gives null.
	 */
	public static SocialNetworkName get(String networkName) {
		SocialNetworkName name = null;
		try {
			name = SocialNetworkName.valueOf(networkName.toUpperCase(Locale.ENGLISH));
		} catch(IllegalArgumentException e) {
		}
		return name;
	}

	public String getName(){
		return Utility.toLowerCase(this.name());
	}

	/**
	 * Compares display titles ignoring case, so "facebook" gives FACEBOOK; no match returns null.
	 */
	public static SocialNetworkName getSocialNetworkName(String title) {
		SocialNetworkName name = null;
		for(SocialNetworkName socialName : SocialNetworkName.values()) {
			if(socialName.title.equalsIgnoreCase(title)) {
				name = socialName;
				break;
			}
		}
		return name;
	}
}
