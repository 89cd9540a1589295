package kotlinx.android.synthetic.main.activity_pedidos

import android.app.Activity
import android.view.View
import android.widget.ProgressBar
import android.widget.RelativeLayout
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.RecyclerView
import io.supercharge.shimmerlayout.ShimmerLayout
import ralvirix.voceqpad.com.br.ralvirix.R

/**
 * The view accessors the Kotlin Android Extensions plugin would generate for activity_pedidos
 * (the plugin has no Maven form): one property per view id PedidosActivity uses.
 */
val Activity.toolbar_pedidos: Toolbar
    get() = findViewById(R.id.toolbar_pedidos)

val Activity.recyclerview_pedidos: RecyclerView
    get() = findViewById(R.id.recyclerview_pedidos)

val Activity.progressbar_pedidos: ProgressBar
    get() = findViewById(R.id.progressbar_pedidos)

val Activity.shimmer_pedidos: ShimmerLayout
    get() = findViewById(R.id.shimmer_pedidos)

val Activity.relative_empty: RelativeLayout
    get() = findViewById(R.id.relative_empty)

val Activity.animation_view: ProgressBar
    get() = findViewById(R.id.animation_view)

val Activity.main: View
    get() = findViewById(R.id.main)
