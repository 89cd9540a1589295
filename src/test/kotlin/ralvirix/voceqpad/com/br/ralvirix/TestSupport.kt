package ralvirix.voceqpad.com.br.ralvirix

import android.content.Context
import android.os.Looper
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import standin.Backend
import standin.OutsideServers

/** Shared steps of the Robolectric tests: the stand-in servers, a logged-in user, waiting on the main looper. */
object TestSupport {
    val context: Context get() = RuntimeEnvironment.getApplication()

    /** Starts (once) and resets the backend stand-in and the outside-server stand-ins. */
    fun servers() {
        Backend.start()
        Backend.reset()
        OutsideServers.start()
    }

    /** Logs in user 1 of stubs/server/backend-data.json, as the login screen would. */
    fun login(statusCadastro: Int = 1) {
        AutenticacaoHelper.salvarUsuario(
            context,
            CadastroUsuarioRequest(1, "Ana", "Souza", "ana.souza@exemplo.com.br", "12345678901", "+55 11 99999-0000", "15/03/1990"),
            CadastroUsuarioResponse(statusCadastro, 1)
        )
    }

    /** Runs the main looper until [condition] holds (Volley and Fuel answer from other threads). */
    fun waitUntil(timeoutMs: Long = 15000, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + timeoutMs
        while (true) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            if (System.currentTimeMillis() > end) throw AssertionError("condition not met in ${timeoutMs}ms")
            Thread.sleep(25)
        }
    }
}
