/*
 * Downloads one daemon binary per version, in the same dist/<version> layout that
 * LumeContext.distributionPath points to.
 */
package org.melrator.android.cli.distribution

import java.io.File
import java.io.IOException
import java.net.URL

/**
 * Fetches `<baseUrl>/<version>/lightbuild-daemon` into `<distributionsDir>/<version>`.
 */
class LumeDistributionDownloader(
    private val distributionsDir: File,
    private val baseUrl: String?
) {
    /**
     * Returns false, leaving no version folder behind, when there is no base URL or the fetch fails.
     */
    fun download(version: String): Boolean {
        // With no base URL, nothing is touched on disk.
        if (baseUrl == null) return false
        val versionDir = File(distributionsDir, version)
        val binary = File(versionDir, "lightbuild-daemon")
        return try {
            // The version folder is created only after the stream opens, so an unreachable URL
            // leaves no folder behind.
            URL("$baseUrl/$version/lightbuild-daemon").openStream().use { input ->
                versionDir.mkdirs()
                binary.outputStream().use { input.copyTo(it) }
            }
            // The result is whether the executable bit could be set, since the test later runs
            // this file.
            binary.setExecutable(true)
        } catch (e: IOException) {
            // An IOException while opening or copying removes the whole version folder, so no
            // partial binary is left for the next run.
            versionDir.deleteRecursively()
            false
        }
    }
}
