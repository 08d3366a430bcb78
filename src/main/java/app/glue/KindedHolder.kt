/*
 * Wraps one payload object, chosen by an integer kind, behind many unrelated interfaces, so a
 * single class can act as a media metadata builder, an audio attributes builder, a subscription
 * map, a Messenger sender, a browser-service result, an emoji helper, a menu callback, a binary
 * messenger or a window-layout bridge. Each method casts payload to the type it needs, so the
 * caller must build the holder with the matching kind and payload; a mismatch throws
 * ClassCastException. The constructors fill payload: kind 10 gets a Bundle, 12 a
 * CopyOnWriteArrayList, 20 a HashMap, and any other bare kind an AudioAttributes.Builder. The
 * companion creates a shared kind-20 instance on first use.
 */
package app.glue

import android.app.Activity
import android.content.Context
import android.graphics.Bitmap
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.browse.MediaBrowser
import android.os.Bundle
import android.os.Message
import android.os.Messenger
import android.os.Parcel
import android.os.Parcelable
import android.os.RemoteException
import android.os.SystemClock
import android.service.media.MediaBrowserService
import android.support.v4.media.MediaMetadataCompat
import android.support.v4.media.session.MediaSessionCompat
import android.text.method.KeyListener
import android.text.method.NumberKeyListener
import android.util.Log
import androidx.core.util.Preconditions
import androidx.media.AudioAttributesImpl
import androidx.media.AudioAttributesImplApi21
import androidx.profileinstaller.ProfileInstallReceiver
import androidx.profileinstaller.ProfileInstaller
import callbacks.LayoutConsumer
import com.yosemiteyss.flutter_volume_controller.AudioStream
import dart.IncomingReply
import dart.MessengerImpl
import emoji.LoaderCallback
import emojiviews.EmojiKeyListener
import emojiviews.EmojiWatcher
import emojiviews.TextViewEmojiHelper
import hover.SubmenuHoverTask
import menu.CascadingEntry
import menu.CascadingPopup
import menu.MenuCallback
import menu.MenuItemModel
import menu.MenuModel
import menu.SubMenuModel
import messaging.BinaryChannelMessenger
import messaging.EventSink
import messaging.MessageHandler
import messaging.MessageReply
import messaging.MethodResult
import messaging.StreamHandler
import messaging.StringMessageCodec
import messaging.TaskQueueOptions
import ops.OperationResult
import subscriptions.SubscriptionEntry
import support.TaskQueueToken
import widget.ActionMenuController
import widget.CompatEditText
import widget.CompatTextView
import widget.ItemHoverListener
import widget.LevelListener
import java.io.Serializable
import java.lang.reflect.Proxy
import java.nio.ByteBuffer
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingDeque
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.TimeUnit
import kotlin.reflect.KClass
import kotlin.reflect.KProperty

/**
 * Multi-purpose holder; what [payload] holds and how the members behave depends on [kind].
 */
