package service

import kotlinx.coroutines.CoroutineScope

/** The scope the SDK's work runs in, and the SDK's initialisation. */
class ServiceScope(val scope: CoroutineScope, val initialization: suspend () -> Unit)
