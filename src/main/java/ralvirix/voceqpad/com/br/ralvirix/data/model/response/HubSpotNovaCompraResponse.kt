package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import java.io.Serializable

/**
 * Reply of the HubSpot deal creation; id is the new deal's id. The property name is the JSON key.
 */
data class HubSpotNovaCompraResponse(
    var id: String? = null
): Serializable {

    class Deserializer : ResponseDeserializable<HubSpotNovaCompraResponse> {
        override fun deserialize(content: String): HubSpotNovaCompraResponse? =
            Gson().fromJson(content, HubSpotNovaCompraResponse::class.java)
    }
}
