/*
 * ItemVip is a row view showing a title and a VIP action label. It inflates layout_item_vip, binds
 * its two text views and reads only the contentStr attribute as the title. A tap on the vip_charge
 * view logs analytics event "42" and opens the VIP centre page through LocalH5Provider.
 */
package vchat.account.login.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.AppCompatTextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import vchat.account.R;
import vchat.common.analytics.Analytics;
import vchat.common.manager.LocalH5Provider;

public class ItemVip extends LinearLayout  {
    /**
     * Constructor context kept for the click handler that opens the VIP page.
     */
    private Context context;
    @BindView(R.id.content)
    AppCompatTextView content;
    @BindView(R.id.vip_charge)
    AppCompatTextView vipCharge;

    public ItemVip(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public ItemVip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    private void initView(Context context, AttributeSet attrs, int defStyle) {
        this.context = context;
        View.inflate(context, R.layout.layout_item_vip, this);
        ButterKnife.bind(this);

        // Reads the ItemMine styleable, so these rows accept the same XML attributes as ItemMine.
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.ItemMine, defStyle, 0);
        if (typedArray != null) {
            typedArray.hasValue(R.styleable.ItemMine_imageSrc);
            if (typedArray.hasValue(R.styleable.ItemMine_contentStr)) {
                String contentStr = typedArray.getString(R.styleable.ItemMine_contentStr);
                setTitle(contentStr);
            }
            typedArray.recycle();
        }
        vipCharge.setOnClickListener(view -> {
            Analytics.getInstance().logEvent("42");
            LocalH5Provider.getInstance().openVipCenter(this.context, "Vip Center", "?from=3");
        });
    }

    /**
     * Changes the label of the vip_charge view, while setTitle changes the main content text.
     */
    public void setActionTitle(String content) {
        vipCharge.setText(content);
    }

    public void setTitle(String contentStr){
        content.setText(contentStr);
    }
}
