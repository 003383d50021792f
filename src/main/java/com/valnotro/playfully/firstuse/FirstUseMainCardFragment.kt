package com.valnotro.playfully.firstuse

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.valnotro.playfully.R

/**
 * The single card of FirstUseActivity's pager: the first intro illustration with its default
 * title and subtitle.
 */
class FirstUseMainCardFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_first_use_main_card, container, false)
    }
}
