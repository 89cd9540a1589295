package ralvirix.voceqpad.com.br.ralvirix.util

import android.content.Context
import com.google.gson.Gson
import ralvirix.voceqpad.com.br.ralvirix.data.model.request.CadastroUsuarioRequest
import ralvirix.voceqpad.com.br.ralvirix.data.model.response.CadastroUsuarioResponse

/**
 * Keeps the logged-in user in SharedLocalBD's file, as Gson JSON. No stored user means nobody is
 * logged in.
 */
object AutenticacaoHelper {

    private const val USUARIO = "usuario"
    private const val USUARIO_CADASTRO = "usuario_cadastro"

    fun obterUsuario(context: Context?): CadastroUsuarioRequest? =
        Gson().fromJson(
            SharedLocalBD.preferencias(context).getString(USUARIO, null),
            CadastroUsuarioRequest::class.java
        )

    fun obterUsuarioCadastro(context: Context?): CadastroUsuarioResponse? =
        Gson().fromJson(
            SharedLocalBD.preferencias(context).getString(USUARIO_CADASTRO, null),
            CadastroUsuarioResponse::class.java
        )

    /**
     * Stores the user and the account status; a null one is removed.
     */
    fun salvarUsuario(context: Context?, usuario: CadastroUsuarioRequest?, cadastro: CadastroUsuarioResponse?) {
        val gson = Gson()
        SharedLocalBD.preferencias(context).edit()
            .putString(USUARIO, usuario?.let { gson.toJson(it) })
            .putString(USUARIO_CADASTRO, cadastro?.let { gson.toJson(it) })
            .apply()
    }
}
