/*
 * Describes one voice-room gift. It is either parsed from JSON, with is_effect and effect_url
 * mapped by SerializedName, or built all at once through the full constructor.
 */
package vchat.common.entity;

import com.google.gson.annotations.SerializedName;

/** A gift given in a voice room: its picture, price and effect. */
public class GiftInfo {
    private long id;
    private String name;
    private String icon;
    /**
     * The price is an int here, unlike the long giftPrice of GiftBean.
     */
    private int price;
    @SerializedName("is_effect")
    private int isEffect;
    @SerializedName("effect_url")
    private String effectUrl;

    public GiftInfo() {
    }

    /**
     * Sets every field at once; the empty constructor leaves the strings null and the numbers 0.
     */
    public GiftInfo(long id, String name, String icon, int price, int isEffect, String effectUrl) {
        this.id = id;
        this.name = name;
        this.icon = icon;
        this.price = price;
        this.isEffect = isEffect;
        this.effectUrl = effectUrl;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getIcon() {
        return icon;
    }

    public int getPrice() {
        return price;
    }

    /**
     * Returns the raw is_effect int as received, without turning it into a boolean.
     */
    public int getIsEffect() {
        return isEffect;
    }

    public String getEffectUrl() {
        return effectUrl;
    }
}
