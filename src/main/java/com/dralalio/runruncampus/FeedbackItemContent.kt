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
import kotlin.jvm.functions.Function4

/** Lazy list item content that shows each feedback entry in a white card. */
internal class FeedbackItemContent(
    private val items: List<RemoteFeedback>,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        itemScope: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)178@8834L22:LazyDsl.kt#428nma")
        // Bits 2 and 4 mark the scope as unchanged or changed. Bits 16 and 32 do the same for
        // index.
        var dirty = changed
        if ((changed and 6) == 0) {
            dirty = changed or (if (composer.changed(itemScope)) 4 else 2)
        }
        if ((changed and 0x30) == 0) {
            dirty = dirty or (if (composer.changed(index)) 32 else 16)
        }
        // The body is skipped only when the masked bits equal 0x92: both arguments unchanged and
        // bit 1 clear. Example: changed 0 with a changed index gives dirty 34, so the card is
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
            // index must be within items, or the lookup throws.
            val item = items[index]
            composer.startReplaceGroup(-1560129835)
            sourceInformation(
                composer,
                "CN(item)*129@6016L40,129@6058L760,129@5989L829:FeedbackScreen.kt#nk4ld0",
            )
            Card(
                colors = CardDefaults.cardColors(containerColor = Color.White),
                content = rememberComposableLambda(
                    1268269859,
                    true,
                    `FeedbackScreenKt$FeedbackScreen$2$1$5$1`(item),
                ),
            )
            // This pairs with startReplaceGroup above. The return keeps skipToGroupEnd from also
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
