package com.dralalio.runruncampus

/**
 * Body of one text message in an order's chat.
 */
data class OrderChatRequest(val content: String)
