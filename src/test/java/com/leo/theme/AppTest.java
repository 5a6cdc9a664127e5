/*
 * Robolectric tests of the launch flow. ThemeActivity hands the theme to com.leo.appmaster when
 * that app is at version 14, and opens InstallActivity when it is at 13 or absent. From the
 * install screen, the privacy link leads to the policy text, and the install button and the
 * install dialog lead to the Play Store. Each test sets what is installed through install before
 * it builds the activity that reads it.
 */
package com.leo.theme;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.ViewGroup;
import android.widget.TextView;

import com.leo.theme.earth.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Registers a fake package with the shadow package manager, so AppUtil.getVersionCode finds it
     * and reads versionCode. Calling this again for the same name replaces the earlier record,
     * which the second half of the first test relies on.
     */
    private static void install(String packageName, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * The Play Store link is a market: URI whose id parameter names the app to install, sent to
     * com.android.vending, the Play Store's package.
     */
    private static void assertOpensPlayStore(Intent intent) {
        assertEquals("com.android.vending", intent.getComponent().getPackageName());
        assertEquals("market", intent.getData().getScheme());
        assertEquals("com.leo.appmaster", intent.getData().getQueryParameter("id"));
    }

    @Test
    public void launchHandsThemeToAppMasterFromVersion14() {
        // Version 14 is enough for the hand-off: the intent targets the locker theme class and
        // carries this theme's package and the loading flag.
        install("com.leo.appmaster", 14);
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.leo.appmaster.lockertheme.LockerTheme", intent.getComponent().getClassName());
        assertEquals("com.leo.theme.earth", intent.getStringExtra("theme_package"));
        assertTrue(intent.getBooleanExtra("is_need_loading", false));
        // ThemeActivity finishes after handing off, so launching it leaves no screen of its own
        // behind.
        assertTrue(activity.isFinishing());

        // Reinstalling at 13 replaces version 14, and the same launch now opens the install screen
        // instead.
        install("com.leo.appmaster", 13);
        activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        assertEquals(InstallActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void launchWithoutAppMasterOpensInstallScreen() {
        ThemeActivity theme = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        Intent intent = shadowOf(theme).getNextStartedActivity();
        assertEquals(InstallActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(theme.isFinishing());

        // Replays the intent ThemeActivity sent, as the system would, to build the install screen.
        InstallActivity activity = Robolectric.buildActivity(InstallActivity.class, intent).setup().get();
        // The install screen requests permissions on create. Storage write must be the second
        // entry, index 1, of the last request.
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
        assertEquals("Install", ((TextView) activity.findViewById(R.id.tv_install)).getText().toString());
        assertEquals("Privacy policy", ((TextView) activity.findViewById(R.id.privacy_policy)).getText().toString());
        assertNotNull(activity.findViewById(R.id.ad_container));
    }

    @Test
    public void installOpensPlayStoreWhenInstalled() {
        // With the Play Store installed, the install button opens it. Without it, as DownloadTest
        // shows, the same button downloads the APK instead.
        install("com.android.vending", 1);
        InstallActivity activity = Robolectric.buildActivity(InstallActivity.class).setup().get();
        activity.findViewById(R.id.tv_install).performClick();
        assertOpensPlayStore(shadowOf(activity).getNextStartedActivity());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void privacyPolicyShowsPolicyText() {
        InstallActivity activity = Robolectric.buildActivity(InstallActivity.class).setup().get();
        activity.findViewById(R.id.privacy_policy).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProtocolActivity.class.getName(), intent.getComponent().getClassName());

        ProtocolActivity protocol = Robolectric.buildActivity(ProtocolActivity.class, intent).setup().get();
        ViewGroup content = protocol.findViewById(android.R.id.content);
        // The policy text is the first child of the first child of the content frame. This lookup
        // breaks if the policy layout gains or loses a wrapping level.
        TextView text = (TextView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
        assertTrue(text.getText().toString().startsWith("This theme keeps no personal data."));
    }

    /**
     * Activity.onCreateDialog(int) is deprecated, hence the suppression. Id 0 yields the install
     * dialog titled Tips.
     */
    @SuppressWarnings("deprecation")
    @Test
    public void installDialogRunsInstall() {
        install("com.android.vending", 1);
        ThemeActivity activity = Robolectric.buildActivity(ThemeActivity.class).setup().get();
        // Drains the hand-off intent from launch, so the next started activity read below is the
        // one the dialog starts.
        shadowOf(activity).getNextStartedActivity();
        Dialog dialog = activity.onCreateDialog(0);
        dialog.show();
        assertEquals("Tips", shadowOf(dialog).getTitle().toString());
        dialog.findViewById(R.id.tv_install).performClick();
        assertOpensPlayStore(shadowOf(activity).getNextStartedActivity());
        // Closing is done by the install listener ThemeActivity set, since InstallDialog never
        // dismisses itself.
        assertFalse(dialog.isShowing());
    }
}
