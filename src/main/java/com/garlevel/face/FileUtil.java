package com.garlevel.face;

import android.content.Context;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies the raw model files into the app's "ll_model" directory, under their resource names with
 * their file extensions, where the native init reads them.
 */
public class FileUtil {

    /**
     * Existing files are overwritten on each call. An IOException is only printed, and the loop
     * goes on with the next id.
     */
    public static String getRawFilePath(Context context, int... rawIds) {
        File dir = context.getDir("ll_model", Context.MODE_PRIVATE);
        for (int id : rawIds) {
            // 0: the resource was not found by name
            if (id == 0) {
                continue;
            }
            TypedValue value = new TypedValue();
            context.getResources().getValue(id, value, true);
            // value.string is the packaged path of the raw file, e.g.
            // res/raw/haarcascade_frontalface_alt2.xml, which gives the name
            // haarcascade_frontalface_alt2.xml.
            String path = value.string == null ? "" : value.string.toString();
            String name = context.getResources().getResourceEntryName(id);
            int dot = path.lastIndexOf('.');
            // The dot must come after the last slash, so a dot in a directory name is not taken as
            // the extension. A path without an extension leaves the bare name.
            if (dot > path.lastIndexOf('/')) {
                name += path.substring(dot);
            }
            File out = new File(dir, name);
            try (InputStream in = context.getResources().openRawResource(id);
                 OutputStream os = new FileOutputStream(out)) {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    os.write(buffer, 0, n);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return dir.getPath();
    }
}
