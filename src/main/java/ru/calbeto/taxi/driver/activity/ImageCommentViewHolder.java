/*
 * Keeps a photo row's child views so that a recycled row can skip repeated findViewById lookups;
 * it is stored as the row view's tag.
 */
package ru.calbeto.taxi.driver.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

//	Холдер элемента списка
public class ImageCommentViewHolder {
    ImageView photoView;
    TextView commentView;
    View removeButton;
    View changeButton;
}
