/*
 * Exercises TaskDispatcher as glue between futures: binding a ResultCompleter to a chained or
 * combined future, completing results and transforms for kind 1, the kind-25 state precedence, and
 * a kind-4 instance delegate. Each test reads the completer, result or state back from a fresh
 * target.
 */
package app.core

import chain.ChainedFuture
import chain.CombinedFuture
import functions.Transform
import futures.ResultCompleter
import inject.InstanceProvider
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import status.*

@RunWith(RobolectricTestRunner::class)
class FuturesTest {
    private val c = ResultCompleter()
    private val p = object : InstanceProvider { override fun get() = "v" }

    // Kind 12 binds a chain, other kinds a combined future.
    @Test
    fun attachBindsTheTarget() {
        val chain = ChainedFuture()
        // The description names the chain for kind 12 but the dispatcher itself for kind 3.
        assertEquals("FutureChain[$chain]", TaskDispatcher(12, chain).attach(c))
        val combined = CombinedFuture()
        val d = TaskDispatcher(3, combined)
        assertEquals("ListFuture[$d]", d.attach(c))
        assertEquals(listOf(c, c), listOf(chain.completer, combined.completer))
    }

    @Test
    fun secondAttachFails() {
        val chain = ChainedFuture()
        val combined = CombinedFuture()
        for (d in listOf(TaskDispatcher(12, chain), TaskDispatcher(3, combined))) {
            d.attach(c)
            val e = assertThrows(IllegalStateException::class.java) { d.attach(ResultCompleter()) }
            assertEquals("The result can only set once!", e.message)
        }
        // A refused second attach leaves c bound on both targets.
        assertEquals(listOf(c, c), listOf(chain.completer, combined.completer))
    }

    @Test
    fun onSuccessSetsValue() {
        TaskDispatcher(1, c).onSuccess("v")
        // getNow(null) gives the value only once completed, so onSuccess completes on the spot.
        assertEquals("v", c.result.getNow(null))
    }

    @Test
    fun onFailureSetsError() {
        val error = RuntimeException()
        TaskDispatcher(1, c).onFailure(error)
        // handle passes the failure's throwable, so assertSame shows the error arrives unwrapped.
        assertSame(error, c.result.handle { _, t -> t }.get())
    }

    /** The transform runs on this thread; its throw is not caught. */
    @Test
    fun applyWrapsResult() {
        val d = TaskDispatcher(1, object : Transform { override fun transform(value: Any?) = Thread.currentThread() })
        // The returned future is already complete, so getNow sees the transform's result.
        assertSame(Thread.currentThread(), d.apply("v")!!.getNow(null))
        val bad = TaskDispatcher(1, object : Transform { override fun transform(value: Any?) = error("x") })
        assertThrows(IllegalStateException::class.java) { bad.apply("v") }
    }

    @Test
    fun idleAndOpenYield() {
        val d = TaskDispatcher(25)
        assertSame(IdleStatus, d.peekState())
        val low = LeveledStatus(1)
        d.updateState(OpenStatus(5))
        // Level 5 does not protect an open state: leveled 1 still replaces it.
        d.updateState(low)
        assertSame(low, d.peekState())
    }

    /** A leveled state yields only to a higher level, a terminal one never. */
    @Test
    fun levelAndTerminalRules() {
        val d = TaskDispatcher(25)
        val two = LeveledStatus(2)
        d.updateState(two)
        // An equal level does not replace, so two stays.
        d.updateState(LeveledStatus(2))
        assertSame(two, d.peekState())
        val end = TerminalStatus(3)
        d.updateState(end)
        // Terminal at 3 takes over from leveled 2, then holds against level 9.
        d.updateState(LeveledStatus(9))
        assertSame(end, d.peekState())
    }

    @Test
    fun getUsesDelegate() {
        val d = TaskDispatcher(4, true)
        // setDelegate is static and binds the provider to the given dispatcher; get then returns
        // the provider's value.
        TaskDispatcher.setDelegate(d, p)
        assertEquals("v", d.get())
    }

    /** Without a delegate get fails; a second one is refused. */
    @Test
    fun delegateErrors() {
        val d = TaskDispatcher(4, true)
        assertThrows(IllegalStateException::class.java) { d.get() }
        TaskDispatcher.setDelegate(d, p)
        // Refused even though the provider is the same one.
        assertThrows(IllegalStateException::class.java) { TaskDispatcher.setDelegate(d, p) }
    }
}
