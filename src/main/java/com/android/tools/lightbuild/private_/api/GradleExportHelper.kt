/*
 * Turns a module lock's source sets and dependency references into Gradle dependency lines
 * appended to a StringBuilder. generateDependencies walks each source set's references, asks
 * mapToGradleScope for the configuration name, and uses parseTestFixtures to unwrap
 * testFixtures(...) around module paths or coordinates. Feature plugin exporters get the first
 * chance to name a scope, and the built-in name and flag table applies only when none answers.
 */
package com.android.tools.lightbuild.private_.api

import com.android.tools.lightbuild.internal.api.Project
import com.android.tools.lightbuild.internal.api.plugin.FeaturePluginGradleExporter
import com.android.tools.lightbuild.internal.api.util.LumePaths

object GradleExportHelper {

  /**
   * Returns whether the input was wrapped as testFixtures(...) plus the inner text with
   * surrounding quotes trimmed, e.g. testFixtures(':lib') gives (true, :lib); other input comes
   * back unchanged with false.
   */
  fun parseTestFixtures(input: String): Pair<Boolean, String> {
    val isTestFixtures = input.startsWith("testFixtures(") && input.endsWith(")")
    val parsed = 
      if (isTestFixtures) {
        input.substringAfter("testFixtures(").substringBeforeLast(")").trim('"', '\'')
      } else {
        input
      }
    return Pair(isTestFixtures, parsed)
  }

  fun mapToGradleScope(
    sourceSetName: String,
    exported: Boolean,
    compile: Boolean,
    runtime: Boolean,
    featureExporters: List<FeaturePluginGradleExporter> = emptyList()
  ): String {
    // Every exporter is asked and the first non-null answer wins, so list order decides between
    // exporters.
    val featureScope = featureExporters.mapNotNull {
      it.mapSourceSetNameToGradle(sourceSetName, exported, compile, runtime)
    }.firstOrNull()
    if (featureScope != null) return featureScope

    val baseName = when (sourceSetName) {
      "main" -> ""
      "test" -> "test"
      "testFixtures" -> "testFixtures"
      "androidTest" -> "androidTest"
      else -> sourceSetName
    }
    val suffix =
      when {
        // Branches are tried in order, e.g. test with exported, compile and runtime gives testApi,
        // which the table below renames to testImplementation; neither compile nor runtime also
        // yields CompileOnly.
        exported && compile && runtime -> "Api"
        !exported && compile && runtime -> "Implementation"
        exported && compile && !runtime -> "CompileOnlyApi"
        compile && !runtime -> "CompileOnly"
        !compile && runtime -> "RuntimeOnly"
        !compile && !runtime -> "CompileOnly"
        else -> "Implementation"
      }
    // For main the empty base leaves only the suffix, so unexported compile plus runtime yields
    // implementation.
    val combined = (baseName + suffix).replaceFirstChar { it.lowercase() }
    val variants = mapOf(
        "mainRuntimeOnly" to "runtimeOnly",
        "mainImplementation" to "implementation",
        "testApi" to "testImplementation",
        "testCompileOnlyApi" to "testCompileOnly",
        "androidTestApi" to "androidTestImplementation",
        "mainCompileOnly" to "compileOnly",
        "mainCompileOnlyApi" to "compileOnlyApi",
        "androidTestCompileOnlyApi" to "androidTestCompileOnly",
        "mainApi" to "api")

    return variants[combined] ?: combined
  }

  fun mapToGradleScope(
    sourceSetName: String,
    depRef: DependencyRef,
    featureExporters: List<FeaturePluginGradleExporter> = emptyList()
  ): String =
    mapToGradleScope(sourceSetName, depRef.exported, depRef.compile, depRef.runtime, featureExporters)

  fun mapToGradleScope(
    sourceSetName: String,
    dep: Project.ProjectDependency,
    featureExporters: List<FeaturePluginGradleExporter> = emptyList()
  ): String =
    mapToGradleScope(sourceSetName, dep.exported, dep.compile, dep.runtime, featureExporters)

  fun generateDependencies(
    sb: StringBuilder,
    moduleLock: ModuleLock,
    featureExporters: List<FeaturePluginGradleExporter> = emptyList()
  ) {
    // Definitions are keyed by id; with duplicate ids the last one is kept.
    val depsMap = moduleLock.dependencies.associateBy { it.id }
    val emitted = mutableSetOf<String>()

    for ((name, refs) in moduleLock.sourceSets) {
      for (ref in refs) {
        val scope = mapToGradleScope(name, ref, featureExporters)
        val line =
          if (ref.module != null) {
            val (isTestFixtures, modulePath) = parseTestFixtures(ref.module)
            val gradlePath = LumePaths.toGradlePath(modulePath)
            if (isTestFixtures) {
              "    $scope testFixtures(project('$gradlePath'))"
            } else {
              "    $scope project('$gradlePath')"
            }
          } else if (ref.id != null) {
            val (isTestFixtures, depId) = parseTestFixtures(ref.id)

            // Lookup uses the raw id, wrapper included, and references with no matching definition
            // are skipped.
            val depDef = depsMap[ref.id] ?: continue

            val version = depDef.resolvedVersion ?: depDef.requestedVersion ?: "unspecified"
            // The last colon segment is replaced by the chosen version, e.g. g:a:1.0 resolved to
            // 2.0 becomes g:a:2.0.
            val gavWithoutVersion = depId.substringBeforeLast(":")
            val gav = "$gavWithoutVersion:$version"

            // Platform definitions ignore any testFixtures wrapper.
            if (depDef.isPlatform) {
              "    $scope platform('$gav')"
            } else {
              if (isTestFixtures) {
                "    $scope testFixtures('$gav')"
              } else {
                "    $scope('$gav') { transitive = false }"
              }
            }
          } else {
            null
          }

        if (line != null) {
          val key = "$scope:$line"
          // The same line reached again, from any source set, is written only once.
          if (emitted.add(key)) {
            sb.append("$line\n")
          }
        }
      }
    }
  }
}
