/*
 * Runs the lightbuild-daemon binary from the context's distribution path as a child process, and
 * downloads that distribution first if the path is missing. execute builds the command in a fixed
 * order: binary, project root, flags from this executor's settings and the Gradle context, then
 * the caller's arguments. Output is merged with stderr and streamed line by line to the listener
 * or stdout, except on Windows with no listener, where the child shares this process's console. A
 * non-zero exit becomes a RuntimeException that carries any collected output.
 */
package org.melrator.android.cli

import java.io.File
import org.melrator.android.cli.context.LumeContext
import org.melrator.android.cli.distribution.LumeDistributionDownloader

/**
 * Subclasses share this launch logic; callerId and plainOutput are fixed per instance and shape
 * every command it runs.
 */
abstract class BaseLumeExecutor(
    protected val lumeContext: LumeContext,
    protected val distributionDownloader: LumeDistributionDownloader,
    protected val callerId: CallerId = CallerId.ANDROID_CLI,
    protected val plainOutput: Boolean = false
) {
    fun execute(args: Array<String>, debug: Boolean = false, executionOutputListener: ((String) -> Unit)? = null) {
        // Converts to a list and delegates, so both overloads produce identical commands.
        execute(args.toList(), debug, executionOutputListener)
    }

    fun execute(args: List<String>, debug: Boolean = false, executionOutputListener: ((String) -> Unit)? = null) {
        // A download is tried only when distributionPath is absent; a path that exists but lacks
        // the binary is not downloaded again and fails in findLightbuildDaemonBinary instead.
        if (!lumeContext.distributionPath.exists()) {
            log(executionOutputListener, "Lightbuild distribution version ${lumeContext.config.lumeVersion} not found. Attempting to download...")
            val success = distributionDownloader.download(lumeContext.config.lumeVersion)
            if (!success) {
                throw RuntimeException("Failed to download Lightbuild distribution.")
            }
        }

        // Find the daemon binary
        val daemonBinary = findLightbuildDaemonBinary()

        // Prefer logging.properties next to the distribution, else the default one in the home path
        val loggingPropsInDist = File(lumeContext.distributionPath.parentFile, "logging.properties")
        // If neither file exists, the --logging-properties flag is left out below.
        val finalLoggingProps = if (loggingPropsInDist.exists()) loggingPropsInDist else File(lumeContext.homePath, "default-logging.properties")

        // Construct the launch command arguments
        val command = mutableListOf<String>()
        command.add(daemonBinary.absolutePath)
        // The project root is the second positional argument, so the order of these adds sets the
        // daemon's argument layout.
        command.add(lumeContext.config.projectRoot.absolutePath)
        if (debug) {
            command.add("--debug-jvm")
        }
        command.add("--caller_id=${callerId.id}")
        if (finalLoggingProps.exists()) {
            command.add("--logging-properties=${finalLoggingProps.absolutePath}")
        }
        if (plainOutput) {
            command.add("--plain")
        }

        // Pass Gradle variables if we have Gradle context
        lumeContext.gradleContext?.let { gradleContext ->
            gradleContext.gradleDistribution?.let { dist ->
                command.add("--gradle-distribution=${dist.absolutePath}")
            }
            gradleContext.gradleUserHomeDir?.let { gradleHome ->
                command.add("--gradle-user-home=${gradleHome.absolutePath}")
            }
            if (gradleContext.offlineRepos.isNotEmpty()) {
                // Several repos become one comma-joined flag, e.g. directories /a and /b give
                // --offline-repos=/a,/b.
                command.add("--offline-repos=${gradleContext.offlineRepos.joinToString(",") { it.absolutePath }}")
            }
            if (gradleContext.gradleKotlinInProcessStrategy) {
                command.add("--gradle-kotlin-in-process-strategy")
            }
        }

        // Caller arguments always come after the generated flags, e.g. build with [":app"] gives
        // "<binary> <root> --caller_id=<id> build :app".
        command.addAll(args)

        val processBuilder = ProcessBuilder(command).directory(lumeContext.config.projectRoot)
        
        // Filled only when output is read here; in the Windows inheritIO case it stays empty, so
        // the failure message has no output section.
        val outputLines = mutableListOf<String>()

        // Pass the Android prefs root to the daemon when one is known
        lumeContext.androidRoot?.let {
            processBuilder.environment()["ANDROID_PREFS_ROOT"] = it.path
        }

        val isWindows = System.getProperty("os.name")?.lowercase()?.startsWith("win") == true
        if (executionOutputListener == null && isWindows) {
            // Without a listener on Windows, the daemon shares this process's console directly
            processBuilder.inheritIO()
        } else {
            processBuilder.redirectErrorStream(true)
        }

        val process = processBuilder.start()

        // Mirrors the redirect choice above: whenever the stream was not inherited, it is read to
        // the end before waitFor, echoing and keeping each line.
        if (executionOutputListener != null || !isWindows) {
            process.inputStream.bufferedReader().useLines { lines ->
                lines.forEach { line ->
                    log(executionOutputListener, line)
                    outputLines.add(line)
                }
            }
        }

        val exitCode = process.waitFor()
        if (exitCode != 0) {
            val outputLog = if (outputLines.isNotEmpty()) "\nOutput:\n${outputLines.joinToString("\n")}" else ""
            throw RuntimeException("Lightbuild build failed with exit code $exitCode$outputLog")
        }
    }

    /**
     * Looks for "lightbuild-daemon", with ".exe" added on Windows, directly inside
     * distributionPath; the file must exist and be executable, or the exception names the path
     * tried.
     */
    private fun findLightbuildDaemonBinary(): File {
        val isWindows = System.getProperty("os.name")?.lowercase()?.startsWith("win") == true
        val executableSuffix = if (isWindows) ".exe" else ""
        val executableName = "lightbuild-daemon$executableSuffix"
        
        val binary = File(lumeContext.distributionPath, executableName)
        if (binary.exists() && binary.canExecute()) {
            return binary
        }

        throw RuntimeException("Could not find a valid lightbuild-daemon binary at $binary")
    }

    /**
     * Used for both status messages and daemon output lines, so one listener receives everything.
     */
    protected fun log(outputListener: ((String) -> Unit)?, message: String) {
        if (outputListener != null) {
            outputListener.invoke(message)
        } else {
            println(message)
        }
    }
}
