/*
 * Loads the whole text and the passage table into memory, then answers searches and browsing from
 * that one list. load_file must run before the other calls, since passages starts empty and every
 * lookup reads the list that load_file last stored.
 */
package top.zalvirio.luxunquotation

import java.io.BufferedReader
import java.io.InputStream

/**
 * The bundled works. data_text holds the text of every passage; each line of data_map names one
 * passage as volume, title, start and end (character offsets of its text in data_text), separated
 * by tabs. A passage's id is its line's index.
 */
object TextSearch {
    private class Passage(val volume: String, val title: String, val text: String)

    /**
     * These mark sentence bounds; the comma is not one of them, so a sentence can span several
     * clauses.
     */
    private val sentence_ends = charArrayOf('。', '！', '？', '\n')

    // Replaced whole by load_file, so a reader sees either the old list or the new one.
    @Volatile
    private var passages: List<Passage> = emptyList()

    fun load_file(data_text: InputStream, data_map: BufferedReader) {
        /**
         * The start and end offsets in data_map count chars of this decoded string, not bytes.
         */
        val text = data_text.use { it.readBytes().toString(Charsets.UTF_8) }
        /**
         * The list is built in full before it is assigned, so a malformed line (too few fields, a
         * non-number) throws and leaves the old passages in place.
         */
        passages = data_map.useLines { lines ->
            lines.filter { it.isNotEmpty() }.map {
                val f = it.split('\t')
                Passage(f[0], f[1], text.substring(f[2].toInt(), f[3].toInt()))
            }.toList()
        }
    }

    /**
     * One Result per place where query occurs, skipping the first start hits and giving at most max.
     * The sentence runs from the last sentence end before the hit to the first one after it.
     */
    fun search_text(query: String, start: Int, max: Int): ArrayList<Result> {
        val results = ArrayList<Result>()
        if (query.isEmpty()) return results
        var skipped = 0
        for ((id, p) in passages.withIndex()) {
            var at = p.text.indexOf(query)
            while (at >= 0) {
                // This is checked only when a further hit exists, and skipped hits never count
                // toward max; a max of 0 gives an empty list.
                if (results.size >= max) return results
                if (skipped < start) {
                    skipped++
                } else {
                    // Example: in passage 甲 of TextSearchTest, 唱歌 is at 11 and the break at 8
                    // gives s 9. The end search starts at the hit's last char, 12, and finds ？ at
                    // 13, so e is 14. A hit at 0 searches back from -1 and gets s 0.
                    val s = p.text.lastIndexOfAny(sentence_ends, at - 1) + 1
                    val end = p.text.indexOfAny(sentence_ends, at + query.length - 1)
                    // The punctuation belongs to the sentence, a line break does not.
                    val e = if (end < 0) p.text.length else if (p.text[end] == '\n') end else end + 1
                    results.add(Result(id, p.volume, p.title, p.text.substring(s, e), s, e))
                }
                // Moving on by one lets hits overlap.
                at = p.text.indexOf(query, at + 1)
            }
        }
        return results
    }

    fun getVolumeList(): ArrayList<String> {
        return ArrayList(passages.map { it.volume }.distinct())
    }

    fun getPassageList(volume: String): ArrayList<String> {
        return ArrayList(passages.filter { it.volume == volume }.map { it.title })
    }

    fun getText(volume: String, title: String): String {
        return passages.first { it.volume == volume && it.title == title }.text
    }

    fun getText(id: Int): String {
        return passages[id].text
    }
}
