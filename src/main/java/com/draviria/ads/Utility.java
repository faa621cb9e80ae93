/*
 * Static helpers for an ad library's host app. They gather device, app, carrier and network
 * details as URL-safe strings, and cache images in one folder on external storage, where copy,
 * write, read and exists checks all resolve names through getRootDir. Other helpers invoke a named
 * zero-argument method by reflection, either inline or posted to a Handler, and map the
 * screen-size class to fixed banner, interstitial and square sizes written into AdConfig's static
 * fields. The rest hash strings to hex and turn comma-terminated decimal text into a byte stream,
 * counting values before parsing them.
 */
package com.draviria.ads;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.draviria.ads.events.EventManager;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.util.InetAddressUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Nearly every member is static; only getPackages and getInstalledApps need an instance, because
 * PackageInfoStruct is a non-static inner class and needs an enclosing Utility object.
 */
public class Utility {
	public static int TIMEOUT_TIME = 10*1000;
	/**
	 * stackToString appends this after every stack frame, and getExceptionDelimiter exposes it so
	 * readers can split the joined trace back into frames.
	 */
	private static String EXCEPTION_DELIMITER = "#$#";

	/**
	 * The fully qualified class name, used as the log tag by the debug and fallback log calls.
	 */
	private static String TAG = Utility.class.getName();

