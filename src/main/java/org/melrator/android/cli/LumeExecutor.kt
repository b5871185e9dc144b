/*
 * Maps named operations onto BaseLumeExecutor.execute, each putting a verb ("build", "clean",
 * "test", "query", "resolve") or a flag ("--stop", "--cancel") before the caller's targets. Only
 * test forwards a debug setting; the others always run without --debug-jvm. printVersion and
 * getVersion only read the configured version and never launch the daemon.
 */
package org.melrator.android.cli

import org.melrator.android.cli.context.LumeContext
import org.melrator.android.cli.distribution.LumeDistributionDownloader

class LumeExecutor(
    lumeContext: LumeContext,
    distributionDownloader: LumeDistributionDownloader,
    callerId: CallerId = CallerId.ANDROID_CLI,
    plainOutput: Boolean = false
) : BaseLumeExecutor(lumeContext, distributionDownloader, callerId, plainOutput) {

    fun build(
        targets: List<String> = emptyList(),
        executionOutputListener: ((String) -> Unit)? = null
    ) {
        execute(arrayOf("build", *targets.toTypedArray()), executionOutputListener = executionOutputListener)
    }

    fun clean(
        targets: List<String> = emptyList(),
        executionOutputListener: ((String) -> Unit)? = null
    ) {
        execute(arrayOf("clean", *targets.toTypedArray()), executionOutputListener = executionOutputListener)
    }

    fun test(
        targets: List<String> = emptyList(),
        debug: Boolean = false,
        executionOutputListener: ((String) -> Unit)? = null
    ) {
        execute(arrayOf("test", *targets.toTypedArray()), debug, executionOutputListener)
    }

    /**
     * The output option is placed after the targets, e.g. targets ["//a"] and output "json" give
     * "query //a --output=json".
     */
    fun query(
        targets: List<String> = emptyList(),
        output: String? = null,
        executionOutputListener: ((String) -> Unit)? = null
    ) {
        val args = mutableListOf<String>()
        args.addAll(targets)
        if (output != null) {
            args.add("--output=$output")
        }
        execute(arrayOf("query", *args.toTypedArray()), executionOutputListener = executionOutputListener)
    }

    fun printVersion() {
        println("Lightbuild version ${lumeContext.config.lumeVersion}")
    }

    fun getVersion(): String {
        return lumeContext.config.lumeVersion
    }

    /**
     * stop and cancel pass no listener, so any daemon output goes to stdout.
     */
    fun stop() {
        execute(arrayOf("--stop"))
    }

    fun cancel() {
        execute(arrayOf("--cancel"))
    }

    fun generateLockFiles(
        executionOutputListener: ((String) -> Unit)? = null
    ) {
        // The status line goes through the same listener as the daemon's output.
        log(executionOutputListener, "Running offline dependency lock generator...")
        execute(arrayOf("resolve"), executionOutputListener = executionOutputListener)
    }
}
