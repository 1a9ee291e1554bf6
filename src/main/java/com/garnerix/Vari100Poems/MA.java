/*
 * Start-up activity that prepares the app's folder on external storage and then hands off to the
 * separate Varianki app. onCreate calls appConfig, which fills the static path fields from the
 * storage root, seeds the cards, books and user files with defaults when they are absent, and
 * shows a spinner. A background thread then copies a front and a back image for each of 100
 * entries from the assets into the image folder and posts back to the UI thread. There the spinner
 * is dismissed and bootVarianki either starts Varianki with the folder names as extras or shows a
 * dialog offering its market page.
 */
package com.garnerix.Vari100Poems;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;

public class MA extends Activity {

    /**
     * Holds a fixed default until appConfig overwrites it with the real storage root. The path
     * fields below stay null until then, so they can only be used after onCreate has run with
     * storage mounted.
     */
    protected static String SDPATH = "/sdcard";
    protected static String PACKAGEPATH = "Vari100Poems/";
    protected static String BACKUPDIR = "Vari100Poems_backup/";
    protected static String DIRPATH;
    protected static String IMGPATH;
    protected static String ZIPPATH;
    protected static String BACKUPPATH;
    protected static String FILEPATH;
    protected static String ATZPATH;
    protected static String EVENTFILEPATH;
    protected static final String COMMA = ",";
    protected static final String JPG = ".jpg";
    protected static final String B = "b";
    protected static final String SOCIALHASHTAG = "#hyakuninisshu #100poems";
    /**
     * Becomes IMGPATH followed by "temp.jpg" once appConfig runs.
     */
    protected static String newFilePathTemp = "";
    /**
     * Set to true by RW.writeLines for the length of each write and set back to false when that
     * write ends.
     */
    protected static boolean underWriting = false;
    private static final String variankiPackage = "com.garnerix.Varianki";
    /**
     * The copy thread rewrites this for each image, so after both loops it holds the last target
     * path.
     */
    String newFilePath;
    private ProgressDialog dialog;
    private Handler handler;
    private File userfile;

    private static final int BUFFSIZE = 16384;

    @Override
    public void onCreate (Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);

        handler = new Handler();

