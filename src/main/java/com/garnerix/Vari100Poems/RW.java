package com.garnerix.Vari100Poems;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class RW {

    String targetPath;
    ArrayList<String> allLines;

    /**
     * Returns the file's lines without line terminators. On a missing or unreadable file it logs
     * the error and returns the lines read so far, possibly an empty list, never null.
     */
    public ArrayList<String> readLines (String tp) {
        ArrayList<String> all = new ArrayList<String>();
        File fi;
        BufferedReader bfrd = null;
        try {
            fi = new File(tp);
            bfrd = new BufferedReader(new FileReader(fi));
            String bi;
            while ((bi = bfrd.readLine()) != null) {
                all.add(bi);
            }
        } catch (FileNotFoundException e) {
            Log.e("", "file read exception:" + e.toString());
        } catch (IOException e) {
            Log.e("", "read buffering exception:" + e.toString());
        } finally {
            if (bfrd != null) {
                try {
                    bfrd.close();
                } catch (IOException e) {
                    Log.e("", "read buffering exception:" + e.toString());
                }
            }
        }
        return all;
    }

    /**
     * Replaces the whole file at tp. Every line, including the last, ends with the platform line
     * separator. The caller is blocked until the writer thread ends, and MA.underWriting stays
     * true for that time.
     */
    public void writeLines (ArrayList<String> al, String tp) {
        MA.underWriting = true;
        // The list and path are kept in fields the thread reads, so they belong to the call in
        // progress.
        allLines = al;
        targetPath = tp;
        Thread writingTh = new Thread() {
            public void run() {
                StringBuilder strbuf;
                int num = allLines.size();
                // The buffer is sized at about 50 characters per line; for example, 3 lines
                // reserve 150.
                strbuf = new StringBuilder (num*50);
                String writingline;
                for (String str : allLines) {
                    strbuf.append(str.concat(System.getProperty("line.separator")));
                }
                writingline = strbuf.toString();
                BufferedWriter bw = null;
                try {
                    bw = new BufferedWriter(new FileWriter(targetPath));
                    bw.write(writingline, 0, writingline.length());
                } catch (IOException e) {
                    Log.e("", "read buffering exception:" + e.toString());
                } finally {
                    if (bw != null) {
                        try {
                            bw.close();
                        } catch (IOException e) {
                            Log.e("", "read buffering exception:" + e.toString());
                        }
                    }
                }
            }
        };
        writingTh.start();
        // Waits for the writer thread, which makes the call synchronous.
        while (writingTh.isAlive()) {}
        MA.underWriting = false;
    }
}
