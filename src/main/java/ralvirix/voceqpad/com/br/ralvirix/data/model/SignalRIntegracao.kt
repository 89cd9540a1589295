package ralvirix.voceqpad.com.br.ralvirix.data.model

import java.io.Serializable

/**
 * The "integracao" message of the SignalR hub about a kilo order's comanda. The hub sends
 * camelCase keys, which are these property names.
 */
data class SignalRIntegracao(
    val comandaBalcaoId: Int? = 0,
    val integrado: Boolean? = false,
    val subtotal: Double? = 0.0
): Serializable
