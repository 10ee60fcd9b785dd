/*
 * Hosts the privacy policy flow. onCreate puts a PpFragment in the container and on the back
 * stack. The activity finishes with a result code when the user backs out, or when onConfirm
 * reports the user's choice. The toolbar's navigation icon goes through the same back handling.
 */
package com.draratro.songpal.app.view.eulapp.pp

import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.draratro.songpal.R
import com.draratro.songpal.app.view.SongPalToolbar

class PpActivity : AppCompatActivity(), PpUsageFragment.ConfirmationListener {

    companion object {
        private val TAG = PpActivity::class.java.simpleName
    }

    private fun setupToolbar() {
        val toolbar = findViewById<SongPalToolbar>(R.id.toolbar)
        toolbar.showNavigationIcon()
        toolbar.setOnNavigationClickListener { onNavigateBack(this) }

        setSupportActionBar(toolbar)
        val actionBar = supportActionBar
        if (actionBar != null) {
            actionBar.setDisplayShowTitleEnabled(false)
        }
    }

    /**
     * Maps the exit path to a result code: leaving by back gives 1 whatever agreed is, and a
     * confirmation gives 2 when agreed and 3 otherwise.
     */
    private fun finishWithResult(onFront: Boolean, agreed: Boolean) {
        val result: Int = if (onFront)
            1
        else if(agreed){
            2
        }else{
            3
        }
        setResult(result)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.common_activity_layout)
        setupToolbar()

        // After recreation the fragment manager restores its own fragments, so adding PpFragment
        // again would stack a duplicate.
        if (savedInstanceState != null) {
            return
        }

        supportFragmentManager.beginTransaction().let { transaction ->
            transaction.replace(
                R.id.fragment_container,
                PpFragment.newInstance(),
                PpFragment.getClassName()
            )
            transaction.addToBackStack(PpFragment.getClassName())
            transaction.commit()
        }
    }

    override fun onBackPressed() {
        // The first PpFragment is itself a back-stack entry, so a count of 1 means nothing sits
        // above it, and back finishes with code 1 instead of leaving an empty container.
        if(supportFragmentManager.backStackEntryCount > 1) {
            supportFragmentManager.popBackStack()
        }else{
            finishWithResult(true, false)
        }
    }

    override fun onConfirm(agreed : Boolean){
        finishWithResult(false, agreed)
    }

    private fun onNavigateBack(activity: FragmentActivity) {
        activity.onBackPressed()
    }

    val viewCache: MutableMap<Int, View> = mutableMapOf()
}
