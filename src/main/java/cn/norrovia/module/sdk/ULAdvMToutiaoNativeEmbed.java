/*
 * Native ad of the embed type, shown embedded, with the key "ULAdvMToutiaoNativeEmbed_" followed
 * by the id.
 */
package cn.norrovia.module.sdk;

import cn.norrovia.base.adv.AdvEventHelper;

public class ULAdvMToutiaoNativeEmbed extends ULAdvMToutiaoNativeBase {
    public ULAdvMToutiaoNativeEmbed(String id) {
        super(id, AdvEventHelper.AdvType.embed.name(), String.format("%s%s%s", ULAdvMToutiaoNativeEmbed.class.getSimpleName(), "_", id));
        setShowType(AdvEventHelper.ShowType.embedded.name());
    }
}
