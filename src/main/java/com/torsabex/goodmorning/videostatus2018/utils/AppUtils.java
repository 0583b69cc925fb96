/*
 * Static helpers used across the app: status-bar and tab styling, a styled toast, size and date
 * formatting, file-tree walking, connectivity and package checks, and assembly of server URLs.
 * initKeys fills the public static string fields by passing fixed pairs of strings, one from this
 * class and one from EncryptedConfig, through decrypt. The build*Url methods then concatenate
 * those fields, so initKeys has to run before them. buildUrlWithDeviceId and buildBaseUrl instead
 * fill the two key parts lazily, on first use.
 */
package com.torsabex.goodmorning.videostatus2018.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.c.a.a_2;
import com.torsabex.goodmorning.videostatus2018.R;

import java.io.File;
import java.security.GeneralSecurityException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Pattern;

public class AppUtils extends Application {

    /**
     * First key part; set by initKeys or lazily by buildUrlWithDeviceId or buildBaseUrl, and null
     * until then or if decryption fails.
     */
    public static String secretKeyA;
    /**
     * Second key part, filled the same way as secretKeyA and null under the same conditions.
     */
    public static String secretKeyB;
    public static String imageUrlBase;
    public static String videoUrlBase;
    public static String apiPath;
    public static String endpointPrefix;
    public static String endpointSuffix;
    /**
     * Leading segment of every URL the build*Url methods assemble; null until initKeys decrypts it
     * successfully.
     */
    public static String apiBaseUrl;
    public static String adUrlPrefix;
    public static String adUrlSuffix;
    public static String downloadPath;
    public static String analyticsPath;
    public static String analyticsKey;
    public static String downloadSuffix;
    public static String promoBasePart;
    public static String promoKeyPart;
    public static String shareUrlPart;
    public static String shareKeyPart;
    public static String shareBasePart;
    public static String downloadPrefix;
    public static String tutorialKey = "tutorial_key";
    public static String analyticsBasePart;
    public static String feedbackKeyPart;
    public static String feedbackBasePart;

    public static String logTag = AppUtils.class.getSimpleName();
    public static int selectedTab = 1;

    /**
     * Returns whatever a_2.a yields for the two strings, or null if it throws; a
     * GeneralSecurityException also prints its stack trace, so callers must treat null as failure.
     */
    public static String decrypt(String keyString, String cipherText) {
        String decryptedText = null;
        try {
            decryptedText = a_2.a(keyString, cipherText);
        } catch (GeneralSecurityException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // any other failure leaves the result null
        }
        return decryptedText;
    }

    /**
     * Does nothing below KitKat (API 19). From Lollipop (API 21) it makes the status bar
     * transparent and lets content extend beneath it. On KitKat, which has no setStatusBarColor,
     * the translucent-status window flag is used instead.
     */
    public static void setStatusBarTransparent(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
                // LAYOUT_FULLSCREEN lets content draw under the status bar; LAYOUT_STABLE keeps
                // the layout insets steady when the system bars show or hide.
                activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                activity.getWindow().setFlags(
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
        }
    }

    /**
     * Relies on TabLayout's internal structure: child 0 is taken to be the strip of tab views, and
     * each tab a ViewGroup holding its TextView. A different structure throws ClassCastException.
     * Only tabs present at call time are styled, so call it after the tabs are added. Each label
     * gets the bundled font, 22sp text and no transformation such as all-caps.
     */
    public static void applyTabFont(Context context, TabLayout tabLayout) {
        Typeface typeface = Typeface.createFromAsset(context.getAssets(), "fonts/Quicksand-Bold.ttf");
        ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
        int tabsCount = vg.getChildCount();
        for (int j = 0; j < tabsCount; j++) {
            ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
            int tabChildCount = vgTab.getChildCount();
            for (int i = 0; i < tabChildCount; i++) {
                View tabViewChild = vgTab.getChildAt(i);
                if (tabViewChild instanceof TextView) {
                    ((TextView) tabViewChild).setTypeface(typeface);
                    ((TextView) tabViewChild).setTransformationMethod(null);
                    ((TextView) tabViewChild).setTextSize(22.0f);
                }
            }
        }
    }

