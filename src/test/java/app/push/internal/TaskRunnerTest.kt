/*
 * Robolectric tests of TaskRunner, which takes a kind number and a state object and returns a
 * result from invoke, or runs a block given as a lambda. filesAndStores covers the kinds that
 * create and register files, network the TLS, certificate and endpoint kinds, and contextKinds
 * those that read the app context, preferences, manifest metadata and push data; the last test
 * checks that MappedSequence maps lazily. Some kinds read global state, such as SdkHolder.sdk and
 * paths already opened by a store, so tests reset or avoid reusing it.
 */
package app.push.internal

import android.content.Context
import android.os.Bundle
import android.telephony.TelephonyManager
import com.vk.push.common.messaging.RemoteMessage
import connection.LazyHolder
import crashreport.ReporterContext
import database.DatabaseProvider
import datastore.FileDataStore
import files.FileSetup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import logging.Logger
import manifest.PackageRequest
import metrics.AppVersion
import metrics.DatabaseHelper
import metrics.Initializer
import notification.NotificationDefaults
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import prefs.AppContext
import region.ContextHolder
import registry.SdkHolder
import ru.rustore.sdk.metrics.internal.network.ssl.CompositeX509TrustManagerApi24
import ru.rustore.sdk.pushclient.internal.arbiter.ArbiterBroadcastReceiver
import service.ServiceScope
import ssl.TrustManagerHolder
import startup.InitHolder
import storage.FileProvider
import upload.UploadClient
import java.io.File
import java.io.IOException
import java.nio.file.Files
import java.security.KeyStore
import java.util.Locale
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.TrustManagerFactory
import javax.net.ssl.X509TrustManager

@RunWith(RobolectricTestRunner::class)
class TaskRunnerTest {
    private val ctx: Context = RuntimeEnvironment.getApplication()
    /**
     * Builds and invokes a new runner in one call; callers cast the result to the type each kind
     * returns.
     */
    private fun run(kind: Int, state: Any?) = TaskRunner(kind, state).invoke()
    /**
     * Counts the POSIX permission bits that are set: rw------- gives 2 and rwx------ gives 3.
     */
    private fun perms(f: File) = Files.getPosixFilePermissions(f.toPath()).size

    @Test
    fun filesAndStores() {
        // Kind 1 puts file a in the vkpns folder of filesDir, owner-only, and its folder
        // owner-only with execute.
        val file = run(1, FileSetup(ctx, "a")) as File
        assertEquals(File(ctx.filesDir, "vkpns/a"), file)
        assertEquals(2, perms(file)) // rw-------
        assertEquals(3, perms(file.parentFile!!)) // rwx------
        // After the read bit is widened, a second call returns the same file with its owner-only
        // bits put back, so kind 1 reapplies them on each call.
        file.setReadable(true, false)
        assertEquals(file, run(1, FileSetup(ctx, "a")))
        assertEquals(2, perms(file))

        val ds = File(ctx.filesDir, "ds")
        // Kind 2 returns the store's file the first time a path is seen.
        assertEquals(ds, run(2, FileDataStore { ds }))
        // A second store on the same path throws IllegalStateException, because kind 2 keeps the
        // paths it has already opened.
        assertThrows(IllegalStateException::class.java) { run(2, FileDataStore { ds }) }

        val pb = File("settings.preferences_pb")
        // Kind 6 accepts a name ending in ".preferences_pb".
        assertEquals(pb, run(6, FileProvider { pb }))
        // Both of these throw: "settings.pb" has the wrong suffix, and "preferences_pb" lacks the
        // dot before it.
        for (name in listOf("settings.pb", "preferences_pb"))
            assertThrows(IllegalStateException::class.java) { run(6, FileProvider { File(name) }) }
    }

