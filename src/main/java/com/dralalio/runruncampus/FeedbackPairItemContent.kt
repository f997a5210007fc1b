package com.dralalio.runruncampus

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.rememberComposableLambda
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.ui.graphics.Color
import kotlin.Pair
import kotlin.jvm.functions.Function4

/** Lazy list item content that shows each question entry in a white card. */
internal class FeedbackPairItemContent(
    private val items: List<Pair<RemoteFeedback, List<RemoteFeedback>>>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Bits 2 and 4 record the scope as unchanged or changed. Bits 16 and 32 do the same for
        // index.
        var dirty = changed
        if ((changed and 6) == 0) {
            dirty = changed or (if (composer.changed(itemScope)) 4 else 2)
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The body is skipped only when the masked bits equal 0x92: both arguments unchanged and
        // bit 1 clear. Example: changed 0 with a new index gives dirty 34, so the card is
        // composed.
        if (composer.shouldExecute((dirty and 0x93) != 146, dirty and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    802480018,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.items.<anonymous> (LazyDsl.kt:178)",
                )
            }
            // index must lie within items, or the lookup throws.
            val question = items[index]
            composer.startReplaceGroup(2048309297)
            sourceInformation(
                composer,
                "CN(question)*76@3319L40,76@3361L340,76@3292L409:FeedbackScreen.kt#nk4ld0",
            )
            Card(
                colors = CardDefaults.cardColors(containerColor = Color.White),
                content = rememberComposableLambda(
                    -1378120597,
                    true,
                    `FeedbackScreenKt$FeedbackScreen$2$1$2$1`(question),
                ),
            )
            // This closes the group opened above. The return keeps skipToGroupEnd from also
            // running.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
            return
        }
        composer.skipToGroupEnd()
    }
}
