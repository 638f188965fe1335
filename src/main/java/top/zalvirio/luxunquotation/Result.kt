package top.zalvirio.luxunquotation

import java.io.Serializable

/**
 * One hit of a search: the passage's index (id), its volume and title, the sentence that holds the
 * hit, and that sentence's start s and end e within the passage's text. Serializable because the
 * results travel in an Intent extra.
 */
data class Result(
    val id: Int,
    val volume: String,
    val title: String,
    val sentence: String,
    val s: Int,
    val e: Int
) : Serializable
