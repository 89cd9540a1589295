/*
 * Callback for a product line added from the detail screen, carrying an optional index and a
 * suggestion flag.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.detalhe_produto.event

import ralvirix.voceqpad.com.br.ralvirix.data.view_model.PedidoItemViewModel

interface OnAddProdutoByDetalheClick {
    fun onAddPedidoItem(pedidoItemViewModel: PedidoItemViewModel, index: Int?, sugestao: Boolean)
}
