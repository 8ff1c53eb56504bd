@file:JvmName("FlutterGlobalHeadbandKt")

package tech.velvivan.headband_sdk

/**
 * 是否有已绑定的头环。
 */
val hasBondHeadband: Boolean
    get() = FlutterGlobalHeadband.id.isNotEmpty()
