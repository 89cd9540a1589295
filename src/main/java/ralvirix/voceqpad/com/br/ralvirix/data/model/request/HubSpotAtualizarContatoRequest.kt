package ralvirix.voceqpad.com.br.ralvirix.data.model.request

import java.io.Serializable
import ralvirix.voceqpad.com.br.ralvirix.data.model.HubSpotAtualizarContatoProperties

/**
 * Body of a HubSpot contact update; the property name is the HubSpot JSON key.
 */
data class HubSpotAtualizarContatoRequest(
    var properties: HubSpotAtualizarContatoProperties
): Serializable
