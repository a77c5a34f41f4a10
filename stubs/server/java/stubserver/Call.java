// In-memory stand-in for the app's server: one call's params and token.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

final class Call {
    static final int BAD_PARAM = 1000;

    final JsonObject params;
    final String token;

    Call(JsonObject params, String token) {
        this.params = params;
        this.token = token == null || token.isBlank() ? null : token.trim();
    }

    String str(String name) {
        JsonElement e = params.get(name);
        if (e == null || e.isJsonNull()) {
            return null;
        }
        if (!e.isJsonPrimitive()) {
            throw new ApiException(BAD_PARAM, "Invalid parameter: " + name);
        }
        String s = e.getAsString().trim();
        return s.isEmpty() ? null : s;
    }

    Integer intOrNull(String name) {
        String s = str(name);
        if (s == null) {
            return null;
        }
        try {
            return Integer.valueOf(s);
        } catch (NumberFormatException x) {
            throw new ApiException(BAD_PARAM, "Invalid parameter: " + name);
        }
    }
}
