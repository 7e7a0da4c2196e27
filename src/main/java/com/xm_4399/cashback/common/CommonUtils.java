package com.xm_4399.cashback.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Interpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Scroller;
import android.widget.TextView;
import android.widget.Toast;

import com.fenlatec.devtool.widget.view.PullRefreshListView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.ta.util.http.RequestParams;
import com.xm_4399.cashback.main.CBApplication;
import com.xm_4399.cashback.main.MainActivity;
import com.xm_4399.cashback.main.SalesListPage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * 通用工具类
 */
public final class CommonUtils {

	private static Toast toast;
	private static long lastClickTime;
	private static long lastRepeatTime;

	private CommonUtils() {
	}

	/**
	 * Shows the text through the one shared Toast; callable from any thread. Empty text shows nothing.
	 */
	public static void showToast(final Context context, final String text) {
		if (text == null || text.length() == 0) {
			return;
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					showToast(context, text);
				}
			});
			return;
		}
		if (toast != null) {
			toast.cancel();
		}
		toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_SHORT);
		toast.show();
	}

	/** The Toast last shown by showToast, or null. */
	public static Toast getToast() {
		return toast;
	}

	public static int dipToPx(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int spToPx(Context context, float sp) {
		return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5f);
	}

	/**
	 * New params holding device_id and ver; with addSign also sign over those two (for callers
	 * that add no sign of their own).
	 */
	public static RequestParams buildRequestParams(Context context, boolean addSign) {
		MainActivity.initDeviceInfo(context);
		RequestParams params = new RequestParams();
		params.put("device_id", MainActivity.deviceId);
		params.put("ver", MainActivity.deviceKey);
		if (addSign) {
			params.put("sign", SignUtil.buildSign("device_id=" + MainActivity.deviceId + "ver=" + MainActivity.deviceKey));
		}
		return params;
	}

	/** Epoch seconds, e.g. "1500000000". */
	public static String getTimestampSeconds() {
		return "" + System.currentTimeMillis() / 1000;
	}

	/** Today, "yyyy-MM-dd". */
	public static String getCurrentDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date());
	}

	/** "yyyy-MM-dd HH:mm" of the given epoch milliseconds. */
	public static String formatDateTime(long millis) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(millis));
	}

	public static void hideSoftInput(Context context, EditText editText) {
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void showSoftInput(Context context, EditText editText) {
		editText.requestFocus();
		InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/** showSoftInput after 300 ms, so the window has its focus first. */
	public static void showSoftInputDelayed(final Context context, final EditText editText) {
		editText.postDelayed(new Runnable() {
			@Override
			public void run() {
				showSoftInput(context, editText);
			}
		}, 300);
	}

	/** isDoubleClick(500). */
	public static boolean isDoubleClick() {
		return isDoubleClick(500L);
	}

	/**
	 * True when the previous call was less than ms ago; every call stores the time, so
	 * isDoubleClick(0L) only re-arms.
	 */
	public static boolean isDoubleClick(long ms) {
		long now = System.currentTimeMillis();
		boolean doubleClick = now - lastClickTime < ms;
		lastClickTime = now;
		return doubleClick;
	}

	/** Like isDoubleClick(ms), with its own timestamp. */
	public static boolean isRapidRepeat(long ms) {
		long now = System.currentTimeMillis();
		boolean repeat = now - lastRepeatTime < ms;
		lastRepeatTime = now;
		return repeat;
	}

	/** A Taobao-bound user holds a bind token. */
	public static boolean isAccountBound(UserPrefs userPrefs) {
		String token = userPrefs.getBindUserToken();
		return token != null && token.length() > 0;
	}

	/**
	 * Measures every row (plus dividers), sets it as the list's height (a list inside a
	 * ScrollView) and returns it.
	 */
	public static int getListViewHeight(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return 0;
		}
		int totalHeight = 0;
		int count = adapter.getCount();
		for (int i = 0; i < count; i++) {
			View item = adapter.getView(i, null, listView);
			item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
					View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
			totalHeight += item.getMeasuredHeight();
		}
		if (count > 1) {
			totalHeight += listView.getDividerHeight() * (count - 1);
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		params.height = totalHeight;
		listView.setLayoutParams(params);
		return totalHeight;
	}

	/** which 0 = screen width px, otherwise height px. */
	public static int getScreenSize(Context context, int which) {
		if (which == 0) {
			return context.getResources().getDisplayMetrics().widthPixels;
		}
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	public static void scrollToTop(ListView listView) {
		listView.setSelection(0);
	}

	public static boolean isPackageInstalled(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** Same as isPackageInstalled. */
	public static boolean hasInstalledPackage(Context context, String packageName) {
		return isPackageInstalled(context, packageName);
	}

	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** "WIFI", "MOBILE" (any other connection), or "" when not connected. */
	public static String getNetworkType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return "";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "WIFI" : "MOBILE";
	}

	public static int getSdkVersion() {
		return Build.VERSION.SDK_INT;
	}

	/** Ends both the refresh and the load-more state (each is a no-op when not running). */
	public static void finishRefresh(int page, PullRefreshListView listView, boolean pullRefreshing) {
		listView.stopRefresh();
		listView.stopLoadMore();
	}

	/** True when this app's process is in the foreground. */
	public static boolean isAppInForeground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		if (processes == null) {
			return false;
		}
		for (ActivityManager.RunningAppProcessInfo process : processes) {
			if (process.processName.equals(context.getPackageName())) {
				return process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
			}
		}
		return false;
	}

	/**
	 * ANDROID_ID; where there is none, a random id made once and kept in the "device_info"
	 * preferences, so the value stays the same on one device.
	 */
	public static String getDeviceId(Context context) {
		String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		if (id != null && id.length() > 0) {
			return id;
		}
		SharedPreferences sp = context.getSharedPreferences("device_info", Context.MODE_PRIVATE);
		id = sp.getString("device_id", "");
		if (id.length() == 0) {
			id = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString("device_id", id).commit();
		}
		return id;
	}

	public static void copyToClipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText("text", text));
	}

	/** The clipboard's text, or null. */
	public static String getClipboardText(Context context) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		ClipData clip = cm.getPrimaryClip();
		if (clip == null || clip.getItemCount() == 0 || clip.getItemAt(0).getText() == null) {
			return null;
		}
		return clip.getItemAt(0).getText().toString();
	}

	/** Dims (alpha < 1) or restores the activity's window. */
	public static void setWindowAlpha(Context context, float alpha) {
		WindowManager.LayoutParams lp = ((Activity) context).getWindow().getAttributes();
		lp.alpha = alpha;
		((Activity) context).getWindow().setAttributes(lp);
	}

	/** Number of CJK characters (U+4E00..U+9FA5); null counts 0. */
	public static int countChineseChars(String text) {
		int count = 0;
		if (text == null) {
			return count;
		}
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c >= '\u4e00' && c <= '\u9fa5') {
				count++;
			}
		}
		return count;
	}

	/** Starts the app's launcher activity, or toasts msgIfMissing ("" = nothing). */
	public static void launchApp(Context context, String packageName, String msgIfMissing) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent != null) {
			context.startActivity(intent);
		} else {
			showToast(context, msgIfMissing);
		}
	}

	/** Opens the url in the browser. */
	public static void openUrl(Context context, String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		context.startActivity(intent);
	}

	public static boolean isValidEmail(String text) {
		return text != null && text.matches("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");
	}

	public static boolean isAllDigits(String text) {
		return text != null && text.matches("^\\d+$");
	}

	/** 11-digit mainland mobile number, starting with 1. */
	public static boolean isValidPhone(String text) {
		return text != null && text.matches("^1\\d{10}$");
	}

	public static int getVersionCode(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	public static String getVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static String getDeviceBrand() {
		return Build.BRAND;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	/** The device key: Build.BRAND + "_" + Build.DEVICE, e.g. "Xiaomi_cancro". */
	public static String getBrandAndDevice(Context context) {
		return Build.BRAND + "_" + Build.DEVICE;
	}

	/** Blocking GET of an image (call off the main thread); null when it fails. */
	public static Bitmap downloadBitmap(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			InputStream in = conn.getInputStream();
			Bitmap bitmap = BitmapFactory.decodeStream(in);
			in.close();
			conn.disconnect();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	/** Decodes a picked image, scaled down by powers of two to at most 1024 px a side; null when it fails. */
	public static Bitmap getBitmapFromUri(Context context, Uri uri) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			InputStream in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
			in.close();
			int sample = 1;
			while (options.outWidth / sample > 1024 || options.outHeight / sample > 1024) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			in = context.getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
			in.close();
			return bitmap;
		} catch (Exception e) {
			return null;
		}
	}

	/** PNG bytes in Base64 without line breaks (it goes inside a JS string). */
	public static String bitmapToBase64(Bitmap bitmap) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** Display form of a user id: its characters in reverse order, e.g. "12345" -> "54321". */
	public static String rearrangeCode(String code) {
		if (code == null) {
			return "";
		}
		return new StringBuilder(code).reverse().toString();
	}

	/**
	 * Encodes the text as a QR code of the given pixel size (ZXing, error correction H) with the
	 * logo drawn in the middle at a fifth of the width, and shows it in the ImageView.
	 */
	public static void showQrCode(Context context, String text, int width, int height, int logoRes, ImageView imageView) {
		try {
			Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
			hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
			hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
			hints.put(EncodeHintType.MARGIN, 1);
			BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, width, height, hints);
			int[] pixels = new int[width * height];
			for (int y = 0; y < height; y++) {
				for (int x = 0; x < width; x++) {
					pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
				}
			}
			Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
			Bitmap logo = BitmapFactory.decodeResource(context.getResources(), logoRes);
			if (logo != null) {
				int logoSize = width / 5;
				int left = (width - logoSize) / 2;
				int top = (height - logoSize) / 2;
				new Canvas(bitmap).drawBitmap(logo, null, new Rect(left, top, left + logoSize, top + logoSize), null);
			}
			imageView.setImageBitmap(bitmap);
		} catch (Exception e) {
		}
	}

	/** "清除缓存": clears the app's cache and files folders and the image cache; the user stays logged in. */
	public static void resetUserSession(Context context, UserPrefs userPrefs, CBApplication app) {
		CacheCleaner.clearAllCaches(context);
		app.getImageLoader().clearCache();
	}

	/** Puts the drawable above the text at wDp x hDp, padDp from it. */
	public static void setCompoundDrawable(Context context, TextView textView, int drawableRes, int wDp, int hDp, int padDp) {
		Drawable drawable = context.getResources().getDrawable(drawableRes);
		drawable.setBounds(0, 0, dipToPx(context, wDp), dipToPx(context, hDp));
		textView.setCompoundDrawables(null, drawable, null, null);
		textView.setCompoundDrawablePadding(dipToPx(context, padDp));
	}

	/** Loads more when scrolling stops near the end (SalesListPage.attachLoadMore). */
	public static void setLoadMoreListener(PullRefreshListView listView) {
		SalesListPage.attachLoadMore(listView);
	}

	/**
	 * Inviter code carried in the installed APK as an empty entry "META-INF/inviter_<code>";
	 * "" when there is none.
	 */
	public static String getInviteCodeFromApk(Context context) {
		String prefix = "META-INF/inviter_";
		try {
			ZipFile zip = new ZipFile(context.getApplicationInfo().sourceDir);
			try {
				Enumeration<? extends ZipEntry> entries = zip.entries();
				while (entries.hasMoreElements()) {
					String name = entries.nextElement().getName();
					if (name.startsWith(prefix)) {
						return name.substring(prefix.length());
					}
				}
			} finally {
				zip.close();
			}
		} catch (Exception e) {
		}
		return "";
	}

	/**
	 * A Scroller whose every scroll takes the duration set here (put into ViewPager.mScroller to
	 * fix the page-change time).
	 */
	public static class FixedDurationScroller extends Scroller {

		private int duration = 250;

		public FixedDurationScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		public void setDuration(int duration) {
			this.duration = duration;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, duration);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int ignoredDuration) {
			super.startScroll(startX, startY, dx, dy, duration);
		}
	}
}