    @Test
    fun network() {
        val e = IllegalStateException()
        // Kind 0 returns its state object itself, checked by identity.
        assertSame(e, run(0, e))
        // Kind 3 returns a list state with the same contents.
        assertEquals(listOf(1), run(3, listOf(1)))
        // The lambda form runs the block and returns its value.
        assertEquals(listOf(1), TaskRunner { listOf(1) }.invoke())
        // A peer-verification failure in the block yields an empty list, although
        // SSLPeerUnverifiedException is itself an IOException; any other IOException is rethrown.
        assertEquals(emptyList<Any>(), TaskRunner { throw SSLPeerUnverifiedException("x") }.invoke())
        assertThrows(IOException::class.java) { TaskRunner { throw IOException() }.invoke() }

        // The JVM's default trust manager, built from the default keystore because the KeyStore is
        // null.
        val tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm())
        tmf.init(null as KeyStore?)
        val tm = tmf.trustManagers[0] as X509TrustManager
        val issuers = tm.acceptedIssuers.toList()
        // Kind 8 returns the handshake's certificates.
        assertEquals(issuers, run(8, LazyHolder { issuers }))
        // With no handshake, kind 8 throws NullPointerException.
        assertThrows(NullPointerException::class.java) { run(8, LazyHolder(null)) }
        // Repeating the first issuer shows that kind 12 groups issuers by subject and keeps
        // duplicates: that subject maps to two copies.
        val twice = issuers + issuers[0]
        val bySubject = run(12, TrustManagerHolder(object : X509TrustManager by tm {
            override fun getAcceptedIssuers() = twice.toTypedArray()
        })) as Map<*, *>
        assertEquals(twice.map { it.subjectX500Principal }.toSet(), bySubject.keys)
        assertEquals(listOf(issuers[0], issuers[0]), bySubject[issuers[0].subjectX500Principal])

