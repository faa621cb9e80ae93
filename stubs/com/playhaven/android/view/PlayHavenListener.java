// Stand-in for the PlayHaven SDK: view callbacks the app's delegate implements.
package com.playhaven.android.view;

import android.os.Bundle;

import com.playhaven.android.PlayHavenException;

public interface PlayHavenListener {
	void viewFailed(PlayHavenView view, PlayHavenException e);

	void viewDismissed(PlayHavenView view, PlayHavenView.DismissType dismissType, Bundle data);
}
