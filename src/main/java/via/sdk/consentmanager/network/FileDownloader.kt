package via.sdk.consentmanager.network

import android.content.Context
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.net.URL
import java.nio.channels.Channels

class FileDownloader(private val context : Context) {

    fun download(
        remoteUrl: String,
        localPath: String
    ) {
        // The path resolves under the app's files directory, matching where parseFile reads from.
        val file = File(context.filesDir, localPath)

        if (!file.exists()) {
            file.parentFile?.mkdirs()
            file.createNewFile()
        }

        // The whole response is copied into a temporary file first and then renamed over the target,
        // so a failed transfer leaves the existing file as it was.
        val tempFile = File(file.parentFile, file.name + ".tmp")
        URL(remoteUrl).openStream().use { stream ->
            Channels.newChannel(stream).use { channel ->
                FileOutputStream(tempFile).use { output ->
                    output.channel.transferFrom(channel, 0, Long.MAX_VALUE)
                }
            }
        }
        if (!tempFile.renameTo(file)) {
            throw IOException("Could not move downloaded file to $localPath")
        }
    }
}
