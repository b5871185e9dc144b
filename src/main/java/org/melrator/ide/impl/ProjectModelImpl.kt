/*
 * Parses the project's config eagerly, when the object is built. A config error becomes a reported
 * problem and leaves config null.
 */
package org.melrator.ide.impl

import com.android.tools.lightbuild.internal.api.ProblemReporter
import java.nio.file.Path
import org.melrator.android.cli.config.LumeConfig
import org.melrator.android.cli.config.LumeConfigParser
import org.melrator.ide.api.ProjectModel

/**
 * Reads the project's settings when built; a config error becomes a problem on [reporter].
 */
class ProjectModelImpl(
  override val projectPath: Path,
  reporter: ProblemReporter,
  val apiClassLoader: ClassLoader,
) : ProjectModel {
  /**
   * Only IllegalArgumentException is caught, which the parser throws for a missing file or
   * version. Other exceptions still escape the constructor.
   */
  override val config: LumeConfig? =
    try {
      LumeConfigParser.parseProjectConfig(projectPath.toFile())
    } catch (e: IllegalArgumentException) {
      // toString() turns a null message into the text "null" rather than failing.
      reporter.report(e.message.toString())
      null
    }
}
