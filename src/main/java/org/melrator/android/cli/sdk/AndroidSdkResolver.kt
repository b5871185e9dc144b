/*
 * Finds an Android SDK directory. resolve prefers the override and otherwise asks defaultSdkPath,
 * which reads environment variables and system properties through Environment. The chosen path is
 * kept only if it exists.
 */
package org.melrator.android.cli.sdk

import java.nio.file.Files
import java.nio.file.Path
import java.nio.file.Paths
import org.melrator.android.cli.environment.Environment

/**
 * Locates the Android SDK on disk.
 *
 * Resolution priority:
 *   1. Constructor [sdkPathOverride]
 *   2. `ANDROID_HOME` environment variable
 *   3. OS-specific default location relative to the user home directory
 *   4. `null`
 */
class AndroidSdkResolver(
    private val sdkPathOverride: Path? = null,
    private val environment: Environment = Environment(),
) {
    fun resolve(): Path? {
        val candidate = sdkPathOverride ?: defaultSdkPath()
        // An override that does not exist yields null; there is no fallback to the default path.
        return candidate?.takeIf { Files.exists(it) }
    }

    fun defaultSdkPath(): Path? =
        environment.get("ANDROID_HOME")
            ?.takeIf { it.isNotEmpty() }
            ?.let { Paths.get(it) }
            ?: run {
                // Without user.home the whole default lookup returns null, even on Windows where
                // LOCALAPPDATA alone could have served.
                val userHome = environment.getProperty("user.home") ?: return null
                val home = Paths.get(userHome)
                val os = environment.getProperty("os.name")?.lowercase() ?: ""
                when {
                    // Before the Windows branch, since "darwin" contains "win".
                    os.contains("mac") || os.contains("darwin") -> home.resolve("Library/Android/sdk")
                    // For example, os.name "Windows 11" gives LOCALAPPDATA/Android/Sdk, or
                    // home/Android/Sdk when LOCALAPPDATA is unset or empty.
                    os.contains("win") -> {
                        environment.get("LOCALAPPDATA")
                            ?.takeIf { it.isNotEmpty() }
                            ?.let { Paths.get(it, "Android", "Sdk") }
                            ?: home.resolve("Android/Sdk")
                    }
                    os.contains("linux") -> home.resolve("Android/Sdk")
                    else -> null
                }
            }
}
