/*
 * Copies the app's expansion files, main first and then patch, from the shared
 * Android/obb/<package> folder on external storage into the app's own external files "obb" folder.
 * The file names come from the app build returned by Util.getAppBuild and from the package name.
 * The two copy methods work on their own and share only the close helper. The source file is left
 * in place, and a missing source or a failed open ends that copy quietly, with only log output.
 */
package com.beltador.androidplugin.ExpansionFile;

import android.content.Context;
import android.os.Environment;
import android.util.Log;

import com.beltador.sdk.utils.Util;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class ExpansionFileManager {

    public static final String TAG = "ExpansionFileManager";

    private Context mContext;

    public ExpansionFileManager(Context mContext) {
        this.mContext = mContext;
    }

    /**
     * The result has the form main.<build>.<package>.obb, so build 12 of com.example.game gives
     * main.12.com.example.game.obb; the source and destination paths both end with this name.
     */
    public String getMainExpansionFileName() {
        return "main." + Util.getAppBuild(mContext) + "." + mContext.getApplicationInfo().packageName + ".obb";
    }

    public String getPatchExpansionFileName() {
        return "patch." + Util.getAppBuild(mContext) + "." + mContext.getApplicationInfo().packageName + ".obb";
    }

    /**
     * Each copy returns on its own, so a missing main file does not stop the patch copy.
     */
    public void moveObb2Cache() {
        moveMainObb2Cache();
        movePatchObb2Cache();
    }

    public void moveMainObb2Cache() {
        String srcFileName = Environment.getExternalStorageDirectory() + "/Android/obb/" + mContext.getApplicationInfo().packageName + "/" + getMainExpansionFileName();
        String dstFileName = mContext.getExternalFilesDir("obb") + "/" + getMainExpansionFileName();
        Log.i(TAG, "移动Main文件 : srcFileName = " + srcFileName + " , dstFileName = " + dstFileName);
        File srcFile = new File(srcFileName);
        File dstFile = new File(dstFileName);
        Log.i(TAG, "srcFile = " + srcFile.exists() + " , dstFile = " + dstFile.exists());
        // With no source file, the method returns early and an existing destination file is left
        // untouched.
        if (!srcFile.exists()) return;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(srcFileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        FileOutputStream fos = null;
        try {
            // Opening the output truncates any file already at the destination, so an earlier copy
            // is overwritten rather than appended to.
            fos = new FileOutputStream(dstFileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            close(fin);
            return;
        }
        // Only the n bytes actually read are written, because the last read is usually short: a
        // 40000-byte file reads as 16384, 16384 and then 7232 bytes.
        byte[] buffer = new byte[1024 * 16];
        int n = 0;
        try {
            while ((n = fin.read(buffer)) != -1) {
                fos.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A partial copy is not left behind.
            dstFile.delete();
        } finally {
            close(fin);
            close(fos);
            // Once both files are open, this is logged whether the copy succeeded or not.
            Log.i(TAG, "文件移动完成");
        }
    }

    /**
     * Works the same as moveMainObb2Cache, but uses the patch file name.
     */
    public void movePatchObb2Cache() {
        String srcFileName = Environment.getExternalStorageDirectory() + "/Android/obb/" + mContext.getApplicationInfo().packageName + "/" + getPatchExpansionFileName();
        String dstFileName = mContext.getExternalFilesDir("obb") + "/" + getPatchExpansionFileName();
        Log.i(TAG, "移动Patch文件 : srcFileName = " + srcFileName + " , dstFileName = " + dstFileName);
        File srcFile = new File(srcFileName);
        File dstFile = new File(dstFileName);
        Log.i(TAG, "srcFile = " + srcFile.exists() + " , dstFile = " + dstFile.exists());
        if (!srcFile.exists()) return;
        FileInputStream fin = null;
        try {
            fin = new FileInputStream(srcFileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(dstFileName);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            close(fin);
            return;
        }
        byte[] buffer = new byte[1024 * 16];
        int n = 0;
        try {
            while ((n = fin.read(buffer)) != -1) {
                fos.write(buffer, 0, n);
            }
        } catch (IOException e) {
            e.printStackTrace();
            dstFile.delete();
        } finally {
            close(fin);
            close(fos);
            Log.i(TAG, "文件移动完成");
        }
    }

    /**
     * Swallowing the IOException here lets the finally blocks close the second stream even when
     * closing the first one fails.
     */
    private static void close(Closeable stream) {
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
