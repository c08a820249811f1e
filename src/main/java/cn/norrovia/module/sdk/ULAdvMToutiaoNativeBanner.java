/*
 * Banner-type native ad, keyed as "ULAdvMToutiaoNativeBanner_" followed by the id.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.adv.AdvEventHelper;

public class ULAdvMToutiaoNativeBanner extends ULAdvMToutiaoNativeBase {
    public ULAdvMToutiaoNativeBanner(String id) {
        super(id, AdvEventHelper.AdvType.banner.name(), String.format("%s%s%s", ULAdvMToutiaoNativeBanner.class.getSimpleName(), "_", id));
    }
}
