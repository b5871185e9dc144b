/*
 * Plugin hook that lets a feature choose a dependency's Gradle scope. The GradleExportHelper tests
 * expect the first exporter that returns non-null to win over the helper's own scope table.
 */
package com.android.tools.lightbuild.internal.api.plugin

interface FeaturePluginGradleExporter {
  /**
   * Returns the Gradle scope for a dependency of [sourceSetName], or null when this feature gives
   * no scope for that source set.
   */
  fun mapSourceSetNameToGradle(
    sourceSetName: String,
    exported: Boolean,
    compile: Boolean,
    runtime: Boolean
  ): String?
}
