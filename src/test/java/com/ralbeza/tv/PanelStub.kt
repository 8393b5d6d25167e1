/*
 * Runs the panel stub as a python3 child process from the project directory and keeps it alive
 * across tests while the data file stays the same. start blocks until the process prints its
 * listening line, then a daemon thread copies every further output line into requests. stop kills
 * the process and waits for local port 443 to free; dataWithUpdate writes one temporary data file
 * per version code and reuses it.
 */
package com.ralbeza.tv

import java.io.File
import java.net.Socket
import java.util.Collections

/** Starts stubs/panel.py (the panel's stand-in) as its own process and records what it was asked. */
object PanelStub {
    private val root = File(System.getProperty("user.dir"))
    private var process: Process? = null
    /**
     * Synchronized because the reader thread adds to it while tests read and clear it.
     */
    val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())

    init {
        Runtime.getRuntime().addShutdownHook(Thread { process?.destroy() })
    }

    /** Starts the stub with [data] unless it already runs with it. */
    fun start(data: File = File(root, "stubs/panel.json")) {
        // File equality compares paths, so the same path keeps the running process.
        if (process?.isAlive == true && current == data) return
        stop()
        val p = ProcessBuilder("python3", "stubs/panel.py", "--data", data.path).directory(root).redirectErrorStream(true).start()
        val out = p.inputStream.bufferedReader()
        val first = out.readLine() ?: error("panel stub did not start")
        // Stderr is merged into stdout, so a startup error shows here as the failure message.
        check(first.contains("listening")) { first }
        Thread { out.forEachLine { requests.add(it) } }.apply { isDaemon = true }.start()
        process = p
        current = data
    }

    fun stop() {
        process?.let { it.destroy(); it.waitFor() }
        process = null
        // Polls every 50 ms until a connection to local port 443 is refused, so stop returns only
        // once nothing listens there.
        while (runCatching { Socket("127.0.0.1", 443).close() }.isSuccess) Thread.sleep(50)
    }

    /** A copy of stubs/panel.json with the update offer at [versionCode]. */
    fun dataWithUpdate(versionCode: Int): File = offers.getOrPut(versionCode) {
        // If the file lacks that exact text, the copy is unchanged.
        val text = File(root, "stubs/panel.json").readText().replace("\"version_code\": 28", "\"version_code\": $versionCode")
        File.createTempFile("panel", ".json").apply { writeText(text); deleteOnExit() }
    }
    private val offers = mutableMapOf<Int, File>()

    private var current: File? = null
}
