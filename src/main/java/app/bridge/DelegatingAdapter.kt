/*
 * Adapts many unrelated callback interfaces onto one class: each instance holds a kind code and a
 * delegate object, and each member casts the delegate to the type it needs and forwards the call
 * to it. The constructors choose the kind and build or wrap the delegate, so a member works only
 * on instances whose delegate has the type that member casts to; on any other instance the cast
 * throws ClassCastException. Members shared by several interfaces, such as accept, get and
 * toString, branch on kind. In the shown code only reset assigns the delegate after construction.
 * The companion object builds instances from a code and schedules prefetch work for a lazy list.
 */
package app.bridge

import align.Alignment

import android.content.ClipData
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.os.IBinder
import android.os.Parcel
import android.os.RemoteException
import android.view.ContentInfo
import android.view.MenuItem
import android.view.View

import androidx.appcompat.widget.Toolbar
import androidx.appcompat.widget.l_2
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.b0_2

import apps.AppRegistry

import async.Callback

import auth.AuthBridge

import binder.BinderProxy

import captcha.InitParams

import codes.Codes

import collections.ObjectVector

import com.android.installreferrer.api.ReferrerDetails
import com.google.android.gms.common.api.internal.m
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.material.appbar.AppBarLayout
import com.google.firebase.auth.FirebaseAuth

import common.ParcelableData
import common.Preconditions

import compat.ContentBuilder
import compat.ContentPayload
import compat.FlingTarget
import compat.InsetsListener
import compat.WindowInsetSet

import contentcompat.ContentInfoCalls

import crypto.AlgorithmFactory
import crypto.ProviderFactory

import diagnostics.Checks

import dispatch.Dispatcher

import functions.Producer

import host.Host

import inject.InstanceHolder
import inject.InstanceProvider

import java.lang.ref.WeakReference
import java.security.NoSuchAlgorithmException
import java.util.Objects
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong

import javax.crypto.NoSuchPaddingException

import json.JsonNode

import layout.IndexedResult

import lazylist.ListState
import lazylist.MeasureResult

import menu.MenuModel
import menu.MenuModelCallback
import menu.PresenterCallback
import menu.SubMenuModel

import overlay.OverlayHost
import overlay.OverlayTask

import popup.PositionProvider

import prefetch.HandlerExecutor
import prefetch.NoOpHandle
import prefetch.PrefetchExecutor
import prefetch.PrefetchHandle
import prefetch.PrefetchRequest
import prefetch.QueuedRequest

import provision.Source

import rangeutil.Spans

import recaptcha.RecaptchaClient
import recaptcha.RecaptchaService
import recaptcha.ResultStub

import referrer.ReferrerClient

import request.PendingRequest

import safety.CrashShield

import sdk.SdkContext

import service.RemoteService
import service.ServiceClient

import session.CounterHook
import session.SessionHook
import session.SessionPanel

import shared.CapturedAction
import shared.CompositeCallback
import shared.ItemSource
import shared.SourceItem

import signal.Signal

import snapshot.Snapshots

import store.EventStoreHelper

import tasks.BuildStep

import text.StringMatching

import threads.ThreadContext

import time.ClockSource

import timing.ClockSupply

import token.TokenResult

import tracing.Trace

import transport.ContextFactory

import unit.IntBounds
import unit.IntOffset
import unit.LayoutDirection
import unit.PackedConstraints

import values.EmptyValue

import waiting.Waiter

import wrapping.Wrapper

/**
 * Multi-purpose adapter: [kind] selects which behaviour the members use and [delegate] holds
 * the object they work on.
 */
