package common.kit.base.ext.number

/** An id is valid when it is set and above 0 (0 means undefined). */
val Int?.isValidId: Boolean
    get() = this != null && this > 0
