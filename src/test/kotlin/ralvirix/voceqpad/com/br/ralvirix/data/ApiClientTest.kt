/*
 * Checks that ApiClient delivers a parsed response through its success callback and a transport
 * failure through its error callback. The Backend is stopped in the middle of the test. It is
 * restarted in a finally block so later tests find it running even if the wait fails.
 */
package ralvirix.voceqpad.com.br.ralvirix.data

import com.android.volley.VolleyError
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import ralvirix.voceqpad.com.br.ralvirix.TestSupport.context
import ralvirix.voceqpad.com.br.ralvirix.TestSupport.login
import ralvirix.voceqpad.com.br.ralvirix.TestSupport.servers
import ralvirix.voceqpad.com.br.ralvirix.TestSupport.waitUntil
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.ObterPedidosResponse
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import standin.Backend

@RunWith(RobolectricTestRunner::class)
class ApiClientTest {
    @Test
    fun respostaLidaParaOUsuarioEFalhaDeTransporteNoErro() {
        servers(); login()
        val api = ApiClient().apply { init(context) }
        var resposta: ObterPedidosResponse? = null
        api.obterPedidos(1, { resposta = it }, {})
        waitUntil { resposta != null }
        assertTrue(resposta!!.sucesso)
        // The request the Backend saw carries the logged-in user's id 1.
        assertEquals(1, Backend.requisicoes.last().usuarioId)

        Backend.stop()
        var erro: VolleyError? = null
        try {
            // With the server down, the success callback must not run. The error callback receives
            // the VolleyError.
            api.obterPedidos(1, { throw AssertionError("no answer expected") }, { erro = it })
            waitUntil { erro != null }
        } finally {
            Backend.start()
        }
    }
}
