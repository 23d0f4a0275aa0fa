/*
 * Checks how ExpansionFileManager names OBB files and how moveObb2Cache copies them, using the
 * activity provided by PluginTestCase. Source files are written into Android/obb/<package> under
 * external storage, and their copies are compared byte for byte in the obb folder of the app's
 * external files directory. The second test shows that a failure on one file, whether writing its
 * copy or reading its source, does not stop the other file from being copied.
 */
package com.beltador.androidplugin.ExpansionFile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.beltador.androidplugin.PluginTestCase;

import org.junit.Test;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

public class ExpansionFileManagerTest extends PluginTestCase {

    @Test
    public void obbFilesAreNamedFromTheVersionAndCopiedToTheAppFolder() throws Exception {
        ExpansionFileManager manager = new ExpansionFileManager(activity);
        // Both names follow the pattern prefix.number.package.obb, and this test expects the
        // number 1 in each.
        assertEquals("main.1.com.beltador.androidplugin.obb", manager.getMainExpansionFileName());
        assertEquals("patch.1.com.beltador.androidplugin.obb", manager.getPatchExpansionFileName());

        File shared = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.beltador.androidplugin");
        shared.mkdirs();
        // Filling with i cast to byte makes the values cycle through all 256 byte values, so a
        // shifted, repeated or dropped chunk changes the content and fails the comparison.
        byte[] data = new byte[40000];
        for (int i = 0; i < data.length; i++) data[i] = (byte) i;
        try (FileOutputStream out = new FileOutputStream(new File(shared, manager.getMainExpansionFileName()))) {
            out.write(data);
        }
        manager.moveObb2Cache();
        File target = activity.getExternalFilesDir("obb");
        assertArrayEquals(data, Files.readAllBytes(new File(target, manager.getMainExpansionFileName()).toPath()));
        // Only the main file was placed in the shared folder, so any patch copy would have to come
        // from nowhere.
        assertFalse(new File(target, manager.getPatchExpansionFileName()).exists());
    }

    @Test
    public void aFileThatCannotBeOpenedSkipsOnlyItsOwnCopy() throws Exception {
        ExpansionFileManager manager = new ExpansionFileManager(activity);
        File shared = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.beltador.androidplugin");
        shared.mkdirs();
        byte[] data = {1, 2, 3};
        // Both sources are written, so each run of moveObb2Cache has two files to copy.
        Files.write(new File(shared, manager.getMainExpansionFileName()).toPath(), data);
        Files.write(new File(shared, manager.getPatchExpansionFileName()).toPath(), data);
        File target = activity.getExternalFilesDir("obb");
        // The main copy's destination can't be created: the patch is still copied.
        assertTrue(new File(target, manager.getMainExpansionFileName()).mkdirs());
        manager.moveObb2Cache();
        assertArrayEquals(data, Files.readAllBytes(new File(target, manager.getPatchExpansionFileName()).toPath()));

        // The patch source can't be opened: the main file is still copied.
        new File(target, manager.getMainExpansionFileName()).delete();
        // The patch source is replaced by a directory so that opening it for reading fails, while
        // the main source stays a normal file and its destination is now free.
        new File(shared, manager.getPatchExpansionFileName()).delete();
        new File(shared, manager.getPatchExpansionFileName()).mkdirs();
        // The patch copy from the first run is still in the target, so only the main file's copy
        // is checked here.
        manager.moveObb2Cache();
        assertArrayEquals(data, Files.readAllBytes(new File(target, manager.getMainExpansionFileName()).toPath()));
    }
}
