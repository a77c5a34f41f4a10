/*
 * Shows a group's avatar in an image view. A non-empty avatar url is loaded as it is. Otherwise a
 * 96-pixel bitmap is drawn: a circle coloured by the group id and, if the name has any non-blank
 * text, its first character upper-cased in white at the centre.
 */
package vchat.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.TextUtils;

import com.kevin.core.imageloader.FaceImageView;

import vchat.common.model.GroupChatInfo;

/**
 * Pictures for what has none of its own: a group without a picture gets a disc in a colour of its
 * own with the first letter of its name.
 */
public class AvatarGenerator {
    /**
     * Colour is chosen by group id, so the same group always gets the same colour.
     */
    private static final int[] COLORS = {0xFFFD4109, 0xFF7E57C2, 0xFF26A69A, 0xFF42A5F5, 0xFFFFA726, 0xFFEC407A};
    private static final int SIZE = 96;

    public static void loadGroupAvatar(Context context, FaceImageView view, GroupChatInfo<?> group) {
        if (!TextUtils.isEmpty(group.getAvatar())) {
            view.loadImage(group.getAvatar());
            return;
        }
        String name = group.getName() == null ? "" : group.getName().trim();
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // abs keeps the index non-negative. Group id 7 gives 7 % 6 = 1, which picks 0xFF7E57C2.
        paint.setColor(COLORS[(int) (Math.abs(group.getGroupId()) % COLORS.length)]);
        canvas.drawCircle(SIZE / 2f, SIZE / 2f, SIZE / 2f, paint);
        if (!name.isEmpty()) {
            paint.setColor(Color.WHITE);
            paint.setTextSize(SIZE / 2f);
            paint.setTextAlign(Paint.Align.CENTER);
            // offsetByCodePoints keeps a surrogate pair whole instead of cutting it at its first
            // char.
            String letter = name.substring(0, name.offsetByCodePoints(0, 1)).toUpperCase();
            // Moving the baseline by half of ascent plus descent centres the glyph vertically.
            // With ascent -36 and descent 10, the baseline is 48 + 13 = 61.
            canvas.drawText(letter, SIZE / 2f, SIZE / 2f - (paint.descent() + paint.ascent()) / 2, paint);
        }
        view.setImageBitmap(bitmap);
    }
}
