/*
 * Robolectric tests for DelegatingAdapter, which pairs one delegate object with a kind number and
 * answers whichever interface call the test makes by acting on that delegate. Each test wraps a
 * real Android object or a stub, makes the call, and checks only the effect the call leaves on
 * that object. Three private fakes record what the adapter does to them: a binder, a pair of menu
 * callbacks and waiters held in an ObjectVector. Some state is global and is reset inside the test
 * that changes it: the SdkContext context, the shared preferences file, the current snapshot and
 * the main looper's queue.
 */
package app.bridge

import android.content.ClipData
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.*
import android.view.ContentInfo
import android.view.MenuItem
import androidx.appcompat.widget.*
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.b0_2
import apps.AppRegistry
import auth.AuthBridge
import captcha.InitParams
import codes.Codes
import collections.ObjectVector
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.auth.FirebaseAuth
import compat.WindowInsetSet
import crypto.ProviderFactory
import functions.Producer
import host.Host
import inject.InstanceHolder
import java.lang.ref.WeakReference
import java.security.NoSuchAlgorithmException
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import javax.crypto.Cipher
import json.JsonElement
import lazylist.*
import menu.*
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.fakes.RoboMenuItem
import overlay.OverlayHost
import prefetch.*
import prefetch.HandlerExecutor
import recaptcha.RecaptchaBinder
import recaptcha.RecaptchaClient
import referrer.ReferrerClient
import request.PendingRequest
import sdk.SdkContext
import service.RemoteService
import service.ServiceClient
import session.PanelController
import session.SessionPanel
import shared.SourceItem
import snapshot.Snapshot
import snapshot.Snapshots
import store.EventStoreHelper
import threads.ThreadContext
import token.TokenResult
import transport.ContextFactory
import unit.*
import values.EmptyValue
import waiting.Waiter
import wrapping.Wrapper

@RunWith(RobolectricTestRunner::class)
class DelegatingAdapterTest {
    /**
     * The Robolectric application context, shared by the views, preferences and factories these
     * tests create.
     */
    private val context: Context = RuntimeEnvironment.getApplication()

    /**
     * Records each transaction as code, flags, first int and an optional string, so a test can
     * compare one flat list. With fail set it throws after recording, and data keeps the last
     * parcel for the recycling check.
     */
    private class ServiceBinder(val fail: Boolean = false) : Binder() {
        val got = ArrayList<Any?>()
        var data: Parcel? = null

