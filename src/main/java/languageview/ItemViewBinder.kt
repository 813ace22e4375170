/*
 * Binds a LanguageSettingEntity onto a recycled row view, looking up the row's child views on
 * every bind.
 */
package languageview

import android.view.View
import android.widget.TextView
import app.adapter.ItemViewHolder
import com.white.light.valvora.R
import com.white.light.valvora.profile.setting.language.entity.LanguageSettingEntity

/** Shows a language row: its name, its name in that language, and the mark on the chosen one. */
class ItemViewBinder : (ItemViewHolder<Any>, Any) -> Unit {
    override fun invoke(holder: ItemViewHolder<Any>, item: Any) {
        // Items must be LanguageSettingEntity; any other type throws here.
        val entity = item as LanguageSettingEntity
        val view = holder.itemView
        view.findViewById<TextView>(R.id.tv_language_title)!!.text = entity.title
        view.findViewById<TextView>(R.id.tv_language_sub)!!.text = entity.sub
        // GONE rather than INVISIBLE, so unselected rows keep no space for the mark.
        view.findViewById<View>(R.id.iv_language_selected)!!.visibility =
            if (entity.select) View.VISIBLE else View.GONE
        // Set on every bind, so a recycled row also loses an old selected state.
        view.isSelected = entity.select
    }
}
