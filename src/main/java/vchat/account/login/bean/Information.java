package vchat.account.login.bean;

import java.io.Serializable;

/**
 * What the sign-up steps collect, handed from one step to the next and then submitted.
 */
public class Information implements Serializable {
    /** 1 male, 2 female, 0 not chosen. */
    public int gender;
    public String genderVerification = "";
    /** dd/MM/yyyy. */
    public String birthday;
    /** The server path of the uploaded avatar; empty until uploaded. */
    public String avatar;
    /** A picked avatar not yet uploaded. */
    public String localAvatarPath;
    /** The nation id of the chosen country; 0 until one is chosen. */
    public Integer countryId = 0;

    @Override
    public String toString() {
        return "Information{gender=" + gender + ", birthday=" + birthday + ", avatar=" + avatar
                + ", countryId=" + countryId + "}";
    }
}
