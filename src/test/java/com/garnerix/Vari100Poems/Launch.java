package com.garnerix.Vari100Poems;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.util.ArrayList;

/**
 * The start, with Robolectric as the Android host: it mounts external storage, installs the
 * companion app at versionCode -Dcompanion.version=N (no setting: not installed), starts MA from
 * its launcher intent, then prints the data folder and what the user sees.
 * Run it with: mvn -q test -Dtest=Launch
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {

    static final String COMPANION = "com.garnerix.Varianki";

    /**
     * Mounts external storage and, for a version, installs the companion app at it.
     */
    static void device (String companionVersion) {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Without a version only storage is mounted, so the companion app is absent for the run.
        if (companionVersion == null) return;
        PackageInfo info = new PackageInfo();
        info.packageName = COMPANION;
        // A non-numeric property throws NumberFormatException here, before anything is launched.
        info.versionCode = Integer.parseInt(companionVersion);
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = COMPANION;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /**
     * Starts the launcher activity as Android does, then waits for the spinner.
     */
    static Activity start () throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // This is null when the manifest declares no launcher activity, and the next line then
        // fails.
        Intent launcher = context.getPackageManager()
                .getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> activity = Class.forName(launcher.getComponent().getClassName())
                .asSubclass(Activity.class);
        // setup() drives create, start, resume and visible, as a real launch does, before the
        // wait.
        Activity started = Robolectric.buildActivity(activity, launcher).setup().get();
        awaitSpinner();
        return started;
    }

    /**
     * Runs the main looper until the spinner is gone (at most 30 seconds).
     */
    static void awaitSpinner () throws InterruptedException {
        // 600 rounds of 50 ms cap the wait at 30 s. On timeout it returns without error, so
        // callers see whatever state is current.
        for (int i = 0; i < 600 && spinning(); i++) {
            // The sleep gives background work time to post, and idle() then runs the posted
            // main-thread tasks.
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    static File data () {
        return new File(Environment.getExternalStorageDirectory(), MA.PACKAGEPATH);
    }

    static boolean spinning () {
        Dialog latest = ShadowDialog.getLatestDialog();
        // Only a showing ProgressDialog counts. No dialog, a dismissed one, or an AlertDialog on
        // top all end the wait.
        return latest instanceof ProgressDialog && latest.isShowing();
    }

    @Test
    public void launch () throws Exception {
        device(System.getProperty("companion.version"));
        Activity ma = start();

        File dir = data();
        RW rw = new RW();
        for (String name : new String[] {"cards.txt", "books.txt", "user"}) {
            ArrayList<String> lines = rw.readLines(new File(dir, name).getPath());
            System.out.println(name + ": " + lines.size() + " lines " + lines);
        }
        int images = 0;
        // The image folder must exist here, since listFiles() returns null for a missing
        // directory.
        for (File f : new File(dir, "ankiimages").listFiles()) {
            // Zero-length files are left out of the count.
            if (f.length() > 0) images++;
        }
        System.out.println("ankiimages: " + images + " non-empty images");

        // This removes the intent from the queue, so a second call returns the next one or null.
        Intent next = shadowOf(ma).getNextStartedActivity();
        Dialog shown = ShadowDialog.getLatestDialog();
        // A started activity is reported instead of any dialog; the dialog is printed only when
        // nothing was started.
        if (next != null) {
            System.out.println("started: " + next.getComponent().flattenToShortString()
                    + (next.getData() == null ? "" : " " + next.getData())
                    + " flags 0x" + Integer.toHexString(next.getFlags()) + " extras " + next.getExtras());
        } else if (shown instanceof AlertDialog && shown.isShowing()) {
            AlertDialog alert = (AlertDialog) shown;
            System.out.println("dialog: " + shadowOf(alert).getTitle() + " | " + shadowOf(alert).getMessage()
                    + " | [" + alert.getButton(AlertDialog.BUTTON_POSITIVE).getText()
                    + "] [" + alert.getButton(AlertDialog.BUTTON_NEGATIVE).getText() + "]");
        }
        System.out.println("MA finished: " + ma.isFinishing());
    }
}
