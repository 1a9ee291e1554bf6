/*
 * Robolectric tests of the launcher activity MA, built on the Launch helpers. Most tests set
 * storage and an optional companion versionCode through Launch.device, start MA, then check the
 * files under Launch.data() and what MA started or showed. The cases are: first-run seeding of
 * cards, books, user and 200 images; existing files left alone; the companion started at versions
 * 8 and 9; the market offer when the companion is missing or at version 7; leaving during the
 * copy; and unmounted storage.
 */
package com.garnerix.Vari100Poems;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MATest {

    /**
     * Reads a file under the data folder as lines. Files.readAllLines throws if the file is
     * missing, so a missing seed file fails the test rather than comparing empty.
     */
    static List<String> lines (String name) throws Exception {
        return Files.readAllLines(new File(Launch.data(), name).toPath());
    }

    /**
     * Creates parent folders first, so nested names such as "ankiimages/..." can be pre-seeded
     * before MA starts. The bytes use the platform default charset.
     */
    static void write (String name, String text) throws Exception {
        File f = new File(Launch.data(), name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), text.getBytes());
    }

    @Test
    public void seedsTheDataFolderAndCopiesEveryImageFromItsAsset () throws Exception {
        // With null, no companion is installed, so MA ends on the offer dialog. This test only
        // checks what was written before that.
        Launch.device(null);
        Activity ma = Launch.start();

        assertEquals(Arrays.asList(ma.getResources().getStringArray(R.array.defaultcards)),
                lines("cards.txt"));
        assertEquals(Arrays.asList(ma.getString(R.string.defaultgroup0),
                ma.getString(R.string.defaultgroup1), ma.getString(R.string.defaultgroup2)),
                lines("books.txt"));
        // readAllLines returns [""] only for a file holding a single line break, so the user file
        // is seeded as one empty line.
        assertEquals(Arrays.asList(""), lines("user"));

        File images = new File(Launch.data(), "ankiimages");
        // 200 files are 100 ids times two sides: the front with no suffix and the back with MA.B.
        assertEquals(200, images.list().length);
        // The ids 1234510001001 to 1234510001100 inclusive give 100 values. Asset names carry a
        // "p" prefix that the saved file names drop.
        for (long id = 1234510001001L; id <= 1234510001100L; id++) {
            for (String side : new String[] {"", MA.B}) {
                try (InputStream asset = ma.getAssets().open("p" + id + side + MA.JPG)) {
                    assertArrayEquals(asset.readAllBytes(),
                            Files.readAllBytes(new File(images, id + side + MA.JPG).toPath()));
                }
            }
        }
        // A missing asset must return false and leave no file behind, not even an empty one.
        assertFalse(MA.copyAssetsFile(ma, "missing.jpg", new File(images, "x.jpg").getPath()));
        assertFalse(new File(images, "x.jpg").exists());
    }

    @Test
    public void leavesExistingFilesAndImagesAsTheyAre () throws Exception {
        Launch.device(null);
        write("cards.txt", "own card\n");
        write("books.txt", "own group\n");
        write("user", "own user\n");
        // Only one image is pre-written. Its content surviving shows the copy skips existing
        // images instead of overwriting them.
        write("ankiimages/1234510001001b.jpg", "own image");
        Launch.start();

        assertEquals(Arrays.asList("own card"), lines("cards.txt"));
        assertEquals(Arrays.asList("own group"), lines("books.txt"));
        assertEquals(Arrays.asList("own user"), lines("user"));
        assertEquals(Arrays.asList("own image"), lines("ankiimages/1234510001001b.jpg"));
    }

    @Test
    public void startsTheCompanionWithItsExtrasAndFinishes () throws Exception {
        // Version 8 is enough for MA to hand over to the companion directly. Version 7 leads to
        // the offer instead.
        Launch.device("8");
        Activity ma = Launch.start();

        Intent fva = shadowOf(ma).getNextStartedActivity();
        assertEquals(Launch.COMPANION, fva.getComponent().getPackageName());
        assertEquals(Launch.COMPANION + ".FVA", fva.getComponent().getClassName());
        // Compared with equals, so no flag besides FLAG_ACTIVITY_RESET_TASK_IF_NEEDED may be set.
        assertEquals(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED, fva.getFlags());
        assertEquals("Vari100Poems/", fva.getStringExtra("ContentsDir"));
        assertEquals("Vari100Poems_backup/", fva.getStringExtra("BackupDir"));
        assertEquals("#hyakuninisshu #100poems", fva.getStringExtra("SocialHashTag"));
        assertTrue(ma.isFinishing());
    }

    /**
     * Asserts the offer dialog's exact title, message and buttons. It also checks that the dialog
     * cannot be cancelled, that the search key is refused, and that MA has neither started
     * anything nor begun finishing while it waits. It returns the dialog so the caller can click a
     * button.
     */
    static AlertDialog offer (Activity ma) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(ma.getString(R.string.ui_info), shadowOf(dialog).getTitle());
        assertEquals(ma.getString(R.string.err_novarianki), shadowOf(dialog).getMessage());
        assertEquals(ma.getString(R.string.ui_getnow),
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText());
        assertEquals(ma.getString(R.string.ui_cancel),
                dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
        assertFalse(shadowOf(dialog).isCancelable());
        assertFalse(dialog.onSearchRequested());
        assertNull(shadowOf(ma).getNextStartedActivity());
        assertFalse(ma.isFinishing());
        return dialog;
    }

    @Test
    public void offersTheMarketWhenTheCompanionIsMissing () throws Exception {
        Launch.device(null);
        Activity ma = Launch.start();

        offer(ma).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The click's handling may be posted to the main looper, so the looper is idled before
        // checking the result.
        shadowOf(Looper.getMainLooper()).idle();

        Intent market = shadowOf(ma).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        // The market intent names the companion package as the details id.
        assertEquals("market://details?id=" + Launch.COMPANION, market.getDataString());
        assertTrue(ma.isFinishing());
    }

    @Test
    public void cancelOfTheOfferForAnOldCompanionOnlyFinishes () throws Exception {
        Launch.device("7");
        Activity ma = Launch.start();

        offer(ma).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(ma).getNextStartedActivity());
        assertTrue(ma.isFinishing());
    }

    @Test
    public void startsTheCompanionWhenLeftDuringTheCopy () throws Exception {
        Launch.device("9");
        ActivityController<MA> controller;
        // The copy thread waits for the assets until the activity is stopped.
        synchronized (RuntimeEnvironment.getApplication().getAssets()) {
            // The test holds the AssetManager monitor through setup, pause and stop, so the copy
            // cannot finish before onStop has run.
            controller = Robolectric.buildActivity(MA.class).setup().pause().stop();
        }
        // Leaving the synchronized block releases the copy. The looper is then idled until the
        // progress dialog goes, and the companion must still be started although MA is stopped.
        Launch.awaitSpinner();

        assertEquals(Launch.COMPANION + ".FVA",
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void writesNothingAndShowsNoDialogWithoutStorage () throws Exception {
        // Storage is set directly instead of through Launch.device, and no companion is installed.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        Activity ma = Launch.start();

        // No data folder may be created without mounted storage.
        assertFalse(Launch.data().exists());
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(shadowOf(ma).getNextStartedActivity());
    }
}
