package ralvirix.voceqpad.com.br.ralvirix.data.model

import com.google.gson.annotations.SerializedName

/**
 * Menu layout of an establishment, sent by number. VERTICAL opens the vertical menu; the others
 * open the horizontal one, whose product rows they style.
 */
enum class TipoLayoutCardapio(val value: Int) {
    @SerializedName("1") VERTICAL(1),
    @SerializedName("2") HORIZONTAL(2),
    @SerializedName("3") CORREDOR(3);

    val horizontal: Boolean
        get() = this != VERTICAL
}
