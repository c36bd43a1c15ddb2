// Stand-in for the app's backend: the Region.* actions of the backend replacement.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The service sites ("areas"), seed section "cities": [{id, name, province_name, sites: [{id, name,
 * coordinate "lng,lat", address, tel, district_id, district_name, home}]}]. A site's id is the
 * area_id the app sends with every request once a site is chosen; "home" names its home config in
 * section "homes" (see SystemActions).
 */
public class RegionActions implements ActionArea {

    @Override
    public void register(ActionRegistry registry) {
        registry.add("Region.get_newList", this::getNewList);
    }

    /**
     * Every city with its sites: [RegionCity{id, name, province_name, children: [RegionSite]}]
     * (AreaSelectActivity, RunSiteSearchActivity).
     */
    private Reply getNewList(ApiRequest req, Store store) {
        JsonArray reply = new JsonArray();
        for (JsonElement e : store.array("cities")) {
            JsonObject city = e.getAsJsonObject();
            JsonObject c = new JsonObject();
            c.addProperty("id", Store.str(city, "id"));
            c.addProperty("name", Store.str(city, "name"));
            c.addProperty("province_name", Store.str(city, "province_name"));
            JsonArray children = new JsonArray();
            for (JsonElement s : city.getAsJsonArray("sites")) {
                children.add(siteJson(city, s.getAsJsonObject()));
            }
            c.add("children", children);
            reply.add(c);
        }
        return Reply.json(reply);
    }

    /** a site as the app's RegionSite bean reads it, with its city's id and names */
    private static JsonObject siteJson(JsonObject city, JsonObject site) {
        JsonObject o = new JsonObject();
        o.addProperty("id", Store.str(site, "id"));
        o.addProperty("name", Store.str(site, "name"));
        o.addProperty("coordinate", Store.str(site, "coordinate"));
        o.addProperty("address", Store.str(site, "address"));
        o.addProperty("tel", Store.str(site, "tel"));
        o.addProperty("city_id", Store.str(city, "id"));
        o.addProperty("city_name", Store.str(city, "name"));
        o.addProperty("district_id", Store.str(site, "district_id"));
        o.addProperty("district_name", Store.str(site, "district_name"));
        o.addProperty("province_name", Store.str(city, "province_name"));
        return o;
    }

    /** the seed object of the site (area) with this id, or null */
    static JsonObject findSite(Store store, String siteId) {
        JsonObject city = findCity(store, siteId);
        return city == null ? null : Store.find(city.getAsJsonArray("sites"), "id", siteId);
    }

    /** the city of the site (area) with this id, or null */
    static JsonObject findCity(Store store, String siteId) {
        for (JsonElement e : store.array("cities")) {
            if (Store.find(e.getAsJsonObject().getAsJsonArray("sites"), "id", siteId) != null) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }
}
