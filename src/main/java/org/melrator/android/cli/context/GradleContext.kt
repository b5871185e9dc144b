/*
 * Gradle settings from lume.properties, with every path already absolute. The tests expect each
 * setting to turn into a daemon launch flag.
 */
package org.melrator.android.cli.context

import java.io.File

data class GradleContext(
    val gradleDistribution: File?,
    val gradleUserHomeDir: File?,
    val offlineRepos: List<File>,
    val gradleKotlinInProcessStrategy: Boolean
)
