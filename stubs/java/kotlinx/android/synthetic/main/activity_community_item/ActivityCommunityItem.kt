// Stand-in for the kotlinx.android.synthetic views of layout activity_community_item (made by a
// Gradle-only compiler plugin): one property per view that CommunityItemActivity uses.
package kotlinx.android.synthetic.main.activity_community_item

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.fenrovex.designs1.R

val Activity.pbHeaderProgress: ProgressBar get() = findViewById(R.id.pbHeaderProgress)
val Activity.communityImage: ImageView get() = findViewById(R.id.communityImage)
val Activity.community_likes: TextView get() = findViewById(R.id.community_likes)
val Activity.community_views: TextView get() = findViewById(R.id.community_views)
val Activity.account_name: TextView get() = findViewById(R.id.account_name)
val Activity.community_share: View get() = findViewById(R.id.community_share)
val Activity.community_open_in_editor: View get() = findViewById(R.id.community_open_in_editor)
val Activity.community_download: View get() = findViewById(R.id.community_download)
