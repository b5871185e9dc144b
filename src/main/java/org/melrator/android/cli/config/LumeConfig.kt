/*
 * Settings read from lume.properties. gradleContext is null when none of the four gradle keys is
 * set.
 */
package org.melrator.android.cli.config

import java.io.File
import org.melrator.android.cli.context.GradleContext

data class LumeConfig(
    val projectRoot: File,
    val lumeVersion: String,
    val gradleContext: GradleContext?
)
