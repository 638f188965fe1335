/*
 * Loads a small text with one passage of three sentences and one of two before each test, then
 * checks sentence bounds, paging and empty results against it.
 */
package top.zalvirio.luxunquotation

import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test

/** The rules of search_text, on two passages of a small text of its own. */
class TextSearchTest {
    @Before
    fun load() {
        // The line break at 14 lies between the passages and belongs to neither, so 乙's offsets
        // restart at 0.
        TextSearch.load_file("春来了。花开了！\n谁在唱歌？\n夜深了。花睡了。".byteInputStream(),
            "卷一\t甲\t0\t14\n卷二\t乙\t15\t23\n".reader().buffered())
    }

    @Test
    fun hitsInFirstAndLastSentencesAndAcrossPassages() {
        assertEquals(listOf(Result(0, "卷一", "甲", "春来了。", 0, 4)), TextSearch.search_text("春来", 0, 300))
        // A line break ends a sentence but is not part of it.
        assertEquals(listOf(Result(0, "卷一", "甲", "谁在唱歌？", 9, 14)), TextSearch.search_text("唱歌", 0, 300))
        assertEquals(listOf(Result(0, "卷一", "甲", "花开了！", 4, 8), Result(1, "卷二", "乙", "花睡了。", 4, 8)),
            TextSearch.search_text("花", 0, 300))
    }

    @Test
    fun startSkipsHitsAndMaxCapsThem() {
        val all = TextSearch.search_text("了", 0, 300)
        assertEquals(4, all.size)
        // 了 occurs twice in each passage; skipping one hit and keeping two gives the second and
        // third of all four.
        assertEquals(all.subList(1, 3), TextSearch.search_text("了", 1, 2))
    }

    @Test
    fun emptyOrUnknownQueryFindsNothing() {
        assertEquals(emptyList<Result>(), TextSearch.search_text("", 0, 300))
        assertEquals(emptyList<Result>(), TextSearch.search_text("秋", 0, 300))
    }
}
