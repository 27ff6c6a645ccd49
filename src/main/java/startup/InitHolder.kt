/*
 * Holds a target object; given an Initializer target, kind 20 calls its initialize.
 */
package startup

class InitHolder(val target: Any)
