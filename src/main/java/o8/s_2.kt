package o8

/**
 * The result of a callback that gives back no value.
 */
typealias s_2 = Unit
