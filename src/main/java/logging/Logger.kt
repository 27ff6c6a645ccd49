package logging

class Logger(val tag: String, val level: Int) {
    /** A logger of the same level whose tag names owner's class. */
    fun createLogger(owner: Any): Logger = Logger(tag + ":" + owner.javaClass.simpleName, level)
}
