/*
 * Packs many unrelated zero-argument jobs into one function type, picking the job by an integer
 * kind and casting the stored state to the type that job expects. A caller builds it with a kind
 * and a state and later calls invoke, which does the work again on every call and caches nothing.
 * If the state does not match the kind, the cast throws ClassCastException. Any kind outside 0 to
 * 21 falls through to the package metadata lookup at the end.
 */
package app.push.internal

import startup.InitHolder

import datastore.FileDataStore

import region.ContextHolder

import config.Settings

import connection.LazyHolder

import prefs.AppContext
import prefs.preferenceStore

import service.ServiceScope
import service.InitCoroutine

import ssl.FactoryConfig
import ssl.TrustManagerHolder

import registry.SdkHolder

import files.FileSetup

import database.DatabaseProvider

import metrics.AppVersion
import metrics.DatabaseHelper
import metrics.Initializer

import storage.FileProvider

import manifest.PackageRequest

import logging.Logger

import util.Defaults

import notification.NotificationDefaults

import crashreport.ReporterContext

import upload.UploadClient

import kotlinx.coroutines.launch

import kotlin.random.Random

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.telephony.TelephonyManager

import com.vk.push.common.messaging.RemoteMessage

import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import java.net.URI
import java.security.cert.X509Certificate
import java.util.Locale

import javax.net.ssl.SSLPeerUnverifiedException
import javax.security.auth.x500.X500Principal

import ru.rustore.sdk.metrics.internal.network.ssl.CompositeX509TrustManagerApi24
import ru.rustore.sdk.pushclient.internal.arbiter.ArbiterBroadcastReceiver

/**
 * The kind must match the type of state; for example, kind 7 needs a Settings instance.
 */
class TaskRunner(val kind: Int, val state: Any?) : () -> Any? {

    /**
     * Wrapping a bare function always selects kind 4, the list-producing job whose TLS failures
     * are turned into an empty list.
     */
    constructor(source: () -> Any?) : this(4, source)

