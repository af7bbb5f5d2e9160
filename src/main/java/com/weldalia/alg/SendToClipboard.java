package com.weldalia.alg;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;

/**
 * Copies the "CupsText" extra to the clipboard and closes without showing any UI.
 */
public class SendToClipboard extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Gets a handle to the clipboard service.
		ClipboardManager clipboard = (ClipboardManager) getApplicationContext()
				.getSystemService(Context.CLIPBOARD_SERVICE);
		// Creates a new text clip to put on the clipboard
		ClipData clip = ClipData.newPlainText("CUPS clipboard data",
				getIntent().getStringExtra("CupsText"));
		// Set the clipboard's primary clip.
		clipboard.setPrimaryClip(clip);
		// Finishes inside onCreate, so nothing is ever displayed.
		finish();
	}
}
