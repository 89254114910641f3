package com.s1.lib.internal;

import com.s1.data.json.JsonMapper;

import java.io.Serializable;

/** Base of the SDK's data beans: serializable, printed as JSON. */
public class BaseModel implements Serializable {
    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return new JsonMapper().toJson(this);
    }
}
