// Stand-in for the Alibaba (Baichuan) login SDK (com.ali.auth.third): the login's activity results.
// The stand-in login answers at once, so there is nothing to handle.
package com.ali.auth.third.ui.context;

import android.content.Intent;

public class CallbackContext {

	public static void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
}
