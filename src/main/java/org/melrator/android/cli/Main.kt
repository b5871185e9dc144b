/*
 * Command-line entry point. It builds a downloader and a LumeAndroidCli for the working directory,
 * then sends the first argument to the matching executor job, or hands all the arguments to the
 * passthrough executor.
 */
package org.melrator.android.cli

import java.io.File
import kotlin.system.exitProcess
import org.melrator.android.cli.context.LumeContextFactory
import org.melrator.android.cli.distribution.LumeDistributionDownloader

/**
 * `lume-android-cli <job> [targets...]` in a project folder; see the README for the jobs.
 */
fun main(args: Array<String>) {
    // Versions download into ~/.lume/dist. When LUME_DISTRIBUTION_URL is unset, the base URL is
    // null and every download returns false.
    val downloader = LumeDistributionDownloader(
        File(LumeContextFactory.homePath(), "dist"),
        System.getenv("LUME_DISTRIBUTION_URL")
    )
    val cli = LumeAndroidCli(File(System.getProperty("user.dir")), distributionDownloader = downloader)
    // Targets are the arguments after the job name that don't start with --, so `test //app
    // --debug-jvm` gives [//app].
    val targets = args.drop(1).filterNot { it.startsWith("--") }
    try {
        // The job name is the first argument. For query, the last --output= argument wins and its
        // value starts after the first '='. An unknown name, or no arguments at all, goes to the
        // passthrough executor with args unchanged.
        when (args.firstOrNull()) {
            "build" -> cli.executor.build(targets)
            "clean" -> cli.executor.clean(targets)
            "test" -> cli.executor.test(targets, debug = "--debug-jvm" in args)
            "query" -> cli.executor.query(targets, args.lastOrNull { it.startsWith("--output=") }?.substringAfter('='))
            "resolve" -> cli.executor.generateLockFiles()
            "version" -> cli.executor.printVersion()
            "stop" -> cli.executor.stop()
            "cancel" -> cli.executor.cancel()
            else -> cli.passthroughExecutor.execute(args)
        }
    } catch (e: RuntimeException) {
        // Any RuntimeException, including IllegalArgumentException from config parsing, prints
        // only its message and ends the process with status 1.
        System.err.println(e.message)
        exitProcess(1)
    }
}
