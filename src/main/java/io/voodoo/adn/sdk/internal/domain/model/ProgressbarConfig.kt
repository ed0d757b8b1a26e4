/*
 * Progress bar settings: an optional color int and an optional enabled flag.
 */
package io.voodoo.adn.sdk.internal.domain.model

data class ProgressbarConfig(
    val color: Int?,
    val enabled: Boolean?,
)
