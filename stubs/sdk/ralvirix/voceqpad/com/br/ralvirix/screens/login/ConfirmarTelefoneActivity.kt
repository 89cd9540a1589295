/*
 * A plain stand-in for the phone-verification service's screen: the real verification is not
 * rebuilt here. The user types the code received; confirming marks the stored registration as
 * verified (statusCadastro 2, awaiting the phone check, becomes 1) through AutenticacaoHelper and
 * returns RESULT_OK to the screen that opened it.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.login

import android.app.Activity
import android.os.Bundle
import android.widget.Button
import android.widget.EditText
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity

import ralvirix.voceqpad.com.br.ralvirix.R
import ralvirix.voceqpad.com.br.ralvirix.util.AutenticacaoHelper

class ConfirmarTelefoneActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_confirmar_telefone)

        findViewById<Button>(R.id.button_confirmar_telefone).setOnClickListener { confirmar() }
    }

    private fun confirmar() {
        val codigo = findViewById<EditText>(R.id.edit_codigo_telefone).text.toString().trim()
        if (codigo.isEmpty()) {
            Toast.makeText(this, getString(R.string.carrinho_codigo_preencha), Toast.LENGTH_SHORT).show()
            return
        }

        val cadastro = AutenticacaoHelper.obterUsuarioCadastro(this)
        if (cadastro != null && cadastro.statusCadastro == 2) {
            cadastro.statusCadastro = 1
        }
        AutenticacaoHelper.salvarUsuario(this, AutenticacaoHelper.obterUsuario(this), cadastro)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }
}
