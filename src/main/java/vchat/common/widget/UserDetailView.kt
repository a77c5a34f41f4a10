/*
 * Fills a detail panel from a user record: a combined age and sex badge, a constellation view and
 * a country image. Each part decides its own visibility from the data. A null user leaves every
 * view unchanged. Views are looked up by id in the inflated layout on every call.
 */
package vchat.common.widget

import android.content.Context
import android.text.TextUtils
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.kevin.core.imageloader.FaceImageView
import java.util.Calendar
import java.util.Date
import vchat.common.R
import vchat.common.greendao.user.User

class UserDetailView(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs) {

    init {
        LayoutInflater.from(context).inflate(R.layout.user_detail_view, this)
    }

    fun bindUser(user: User?, countryId: String?) {
        if (user != null) {
            val age = user.age
            val sex = user.sex
            // The badge appears when either value is known. Sex 1 or 2 selects the male or female
            // icon and background, and any other sex hides the icon and uses the neutral
            // background. Example: age 25 with sex 0 shows only the age text on the neutral
            // background.
            if (age != null || sex == 1 || sex == 2) {
                findViewById<LinearLayout>(R.id.age_sex).visibility = View.VISIBLE
                when (sex) {
                    1 -> {
                        findViewById<ImageView>(R.id.sex_view).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.sex_view).setImageResource(R.mipmap.contact_ic_male)
                        findViewById<LinearLayout>(R.id.age_sex)
                            .setBackgroundResource(R.drawable.user_detal_sex_bg_male)
                    }
                    2 -> {
                        findViewById<ImageView>(R.id.sex_view).visibility = View.VISIBLE
                        findViewById<ImageView>(R.id.sex_view).setImageResource(R.mipmap.contact_ic_female)
                        findViewById<LinearLayout>(R.id.age_sex)
                            .setBackgroundResource(R.drawable.user_detal_sex_bg_female)
                    }
                    else -> {
                        findViewById<ImageView>(R.id.sex_view).visibility = View.GONE
                        findViewById<LinearLayout>(R.id.age_sex)
                            .setBackgroundResource(R.drawable.user_detal_sex_bg)
                    }
                }
                if (age != null) {
                    findViewById<TextView>(R.id.age_view).text = age.toString()
                    findViewById<TextView>(R.id.age_view).visibility = View.VISIBLE
                } else {
                    findViewById<TextView>(R.id.age_view).visibility = View.GONE
                }
            } else {
                findViewById<LinearLayout>(R.id.age_sex).visibility = View.GONE
            }


            // The constellation view is hidden when birthdayTime is 0 or negative, or when
            // building the Calendar throws. Otherwise its visibility stays as the layout or an
            // earlier bind left it.
            if (user.birthdayTime > 0) {
                try {
                    val calendar = Calendar.getInstance()
                    calendar.time = Date(user.birthdayTime)
                } catch (e: Exception) {
                    findViewById<ImageView>(R.id.constellation_view).visibility = View.GONE
                }
            } else {
                findViewById<ImageView>(R.id.constellation_view).visibility = View.GONE
            }

            // A null or empty countryId hides the country image; any other value is passed to
            // loadImage.
            if (TextUtils.isEmpty(countryId)) {
                findViewById<FaceImageView>(R.id.country_view).visibility = View.GONE
            } else {
                findViewById<FaceImageView>(R.id.country_view).visibility = View.VISIBLE
                findViewById<FaceImageView>(R.id.country_view).loadImage(countryId)
            }
        }
    }
}
