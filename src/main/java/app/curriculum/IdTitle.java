/*
 * Serializable id/title pair that can be parsed from one JSON object, or from a JSON array string
 * into a list of such pairs.
 */
package app.curriculum;

import java.io.Serializable;
import java.util.ArrayList;

import core.pelviria.utils.AppUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class IdTitle implements Serializable {

  private String id;
  private String title;

  public String getId() {
    return id;
  }

  public String getTitle() {
    return title;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public static IdTitle fromJson(JSONObject json) {

    if (json == null) {
      return null;
    }

    IdTitle idTitle = new IdTitle();

    try {
      // Missing keys become empty strings, so a parsed object never has a null id or title.
      idTitle.setId(json.optString("id", ""));
      idTitle.setTitle(json.optString("title", ""));
    } catch (Exception e) {
      AppUtils.logException(e);
      return null;
    }

    return idTitle;

  }

  public static ArrayList parseList(String response) {
    // If AppUtils.parseJson returns null for the response, an empty list comes back without the
    // array being parsed.
    if (AppUtils.parseJson(response) == null) {
      return new ArrayList<>();
    }
    ArrayList idTitleArrayList = new ArrayList<>();
    try {
      // A failure at any element, such as a non-object entry, stops the loop and keeps the entries
      // before it. For example, [{"id":"1"},5] yields one item.
      JSONArray idTitles = new JSONArray(response);
      for (int i = 0; i < idTitles.length(); i++) {
        JSONObject jsonObject = idTitles.getJSONObject(i);
        idTitleArrayList.add(fromJson(jsonObject));
      }
    } catch (Exception e) {
      AppUtils.logException(e);
    }
    return idTitleArrayList;
  }

}
