package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import java.io.Serializable

/**
 * Reply of the E-goi contact creation and update; contact_id is the contact's id. The property name is the JSON key.
 */
data class NovoContatoEgoiResponse(
    var contact_id: String? = null
): Serializable {

    class Deserializer : ResponseDeserializable<NovoContatoEgoiResponse> {
        override fun deserialize(content: String): NovoContatoEgoiResponse? =
            Gson().fromJson(content, NovoContatoEgoiResponse::class.java)
    }
}
