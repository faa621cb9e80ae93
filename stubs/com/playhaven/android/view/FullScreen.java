// Stand-in for the PlayHaven SDK: the full-screen content activity. It shows a blank view and closes
// at once, returning RESULT_OK with the extras "placementTag" and "dismissType" (SelfClose).
package com.playhaven.android.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.playhaven.android.Placement;

public class FullScreen extends Activity {
	private static final String PLACEMENT_TAG = "placementTag";

	public static Intent createIntent(Context context, Placement placement) {
		Intent intent = new Intent(context, FullScreen.class);
		intent.putExtra(PLACEMENT_TAG, placement.getPlacementTag());
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(new PlayHavenView(this));
		Intent result = new Intent();
		result.putExtra(PLACEMENT_TAG, getIntent().getStringExtra(PLACEMENT_TAG));
		result.putExtra("dismissType", PlayHavenView.DismissType.SelfClose);
		setResult(RESULT_OK, result);
		finish();
	}
}
