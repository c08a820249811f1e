/*
 * Native ad of the inter type, shown as an interstitial, with the key "ULAdvMToutiaoNativeInter_"
 * followed by the id.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.adv.AdvEventHelper;

public class ULAdvMToutiaoNativeInter extends ULAdvMToutiaoNativeBase {
    public ULAdvMToutiaoNativeInter(String id) {
        super(id, AdvEventHelper.AdvType.inter.name(), String.format("%s%s%s", ULAdvMToutiaoNativeInter.class.getSimpleName(), "_", id));
        setShowType(AdvEventHelper.ShowType.interstitial.name());
    }
}
