/*
 * Renders one feedback entry of a lazy list as a white card: a header row with the entry's type
 * label and handling status, then its content, its formatted creation time and, when present, a
 * reply line. The type, status and time are shown as text produced by helper functions rather than
 * as raw field values.
 */
package com.dralalio.runruncampus

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

/** Lazy list item content that shows each feedback entry in a white card. */
@Composable
internal fun LazyItemScope.FeedbackItemContent(
    items: List<RemoteFeedback>,
    index: Int,
) {
            // The list is indexed directly, so the caller must pass an index within the bounds of
            // items, or an IndexOutOfBoundsException is thrown.
            val item = items[index]
            Card(
                colors = CardDefaults.cardColors(containerColor = Color.White),
            ) {
                Column(Modifier.padding(14.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    Row(verticalAlignment = Alignment.CenterVertically) {
                        // weight(1f) gives the type label all leftover row width, which pushes the
                        // status text to the right end of the header.
                        Text(feedbackTypeLabel(item.type), Modifier.weight(1f), fontWeight = FontWeight.Bold)
                        Text(feedbackStatusLabel(item.handlingStatus), color = MaterialTheme.colorScheme.primary, fontWeight = FontWeight.SemiBold)
                    }
                    Text(item.content)
                    // Only the font size is taken from bodySmall, so the timestamp is smaller and
                    // muted while keeping the default text style otherwise.
                    Text(formatFeedbackTime(item.createdAt), color = MaterialTheme.colorScheme.onSurfaceVariant, fontSize = MaterialTheme.typography.bodySmall.fontSize)
                    // The reply appears only when resolution has a non-whitespace character; null,
                    // "" or "  " show no reply line.
                    if (!item.resolution.isNullOrBlank()) Text("回复：${item.resolution}", color = MaterialTheme.colorScheme.primary)
                }
            }
}
