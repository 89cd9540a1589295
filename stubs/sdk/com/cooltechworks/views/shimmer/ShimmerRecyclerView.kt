/**
 * Stand-in for the ShimmerRecyclerView library view (not served in the versions this build can
 * use): a plain RecyclerView, usable in XML layouts; nothing in the app asks it for a shimmer.
 */
package com.cooltechworks.views.shimmer

import android.content.Context
import android.util.AttributeSet
import androidx.recyclerview.widget.RecyclerView

class ShimmerRecyclerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : RecyclerView(context, attrs, defStyle)
