package com.gamesdk.core

import android.view.View

/** Told which user-center menu item was tapped: 1 user center, 2 service page, 3 customer service, 4 third-party login. */
interface MenuCallback {
    fun onItemClick(view: View, type: Short)
}
