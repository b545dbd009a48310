package model;

import app.stream.BaseModel;

import org.json.JSONObject;

/**
 * The "updateVignette" part of a vignette response. No caller reads its fields.
 */
public class VignetteUpdate extends BaseModel {

    public static VignetteUpdate parse(JSONObject jObject) {
        return new VignetteUpdate();
    }
}
