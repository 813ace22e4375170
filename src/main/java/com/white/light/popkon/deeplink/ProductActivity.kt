package com.white.light.popkon.deeplink

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import com.airbnb.deeplinkdispatch.DeepLink
import com.white.light.popkon.R
import app.log.Logger3

@DeepLink("valvora://products/{id}")
class ProductActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_product)
        loadProduct(intent)
    }

    private fun loadProduct(intent: Intent) {
        // Try to fetch path parameters from Intent's extras.
        if (intent.getBooleanExtra("is_deep_link_flag", false)) {
            // DeepLinkDispatch puts the {id} path segment into an extra of the same name and sets
            // is_deep_link_flag, so id is read only on that route.
            val id = intent.getStringExtra("id")
            Logger3.log("mallard", "loadProduct: $id")
        }
    }
}
