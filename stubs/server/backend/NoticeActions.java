// Stand-in for the app's backend: the Notice.* actions (育儿知识 articles) of the backend replacement.
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Seed sections: "notice_categories" [{cat_id, cat_name, parent_id}] ("10" 育婴知识 holds 11-13, the
 * tabs of the home page's project 3 bundle); "notices" [{article_id, cate_id, title, summary,
 * image_url, add_time (PHP seconds), content (HTML or an http: address), views}].
 */
public class NoticeActions implements ActionArea {

    @Override
    public void register(ActionRegistry registry) {
        registry.add("Notice.getList", this::getList);
        registry.add("Notice.getInfo", this::getInfo);
    }

    /**
     * The articles of a category and of its child categories (NurseryKnowsActivity → List&lt;Notice&gt;
     * {article_id, title, summary, image_url, add_time}), newest first (order 0) or oldest first
     * (order 1), page by page (page, page_size).
     */
    private Reply getList(ApiRequest req, Store store) {
        String cateId = req.require("cate_id");
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : store.array("notices")) {
            JsonObject n = e.getAsJsonObject();
            if (store.isWithin("notice_categories", Store.str(n, "cate_id"), cateId)) {
                found.add(n);
            }
        }
        final int sign = req.intParam("order", 0) == 1 ? 1 : -1;
        found.sort((a, b) -> sign * Long.compare(a.get("add_time").getAsLong(), b.get("add_time").getAsLong()));
        JsonArray reply = new JsonArray();
        for (JsonObject n : req.page(found)) {
            reply.add(item(req, n));
        }
        return Reply.json(reply);
    }

    /**
     * One article (KnowsDetailActivity → NoticeDetail: the list fields plus cate_name, content,
     * views); each request counts as a view. An unknown id answers an error status.
     */
    private Reply getInfo(ApiRequest req, Store store) {
        String articleId = req.require("article_id");
        JsonObject n = store.find("notices", "article_id", articleId);
        if (n == null) {
            throw new ApiException(404, "文章不存在: " + articleId);
        }
        n.addProperty("views", n.get("views").getAsInt() + 1);
        JsonObject o = item(req, n);
        JsonObject cate = store.find("notice_categories", "cat_id", Store.str(n, "cate_id"));
        o.addProperty("cate_name", cate == null ? null : Store.str(cate, "cat_name"));
        o.addProperty("content", Store.str(n, "content"));
        o.add("views", n.get("views"));
        return Reply.json(o);
    }

    /** an article as the lists read it (Notice) */
    static JsonObject item(ApiRequest req, JsonObject n) {
        JsonObject o = new JsonObject();
        o.addProperty("article_id", Store.str(n, "article_id"));
        o.addProperty("title", Store.str(n, "title"));
        o.addProperty("summary", Store.str(n, "summary"));
        o.addProperty("image_url", req.url(Store.str(n, "image_url")));
        o.add("add_time", n.get("add_time"));
        return o;
    }
}
