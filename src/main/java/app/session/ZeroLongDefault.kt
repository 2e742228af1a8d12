package app.session

import kotlin.jvm.functions.Function0

/**
 * One shared singleton supplies zero instead of a new lambda per read.
 */
internal object ZeroLongDefault : Function0<Long> by { 0L }
