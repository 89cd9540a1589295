/*
 * A plain stand-in for the sign-in service's screen: the app's own sign-in flow is not rebuilt
 * here. It takes an e-mail and a password, signs in through ApiClient.login and keeps the user
 * returned through AutenticacaoHelper, then returns RESULT_OK to the screen that opened it.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.login

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.data.source.remote.ApiClient
import ralvirix.voceqpad.com.br.ralvirix.screens.base.BasePresenter
import ralvirix.voceqpad.com.br.ralvirix.util.Analytics
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper
import ralvirix.voceqpad.com.br.ralvirix.util.SharedLocalBD

class LoginActivity : AppCompatActivity() {

    private val apiClient: ApiClient by lazy { ApiClient().apply { init(this@LoginActivity) } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        findViewById<Button>(R.id.button_login_entrar).setOnClickListener { entrar() }
    }

    private fun entrar() {
        val email = findViewById<EditText>(R.id.edit_login_email).text.toString().trim()
        val senha = findViewById<EditText>(R.id.edit_login_senha).text.toString()
        if (email.isEmpty() || senha.isEmpty()) {
            Toast.makeText(this, getString(R.string.carrinho_login_preencha), Toast.LENGTH_SHORT).show()
            return
        }

        val progress = findViewById<ProgressBar>(R.id.progress_login)
        progress.visibility = View.VISIBLE
        apiClient.login(email, senha, { response ->
            progress.visibility = View.GONE
            if (response.sucesso && response.usuario != null) {
                AutenticacaoHelper.salvarUsuario(this, response.usuario, response.cadastro)
                Analytics().logAnalytics_login("email", false, this)
                // The signed-in user's HubSpot contact is created once, then kept up to date.
                val basePresenter = BasePresenter(this, null, apiClient)
                if (SharedLocalBD.getContatoIdHubSpot(this).isNullOrEmpty()) basePresenter.criarContatoHubSpot(false)
                else basePresenter.atualizarContatoHubSpot()
                setResult(Activity.RESULT_OK, intent)
                finish()
            } else {
                Toast.makeText(this, response.mensagem ?: getString(R.string.carrinho_login_erro), Toast.LENGTH_SHORT).show()
            }
        }, {
            progress.visibility = View.GONE
            Toast.makeText(this, getString(R.string.carrinho_login_erro), Toast.LENGTH_SHORT).show()
        })
    }
}
