package via.sdk.consentmanager.network

import android.content.Context
import java.io.File
import java.io.FileOutputStream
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

        // The whole response is copied straight into the file, and opening the stream truncates it
        // first, so a failed transfer leaves a partial or empty file.
        URL(remoteUrl).openStream().use { stream ->
            Channels.newChannel(stream).use { channel ->
                FileOutputStream(file).use { output ->
                    output.channel.transferFrom(channel, 0, Long.MAX_VALUE)
                }
            }
        }
    }
}
