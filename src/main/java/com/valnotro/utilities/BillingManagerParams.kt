/*
 * Carries the context given to BillingManager's constructor through getInstance.
 */
package com.valnotro.utilities

import android.content.Context

data class BillingManagerParams(val context: Context)
