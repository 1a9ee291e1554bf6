/*
 * Reads a text file into a list of lines and writes a list of lines back to a file. readLines
 * collects lines without their terminators. writeLines stores its arguments in fields, writes them
 * on a separate thread and waits for that thread before returning, with MA.underWriting raised for
 * the duration. Neither method throws: errors are only logged, so a missing file reads as an empty
 * list.
 */
package com.garnerix.Vari100Poems;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;

public class RW {

    /**
     * Set by writeLines just before its thread starts, and read only by that thread.
     */
    String targetPath;
    ArrayList<String> allLines;

    public ArrayList<String> readLines (String tp) {
        ArrayList<String> all = new ArrayList<String>();
        BufferedReader bfrd = null;
        try {
            bfrd = new BufferedReader(new FileReader(tp));
            String line;
            while ((line = bfrd.readLine()) != null) {
                all.add(line);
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

    public void writeLines (ArrayList<String> al, String tp) {
        MA.underWriting = true;
        allLines = al;
        targetPath = tp;
        Thread writingTh = new Thread() {
            public void run() {
                int num = allLines.size();
                // The capacity assumes 50 characters per line, so 3 lines reserve 150. Every line,
                // the last one included, gets the platform line separator appended.
                StringBuilder strbuf = new StringBuilder (num*50);
                for (String str : allLines) {
                    strbuf.append(str.concat(System.getProperty("line.separator")));
                }
                String writingline = strbuf.toString();
                BufferedWriter bw = null;
                try {
                    // FileWriter replaces any existing content of the target file.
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
        // Loops until the writer thread ends, so the file is complete when writeLines returns.
        while (writingTh.isAlive()) {}
        MA.underWriting = false;
    }
}