    override fun invoke(): Any? = when (kind) {
        // The stored Throwable is returned as a value, not thrown.
        0 -> state as Throwable
        1 -> {
            val setup = state as FileSetup
            val folderPath = setup.context.filesDir.path + "/vkpns"
            val scopeDirectory = File(folderPath)
            // The directory under filesDir is reused if it already exists; otherwise mkdir must
            // succeed or an IOException stops the job before any file work.
            if (scopeDirectory.exists() && scopeDirectory.isDirectory) {
                FileSetup.prepare(scopeDirectory)
            } else {
                if (!scopeDirectory.mkdir()) {
                    throw IOException("Can't create vkpns dir")
                }
                FileSetup.prepare(scopeDirectory)
            }
            val file = File(scopeDirectory.path + "/" + setup.fileName)
            // An existing regular file is kept as it is; otherwise createNewFile must return true,
            // or the IOException names the path it could not create.
            if (file.exists() && file.isFile) {
                FileSetup.prepare(file)
            } else {
                val created = file.createNewFile()
                val message = "Can't create " + file.path + " file"
                if (!created) {
                    throw IOException(message)
                }
                FileSetup.prepare(file)
            }
            file
        }
        2 -> {
            val file = (state as FileDataStore).produceFile.invoke() as File

            val absolutePath = file.absolutePath
            // Checking and adding the path under one lock stops two stores from registering the
            // same absolute path at once; a second registration throws, and nothing here removes
            // the path again.
            synchronized(FileDataStore.activeFilesLock) {
                val files = FileDataStore.activeFiles
                if (files.contains(absolutePath))
                    throw IllegalStateException(
                        "There are multiple DataStores active for the same file: " + file + ". You " +
                                "should either maintain your DataStore as a singleton or confirm that there " +
                                "is no two DataStore's active on the same file (by confirming that the scope is " +
                                "cancelled)."
                    )
                files.add(absolutePath)
            }
            file
        }
        3 -> state as List<*>
        4 -> try {
            (state as Function0<*>).invoke() as List<*>
        } catch (e: SSLPeerUnverifiedException) {
            emptyList<Any?>()
        }
        5 -> {
            val receiver = state as ArbiterBroadcastReceiver
            val sdk = SdkHolder.sdk
            (if (sdk != null) sdk.logger else Logger("VkpnsClientSdk", 1)).createLogger(receiver)
        }
        6 -> {
            val file = (state as FileProvider).invoke() as File
            val fileName = file.name
            // The text after the last dot must match exactly: "a.preferences_pb" passes, while
            // "a.pb" or a name with no dot gives a different suffix and throws.
            if (fileName.substringAfterLast('.', "") != "preferences_pb")
                throw IllegalStateException(
                    "File extension for file: " + file + " does not match required extension" +
                            " for Preferences file: preferences_pb"
                )
            file
        }
        7 -> {
            val appSettings = state as Settings
            FactoryConfig(appSettings.socketFactory, appSettings.trustManager, appSettings.hostnameVerifier)
        }
        8 -> {
            val handshake = (state as LazyHolder).handshake
            // The handshake must be set or !! throws; each peer certificate is cast, so a non-X509
            // certificate fails the whole list.
            handshake!!.certificates().map { it as X509Certificate }
        }
        9 -> {
            val telephonyManager =
                (state as ContextHolder).owner.context.getSystemService(TelephonyManager::class.java)
            try {
                // A missing TelephonyManager or a null ISO falls back to the default code; a value
                // that is present is upper-cased with Locale.ROOT, so "ru" becomes "RU" whatever
                // the device locale is.
                val networkCountryIso = telephonyManager?.networkCountryIso
                networkCountryIso?.uppercase(Locale.ROOT) ?: Defaults.defaultCountryCode()
            } catch (e: UnsupportedOperationException) {
                Defaults.defaultCountryCode()
            }
        }
        10 -> {
            val prefsHolder = state as AppContext
            prefsHolder.context.preferenceStore
        }
        11 -> {
            val coroutineController = state as ServiceScope
            // Launch returns at once, so this job only starts initialization and does not wait for
            // it to finish.
            coroutineController.scope.launch(block = InitCoroutine(coroutineController, null, 0))
            Unit
        }
        12 -> {
            val tm = state as TrustManagerHolder
            val issuersMap = mutableMapOf<X500Principal, MutableList<X509Certificate>>()
            // Issuers are grouped by subject principal, so two accepted certificates that share a
            // subject end up in the same list.
            tm.systemTrustManager.acceptedIssuers.forEach {
                val principal = it.subjectX500Principal
                issuersMap.getOrPut(principal) { ArrayList() }.add(it)
            }
            issuersMap
        }
        13 -> {
            val context = state as AppContext
            val appInfo = context.context.packageManager.getApplicationInfo(
                context.context.packageName, PackageManager.GET_META_DATA
            )
            val metaData = appInfo.metaData
            // containsKey is checked first because getInt returns 0 for a missing key, which would
            // look like a real resource or color value; an absent key gives null instead.
            val icon = if (metaData == null ||
                !metaData.containsKey("ru.rustore.sdk.pushclient.default_notification_icon")
            ) null else metaData.getInt("ru.rustore.sdk.pushclient.default_notification_icon")
            val color = if (metaData == null ||
                !metaData.containsKey("ru.rustore.sdk.pushclient.default_notification_color")
            ) null else metaData.getInt("ru.rustore.sdk.pushclient.default_notification_color")
            val channelId = metaData?.getString("ru.rustore.sdk.pushclient.default_notification_channel_id")
            NotificationDefaults(icon, color, channelId)
        }
        14 -> {
            var markerMissing = true
            try {
                val className = "ru.ok.tracer.lite.crash.report" +
                        (Random.nextInt() * "0".toInt() + 46).toChar() + "SeemsUnused"
                // The marker counts as found only if loading succeeds and the loaded name equals
                // the requested one; any Throwable leaves it counted as missing.
                markerMissing = Class.forName(className).name != className
            } catch (e: Throwable) {
            }
            // False only when neither the marker class nor ru.ok.tracer.Tracer can be loaded
            var enabled = true
            if (markerMissing) {
                var tracerPresent = false
                try {
                    Class.forName("ru.ok.tracer.Tracer")
                    tracerPresent = true
                } catch (e: Throwable) {
                }
                if (!tracerPresent) {
                    enabled = false
                }
            }
            enabled
        }
        15 -> {
            val message = state as RemoteMessage
            val keys: List<String> = message.a.getStringArrayList("vk.data_key") ?: emptyList()
            val values: List<String> = message.a.getStringArrayList("vk.data_value") ?: emptyList()
            // zip stops at the shorter list and toMap keeps the last value for a repeated key:
            // keys [a, b, a] with values [1, 2, 3] give {a=3, b=2}, and a missing list gives an
            // empty map.
            keys.zip(values).toMap()
        }
        16 -> {
            val context = state as ReporterContext
            val packageName = context.appContext.packageName
            val userAgent = buildString {
                append("TracerSDK/1.1.7 Lib/").append(context.libraryName).append(" App/")
                    .append(packageName).append(" ")
                append(
                    System.getProperty("http.agent")
                        ?: "Dalvik/Unknown (Linux; U; Android Unknown; Device Unknown Build/Unknown)"
                )
            }
            UploadClient(context.appContext, userAgent)
        }
        17 -> {
            val context = state as Context
            val certificatesPemFiles = listOf(
                R.raw.ruca,
                R.raw.russianca,
                R.raw.russianca_trusted
            )
            // Each raw resource is read fully as UTF-8 text, and use closes the stream even when
            // reading fails.
            val certificates = certificatesPemFiles.map { resourceId ->
                context.resources.openRawResource(resourceId).use { stream ->
                    InputStreamReader(stream, Charsets.UTF_8).readText()
                }
            }
            // Empty resources are dropped so that only non-empty PEM text reaches the trust
            // manager.
            CompositeX509TrustManagerApi24(certificates.filter { it.isNotEmpty() })
        }
        18 -> {
            val holder = state as DatabaseProvider
            val writeDb = (holder.helper as DatabaseHelper).writableDatabase
            // Write-ahead logging is enabled on the writable handle every time this runs, before
            // the handle is returned.
            writeDb.enableWriteAheadLogging()
            writeDb
        }
        19 -> {
            val context = state as AppContext
            val appVersionResult = runCatching {
                val packageManager = context.context.packageManager
                val packageName = context.context.packageName
                // API 33 and higher need the PackageInfoFlags overload; older releases take the
                // plain int flags.
                val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    packageManager.getPackageInfo(packageName, PackageManager.PackageInfoFlags.of(0))
                } else {
                    packageManager.getPackageInfo(packageName, 0)
                }
                // A missing package or a null versionName throws inside runCatching, so the job
                // returns null instead of failing.
                AppVersion(requireNotNull(packageInfo.versionName))
            }
            appVersionResult.getOrNull()?.value?.let { AppVersion(it) }
        }
        20 -> {
            val descriptor = (state as InitHolder).target as Initializer
            descriptor.initialize()
            Unit
        }
        21 -> {
            val baseUrl = "https://stats-dg.rustore.ru"
            val targetPath = "/v1/send_custom_event_batch"
            // Resolving an absolute path replaces any path the base might have, keeping only its
            // scheme and host.
            URI(baseUrl).resolve(targetPath).toURL()
        }
        else -> {
            val request = state as PackageRequest
            val packageManager = request.packageManager
            // A lookup failure, such as an unknown package, is caught and gives null metadata.
            val appInfo = runCatching {
                packageManager.getApplicationInfo(request.packageName, PackageManager.GET_META_DATA)
            }.getOrNull()
            appInfo?.metaData
        }
    }
}
