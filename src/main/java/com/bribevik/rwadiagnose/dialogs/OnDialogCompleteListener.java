/*
 * Callback that a dialog fragment calls, passing itself, once the user finishes with it.
 */
package com.bribevik.rwadiagnose.dialogs;

import android.app.DialogFragment;

public interface OnDialogCompleteListener {
	public void completed(DialogFragment dialog);
}
