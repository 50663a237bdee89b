/*
 * Creates a fixed-size thread pool whose threads are named with a prefix chosen by debug mode plus
 * a rising counter.
 */
package work

import java.util.concurrent.Executor
import java.util.concurrent.Executors
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.max
import kotlin.math.min

fun createExecutor(debugMode: Boolean): Executor {
  return createThreadPool(debugMode)
}

private fun createThreadPool(debugMode: Boolean) : Executor {
  val threadFactory = object : ThreadFactory {

    // Each factory has its own counter, so the first thread of each pool gets suffix 1.
    private val counter = AtomicInteger(0)

    override fun newThread(runnable: Runnable) : Thread {
      val prefix: String = if(debugMode) "WM.task-" else "androidx.work-"
      return Thread(runnable, prefix + counter.incrementAndGet())
    }
  }
  val minPoolSize = 2
  val availableProcessors = Runtime.getRuntime().availableProcessors()
  // The pool keeps one core free, up to 4 threads, with a floor of 2. With 8 cores, min(7,4)=4, so
  // there are 4 threads; with 2 cores, min(1,4)=1, raised to 2.
  val poolSize: Int = max(minPoolSize, min(availableProcessors - 1, 4))
  return Executors.newFixedThreadPool(poolSize, threadFactory)
}

private const val MAX_POOL_SIZE = 8

fun getMaxPoolSize(): Int {
  return MAX_POOL_SIZE
}