open class KindedHolder : MetadataLoader, StreamHandler, ProfileInstaller.DiagnosticsCallback, OperationResult,
    ItemHoverListener, MenuCallback, LevelListener, MessageHandler, BinaryChannelMessenger {

    /**
     * Chooses how payload was filled and which branch setHandler, clearHandler and toString take;
     * it never changes after construction.
     */
    @JvmField
    val kind: Int
    /**
     * The object every member delegates to; each access is an unchecked cast, so its runtime type
     * must match the member being called.
     */
    @JvmField
    var payload: Any? = null

    /**
     * Picks a default payload: 10 gives a Bundle for the metadata puts, 12 a CopyOnWriteArrayList,
     * and 20 a HashMap for setSubscription; any other value, for example 0, gives an
     * AudioAttributes.Builder for setUsage2 and createAudioAttributes.
     */
    constructor(kind: Int) {
        this.kind = kind
        payload = when (kind) {
            10 -> Bundle()
            12 -> CopyOnWriteArrayList<Any>()
            20 -> HashMap<Any, Any>()
            else -> AudioAttributes.Builder()
        }
    }

    /**
     * Wraps an object the caller already has, such as a Messenger, MethodResult, CascadingPopup or
     * ClassLoader, under the caller's kind.
     */
    constructor(payload: Any?, kind: Int) {
        this.kind = kind
        this.payload = payload
    }

    /**
     * Leaves payload null, which kind 8 later fills through setHandler.
     */
    constructor(kind: Int, initial: Boolean) {
        this.kind = kind
    }

    /**
     * Stores the application context in place of the context passed in.
     */
    constructor(context: Context) {
        this.kind = 0
        payload = context.applicationContext
    }

    /**
     * Copies the metadata's bundle so later puts leave the source unchanged, then sets the
     * media-session class loader on the copy so parcelables in it can be read back.
     */
    constructor(mediaMetadataCompat: MediaMetadataCompat) {
        this.kind = 10
        val bundle = Bundle(mediaMetadataCompat.mBundle)
        this.payload = bundle
        MediaSessionCompat.ensureClassLoader(bundle)
    }

    /**
     * Kind 2 wraps the text view in a TextViewEmojiHelper.
     */
    constructor(textView: CompatTextView) {
        this.kind = 2
        this.payload = TextViewEmojiHelper(textView)
    }

    /**
     * Kind 24 nests a second holder of kind 1 whose payload is a SlotHolder for the same edit
     * text, which is the two-level chain setCallbackEnabled walks. Every other kind stores the
     * SlotHolder directly.
     */
    constructor(editText: CompatEditText, kind: Int) {
        this.kind = kind
        this.payload = when (kind) {
            24 -> KindedHolder(editText, 1)
            else -> SlotHolder(editText)
        }
    }

    /**
     * Property-delegate getter: returns payload as a Float, or throws IllegalStateException naming
     * the property while payload is still null. A payload that is not a Float throws
     * ClassCastException instead.
     */
    fun getValue(thisRef: Any?, property: KProperty<*>): Any {
        return payload as Float? ?: throw IllegalStateException("Property ${property.name} should be initialized before get.")
    }

    fun setUsageCompat(usage: Int) = setUsage2(usage)

    /**
     * USAGE_ASSISTANT is passed to the builder as USAGE_ASSISTANCE_NAVIGATION_GUIDANCE, and every
     * other value is passed unchanged. Returns this so calls can be chained.
     */
    fun setUsage2(usage: Int): KindedHolder {
        val usageCorrected = when (usage) {
            AudioAttributes.USAGE_ASSISTANT -> AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE
            else -> usage
        }
        (payload as AudioAttributes.Builder).setUsage(usageCorrected)
        return this
    }

    /**
     * Builds the platform AudioAttributes from the builder payload and wraps it for the API 21
     * compat layer, so any setUsage2 call must come first for the usage to be included.
     */
    fun createAudioAttributes(): AudioAttributesImpl {
        return AudioAttributesImplApi21(
            (payload as AudioAttributes.Builder).build()
        )
    }

    companion object {

        /**
         * The shared holder returned by getInstance; assigning it directly replaces the shared
         * instance.
         */
        @JvmField
        var instance: KindedHolder? = null

        /**
         * Creates the kind-20 holder, whose payload is a HashMap, on the first call and returns
         * that same holder afterwards.
         */
        @JvmStatic
        fun getInstance(): KindedHolder {
            if (instance == null) {
                instance = KindedHolder(20)
            }
            return instance!!
        }
    }


    /**
     * Maps id to callback in the HashMap payload and replaces any earlier entry for that id; a
     * null callback removes the id instead.
     */
    @Suppress("UNCHECKED_CAST")
    fun setSubscription(id: String, callback: SubscriptionEntry?) {
        if (callback != null)
            (payload as HashMap<String, Any?>)[id] = callback
        else
            (payload as HashMap<String, Any?>).remove(id)
    }



    /**
     * Only keys listed in METADATA_KEYS_TYPE are type-checked: a listed key must carry type 2 to
     * take a Bitmap, while unlisted keys are stored unchecked. putLong2 and putString follow the
     * same pattern with types 0 and 1.
     */
    fun putBitmap(key: String, value: Bitmap?) {
        if (key in MediaMetadataCompat.METADATA_KEYS_TYPE) {
            if (MediaMetadataCompat.METADATA_KEYS_TYPE[key] != 2) {
                throw IllegalArgumentException("The $key key cannot be used to put a Bitmap")
            }
        }
        (payload as Bundle).putParcelable(key, value)
    }

    fun putLong2(key: String, value: Long) {
        if (key in MediaMetadataCompat.METADATA_KEYS_TYPE) {
            if (MediaMetadataCompat.METADATA_KEYS_TYPE[key] != 0) {
                throw IllegalArgumentException("The $key key cannot be used to put a long")
            }
        }
        (payload as Bundle).putLong(key, value)
    }

    /**
     * The value is stored as a CharSequence, and a null value is still stored under the key.
     */
    fun putString(key: String, value: String?) {
        if (key in MediaMetadataCompat.METADATA_KEYS_TYPE) {
            if (MediaMetadataCompat.METADATA_KEYS_TYPE[key] != 1) {
                throw IllegalArgumentException("The $key key cannot be used to put a String")
            }
        }
        (payload as Bundle).putCharSequence(key, value)
    }



    /**
     * Packs the parent id, both option bundles and, when given, the child list into one Bundle and
     * sends it as message 3 through the Messenger payload. A list that is not an ArrayList is
     * copied into one because putParcelableArrayList accepts only that type, and a null list
     * leaves the key out.
     */
    @Throws(RemoteException::class)
    fun notifyChildrenChanged(
        parentId: String?,
        children: List<Parcelable?>?,
        options: Bundle?,
        notifyChildrenChangedOptions: Bundle?
    ) {
        val data = Bundle()
        data.putString("data_media_item_id", parentId)
        data.putBundle("data_options", options)
        data.putBundle(
            "data_notify_children_changed_options",
            notifyChildrenChangedOptions
        )
        if (children != null) {
            data.putParcelableArrayList(
                "data_media_item_list",
                if (children is ArrayList<Parcelable?>) children else ArrayList(children)
            )
        }
        sendMessage(3, data)
    }

    /**
     * Puts data in a pooled Message with the given what code and arg1 fixed at 2, then sends it
     * through the Messenger payload; a dead receiver surfaces as RemoteException.
     */
    @Throws(RemoteException::class)
    fun sendMessage(what: Int, data: Bundle?) {
        val msg = Message.obtain()
        msg.what = what
        msg.arg1 = 2
        msg.data = data
        (payload as Messenger).send(msg)
    }

    /**
     * Completes the MediaBrowserService.Result held in payload. A list is treated as Parcels, each
     * read into a MediaItem, and a single Parcel is read the same way; any other value, null
     * included, sends null.
     */
    @Suppress("UNCHECKED_CAST")
    fun sendResult(result: Any?) {
        if (result is List<*>) {
            val parcelItems = result.map { item ->
                (item as Parcel).run {
                    // Rewinds to the start because a freshly written parcel's position sits past
                    // its data.
                    setDataPosition(0)
                    MediaBrowser.MediaItem.CREATOR.createFromParcel(this).also {
                        recycle()
                    }
                }
            }
            (payload as MediaBrowserService.Result<List<MediaBrowser.MediaItem>>).sendResult(parcelItems)
        } else if (result is Parcel) {
            result.setDataPosition(0)
            (payload as MediaBrowserService.Result<MediaBrowser.MediaItem>).sendResult(
                MediaBrowser.MediaItem.CREATOR.createFromParcel(result)
            )
            // Recycled only after createFromParcel has read it, so the read sees intact data.
            result.recycle()
        } else {
            (payload as MediaBrowserService.Result<Any?>).sendResult(null)
        }
    }

    /**
     * Reaches the EmojiWatcher through the nested holder built by the kind-24 constructor, and
     * acts only when the flag actually changes. Any registered init callback is first removed from
     * EmojiCompat's list under the write lock; the flag is then set, and enabling re-processes the
     * current text with the current load state.
     */
    fun setCallbackEnabled(enabled: Boolean) {
        val watcher = ((payload as KindedHolder).payload as SlotHolder).slot as EmojiWatcher
        if (watcher.enabled != enabled) {
            if (watcher.initCallback != null) {
                val emojiCompat = EmojiCompatState.instance()
                val callback = watcher.initCallback
                Preconditions.checkNotNull(callback, "initCallback cannot be null")
                val lock = emojiCompat.lock
                // The write lock keeps the removal from overlapping any holder of the read lock on
                // initCallbacks.
                lock.writeLock().lock()
                try {
                    emojiCompat.initCallbacks.remove(callback)
                } finally {
                    lock.writeLock().unlock()
                }
            }
            watcher.enabled = enabled
            if (enabled) EmojiWatcher.refreshText(watcher.editText, EmojiCompatState.instance().loadState())
        }
    }

    /**
     * Needs an AudioManager payload; streamType chooses which stream's maximum and level are used.
     */
    fun setVolume(volume: Double, showSystemUI: Boolean, audioStream: AudioStream) {
        val streamType = audioStream.streamType
        val audioManager = payload as AudioManager
        val streamMaxVolume = audioManager.getStreamMaxVolume(streamType)
        // volume is a fraction of the stream maximum, truncated toward zero. For example, max 15
        // and volume 0.5 set level 7. FLAG_SHOW_UI asks the system to show its volume UI.
        audioManager.setStreamVolume(audioStream.streamType, (streamMaxVolume * volume).toInt(), if (showSystemUI) AudioManager.FLAG_SHOW_UI else 0)
    }

    /**
     * Kind 8 keeps the event sink as the payload itself; every other kind stores it in field n of
     * the payload object.
     */
    override fun setHandler(arguments: Any?, callback: EventSink?) {
        when (kind) {
            8 -> payload = callback
            else -> (payload as com.mr.flutter.plugin.filepicker.c_2).n = callback
        }
    }

    /**
     * Mirrors setHandler by dropping the sink from the same place it was stored.
     */
    override fun clearHandler() {
        when (kind) {
            8 -> payload = null
            else -> (payload as com.mr.flutter.plugin.filepicker.c_2).n = null
        }
    }

    /**
     * Wraps any non-null listener in an EmojiKeyListener, except NumberKeyListeners and listeners
     * that are already EmojiKeyListeners, so nothing is wrapped twice. Null and the excluded types
     * come back unchanged.
     */
    fun wrapKeyListener(listener: KeyListener?): KeyListener? {
        if (listener !is NumberKeyListener) {
            if (listener !is EmojiKeyListener && listener != null) {
                return EmojiKeyListener(listener)
            }
        }
        return listener
    }

    /**
     * Logs the name for the profile-install result code, then passes the code on as the receiver's
     * result. Codes 6, 7 and 8 are logged as errors with data as the Throwable, and every other
     * code, unlisted ones included, is logged at debug level.
     */
    override fun e(code: Int, data: Serializable?) {
        val message = when (code) {
            1 -> "RESULT_INSTALL_SUCCESS"
            2 -> "RESULT_ALREADY_INSTALLED"
            3 -> "RESULT_UNSUPPORTED_ART_VERSION"
            4 -> "RESULT_NOT_WRITABLE"
            5 -> "RESULT_DESIRED_FORMAT_UNSUPPORTED"
            6 -> "RESULT_BASELINE_PROFILE_NOT_FOUND"
            7 -> "RESULT_IO_EXCEPTION"
            8 -> "RESULT_PARSE_EXCEPTION"
            10 -> "RESULT_INSTALL_SKIP_FILE_SUCCESS"
            11 -> "RESULT_DELETE_SKIP_FILE_SUCCESS"
            else -> ""
        }
        if (code != 6 && code != 7 && code != 8) {
            Log.d("ProfileInstaller", message)
        } else {
            Log.e("ProfileInstaller", message, data as Throwable?)
        }
        (payload as ProfileInstallReceiver).setResultCode(code)
    }

    /**
     * Logs a fixed diagnostic and leaves payload untouched.
     */
    override fun h() {
        Log.d("ProfileInstaller", "DIAGNOSTIC_PROFILE_IS_COMPRESSED")
    }

    /**
     * Forwards the failure to the MethodResult payload under the fixed error code sqlite_error.
     */
    override fun error(message: String?, details: HashMap<*, *>?) {
        (payload as MethodResult).error("sqlite_error", message, details)
    }

    override fun success(result: Serializable?) {
        (payload as MethodResult).success(result)
    }

    /**
     * The level and float callbacks are accepted and ignored.
     */
    override fun onLevelReset(level: Int) = Unit

    override fun onLevelChanged(level: Int) = Unit

    /**
     * A change coming from a submenu closes the whole menu tree from its root; the controller's
     * callback, if set, is told after that.
     */
    override fun onStateChanged(state: MenuModel?, fromUser: Boolean) {
        if (state is SubMenuModel) state.parentMenu.rootMenu().close(false)
        (payload as ActionMenuController).callback?.onStateChanged(state, fromUser)
    }

    override fun onFloat(level: Int, value: Float) = Unit

    /**
     * Cancels every pending hover task, then finds the showing entry for this menu and the entry
     * after it, if there is one. It posts a SubmenuHoverTask to run 200 ms later, using the menu
     * as token so cancelPending can remove it. If the menu is not showing, nothing is posted.
     */
    override fun postNext(state: MenuModel?, next: MenuItemModel?) {
        val popup = payload as CascadingPopup
        popup.handler.removeCallbacksAndMessages(null)
        val index = popup.showingMenus.indexOfFirst {
            (it as CascadingEntry).menu === state
        }
        if (index == -1) return
        val nextEntry = if (index + 1 < popup.showingMenus.size) {
            popup.showingMenus[index + 1] as CascadingEntry
        } else {
            null
        }
        popup.handler.postAtTime(SubmenuHoverTask(this, nextEntry, next, state, 3), state, SystemClock.uptimeMillis() + 200)
    }

    /**
     * Removes only tasks posted with this menu as token and leaves the others queued.
     */
    override fun cancelPending(state: MenuModel?, next: MenuItemModel?) {
        (payload as CascadingPopup).handler.removeCallbacksAndMessages(state)
    }

    /**
     * The controller's own root menu can never be removed; any other menu is left to the callback,
     * and with no callback the answer is false.
     */
    override fun canRemove(state: MenuModel?): Boolean {
        val presenter = payload as ActionMenuController
        if (state === presenter.menu) return false
        return presenter.callback?.canRemove(state) ?: false
    }

    /**
     * The shorter overloads pass a null task queue or a null reply on to the MessengerImpl
     * payload.
     */
    override fun setMessageHandler(channel: String, handler: MessageHandler?) {
        (payload as MessengerImpl).setMessageHandler(channel, handler, null)
    }

    override fun send(channel: String, message: ByteBuffer?) {
        (payload as MessengerImpl).send(channel, message, null)
    }

    override fun makeBackgroundTaskQueue(options: TaskQueueOptions?): TaskQueueToken {
        return (payload as MessengerImpl).makeBackgroundTaskQueue(options)
    }

    override fun onMessage(message: ByteBuffer?, reply: IncomingReply?) {
        StringMessageCodec.decode(message)
    }

    override fun setMessageHandler(channel: String, handler: MessageHandler?, taskQueue: TaskQueueToken?) {
        (payload as MessengerImpl).setMessageHandler(channel, handler, taskQueue)
    }

    override fun send(channel: String, message: ByteBuffer?, reply: MessageReply?) {
        (payload as MessengerImpl).send(channel, message, reply)
    }

    /**
     * Kind 3 describes the payload as a property value, matching getValue; every other kind uses
     * the default Object text.
     */
    override fun toString(): String {
        return when (kind) {
            3 -> {
                val value = payload as Float?
                "NotNullProperty(" + (if (value != null) "value=$value" else "value not initialized yet") + ")"
            }
            else -> super.toString()
        }
    }

    /**
     * Runs loading on an executor with at most one thread, named for the emoji initializer. With
     * zero core threads and core timeout allowed, that thread ends after 15 idle seconds. The
     * executor is handed to LoadTask along with the callback.
     */
    override fun load(callback: LoaderCallback) {
        val threadFactory = NamedThreadFactory("EmojiCompatInitializer")
        val executor = ThreadPoolExecutor(0, 1, 15L, TimeUnit.SECONDS, LinkedBlockingDeque<Runnable>(), threadFactory)
        executor.allowCoreThreadTimeOut(true)
        executor.execute(LoadTask(this, callback, executor, 0))
    }


    /**
     * Bridges to a window-extension object by reflection. It builds a dynamic proxy of
     * java.util.function.Consumer loaded from the ClassLoader payload, registers the proxy through
     * the feature's addWindowLayoutInfoListener, and returns a Subscription holding the remove
     * method, the feature and the proxy so the listener can be unregistered later. Reflection
     * failures propagate to the caller.
     */
    fun addWindowLayoutListener(
        feature: Any,
        clazz: KClass<*>,
        activity: Activity,
        consumer: LayoutConsumer
    ): androidx.window.core.Subscription {
        val listener = Proxy.newProxyInstance(
            payload as ClassLoader,
            arrayOf(loadConsumerClass()),
            androidx.window.core.ConsumerHandler(clazz, consumer)
        )
        feature.javaClass.getMethod(
            "addWindowLayoutInfoListener", Activity::class.java, loadConsumerClass()
        ).invoke(feature, activity, listener)
        val unregister = feature.javaClass.getMethod(
            "removeWindowLayoutInfoListener", loadConsumerClass()
        )
        return androidx.window.core.Subscription(unregister, feature, listener)
    }

    /**
     * Loads Consumer through the payload ClassLoader, so the proxy interface and the method
     * parameter types all come from the same loader; a loader that cannot see the class throws
     * ClassNotFoundException.
     */
    @Throws(ClassNotFoundException::class)
    fun loadConsumerClass(): Class<*> {
        return (payload as ClassLoader).loadClass("java.util.function.Consumer")
    }

}
