/*
 * Serves three roles chosen by target's type. As a transfer curve it passes the input with the
 * endpoint's min and max through kotlin.ranges.f_2.a before inverseCurve, the reverse of
 * DragHandleCurve's order. It also forwards Aliyun player info to a static method of
 * SmallWindowPlayer and IronSource items to a static method of v_2.
 */
package color.curves;

import com.alivc.player.playerkits.shortvideolist.smallwindow.SmallWindowPlayer;
import com.aliyun.player.IPlayer;
import com.aliyun.player.bean.InfoBean;
import com.ironsource.W6_2;
import com.ironsource.a7_2;

public final class PlayerCurve implements PlayerRenderingStartListener, IPlayer.OnInfoListener, a7_2 {
    public final Object target;

    public PlayerCurve(Object obj) {
        this.target = obj;
    }

    @Override // com.ironsource.a7_2
    public void a(W6_2 item) {
        com.ironsource.sdk.controller.v_2.a((com.ironsource.sdk.controller.v_2) this.target, item);
    }

    @Override // color.curves.PlayerRenderingStartListener
    public double transfer(double d) {
        ClientEndpoint clientEndpoint = (ClientEndpoint) this.target;
        return clientEndpoint.inverseCurve.transfer(kotlin.ranges.f_2.a(d, clientEndpoint.min, clientEndpoint.max));
    }

    @Override // com.aliyun.player.IPlayer.OnInfoListener
    public void onInfo(InfoBean infoBean) {
        SmallWindowPlayer.d((SmallWindowPlayer) this.target, infoBean);
    }
}
