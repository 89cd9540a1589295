package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.google.gson.annotations.SerializedName
import java.io.Serializable

/**
 * Fields every backend reply carries: whether the call succeeded and an optional message.
 */
open class BaseResponse : Serializable {
    @SerializedName("Sucesso")
    var sucesso = false

    @SerializedName("Mensagem")
    var mensagem: String? = null
}
