package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import com.github.kittinunf.fuel.core.ResponseDeserializable
import com.google.gson.Gson
import java.io.Serializable

/**
 * Reply of the E-goi cart and order calls; nothing of it is read.
 */
class ContatoEgoiBaseResponse : Serializable {

    class Deserializer : ResponseDeserializable<ContatoEgoiBaseResponse> {
        override fun deserialize(content: String): ContatoEgoiBaseResponse? =
            Gson().fromJson(content, ContatoEgoiBaseResponse::class.java)
    }
}
