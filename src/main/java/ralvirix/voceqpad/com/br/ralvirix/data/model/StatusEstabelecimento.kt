package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

/**
 * The backend sends the status as its number; each constant's SerializedName is that number.
 */
enum class StatusEstabelecimento(val value: Int) {
    @SerializedName("1") ABERTO(1),
    @SerializedName("2") FECHADO(2),
    @SerializedName("3") MANUTENCAO(3),
    @SerializedName("4") SEM_COMUNICACAO(4)
}
