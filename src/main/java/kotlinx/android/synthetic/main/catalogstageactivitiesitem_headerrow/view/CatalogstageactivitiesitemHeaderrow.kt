/*
 * Finds the views of a stage header row by id on the row's view. Each getter calls findViewById
 * again on every access. The types are non-null, so using a getter on a view that lacks the id
 * throws.
 */
package kotlinx.android.synthetic.main.catalogstageactivitiesitem_headerrow.view

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.valnotro.playfully.R
import com.valnotro.playfully.views.MilestoneThumbnailContainer

/**
 * The views of layout catalogstageactivitiesitem_headerrow, looked up by id on the row's view.
 */
val View.stage_image: ImageView get() = findViewById(R.id.stage_image)
val View.partner_logo: ImageView get() = findViewById(R.id.partner_logo)
val View.stage_title: TextView get() = findViewById(R.id.stage_title)
val View.stage_subtitle: TextView get() = findViewById(R.id.stage_subtitle)
val View.chevron_image: ImageView get() = findViewById(R.id.chevron_image)
val View.subtitle_container: ConstraintLayout get() = findViewById(R.id.subtitle_container)
val View.milestone_container: MilestoneThumbnailContainer get() = findViewById(R.id.milestone_container)
