package registry

import logging.Logger

object SdkHolder {
    /** The SDK once it is set; null until then. */
    var sdk: Sdk? = null

    class Sdk(val logger: Logger)
}
