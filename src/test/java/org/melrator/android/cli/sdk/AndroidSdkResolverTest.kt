/*
 * Tests AndroidSdkResolver with a fake Environment. An existing override wins and is used on its
 * own, ANDROID_HOME is the fallback, and the default SDK path depends on os.name and user.home.
 */
package org.melrator.android.cli.sdk

import java.nio.file.Path
import java.nio.file.Paths
import org.junit.jupiter.api.Assertions.assertEquals
import org.junit.jupiter.api.Assertions.assertNull
import org.junit.jupiter.api.Test
import org.junit.jupiter.api.io.TempDir
import org.melrator.android.cli.environment.Environment

class AndroidSdkResolverTest {
    @TempDir
    lateinit var dir: Path

    /**
     * Defaults to a Linux host with home /home/u and no variables, so each test changes only the
     * value it checks.
     */
    private fun resolver(
        variables: Map<String, String> = emptyMap(),
        properties: Map<String, String> = mapOf("user.home" to "/home/u", "os.name" to "Linux"),
        override: Path? = null
    ) = AndroidSdkResolver(override, Environment(variables, properties))

    @Test
    fun overrideComesFirstAndIsNotFallenBackFrom() {
        val androidHome = mapOf("ANDROID_HOME" to dir.toString())
        val sdk = dir.resolve("sdk").toFile().apply { mkdir() }.toPath()
        // An existing override beats ANDROID_HOME. A missing override gives null without falling
        // back to ANDROID_HOME. With no override, ANDROID_HOME is used.
        assertEquals(sdk, resolver(androidHome, override = sdk).resolve())
        assertNull(resolver(androidHome, override = dir.resolve("missing")).resolve())
        assertEquals(dir, resolver(androidHome).resolve())
    }

    @Test
    fun defaultPathFollowsTheOperatingSystem() {
        fun default(os: String, variables: Map<String, String> = emptyMap()) =
            resolver(variables, mapOf("user.home" to "/home/u", "os.name" to os)).defaultSdkPath()
        // On Windows, the default is under LOCALAPPDATA when it is set, and otherwise the same
        // home path as Linux. Mac OS X and Darwin both give Library/Android/sdk with a lowercase
        // sdk. An unrecognised OS gives null.
        assertEquals(Paths.get("/local/Android/Sdk"), default("Windows 11", mapOf("LOCALAPPDATA" to "/local")))
        assertEquals(Paths.get("/home/u/Android/Sdk"), default("Windows 11"))
        assertEquals(Paths.get("/home/u/Library/Android/sdk"), default("Mac OS X"))
        assertEquals(Paths.get("/home/u/Library/Android/sdk"), default("Darwin"))
        assertEquals(Paths.get("/home/u/Android/Sdk"), default("Linux"))
        assertNull(default("Plan 9"))
    }

    @Test
    fun noUserHomeGivesNoDefault() {
        // Without user.home there is no default path, even on Linux.
        assertNull(resolver(properties = mapOf("os.name" to "Linux")).defaultSdkPath())
    }
}
