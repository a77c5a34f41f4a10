/*
 * ItemMine is a row view for a menu list. It inflates layout_item_mine into itself, binds the
 * child views with ButterKnife, and then applies the optional XML attributes imageSrc, endImageSrc
 * and contentStr from the ItemMine styleable. After construction, callers change the icon,
 * trailing icon, text, dot visibility and click listener through the setters, and reach the level
 * widget through getMyLevelView.
 */
package vchat.account.login.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import vchat.account.R;
import vchat.common.widget.main.MyLevelView;

public class ItemMine extends LinearLayout {

    @BindView(R.id.rootView)
    LinearLayout rootView;
    @BindView(R.id.image)
    ImageView image;
    @BindView(R.id.content)
    TextView content;
    @BindView(R.id.end_img)
    ImageView end_img;
    @BindView(R.id.dot)
    ImageView dot;
    @BindView(R.id.my_level_view)
    MyLevelView my_level_view;

    public ItemMine(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs, 0);
    }

    public ItemMine(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context, attrs, defStyle);
    }

    public MyLevelView getMyLevelView() {
        return my_level_view;
    }

    /**
     * Inflation and binding must come first because the attribute handling below writes into the
     * bound views.
     */
    private void initView(Context context, AttributeSet attrs, int defStyle) {
        View.inflate(context, R.layout.layout_item_mine, this);
        ButterKnife.bind(this);

        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.ItemMine, defStyle, 0);
        // Each attribute is applied only if set in XML, so otherwise the layout's own defaults
        // stay.
        if (typedArray != null) {
            if (typedArray.hasValue(R.styleable.ItemMine_imageSrc)) {
                int imageRes = typedArray.getResourceId(R.styleable.ItemMine_imageSrc, 0);
                setImage(imageRes);
            }
            if (typedArray.hasValue(R.styleable.ItemMine_endImageSrc)) {
                int endImageRes = typedArray.getResourceId(R.styleable.ItemMine_endImageSrc, 0);
                setEndImage(endImageRes);
            }
            if (typedArray.hasValue(R.styleable.ItemMine_contentStr)) {
                String contentStr = typedArray.getString(R.styleable.ItemMine_contentStr);
                setContent(contentStr);
            }
            // Returns the TypedArray to the framework; it must not be read after this.
            typedArray.recycle();
        }
    }

    public void setClickListener(View.OnClickListener listener){
        // The listener goes on the inflated rootView, so it covers the whole row.
        rootView.setOnClickListener(listener);
    }

    public void setContent(String contentStr){
        content.setText(contentStr);
    }

    /**
     * Takes View.VISIBLE, View.INVISIBLE or View.GONE.
     */
    public void setDotVisible(int visibility){
        dot.setVisibility(visibility);
    }

    public void setEndImage(int endImageRes){
        end_img.setImageResource(endImageRes);
    }

    public void setImage(int imageRes){
        image.setImageResource(imageRes);
    }
}
