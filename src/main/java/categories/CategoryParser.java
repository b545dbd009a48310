package categories;

import core.pelviria.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the category drawer's answers (library categories and goal pillars):
 * data.blocks[{id, type, title, searchable, multiSelect, categories{more, data[...]}}], each
 * category {id, name, key, count, subCategories[...]}.
 */
public class CategoryParser {

    /**
     * The blocks in the answer's order, or null when the answer is not such JSON. Subcategories
     * follow their parent directly, as in a later page.
     */
    public static ArrayList parseList(String response) {
        try {
            ArrayList blocks = new ArrayList();
            JSONArray blockArray = new JSONObject(response).getJSONObject("data").getJSONArray("blocks");
            for (int i = 0; i < blockArray.length(); i++) {
                JSONObject blockObj = blockArray.getJSONObject(i);
                CategoryBlock block = new CategoryBlock();
                block.setId(blockObj.optInt("id"));
                block.setType(blockObj.optString("type"));
                block.setTitle(blockObj.optString("title"));
                block.setSearchable(blockObj.optBoolean("searchable"));
                // Only a block that takes several categories shows the OK and Clear footer.
                block.setFooterVisible(blockObj.optBoolean("multiSelect"));

                JSONObject categoriesObj = blockObj.getJSONObject("categories");
                block.setHasMore(categoriesObj.optBoolean("more", false));
                JSONArray catArray = categoriesObj.getJSONArray("data");
                for (int j = 0; j < catArray.length(); j++) {
                    JSONObject item = catArray.getJSONObject(j);
                    Category cat = parseCategory(item, "", -1);
                    block.getCategories().add(cat);
                    JSONArray subArray = item.optJSONArray("subCategories");
                    for (int k = 0; subArray != null && k < subArray.length(); k++) {
                        block.getCategories().add(parseCategory(subArray.getJSONObject(k), cat.getKey(), cat.getId()));
                    }
                }
                blocks.add(block);
            }
            return blocks;
        } catch (JSONException e) {
            AppUtils.logException(e);
            return null;
        }
    }

    /** A top-level category gets an empty parent key and parent id -1. */
    public static Category parseCategory(JSONObject item, String parentKey, int parentId) {
        Category cat = new Category();
        cat.setId(item.optInt("id"));
        cat.setName(item.optString("name"));
        cat.setKey(item.optString("key"));
        cat.setCount(item.optInt("count"));
        cat.setParentKey(parentKey);
        cat.setParentId(parentId);
        return cat;
    }
}