        override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
            this.data = data
            // This throws unless the parcel starts with the "svc" descriptor, so a passing call
            // also shows that the adapter wrote the interface token first.
            data.enforceInterface("svc")
            got.addAll(listOf(code, flags, data.readInt()))
            // A string is read only when bytes remain, so a call whose params are null records
            // three entries instead of four.
            if (data.dataAvail() > 0) got += data.readString()
            // Throwing after the parcel has been read lets the test check that the adapter still
            // recycles the parcel when transact fails.
            if (fail) throw RemoteException("down")
            return true
        }
    }

    /**
     * Implements both callback types and records each forwarded call as its name followed by its
     * arguments. onItemSelected answers true but records nothing.
     */
    private class Callbacks : PresenterCallback, MenuModelCallback {
        val calls = ArrayList<Any?>()
        override fun onMenuClosed(menu: MenuModel?, allMenusClosing: Boolean) { calls.addAll(listOf("closed", menu, allMenusClosing)) }
        override fun onSubMenuOpened(menu: MenuModel?): Boolean { calls.addAll(listOf("opened", menu)); return true }
        override fun onItemSelected(menu: MenuModel?, item: MenuItem?): Boolean = true
        override fun onModeChanged(menu: MenuModel?) { calls.addAll(listOf("mode", menu)) }
    }

    /**
     * On construction it adds its own PendingRequest to the vector. When removes is false, cancel
     * leaves that request in the vector, which lets a test trigger the adapter's leftover check.
     */
    private class TestWaiter(val vector: ObjectVector, val removes: Boolean) : Waiter {
        val request = PendingRequest(this).also { vector.add(it) }
        val events = ArrayList<Any?>()
        override fun cancel(cause: CancellationException?) { events += cause; if (removes) vector.remove(request) }
        override fun resumeWith(result: Any?) { events += result }
    }

    @Test
    fun recaptchaStartCompletesWithTheServiceAnswer() {
        val source = TaskCompletionSource<Any?>()
        // With kind 1 and a recaptcha client, the task is expected to complete with the handle
        // that the client returns for site key "site-7".
        DelegatingAdapter(InitParams("site-7"), 1).accept(RecaptchaClient(RecaptchaBinder()), source)
        assertEquals("handle:site-7", source.task.result)
    }

    @Test
    fun oneWayCallSendsPresenceAndDataAndRecyclesTheParcel() {
        val binder = ServiceBinder()
        val source = TaskCompletionSource<Any?>()
        DelegatingAdapter(InitParams("k"), 2).accept(ServiceClient(RemoteService(binder, "svc")), source)
        // The expected list [1, 1, 1, "k"] is transaction code 1, flags 1 (IBinder.FLAG_ONEWAY), a
        // presence int of 1 for the non-null params, and then the site key.
        assertEquals(listOf(1, 1, 1, "k"), binder.got)
        assertNull(source.task.result)

        val empty = ServiceBinder()
        DelegatingAdapter(null as Any?, 2).accept(ServiceClient(RemoteService(empty, "svc")), TaskCompletionSource<Any?>())
        // Null params are sent as a presence int of 0 with nothing after it.
        assertEquals(listOf(1, 1, 0), empty.got)

        val failing = ServiceBinder(fail = true)
        val unset = TaskCompletionSource<Any?>()
        assertThrows(RemoteException::class.java) {
            DelegatingAdapter(null as Any?, 2).accept(ServiceClient(RemoteService(failing, "svc")), unset)
        }
        // The next obtain hands back the very parcel the binder saw, which shows it went back to
        // the pool even though transact threw.
        assertSame(failing.data, Parcel.obtain())
        // After a failed call the source is never completed, so reading the result throws.
        assertThrows(IllegalStateException::class.java) { unset.task.result }
    }

    @Test
    fun presenterCallbacksCloseTheRootAndForward() {
        val callbacks = Callbacks()
        val presenter = l_2(MenuModel(), callbacks)
        val adapter = DelegatingAdapter(presenter, 0)
        val root = MenuModel()
        val plain = MenuModel()
        val sub = SubMenuModel(SubMenuModel(root, null), RoboMenuItem())
        // Closing a submenu with allMenusClosing true is expected to close the root at the end of
        // its parent chain, here root.
        adapter.onMenuClosed(sub, true)
        // A plain menu closed with allMenusClosing false stays open, and both close calls still
        // reach the callback.
        adapter.onMenuClosed(plain, false)
        assertTrue(root.closed)
        assertFalse(plain.closed)
        assertTrue(adapter.onSubMenuOpened(sub))
        // The presenter's own menu gives false and is not forwarded, which is why calls holds only
        // one "opened" entry.
        assertFalse(adapter.onSubMenuOpened(presenter.c))
        assertEquals(listOf("closed", sub, true, "closed", plain, false, "opened", sub), callbacks.calls)
        // A submenu built without an item makes onSubMenuOpened throw.
        assertThrows(NullPointerException::class.java) { adapter.onSubMenuOpened(SubMenuModel(plain, null)) }
        // A presenter with no menu and no callback ignores the close call and answers false to an
        // open.
        val alone = DelegatingAdapter(l_2(null, null), 0)
        alone.onMenuClosed(plain, false)
        assertFalse(alone.onSubMenuOpened(sub))
    }

    @Test
    fun toolbarModeTellsContributorsOnlyWithoutShowingOverflow() {
        val manager = FragmentManager()
        val callbacks = Callbacks()
        val presenter = l_2(null, null)
        val toolbar = Toolbar(ActionMenuView(presenter), callbacks).apply { h0.b.add(b0_2(manager)) }
        val adapter = DelegatingAdapter(toolbar, 0)
        val first = MenuModel()
        val second = MenuModel()
        // Contributors hear of a mode change only while the overflow menu is not showing, so the
        // manager records first but not second. The callback hears both changes.
        adapter.onModeChanged(first)
        presenter.overflowShowing = true
        adapter.onModeChanged(second)
        assertEquals(listOf(first), manager.prepared)
        assertEquals(listOf("mode", first, "mode", second), callbacks.calls)
        assertFalse(adapter.onItemSelected(first, null))

        // A toolbar with no presenter and no callback still passes the change on to its
        // contributors, which adds second to prepared.
        val bare = Toolbar(ActionMenuView(null), null).apply { h0.b.add(b0_2(manager)) }
        DelegatingAdapter(bare, 0).onModeChanged(second)
        assertEquals(listOf(first, second), manager.prepared)
    }

    @Test
    fun builtContentCarriesEverythingSet() {
        val clip = ClipData.newPlainText("label", "text")
        // The clip and source given to the constructor must reach the built ContentInfo together
        // with every later setter value.
        val adapter = DelegatingAdapter(clip, ContentInfo.SOURCE_CLIPBOARD)
        val link = Uri.parse("https://example.org/a")
        adapter.setLinkUri(link)
        adapter.setFlags(ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT)
        adapter.setExtras(Bundle().apply { putString("key", "value") })
        val info = adapter.build().callback.info
        val expected = listOf(clip, ContentInfo.SOURCE_CLIPBOARD, ContentInfo.FLAG_CONVERT_TO_PLAIN_TEXT, link, "value")
        assertEquals(expected, listOf(info.clip, info.source, info.flags, info.linkUri, info.extras!!.getString("key")))
    }

    /**
     * Packs x into the high 32 bits and y into the low 32. Masking y stops a negative value such
     * as -4 from sign-extending over x.
     */
    private fun pack(x: Int, y: Int) = (x.toLong() shl 32) or (y.toLong() and 0xffffffffL)

    @Test
    fun popupPositionFollowsOffsetAndDirection() {
        val adapter = DelegatingAdapter(Producer { IntOffset(pack(10, -4)) }, 0)
        val anchor = IntBounds(300, 50, 400, 90)
        val window = pack(1000, 800)
        val popup = pack(200, 100)
        // In Ltr the popup starts at anchor left plus the x offset, 300+10 = 310. In Rtl a popup
        // 200 wide ends there, 310-200 = 110. In both cases y is the top plus the y offset, 50-4 =
        // 46, and both positions fit inside the 1000-wide window.
        assertEquals(pack(310, 46), adapter.calculatePosition(anchor, window, LayoutDirection.Ltr, popup))
        assertEquals(pack(110, 46), adapter.calculatePosition(anchor, window, LayoutDirection.Rtl, popup))
    }

    @Test
    fun appBarInsetsStoredDrawnAndLaidOutByRule() {
        val appBar = AppBarLayout(context)
        val adapter = DelegatingAdapter(appBar, 0)
        val tall = WindowInsetSet(24)
        // Without fitsSystemWindows the insets are passed back unchanged and are not stored.
        assertSame(tall, adapter.onInsets(null, tall))
        assertNull(appBar.E)

        appBar.fitsSystemWindows = true
        appBar.layout(0, 0, 10, 10)
        adapter.onInsets(null, tall)
        // With fitsSystemWindows the insets are stored. Without a drawable in U the bar does not
        // draw, and new insets ask for a layout.
        assertEquals(tall, appBar.E)
        assertTrue(appBar.willNotDraw())
        assertTrue(appBar.isLayoutRequested)

        appBar.layout(0, 0, 10, 10)
        // An equal WindowInsetSet, even as a new instance, asks for no layout, so the comparison
        // is by equality.
        adapter.onInsets(null, WindowInsetSet(24))
        assertFalse(appBar.isLayoutRequested)

        appBar.U = ColorDrawable(0)
        adapter.onInsets(null, WindowInsetSet(30))
        // Drawing is turned on only while there is a drawable and the top inset is above zero. A
        // top of 30 turns it on and a top of 0 turns it off.
        assertFalse(appBar.willNotDraw())
        adapter.onInsets(null, WindowInsetSet(0))
        assertTrue(appBar.willNotDraw())
    }

    @Test
    fun flingStartsAbortsAndNegatesTheFactor() {
        val view = NestedScrollView(context, 2f)
        val adapter = DelegatingAdapter(view, 0)
        // A zero velocity starts no fling and the scroller stays finished.
        assertFalse(adapter.startFling(0f))
        assertTrue(view.d.isFinished)
        assertTrue(adapter.startFling(1000f))
        val finalY = view.d.finalY
        // A second fling at the same velocity from an unmoved position is expected to keep the
        // same final Y.
        assertTrue(adapter.startFling(1000f))
        assertEquals(finalY, view.d.finalY)
        adapter.stopFling()
        assertTrue(view.d.isFinished)
        // The scroll factor is the view's factor of 2, negated.
        assertEquals(-2f, adapter.scrollFactor(), 0f)
    }

    @Test
    fun instancesByKind() {
        // Kind 7 makes a ContextFactory for the held context, and kind 0 makes the event-store
        // database helper.
        assertSame(context, (DelegatingAdapter(InstanceHolder(context), 7).get() as ContextFactory).context)
        val store = DelegatingAdapter(InstanceHolder(context), 0).get() as EventStoreHelper
        assertEquals("com.google.android.datatransport.events", store.databaseName)
    }

    @Test
    fun pendingRequestsCancelledOrResumed() {
        val adapter = DelegatingAdapter(4)
        val vector = adapter.delegate as ObjectVector
        // With no pending requests, cancelling and resuming do nothing and throw nothing.
        adapter.cancelAll(null)
        adapter.resumeAll()
        val cause = CancellationException("stop")
        val cancelled = List(2) { TestWaiter(vector, removes = true) }
        // Every waiter receives the cause. Because each one removes itself, the vector is empty
        // afterwards and no error is raised.
        adapter.cancelAll(cause)
        cancelled.forEach { assertEquals(listOf(cause), it.events) }

        val stuck = List(2) { TestWaiter(vector, removes = false) }
        // Waiters that stay in the vector after cancel still get the cause, and the adapter then
        // throws because requests remain.
        val error = assertThrows(IllegalStateException::class.java) { adapter.cancelAll(cause) }
        assertEquals("uncancelled requests present", error.message)
        stuck.forEach { assertEquals(listOf(cause), it.events) }

        val resumed = listOf(TestWaiter(vector, removes = false))
        // Resuming hands EmptyValue.INSTANCE to all three requests still held and empties the
        // vector.
        adapter.resumeAll()
        (stuck + resumed).forEach { assertSame(EmptyValue.INSTANCE, it.events.last()) }
        assertEquals(0, vector.size)
    }

    private fun prefs() = context.getSharedPreferences("com.facebook.sdk.appEventPreferences", 0)

    private fun referrer(value: String) = ReferrerClient(Bundle().apply { putString("install_referrer", value) })

    @Test
    fun facebookReferrerIsStoredAndTheFlagSetByRule() {
        SdkContext.context = context
        // Setup code 0 with a facebook referrer stores both the referrer and the updated flag.
        DelegatingAdapter(referrer("utm_source=facebook_ads"), null).onReferrerSetupFinished(0)
        assertEquals(mapOf("install_referrer" to "utm_source=facebook_ads", "is_referrer_updated" to true), prefs().all)
        prefs().edit().clear().commit()
        DelegatingAdapter(referrer("fb"), null).onReferrerSetupFinished(1)
        // Code 1, and code 0 on a client that is already closed, both leave the preferences empty.
        DelegatingAdapter(referrer("fb").apply { close() }, null).onReferrerSetupFinished(0)
        assertTrue(prefs().all.isEmpty())
        DelegatingAdapter(referrer("utm_source=google"), null).onReferrerSetupFinished(0)
        // A non-facebook referrer sets only the flag.
        assertEquals(mapOf("is_referrer_updated" to true), prefs().all)
        prefs().edit().clear().commit()
        // Code 2 also sets only the flag.
        DelegatingAdapter(referrer("fb"), null).onReferrerSetupFinished(2)
        assertEquals(mapOf("is_referrer_updated" to true), prefs().all)
        prefs().edit().clear().commit()

        SdkContext.context = null
        val crashed = DelegatingAdapter(referrer("fb"), null)
        // Without an SdkContext context nothing is written. The test then expects this same
        // adapter to stay inert after the context is restored.
        crashed.onReferrerSetupFinished(2)
        SdkContext.context = context
        crashed.onReferrerSetupFinished(2)
        assertTrue(prefs().all.isEmpty())
    }

    @Test
    fun jsonPutReturnsPreviousAndKeepsPosition() {
        val adapter = DelegatingAdapter(20)
        val one = JsonElement("1")
        // The arguments run value first and key second. The first put of "a" returns null, and the
        // second returns the element it replaces.
        assertNull(adapter.put(one, "a"))
        adapter.put(JsonElement("2"), "b")
        assertSame(one, adapter.put(JsonElement("3"), "a"))
        // Replacing "a" keeps its place ahead of "b" in the LinkedHashMap.
        assertEquals("{a=3, b=2}", adapter.delegate.toString())
    }

    @Test
    fun scheduleRunsOnTheMainLooper() {
        val looper = shadowOf(Looper.getMainLooper())
        // The work is posted to the main looper rather than run at once, so the looper has a
        // pending message until it is idled.
        DelegatingAdapter(0).schedule()
        assertFalse(looper.isIdle)
        looper.idle()
        assertTrue(looper.isIdle)
    }

    @Test
    fun overlayBuildRunsItsStep() {
        val host = OverlayHost()
        DelegatingAdapter(host, 0).run()
        assertEquals(listOf("build overlays"), host.steps)
    }

    @Test
    fun cipherCreation() {
        val adapter = DelegatingAdapter(ProviderFactory(), 0)
        // The string is taken as a Cipher transformation, and an unknown one makes create throw
        // NoSuchAlgorithmException.
        assertEquals("AES/CBC/PKCS5Padding", (adapter.create("AES/CBC/PKCS5Padding") as Cipher).algorithm)
        assertThrows(NoSuchAlgorithmException::class.java) { adapter.create("NoSuchCipher") }
    }

    @Test
    fun resetClearsOnlyAnInt() {
        val adapter = DelegatingAdapter(7, 0)
        adapter.reset()
        assertNull(adapter.delegate)
        // A delegate that is not an Int makes reset throw ClassCastException.
        assertThrows(ClassCastException::class.java) { DelegatingAdapter("x", 0).reset() }
    }

    @Test
    fun customTokenSignIn() {
        val source = TaskCompletionSource<Any?>().apply { setResult(TokenResult("tok-1")) }
        // The token is taken from the TokenResult and used to sign in on the app named by the
        // bridge. The returned task carries the token, and that app's FirebaseAuth records it.
        val signedIn = DelegatingAdapter(AuthBridge("app-a"), 0).then(source.task) as Task<*>
        assertEquals("tok-1", signedIn.result)
        assertEquals("tok-1", FirebaseAuth.getInstance(AppRegistry.byName("app-a")).token)

        val empty = TaskCompletionSource<Any?>().apply { setResult(TokenResult("")) }
        // An empty token is rejected with IllegalArgumentException.
        assertThrows(IllegalArgumentException::class.java) { DelegatingAdapter(AuthBridge("app-b"), 0).then(empty.task) }
    }

    @Test
    fun smallDelegations() {
        // Kind 16 takes its toString from the delegate, while kind 3 keeps Object's default form.
        assertEquals("text", DelegatingAdapter("text", 16).toString())
        assertTrue(DelegatingAdapter("text", 3).toString().startsWith("app.bridge.DelegatingAdapter@"))

        val controller = PanelController()
        DelegatingAdapter(SessionPanel(controller, "panel-1"), 0).applyState(true)
        assertEquals(mapOf("panel-1" to true), controller.states)

        val item = object : SourceItem {}
        // get hands back the item whatever index is given.
        assertSame(item, DelegatingAdapter(item, 0).get(3))

        val counter = DelegatingAdapter(18)
        counter.increment()
        counter.increment()
        assertEquals(2L, (counter.delegate as AtomicLong).get())

        // fromCode builds a kind-15 adapter that wraps the Codes value for 7.
        val coded = DelegatingAdapter.fromCode(7)
        assertEquals(15, coded.kind)
        assertEquals(7, ((coded.delegate as Wrapper).value as Codes).value)
    }

    /**
     * Counts every message sent, since the post and send methods of Handler all pass through
     * sendMessageAtTime.
     */
    private class CountingHandler : Handler(Looper.getMainLooper()) {
        var posts = 0
        override fun sendMessageAtTime(msg: Message, uptimeMillis: Long): Boolean {
            posts++
            return super.sendMessageAtTime(msg, uptimeMillis)
        }
    }

    /**
     * Builds a ListState whose measure result is 42L. A null executor leaves the prefetch state
     * without a host.
     */
    private fun listState(executor: Any?, urgent: Boolean, metrics: PrefetchMetrics) =
        DelegatingAdapter(ListState(ResultState(MeasureResult(42L)), PrefetchState(executor?.let { PrefetchHost(it) }, metrics), urgent), 0)

    @Test
    fun prefetchQueuesByPriorityAndPostsOnce() {
        val handler = CountingHandler()
        val executor = HandlerExecutor(handler)
        val metrics = PrefetchMetrics()
        val request = DelegatingAdapter.schedulePrefetch(listState(executor, false, metrics), 3) as PrefetchRequest
        DelegatingAdapter.schedulePrefetch(listState(executor, true, metrics), 5)
        assertEquals(42L, request.constraints!!.value)
        // Two schedules on one handler executor cause only one post while the posted flag is set.
        assertEquals(1, handler.posts)
        assertTrue(executor.posted)
        shadowOf(Looper.getMainLooper()).idle()
        // When the looper runs, the urgent request for index 5 is served before index 3, and the
        // posted flag is cleared afterwards.
        assertEquals(listOf(5, 3), metrics.indices)
        assertFalse(executor.posted)
    }

    @Test
    fun prefetchPlainExecutorNoHostAndSnapshot() {
        val metrics = PrefetchMetrics()
        val reads = ArrayList<Any>()
        val snapshot = Snapshot { reads += it }
        Snapshots.makeCurrent(snapshot)
        try {
            // An executor that runs the task at once records index 4 right away. The snapshot
            // observer shows that scheduling read the measure-result state.
            val state = listState(PrefetchExecutor { it.run() }, false, metrics)
            DelegatingAdapter.schedulePrefetch(state, 4)
            assertEquals(listOf(4), metrics.indices)
            assertEquals(listOf((state.delegate as ListState).measureResultState), reads)
            // With no prefetch host, the shared NoOpHandle comes back.
            assertSame(NoOpHandle.INSTANCE, DelegatingAdapter.schedulePrefetch(listState(null, true, metrics), 6))
        } finally {
            // Clears the current snapshot so that later tests do not report reads to this
            // observer.
            Snapshots.makeCurrent(null)
        }
    }

    @Test
    fun constructionByKind() {
        // Kind 4 starts an empty ObjectVector with room for 16.
        assertEquals(16, ((DelegatingAdapter(4).delegate as ObjectVector).content.size))
        assertNull(DelegatingAdapter(5).delegate)
        assertEquals(0L, (DelegatingAdapter(18).delegate as AtomicLong).get())
        assertTrue(DelegatingAdapter(20).delegate is LinkedHashMap<*, *>)
        assertTrue(DelegatingAdapter(3).delegate is HashSet<*>)
        // The ThreadContext constructor picks kind 5 with a null delegate, and the Host
        // constructor picks kind 9 and keeps the host only through a WeakReference.
        val threaded = DelegatingAdapter(object : ThreadContext {})
        assertEquals(5, threaded.kind)
        assertNull(threaded.delegate)
        val host = object : Host {}
        val hosted = DelegatingAdapter(host)
        assertEquals(9, hosted.kind)
        assertSame(host, (hosted.delegate as WeakReference<*>).get())
    }
}
