/*
 * Binds the six views of a help-and-feedback row to the holder's fields by resource id, and clears
 * them on unbind. findRequiredView fails when an id is absent from the row, naming the quoted
 * field. castView converts the view to the field's declared type.
 */
package com.elrivo.taxi.driver.adapter;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.elrivo.taxi.driver.R;

public class HelpAndFbAdapter$HelpAndFbViewHolder$$ViewBinder<T extends HelpAndFbAdapter.HelpAndFbViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_time, "field 'userTime'");
    target.userTime = finder.castView(view, R.id.user_time, "field 'userTime'");
    view = finder.findRequiredView(source, R.id.user_comment, "field 'userComment'");
    target.userComment = finder.castView(view, R.id.user_comment, "field 'userComment'");
    view = finder.findRequiredView(source, R.id.service_time, "field 'serviceTime'");
    target.serviceTime = finder.castView(view, R.id.service_time, "field 'serviceTime'");
    view = finder.findRequiredView(source, R.id.service_comment, "field 'serviceComment'");
    target.serviceComment = finder.castView(view, R.id.service_comment, "field 'serviceComment'");
    view = finder.findRequiredView(source, R.id.item_help_fb_view, "field 'itemHelpFbView'");
    // The divider field is a plain View, so no cast is needed.
    target.itemHelpFbView = view;
    view = finder.findRequiredView(source, R.id.service_ll, "field 'service_ll'");
    target.service_ll = finder.castView(view, R.id.service_ll, "field 'service_ll'");
  }

  @Override
  public void unbind(T target) {
    target.userTime = null;
    target.userComment = null;
    target.serviceTime = null;
    target.serviceComment = null;
    target.itemHelpFbView = null;
    target.service_ll = null;
  }
}
