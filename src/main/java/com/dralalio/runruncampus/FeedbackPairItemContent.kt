/*
 * Renders one entry of a lazy list of string pairs as a white card, with the pair's first string
 * as a bold heading and its second string as muted text beneath it.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Lazy list item content that shows each question entry in a white card. */
@Composable
internal fun LazyItemScope.FeedbackPairItemContent(
    items: List<Pair<String, String>>,
    index: Int,
) {
            // The list is indexed directly, so an index outside the bounds of items throws
            // IndexOutOfBoundsException.
            val question = items[index]
            Card(
                colors = CardDefaults.cardColors(containerColor = Color.White),
            ) {
                // The 14dp padding and 6dp spacing are the same as in the feedback card.
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Text(question.first, fontWeight = FontWeight.Bold)
                    // onSurfaceVariant sets this text apart from the bold heading above it.
                    Text(question.second, color = MaterialTheme.colorScheme.onSurfaceVariant)
                }
            }
}
