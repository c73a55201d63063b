package upload

import android.os.Bundle

object TreeUpload {
    // The parameters of a view tree's upload.
    @JvmStatic
    fun request(tree: String, token: String?, appId: String) = Bundle().apply {
        putString("tree", tree)
        putString("app_id", appId)
        putString("access_token", token)
    }
}