	/* Checks if external storage is available for read and write */
	public static boolean checkExternalMedia(){
		boolean mExternalStorageWriteable = false;
		String state = Environment.getExternalStorageState();

		// Only MEDIA_MOUNTED counts; a read-only mount (MEDIA_MOUNTED_READ_ONLY) and every other
		// state return false, because the cache needs to be writable.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			mExternalStorageWriteable = true;
		}  else {
			// Something else is wrong. It may be one of many other states, but all we need
			//  to know is we can neither read nor write
			if(AdConfig.DEBUG)
				Log.d(TAG,"External media not available");

		}
		return mExternalStorageWriteable;
	}

	public static String getExceptionDelimiter(){
		return EXCEPTION_DELIMITER;
	}

	/* Utility function to copy an image file from the assets directory to the on-board
	 * SD Card, unless it is already there. Returns true if the file was copied. */
	public static boolean copyImageFileToSdCard(AssetManager assetManager, String filename,
			String xpromoAssetsFolderPath) {
		InputStream in = null;
		OutputStream out = null;
		boolean success = false;

		/* If external storage is not available for reading and writing, bail. */
		if (!Utility.checkExternalMedia())
			return success;

		// A file already in the cache also returns false, so false means either "already there" or
		// "failed"; fileExists checks external media a second time.
		if(fileExists(filename) == false){
			if(AdConfig.DEBUG)
				Log.d(TAG,"Copying " + filename + " from xpromo assets folder to Sd Card");

			try {
				/* Read in the image from the assets folder */
				in = assetManager.open(xpromoAssetsFolderPath + "/" + filename);
				/* Write out the image to the sd card */
				File outFile = new File(Utility.getRootDir(), filename);
				// FileOutputStream creates the file or truncates an existing one; the folder
				// itself was made by getRootDir.
				out = new FileOutputStream(outFile);
				copyFile(in, out);
				in.close();
				in = null;
				out.flush();
				out.close();
				out = null;
				success = true;
			} catch (IOException e1) {			
				// Both a missing asset (thrown by open) and a failed write end here and leave
				// success false.
				Log.e("tag", "Failed to copy asset file: " + filename + " from xpromoAssets folder to SD Card: " 
						+ e1.getMessage(), e1);
				e1.printStackTrace();
			}
		}
		return success;
	}

	private static void copyFile(InputStream in, OutputStream out) throws IOException {

		// Copies in 1 KB chunks until read returns -1 at end of stream.
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
			// Writes only the bytes actually read, so a final partial chunk (for example 300 of
			// 1024) is not padded with stale buffer contents.
			out.write(buffer, 0, read);
		}
	}

	public static void writeBitmapToSDFile(String imagename, Bitmap bm){
		File dir = Utility.getRootDir();
		File file = new File(dir, imagename);		
		try {
			FileOutputStream fOut = new FileOutputStream(file);
			// PNG is lossless, so the quality value 90 has no effect. An existing file with the
			// same name is overwritten.
			bm.compress(Bitmap.CompressFormat.PNG, 90, fOut);
			fOut.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			if(AdConfig.DEBUG)
				Log.d("Utility", 
						"******* File not found. Did you" +
						" add a WRITE_EXTERNAL_STORAGE permission to the manifest?");
		} catch (IOException e) {
			e.printStackTrace();
		} 	
	}


	public static File getRootDir() {
		File sdDir = Environment.getExternalStorageDirectory();				
		// The cache folder lies under the external storage root. mkdirs runs on every call and its
		// result is ignored, so the File is returned even if the folder could not be made; a later
		// stream open then fails instead.
		File dir = new File(sdDir.getAbsolutePath()+ "/data/kiwi_xpromo_image_cache/");
		// create the folder if it doesn't exist
		dir.mkdirs();
		return dir;
	}

	static public Bitmap getBitMapFromFile(String imgFileName) {
		Bitmap ret = null;
		FileInputStream fstream = null;
		try {
			File dir = getRootDir();
			File file = new File(dir, imgFileName);

			// A missing file throws FileNotFoundException, which is caught below, so the method
			// returns null.
			fstream = new FileInputStream (file);
			// Get the input stream
			DataInputStream in = new DataInputStream(fstream);
			// A missing or undecodable file yields null. The stream is closed afterwards.
			ret  = BitmapFactory.decodeStream(in);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (fstream != null) {
				try {
					fstream.close();
				} catch (IOException e) {
				}
			}
		}
		return ret;
	}

	/* Cache a bitmap to the sd card */
	static public void cacheBitmap(Bitmap bm, String fileName) {
		// When storage is unavailable the bitmap is silently not cached.
		if (Utility.checkExternalMedia()) {
			Utility.writeBitmapToSDFile(fileName, bm);						
		}
	}

	/* Function returns true if the file passed exists on sd card. Returns false
	 * otherwise. */
	public static boolean fileExists(String adName) {
		boolean bFileExists = false;
		if (!Utility.checkExternalMedia()) {
			return bFileExists;
		}
		File f = new File(Utility.getRootDir(), adName);
		// isFile is false for a directory of the same name and for a missing entry.
		bFileExists = f.isFile();
		return bFileExists;
	}

	public static String getDeviceManufacturerDetails(){
		// Manufacturer goes through encodeForURL, where a space becomes '+', while getDeviceModel
		// uses oldEncodeForURL, where every non-word character becomes '_'.
		return encodeForURL(Build.MANUFACTURER);
	}

	public static String getDeviceModel(){
		String model = Build.MODEL;
		model = oldEncodeForURL(model);
		return model; 
	}

	public static int getAndroidSdkVersion(){
		return Build.VERSION.SDK_INT;
	}

	public static String getReleaseVersion(){
		String android_version = Build.VERSION.RELEASE;
		return android_version;
	}

	public static String getCurrentPkgName(Context context){
		String pkgName = "unknown";
		try{
			pkgName = context.getApplicationContext().getPackageName();
		}catch(Exception e){
			if(AdConfig.DEBUG)
				e.printStackTrace();
		}
		return pkgName;
	}

	public static String getCurrentApplicationName(Context context){
		String appName;
		try {
			// labelRes is 0 when the manifest label is a literal string rather than a resource;
			// getString(0) then throws and the name falls back to "unknown".
			int stringId = context.getApplicationInfo().labelRes;
			appName = context.getString(stringId);
		} catch (Exception e) {
			if(AdConfig.DEBUG)
				e.printStackTrace();
			appName = "unknown";
		}

		return appName;
	}


	public static String getAppVersion(Context context) {
		String version = "";
		try {
			// On any failure this returns the empty string; versionName itself may also be null if
			// the manifest sets none.
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_META_DATA);
			version = pInfo.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}

		return version;
	}

	public static String getCountryCode(Context context){
		String countryCode = null;

		try {
			TelephonyManager tm = (TelephonyManager) 
					context.getSystemService(Context.TELEPHONY_SERVICE);

			countryCode = tm.getSimCountryIso();	
			// Only a null SIM country falls back to the locale's country; an empty string is
			// returned as is.
			if(countryCode == null){
				countryCode = Locale.getDefault().getCountry();
			}
		} catch (Exception e) {
			if(AdConfig.DEBUG)
				e.printStackTrace();
		}
		// Stays null if the telephony lookup throws before any value is set.
		return countryCode;
	}

	public static String getAdAggregatorSdkVersion(){
		return "2.3";
	}

	public static String stackToString(Throwable e) {
		String str = "Bad stackToString";
		try {
			StringBuilder sb = new StringBuilder();
			// Only the frames are joined, not the exception type or message. For example two
			// frames give "a.B.c(B.java:5)#$#d.E.f(E.java:9)#$#", with a trailing delimiter. An
			// empty trace gives "".
			for (StackTraceElement element : e.getStackTrace()) {
				sb.append(element.toString());
				sb.append(EXCEPTION_DELIMITER);
			}
			str = sb.toString();
		} catch (Exception bad) {
		}
		// Keeps "Bad stackToString" when building fails, for example when e is null.
		return str;
	}

	public static String getCarrierDetails(Context ctx){
		String carrierName = "unknown";

		// A null context gives "unknown"; otherwise the operator name is URL-encoded, so an empty
		// name becomes "".
		if(ctx == null){
			carrierName = "unknown";
		}else{
			TelephonyManager manager = 
					(TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
			carrierName = manager.getNetworkOperatorName();				
			carrierName = encodeForURL(carrierName);							
		}

		return carrierName;
	}

	/* Returns the URL-encoded type name of the active connection, joined with its
	 * subtype name when one is present. */
	public static String getConnectionDetails(Context ctx){
		String connectionDetails = "unknown_internet_connection";
		NetworkInfo nInfo;
		try{
			ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
			nInfo = cm.getActiveNetworkInfo();

			// There are three outcomes: "no_internet" with no active network, the type name alone
			// when the subtype is empty, or type_subtype such as "mobile_LTE". Any exception,
			// including a null subtype name, keeps "unknown_internet_connection".
			if (nInfo == null) {
				connectionDetails = "no_internet";
			} else if (nInfo.getSubtypeName().equals("")) {
				connectionDetails = encodeForURL(nInfo.getTypeName());
			} else {
				String connType = "";
				connType = nInfo.getTypeName() + "_" + nInfo.getSubtypeName();
				connectionDetails = encodeForURL(connType);
			}		
		}catch(Exception e){}

		return connectionDetails;
	}

	public static String encodeForURL(String urlStr){
		String encodedStr = "";
		try {
			// Null gives ""; otherwise ISO-8859-1 form encoding is applied, so "My Carrier"
			// becomes "My+Carrier".
			if(urlStr != null && urlStr != ""){
				encodedStr = URLEncoder.encode(urlStr, "ISO-8859-1");						
			}				
		} catch (UnsupportedEncodingException e) {
			// Falls back to underscore replacement only if the ISO-8859-1 charset is unsupported.
			encodedStr = oldEncodeForURL(urlStr);
		}

		return encodedStr;
	}

	/* Replaces every non-word character with an underscore. */
	public static String oldEncodeForURL(String str) {
		// \W matches any character other than a letter, digit or underscore, so "AB 12-C" becomes
		// "AB_12_C".
		Pattern pattern = Pattern.compile("\\W");
		Matcher matcher = pattern.matcher(str);
		StringBuffer sb = new StringBuffer();
		while (matcher.find()) {
			matcher.appendReplacement(sb, "_");
		}
		matcher.appendTail(sb);
		return sb.toString();
	}

	public static String toUpperCase(String input) {
		if (input == null) {
			return null;
		}
		// The fixed English locale avoids locale-specific case rules, for example the Turkish
		// dotted and dotless i, when values are compared or sent.
		return toLowerCase(input).toUpperCase(Locale.ENGLISH);
	}

	public static String toLowerCase(String input) {
		if (input == null) {
			return null;
		}
		return input.toLowerCase(Locale.ENGLISH);
	}
	/* Method returns the package name of the current home screen (launcher).
	 * Returns null if no home activity other than this package is found.
	 */
	public static String getHomeScreenPkg(Context context){
		String currentHomePackage = null;
		// currentHomePackage was just set to null, so only the context check decides; a null
		// context returns null.
		if ((null == currentHomePackage) && (null != context)) {
			PackageManager pm = context.getPackageManager();
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
			// MATCH_DEFAULT_ONLY limits results to activities that accept the default category,
			// which is how launchers answer a HOME intent.
			List<ResolveInfo> resolveList = pm.queryIntentActivities( intent, PackageManager.MATCH_DEFAULT_ONLY );
			for(ResolveInfo info : resolveList){
				// The first home activity from another package wins, so the order returned by the
				// package manager decides when several launchers are installed.
				if((context.getPackageName().equals(info.activityInfo.packageName) == false)){
					currentHomePackage = info.activityInfo.packageName;
					break;
				} 
			}

		}
		return currentHomePackage;
	}


	/* Returns the value unchanged. */
	static public float dpToPx(Context context, int dp) {
		return dp;
	}

	/**
	 * Rounds half up: dp 3 at density 1.5 gives floor(4.5 + 0.5) = 5, and dp 10 gives floor(15.5)
	 * = 15.
	 */
	static public float dpToPxNew(Context context, int dp) {
		//Get the screen's density scale
		final float scale = context.getResources().getDisplayMetrics().density;
		//Convert the dps to pixels, based on density scale
		float padding = (float) Math.floor(dp * scale + 0.5f);

		return padding;
	}

	/* Returns the value unchanged. */
	static public float pxToDp(Context context, int px) {
		return px;
	}


	/**
	 * This method returns the Device width size.
	 * @param context the context
	 * @return The width in pixels.
	 */
	static public int deviceWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * This method returns the Device height size.
	 * @param context the context
	 * @return The height in pixels.
	 */
	static public int deviceHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * This method returns a array list of the installed packages on the device.
	 * @param context the context
	 * @param getSysPackages whether or not to include packages without a version name
	 * @return The Arraylist of packages.
	 */
	public static ArrayList<String> getInstalledAppsPkg(Context context, boolean getSysPackages) {
		ArrayList<String> res = new ArrayList<String>();        
		List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
		for(int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			// A null versionName serves as the test for a system package; such entries are dropped
			// unless getSysPackages is true.
			if (!getSysPackages && (p.versionName == null)) {
				continue ;
			}
			res.add(p.packageName);
		}
		return res; 
	}

	
	/**
	 * Returns installed apps, excluding those with a null versionName, each with its label,
	 * package name, version and icon.
	 */
	public ArrayList<PackageInfoStruct> getPackages(Context context) { 
		ArrayList<PackageInfoStruct> apps = getInstalledApps(context, false);
		final int max = apps.size();
		for (int i=0; i<max; i++) {
			apps.get(i);
		}
		return apps;
	}

	private ArrayList<PackageInfoStruct> getInstalledApps(Context context, boolean getSysPackages) {
		ArrayList<PackageInfoStruct> res = new ArrayList<PackageInfoStruct>();        
		List<PackageInfo> packs = context.getPackageManager().getInstalledPackages(0);
		for(int i = 0; i < packs.size(); i++) {
			PackageInfo p = packs.get(i);
			if (!getSysPackages && (p.versionName == null)) {
				continue ;
			}
			PackageInfoStruct newInfo = new PackageInfoStruct();
			// Label and icon are loaded through the package manager for each package, which makes
			// this far slower than getInstalledAppsPkg on devices with many apps.
			newInfo.appname = p.applicationInfo.loadLabel(context.getPackageManager()).toString();
			newInfo.pname = p.packageName;
			newInfo.versionName = p.versionName;
			newInfo.versionCode = p.versionCode;
			newInfo.icon = p.applicationInfo.loadIcon(context.getPackageManager());
			res.add(newInfo);
			if(AdConfig.DEBUG) 
				Log.d(getClass().getName(), "App " + i + " " + newInfo.appname + " " + newInfo.pname);
		}
		return res; 
	}


	public static String getIPAddress(boolean useIPv4) {
		try {
			// Interfaces and their addresses are scanned in enumeration order, and the first
			// non-loopback address of the requested family is returned.
			List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
			for (NetworkInterface intf : interfaces) {
				List<InetAddress> addrs = Collections.list(intf.getInetAddresses());
				for (InetAddress addr : addrs) {
					if (!addr.isLoopbackAddress()) {
						// Uppercased, so IPv6 hex digits come out as A–F.
						String sAddr = addr.getHostAddress().toUpperCase();
						boolean isIPv4 = InetAddressUtils.isIPv4Address(sAddr); 
						if (useIPv4) {
							if (isIPv4) { 
								return sAddr;
							}
						} else {
							if (!isIPv4) {
								// For example "FE80::1%WLAN0" becomes "FE80::1".
								int delim = sAddr.indexOf('%'); // drop ip6 zone suffix
								return delim<0 ? sAddr : sAddr.substring(0, delim);
							}
						}
					}
				}
			}
		} catch (Exception ex) { } // for now eat exceptions
		// "" means no matching address was found or enumeration threw.
		return "";
	}	

	/* Method returns the public ip address */
	public static String getPublicIpAddress() {
		String publicIpAsString = "";
		try {
			// A blocking network request on the calling thread; Android rejects network calls on
			// the main thread, so callers must run this in the background.
			HttpClient httpclient = new DefaultHttpClient();
			HttpGet httpget = new HttpGet(AdConfig.IP_SERVICE_URL);
			// Execute HTTP Get Request
			HttpResponse response = httpclient.execute(httpget);
			HttpEntity entity = response.getEntity();
			if(entity != null) {
				String result = EntityUtils.toString(entity);
				JSONObject jsonObject = new JSONObject(result);
				// The response is parsed as JSON; optString yields "" when there is no "ip" field,
				// so an empty result can mean success without a value.
				publicIpAsString = jsonObject.optString("ip");
			} else {
				Log.i("Utility", "Public IP could not be fetched from ip2country.sourcefourge.net");
			}
		} catch (Exception e) {
			Log.d("Utility", "Exception occurred while fetching Public Ip Address");
			e.printStackTrace();
		}
		return publicIpAsString;
	}

	/**
	 * Holds one app's details; the strings start as "" and versionCode as 0 until getInstalledApps
	 * fills them.
	 */
	class PackageInfoStruct {
		Drawable icon;
		String appname = "";
		String pname = "";
		String versionName = "";
		int versionCode = 0;
	}


	/**
	 * Copies the elements in order into a new, growable ArrayList; a null array throws
	 * NullPointerException in the loop.
	 */
	public static <T> List<T>getListOf(T[] inputArray){
		List<T> result = new ArrayList<T>(); 
		for(T token : inputArray){
			result.add(token);
		}
		return result;
	}

	public static boolean isMainThread() {
		// Compares thread identity, so the result is true only on the thread that owns the main
		// Looper.
		return Looper.getMainLooper().getThread()==Thread.currentThread();
	}    

	/* Posts a runnable on a handler or executes inline depending upon params.
	 * If caller is a Class, the named static method of that class is invoked. */
	public static void safeExecute(final String methodName ,final Object caller ,
			Handler hostHandler, boolean checkThread) {
		Object target = caller;
		try {
			Class<?> c = caller.getClass();
			// Passing a Class object means a static method: the receiver becomes null and the
			// lookup uses that class instead of java.lang.Class.
			if (caller.getClass()==Class.class) {
				target = null;
				c = (Class<?>) caller;
			}
			// getDeclaredMethod finds only zero-argument methods declared on that exact class, not
			// inherited ones; a missing name throws NoSuchMethodException, which is logged here.
			final Method method = c.getDeclaredMethod(methodName);
			postOnHandler(target, method, hostHandler, checkThread);
		} catch (Exception e) {
			if(AdConfig.DEBUG)
				e.printStackTrace();
			EventManager.logExceptionEvent(e, false, 0);
		}
	}

	private static void postOnHandler(final Object caller, final Method method ,
			Handler hostHandler, boolean checkThread) {
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				try {
					// Accessibility is switched on so private methods can be invoked, then the
					// prior flag is put back after a normal return.
					boolean mAccessible = method.isAccessible();
					method.setAccessible(true);
					method.invoke(caller);
					method.setAccessible(mAccessible);
				} catch(Exception e) {
					if(AdConfig.DEBUG)
						e.printStackTrace();
					EventManager.logExceptionEvent(e, false, 0);
				}
			}
		};
		// With checkThread set, a call already on the main thread runs at once; otherwise the
		// runnable is posted to hostHandler.
		if(checkThread && isMainThread()) {
			runnable.run(); // run in thread if on UI thread already.
		} else {
			if(null!=hostHandler) {
				hostHandler.post(runnable);
			} else {
				// Without a handler the method runs synchronously on whatever thread called
				// safeExecute.
				runnable.run();
			}
		}
	}

	public static void toastMsg(Activity activity, String toastStr) {
		// Toasts are shown only in debug builds; a failure to show one, for example off the UI
		// thread, logs the text instead.
		if (!AdConfig.DEBUG) {
			return;
		}
		try {
			Toast.makeText(activity, toastStr, Toast.LENGTH_SHORT).show();
		} catch (Exception e) {
			Log.i(TAG, toastStr);
		}
	}

	public static ScreenSize getDeviceScreenSize(Context appContext) {
		ScreenSize size;
		// The size bits are masked out of screenLayout and compared with the platform's size
		// constants.
		if ((appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_LARGE) {
			size = ScreenSize.LARGE;
		} else if ((appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_NORMAL) {
			size = ScreenSize.NORMAL;
		} else if ((appContext.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK)
				== Configuration.SCREENLAYOUT_SIZE_SMALL) {
			size = ScreenSize.SMALL;
		} else {
			// XLARGE, UNDEFINED and any other value are treated as NORMAL, so only three sizes
			// ever reach the banner switch.
			size = ScreenSize.NORMAL;
		}

		return size;
	}

	public static final void updateAdViewDimensionsByScreenSize(Context applicationContext) {
		ScreenSize size = Utility.getDeviceScreenSize(applicationContext);
		// Banner size follows the screen class: SMALL gives 320x50, NORMAL 480x75, LARGE 728x90;
		// width, height and the "WxH" string are set together.
		switch (size) {
		case SMALL:
			AdConfig.BANNER_WIDTH = 320;
			AdConfig.BANNER_HEIGHT = 50;
			AdConfig.BANNER_DIMENSION = "320x50";
			break;

		case NORMAL:
			AdConfig.BANNER_WIDTH = 480;
			AdConfig.BANNER_HEIGHT = 75;
			AdConfig.BANNER_DIMENSION = "480x75";
			break;

		case LARGE:
			AdConfig.BANNER_WIDTH = 728;
			AdConfig.BANNER_HEIGHT = 90;
			AdConfig.BANNER_DIMENSION = "728x90";
			break;
		}

		// Interstitial and square sizes are fixed and do not depend on the screen class.
		AdConfig.INTERSTITIAL_WIDTH = 320;
		AdConfig.INTERSTITIAL_HEIGHT = 480;
		AdConfig.INTERSTITIAL_DIMENSION = "320x480";
		
		AdConfig.SQUARE_WIDTH = 300;
		AdConfig.SQUARE_HEIGHT = 250;
		AdConfig.SQUARE_DIMENSION = "300x250";
	}

	/* Checks the GET_ACCOUNTS permission using the passed context and records the
	 * result centrally in AdConfig.
	 * */
	public static final void updatePermissionsObtainedFromActivityContext(Context applicationContext) {
		try {
			int hasPerm;
			final PackageManager pm = applicationContext.getPackageManager();
			hasPerm = pm.checkPermission(android.Manifest.permission.GET_ACCOUNTS, applicationContext.getPackageName());
			// Checked for this package's own manifest grant; the result is stored for later
			// readers of the AdConfig flag.
			if (hasPerm != PackageManager.PERMISSION_GRANTED) {
				AdConfig.GET_ACCOUNTS_PERMISSION_AVAILABLE = false;
			} else {
				AdConfig.GET_ACCOUNTS_PERMISSION_AVAILABLE = true;
			}

		} catch (Exception e) {
			if (AdConfig.DEBUG)
				e.printStackTrace();
			// On an exception the flag keeps whatever value it had before.
			EventManager.logExceptionEvent(e, false, 0);
		}
	}

	public static final float getScreenDensity(Context applicationContext) {
		return applicationContext.getResources().getDisplayMetrics().density;
	}

	/* Generates an MD5 signature for a passed String .  */  
	public static String getMD5(String input) throws NoSuchAlgorithmException {  
		MessageDigest md = MessageDigest.getInstance("MD5");  
		// getBytes uses the platform default charset, so non-ASCII input hashes differently if
		// that charset differs.
		byte[] array = md.digest(input.getBytes());  
		return toHex(array);
	}  

	/* Generates an SHA1 signature for a passed String .  */  
	public static String getSHA1(String input) throws NoSuchAlgorithmException {  
		MessageDigest md = MessageDigest.getInstance("SHA1");  
		byte[] array = md.digest(input.getBytes());  
		return toHex(array);
	}  

	private static String toHex(byte[] bytes) {
		// Turns a byte array into a hexadecimal string.
		BigInteger bi = new BigInteger(1, bytes);
		// The width is twice the byte count and zero-padded, so leading zero bytes survive; a
		// 16-byte MD5 digest always gives 32 hex chars, and a 20-byte SHA1 digest 40.
		return String.format("%0" + (bytes.length << 1) + "x", bi);
	}


	/* Counts the comma-terminated values in the string, reading it in chunks of 100 chars. */
	public static int getByteArrLength(StringBuilder streamStr){
		 // Counts commas that end a value. For example "12,34,5" (shorter than 100, so only the
		 // tail pass runs) finds commas at 2 and 5 and returns 2; the unterminated "5" is not
		 // counted.
		 int i = 0, j = 0, k = 0;
	        String strTemp="", strTemp1="";
	        int iLen = streamStr.length();
	        int count=100;
	        int cn=0, c=0;
	        // Each full 100-character chunk is appended to the carried tail of the previous chunk,
	        // so a value split across a chunk boundary is rejoined.
	        while(i + count <= iLen){
	            strTemp = strTemp1;
	            strTemp += streamStr.substring(i, i+count);
	            j=0;k=0;
	            j = strTemp.indexOf(",",k);
            	while(j > 0 ){
                	cn++;
                	// Keeps the text from the latest comma onward; after the scan that is the
                	// incomplete value at the chunk's end.
                	strTemp1 = strTemp.substring(j);
                	k=j+1;
                	j = strTemp.indexOf(",",k);
                }
	            // Removing the leading comma leaves only the partial digits, which become the
	            // carry for the next chunk.
	            strTemp1 = strTemp1.replace(",", "");
	            i += count;
	            c+=cn;
	            cn = 0;
	        }
	        // Scans whatever is left after the last full chunk, together with the carry.
	        strTemp = strTemp1;
	        strTemp += streamStr.substring(i, iLen);
	        j=0;k=0;
    		j = strTemp.indexOf(",",k);
           	while(j > 0 ){
               	cn++;
               	strTemp1 = strTemp.substring(j);
               	k=j+1;
               	j = strTemp.indexOf(",",k);
               }
	        c+=cn;	 
		return c;
	}
	    
	/* Parses the comma-terminated decimal values in the string into a byte array. */
	public static byte[] getByteArr(StringBuilder streamStr, int arrLen) throws Exception {
		 int i = 0, n = 0, j = 0, k = 0;
	        String strTemp="", strTemp1="";
	        int iLen = streamStr.length();
	        int count=100;
	        String strAr = null;
	        // arrLen must be at least the number of comma-terminated values, as getByteArrLength
	        // counts; too small a length throws ArrayIndexOutOfBoundsException.
	        byte[] byteArray = new byte[arrLen];
	        while(i + count <= iLen){
	        	strTemp = strTemp1;
	            strTemp += streamStr.substring(i, i+count);
	            j=0;k=0;
	            j = strTemp.indexOf(",", k);
            	while(j > 0 ){
                	//get the byte array from the strTemp
            		strAr = strTemp.substring(k, j);
                	strTemp1 = strTemp.substring(j);
                	k=j+1;
                	// Parsed as decimal and narrowed to the low 8 bits, so "200" is stored as -56.
                	// Non-numeric text throws NumberFormatException to the caller.
                	byteArray[n++]= (byte) Integer.parseInt(strAr, 10);
                	j = strTemp.indexOf(",",k);
                }
	            

	            // As in the counting method, the carry is the digits after the last comma, without
	            // the comma.
	            strTemp1 = strTemp1.replace(",", "");
	            
	            i += count;
	        }
	        strTemp = strTemp1;
	        strTemp += streamStr.substring(i, iLen);
	        j=0;k=0;
	        j = strTemp.indexOf(",", k);
        	while(j > 0 ){
        		//get the byte array from the strTemp
            	strAr = strTemp.substring(k, j);
            	strTemp1 = strTemp.substring(j);
            	k=j+1;
            	byteArray[n++]= (byte) Integer.parseInt(strAr, 10);
            	j = strTemp.indexOf(",",k);
        	}
		return byteArray;
	}
	
	public static InputStream getInputStream(StringBuilder streamStr) throws Exception {
        // Counting first sizes the array exactly, so the parse pass fills it with no slack; both
        // passes must use the same chunking rules to agree.
        int arrLen = getByteArrLength(streamStr);
        byte[] array = getByteArr(streamStr, arrLen);
		ByteArrayInputStream ins = new ByteArrayInputStream(array);
		return ins;
	}

	public static void unbindDrawables(View view) {
		if(view==null)
			return ;
	    // Clearing the background's callback drops the drawable's reference back to the view.
	    if (view.getBackground() != null) {
	      view.getBackground().setCallback(null);
	    }
	    if (view instanceof ViewGroup) {
	      // Children are unbound before removeAllViews, because afterwards they could no longer be
	      // reached through getChildAt.
	      for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
	        unbindDrawables(((ViewGroup) view).getChildAt(i));
	      }
	      // AdapterView subclasses throw UnsupportedOperationException from removeAllViews; it is
	      // swallowed so their children stay attached but unbound.
	      try {
	    	  ((ViewGroup) view).removeAllViews();
	    	  
	      } catch (UnsupportedOperationException e) {
	    	// AdapterViews don't support this method.
	      }
	    }
	}
}
