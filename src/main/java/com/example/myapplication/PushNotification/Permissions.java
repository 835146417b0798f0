/*
 * Reads the extras of the activity's launching intent as soon as an instance is built, and acts on
 * them. A "tel" extra opens the dialer, "message" with "value" opens an SMS composer, and "url"
 * opens an external viewer. A "url_in_app" extra is passed back to the activity. Separately,
 * showNotificationPermissionDialog handles notification permission on Android 13 and later: the
 * first call uses the system prompt and records that in default SharedPreferences, and later calls
 * offer a dialog that leads to the app's notification settings.
 */
package com.example.myapplication.PushNotification;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.example.myapplication.MainActivity;

public class Permissions {

    /**
     * Identifies this request in the activity's permission-result callback.
     */
    private static final int PERMISSION_REQUEST_CODE = 123;
    /**
     * Preference key that stays true once the system prompt has been requested, so that prompt is
     * requested at most once per install.
     */
    private static final String PERMISSION_DIALOG_SHOWN_KEY = "permission_dialog_shown";
    private MainActivity context;
    /**
     * Static, but reloaded from preferences on each check before it is read, so it only mirrors
     * the stored flag.
     */
    private static boolean dialogShownBefore;
    public Permissions(MainActivity context) {
        this.context = context;
        // بررسی نوتیفیکیشن
        if (context.getIntent() != null) {
            // No extras means none of the actions below run.
            if (context.getIntent().getExtras() != null) {
                Bundle bundle = context.getIntent().getExtras();

                //اگر پوش نوتیفیکیشن باز کردن فایل تماس بود
                if (bundle.containsKey("tel")) {
                    // The keys are checked independently, so a bundle carrying several of them
                    // starts several activities in this order.
                    String tel = bundle.getString("tel");
                    Intent phoneIntent = new Intent(Intent.ACTION_DIAL);
                    // ACTION_DIAL only fills in the dialer; the user still has to place the call.
                    phoneIntent.setData(Uri.parse("tel:" + tel));
                    context.startActivity(phoneIntent);
                }

                //اگر پوش نوتیفیکیشن ارسال sms بود
                if (bundle.containsKey("message")) {
                    String message = bundle.getString("message");
                    String value = bundle.getString("value");
                    // The "message" extra holds the recipient, while "value" becomes the message
                    // text.
                    Uri uri = Uri.parse("smsto:" + message);
                    Intent smsIntent = new Intent(Intent.ACTION_SENDTO, uri);
                    smsIntent.putExtra("sms_body", value);
                    context.startActivity(smsIntent);
                }

                //اگر فایل url آدرس باز کردن صفحه بود خارج از اپ
                if (bundle.containsKey("url") && isWebUrl(bundle.getString("url"))) {
                    // Only http or https values reach this line, because isWebUrl was checked in
                    // the condition above.
                    String url = bundle.getString("url");
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    context.startActivity(intent);
                }

                //اگر فایل url_in_app آدرس باز کردن صفحه بود داخل اپ
                if (bundle.containsKey("url_in_app")) {
                    String urlInApp = bundle.getString("url_in_app");
                    if (isWebUrl(urlInApp)) {
                        // Values that are not web URLs are ignored here rather than passed on.
                        context.setURL(urlInApp);
                    }
                }

            }
        }
    }

    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    public void showNotificationPermissionDialog() {
        // Nothing is shown below Android 13, where notifications need no runtime permission,
        // or once notification permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
                && ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS)
                != PackageManager.PERMISSION_GRANTED) {
            // SharedPreferences برای ذخیره وضعیت نمایش دیالوگ
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
            // Defaults to false before the first request.
            dialogShownBefore = prefs.getBoolean(PERMISSION_DIALOG_SHOWN_KEY, false);
            Log.d("PermissionState","" + dialogShownBefore);

            if ( ! dialogShownBefore ) {
                // ذخیره وضعیت نمایش
                SharedPreferences.Editor editor = prefs.edit();
                // The flag is saved before the request is made, so later calls take the dialog
                // path even if the user dismissed the system prompt.
                editor.putBoolean(PERMISSION_DIALOG_SHOWN_KEY, true);
                editor.apply();

                // فقط یک بار درخواست می‌شود
                ActivityCompat.requestPermissions(context,
                        new String[]{Manifest.permission.POST_NOTIFICATIONS}, PERMISSION_REQUEST_CODE);
            } else {
                // اگر قبلاً یکبار نمایش داده شده، هر بار دیالوگ تنظیمات را نشان بده
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle("Notification Permission");
                builder.setMessage("Allow notifications to receive important updates.");
                builder.setPositiveButton("Allow", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // باز کردن تنظیمات نوتیفیکیشن برنامه
                        Intent intent = new Intent();
                        // Opens this app's own notification settings page, named by the package
                        // extra below.
                        intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
                        context.startActivity(intent);
                    }
                });
                // The listener does nothing, so Deny just closes the dialog and stores nothing;
                // the dialog returns on the next call.
                builder.setNegativeButton("Deny", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
                builder.show();
            }
        }
    }



}
