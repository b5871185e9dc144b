/*
 * What the IDE sees of an opened project: its path and its parsed settings.
 */
package org.melrator.ide.api

import java.nio.file.Path
import org.melrator.android.cli.config.LumeConfig

interface ProjectModel {
  val projectPath: Path

  /**
   * The project's settings, or null when they could not be read.
   */
  val config: LumeConfig?
}