        val sf = javax.net.ssl.SSLContext.getDefault().socketFactory
        val hv = javax.net.ssl.HostnameVerifier { _, _ -> true }
        // Kind 7 carries all three parts of Settings into FactoryConfig unchanged.
        val fc = run(7, config.Settings(sf, tm, hv)) as ssl.FactoryConfig
        assertEquals(listOf(sf, tm, hv), listOf(fc.socketFactory, fc.trustManager, fc.hostnameVerifier))
        // Kind 17 builds a composite trust manager from the context.
        assertTrue(run(17, ctx) is CompositeX509TrustManagerApi24)
        // Kind 21 takes no state and returns the custom-event batch endpoint.
        assertEquals("https://stats-dg.rustore.ru/v1/send_custom_event_batch", run(21, null).toString())
    }

    @Test
    fun contextKinds() {
        val app = AppContext(ctx)
        // With no SDK set, kind 5 tags the logger "VkpnsClientSdk" followed by the owner's class
        // name.
        assertEquals("VkpnsClientSdk:ArbiterBroadcastReceiver", (run(5, ArbiterBroadcastReceiver()) as Logger).tag)
        // Once an SDK is set, kind 5 derives from its logger, keeping its level and using its tag
        // as the prefix.
        SdkHolder.sdk = SdkHolder.Sdk(Logger("Sdk", 4))
        val logger = run(5, ArbiterBroadcastReceiver()) as Logger
        // Cleared at once, since SdkHolder.sdk is global and later checks expect no SDK.
        SdkHolder.sdk = null
        assertEquals("Sdk:ArbiterBroadcastReceiver" to 4, logger.tag to logger.level)

        val tel = shadowOf(ctx.getSystemService(TelephonyManager::class.java))
        // Kind 9 upper-cases the network country ISO, so "kz" gives "KZ".
        tel.setNetworkCountryIso("kz")
        assertEquals("KZ", run(9, ContextHolder(app)))
        // Without a network country, kind 9 falls back to the default locale's country.
        tel.setNetworkCountryIso(null)
        assertEquals(Locale.getDefault().country, run(9, ContextHolder(app)))

        // Kind 10 returns the push SDK's own preferences file, so a value written to that file
        // reads back.
        ctx.getSharedPreferences("vkpns_sdk_preferences", 0).edit().putInt("k", 7).commit()
        assertEquals(7, (run(10, app) as android.content.SharedPreferences).getInt("k", 0))

        var ran = false
        // Dispatchers.Unconfined starts the launched block in the calling thread, so the
        // initialisation has already run when run returns.
        run(11, ServiceScope(CoroutineScope(Dispatchers.Unconfined)) { ran = true })
        assertTrue(ran)

        // Without manifest metadata, kind 13 leaves all three defaults null.
        val none = run(13, app) as NotificationDefaults
        assertEquals(listOf(null, null, null), listOf(none.icon, none.color, none.channelId))
        // With this metadata, kind 13 reads icon 0, colour 5 and channel "ch"; an icon of 0 still
        // counts as set.
        val meta = Bundle()
        meta.putInt("ru.rustore.sdk.pushclient.default_notification_icon", 0)
        meta.putInt("ru.rustore.sdk.pushclient.default_notification_color", 5)
        meta.putString("ru.rustore.sdk.pushclient.default_notification_channel_id", "ch")
        shadowOf(ctx.packageManager).getInternalMutablePackageInfo(ctx.packageName).applicationInfo!!.metaData = meta
        val set = run(13, app) as NotificationDefaults
        assertEquals(listOf(0, 5, "ch"), listOf(set.icon, set.color, set.channelId))
        // Kind 99 returns the package's metadata Bundle, the one set just above.
        assertEquals("ch", (run(99, PackageRequest(ctx.packageManager, ctx.packageName)) as Bundle).getString(
            "ru.rustore.sdk.pushclient.default_notification_channel_id"))
        // An unknown package gives null rather than an exception.
        assertNull(run(99, PackageRequest(ctx.packageManager, "no.such.app")))

        // Kind 14 yields false for a null state.
        assertEquals(false, run(14, null))

        val data = Bundle()
        // Keys and values pair by position: the fourth key, c, has no value and is dropped, and
        // the later a overrides the earlier one, so a maps to "3".
        data.putStringArrayList("vk.data_key", arrayListOf("a", "b", "a", "c"))
        data.putStringArrayList("vk.data_value", arrayListOf("1", "2", "3"))
        assertEquals(mapOf("a" to "3", "b" to "2"), run(15, RemoteMessage(data)))
        // A message without the two lists gives an empty map.
        assertEquals(emptyMap<String, String>(), run(15, RemoteMessage(Bundle())))

        // The user agent begins with the tracer version, the library name and the app's package
        // name.
        val agent = (run(16, ReporterContext(ctx, "lib")) as UploadClient).userAgent
        assertTrue(agent, agent.startsWith("TracerSDK/1.1.7 Lib/lib App/games.kuznetsova.selrelin "))

        // Kind 18 opens the helper's database with write-ahead logging enabled.
        assertTrue((run(18, DatabaseProvider(DatabaseHelper(ctx))) as android.database.sqlite.SQLiteDatabase)
            .isWriteAheadLoggingEnabled)
        // Kind 19 returns the app's version name.
        assertEquals("1.0", (run(19, app) as AppVersion).value)

        var initialized = false
        // Kind 20 calls initialize on the holder's target.
        run(20, InitHolder(object : Initializer { override fun initialize() { initialized = true } }))
        assertTrue(initialized)
    }

    @Test
    fun mappedSequenceIsLazy() {
        val seen = mutableListOf<Any?>()
        // Nothing is mapped before next; one next maps only element 1 to 10, and draining the rest
        // maps 2 to 20.
        val it = MappedSequence(sequenceOf(1, 2)) { seen.add(it); (it as Int) * 10 }.iterator()
        assertTrue(seen.isEmpty())
        assertEquals(10, it.next())
        assertEquals(listOf<Any?>(1), seen)
        assertEquals(listOf<Any?>(20), it.asSequence().toList())
    }
}
