/*
 * Saves and deletes named files in an image folder on external storage, and reports that storage's
 * free space. getSdCardPath returns null when storage isn't mounted. Each caller treats that null
 * as "do nothing": getImageFile returns null, saveFile returns false, deleteFile does nothing and
 * getSdCardFreeSize returns 0. getImageFile creates the folder on demand, so callers don't need
 * to.
 */
package app.common;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {
    /**
     * Appended directly to the storage root path, so it starts and ends with a separator; for
     * example, a root of /storage/emulated/0 gives /storage/emulated/0/ExampleShop/Image/.
     */
    public static final String IMAGE_DIR = "/ExampleShop/Image/";
    public static final String FILE_DIR = "/ExampleShop/File/";

    public static boolean isSdCardMounted() {
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    public static String getSdCardPath() {
        return isSdCardMounted() ? Environment.getExternalStorageDirectory().getAbsolutePath() : null;
    }

    public static long getSdCardFreeSize() {
        long freeSize = 0l;
        String path = getSdCardPath();
        if (null != path) {
            StatFs statfs = new StatFs(path);
            // Free size is block size times available blocks, computed in long; for example,
            // 4096-byte blocks with 262144 free gives 1073741824 bytes, logged as 1024MB.
            long blockSize = statfs.getBlockSize();
            long freeBlocks = statfs.getAvailableBlocks();
            freeSize = blockSize * freeBlocks;
            Log.i("sdcard", "freeSize=" + freeSize / 1024 / 1024 + "MB");
        }

        return freeSize;
    }

    /**
     * Returns true only when the write completed; it returns false if storage is unmounted, an
     * existing file can't be deleted or an IOException occurs.
     */
    public static boolean saveFile(String fileName, byte[] data) {
        File file = getImageFile(fileName);
        boolean saved = false;
        if (null != file) {
            if (!file.exists()) {

                try {
                    file.createNewFile();

                    // try-with-resources closes the stream even when write throws; in that case
                    // the IOException is caught below and saved stays false.
                    try (FileOutputStream outputStream = new FileOutputStream(file)) {
                        outputStream.write(data);
                        outputStream.flush();
                    }
                    saved = true;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else if (file.delete()) {
                // replace the existing file: it was deleted just now, so this call takes the
                // create branch
                saved = saveFile(fileName, data);
            }
        }

        return saved;
    }


    /**
     * Whether the delete succeeds is not reported; an unmounted storage or a missing file both end
     * silently.
     */
    public static void deleteFile(String fileName) {
        File file = getImageFile(fileName);
        if (null != file) {
            if (file.exists()) {
                file.delete();
            }
        }
    }

    public static File getImageFile(String fileName) {
        File file = null;
        String path = getSdCardPath();
        if (null != path) {
            File fileDir = new File(path + IMAGE_DIR);
            // The mkdirs result isn't checked; if the folder still doesn't exist, createNewFile in
            // saveFile throws IOException and the save returns false.
            if(!fileDir.exists()){
                fileDir.mkdirs();
            }
            file = new File(fileDir, fileName);
        }
        return file;
    }

}