    /**
     * Inflates custom_toast and shows the message in its catItem TextView, using the bundled font
     * in bold at 16sp. makeText only supplies the duration, because setView replaces its default
     * view.
     */
    public static void showCustomToast(Context context, String message) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.custom_toast, null);

        TextView myMsg = (TextView) layout.findViewById(R.id.catItem);
        Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        myMsg.setText(message);
        myMsg.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/Quicksand-Bold.ttf"), Typeface
                .BOLD);
        myMsg.setTextSize(16.0f);
        toast.setView(layout);
        toast.show();
    }

    public static boolean isValidEmail(String target) {
        Pattern p = Pattern.compile("^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,4}$", Pattern.CASE_INSENSITIVE);
        java.util.regex.Matcher m = p.matcher(target);
        return m.matches();
    }

    /**
     * Two truncating integer divisions by 1024. 1,572,864 bytes (1.5 MiB) gives 1, anything below
     * 1,048,576 gives 0, and zero or negative input also gives 0.
     */
    public static long bytesToMb(long bytes) {
        long value = 0;
        if (bytes > 0) {
            value = bytes / 1024;
            value = value / 1024;
        }
        return value;
    }

    /**
     * Sums file lengths under path, recursing into subdirectories; a path that does not exist
     * gives 0. listFiles returns null for a plain file or an unreadable directory, so path should
     * be an existing, readable directory.
     */
    public static long directorySize(File path) {
        long length = 0;
        if (path.exists()) {
            for (File file : path.listFiles()) {
                if (file.isDirectory())
                    length += directorySize(file);
                else
                    length += file.length();
            }
        }
        return length;
    }

    /**
     * Returns the device's ANDROID_ID secure setting, which buildUrlWithDeviceId embeds in its
     * result.
     */
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
    }

    /**
     * digitGroups is the whole power of 1024 at or below size. For 1,536 bytes,
     * log10(1536)/log10(1024) ≈ 1.06 truncates to 1, and 1536/1024 = 1.5 formats as "1.5 KB". A
     * non-positive size gives "0" with no unit.
     */
    public static String formatFileSize(long size) {
        String result;
        if (size <= 0) {
            result = "0";
        } else {
            final int base = 1024;
            final String[] units = new String[]{"B", "KB", "MB", "GB", "TB"};
            int digitGroups = (int) (Math.log10(size) / Math.log10(base));
            result = new DecimalFormat("#,##0.#").format(size / Math.pow(base, digitGroups)) + " " + units[digitGroups];
        }
        return result;
    }

    /**
     * Returns key part A, the device ID and key part B joined with no separators. Once initKeys
     * has run, both parts are already set and neither branch decrypts anything.
     */
    public static String buildUrlWithDeviceId(Context context) {
        String deviceId = getDeviceId(context);
        // decrypts at most one missing key part per call
        if (secretKeyA == null)
            secretKeyA = decrypt("EHV2nmQNrNUvhAHUhAlU2xsdfh95tynbogfhksdfdrg56949569972937492sdaflj34876FHIRIOJORUrrheoglnroyg7605690756QB9eVJpgOE2nmQNrNUvhAHC9AyBG",
                    EncryptedConfig.encKeyPrefix);
        else if (secretKeyB == null)
            secretKeyB = decrypt("EH0Sgrwehif374)#$R)@#$)a[cx[sd]grtjh0578-$*U)$Izds-[dfv5608y6uifawac9f1bxtvefd7470d589032f607471eb3407846dd2b1wf1bxtBV2mQNNUhAlU2xQB9eG",
                    EncryptedConfig.encKeySuffix);
        return secretKeyA + deviceId + secretKeyB;
    }

    /**
     * Each field is decrypted independently. A failure leaves only that field null, because
     * decrypt catches its own exceptions, and the remaining assignments still run. The URL
     * builders read these fields, so call this first.
     */
    public static void initKeys() {
        try {
            secretKeyA = AppUtils.decrypt("EHV2nmQNrNUvhAHUhAlU2xsdfh95tynbogfhksdfdrg56949569972937492sdaflj34876FHIRIOJORUrrheoglnroyg7605690756QB9eVJpgOE2nmQNrNUvhAHC9AyBG",
                    EncryptedConfig.encKeyPrefix);
            apiBaseUrl = AppUtils.decrypt("EH0Sgrac9f1bxca68b4e3131ed8a74afj45yu0-#ER#@U(_A=sf4u5y08954tZXcm3-4684-aa4UhAlU=@.sdf1bxRrzMT4g2KrNUvhAaxQB9eG",
                    EncryptedConfig.encBaseUrl);
            apiPath = AppUtils.decrypt("EH0Sgrwehif374)#$R)@#$)a[cx[sd]grtjh0578-$*U)$Izds-[dfv5608y6uifawac9f1bxtvefd7470d589032f607471eb3407846dd2b1wf1bxtBV2mQNNUhAlU2xQB9eG",
                    EncryptedConfig.encPathSuffix);
            endpointPrefix = AppUtils.decrypt("EHV2nmQNrNUvhAHUhAlU2xsdfh9_$@#R*(_#$@^^R)!*@#_$_#@$*)5tynbogfhksdf_$@#R*(_#$@^^R)!*@#_$_#@$*)drg56949Ceyicfsdhisfhzxfvreegtrt464569972937492sdaflj34876FHIRIOJORUrrheoglnroyg7605690756QB9eVJpgOE2nmQNrNUvhAHC9AyBG",
                    EncryptedConfig.encAdPrefix);
            endpointSuffix = AppUtils.decrypt("EHV2nmQNrNUvhAHUhAlU2xsdfh9_$@#R*(_#$@^^R)!*@#_$_#@$*)5tynbogfhksdf_$@#R*(_#$@^^R)!*@#_$_#@$*)drg56949Ceyicfsdhisfhzxfvreegtrt464569972937492sdaflj34876FHIRIOJORUrrheoglnroyg7605690756QB9eVJpgOE2nmQNrNUvhAHC9AyBG",
                    EncryptedConfig.encAdSuffix);

            secretKeyB = AppUtils.decrypt("EH0Sgrwehif374)#$R)@#$)a[cx[sd]grtjh0578-$*U)$Izds-[dfv5608y6uifawac9f1bxtvefd7470d589032f607471eb3407846dd2b1wf1bxtBV2mQNNUhAlU2xQB9eG",
                    EncryptedConfig.encKeySuffix);
            imageUrlBase = AppUtils.decrypt("EH0Sgrac9f1bxca68b4e3131ed8a74afj45yu0-#ER#@U(_A=sf4u5y08954tZXcm3-4684-aa4UhAlU=@.sdf1bxRrzMT4g2KrNUvhAaxQB9eG",
                    EncryptedConfig.encImageKey);
            videoUrlBase = AppUtils.decrypt("EH0Sgrac9f1bxca68b4e3131ed8a74afj45yu0-#ER#@U(_A=sf4u5y08954tZXcm3-4684-aa4UhAlU=@.sdf1bxRrzMT4g2KrNUvhAaxQB9eG",
                    EncryptedConfig.encVideoKey);

            adUrlPrefix = AppUtils.decrypt("EHV2nmQNrNUvhAHUhAlU2xsdfh9_$@#R*(_#$@^^R)!*@#_$_#@$*)5tynbogfhksdf_$@#R*(_#$@^^R)!*@#_$_#@$*)drg56949Ceyicfsdhisfhzxfvreegtrt464569972937492sdaflj34876FHIRIOJORUrrheoglnroyg7605690756QB9eVJpgOE2nmQNrNUvhAHC9AyBG",
                    EncryptedConfig.encPromoKey);
            adUrlSuffix = AppUtils.decrypt("EH0Sgrac9f1bxca68b4e3131ed8a74afj45yu0-#ER#@U(_A=sf4u5y08954tZXcm3-4684-aa4UhAlU=@.sdf1bxRrzMT4g2KrNUvhAaxQB9eG",
                    EncryptedConfig.encPromoSuffix);
            shareUrlPart = AppUtils.decrypt("EH0Sgrwehif374)#$R)@#$)a[cx[sd]grtjh0578-$*U)$Izds-[dfv5608y6uifawac9f1bxtvefd7470d589032f607471eb3407846dd2b1wf1bxtBV2mQNNUhAlU2xQB9eG",
                    EncryptedConfig.encShareKey);

            analyticsKey = AppUtils.decrypt("EHV2nmQNrNUvhAHUhAlU2xsdfh95tynbogfhksdfdrg56949569972937492sdaflj34876FHIRIOJORUrrheoglnroyg7605690756QB9eVJpgOE2nmQNrNUvhAHC9AyBG",
                    EncryptedConfig.encAnalyticsKey);
            analyticsPath = AppUtils.decrypt("EH0Sgrwehif374)#$R)@#$)a[cx[sd]grtjh0578-$*U)$Izds-[dfv5608y6uifawac9f1bxtvefd7470d589032f607471eb3407846dd2b1wf1bxtBV2mQNNUhAlU2xQB9eG",
                    EncryptedConfig.blankValue);
            downloadPath = AppUtils.decrypt("EH0Sgrac9f1bxca68b4e3131ed8a74afj45yu0-#ER#@U(_A=sf4u5y08954tZXcm3-4684-aa4UhAlU=@.sdf1bxRrzMT4g2KrNUvhAaxQB9eG",
                    EncryptedConfig.encDownloadKey);
            downloadPrefix = AppUtils.decrypt("EHV2nmQNrNUvhAHUhAlU2xsdfh9_$@#R*(_#$@^^R)!*@#_$_#@$*)5tynbogfhksdf_$@#R*(_#$@^^R)!*@#_$_#@$*)drg56949Ceyicfsdhisfhzxfvreegtrt464569972937492sdaflj34876FHIRIOJORUrrheoglnroyg7605690756QB9eVJpgOE2nmQNrNUvhAHC9AyBG",
                    EncryptedConfig.encDownloadPrefix);
            downloadSuffix = AppUtils.decrypt("EH0Sgrwehif374)#$R)@#$)a[cx[sd]grtjh0578-$*U)$Izds-[dfv5608y6uifawac9f1bxtvefd7470d589032f607471eb3407846dd2b1wf1bxtBV2mQNNUhAlU2xQB9eG",
                    EncryptedConfig.encDownloadSuffix);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns true when any network reported by getAllNetworkInfo is CONNECTED. A null manager or
     * a null array yields false.
     */
    public static boolean isNetworkConnected(Context context) {
        boolean status = false;
        // CONNECTIVITY_SERVICE resolves to the constant this class inherits from Context through
        // Application.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] netInfo = cm.getAllNetworkInfo();
            if (netInfo != null) {
                for (int i = 0; i < netInfo.length; i++) {
                    if (netInfo[i].getState() == NetworkInfo.State.CONNECTED)
                        status = true;
                }
            }
        }
        return status;
    }

    /**
     * Fills the key parts lazily, as buildUrlWithDeviceId does, but places a fixed string between
     * them instead of the device ID.
     */
    public static String buildBaseUrl() {
        // decrypts at most one missing key part per call
        if (secretKeyA == null)
            secretKeyA = decrypt("EHV2nmQNrNUvhAHUhAlU2xsdfh95tynbogfhksdfdrg56949569972937492sdaflj34876FHIRIOJORUrrheoglnroyg7605690756QB9eVJpgOE2nmQNrNUvhAHC9AyBG",
                    EncryptedConfig.encKeyPrefix);
        else if (secretKeyB == null)
            secretKeyB = decrypt("EH0Sgrwehif374)#$R)@#$)a[cx[sd]grtjh0578-$*U)$Izds-[dfv5608y6uifawac9f1bxtvefd7470d589032f607471eb3407846dd2b1wf1bxtBV2mQNNUhAlU2xQB9eG",
                    EncryptedConfig.encKeySuffix);
        return secretKeyA + "EHV2nmQNrNUvhAHUhAlU2xsdfh95tynbogfhksdfdrg56949569972937492sdaflj34876FHIRIOJORUrrheoglnroyg7605690756QB9eVJpgOE2nmQNrNUvhAHC9AyBG"
                + secretKeyB;
    }

    /**
     * getPackageInfo throws NameNotFoundException when the package is not found, and that is
     * turned into false. Any other outcome counts as installed.
     */
    public static boolean isPackageInstalled(Context context, String packagename) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Turns "2018-03-05 09:15:00" into "05-Mar-2018", with the month abbreviation taken from the
     * default locale. hh is the 12-hour field. A string that cannot be parsed prints its trace and
     * returns "".
     */
    public static String formatDate(String inputDateStr) {
        String outputDate = "";
        @SuppressLint("SimpleDateFormat") SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd " +
                "hh:mm:ss");
        @SuppressLint("SimpleDateFormat") SimpleDateFormat outputFormat = new SimpleDateFormat("dd-MMM-yyyy");
        Date date;
        try {
            date = inputFormat.parse(inputDateStr);
            outputDate = outputFormat.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return outputDate;
    }

    /**
     * Joins fields set by initKeys, with endpointSuffix appearing twice; the other build*Url
     * methods reuse this layout with different tails.
     */
    public static String buildAdUrl() {
        String adUrl = null;
        try {
            adUrl = apiBaseUrl + apiPath + endpointPrefix + endpointSuffix + endpointSuffix + adUrlPrefix;
        } catch (Exception e) {
        }
        return adUrl;
    }

    /**
     * Same prefix as buildAdUrl, ending in shareUrlPart instead of adUrlPrefix.
     */
    public static String buildAnalyticsUrl() {
        String analyticsUrl = null;
        try {
            analyticsUrl = apiBaseUrl + apiPath + endpointPrefix + endpointSuffix + endpointSuffix + shareUrlPart;
        } catch (Exception e) {
        }
        return analyticsUrl;
    }

    /**
     * The shortest form: base URL, path and downloadPath only.
     */
    public static String buildShareUrl() {
        String shareUrl = null;
        try {
            shareUrl = apiBaseUrl + apiPath + downloadPath;
        } catch (Exception e) {
        }
        return shareUrl;
    }

    /**
     * Same prefix as buildAdUrl, ending in adUrlSuffix.
     */
    public static String buildPromoUrl() {
        String promoUrl = null;
        try {
            promoUrl = apiBaseUrl + apiPath + endpointPrefix + endpointSuffix + endpointSuffix + adUrlSuffix;
        } catch (Exception e) {
        }
        return promoUrl;
    }

    /**
     * The buildShareUrl result with downloadSuffix appended.
     */
    public static String buildFeedbackUrl() {
        String feedbackUrl = null;
        try {
            feedbackUrl = apiBaseUrl + apiPath + downloadPath + downloadSuffix;
        } catch (Exception e) {
        }
        return feedbackUrl;
    }

    /**
     * Uses endpointSuffix only once, then appends imageUrlBase and videoUrlBase.
     */
    public static String buildVideoUrl() {
        String videoUrl = null;
        try {
            videoUrl = apiBaseUrl + apiPath + endpointPrefix + endpointSuffix + imageUrlBase + videoUrlBase;
        } catch (Exception e) {
        }
        return videoUrl;
    }

    /**
     * Deletes children depth-first, because File.delete fails on a non-empty directory. Only the
     * top-level result is returned, so true for a directory means it was emptied and removed.
     */
    public static boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        return fileOrDirectory.delete();
    }

}
