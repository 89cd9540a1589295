package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import java.io.Serializable

/**
 * Reply of the HubSpot contact creation and update; id is the contact's id. The property name is the JSON key.
 */
data class HubSpotNovoContatoResponse(
    var id: String? = null
): Serializable {

    class Deserializer : ResponseDeserializable<HubSpotNovoContatoResponse> {
        override fun deserialize(content: String): HubSpotNovoContatoResponse? =
            Gson().fromJson(content, HubSpotNovoContatoResponse::class.java)
    }
}
