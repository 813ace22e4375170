package tasks

import com.white.light.popkon.search.ui.SearchActivity

class DelayedTask(private val target:Any, private val name: Int):Runnable{
    override fun run() {
        when(name){
            // Selector 2 takes the search screen; a mismatched target throws ClassCastException.
            // (The merged branches that called ad and attribution SDK internals are left out.)
            2->(target as SearchActivity).viewBinding.searchInput.clearFocus()
        }
    }
}
