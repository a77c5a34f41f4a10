/*
 * Fills a vertical gift cell from a GiftBean. It inflates its layout into itself once and keeps
 * the three child views; each setGiftBean call overwrites the picture, name and price, so a cell
 * can be rebound to another gift.
 */
package vchat.common.widget.room;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kevin.core.imageloader.FaceImageView;

import vchat.common.R;
import vchat.common.entity.GiftBean;

/**
 * A gift of the live gift panel: its picture, name and price in diamonds.
 */
public class LiveRoomGiftView extends LinearLayout {
    private final FaceImageView icon;
    private final TextView name;
    private final TextView price;

    public LiveRoomGiftView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.live_room_gift_view, this);
        icon = findViewById(R.id.gift_icon);
        name = findViewById(R.id.gift_name);
        price = findViewById(R.id.gift_price);
    }

    public void setGiftBean(GiftBean gift) {
        icon.loadImage(gift.getGiftUrl());
        name.setText(gift.getName());
        // String.valueOf makes setText receive text rather than a number.
        price.setText(String.valueOf(gift.getGiftPrice()));
    }
}
