// Stand-in for the publisher's game-center promotion dialog (com.doodlemobile.gamecenter.PromoteDialog).
// Offline there is no promotion to fetch, so it is a plain empty Dialog.
package com.doodlemobile.gamecenter;

import android.app.Dialog;
import android.content.Context;

public class PromoteDialog extends Dialog {
	public PromoteDialog(Context context, int theme) {
		super(context, theme);
	}
}
