package service

import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * The block that launch runs in owner's scope: it runs owner's initialisation. A class may not
 * extend an extension function type, so it takes the scope as a parameter, which Kotlin accepts
 * where `suspend CoroutineScope.() -> Unit` is expected. continuation and kind are kept as given.
 */
class InitCoroutine(val owner: ServiceScope, val continuation: Continuation<Any?>?, val kind: Int) :
    suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        owner.initialization()
    }
}
