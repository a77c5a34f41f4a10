// In-memory stand-in for the app's server: the /xchat/user/userApi calls.
package stubserver;

import java.util.Map;

final class UserApi {
    private final State state;

    UserApi(State state) {
        this.state = state;
    }

    Map<String, ?> sendCode(Call c) {
        String mobile = mobile(c);
        String countryCode = countryCode(c);
        // The code is only printed to standard output here; this stub sends no SMS.
        System.out.println("SMS to +" + countryCode + " " + mobile + ": " + state.sendCode(countryCode, mobile));
        return Map.of();
    }

    Map<String, ?> loginByCode(Call c) {
        return login(c, true);
    }

    Map<String, ?> quickLogin(Call c) {
        return login(c, false);
    }

    private Map<String, ?> login(Call c, boolean withCode) {
        String mobile = mobile(c);
        String countryCode = countryCode(c);
        String code = withCode ? c.str("code") : null;
        if (withCode && code == null) {
            throw new ApiException(1002, "Wrong verification code");
        }
        return state.login(countryCode, mobile, code, nation(c, countryCode));
    }

    Map<String, ?> getUserInfo(Call c) {
        return state.userInfo(c.token);
    }

    Map<String, ?> logout(Call c) {
        state.logout(c.token);
        return Map.of();
    }

    private static String mobile(Call c) {
        String mobile = c.str("mobile");
        if (mobile == null) {
            throw new ApiException(1001, "Please enter your phone number");
        }
        if (!mobile.matches("\\d{5,15}")) {
            throw new ApiException(1005, "Invalid phone number");
        }
        return mobile;
    }

    private String countryCode(Call c) {
        String cc = c.str("country_code");
        cc = cc == null ? "" : cc.replaceFirst("^\\+", "");
        if (!cc.matches("\\d{1,4}") || state.countryByCode(cc) == null) {
            throw new ApiException(1003, "Unsupported country code");
        }
        return cc;
    }

    private int nation(Call c, String countryCode) {
        Integer nation = c.intOrNull("nation");
        if (nation == null) {
            return state.countryByCode(countryCode).id();
        }
        if (!state.isNation(nation)) {
            throw new ApiException(Call.BAD_PARAM, "Invalid parameter: nation");
        }
        return nation;
    }
}
