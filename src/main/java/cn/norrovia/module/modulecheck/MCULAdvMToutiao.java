/*
 * Module-check descriptor for one ad adapter: it supplies the module key, display name, callback
 * event name and adapter class name, and registers the ad placements the adapter supports.
 * getModuleName reports this class's own simple name while getAdapterName reports the imported
 * adapter class's simple name, so the two values differ. onLoad does nothing here.
 */
package cn.norrovia.module.modulecheck;

import cn.norrovia.module.sdk.ULAdvMToutiao;

import java.util.HashMap;

public class MCULAdvMToutiao extends MCULAdvBase {
    @Override
    public String getModuleKey() {
        return "MToutiao";
    }

    @Override
    public String getModuleName() {
        return this.getClass().getSimpleName();
    }

    @Override
    public String getAdapterName() {
        return ULAdvMToutiao.class.getSimpleName();
    }

    @Override
    public String getDisplayName() {
        return "csj聚合广告";
    }

    @Override
    public void onLoad() {
    }

    @Override
    public String getEventName() {
        return "eventShowToutiaoAdvCallBack";
    }

    @Override
    public void registerPlacements() {
        // The array keeps the eleven display names in a fixed order while the map pairs each of
        // them with its code; every array entry has a matching map key, so lookups by name from
        // the array always find a code.
        String[] placementNames = new String[]{"默认", "插屏", "插屏视频", "插全屏", "视频", "横幅", "横幅300_250", "横幅300_150", "原生插屏", "原生横幅", "原生嵌入"};
        HashMap<String, String> placementCodes = new HashMap<>();
        placementCodes.put("默认", "default");
        placementCodes.put("插屏", "Inter");
        placementCodes.put("插屏视频", "InterVideo");
        placementCodes.put("插全屏", "InterFull");
        placementCodes.put("视频", "Video");
        placementCodes.put("横幅", "Banner");
        placementCodes.put("横幅300_250", "Banner300_250");
        placementCodes.put("横幅300_150", "Banner300_150");
        placementCodes.put("原生插屏", "NativeInter");
        placementCodes.put("原生横幅", "NativeBanner");
        placementCodes.put("原生嵌入", "NativeEmbed");

        setPlacementNames(placementNames);
        setPlacementCodes(placementCodes);
    }
}
