/*
 * What a run needs: the parsed config, the ~/.lume home, this version's distribution folder, the
 * Gradle settings, and the Android SDK if one was found.
 */
package org.melrator.android.cli.context

import java.io.File
import org.melrator.android.cli.config.LumeConfig

data class LumeContext(
    val config: LumeConfig,
    val homePath: File,
    val distributionPath: File,
    val gradleContext: GradleContext?,
    val androidRoot: File?
)
