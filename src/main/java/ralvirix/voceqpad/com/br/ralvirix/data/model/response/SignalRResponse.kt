package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import java.io.Serializable

/**
 * Reply of the SignalR negotiate call: the hub url and its access token, under these camelCase
 * keys.
 */
data class SignalRResponse(
    var url: String? = null,
    var accessToken: String? = null
): Serializable {

    class Deserializer : ResponseDeserializable<SignalRResponse> {
        override fun deserialize(content: String): SignalRResponse? =
            Gson().fromJson(content, SignalRResponse::class.java)
    }
}
