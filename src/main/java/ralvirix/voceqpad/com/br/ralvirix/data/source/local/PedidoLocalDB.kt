package ralvirix.voceqpad.com.br.ralvirix.data.source.local

import android.content.Context
import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

/**
 * The cart kept on the device, through SharedLocalBD.
 */
class PedidoLocalDB(private val context: Context) {

    /**
     * Appends the item to the stored cart, after the items already there.
     */
    fun adicionarItemPedido(item: PedidoItemViewModel) {
        SharedLocalBD.adicionarPedidoItem(context, item)
    }
}