class DelegatingAdapter(
    @JvmField var delegate: Any?,
    @JvmField val kind: Int,
) : m<Any?, Any?>, ItemSource, PositionProvider, InstanceProvider, OverlayTask, AlgorithmFactory, ContentBuilder,
    InsetsListener,
    CounterHook,
    SessionHook,
    FlingTarget, PresenterCallback, MenuModelCallback, Continuation<Any?, Any?> {

    /**
     * The thread context is not stored; the instance gets kind 5 and a null delegate.
     */
    constructor(context: ThreadContext) : this(null, kind = 5)

    /**
     * The kind picks the starting delegate: 4 gives a vector with room for 16 pending requests, 5
     * gives null, 18 a counter at zero, 20 an insertion-ordered map, and any other kind an empty
     * HashSet.
     */
    constructor(kind: Int) : this(
        when (kind) {
            4 -> ObjectVector(arrayOfNulls<PendingRequest>(16))
            5 -> null
            18 -> AtomicLong()
            20 -> LinkedHashMap<String?, JsonNode>()
            else -> HashSet<Any?>()
        },
        kind,
    )

    /**
     * Only the client is kept as the delegate, with kind 29; the callback argument is dropped.
     */
    constructor(client: ReferrerClient?, callback: Callback?) : this(client, 29)

    /**
     * The host is held through a WeakReference, so this adapter does not keep it reachable.
     */
    constructor(host: Host?) : this(WeakReference(host), 9)

    /**
     * The delegate becomes a ContentInfo builder from ContentInfoCalls, which the setters below
     * and build then use.
     */
    constructor(clip: ClipData?, source: Int) : this(ContentInfoCalls.newBuilder(clip, source), 14)

    /**
     * Works only when the delegate is the AtomicLong created for kind 18; each call adds exactly
     * one.
     */
    override fun increment() {
        (delegate as AtomicLong).getAndAdd(1L)
    }

    /**
     * Kind 1 sends a reCAPTCHA init request; every other kind sends a one-way call that carries
     * optional parcelable data.
     */
    override fun accept(target: Any?, result: Any?) {
        when (kind) {
            1 -> {
                val client = target as RecaptchaClient
                val source = result as TaskCompletionSource<*>
                val params = delegate as InitParams
                val callback = ResultStub(1, source)
                val service = client.j() as RecaptchaService
                // The parcel layout is interface token, callback binder, then the marker 1 and the
                // params, and service.call sends it with code 1.
                val parcel = Parcel.obtain()
                parcel.writeInterfaceToken("com.google.android.gms.recaptchabase.internal.IRecaptchaBaseService")
                parcel.writeStrongBinder(callback)
                parcel.writeInt(1)
                params.writeToParcel(parcel, 0)
                service.call(parcel, 1)
            }
            else -> {
                @Suppress("UNCHECKED_CAST")
                val source = result as TaskCompletionSource<Any?>
                val service: BinderProxy = (target as ServiceClient).j() as RemoteService
                val data = delegate as ParcelableData?
                val parcel = Parcel.obtain()
                parcel.writeInterfaceToken(service.descriptor)
                // A leading 0 marks absent data and a leading 1 means the data follows, so the
                // receiver can tell a null payload from an empty one.
                if (data == null) {
                    parcel.writeInt(0)
                } else {
                    parcel.writeInt(1)
                    data.writeToParcel(parcel, 0)
                }
                try {
                    // FLAG_ONEWAY with a null reply parcel means the call returns without waiting
                    // for the remote side; the finally block recycles the parcel even if transact
                    // throws.
                    service.remote.transact(1, parcel, null, IBinder.FLAG_ONEWAY)
                } finally {
                    parcel.recycle()
                }
                // The task is completed with null as soon as the call has been sent, not when the
                // remote side finishes with it.
                source.setResult(null)
            }
        }
    }

    override fun onMenuClosed(menu: MenuModel?, allMenusClosing: Boolean) {
        // Closing a submenu closes its parent's root menu with false before the outer callback is
        // told.
        if (menu is SubMenuModel) {
            menu.parentMenu.rootMenu().close(false)
        }
        val callback = (delegate as l_2).e
        if (callback != null) {
            callback.onMenuClosed(menu, allMenusClosing)
        }
    }

    /**
     * Wraps the builder's finished ContentInfo in a CompositeCallback inside a ContentPayload.
     */
    override fun build(): ContentPayload =
        ContentPayload(CompositeCallback((delegate as ContentInfo.Builder).build()))

    override fun setLinkUri(uri: Uri?) {
        ContentInfoCalls.setLinkUri(delegate as ContentInfo.Builder, uri)
    }

    override fun calculatePosition(
        anchorBounds: IntBounds,
        windowSize: Long,
        layoutDirection: LayoutDirection?,
        popupSize: Long,
    ): Long {
        // The producer's offset is packed as x in the high 32 bits and y in the low 32; for
        // example 0x0000000A_00000014 adds 10 to the anchor's left and 20 to its top.
        val offset = ((delegate as Producer).invoke() as IntOffset).packed
        // x is packed into the high 32 bits, y into the low 32 bits
        return (Alignment.position(
            anchorBounds.left + (offset shr 32).toInt(),
            (popupSize shr 32).toInt(),
            (windowSize shr 32).toInt(),
            layoutDirection == LayoutDirection.Ltr,
        ).toLong() shl 32) or
            (Alignment.position(
                anchorBounds.top + (offset and 0xffffffffL).toInt(),
                (popupSize and 0xffffffffL).toInt(),
                (windowSize and 0xffffffffL).toInt(),
                true,
            ).toLong() and 0xffffffffL)
    }

    /**
     * Insets are recorded only when the app bar fits system windows; otherwise null is recorded.
     * They are returned unchanged either way.
     */
    override fun onInsets(view: View?, insets: WindowInsetSet?): WindowInsetSet? {
        val appBar = delegate as AppBarLayout
        val applied: WindowInsetSet? = if (appBar.fitsSystemWindows) insets else null
        // Drawing and layout are redone only when the recorded insets change, and drawing is
        // enabled only when U is set and the top inset is positive.
        if (!Objects.equals(appBar.E, applied)) {
            appBar.E = applied
            appBar.setWillNotDraw(!(appBar.U != null && appBar.getTopInset() > 0))
            appBar.requestLayout()
        }
        return insets
    }

    /**
     * A zero velocity returns false and leaves any running fling alone.
     */
    override fun startFling(velocity: Float): Boolean {
        if (velocity == 0.0f) {
            return false
        }
        // Any current fling is stopped before the new one starts.
        stopFling()
        (delegate as NestedScrollView).e(velocity.toInt())
        return true
    }

    /**
     * Item selection is never handled here.
     */
    override fun onItemSelected(menu: MenuModel?, item: MenuItem?): Boolean = false

    override fun setFlags(flags: Int) {
        ContentInfoCalls.setFlags(delegate as ContentInfo.Builder, flags)
    }

    /**
     * Kind 7 builds a ContextFactory from the holder's context with two clocks made with 16; every
     * other kind builds an EventStoreHelper on the events database name shown.
     */
    override fun get(): Any = when (kind) {
        7 -> {
            val context = (delegate as InstanceHolder).instance as Context
            ContextFactory(context, ClockSource(16), ClockSupply(16))
        }
        else -> {
            val context = (delegate as Source).get() as Context
            EventStoreHelper(EventStoreHelper.SCHEMA_VERSION, context, "com.google.android.datatransport.events")
        }
    }

    override fun onModeChanged(menu: MenuModel?) {
        val toolbar = delegate as Toolbar
        val presenter = toolbar.a.R
        // Each entry in h0.b is told of the change unless a presenter exists and its h() returns
        // true; the p0 callback, if set, is told in both cases.
        if (presenter == null || !presenter.h()) {
            for (entry in toolbar.h0.b) {
                (entry as b0_2).a.t(menu)
            }
        }
        val callback = toolbar.p0
        if (callback != null) {
            callback.onModeChanged(menu)
        }
    }

    /**
     * Returns false without forwarding when the menu is the presenter's own c.
     */
    override fun onSubMenuOpened(menu: MenuModel?): Boolean {
        val presenter = delegate as l_2
        if (menu === presenter.c) {
            return false
        }
        // A menu that is not a SubMenuModel fails the cast, and a submenu whose item is null
        // throws NullPointerException.
        Objects.requireNonNull((menu as SubMenuModel).item)
        val callback = presenter.e
        if (callback != null) {
            return callback.onSubMenuOpened(menu)
        }
        return false
    }

    /**
     * Returns the negated vertical scroll factor of the scroll view.
     */
    override fun scrollFactor(): Float = -(delegate as NestedScrollView).getVerticalScrollFactorCompat()

    override fun stopFling() {
        (delegate as NestedScrollView).d.abortAnimation()
    }

    /**
     * The waiters are copied into an array before any is cancelled, so the cancel loop reads a
     * fixed list even if the vector changes while it runs.
     */
    fun cancelAll(cause: CancellationException?) {
        val requests = delegate as ObjectVector
        val size = requests.size
        val waiters = arrayOfNulls<Waiter>(size)
        for (index in 0 until size) {
            waiters[index] = (requests.content[index] as PendingRequest).waiter
        }
        for (index in 0 until size) {
            waiters[index]!!.cancel(cause)
        }
        // Requests that remain after every waiter was cancelled are reported through an
        // illegal-state check.
        if (requests.size == 0) {
            return
        }
        Checks.illegalState("uncancelled requests present")
    }

    /**
     * Any Throwable in the body goes to CrashShield, and the method does nothing while CrashShield
     * reports this object as crashing.
     */
    fun onReferrerSetupFinished(responseCode: Int) {
        val client = delegate as ReferrerClient
        if (CrashShield.isCrashing(this)) {
            return
        }
        try {
            // Code 0 reads the referrer details; code 2 only marks the referrer as updated; any
            // other code only closes the client.
            if (responseCode != 0) {
                if (responseCode == 2) {
                    SdkContext.applicationContext()
                        .getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE).edit()
                        .putBoolean("is_referrer_updated", true).apply()
                }
            } else {
                val details: ReferrerDetails
                try {
                    details = client.fetchDetails()
                } catch (e: RemoteException) {
                    // A RemoteException while reading the details returns at once, before the
                    // updated flag is written and before the client is closed.
                    return
                }
                val referrer = details.a.getString("install_referrer")
                // The referrer string is saved only when StringMatching.matches accepts it against
                // one of the two markers, but the updated flag is written whether or not it was
                // saved.
                if (referrer != null &&
                    (StringMatching.matches(referrer, "fb", false) || StringMatching.matches(referrer, "facebook", false))
                ) {
                    SdkContext.applicationContext()
                        .getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE).edit()
                        .putString("install_referrer", referrer).apply()
                }
                SdkContext.applicationContext()
                    .getSharedPreferences("com.facebook.sdk.appEventPreferences", Context.MODE_PRIVATE).edit()
                    .putBoolean("is_referrer_updated", true).apply()
            }
            try {
                client.close()
            } catch (e: Exception) {
                // failures while closing are ignored
            }
        } catch (e: Throwable) {
            CrashShield.handle(e, this)
        }
    }

    /**
     * A repeated key replaces its value, keeps its first insertion position in the LinkedHashMap
     * and returns the old value; a new key returns null.
     */
    fun put(element: JsonNode, key: String?): JsonNode? {
        @Suppress("UNCHECKED_CAST")
        return (delegate as LinkedHashMap<String?, JsonNode>).put(key, element)
    }

    /**
     * Resumes the waiter of every request from span.first to span.last inclusive with the empty
     * value, then clears the vector; when first is greater than last nothing is resumed, but the
     * vector is still cleared.
     */
    fun resumeAll() {
        val requests = delegate as ObjectVector
        val span = Spans.until(0, requests.size)
        var index = span.first
        val last = span.last
        if (index <= last) {
            while (true) {
                (requests.content[index] as PendingRequest).waiter.resumeWith(EmptyValue.INSTANCE)
                if (index == last) {
                    break
                }
                index++
            }
        }
        requests.clear()
    }

    fun schedule() {
        Dispatcher.post(CapturedAction(5, this, Signal()))
    }

    /**
     * Runs a BuildStep made with this adapter and 16 as the overlay host's "build overlays" step.
     */
    override fun run() {
        (delegate as OverlayHost).runStep("build overlays", BuildStep(this, 16))
    }

    @Throws(NoSuchAlgorithmException::class, NoSuchPaddingException::class)
    override fun create(algorithm: String?): Any? = (delegate as ProviderFactory).create(algorithm, null)

    override fun setExtras(bundle: Bundle?) {
        ContentInfoCalls.setExtras(delegate as ContentInfo.Builder, bundle)
    }

    fun reset() {
        // The cast to Int? throws unless the delegate is null or an Int; an Int is cleared to
        // null.
        if (delegate as Int? != null) {
            delegate = null
        }
    }

    override fun then(task: Task<Any?>): Any? {
        val result = task.result as TokenResult
        val auth = FirebaseAuth.getInstance(AppRegistry.byName((delegate as AuthBridge).appName))
        val token = result.token
        // The token is passed to Preconditions.checkNotEmpty before it is used for the
        // FirebaseAuth instance of the named app.
        Preconditions.checkNotEmpty(token)
        return auth.m(null, token)
    }

    override fun toString(): String = when (kind) {
        // Kind 16 prints the delegate, which must then be a String; every other kind uses the
        // default Any.toString.
        16 -> delegate as String
        else -> super.toString()
    }

    fun applyState(enabled: Boolean) {
        val panel = delegate as SessionPanel
        panel.controller.update(panel.key, enabled)
    }

    override fun get(index: Int): SourceItem = delegate as SourceItem

    companion object {
        /**
         * Volatile, so a value written on one thread is seen by reads on other threads.
         */
        @Volatile
        @JvmField
        var instance: DelegatingAdapter? = null

        @JvmStatic
        fun fromCode(code: Int): DelegatingAdapter = DelegatingAdapter(Wrapper.of(Codes.forValue(code)), 15)

        @JvmStatic
        fun schedulePrefetch(adapter: DelegatingAdapter, index: Int): PrefetchHandle {
            val state = adapter.delegate as ListState
            val snapshot = Snapshots.current()
            val observer = snapshot?.readObserver()
            // The measure result is read with the current snapshot made current, and the finally
            // block restores the previous snapshot and its read observer even if the read throws.
            val previous = Snapshots.makeCurrent(snapshot)
            val result: MeasureResult
            try {
                result = state.measureResultState.value as MeasureResult
            } finally {
                Snapshots.restoreCurrent(snapshot, previous, observer)
            }
            val prefetchState = state.prefetchState
            val constraints = result.childConstraints
            val urgent = state.urgent
            val measure = IndexedResult(index, result)
            val host = prefetchState.host
            // Without a prefetch host nothing is scheduled and the no-op handle is returned.
            if (host != null) {
                val metrics = prefetchState.metrics
                val executor = host.executor as PrefetchExecutor
                val queued = executor is HandlerExecutor
                val request = PrefetchRequest(host, index, metrics, measure)
                request.constraints = PackedConstraints(constraints)
                // A HandlerExecutor queues the request, tagged 1 when urgent and 0 otherwise, and
                // posts itself to its handler only when posted is not already set; any other
                // executor runs the request at once.
                if (queued) {
                    if (urgent) {
                        executor.queue.add(QueuedRequest(1, request))
                        if (!executor.posted) {
                            executor.posted = true
                            executor.handler.post(executor)
                        }
                    } else {
                        executor.queue.add(QueuedRequest(0, request))
                        if (!executor.posted) {
                            executor.posted = true
                            executor.handler.post(executor)
                        }
                    }
                } else {
                    executor.execute(request)
                }
                // Records the scheduled index as a trace counter before the request is returned as
                // its handle.
                Trace.counter(index, "compose:lazy:schedule_prefetch:index")
                return request
            }
            return NoOpHandle.INSTANCE
        }
    }
}
