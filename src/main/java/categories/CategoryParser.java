package categories;

import core.pelviria.utils.AppUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Reads get_categories.php replies: data.blocks[] of {id, type, title, searchable, multiSelect,
 * categories{more, data[]}}, each category {id, name, key, count, subCategories[]}.
 */
public class CategoryParser {

    public static ArrayList<CategoryBlock> parseList(String response) {
        ArrayList<CategoryBlock> blocks = new ArrayList<>();
        try {
            JSONArray blocksArray = new JSONObject(response).getJSONObject("data").getJSONArray("blocks");
            for (int i = 0; i < blocksArray.length(); i++) {
                JSONObject blockObj = blocksArray.getJSONObject(i);
                CategoryBlock block = new CategoryBlock();
                block.setId(blockObj.optInt("id"));
                block.setType(blockObj.optString("type"));
                block.setTitle(blockObj.optString("title"));
                block.setSearchable(blockObj.optBoolean("searchable"));
                block.setFooterVisible(blockObj.optBoolean("multiSelect"));
                JSONObject categoriesObj = blockObj.getJSONObject("categories");
                block.setHasMore(categoriesObj.optBoolean("more"));
                JSONArray categoriesArray = categoriesObj.getJSONArray("data");
                for (int j = 0; j < categoriesArray.length(); j++) {
                    JSONObject item = categoriesArray.getJSONObject(j);
                    Category category = parseCategory(item, "", -1);
                    block.getCategories().add(category);
                    JSONArray subCategories = item.optJSONArray("subCategories");
                    for (int k = 0; subCategories != null && k < subCategories.length(); k++) {
                        block.getCategories().add(parseCategory(subCategories.getJSONObject(k), category.getKey(), category.getId()));
                    }
                }
                blocks.add(block);
            }
        } catch (Exception e) {
            AppUtils.logException(e);
            return null;
        }
        return blocks;
    }

    /** A sub-category's key is its own key, or its parent's when it has none. */
    public static Category parseCategory(JSONObject item, String parentKey, int parentId) {
        Category category = new Category();
        category.setId(item.optInt("id"));
        category.setName(item.optString("name"));
        category.setKey(item.optString("key", parentKey));
        category.setCount(item.optInt("count"));
        category.setParentId(parentId);
        return category;
    }
}
