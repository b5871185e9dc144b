/*
 * Bundles a project directory with lazily built context and executors. The first access to config
 * or to either executor parses projectDir and builds the context with the optional SDK path. Both
 * executors share that one context, the downloader and callerId, with plain output turned off.
 */
package org.melrator.android.cli

import java.io.File
import org.melrator.android.cli.config.LumeConfigParser
import org.melrator.android.cli.context.LumeContext
import org.melrator.android.cli.context.LumeContextFactory
import org.melrator.android.cli.distribution.LumeDistributionDownloader

class LumeAndroidCli(
    projectDir: File,
    val lumeSdkPath: File? = null,
    val distributionDownloader: LumeDistributionDownloader,
    val callerId: CallerId = CallerId.ANDROID_CLI
) {
    val config: LumeContext by lazy {
        val projectConfig = LumeConfigParser.parseProjectConfig(projectDir)
        LumeContextFactory.createContext(projectConfig, lumeSdkPath)
    }

    val executor: LumeExecutor by lazy {
        LumeExecutor(config, distributionDownloader, callerId, plainOutput = false)
    }

    val passthroughExecutor: LumePassthroughExecutor by lazy {
        LumePassthroughExecutor(config, distributionDownloader, callerId, plainOutput = false)
    }
}
