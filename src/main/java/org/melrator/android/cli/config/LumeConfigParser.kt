/*
 * Reads lume.properties into a LumeConfig. It checks that the file and version exist, then builds
 * a GradleContext only when at least one Gradle key is present. Any Gradle path in it is resolved
 * against the absolute project root.
 */
package org.melrator.android.cli.config

import java.io.File
import java.util.Properties
import org.melrator.android.cli.context.GradleContext

object LumeConfigParser {
    /**
     * Reads `lume.properties` in [projectDir]; a missing file or `lume.version` throws
     * IllegalArgumentException. Gradle paths are resolved against the project root.
     */
    fun parseProjectConfig(projectDir: File): LumeConfig {
        // The root is made absolute first, so every resolved Gradle path is absolute too. For
        // example, gradle.distribution=gradle gives <root>/gradle.
        val projectRoot = projectDir.absoluteFile
        val file = File(projectRoot, "lume.properties")
        require(file.isFile) { "No lume.properties found in $projectRoot" }
        val properties = Properties()
        file.inputStream().use { properties.load(it) }

        // Whitespace around the version is trimmed, so a blank value fails the same require as a
        // missing one.
        val lumeVersion = properties.getProperty("lume.version")?.trim()
        require(!lumeVersion.isNullOrEmpty()) { "lume.version is missing in $file" }

        // These key names must stay in the same order as the destructuring on the next line, or
        // the settings get swapped.
        val gradleValues = listOf(
            "gradle.distribution", "gradle.userHome", "gradle.offlineRepos", "gradle.kotlinInProcessStrategy"
        ).map { properties.getProperty(it) }
        // A key that is absent becomes null, and each null is handled below.
        val (distribution, userHome, offlineRepos, kotlinInProcessStrategy) = gradleValues
        val gradleContext =
            if (gradleValues.any { it != null }) {
                // Relative paths resolve against the root and absolute ones are kept. For example,
                // offlineRepos "repo/a, /repo/b" gives <root>/repo/a and /repo/b, with blank
                // entries dropped. The strategy flag is true only for the text true in any case,
                // and null gives false.
                GradleContext(
                    distribution?.let { projectRoot.resolve(it) },
                    userHome?.let { projectRoot.resolve(it) },
                    offlineRepos?.split(",")?.filter { it.isNotBlank() }?.map { projectRoot.resolve(it.trim()) }
                        ?: emptyList(),
                    kotlinInProcessStrategy.toBoolean()
                )
            } else {
                // With no Gradle key set, the context is null rather than a context of empty
                // defaults.
                null
            }
        return LumeConfig(projectRoot, lumeVersion, gradleContext)
    }
}
