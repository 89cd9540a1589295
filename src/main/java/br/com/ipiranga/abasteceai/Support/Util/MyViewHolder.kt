/*
 * A bare RecyclerView view holder that adds nothing to the row view.
 */
package br.com.ipiranga.abasteceai.Support.Util

import android.view.View
import androidx.recyclerview.widget.RecyclerView

class MyViewHolder(view: View) : RecyclerView.ViewHolder(view)
