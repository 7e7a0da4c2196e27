/*
 * Starts the system gallery picker for the given activity with request code 201, which its
 * onActivityResult must match, and shows a toast if no app can handle the pick.
 */
package com.xm_4399.cashback.common;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.MediaStore;

public class ImagePicker {

	public static void pickImage(Activity act) {
		try {
			Intent intent = new Intent(Intent.ACTION_PICK);
			intent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			act.startActivityForResult(intent, 201);
		} catch (ActivityNotFoundException ae) {
			CommonUtils.showToast(act, "抱歉，找不到手机相册");
		}
	}

}
