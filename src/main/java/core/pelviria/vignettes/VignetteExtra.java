package core.pelviria.vignettes;

import app.stream.BaseModel;

import org.json.JSONObject;

/**
 * The "extra" part of a vignette response. No caller reads its fields.
 */
public class VignetteExtra extends BaseModel {

    public static VignetteExtra parse(JSONObject jObject) {
        return new VignetteExtra();
    }
}
