package accessibility

import android.os.Bundle
import android.view.accessibility.AccessibilityNodeInfo
import android.view.accessibility.AccessibilityNodeProvider
import app.bridge.CallbackAdapter

// The node info of one virtual view.
typealias NodeInfo = AccessibilityNodeInfo

// The platform node provider of a view with virtual children; the adapter gives every answer.
open class NodeProviderApi16(protected val adapter: CallbackAdapter) : AccessibilityNodeProvider() {
    override fun createAccessibilityNodeInfo(virtualViewId: Int): AccessibilityNodeInfo? =
        adapter.createNodeInfo(virtualViewId)

    override fun performAction(virtualViewId: Int, action: Int, arguments: Bundle?): Boolean =
        adapter.performNodeAction(virtualViewId, action, arguments)
}

// Newer platforms also ask the provider for the node that holds a focus.
class NodeProviderApi26(adapter: CallbackAdapter) : NodeProviderApi16(adapter) {
    override fun findFocus(focus: Int): AccessibilityNodeInfo? = adapter.findFocusedNode(focus)
}
