package kotlinx.android.synthetic.main.catalogstageactivitiesitem_sectionheaderrow.view

import android.view.View
import android.widget.TextView
import com.valnotro.playfully.R

/**
 * The views of layout catalogstageactivitiesitem_sectionheaderrow, looked up by id on the row's view.
 */
val View.section_title: TextView get() = findViewById(R.id.section_title)
