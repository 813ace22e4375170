/*
 * Binds a list of ProfileBase items to three holder kinds. getItemViewType picks the layout from
 * the item's type, while onBindViewHolder picks the binder from the item's subclass, so the two
 * must agree. A UserInfoData item must carry type 1 and a ProfileActivity type 3, or the holder
 * cast fails. Assigning items does not notify the adapter, so the caller must call a notify method
 * afterwards.
 */
package profilelist

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.deeplink.ActivityNavigator
import com.white.light.valvora.R
import com.white.light.valvora.commonui.view.ActivityView
import com.white.light.valvora.login.model.ProfileBase

/**
 * Rows of the profile tab, by ProfileBase.type: 1 the user header (name, id, wallet), 2 a menu
 * row that opens its schema, 3 the activity banner.
 */
class ProfileAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced as a whole by the owner; the adapter reads it but never changes it.
     */
    var items: List<ProfileBase> = emptyList()

    override fun getItemCount(): Int = items.size

    /**
     * A null type falls back to the menu row.
     */
    override fun getItemViewType(position: Int): Int = items[position].type ?: TYPE_MENU

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(parent.context)
        return when (viewType) {
            TYPE_USER -> UserHolder(inflater.inflate(R.layout.item_user_profile, parent, false))
            // The banner view is built in code, so it needs RecyclerView layout params, set here
            // to full width with height taken from its content.
            TYPE_BANNER -> BannerHolder(ActivityView(parent.context).apply {
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            })
            else -> MenuHolder(inflater.inflate(R.layout.item_menu_profile, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = items[position]) {
            is ProfileBase.UserInfoData -> (holder as UserHolder).bind(item)
            is ProfileBase.ProfileItem -> (holder as MenuHolder).bind(item)
            is ProfileBase.ProfileActivity -> (holder as BannerHolder).bind(item)
        }
    }

    class UserHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * The !! makes a missing view fail when the holder is created, not later at bind time.
         */
        private val name: TextView = view.findViewById<TextView>(R.id.tv_nick_name)!!
        private val userId: TextView = view.findViewById<TextView>(R.id.tv_user_id)!!
        private val coins: TextView = view.findViewById<TextView>(R.id.tv_coins)!!
        private val vouchers: TextView = view.findViewById<TextView>(R.id.tv_vouchers)!!
        private val vip: TextView = view.findViewById<TextView>(R.id.tv_vip)!!

        fun bind(user: ProfileBase.UserInfoData) {
            val res = itemView.resources
            // A null or blank nick name shows the guest string instead.
            name.text = user.nickName?.takeIf { it.isNotBlank() } ?: res.getString(R.string.profile_guest)
            userId.text = res.getString(R.string.profile_user_id, user.userId.orEmpty())
            // The id text is set even when empty, but an empty or null id hides the row.
            userId.visibility = if (user.userId.isNullOrEmpty()) View.GONE else View.VISIBLE
            val balance = user.wallet?.walletBalanceInfo
            // A missing wallet or balance shows 0 coins and 0 vouchers.
            coins.text = res.getString(R.string.profile_coins, balance?.coins ?: 0)
            vouchers.text = res.getString(R.string.profile_vouchers, balance?.vouchers ?: 0)
            vip.visibility = if (user.wallet?.isVip == true) View.VISIBLE else View.GONE
            // The text is set even when the view is hidden. Without a subscription description it
            // falls back to the plain VIP string.
            vip.text = user.wallet?.userSubscriptionInfo?.description ?: res.getString(R.string.profile_vip)
        }
    }

    class MenuHolder(view: View) : RecyclerView.ViewHolder(view) {
        private val icon: ImageView = view.findViewById<ImageView>(R.id.iv_menu_icon)!!
        private val text: TextView = view.findViewById<TextView>(R.id.tv_menu_text)!!
        private val badge: TextView = view.findViewById<TextView>(R.id.tv_menu_badge)!!
        private val arrow: View = view.findViewById<View>(R.id.iv_menu_arrow)!!
        private val line: View = view.findViewById<View>(R.id.menu_btm_line)!!

        fun bind(item: ProfileBase.ProfileItem) {
            // A null icon skips setImageResource, so the view keeps whatever image it already had.
            item.leftIcon?.let { icon.setImageResource(it) }
            text.text = item.textContent
            badge.text = item.maxVouchers
            // maxVouchers is a string; when it is null or empty the badge is hidden.
            badge.visibility = if (item.maxVouchers.isNullOrEmpty()) View.GONE else View.VISIBLE
            // hasArrow and showBtmLine are nullable, and only true shows the view.
            arrow.visibility = if (item.hasArrow == true) View.VISIBLE else View.GONE
            line.visibility = if (item.showBtmLine == true) View.VISIBLE else View.GONE
            // The listener is replaced on each bind, so it always opens the schema of the item
            // bound now. A null or empty schema makes the tap do nothing.
            itemView.setOnClickListener { v ->
                item.schema?.takeIf { it.isNotEmpty() }?.let { ActivityNavigator.navigate(v.context, it) }
            }
        }
    }

    class BannerHolder(private val view: ActivityView) : RecyclerView.ViewHolder(view) {
        fun bind(item: ProfileBase.ProfileActivity) {
            view.bindData(item.bgUrl, item.txtUrl)
            // Like menu rows, a null or empty action URL makes the tap do nothing.
            view.onItemClick = { _ ->
                item.actionUrl?.takeIf { it.isNotEmpty() }?.let { ActivityNavigator.navigate(view.context, it) }
            }
        }
    }

    companion object {
        /**
         * These are the ProfileBase.type values that getItemViewType returns; TYPE_MENU is also
         * the fallback for a null type.
         */
        const val TYPE_USER = 1
        const val TYPE_MENU = 2
        const val TYPE_BANNER = 3
    }
}
