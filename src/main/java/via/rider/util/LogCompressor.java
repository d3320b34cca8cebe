/*
 * Packs the app's log files into a password-protected AES zip under the app's files directory, and
 * keeps the archive path in a static field for later retrieval. compressLogs checks for the log
 * folder, prepares the destination and calls zipFiles. dumpIntentExtras is a separate helper that
 * formats an Intent's extras as text.
 */
package via.rider.util;

import android.content.Intent;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import de.idyl.winzipaes.AesZipFileEncrypter;
import de.idyl.winzipaes.impl.AESEncrypterBC;

import java.io.File;

import maacom.saptco.R;

import via.rider.ViaRiderApplication;
import via.rider.infra.logging.ViaLogger;

public class LogCompressor {

    private static final ViaLogger logger = ViaLogger.getLogger(LogCompressor.class);

    /**
     * Path of the last archive built by compressLogs in this process; null until then.
     */
    private static String zipPath;


    @Nullable
    public static String compressLogs() {


        // Logs are read from a logs folder inside the directory returned by getFilesDir.
        String sourceDirPath = ViaRiderApplication.getInstance().getFilesDir() + "/logs/";
        File sourceDir = new File(sourceDirPath);

        if (!sourceDir.exists()) {
            logger.error("compressLogs fail: no src file");
            return null;
        }
        String[] fileNames = sourceDir.list();
        File externalAppFilesDir = ViaRiderApplication.getInstance().getFilesDir();
        if (externalAppFilesDir != null) {
            String dstZipDirPath = externalAppFilesDir + "/" + ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.app_name) +
                    "/" + ViaRiderApplication.getInstance().getLocalizedResources().getString(R.string.logs_folder_name);
            File dstZipDir = new File(dstZipDirPath);
            dstZipDir.mkdirs();

            File dstZip = new File(dstZipDir, "logs.zip");
            // Any older archive is deleted first, so the new one is written from scratch.
            if (dstZip.exists()) {
                dstZip.delete();
            }
            // zipFiles catches its own exceptions, so the path is stored and returned whether or
            // not the archive was fully written.
            zipFiles(sourceDirPath, fileNames, dstZip.getAbsolutePath());
            setZipPath(dstZip.getAbsolutePath());
            return dstZip.getAbsolutePath();
        } else {
            logger.error("compressLogs fail: no external files dir");
            return null;
        }
    }

    @Nullable
    public static String getZipPath() {
        return zipPath;
    }

    /**
     * Formats each extra as "key = value" on its own line after a leading newline, followed by one
     * extra newline. One extra a=1 gives "\na = 1\n\n"; an Intent without extras gives an empty
     * string.
     */
    public static String dumpIntentExtras(@NonNull Intent intent) {
        Bundle bundle = intent.getExtras();
        String message = "";
        if (bundle != null) {
            StringBuilder builder = new StringBuilder("\n");
            for (String key : bundle.keySet()) {
                builder.append(key)
                        .append(" = ").append(bundle.get(key)).append("\n");
            }
            message = builder.append("\n").toString();
        }

        return message;
    }


    private static void setZipPath(String path) {
        zipPath = path;
    }


    private static void zipFiles(String sourceFilesPath, String[] fileNames, String dstPath) {
        try {
            AESEncrypterBC encrypter = new AESEncrypterBC();

            // The same password string is set on the encrypter and passed again for every entry.
            encrypter.init("ZIP_PASSWORD_PLACEHOLDER", 0);
            AesZipFileEncrypter compression = new AesZipFileEncrypter(dstPath, encrypter);
            for (String fileName : fileNames) {
                // Each file is stored under its bare name, so the archive has no folder structure.
                compression.add(new File(sourceFilesPath + fileName), fileName, "ZIP_PASSWORD_PLACEHOLDER");
            }
            compression.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
