package ralvirix.voceqpad.com.br.ralvirix.data.model.response

import java.io.Serializable

/**
 * Reply of the HubSpot note association; status is "COMPLETE" when done. The property name is the
 * JSON key.
 */
data class EventoHubSpotResponse(
    var status: String? = null
): Serializable