        appConfig();
    }

    @Override
    public void onResume () {
        super.onResume();

        Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    @Override
    protected void onDestroy () {
        super.onDestroy();

        handler = null;
    }

    /**
     * actual data should be stored on sdcard,
     * then it has to define path to open
     */
    private void appConfig () {

        // Without mounted storage, the activity shows an error and finishes at once. No path is
        // set and no file is created.
        boolean sdstate = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        if(!sdstate) {
            Toast.makeText(this, R.string.err_nosdcard, Toast.LENGTH_LONG).show();
            finish();
        } else {
            SDPATH = Environment.getExternalStorageDirectory().toString();
            // Each path is built by plain concatenation. For a storage root of "/mnt/sdcard",
            // DIRPATH is "/mnt/sdcard/Vari100Poems/" and FILEPATH is
            // "/mnt/sdcard/Vari100Poems/cards.txt".
            DIRPATH = SDPATH.concat(File.separator + PACKAGEPATH);
            FILEPATH = DIRPATH.concat("cards.txt");
            EVENTFILEPATH = DIRPATH.concat("books.txt");
            IMGPATH = DIRPATH.concat("ankiimages/");
            ATZPATH = DIRPATH.concat("user");
            userfile = new File(ATZPATH);
            newFilePathTemp = IMGPATH.concat("temp.jpg");

            dialog = new ProgressDialog(this);
            dialog.setMessage(getString(R.string.msg_processing));
            dialog.setIndeterminate(true);
            dialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            dialog.setCancelable(false);
            dialog.show();

            File dirs = new File(IMGPATH);
            // Creating IMGPATH with mkdirs also creates DIRPATH, which the seed files below need
            // in order to be created.
            if (!dirs.exists()) dirs.mkdirs();

            RW rw = new RW();
            File file = new File(FILEPATH);
            // Defaults are written only when createNewFile reports that it made the file, so an
            // existing file is never replaced. An IOException is ignored and leaves the file
            // absent.
            if (!file.exists()) {
                try {
                    boolean newfile = file.createNewFile();
                    if (newfile) {
                        String[] def = getResources().getStringArray(R.array.defaultcards);
                        // writeLines returns only after its writer thread ends, so all seeding
                        // finishes on the UI thread before the image copy starts.
                        rw.writeLines(new ArrayList<String>(Arrays.asList(def)), FILEPATH);
                    }
                } catch (IOException e) {
                }
            }
            File eventfile = new File(EVENTFILEPATH);
            if (!eventfile.exists()) {
                try {
                    boolean newfile = eventfile.createNewFile();
                    if (newfile) {
                        String[] def = {getString(R.string.defaultgroup0),getString(R.string.defaultgroup1),
                                getString(R.string.defaultgroup2)};
                        rw.writeLines(new ArrayList<String>(Arrays.asList(def)), EVENTFILEPATH);
                    }
                } catch (IOException e) {
                }
            }

            if (!userfile.exists()) {
                try {
                    boolean newfile = userfile.createNewFile();
                    if (newfile) {
                        // A single empty entry makes the user file hold just one line separator.
                        String[] def = {""};
                        rw.writeLines(new ArrayList<String>(Arrays.asList(def)), ATZPATH);
                    }
                } catch (IOException e) {
                }
            }

            // Copying 200 images runs off the UI thread while the non-cancelable spinner stays up.
            // The thread posts through its own reference, as the field is cleared at destroy.
            final Handler uiHandler = handler;
            new Thread(new Runnable() {
                @Override
                public void run() {

                    // One counter names both the asset and the target. The first pass copies
                    // "p1234510001001.jpg" to IMGPATH plus "1234510001001.jpg" and stops after the
                    // counter reaches 1234510001100. The second pass starts over and adds "b", for
                    // example "p1234510001001b.jpg".
                    long idNum = 1234510001001L;

                    //obverse

                    for (int i=0;i<100;i++) {
                        newFilePath = IMGPATH.concat(String.valueOf(idNum)).concat(JPG);
                        // copyAssetsFile leaves existing targets alone, so on later starts these
                        // loops only fill in missing images.
                        copyAssetsFile(MA.this, "p".concat(String.valueOf(idNum)).concat(JPG), newFilePath);
                        idNum++;
                    }
                    idNum = 1234510001001L;

                    //reverse

                    for (int i=0;i<100;i++) {
                        newFilePath = IMGPATH.concat(String.valueOf(idNum)).
                            concat(B).concat(JPG);
                        copyAssetsFile(MA.this, "p".concat(String.valueOf(idNum)).
                                concat(B).concat(JPG), newFilePath);
                        idNum++;
                    }

                    //remove the dialog, then launch Varianki
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run () {
                            // The null checks let the dialog be dismissed and Varianki launched
                            // only once, and not after this activity is destroyed.
                            if (dialog != null && handler != null) {
                                dialog.dismiss(); dialog = null; System.gc();
                                bootVarianki(MA.this);
                            }
                        }
                    });
                }
            }).start();
        }
    }

    /**
     * Copies one asset to a file and reports whether the target is present afterwards. An existing
     * target returns true without the asset being read. A failure to open the output, or to open,
     * read or write the asset, returns false.
     */
    public static boolean copyAssetsFile(Activity activity, String file_name, String save_file) {
        File outfile;
        FileOutputStream fos;

        try {
            outfile = new File(save_file);

            if (outfile.exists()) {

                return true;
            } else {

                File pfile = outfile.getParentFile();
                if (pfile != null) {
                    if (pfile.canWrite()) {
                        pfile.mkdirs();
                    }
                }
                fos = new FileOutputStream(outfile);
            }
        } catch (IOException ex) {
            return false;
        }


        AssetManager assetManager = activity.getResources().getAssets();
        // The try-with-resources closes the output stream opened above as well as the asset
        // stream. The loop moves up to 16384 bytes per read until read returns zero or less.
        try (fos; InputStream is = assetManager.open(file_name)) {
            final byte[] buff = new byte[BUFFSIZE];
            while (true) {
                int readcount = is.read(buff, 0, buff.length);
                if (readcount <= 0) break;
                fos.write(buff, 0, readcount);
            }
        } catch (IOException ex) {
            // A partial target would count as copied on the next start, so it is removed.
            outfile.delete();
            return false;
        }
        return true;
    }

    /**
     * launch Varianki, or offer to get it from the market
     * when it is missing or too old
     */
    private void bootVarianki (final Context context) {

        final PackageManager pm = getPackageManager();
        Intent intentPack = new Intent(Intent.ACTION_MAIN);
        try {
            // getApplicationInfo throws NameNotFoundException when Varianki is not installed,
            // which sends control to the market dialog below.
            pm.getApplicationInfo(variankiPackage, 0);
            final String targetClass = variankiPackage.concat(".FVA");
            intentPack.setClassName(variankiPackage, targetClass);
            final int minimumVer = 8;
            int installedVer = pm.getPackageInfo(variankiPackage,0).versionCode;
            // An installed version code below 8 throws the same exception, so a missing app and an
            // outdated app lead to the same dialog.
            if (minimumVer > installedVer) {
                throw new PackageManager.NameNotFoundException();
            } else {
                intentPack.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                // The extras pass folder names relative to the storage root, not the full DIRPATH.
                intentPack.putExtra("ContentsDir",PACKAGEPATH);
                intentPack.putExtra("BackupDir",BACKUPDIR);
                intentPack.putExtra("SocialHashTag",SOCIALHASHTAG);
                startActivity(intentPack);
                MA.this.finish();
            }
        } catch (PackageManager.NameNotFoundException e) {
            ADC.Builder builder = new ADC.Builder(this);
            builder.setTitle(R.string.ui_info);
            builder.setMessage(R.string.err_novarianki);
            builder.setPositiveButton
                    (R.string.ui_getnow, new DialogInterface.OnClickListener() {
                public void onClick (DialogInterface dialog, int which) {
                    Uri uri = Uri.parse("market://details?id=".concat(variankiPackage));
                    Intent marketIntent = new Intent(Intent.ACTION_VIEW, uri);
                    MA.this.startActivity(marketIntent);
                    MA.this.finish();
                }
            });
            builder.setNegativeButton(R.string.ui_cancel, new DialogInterface.OnClickListener() {
                public void onClick (DialogInterface dialog, int which) {
                    MA.this.finish();
                }
            });
            // Because the dialog cannot be cancelled, only its two buttons close it, and each
            // button finishes this activity.
            builder.setCancelable(false);
            builder.create().show();
        }
    }
}
