/*
 * Sends one string to a remote server on a new background thread per call and reads back one
 * reply, both framed as an ASCII decimal byte count, a newline, then that many bytes. Results
 * reach the UI only through MainActivity.set_msg followed by an empty message 0 on the given
 * Handler, so set_msg always runs before the handler is signalled. A null activity or handler
 * means the outcome is not shown anywhere.
 */
package top.zalvirio.luxunquotation

import android.os.Handler
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.ByteArrayOutputStream
import java.io.IOException
import java.net.Socket

object InfoClient {
    fun send(data: String, m: MainActivity?, h: Handler?, msg_type: Int) {
        object : Thread() {
            override fun run() {
                try {
                    // Host and port come from the info.host and info.port system properties,
                    // falling back to the defaults shown when they are unset.
                    val socket = Socket(System.getProperty("info.host", "d1.server.example"), Integer.getInteger("info.port", 7890))
                    socket.use {
                        val out = BufferedOutputStream(socket.getOutputStream())
                        val `in` = BufferedInputStream(socket.getInputStream())
                        val payload = data.toByteArray()
                        val len = payload.size
                        // The request frame gives the payload length in UTF-8 bytes, not
                        // characters, as decimal text: "héllo" encodes to 6 bytes, so the server
                        // receives "6\n" followed by those six bytes.
                        out.write(Integer.toString(len).toByteArray())
                        out.write('\n'.toInt()) // 分隔符
                        out.write(payload)
                        out.flush()
                        // 读取长度，字符串形式
                        var charRead = `in`.read()
                        var downloadLen = 0
                        // Parses the reply length one digit at a time. Any non-digit, including
                        // the -1 that read() returns at end of stream, throws, so a connection
                        // that closes before the newline counts as a failure. A bare newline gives
                        // a length of 0.
                        while (charRead != '\n'.toInt()) {
                            if (charRead < 0x30 || charRead > 0x39) {
                                throw IOException("Invalid length")
                            }
                            val n0 = charRead - 0x30
                            // Rejects a length that would exceed Int.MAX_VALUE. With downloadLen =
                            // 214748364 and n0 = 8 the limit is 214748363, so this throws.
                            if (downloadLen > (Int.MAX_VALUE - n0) / 10) {
                                throw IOException("Invalid length")
                            }
                            downloadLen = downloadLen * 10 + n0
                            charRead = `in`.read()
                        }
                        val received = ByteArrayOutputStream()
                        val buffer = ByteArray(8192)
                        var nowRead = 0
                        // Reads no more than the announced count, in chunks of up to 8192 bytes.
                        // If the stream ends early, the loop stops and the shorter content is used
                        // as is.
                        while (nowRead < downloadLen) {
                            val newRead = `in`.read(buffer, 0, minOf(buffer.size, downloadLen - nowRead))
                            if (newRead <= 0) {
                                break;
                            } else {
                                received.write(buffer, 0, newRead)
                                nowRead += newRead
                            }
                        }
                        val content = received.toByteArray()
                        `in`.close()
                        out.close()
                        // Type 0 shows the server's reply, decoded as UTF-8. Any other type shows
                        // only a fixed success text.
                        if (msg_type == 0) {
                            m?.set_msg(String(content))
                        } else {
                            m?.set_msg("发送成功")
                        }
                        h?.sendEmptyMessage(0)
                    }
                } catch (e: Throwable) {
                    e.printStackTrace()
                    // Errors are reported to the UI only for type 1, so type 0 callers get no
                    // signal when the request fails.
                    if (msg_type == 1) {
                        m?.set_msg("发送失败")
                        h?.sendEmptyMessage(0)
                    }
                }
            }
        }.start()
    }
}
