package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

/**
 * One page (10 orders, newest first) of the user's orders.
 */
data class ObterPedidosResponse(
	@SerializedName("Pedidos") val pedidos: List<PedidoResponse>? = null
): BaseResponse()
