// Stand-in for the PlayHaven SDK: the content view (its dismiss reasons are what the code reads).
package com.playhaven.android.view;

import android.content.Context;
import android.widget.FrameLayout;

public class PlayHavenView extends FrameLayout {
	public enum DismissType {
		NoThanks, Emergency, SelfClose, Launch, BackButton
	}

	public PlayHavenView(Context context) {
		super(context);
	}
}
