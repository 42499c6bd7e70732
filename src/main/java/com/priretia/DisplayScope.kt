/*
 * Lists four display scopes as plain constants with no fields.
 */
package com.priretia

enum class DisplayScope {
    CURRENT_ACTIVITY,

    FOREGROUND,

    BACKGROUND,

    ALL_TIME
}
