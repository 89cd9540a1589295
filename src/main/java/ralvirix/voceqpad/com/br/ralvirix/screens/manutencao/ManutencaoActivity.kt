/*
 * Only inflates the maintenance layout. It reads no extras and loads nothing, so the screen's
 * content comes entirely from activity_manutencao.
 */
package ralvirix.voceqpad.com.br.ralvirix.screens.manutencao

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import ralvirix.voceqpad.com.br.ralvirix.R

/**
 * Tells the user the establishment is under maintenance.
 */
class ManutencaoActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_manutencao)
    }
}
