/*
 * Exercises MainActivity under Robolectric by launching it with chosen string extras, then reading
 * back the intents it started, the WebView's last loaded URL, any permission request, the latest
 * dialog and the default shared preferences. The stored flag permission_dialog_shown selects
 * between a direct permission request and a settings dialog, so tests needing the dialog write it
 * first. SDK_INT is overwritten by reflection to cover older levels.
 */
package com.example.myapplication;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Starts MainActivity as the launcher would, with the extras of a tapped notification. */
    private static MainActivity launch(String... extras) {
        // Extras come as alternating key/value pairs, so i steps by two; launch("url", "a") puts
        // one extra url=a, and an odd count would index past the array end.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        // setup() runs create, start, post-create, resume and visible, so all of onCreate has run
        // before the instance is returned.
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    private static String loadedUrl(MainActivity activity) {
        // The content view's first child is the WebView that MainActivity set as its content; the
        // shadow returns null when loadUrl was never called.
        return shadowOf((WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0))
                .getLastLoadedUrl();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    @Test
    public void notificationExtrasStartTheirActivitiesInOrderAndLoadThePageInApp() {
        MainActivity activity = launch("url_in_app", "Http://example.com/in", "url",
                "https://example.com/out", "message", "0912", "value", "hello", "tel", "0913");
        List<String> started = new ArrayList<>();
        // getNextStartedActivity pops the oldest intent first and each goes to index 0, so the
        // list ends newest first: the expected list means the permission request started first,
        // then the view, SMS and dial intents.
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            started.add(0, next.getAction() + " " + next.getData() + " " + next.getStringExtra("sms_body"));
        }
        assertEquals(List.of(Intent.ACTION_DIAL + " tel:0913 null", Intent.ACTION_SENDTO + " smsto:0912 hello",
                Intent.ACTION_VIEW + " https://example.com/out null",
                PackageManager.ACTION_REQUEST_PERMISSIONS + " null null"), started);
        // Only url_in_app reaches the WebView, and the mixed-case Http scheme is expected to count
        // as a web scheme.
        assertEquals("Http://example.com/in", loadedUrl(activity));
    }

    @Test
    public void urlInAppWithoutWebSchemeIsIgnored() {
        // A null value, a relative path and a file URI each leave the WebView with nothing loaded.
        assertNull(loadedUrl(launch("url_in_app", null)));
        assertNull(loadedUrl(launch("url_in_app", "page.html")));
        assertNull(loadedUrl(launch("url_in_app", "file:///sdcard/page.html")));
    }

    @Test
    public void firstLaunchRequestsNotificationPermissionAndStoresTheFlag() {
        ShadowActivity.PermissionsRequest request = shadowOf(launch()).getLastRequestedPermission();
        assertEquals(123, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, request.requestedPermissions);
        assertTrue(prefs().getBoolean("permission_dialog_shown", false));
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void laterLaunchShowsSettingsDialogWhoseAllowOpensSettingsAndDenyStartsNothing() {
        // commit() writes synchronously, so the flag is stored before launch runs onCreate.
        prefs().edit().putBoolean("permission_dialog_shown", true).commit();
        MainActivity activity = launch();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Notification Permission",
                ((TextView) dialog.findViewById(androidx.appcompat.R.id.alertTitle)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs work the click posted, so the started intent and the
        // dismissal are in place for the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals("ir.mindbodymasters.app", settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertFalse(dialog.isShowing());

        // With the flag still set, a second launch shows a fresh dialog whose Deny button must
        // only dismiss it.
        activity = launch();
        dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void androidBelow13OrGrantedPermissionShowsNeitherRequestNorDialog() {
        // S_V2 precedes TIRAMISU, the first level where POST_NOTIFICATIONS is a runtime
        // permission, so no request is expected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.S_V2);
        assertNull(shadowOf(launch()).getLastRequestedPermission());
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.VANILLA_ICE_CREAM);
        // At a newer level with the permission granted and the flag set, neither the request path
        // nor the dialog path should run.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        prefs().edit().putBoolean("permission_dialog_shown", true).commit();
        assertNull(shadowOf(launch()).getLastRequestedPermission());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
