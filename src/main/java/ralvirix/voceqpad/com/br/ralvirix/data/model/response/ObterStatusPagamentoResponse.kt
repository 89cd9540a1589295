package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName

/**
 * A payment gateway's answer about an order: a StatusPagamento value and, on failure, why.
 */
data class ObterStatusPagamentoResponse(
	@SerializedName("StatusPagamento") val statusPagamento: Int = 0,
	@SerializedName("ErroPagamento") val erroPagamento: String? = null
): BaseResponse()
