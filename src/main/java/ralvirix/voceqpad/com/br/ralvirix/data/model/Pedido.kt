package ralvirix.voceqpad.com.br.ralvirix.data.model

import java.io.Serializable
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoItem
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.PedidoResponse
import ralvirix.voceqpad.com.br.ralvirix.util.ListItem

/**
 * An order as a row of the orders list; also handed to the menus to repeat it.
 */
class Pedido(val pedidoResponse: PedidoResponse) : ListItem(), Serializable {

    val estabelecimento: Estabelecimento
        get() = pedidoResponse.estabelecimento

    val pedidoItems: List<PedidoItem>
        get() = pedidoResponse.pedidoItems

    override fun getType(): Int = ListItem.TYPE_PEDIDO
}
