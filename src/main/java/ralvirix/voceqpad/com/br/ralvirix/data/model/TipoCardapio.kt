package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

/**
 * Menu type of an establishment, sent by number; an enum is Serializable, so it goes in Intent
 * extras as it is.
 */
enum class TipoCardapio(val value: Int) {
    @SerializedName("1") NORMAL(1),
    @SerializedName("2") ADHOC(2)
}
