/*
 * Runs the command session as a single JUnit test, so that Robolectric's runner builds the app's
 * sandbox around it; main hands Session to JUnitCore and turns the outcome into the exit code.
 * Session starts the stub server when JUnit creates it, uses that server through one AppHost for
 * the whole loop, and shuts it down after the test. Each non-blank line is echoed, carried out
 * through the host and answered.
 */
package com.beltevan.phone.android.host

import org.junit.After
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.robolectric.annotation.experimental.LazyApplication
import stubs.server.StubServer
import java.io.File
import kotlin.system.exitProcess

/**
 * The start command: boots the app in Robolectric against the stub API server, then reads one
 * command a line from standard input until its end:
 *   screen | tap <id-name or text> | type <id-name> <text> | send <id-name> | swipe <id-name> up|down
 *   | pick <file> | scan <text> | back | wait <ms> | shot <file.png>
 */
object Start {
    @JvmStatic
    fun main(args: Array<String>) {
        // Any failure, such as an exception thrown inside the loop, has its stack trace printed to
        // standard error and gives exit code 1.
        val result = JUnitCore.runClasses(Session::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        exitProcess(if (result.wasSuccessful()) 0 else 1)
    }

    @RunWith(RobolectricTestRunner::class)
    @LazyApplication(LazyApplication.LazyLoad.ON)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    class Session {
        /**
         * Created when JUnit builds the test instance, before run starts; stop shuts it down after
         * the test even when run throws.
         */
        private val server: StubServer = AppHost.startServer()

        @After
        fun stop() = server.shutdown()

        @Test
        fun run() {
            val host = AppHost(server)
            host.launch()
            host.waitFor(300)
            println("started: stub server at ${server.url()}")
            val input = System.`in`.bufferedReader()
            while (true) {
                // End of input ends the loop, so the test passes and the process exits with 0.
                val line = input.readLine() ?: break
                // The limit of three parts keeps the rest of the line whole, so "type search hello
                // world" gives type, search and "hello world".
                val parts = line.trim().split(Regex("\\s+"), limit = 3)
                // A blank line splits into one empty part and is skipped without an echo.
                if (parts[0].isEmpty()) continue
                println("> ${line.trim()}")
                when (parts[0]) {
                    "screen" -> print(host.screen())
                    "tap" -> println(if (host.tap(line.trim().substringAfter(' '))) "tapped" else "not found")
                    "type" -> println(if (parts.size == 3 && host.type(parts[1], parts[2])) "typed" else "not found")
                    "send" -> println(if (parts.size >= 2 && host.send(parts[1])) "sent" else "not found")
                    "swipe" -> println(
                        if (parts.size == 3 && parts[2] in listOf("up", "down") && host.swipe(parts[1], parts[2] == "up")) "swiped"
                        else "not found (swipe <id-name> up|down)"
                    )
                    "pick" -> println(if (parts.size >= 2 && host.pick(line.trim().substringAfter(' '))) "picked" else "no chooser open, or no such file")
                    "scan" -> println(if (parts.size >= 2 && host.scan(line.trim().substringAfter(' '))) "scanned" else "no reader open")
                    "back" -> { host.back(); println("back") }
                    "wait" -> { host.waitFor(parts.getOrNull(1)?.toLongOrNull() ?: 1000); println("waited") }
                    "shot" -> {
                        val file = File(parts.getOrNull(1) ?: "screen.png")
                        host.shot(file)
                        println("wrote ${file.absolutePath}")
                    }
                    else -> println("unknown command: ${parts[0]}")
                }
                // The output is flushed after each command so that a program reading it sees each
                // reply at once.
                System.out.flush()
            }
        }
    }
}
