// Stand-in for the app's backend: the System.* actions of the backend replacement.
package backend;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Seed sections: "homes" {key: home config, as MyHomeData reads it}, chosen per area by the site's
 * "home"; "version" (VersionInfo). Image and download paths in the seed are relative to the server
 * and are answered as absolute URLs.
 */
public class SystemActions implements ActionArea {

    @Override
    public void register(ActionRegistry registry) {
        registry.add("System.getConfig", this::getConfig);
        registry.add("System.getVersionInfo", this::getVersionInfo);
    }

    /**
     * The home page of the request's area (HomeActivity → MyHomeData): shipping_fee,
     * shipping_limit_amount, shipping_limit_notice, notice, ads [IconLink], bundles [ColorIconLink
     * with cate [ProductCategory]], ads_main [IconLink] (recommended goods), article [{article_id,
     * title}].
     */
    private Reply getConfig(ApiRequest req, Store store) {
        String areaId = req.areaId();
        if (ApiRequest.isEmpty(areaId)) {
            throw new ApiException("未选择区域");
        }
        JsonObject site = RegionActions.findSite(store, areaId);
        if (site == null) {
            throw new ApiException("区域不存在: " + areaId);
        }
        JsonElement home = store.object("homes").get(Store.str(site, "home"));
        if (home == null || !home.isJsonObject()) {
            throw new ApiException("区域未开通: " + areaId);
        }
        JsonObject reply = home.getAsJsonObject().deepCopy();
        req.absolute(reply.getAsJsonArray("ads"), "image");
        req.absolute(reply.getAsJsonArray("ads_main"), "image");
        req.absolute(reply.getAsJsonArray("bundles"), "image");
        return Reply.json(reply);
    }

    /** the latest app version (AboutUsActivity, AppModuleManager → VersionInfo); archive = the APK URL */
    private Reply getVersionInfo(ApiRequest req, Store store) {
        JsonObject reply = store.object("version").deepCopy();
        req.absolute(reply, "archive");
        return Reply.json(reply);
    }
}
