/*
 * Exposes the base executor's execute methods unchanged, so callers pass their own argument list
 * with no verb added in front.
 */
package org.melrator.android.cli

import org.melrator.android.cli.context.LumeContext
import org.melrator.android.cli.distribution.LumeDistributionDownloader

class LumePassthroughExecutor(
    lumeContext: LumeContext,
    distributionDownloader: LumeDistributionDownloader,
    callerId: CallerId = CallerId.ANDROID_CLI,
    plainOutput: Boolean = false
) : BaseLumeExecutor(lumeContext, distributionDownloader, callerId, plainOutput)
